/*
 * Drives the saved-creations screen under Robolectric. Each test writes real files into the
 * status, slideshow and photo folders and registers them in the test media store. It then opens
 * the screen by clicking through from the main activity, switches to a tab and waits for that page
 * to stop loading before working its cards. The helpers depend on call order: add comes before
 * open, open before page, and page before card, whose view holder is what delete and shared act
 * on. OtherOwnerStore makes provider deletes fail, so the app has to go through the system's
 * delete request and its result.
 */
package com.valrelin.anniversaryvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.anniversaryvideomaker.photoframe.PreviewActivity;
import com.valrelin.anniversaryvideomaker.theme.Theme_Video_Share_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Home > my video > the status, slideshow and photo pages: list, open, share, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {
    /**
     * Read in setUp, after TestHost.mediaStore() has laid out shared storage for this test.
     */
    File status, slideshow, photos;
    /**
     * Set by open(), so a test can later recreate the same activity through it.
     */
    ActivityController<MyVideoActivity> controller;

    /** A store where the rows belong to another install: deleting asks the system. */
    public static class OtherOwnerStore extends TestHost.MediaStoreProvider {
        /**
         * Every delete through the resolver on this authority throws, as for rows the app does not
         * own.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new SecurityException("not the owner");
        }

        /**
         * MediaStore's delete-request helper reads its PendingIntent from the "result" entry of
         * this call's Bundle, so any method gets an immutable one to launch.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Must run first: it resets the scanned set, the storage root and the provider, so nothing
        // from an earlier test is listed.
        TestHost.mediaStore();
        status = GeneralValues.GetStatus();
        slideshow = GeneralValues.GetSlideshow();
        photos = GeneralValues.GetPhoto();
    }

    /**
     * A ".png" name gets an 8x8 black image and an image row. Any other name is rendered by ffmpeg
     * as a one-second 64x64 red video and added as a video row with its probed duration.
     */
    void add(File dir, String... names) throws Exception {
        for (String name : names) {
            File f = new File(dir, name);
            if (name.endsWith(".png")) {
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
                TestHost.addImage(f);
            } else {
                // A nonzero exit from ffmpeg fails the test here, instead of leaving an unplayable
                // file for the page to list.
                assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:s=64x64:d=1",
                        "-pix_fmt", "yuv420p", f.getAbsolutePath()).start().waitFor());
                TestHost.addVideo(f);
            }
        }
    }

    /**
     * Goes through the home screen's button so the intent used is the one MainActivity really
     * sends, and checks it targets MyVideoActivity.
     */
    MyVideoActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ic_my_video).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyVideoActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MyVideoActivity.class, intent).setup();
        return controller.get();
    }

    /** Taps the tab and waits for its page to finish loading. */
    View page(MyVideoActivity activity, int tab, Fragment fragment) {
        activity.findViewById(tab).performClick();
        // Each round idles the looper 100 ms on top of TestHost's 50 ms and feeds it pending
        // scanner paths. Polling ends once the fragment has a view and its progress bar is GONE,
        // and fails after 10 seconds.
        TestHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return fragment.getView() != null && fragment.getView().findViewById(R.id.progressbar).getVisibility() == View.GONE;
        }, 10000);
        return fragment.getView();
    }

    /**
     * The list gets no layout pass under Robolectric until measured. Forcing an exact 1080x4000
     * size lays out the few cards these tests add; a position not laid out would give a null
     * holder.
     */
    RecyclerView.ViewHolder card(View page, int position) {
        RecyclerView list = page.findViewById(R.id.mRecycleview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    void delete(RecyclerView.ViewHolder card, int button) {
        card.itemView.findViewById(R.id.iv_delete).performClick();
        // The newest dialog is the confirmation the delete icon opened; the button is btn_yes or
        // btn_no.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Draining the looper lets the removal and list refresh finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String shared(Activity activity, RecyclerView.ViewHolder card) {
        card.itemView.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real share intent under EXTRA_INTENT, and the file's content Uri
        // is that intent's EXTRA_STREAM.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.valrelin.anniversaryvideomaker.provider", stream.getAuthority());
        // The last path segment is compared by callers with the file name, for example "s1.mp4".
        return stream.getLastPathSegment();
    }

    @Test
    public void videoPagesOpenShareAndDelete() throws Exception {
        add(status, "s1.mp4", "s2.mp4");
        add(slideshow, "w1.mp4", "w2.mp4", "w3.mp4");
        MyVideoActivity activity = open();
        int[] tabs = {R.id.ll_status, R.id.ll_story};
        // Both pages are MyStatusFragment instances, so one loop checks status and slideshow
        // alike.
        MyStatusFragment[] pages = {activity.MyStatus, activity.MySlideshow};
        for (int p = 0; p < 2; p++) {
            View page = page(activity, tabs[p], pages[p]);
            File dir = p == 0 ? status : slideshow;
            // The list matches the folder on disk: 2 files for status, then 3 for slideshow.
            assertEquals(dir.list().length, pages[p].videoslist.size());

            card(page, 0).itemView.findViewById(R.id.fl_video_thumb).performClick();
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(Theme_Video_Share_Activity.class.getName(), play.getComponent().getClassName());
            // The player gets the file's path as an extra, and that file must sit in the page's
            // own folder.
            String first = play.getStringExtra("save_video_path");
            assertEquals(dir, new File(first).getParentFile());
            assertEquals(new File(first).getName(), shared(activity, card(page, 0)));

            delete(card(page, 0), R.id.btn_yes);
            assertFalse(new File(first).exists());
            // After yes, the count drops to what is left on disk (1, then 2), so the no-data view
            // stays hidden.
            assertEquals(dir.list().length, pages[p].mAdapter.getItemCount());
            assertEquals(View.GONE, page.findViewById(R.id.no_data_found).getVisibility());
        }
    }

    @Test
    public void photoPageOpensPreviewSharesAndDeletes() throws Exception {
        add(photos, "p1.png", "p2.png");
        MyVideoActivity activity = open();
        View page = page(activity, R.id.ll_photo, activity.MyPhoto);
        assertEquals(2, activity.MyPhoto.photolist.size());

        card(page, 1).itemView.findViewById(R.id.fl_video_thumb).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));
        // The name is taken from the page's own list, so the test does not assume how the page
        // orders p1 and p2.
        String second = new File(activity.MyPhoto.photolist.get(1).Data).getName();
        assertEquals(second, shared(activity, card(page, 1)));

        delete(card(page, 1), R.id.btn_yes);
        assertFalse(new File(photos, second).exists());
        // Deleting the last card empties the adapter, which must bring up the no-data view.
        delete(card(page, 0), R.id.btn_yes);
        assertEquals(0, activity.MyPhoto.mAdapter.getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_data_found).getVisibility());
    }

    @Test
    public void emptyPagesShowNoDataFound() {
        MyVideoActivity activity = open();
        // With no files added, both tabs load to an empty list and show the no-data view.
        assertEquals(View.VISIBLE, page(activity, R.id.ll_story, activity.MySlideshow).findViewById(R.id.no_data_found).getVisibility());
        assertEquals(View.VISIBLE, page(activity, R.id.ll_photo, activity.MyPhoto).findViewById(R.id.no_data_found).getVisibility());
    }

    @Test
    public void deleteAnsweredNoKeepsTheCard() throws Exception {
        add(status, "s1.mp4");
        MyVideoActivity activity = open();
        View page = page(activity, R.id.ll_status, activity.MyStatus);
        // Answering no must leave the card in the list and the file on disk.
        delete(card(page, 0), R.id.btn_no);
        assertEquals(1, activity.MyStatus.mAdapter.getItemCount());
        assertTrue(new File(status, "s1.mp4").exists());
    }

    @Test
    public void systemDeleteResultRemovesTheItemFromItsPage() throws Exception {
        // Registered after setUp on the same "media" authority, so the rows added below go into
        // this store and deleting them fails.
        Robolectric.setupContentProvider(OtherOwnerStore.class, "media");
        add(status, "s1.mp4", "s2.mp4");
        add(slideshow, "w1.mp4", "w2.mp4");
        add(photos, "p1.png", "p2.png");
        MyVideoActivity activity = open();
        // Loaded first so the end of the test can show that results for the other pages left it at
        // 2.
        page(activity, R.id.ll_status, activity.MyStatus);
        Fragment[] pages = {activity.MySlideshow, activity.MyPhoto};
        int[] tabs = {R.id.ll_story, R.id.ll_photo};
        int[] codes = {activity.MySlideshow.SLIDESHOW_DELETE_REQUEST_CODE, activity.MyPhoto.PHOTO_DELETE_REQUEST_CODE};
        for (int p = 0; p < 2; p++) {
            View page = page(activity, tabs[p], pages[p]);
            String kept = p == 0 ? activity.MySlideshow.videoslist.get(0).Data : activity.MyPhoto.photolist.get(0).Data;
            delete(card(page, 1), R.id.btn_yes);
            // The failed delete makes the app start the system request with the page's own request
            // code.
            assertEquals(codes[p], shadowOf(activity).getLastIntentSenderRequest().requestCode);
            // Feeding RESULT_OK directly plays the user's approval; the page must then drop only
            // the deleted second item and keep the first.
            activity.onActivityResult(codes[p], Activity.RESULT_OK, null);
            assertEquals(1, p == 0 ? activity.MySlideshow.videoslist.size() : activity.MyPhoto.photolist.size());
            assertEquals(kept, p == 0 ? activity.MySlideshow.videoslist.get(0).Data : activity.MyPhoto.photolist.get(0).Data);
        }
        assertEquals(2, activity.MyStatus.videoslist.size());
    }

    @Test
    public void systemDeleteAfterARebuildRemovesTheItem() throws Exception {
        Robolectric.setupContentProvider(OtherOwnerStore.class, "media");
        add(status, "s1.mp4", "s2.mp4");
        // The status page is loaded on the first instance, then the activity is rebuilt by
        // recreate().
        page(open(), R.id.ll_status, controller.get().MyStatus);
        MyVideoActivity activity = controller.recreate().get();
        // After the rebuild the page is found by its fragment tag, not through the field.
        View page = page(activity, R.id.ll_status, activity.getSupportFragmentManager().findFragmentByTag("f0"));
        delete(card(page, 1), R.id.btn_yes);
        // A result arriving after the rebuild must still reach the page: both its list and its
        // adapter fall to 1.
        activity.onActivityResult(activity.MyStatus.STATUS_DELETE_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(1, activity.MyStatus.videoslist.size());
        assertEquals(1, activity.MyStatus.mAdapter.getItemCount());
    }

    /** Below Q the pages hold file Uris, which the resolver does not take. */
    @Test
    public void fileUriDeleteRemovesTheFile() throws Exception {
        add(status, "s1.mp4");
        MyVideoActivity activity = open();
        page(activity, R.id.ll_status, activity.MyStatus);
        File video = new File(status, "s1.mp4");
        // deleteAPI28 is called directly with a file Uri; it reports one deletion and the file is
        // gone.
        assertEquals(1, activity.MyStatus.mAdapter.deleteAPI28(Uri.fromFile(video), activity));
        assertFalse(video.exists());
    }
}
