/*
 * Builds one clickable label per entry of NAMES. A tap builds that entry's ColorMatrix with
 * effect, stores it as selected and shows it as a colour filter on the preview ImageView; the
 * bitmap itself is left untouched. result hands the last selected matrix to the inherited
 * filtered, so with no tap it gets the identity matrix.
 */
package com.valrelin.anniversaryvideomaker.photoeditor.effect;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.photoeditor.ToolActivity;

/** A row of colour effects; a tap previews one, Done applies it. */
public class EffectActivity extends ToolActivity {
    /**
     * Each name's position is the index that effect switches on, so the order matters.
     */
    static final String[] NAMES = {"Original", "Mono", "Sepia", "Negative", "Cool", "Warm"};
    ImageView img_effect;
    ColorMatrix selected = new ColorMatrix();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolView(R.layout.editor_effect_activity, "Effect");
        img_effect = findViewById(R.id.img_effect_preview);
        img_effect.setImageBitmap(bitmap);
        LinearLayout ll_effects = findViewById(R.id.ll_effects);
        for (int i = 0; i < NAMES.length; i++) {
            final int index = i;
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_layout_effect, ll_effects, false);
            item.setText(NAMES[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = effect(index);
                    img_effect.setColorFilter(new ColorMatrixColorFilter(selected));
                }
            });
            ll_effects.addView(item);
        }
    }

    /**
     * Index 0, and any index not listed below, returns the identity matrix.
     */
    static ColorMatrix effect(int index) {
        ColorMatrix colorMatrix = new ColorMatrix();
        if (index == 1) {
            colorMatrix.setSaturation(0);
        } else if (index == 2) {
            // Sepia first greys the image, then keeps red and cuts green and blue, which tints the
            // grey.
            colorMatrix.setSaturation(0);
            ColorMatrix tint = new ColorMatrix();
            tint.setScale(1f, 0.89f, 0.7f, 1f);
            colorMatrix.postConcat(tint);
        } else if (index == 3) {
            // Each colour channel becomes 255 minus itself and alpha is kept; for example, red 200
            // becomes 55.
            colorMatrix.set(new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0});
        } else if (index == 4) {
            colorMatrix.setScale(0.85f, 0.95f, 1.2f, 1f);
        } else if (index == 5) {
            colorMatrix.setScale(1.2f, 1f, 0.8f, 1f);
        }
        return colorMatrix;
    }

    @Override
    public Bitmap result() {
        return filtered(selected);
    }
}
