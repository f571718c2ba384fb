package com.valrelin.anniversaryvideomaker.photoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;

/**
 * Common part of the crop, adjust and effect screens: the picture comes in as MainBitmap under
 * the tool's key; Done puts the changed picture back under that key and returns RESULT_OK, back
 * returns without a result.
 */
public abstract class ToolActivity extends AppCompatActivity {
    public Bitmap bitmap;
    String key;

    /** Sets the layout, which holds top_bar_back_button and top_bar_done_button, and reads the picture. */
    public void setToolView(int layout, final String key) {
        setContentView(layout);
        this.key = key;
        bitmap = MyApplication.MyApp().GetBitmap(key);
        findViewById(R.id.top_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.top_bar_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.MainBitmap.put(key, result());
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /** The changed picture. */
    public abstract Bitmap result();

    /** The picture drawn through a colour matrix, at its own size. */
    public Bitmap filtered(ColorMatrix colorMatrix) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }
}
