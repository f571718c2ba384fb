/*
 * Draws a bitmap through a matrix that onSizeChanged sets once and touch moves then translate;
 * bounds maps the bitmap's rectangle through this matrix for drawing and hit tests. Touch-down
 * decides the gesture and reports it to the OperationListener, which must be set before the first
 * touch. The bitmap must be set before the first layout, because onSizeChanged and onDraw read it.
 */
package com.valrelin.anniversaryvideomaker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * An image sticker over the whole picture. In edit mode it has a border and a delete mark at its
 * top-left corner. A touch on the mark deletes it, a touch on a sticker not in edit asks to edit
 * it, and a touch on the sticker brings it to the front and drags it.
 */
public class StickerView extends View {
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    Bitmap bitmap;
    boolean inEdit;
    OperationListener operationListener;
    final Matrix matrix = new Matrix();
    final Paint border = new Paint();
    final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels; this is the radius of the delete mark and of its touch area.
     */
    final float markRadius;
    boolean placed;
    float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        markRadius = 12 * getResources().getDisplayMetrics().density;
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2);
        mark.setStrokeWidth(3);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** First placement: centred, its longer side a third of the picture's shorter side. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed) {
            // Example: a 900x1200 view and a 400x200 bitmap give s = 300/400 = 0.75, so the
            // sticker is 300x150 at 300,525.
            float s = Math.min(w, h) / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
            matrix.setScale(s, s);
            matrix.postTranslate((w - bitmap.getWidth() * s) / 2, (h - bitmap.getHeight() * s) / 2);
            placed = true;
        }
    }

    RectF bounds() {
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(r);
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            RectF r = bounds();
            canvas.drawRect(r, border);
            mark.setColor(Color.RED);
            canvas.drawCircle(r.left, r.top, markRadius, mark);
            mark.setColor(Color.WHITE);
            // The white cross reaches half a radius from the corner in each direction.
            float d = markRadius / 2;
            canvas.drawLine(r.left - d, r.top - d, r.left + d, r.top + d, mark);
            canvas.drawLine(r.left - d, r.top + d, r.left + d, r.top - d, mark);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF r = bounds();
                // The mark is checked before the bounds, because most of its circle lies outside
                // the sticker. After onDeleteClick the gesture is refused.
                if (inEdit && Math.hypot(x - r.left, y - r.top) <= markRadius) {
                    operationListener.onDeleteClick();
                    return false;
                }
                // Returning false declines the gesture, so its moves do not arrive here.
                if (!r.contains(x, y)) {
                    return false;
                }
                // A sticker not yet in edit first asks the listener to start editing it. In both
                // cases it then comes to the front and onTop is called.
                if (!inEdit) {
                    operationListener.onEdit(this);
                }
                bringToFront();
                operationListener.onTop(this);
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                invalidate();
                break;
        }
        // Saved on every event, so each move translates by the change since the previous event.
        lastX = x;
        lastY = y;
        return true;
    }
}
