/*
 * Shows the tool's picture and, on every move of any of the three bars, rebuilds one colour matrix
 * from all three values and sets it as the preview's colour filter, leaving the bitmap itself
 * unchanged. result applies the same matrix to a new bitmap through filtered, so the saved picture
 * matches the preview. setToolView must run before the preview is set, since it is what loads
 * bitmap.
 */
package com.valrelin.anniversaryvideomaker.photoeditor.adjust;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.photoeditor.ToolActivity;

/**
 * Brightness, contrast and saturation, each a SeekBar from 0 to 200 whose middle (100) leaves
 * the picture as it is.
 */
public class AdjustActivity extends ToolActivity implements SeekBar.OnSeekBarChangeListener {
    ImageView img_adjust;
    SeekBar sb_brightness, sb_contrast, sb_saturation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolView(R.layout.editor_adjust_activity, "Adjust");
        img_adjust = findViewById(R.id.img_adjust_preview);
        img_adjust.setImageBitmap(bitmap);
        sb_brightness = findViewById(R.id.sb_brightness);
        sb_contrast = findViewById(R.id.sb_contrast);
        sb_saturation = findViewById(R.id.sb_saturation);
        sb_brightness.setOnSeekBarChangeListener(this);
        sb_contrast.setOnSeekBarChangeListener(this);
        sb_saturation.setOnSeekBarChangeListener(this);
    }

    /**
     * Saturation first, then contrast around mid grey, then brightness as an offset of up to
     * 255 either way.
     */
    ColorMatrix matrix() {
        ColorMatrix colorMatrix = new ColorMatrix();
        // A saturation of 0 gives grey, 1 leaves colours unchanged and 2 doubles them.
        colorMatrix.setSaturation(sb_saturation.getProgress() / 100f);
        float c = sb_contrast.getProgress() / 100f;
        // postConcat applies this after saturation. At contrast 150 and brightness 120, c = 1.5
        // and t = 128 × (−0.5) + 20 × 2.55 = −64 + 51 = −13; at 100 and 100, c = 1 and t = 0,
        // which leaves the picture unchanged.
        float t = 128 * (1 - c) + (sb_brightness.getProgress() - 100) * 2.55f;
        colorMatrix.postConcat(new ColorMatrix(new float[]{
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0}));
        return colorMatrix;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The matrix is built from all three bars whichever one moved, so the preview always shows
        // the combined setting.
        img_adjust.setColorFilter(new ColorMatrixColorFilter(matrix()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public Bitmap result() {
        return filtered(matrix());
    }
}
