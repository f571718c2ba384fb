/*
 * Drives each tool on the photo editor's toolbar under Robolectric with native graphics, and
 * checks both the bitmap the editor holds and the PNG written on save. Every test begins with
 * openEditor, which fills MyApplication.MainBitmap with a picture whose left half is red and right
 * half blue, so a pixel's colour shows which part of the picture survived an edit. The helpers
 * must run in order: tool stores the intent the editor started in the started field, and back
 * hands the tool's result to the editor through that same intent. save then decodes the first file
 * listed in GeneralValues.GetPhoto(), so that folder is expected to hold only this test's picture.
 */
package com.valrelin.anniversaryvideomaker.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.anniversaryvideomaker.GeneralValues;
import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.TestHost;
import com.valrelin.anniversaryvideomaker.photoeditor.adjust.AdjustActivity;
import com.valrelin.anniversaryvideomaker.photoeditor.crop.CropActivity;
import com.valrelin.anniversaryvideomaker.photoeditor.effect.EffectActivity;
import com.valrelin.anniversaryvideomaker.photoeditor.text.TextStickerView;
import com.valrelin.anniversaryvideomaker.sticker.ListStickerActivity;
import com.valrelin.anniversaryvideomaker.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Each tool from the editor's toolbar, its result back in the editor and in the saved picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorToolsTest {
    /**
     * The two colours differ in both the red and blue channels, so one pixel comparison tells the
     * two halves apart even after a crop moves them.
     */
    static final int RED = Color.rgb(200, 0, 0), BLUE = Color.rgb(0, 0, 200);
    /**
     * Kept so a test can check by identity that the editor still shows the very bitmap it was
     * given.
     */
    Bitmap picture;
    PhotoEditorActivity editor;
    /**
     * Written by tool and read by back and by the sticker tests; the editor's result has to be
     * delivered against this exact intent.
     */
    IntentForResult started;

    /** The editor as the photo frame job opens it, on a 200 x 200 picture: left half red, right half blue. */
    void openEditor() {
        picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(RED);
        Paint paint = new Paint();
        paint.setColor(BLUE);
        canvas.drawRect(100, 0, 200, 200, paint);
        // The editor takes its starting picture from this shared map, so the map is filled before
        // the activity is built.
        MyApplication.MainBitmap.put("EditBitmap", picture);
        // setup() followed by visible() attaches the window so views get measured; the
        // "photo_frame" extra "yes" matches what the photo frame job sends to the editor.
        editor = Robolectric.buildActivity(PhotoEditorActivity.class, new Intent().putExtra("photo_frame", "yes")).setup().visible().get();
        // The overlay llTop reaching 200 px wide shows layout has sized it to the picture, which
        // the drag and crop coordinates depend on.
        TestHost.waitFor(() -> editor.llTop.getWidth() == 200, 5000);
    }

    <T extends Activity> T tool(int tab, Class<T> type) {
        editor.findViewById(tab).performClick();
        started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().visible().get();
    }

    /** Passes the tool's result to the editor and waits until the editor shows what it got. */
    void back(Activity tool) {
        // The tool's own setResult code and data are replayed into the editor's onActivityResult.
        shadowOf(editor).receiveResult(started.intent, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        // Comparing by identity works both when the tool changed the picture and when it was
        // cancelled and image_bitmap is unchanged.
        TestHost.waitFor(() -> shown() == editor.image_bitmap, 5000);
    }

    Bitmap shown() {
        // The cast expects the frame ImageView to hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imgFrame)).getDrawable()).getBitmap();
    }

    Bitmap save() throws Exception {
        editor.findViewById(R.id.top_bar_next_button).performClick();
        // The success toast is the only sign of completion that the test waits on; 10 s are
        // allowed for writing the file.
        TestHost.waitFor(() -> "Save Successfully".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Takes the first listed entry; with more than one file in the folder the chosen picture
        // is not defined.
        try (FileInputStream in = new FileInputStream(GeneralValues.GetPhoto().listFiles()[0])) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * One gesture with a single move step, with timestamps 10 ms apart; coordinates are in the
     * target view's own space.
     */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void cropKeepsTheRectangleTheUserSet() throws Exception {
        openEditor();
        CropActivity crop = tool(R.id.ll_crop, CropActivity.class);
        View view = crop.findViewById(R.id.crop_image_view);
        // the picture is fitted into the view and the rectangle starts round all of it
        float s = Math.min(view.getWidth(), view.getHeight()) / 200f;
        float left = (view.getWidth() - 200 * s) / 2, top = (view.getHeight() - 200 * s) / 2;
        // Pulls the top-left corner 120 picture px right and 50 down, so the crop keeps x 120..200
        // and y 50..200, which is 80 x 150.
        drag(view, left, top, left + 120 * s, top + 50 * s);
        crop.findViewById(R.id.top_bar_done_button).performClick();
        back(crop);
        // A tolerance of 1 px absorbs rounding from the float scale.
        assertEquals(80, editor.image_bitmap.getWidth(), 1);
        assertEquals(150, editor.image_bitmap.getHeight(), 1);
        Bitmap saved = save();
        assertEquals(80, saved.getWidth(), 1);
        // Saved x = 10 lies at original x = 130, inside the blue half, which confirms the left
        // part was cut away.
        assertEquals(BLUE, saved.getPixel(10, 10));
    }

    @Test
    public void adjustBrightensThePicture() throws Exception {
        openEditor();
        AdjustActivity adjust = tool(R.id.ll_adjust, AdjustActivity.class);
        ((SeekBar) adjust.findViewById(R.id.sb_brightness)).setProgress(150);
        adjust.findViewById(R.id.top_bar_done_button).performClick();
        back(adjust);
        // (50, 50) is in the red half.
        int pixel = save().getPixel(50, 50);
        assertEquals(255, Color.red(pixel));
        assertEquals(128, Color.green(pixel), 1);
    }

    @Test
    public void effectTurnsThePictureGrey() throws Exception {
        openEditor();
        EffectActivity effect = tool(R.id.ll_effect, EffectActivity.class);
        ((LinearLayout) effect.findViewById(R.id.ll_effects)).getChildAt(1).performClick();
        effect.findViewById(R.id.top_bar_done_button).performClick();
        back(effect);
        // (150, 50) is in the blue half: a grey result has equal channels and is no longer BLUE.
        int pixel = save().getPixel(150, 50);
        assertNotEquals(BLUE, pixel);
        assertEquals(Color.red(pixel), Color.blue(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
    }

    @Test
    public void cancelledToolKeepsThePicture() throws Exception {
        openEditor();
        AdjustActivity adjust = tool(R.id.ll_adjust, AdjustActivity.class);
        ((SeekBar) adjust.findViewById(R.id.sb_contrast)).setProgress(0);
        adjust.findViewById(R.id.top_bar_back_button).performClick();
        // The back button finishes the tool.
        assertTrue(adjust.isFinishing());
        // The cancelled result is still delivered; back's wait passes because the editor keeps
        // showing image_bitmap.
        back(adjust);
        // Identity, not an equal copy: the editor still displays the original bitmap object.
        assertSame(picture, shown());
        assertEquals(RED, save().getPixel(50, 50));
    }

    @Test
    public void textIsPutOnThePictureAndDragged() throws Exception {
        openEditor();
        // Confirming the text panel with no text entered adds nothing, so llTop keeps only the
        // child it started with.
        editor.findViewById(R.id.ll_text).performClick();
        TestHost.waitFor(() -> editor.findViewById(R.id.txt_text_done) != null, 5000);
        editor.findViewById(R.id.txt_text_done).performClick();
        TestHost.waitFor(() -> editor.findViewById(R.id.txt_text_done) == null, 5000);
        assertEquals(1, editor.llTop.getChildCount());

        editor.findViewById(R.id.ll_text).performClick();
        TestHost.waitFor(() -> editor.findViewById(R.id.et_text) != null, 5000);
        ((EditText) editor.findViewById(R.id.et_text)).setText("IIII");
        ((ViewGroup) editor.findViewById(R.id.ll_text_colors)).getChildAt(4).performClick();
        ((ViewGroup) editor.findViewById(R.id.ll_text_sizes)).getChildAt(4).performClick();
        editor.findViewById(R.id.txt_text_done).performClick();
        // The new sticker counts as ready only once it has been laid out across the full 200 px
        // overlay.
        TestHost.waitFor(() -> editor.llTop.getChildCount() == 2 && editor.llTop.getChildAt(1).getWidth() == 200, 5000);
        TextStickerView text = (TextStickerView) editor.llTop.getChildAt(1);
        // The newly added sticker becomes the static activeTextStickerView.
        assertSame(text, PhotoEditorActivity.activeTextStickerView);
        // Matches the colour chip tapped at index 4.
        assertEquals(4, editor.textColorIndex);
        // Moves the text 60 px left and 60 px down in llTop coordinates, from near the centre into
        // the bottom-left quarter.
        drag(editor.llTop, 100, 90, 40, 150);

        Bitmap saved = save();
        // Counts pixels of exactly Color.GREEN in the bottom-left quarter (x 0..99, y 100..199);
        // the colour at index 4 is expected to render as pure green.
        int green = 0;
        for (int x = 0; x < 100; x++) {
            for (int y = 100; y < 200; y++) {
                if (saved.getPixel(x, y) == Color.GREEN) green++;
            }
        }
        assertTrue(green > 50);
        // The right half stays plain blue at (150, 100) after the text has been moved.
        assertEquals(BLUE, saved.getPixel(150, 100));
    }

    @Test
    public void stickerFromTheListIsPutOnThePicture() throws Exception {
        TestHost.files();
        openEditor();
        ListStickerActivity list = tool(R.id.ll_sticker, ListStickerActivity.class);
        RecyclerView grid = list.findViewById(R.id.rv_sticker);
        // The sticker list is expected to show four entries.
        TestHost.waitFor(() -> grid.getChildCount() == 4, 5000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(shadowOf(list).getResultIntent().getStringExtra("sticker").endsWith("/sticker/diamond.png"));
        // The result is sent straight to the editor; the test then waits for a second llTop child
        // rather than for a change to the shown bitmap.
        shadowOf(editor).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        TestHost.waitFor(() -> editor.llTop.getChildCount() == 2, 10000);
        assertTrue(editor.llTop.getChildAt(1) instanceof StickerView);

        Bitmap saved = save();
        // The sticker's own colour is expected at the picture's centre.
        assertEquals(Color.rgb(67, 160, 71), saved.getPixel(100, 100));
        // edit marks (border, delete mark at the sticker's corner) are not saved
        assertEquals(RED, saved.getPixel(67, 67));
    }

    @Test
    public void stickerThatCannotBeShownGivesItsToast() throws Exception {
        openEditor();
        editor.findViewById(R.id.ll_sticker).performClick();
        // No sticker list is built: the started intent is only needed to deliver a made-up result.
        started = shadowOf(editor).getNextStartedActivityForResult();
        // an animated sticker comes back from Glide as a GifDrawable, not a bitmap
        File gif = new File(editor.getCacheDir(), "moving.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, -1, -1, -1,
                    0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b});
        }
        // RESULT_OK with a sticker path, exactly as the list would send it.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("sticker", gif.getPath()));
        TestHost.waitFor(() -> "Image not found, Please try again".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A failed load adds no sticker view.
        assertEquals(1, editor.llTop.getChildCount());
    }

    /** Next tapped before the photo is laid out: nothing can be captured, and the editor says so. */
    @Test
    public void saveWithNothingToCaptureSaysSo() {
        // A blank bitmap is enough here; create() alone never lays the views out.
        MyApplication.MainBitmap.put("EditBitmap", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        editor = Robolectric.buildActivity(PhotoEditorActivity.class, new Intent().putExtra("photo_frame", "yes")).create().get();
        editor.findViewById(R.id.top_bar_next_button).performClick();
        TestHost.waitFor(() -> "Photo could not be saved".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The failed save writes no file.
        assertEquals(0, GeneralValues.GetPhoto().listFiles().length);
    }

    @Test
    public void backClosesTheTextEditorFirst() {
        openEditor();
        editor.findViewById(R.id.ll_text).performClick();
        TestHost.waitFor(() -> editor.findViewById(R.id.et_text) != null, 5000);
        // The first back press only closes the text panel.
        editor.onBackPressed();
        TestHost.waitFor(() -> editor.findViewById(R.id.et_text) == null, 5000);
        // The editor stays open after that back press.
        assertFalse(editor.isFinishing());
    }
}
