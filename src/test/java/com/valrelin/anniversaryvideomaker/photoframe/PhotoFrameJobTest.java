/*
 * Runs the photo frame job end to end from MainActivity's photo frame button: listing frames,
 * downloading and unpacking one, picking and cropping a photo, framing, editing, saving and
 * sharing. Other tests cover being offline, a refused read, switching tabs on a fresh list, and an
 * already unpacked frame with a cancelled pick and a cancelled crop. setUp prepares TestHost's
 * media store and files before each test and keeps the ConnectivityManager so a test can change
 * the active network. next and nextForResult take the started activity and then clear the list, so
 * each later call only sees activities started after it; page waits for a fragment of the wanted
 * class to be attached.
 */
package com.valrelin.anniversaryvideomaker.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.anniversaryvideomaker.GeneralValues;
import com.valrelin.anniversaryvideomaker.MainActivity;
import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.TestHost;
import com.valrelin.anniversaryvideomaker.photoeditor.PhotoEditorActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFrameJobTest {
    /**
     * The photo colour, distinct from the frame's own colour that is checked outside the mask.
     */
    static final int TEAL = Color.rgb(0, 128, 128);
    ConnectivityManager cm;

    @Before
    public void setUp() {
        TestHost.mediaStore();
        TestHost.files();
        cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Goes through MainActivity's button so ListFramesActivity is built from the intent the app
     * really sends.
     */
    ListFramesActivity openFrames() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.photo_frame).performClick();
        Intent intent = next(main);
        assertEquals(ListFramesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ListFramesActivity.class, intent).setup().visible().get();
    }

    /**
     * Returns the first attached fragment of the given class, waiting up to 5 s for one to appear.
     */
    static <T extends Fragment> T page(ListFramesActivity frames, Class<T> type) {
        TestHost.waitFor(() -> frames.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance), 5000);
        return type.cast(frames.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** Taps the first frame of a page's grid once it shows. */
    static void tapFirst(RecyclerView grid) {
        TestHost.waitFor(() -> grid.getChildCount() > 0, 5000);
        // Position 0 needs a bound view holder, which the child-count wait above ensures.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** The activity started last; the list of started ones is emptied. */
    static Intent next(Activity activity) {
        TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Clearing the list stops a later peek in this test from matching an activity that was
        // already handled.
        shadowOf(activity).clearNextStartedActivities();
        return intent;
    }

    static IntentForResult nextForResult(Activity activity) {
        // Same as next, but for activities started for a result, so the request code and the
        // intent can be checked.
        TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        return started;
    }

    /**
     * The file name is fixed, so each call overwrites the previous photo; the unpacked-frame test
     * renames the first one away before making another.
     */
    static File photo(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(TEAL);
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "mine.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Depth-first search that returns the first Button in the tree, or null if there is none; the
     * UCrop test presses whatever Button comes first.
     */
    static Button button(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void frameIsDownloadedFilledCroppedEditedSavedAndShared() throws Exception {
        ListFramesActivity frames = openFrames();
        Square square = page(frames, Square.class);
        tapFirst(square.rvimage);
        IntentForResult pick = nextForResult(frames);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // After the tap, the frame folder holds the unpacked frame.png and the downloaded zip has
        // been removed.
        File folder = new File(MyApplication.frame_path, "Square/sq2");
        assertTrue(new File(folder, "frame.png").exists());
        assertFalse(new File(folder, "sq2.zip").exists());

        // A 400 x 300 photo is handed back as a file URI, as a gallery pick would return it.
        shadowOf(frames).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(400, 300))));
        IntentForResult crop = nextForResult(frames);
        assertEquals(69, crop.requestCode);
        UCropActivity uCrop = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // Confirms the crop with UCrop's first Button and then forwards UCrop's own result to the
        // frame list.
        button(uCrop.getWindow().getDecorView()).performClick();
        shadowOf(frames).receiveResult(crop.intent, shadowOf(uCrop).getResultCode(), shadowOf(uCrop).getResultIntent());
        // The frame list then starts PhotoFrameActivity with the cropped photo.
        PhotoFrameActivity frame = Robolectric.buildActivity(PhotoFrameActivity.class, next(frames)).setup().get();
        // sq2: a 300 px frame.png for 600 units, mask 60..540 units = 30..270 px
        assertEquals(TEAL, frame.framed.getPixel(150, 150));
        // (31, 268) lies just inside the 30..270 px mask, so it still shows the photo.
        assertEquals(TEAL, frame.framed.getPixel(31, 268));
        // (5, 5) lies outside the mask and shows the frame's own colour.
        assertEquals(Color.rgb(212, 160, 23), frame.framed.getPixel(5, 5));
        frame.findViewById(R.id.top_bar_next_button).performClick();
        Intent edit = next(frame);
        // The editor is opened in photo frame mode.
        assertEquals("yes", edit.getStringExtra("photo_frame"));

        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit).setup().visible().get();
        // The overlay takes the 300 px width of frame.png.
        TestHost.waitFor(() -> editor.llTop.getWidth() == 300, 5000);
        editor.findViewById(R.id.top_bar_next_button).performClick();
        TestHost.waitFor(() -> "Save Successfully".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The save writes exactly one PNG at the frame's 300 px width.
        File[] saved = GeneralValues.GetPhoto().listFiles();
        assertEquals(1, saved.length);
        Bitmap png;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            png = BitmapFactory.decodeStream(in);
        }
        assertEquals(300, png.getWidth());
        assertEquals(TEAL, png.getPixel(150, 150));
        // The saved picture is also registered in the media store under the bucket "Anniversary
        // Photo Frame".
        try (Cursor c = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "bucket_display_name = ?", new String[]{"Anniversary Photo Frame"}, null)) {
            assertEquals(1, c.getCount());
        }

        editor.findViewById(R.id.top_bar_share_button).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT carries the send intent; its stream URI
        // comes from the app's own content provider authority.
        Intent send = next(editor).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.valrelin.anniversaryvideomaker.provider", stream.getAuthority());
    }

    @Test
    public void offlinePanelThenRetryShowsTheFrames() {
        // A null active network means offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListFramesActivity frames = openFrames();
        Square square = page(frames, Square.class);
        assertEquals(View.VISIBLE, square.no_internet_fragment.getVisibility());
        // Retrying while still offline only shows the toast.
        frames.findViewById(R.id.taptoretry).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

        // Once a connected Wi-Fi network is set, retry hides the panel and loads two square
        // frames.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        frames.findViewById(R.id.taptoretry).performClick();
        TestHost.waitFor(() -> square.rl_tab_viewpager.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.INVISIBLE, square.no_internet_fragment.getVisibility());
        assertEquals(2, square.rvimage.getAdapter().getItemCount());
    }

    @Test
    public void landscapeTabOnAFreshListShowsItsFrames() {
        // A Landscape tab tapped first, and a Landscape tab reached after Portrait on a second
        // list, must each show two frames.
        ListFramesActivity frames = openFrames();
        frames.findViewById(R.id.ll_landscape).performClick();
        Landscape landscape = page(frames, Landscape.class);
        TestHost.waitFor(() -> landscape.rvimage.getChildCount() == 2, 5000);

        ListFramesActivity fresh = openFrames();
        fresh.findViewById(R.id.ll_portrait).performClick();
        Portrait portrait = page(fresh, Portrait.class);
        TestHost.waitFor(() -> portrait.rvimage.getChildCount() == 2, 5000);
        fresh.findViewById(R.id.ll_landscape).performClick();
        Landscape after = page(fresh, Landscape.class);
        TestHost.waitFor(() -> after.rvimage.getChildCount() == 2, 5000);
    }

    @Test
    public void refusedReadShowsTheRetryPanel() {
        // While this system property is set, the Landscape page's read is refused and the retry
        // panel is expected, with the progress bar hidden.
        System.setProperty("stubs.readsDenied", "true");
        try {
            ListFramesActivity frames = openFrames();
            frames.findViewById(R.id.ll_landscape).performClick();
            Landscape landscape = page(frames, Landscape.class);
            TestHost.waitFor(() -> landscape.no_internet_fragment.getVisibility() == View.VISIBLE, 5000);
            assertEquals(View.INVISIBLE, landscape.progressbar.getVisibility());
            // Cleared before the retry so that it succeeds; the finally block clears it again so a
            // failed assertion cannot leave it set for later tests in the same JVM.
            System.clearProperty("stubs.readsDenied");
            landscape.no_internet_fragment.findViewById(R.id.taptoretry).performClick();
            TestHost.waitFor(() -> landscape.rvimage.getChildCount() == 2, 5000);
        } finally {
            System.clearProperty("stubs.readsDenied");
        }
    }

    /** A frame unpacked before opens the gallery at once; a cancelled pick or crop goes no further. */
    @Test
    public void unpackedFrameSkipsDownloadAndCancelsChangeNothing() throws Exception {
        // A folder that already holds frame.png (a 60 x 60 photo) lets the tap skip the download.
        File folder = new File(MyApplication.frame_path, "Square/sq2");
        folder.mkdirs();
        photo(60, 60).renameTo(new File(folder, "frame.png"));
        ListFramesActivity frames = openFrames();
        Square square = page(frames, Square.class);
        tapFirst(square.rvimage);
        IntentForResult pick = shadowOf(frames).getNextStartedActivityForResult();
        shadowOf(frames).clearNextStartedActivities();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // No progress dialog is shown because nothing is downloaded.
        assertFalse(square.dialog.isShowing());
        // The frame bitmap is read from the existing 60 px file.
        assertEquals(60, MyApplication.FrameBitmap.get("FrameBitmap").getWidth());

        // A cancelled pick comes back with no data and must start no crop.
        shadowOf(frames).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        TestHost.waitFor(() -> true, 0);
        assertNull(shadowOf(frames).peekNextStartedActivityForResult());

        // A 1 x 1 sentinel: after the cancelled crop, the very same object must still be stored.
        Bitmap before = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        MyApplication.CropBitmap.put("CropBitmap", before);
        // Reopens the gallery directly through the shared easyImage instance rather than by
        // tapping a frame again.
        ListFramesActivity.easyImage.openGallery(frames);
        shadowOf(frames).receiveResult(nextForResult(frames).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(40, 40))));
        IntentForResult crop = nextForResult(frames);
        shadowOf(frames).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        TestHost.waitFor(() -> true, 0);
        assertNull(shadowOf(frames).peekNextStartedActivity());
        assertSame(before, MyApplication.CropBitmap.get("CropBitmap"));
    }
}
