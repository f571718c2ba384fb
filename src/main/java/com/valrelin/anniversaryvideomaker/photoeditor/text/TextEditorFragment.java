/*
 * Builds the text-entry screen and keeps every choice in fields of the hosting
 * PhotoEditorActivity, not in the fragment, so a later text starts with the last colour, size and
 * font. The colour and size rows are built from COLORS and SIZES, with each item's index stored as
 * its tag. Taps write that index to the editor and call preview, which restyles the EditText. Done
 * turns the trimmed text into a TextStickerView on the editor's llTop and marks it active; both
 * Done and close pop the fragment off the back stack.
 */
package com.valrelin.anniversaryvideomaker.photoeditor.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrelin.anniversaryvideomaker.GeneralValues;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.photoeditor.PhotoEditorActivity;

/**
 * Text input over the editor: the user types, picks a colour, a size and the app font or the
 * default one (kept in the editor for the next text); Done puts the text on the picture.
 */
public class TextEditorFragment extends Fragment implements View.OnClickListener {
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA};
    static final int[] SIZES = {16, 24, 32, 48, 64};
    PhotoEditorActivity editor;
    EditText et_text;
    TextView txt_font_app, txt_font_default;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_text_fragment, container, false);
        // This cast requires the fragment to be hosted by PhotoEditorActivity.
        editor = (PhotoEditorActivity) getActivity();
        // Only the first text gets defaults: the default typeface and size index 2, which is 32
        // sp.
        if (editor.fontTypeface == null) {
            editor.fontTypeface = Typeface.DEFAULT;
            editor.textFontName = "Default";
            editor.textSizeIndex = 2;
        }
        et_text = view.findViewById(R.id.et_text);
        txt_font_app = view.findViewById(R.id.txt_font_app);
        txt_font_default = view.findViewById(R.id.txt_font_default);
        // The app-font label is drawn in the app font itself, and its typeface is what choosing
        // the app font later copies.
        txt_font_app.setTypeface(Typeface.createFromAsset(editor.getAssets(), GeneralValues.FontStyle));
        txt_font_app.setOnClickListener(this);
        txt_font_default.setOnClickListener(this);
        view.findViewById(R.id.txt_text_done).setOnClickListener(this);
        view.findViewById(R.id.txt_text_close).setOnClickListener(this);

        LinearLayout ll_colors = view.findViewById(R.id.ll_text_colors);
        for (int i = 0; i < COLORS.length; i++) {
            View swatch = inflater.inflate(R.layout.item_layout_text_color, ll_colors, false);
            swatch.setBackgroundColor(COLORS[i]);
            // The tag holds the index into COLORS, which the listener reads back as an Integer.
            swatch.setTag(i);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.textColorIndex = (Integer) v.getTag();
                    preview();
                }
            });
            ll_colors.addView(swatch);
        }
        LinearLayout ll_sizes = view.findViewById(R.id.ll_text_sizes);
        for (int i = 0; i < SIZES.length; i++) {
            TextView size = (TextView) inflater.inflate(R.layout.item_layout_effect, ll_sizes, false);
            size.setText(String.valueOf(SIZES[i]));
            size.setTag(i);
            size.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.textSizeIndex = (Integer) v.getTag();
                    preview();
                }
            });
            ll_sizes.addView(size);
        }
        preview();
        return view;
    }

    float textSize() {
        // Converts the chosen sp size to pixels; at a scale of 2, 32 sp becomes 64 px. The same
        // pixel value styles both the preview and the sticker, so they match.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SIZES[editor.textSizeIndex], getResources().getDisplayMetrics());
    }

    void preview() {
        et_text.setTextColor(COLORS[editor.textColorIndex]);
        et_text.setTypeface(editor.fontTypeface);
        // The unit is PX because textSize has already converted the size, so it is not scaled a
        // second time.
        et_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.txt_font_app) {
            editor.fontTypeface = txt_font_app.getTypeface();
            editor.textFontName = GeneralValues.FontStyle;
            preview();
        } else if (id == R.id.txt_font_default) {
            editor.fontTypeface = Typeface.DEFAULT;
            editor.textFontName = "Default";
            preview();
        } else if (id == R.id.txt_text_done) {
            String text = et_text.getText().toString().trim();
            // Blank or whitespace-only input adds nothing, but the fragment still closes.
            if (text.length() > 0) {
                TextStickerView textStickerView = new TextStickerView(editor, text, COLORS[editor.textColorIndex], textSize(), editor.fontTypeface);
                // The sticker is added at full size, so its first onSizeChanged centres it in the
                // layout.
                editor.llTop.addView(textStickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                PhotoEditorActivity.activeTextStickerView = textStickerView;
            }
            getParentFragmentManager().popBackStack();
        } else if (id == R.id.txt_text_close) {
            getParentFragmentManager().popBackStack();
        }
    }
}
