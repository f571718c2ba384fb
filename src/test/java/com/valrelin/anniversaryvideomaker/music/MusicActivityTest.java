/*
 * Tests the song-picking screen with real audio and video files that ffmpeg makes in a temporary
 * folder, registered in the test media store. Each song's stored duration is set apart from its
 * real length, which lets tests check how the screen filters rows. Extraction and cutting run
 * asynchronously, so tests pick a video through the activity-result path and poll with until,
 * which keeps the main looper's clock moving. Results are judged by probing the written files'
 * real lengths.
 */
package com.valrelin.anniversaryvideomaker.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.TestHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** music.MusicActivity: local and extracted songs, search, extraction and the cutter. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestHost.mediaStore();
    }

    /** Makes a file with Debian's ffmpeg from lavfi sources. */
    File make(String name, String... args) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // The command is quiet ffmpeg with overwrite, then the caller's arguments, then the output
        // path.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(f.getAbsolutePath());
        // inheritIO sends ffmpeg's errors to the test output; exit code 0 is required.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return f;
    }

    /**
     * Makes a sine tone of the given length. storedMs goes into the store's duration column on its
     * own, so 0 gives a zero-duration row for a playable file.
     */
    File song(String name, int seconds, long storedMs) throws Exception {
        File f = make(name, "-f", "lavfi", "-i", "sine=d=" + seconds);
        TestHost.addAudio(f, storedMs);
        return f;
    }

    Uri video(String name, int seconds) throws Exception {
        // A 64x48 test picture plus a sine track; -shortest ends the file at the given length.
        File f = make(name, "-f", "lavfi", "-i", "testsrc=d=" + seconds + ":s=64x48", "-f", "lavfi", "-i", "sine=d=" + seconds, "-shortest");
        return TestHost.addVideo(f);
    }

    MusicActivity open() {
        return Robolectric.buildActivity(MusicActivity.class).setup().get();
    }

    /** Extracted tab > extract button > the picker returns the video. */
    void pick(MusicActivity act, Uri video) {
        act.findViewById(R.id.ll_extracted).performClick();
        act.findViewById(R.id.btn_extracted).performClick();
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Robolectric's retriever knows nothing of a source unless told, so the video's probed
        // duration is registered before the result is delivered.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(act, video), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(TestHost.probeDuration(new File(path(act, video)))));
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(video));
    }

    static String path(Activity act, Uri uri) {
        try (android.database.Cursor c = act.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Waits for async ffmpeg work, letting the main looper's clock run for delayed posts. */
    static void until(BooleanSupplier cond) {
        // Each round idles 100 ms here and 50 ms in TestHost, then sleeps 50 ms of real time;
        // ffmpeg runs for real, hence the 60-second limit.
        TestHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        }, 60000);
    }

    static double seconds(File f) {
        // Milliseconds to seconds, for example 2000 to 2.0, for comparison with a tolerance.
        return TestHost.probeDuration(f) / 1000.0;
    }

    static String shown(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name_song)).getText().toString();
    }

    @Test
    public void listsExtractsAndCutsASong() throws Exception {
        song("first.mp3", 4, 4000);
        song("second.mp3", 3, 3000);
        Uri clip = video("clip.mp4", 2);
        MusicActivity act = open();

        RecyclerView local = act.findViewById(R.id.local_rAll_storage_song);
        assertEquals(2, local.getAdapter().getItemCount());
        // Titles are shown without the extension, and the order of the two songs is not assumed.
        assertTrue(Arrays.asList(shown(local, 0), shown(local, 1)).containsAll(Arrays.asList("first", "second")));
        assertEquals(View.VISIBLE, act.findViewById(R.id.extracted_label_storage_song).getVisibility());

        pick(act, clip);
        assertTrue(act.dialog.isShowing());
        // The progress dialog shows while extracting and must be gone once one extracted song
        // appears.
        until(() -> act.extracted_music_list.size() == 1);
        assertFalse(act.dialog.isShowing());
        File extracted = new File(act.extracted_music_list.get(0).music_path);
        assertEquals(new File(MyApplication.extractmusic), extracted.getParentFile());
        assertTrue(extracted.getName().startsWith("extract_"));
        // A 2-second clip must give about 2 seconds of audio, within 0.15.
        assertEquals(2.0, seconds(extracted), 0.15);
        assertEquals(View.VISIBLE, act.findViewById(R.id.rl_extracted).getVisibility());
        RecyclerView extractedList = act.findViewById(R.id.extracted_rAll_storage_song);
        // Idling lays out the extracted list so its first holder exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(extracted.getName().replace(".mp3", ""), shown(extractedList, 0));

        // A tap on a local song opens the cutter, which plays it.
        act.findViewById(R.id.ll_local).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyAudioVideo song = act.adapter_local_music.musicList.get(0);
        // Without media info for the path, Robolectric's player cannot prepare; it gets the song's
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.music_path), new ShadowMediaPlayer.MediaInfo((int) song.duration, 0));
        local.findViewHolderForAdapterPosition(0).itemView.performClick();
        MusicCutterDialog cutter = act.music_cutter_dialog;
        assertTrue(cutter.isShowing());
        assertTrue(cutter.mediaPlayer.isPlaying());

        // Keep 0:01 .. end - 0:01, then Done.
        ((SeekBar) cutter.findViewById(R.id.sb_start)).setProgress(1000);
        ((SeekBar) cutter.findViewById(R.id.sb_end)).setProgress((int) song.duration - 1000);
        // The start bar at 1000 ms must read "00:01".
        assertEquals("00:01", ((TextView) cutter.findViewById(R.id.tv_start)).getText().toString());
        cutter.findViewById(R.id.btn_done).performClick();
        // Done cuts the song and finishes the activity with the cut file as its result.
        until(act::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        File cut = new File(shadowOf(act).getResultIntent().getStringExtra("music_path"));
        assertTrue(cut.getName().endsWith(".mp3"));
        assertFalse(cut.getName().startsWith("extract_"));
        // One second is trimmed from each end; for a 4000 ms song that is about 2.0 seconds.
        assertEquals((song.duration - 2000) / 1000.0, seconds(cut), 0.15);
        // The cutter releases its player and clears the field once Done is handled.
        assertNull(cutter.mediaPlayer);
    }

    @Test
    public void leavesOutNonMp3EmptyAndZeroDurationFiles() throws Exception {
        song("keep.mp3", 1, 1000);
        song("voice.wav", 1, 1000);
        song("silent.mp3", 1, 0);
        File empty = tmp.newFile("empty.mp3");
        TestHost.addAudio(empty, 1000);
        MusicActivity act = open();

        assertEquals(1, act.local_music_list.size());
        assertEquals("keep.mp3", act.local_music_list.get(0).display_name);
    }

    @Test
    public void searchWithNoMatchShowsToastAndEmptyList() throws Exception {
        song("love song.mp3", 1, 1000);
        song("birthday.mp3", 1, 1000);
        MusicActivity act = open();

        // The search ignores case: "LOVE" matches "love song".
        act.local_edit_search.setText("LOVE");
        assertEquals(1, act.adapter_local_music.getItemCount());
        act.local_edit_search.setText("zzz");
        assertEquals(0, act.adapter_local_music.getItemCount());
        assertEquals("No data found !!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outputNameGetsCounterWhenTaken() throws Exception {
        Uri clip = video("clip.mp4", 1);
        // Output names carry the day as dd_MM_yyyy; an existing file with that name must push the
        // new one to the "_1" suffix.
        String day = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
        assertTrue(new File(MyApplication.extractmusic, "extract_" + day + ".mp3").createNewFile());
        MusicActivity act = open();

        pick(act, clip);
        until(() -> act.extracted_music_list.size() == 1);
        assertEquals("extract_" + day + "_1.mp3", act.extracted_music_list.get(0).display_name);
    }

    @Test
    public void cancelStopsTheExtraction() throws Exception {
        // Ten minutes of uncompressed audio in an mkv make the extraction slow enough to cancel
        // midway.
        File f = make("long.mkv", "-f", "lavfi", "-i", "sine=d=600", "-f", "lavfi", "-i", "color=s=16x16:r=1:d=600", "-shortest", "-c:a", "pcm_s16le");
        Uri clip = TestHost.addVideo(f);
        MusicActivity act = open();

        pick(act, clip);
        // Waiting for progress to leave "0%" makes sure ffmpeg is running before the cancel.
        until(() -> !act.circleView.getText().toString().equals("0%"));
        act.dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(act.dialog.isShowing());
        // Cancellation is confirmed through the ffmpeg library's log tag, not the dialog.
        until(() -> ShadowLog.getLogsForTag("mobile-ffmpeg").stream().anyMatch(l -> l.msg.contains("cancelled")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(act.extracted_music_list.isEmpty());
        // No song is added, and the partial output is shorter than the full 600 seconds.
        assertTrue(seconds(new File(act.output_file_path)) < 600);
    }
}
