/*
 * Shows a bitmap scaled by one matrix, with a crop rectangle in view coordinates, and turns
 * touches into changes of either. place fits the image and sets the rectangle whenever the bitmap,
 * the ratio or the view size changes. It does nothing until both a bitmap and a width exist, so
 * setImageBitmap and setFixedAspectRatio can be called in either order. Touches pick a mode on
 * down, each single-finger move then goes through drag, and pinches go to the scale detector.
 * getCroppedBitmap inverts the matrix's scale to copy the rectangle's contents at bitmap
 * resolution.
 */
package com.valrelin.anniversaryvideomaker.photoeditor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a bitmap with a crop rectangle. With a free ratio (0, 0) the user drags the rectangle or
 * one of its corners; with a fixed ratio the rectangle is a window of that shape and the user
 * moves (and pinches) the image under it, which always covers the window.
 */
public class CropImageView extends View {
    Bitmap bitmap;
    int ratioW, ratioH;
    /**
     * Maps bitmap pixels to view pixels. It only ever holds a uniform scale plus a translation,
     * which is why getCroppedBitmap can read the X scale alone.
     */
    final Matrix matrix = new Matrix();
    /**
     * Crop rectangle in view coordinates. In free mode drag keeps it on the image's mapped
     * rectangle; in fixed mode it is the window.
     */
    final RectF crop = new RectF();
    final Paint shade = new Paint();
    final Paint border = new Paint();
    /**
     * Corner grab distance, 24 dp in pixels. Twice this value is also the smallest side a corner
     * drag may leave.
     */
    final float touch;
    /**
     * 0 means no gesture; otherwise it holds the gesture that pickMode chose on ACTION_DOWN.
     */
    int mode;
    float lastX, lastY;
    final ScaleGestureDetector scaleDetector;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touch = 24 * density;
        shade.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch acts only in fixed-ratio mode. The image is scaled about the focus, then
                // coverWindow grows or shifts it so no gap opens in the window.
                if (ratioW > 0) {
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    coverWindow();
                    invalidate();
                }
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        place();
    }

    public void setFixedAspectRatio(int w, int h) {
        ratioW = w;
        ratioH = h;
        place();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** Fits the image into the view, then sets the crop rectangle (whole image or the window). */
    void place() {
        // Before the first layout the width is 0, so the work waits for onSizeChanged.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        float vw = getWidth(), vh = getHeight();
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        if (ratioW > 0 && ratioH > 0) {
            // The window takes 90% of the view width, or 90% of the height if the width-based
            // window would be too tall. Example: a 1000x1600 view with ratio 1:1 gets a 900x900
            // window.
            float ww = vw * 0.9f, wh = ww * ratioH / ratioW;
            if (wh > vh * 0.9f) {
                wh = vh * 0.9f;
                ww = wh * ratioW / ratioH;
            }
            crop.set((vw - ww) / 2, (vh - wh) / 2, (vw + ww) / 2, (vh + wh) / 2);
            // The larger of the two fits makes the image cover the window. A 2000x1000 bitmap in
            // that 900x900 window gets s = max(0.45, 0.9) = 0.9, so it shows at 1800x900, centred.
            float s = Math.max(ww / bw, wh / bh);
            matrix.setScale(s, s);
            matrix.postTranslate((vw - bw * s) / 2, (vh - bh * s) / 2);
        } else {
            // Free mode uses the smaller fit so the whole image shows. The same 2000x1000 bitmap
            // in a 1000x1600 view gets s = 0.5, so it shows at 1000x500, and the crop starts as
            // that whole rectangle.
            float s = Math.min(vw / bw, vh / bh);
            matrix.setScale(s, s);
            matrix.postTranslate((vw - bw * s) / 2, (vh - bh * s) / 2);
            crop.set(imageRect());
        }
        invalidate();
    }

    RectF imageRect() {
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(r);
        return r;
    }

    /** Keeps the moved or scaled image over the whole window. */
    void coverWindow() {
        RectF r = imageRect();
        // If the image is too small on either side, it first grows about the window centre, so the
        // shift below can close every gap.
        if (r.width() < crop.width() || r.height() < crop.height()) {
            float s = Math.max(crop.width() / r.width(), crop.height() / r.height());
            matrix.postScale(s, s, crop.centerX(), crop.centerY());
            r = imageRect();
        }
        float dx = 0, dy = 0;
        // Each axis gets the shift that pulls an exposed edge back to the window edge. Once the
        // image is at least window-sized, only one edge per axis can be exposed.
        if (r.left > crop.left) dx = crop.left - r.left;
        if (r.right < crop.right) dx = crop.right - r.right;
        if (r.top > crop.top) dy = crop.top - r.top;
        if (r.bottom < crop.bottom) dy = crop.bottom - r.bottom;
        matrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRect(crop, Path.Direction.CW);
        canvas.drawPath(path, shade);
        canvas.drawRect(crop, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Every event goes to the detector first, so pinches are tracked even though drag ignores
        // multi-finger moves.
        scaleDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = pickMode(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves made with two fingers are left to the pinch, so the image does not also
                // jump by one finger's motion.
                if (event.getPointerCount() == 1) {
                    drag(x - lastX, y - lastY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // This returns before lastX and lastY are updated. With mode 0, later moves of a
                // remaining finger change nothing in drag.
                mode = 0;
                return true;
        }
        // These are updated on down and on move, so the first move's delta is measured from the
        // down point.
        lastX = x;
        lastY = y;
        return true;
    }

    /** 1 moves the image, 2 moves the rectangle, 3..6 move a corner (left-top, right-top, left-bottom, right-bottom). */
    int pickMode(float x, float y) {
        if (ratioW > 0) {
            return 1;
        }
        // Corners win over the body. A touch within touch of both a vertical and a horizontal edge
        // picks that corner; otherwise a touch inside the rectangle moves it, and any other touch
        // does nothing.
        boolean left = Math.abs(x - crop.left) < touch, right = Math.abs(x - crop.right) < touch;
        boolean top = Math.abs(y - crop.top) < touch, bottom = Math.abs(y - crop.bottom) < touch;
        if (left && top) return 3;
        if (right && top) return 4;
        if (left && bottom) return 5;
        if (right && bottom) return 6;
        return crop.contains(x, y) ? 2 : 0;
    }

    void drag(float dx, float dy) {
        RectF img = imageRect();
        if (mode == 1) {
            matrix.postTranslate(dx, dy);
            coverWindow();
        } else if (mode == 2) {
            // The clamp keeps the moved rectangle on the image. With img.left at 10 and crop.left
            // at 30, dx can go no lower than -20.
            dx = Math.max(img.left - crop.left, Math.min(img.right - crop.right, dx));
            dy = Math.max(img.top - crop.top, Math.min(img.bottom - crop.bottom, dy));
            crop.offset(dx, dy);
        } else if (mode >= 3) {
            float min = 2 * touch;
            // Each dragged edge stays on the image and at least min away from the opposite edge.
            if (mode == 3 || mode == 5) crop.left = Math.max(img.left, Math.min(crop.right - min, crop.left + dx));
            if (mode == 4 || mode == 6) crop.right = Math.min(img.right, Math.max(crop.left + min, crop.right + dx));
            if (mode == 3 || mode == 4) crop.top = Math.max(img.top, Math.min(crop.bottom - min, crop.top + dy));
            if (mode == 5 || mode == 6) crop.bottom = Math.min(img.bottom, Math.max(crop.top + min, crop.bottom + dy));
        }
        invalidate();
    }

    /** The part of the image under the crop rectangle, at the image's own resolution. */
    public Bitmap getCroppedBitmap() {
        float[] v = new float[9];
        matrix.getValues(v);
        // This is the inverse of the display scale. An image shown at 0.5 gives k = 2, so a
        // rectangle 300 pixels wide yields 600 pixels.
        float k = 1 / v[Matrix.MSCALE_X];
        int w = Math.max(1, Math.round(crop.width() * k));
        int h = Math.max(1, Math.round(crop.height() * k));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A copy of the view matrix is moved so the rectangle's corner becomes the origin, then
        // scaled by k. It then maps the bitmap straight into the output.
        Matrix m = new Matrix(matrix);
        m.postTranslate(-crop.left, -crop.top);
        m.postScale(k, k);
        new Canvas(out).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
