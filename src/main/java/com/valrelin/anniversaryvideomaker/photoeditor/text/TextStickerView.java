/*
 * Draws one string at a position that starts at the view centre on the first layout and then moves
 * by the finger's deltas. bounds derives the text box from the paint, and both the touch-down hit
 * test and the drag frame use it. A down outside the slightly enlarged box returns false, so the
 * rest of that gesture is not delivered to this view.
 */
package com.valrelin.anniversaryvideomaker.photoeditor.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.valrelin.anniversaryvideomaker.photoeditor.PhotoEditorActivity;

/**
 * A line of text over the whole picture. A touch on the text starts a drag (and makes it the
 * editor's active text); while dragging a frame marks it, and up or cancel ends the drag.
 */
public class TextStickerView extends View {
    final String text;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint border = new Paint();
    float x, y;
    boolean placed, dragging;
    float lastX, lastY;

    public TextStickerView(Context context, String text, int color, float size, Typeface typeface) {
        super(context);
        this.text = text;
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change centres the text; later changes keep the text where the user
        // dragged it.
        if (!placed) {
            x = w / 2f;
            y = h / 2f;
            placed = true;
        }
    }

    /** The text's box; x is its centre and y its baseline. */
    RectF bounds() {
        Rect r = new Rect();
        // getTextBounds gives the ink box relative to the baseline, with top negative. With top
        // -30 and bottom 8 at y = 200, the box spans 170 to 208.
        paint.getTextBounds(text, 0, text.length(), r);
        // Half the advance width goes on each side because the paint is centre-aligned.
        float half = paint.measureText(text) / 2;
        return new RectF(x - half, y + r.top, x + half, y + r.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText(text, x, y, paint);
        if (dragging) {
            canvas.drawRect(bounds(), border);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF hit = bounds();
                // Grows the hit box by 20 px on every side so the text is easier to grab.
                hit.inset(-20, -20);
                if (!hit.contains(event.getX(), event.getY())) {
                    return false;
                }
                PhotoEditorActivity.activeTextStickerView = this;
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                x += event.getX() - lastX;
                y += event.getY() - lastY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Recorded on every event, including down, so each move's delta is taken from the previous
        // event.
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }
}
