/*
 * Covers the slideshow maker reached from MainActivity's slideshow button: picking photos, editing
 * one, adding a song, rendering, and cancelling a render or an edit. Before each test the media
 * store is prepared and three solid-colour photos are written with ThemeTest.photo. After each
 * test the static InterstitialUtils instance is cleared so it is not carried into the next one.
 * The song is made with an external ffmpeg process and the video is measured with ThemeTest.probe,
 * so both tools are needed to run the first test.
 */
package com.valrelin.anniversaryvideomaker.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.valrelin.anniversaryvideomaker.InterstitialUtils;
import com.valrelin.anniversaryvideomaker.MainActivity;
import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.GeneralValues;
import com.valrelin.anniversaryvideomaker.TestHost;
import com.valrelin.anniversaryvideomaker.music.MusicActivity;
import com.valrelin.anniversaryvideomaker.photoeditor.PhotoEditorActivity;
import com.valrelin.anniversaryvideomaker.slideshow.activity.SelectImageActivity;
import com.valrelin.anniversaryvideomaker.theme.ThemeTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class SlideshowTest {
    /**
     * The folder where finished slideshows are written.
     */
    static File out() {
        return GeneralValues.GetSlideshow();
    }

    @Before
    public void host() throws Exception {
        TestHost.mediaStore();
        ThemeTest.photo("a.png", Color.RED);
        ThemeTest.photo("b.png", Color.BLUE);
        ThemeTest.photo("c.png", Color.YELLOW);
    }

    @After
    public void forgetAds() {
        InterstitialUtils.mInterstitialUtils = null;
    }

    /**
     * Selects the first `photos` entries of the grid; the count cannot exceed the three photos
     * written in host. The looper is drained so the selections are shown before returning.
     */
    SelectImageActivity openPicker(int photos) {
        MainActivity main = ThemeTest.open(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClassName("com.valrelin.anniversaryvideomaker", MainActivity.class.getName()));
        main.findViewById(R.id.slideshow_maker).performClick();
        SelectImageActivity picker = ThemeTest.open(SelectImageActivity.class, ThemeTest.started(main));
        for (int i = 0; i < photos; i++) {
            picker.rv_image_list.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /**
     * Waits in real time while draining the main looper every 50 ms, so work from background
     * threads can post its results.
     */
    static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void slideshowFromTheButtonWithAnEditedPhotoAndASong() throws Exception {
        SelectImageActivity picker = openPicker(3);
        assertEquals(3, picker.img_list.size());
        String second = picker.img_list.get(1);

        // Selects the second photo in the selection strip, so Edit works on that photo.
        picker.rv_image_selection.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.findViewById(R.id.btn_edit_photo).performClick();
        Intent editIntent = ThemeTest.started(picker);
        assertEquals("no", editIntent.getStringExtra("photo_frame"));
        // The photo to edit is passed to the editor through the shared bitmap map.
        assertNotNull(MyApplication.MainBitmap.get("EditBitmap"));
        PhotoEditorActivity editor = ThemeTest.open(PhotoEditorActivity.class, editIntent);
        editor.findViewById(R.id.top_bar_next_button).performClick();
        // The editor finishes once its save is done.
        TestHost.waitFor(editor::isFinishing, 10000);
        shadowOf(picker).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        String edited = picker.img_list.get(1);
        // The selection now points to a new file in the "Edit Photo" folder in place of the
        // original.
        assertFalse(edited.equals(second));
        assertEquals("Edit Photo", new File(edited).getParentFile().getName());

        picker.findViewById(R.id.btn_add_music).performClick();
        Intent musicIntent = ThemeTest.started(picker);
        assertEquals(MusicActivity.class.getName(), musicIntent.getComponent().getClassName());
        File song = new File(MyApplication.extractmusic, "song.mp3");
        song.getParentFile().mkdirs();
        // Writes a 20 s sine tone into the music folder for the picker to use.
        new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=523:duration=20", song.getPath()).start().waitFor();
        shadowOf(picker).receiveResult(musicIntent, Activity.RESULT_OK, new Intent().putExtra("music_path", song.getPath()));

        picker.findViewById(R.id.ib_icon_next).performClick();
        // Rendering is allowed up to 60 s.
        TestHost.waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null, 60000);
        File video = new File(ThemeTest.started(picker).getStringExtra("save_video_path"));
        assertEquals(out(), video.getParentFile());
        // Expected ffprobe output: a 720 x 1280 video stream, an audio stream and a 9 s duration
        // for three photos, so the 20 s song is cut to the video's length.
        assertEquals("video,720,1280\naudio\n9.000000", ThemeTest.probe(video));
    }

    @Test
    public void nextWithNoPhotoAsksForOne() {
        SelectImageActivity picker = openPicker(0);
        picker.findViewById(R.id.ib_icon_next).performClick();
        assertEquals("Please select a photo", ShadowToast.getTextOfLatestToast());
        // A missing photo stops the flow before any progress dialog or activity.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void cancelStopsTheRender() throws Exception {
        SelectImageActivity picker = openPicker(3);
        picker.findViewById(R.id.ib_icon_next).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel sets the shared isBreak flag that the render is expected to stop on.
        assertTrue(MyApplication.isBreak);
        idle(2000);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(picker).getNextStartedActivity());
        // No temporary video is left, and the output folder is empty or absent.
        assertFalse(new File(MyApplication.video_temp_path, "video.mp4").exists());
        String[] left = out().list();
        assertTrue(left == null || left.length == 0);
    }

    @Test
    public void cancelledEditKeepsThePhoto() {
        SelectImageActivity picker = openPicker(1);
        String photo = picker.img_list.get(0);
        picker.findViewById(R.id.btn_edit_photo).performClick();
        Intent editIntent = ThemeTest.started(picker);
        PhotoEditorActivity editor = ThemeTest.open(PhotoEditorActivity.class, editIntent);
        // Back asks for confirmation; confirming leaves the editor, and the result it sends
        // changes nothing.
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(picker).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(photo, picker.img_list.get(0));
        assertEquals(1, picker.img_list.size());
    }
}
