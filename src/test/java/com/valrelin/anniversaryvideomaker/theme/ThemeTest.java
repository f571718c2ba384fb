/*
 * Covers the status theme video maker from MainActivity's status button: listing themes,
 * downloading and unpacking one, replacing a photo through the picker and crop, rendering and
 * sharing. Other tests cover the list's labels, going offline, an already unpacked theme,
 * cancelling a download and leaving the list while a download runs. The static helpers open,
 * started, photo and probe are also used by SlideshowTest. open checks the intent's target class,
 * builds the activity visible and drains the main looper; photo writes a 400 x 300 solid PNG into
 * DCIM/Camera and registers it with TestHost.addImage.
 */
package com.valrelin.anniversaryvideomaker.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.valrelin.anniversaryvideomaker.GeneralValues;
import com.valrelin.anniversaryvideomaker.InterstitialUtils;
import com.valrelin.anniversaryvideomaker.MainActivity;
import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.TestHost;
import com.valrelin.anniversaryvideomaker.theme.crop.CropActivity;
import com.valrelin.anniversaryvideomaker.theme.model.VideoData;
import com.valrelin.anniversaryvideomaker.theme.selectimage.SelectImageActivity;
import com.valrelin.anniversaryvideomaker.theme.videomaker.VideoMakerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class ThemeTest {

    @Before
    public void host() {
        TestHost.mediaStore();
        TestHost.files();
    }

    @After
    public void forgetAds() {
        InterstitialUtils.mInterstitialUtils = null;
    }

    /**
     * Fails early if the intent targets a different activity, then lets posted main-thread work
     * run before returning.
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static Intent started(Activity activity) {
        // Takes the next started intent and removes it from the activity's record.
        return shadowOf(activity).getNextStartedActivity();
    }

    ListThemeActivity openList() {
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClassName("com.valrelin.anniversaryvideomaker", MainActivity.class.getName()));
        main.findViewById(R.id.status_maker).performClick();
        return open(ListThemeActivity.class, started(main));
    }

    static void waitForList(ListThemeActivity list) {
        // Waits until every adapter item has a child view, because item() gets null for a position
        // that has not been laid out.
        TestHost.waitFor(() -> list.rvimage.getAdapter() != null && list.rvimage.getChildCount() == list.rvimage.getAdapter().getItemCount(), 10000);
    }

    /** The list shows its last theme first: ring, hearts, rose. */
    static ListThemeActivity.TemplateAdapter.ViewHolder item(ListThemeActivity list, int position) {
        return (ListThemeActivity.TemplateAdapter.ViewHolder) list.rvimage.findViewHolderForAdapterPosition(position);
    }

    public static File photo(String name, int color) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestHost.addImage(file);
        return file;
    }

    /**
     * With csv=p=0, ffprobe prints one line per stream as type,width,height and then the duration,
     * for example "video,360,640\naudio\n6.000000". Output is read before waitFor so a full pipe
     * cannot stall the process.
     */
    public static String probe(File video) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "csv=p=0", video.getAbsolutePath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    @Test
    public void statusVideoFromTheStatusButtonToTheShareScreen() throws Exception {
        File mine = photo("me.png", Color.GREEN);
        ListThemeActivity list = openList();
        waitForList(list);
        // Position 2 is rose; the dialog stays up while it downloads.
        item(list, 2).fl_video_thumb.performClick();
        assertTrue(list.dialog.isShowing());
        TestHost.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 10000);
        File dir = new File(MyApplication.template_path, "rose");
        // The theme is unpacked and its zip removed, and the dialog closes before the maker
        // starts.
        assertTrue(new File(dir, "python.json").exists());
        assertFalse(new File(dir, "rose.zip").exists());
        assertFalse(list.dialog.isShowing());

        VideoMakerActivity maker = open(VideoMakerActivity.class, started(list));
        // The maker starts with three photo slots.
        assertEquals(3, maker.img_list.size());
        ((LinearLayout) maker.findViewById(R.id.ll_photos)).getChildAt(1).performClick();
        // Tapping slot 1 passes position 1 to the picker.
        Intent pickIntent = started(maker);
        assertEquals(1, pickIntent.getIntExtra("position", -1));
        SelectImageActivity pick = open(SelectImageActivity.class, pickIntent);
        // The photo written in this test, me.png, is listed first in the album.
        assertEquals(mine.getAbsolutePath(), pick.list_image_adapter.albumFiles.get(0).getPath());
        pick.rv_image_list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent cropIntent = started(pick);
        // The crop screen receives the slot index as "index".
        assertEquals(1, cropIntent.getIntExtra("index", -1));
        CropActivity crop = open(CropActivity.class, cropIntent);
        crop.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String cropped = shadowOf(crop).getResultIntent().getStringExtra("cropUrl");
        Bitmap cut = BitmapFactory.decodeFile(cropped);
        // The crop keeps a 360:640 shape, within 0.02, which matches the size of the rendered
        // video.
        assertEquals(360f / 640, (float) cut.getWidth() / cut.getHeight(), 0.02);
        int middle = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
        // The centre is still the green photo.
        assertTrue(Color.green(middle) > 240 && Color.red(middle) < 16);
        shadowOf(pick).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertEquals(cropped, pick.img_list.get(1));
        pick.findViewById(R.id.ib_icon_next).performClick();
        // The picker's result puts the cropped file into slot 1 of the maker.
        shadowOf(maker).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals(cropped, maker.img_list.get(1));

        maker.findViewById(R.id.btn_make_video).performClick();
        // Rendering is allowed up to 60 s.
        TestHost.waitFor(() -> shadowOf(maker).peekNextStartedActivity() != null, 60000);
        Intent share = started(maker);
        File video = new File(share.getStringExtra("save_video_path"));
        assertEquals(GeneralValues.GetStatus(), video.getParentFile());
        // A 360 x 640 video with audio, lasting 6 s.
        assertEquals("video,360,640\naudio\n6.000000", probe(video));
        Theme_Video_Share_Activity player = open(Theme_Video_Share_Activity.class, share);
        player.findViewById(R.id.top_bar_share_button).performClick();
        Intent send = started(player).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream comes from the app's own content provider authority.
        assertEquals("com.valrelin.anniversaryvideomaker.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void listLeavesOutTheHiddenThemeAndLabelsDownloads() {
        ListThemeActivity list = openList();
        waitForList(list);
        // The list shows three themes, leaving out the hidden one.
        assertEquals(3, list.rvimage.getAdapter().getItemCount());
        // View counts, with thousands shortened to the form "2.3K+".
        assertEquals("7", item(list, 0).txtviews.getText().toString());
        assertEquals("2.3K+", item(list, 1).txtviews.getText().toString());
        assertEquals("12K+", item(list, 2).txtviews.getText().toString());
    }

    @Test
    public void offlineShowsThePanelAndRetryLoads() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.MyApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the current network so retry can restore it.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ListThemeActivity list = openList();
        assertEquals(View.VISIBLE, list.no_internet_fragment.getVisibility());
        assertEquals(View.INVISIBLE, list.rl_tab_viewpager.getVisibility());

        // Restoring the saved network and retrying loads the list and hides the panel.
        shadowOf(cm).setActiveNetworkInfo(online);
        list.findViewById(R.id.taptoretry).performClick();
        waitForList(list);
        assertEquals(View.INVISIBLE, list.no_internet_fragment.getVisibility());
        assertEquals(View.VISIBLE, list.rl_tab_viewpager.getVisibility());
    }

    @Test
    public void unpackedThemeOpensWithoutDownload() throws Exception {
        // A hearts folder with a minimal python.json counts as unpacked, so no download dialog is
        // shown.
        File dir = new File(MyApplication.template_path, "hearts");
        dir.mkdirs();
        Files.write(new File(dir, "python.json").toPath(), "{}".getBytes());
        ListThemeActivity list = openList();
        waitForList(list);
        item(list, 1).fl_video_thumb.performClick();
        assertFalse(list.dialog.isShowing());
        VideoData data = (VideoData) shadowOf(list).getNextStartedActivity().getSerializableExtra("videodata");
        assertEquals(dir.getPath(), data.getDirPath());
        // The video length comes from the theme list, not from the file.
        assertEquals(5, (int) data.getVideoSecond());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        ListThemeActivity list = openList();
        waitForList(list);
        // Position 0 is ring; cancelling closes the dialog at once.
        item(list, 0).fl_video_thumb.performClick();
        list.dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(list.dialog.isShowing());
        // 1.5 s of real time with the main looper drained, so a download that kept running would
        // have time to finish and start the maker.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(new File(MyApplication.template_path, "ring/python.json").exists());
    }

    @Test
    public void leavingTheListStopsItsDownload() {
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClassName("com.valrelin.anniversaryvideomaker", MainActivity.class.getName()));
        main.findViewById(R.id.status_maker).performClick();
        // The controller is kept so the list can be taken through pause, stop and destroy.
        ActivityController<ListThemeActivity> controller = Robolectric.buildActivity(ListThemeActivity.class, started(main)).setup().visible();
        ListThemeActivity list = controller.get();
        waitForList(list);
        item(list, 2).fl_video_thumb.performClick();
        // Destroys the list while the rose download is running.
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 3000;
        // Used as a 3 s pause; the 5 s limit is longer than the condition takes to become true.
        TestHost.waitFor(() -> System.currentTimeMillis() > end, 5000);
        assertFalse(list.dialog.isShowing());
        assertNull(shadowOf(list).peekNextStartedActivity());
        // No rose files are unpacked after the list is gone.
        assertFalse(new File(MyApplication.template_path, "rose/python.json").exists());
    }
}
