/*
 * Reads the cropped photo, the frame bitmap and the mask geometry from MyApplication's keyed maps,
 * composes them once in onCreate and shows the result. Next stores that same composed bitmap under
 * EditBitmap and starts PhotoEditorActivity with photo_frame set to yes; back calls onBackPressed.
 */
package com.valrelin.anniversaryvideomaker.photoframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.photoeditor.PhotoEditorActivity;

/**
 * Puts the cropped photo into the chosen frame's mask and shows the framed picture; Next opens
 * the editor with it.
 */
public class PhotoFrameActivity extends AppCompatActivity implements View.OnClickListener {
    Bitmap framed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_photo_activity);
        framed = compose(MyApplication.CropBitmap.get("CropBitmap"), MyApplication.FrameBitmap.get("FrameBitmap"));
        ((ImageView) findViewById(R.id.img_framed)).setImageBitmap(framed);
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_next_button).setOnClickListener(this);
    }

    /**
     * The mask rectangle is given in the frame's own units (WFrame x HFrame); it is scaled to the
     * frame bitmap, the photo fills it (centre crop) and the frame is drawn over it.
     */
    Bitmap compose(Bitmap photo, Bitmap frame) {
        // Converts frame units to bitmap pixels per axis. A 1000x1500 frame bitmap described as
        // 500x750 gives sx = sy = 2.
        float sx = (float) frame.getWidth() / MyApplication.WFrame.get("Fwidth");
        float sy = (float) frame.getHeight() / MyApplication.HFrame.get("Fheight");
        // With those scales, a mask at x 50, y 100 sized 400x300 in frame units becomes 100,200 to
        // 900,800, an 800x600 area.
        RectF mask = new RectF(MyApplication.X.get("Maskx") * sx, MyApplication.Y.get("Masky") * sy,
                (MyApplication.X.get("Maskx") + MyApplication.WMask.get("Maskw")) * sx,
                (MyApplication.Y.get("Masky") + MyApplication.HMask.get("Maskh")) * sy);
        // The larger fit makes the photo cover the mask, and the centred source region takes the
        // mask's shape. For a 1200x1200 photo into 800x600, the scale is 2/3 and the source is
        // 1200x900 with left 0 and top 150.
        float scale = Math.max(mask.width() / photo.getWidth(), mask.height() / photo.getHeight());
        int w = Math.round(mask.width() / scale), h = Math.round(mask.height() / scale);
        int left = (photo.getWidth() - w) / 2, top = (photo.getHeight() - h) / 2;

        Bitmap result = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, new Rect(left, top, left + w, top + h), mask, paint);
        // The frame is drawn last so it lies over the photo.
        canvas.drawBitmap(frame, 0, 0, paint);
        return result;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.top_bar_next_button) {
            MyApplication.MainBitmap.put("EditBitmap", framed);
            Intent intent = new Intent(this, PhotoEditorActivity.class);
            intent.putExtra("photo_frame", "yes");
            startActivity(intent);
        }
    }
}
