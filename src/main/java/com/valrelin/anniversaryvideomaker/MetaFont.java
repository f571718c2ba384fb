/*
 * A TextView that swaps in the typeface from the asset path GeneralValues.FontStyle when inflated
 * from XML. The two XML constructors pass their attributes to applyCustomFont, while the code-only
 * constructor passes null. Views created in code therefore keep the default typeface.
 */
package com.valrelin.anniversaryvideomaker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MetaFont extends AppCompatTextView {
    private static final int[] ATTRS = new int[] {
            android.R.attr.textSize,
            android.R.attr.text,
            android.R.attr.textColor
    };

    public MetaFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    public MetaFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public MetaFont(Context context) {
        super(context);
        applyCustomFont(null);
    }

    private void applyCustomFont(AttributeSet attrs) {
        if (attrs != null) {
            // A TypedArray must be recycled after use, which happens right after the font is set;
            // each view creates its own Typeface from the asset.
            TypedArray array = getContext().obtainStyledAttributes(attrs, ATTRS);
            this.setTypeface(Typeface.createFromAsset(getContext().getAssets(), GeneralValues.FontStyle));
            array.recycle();
        }
    }

}
