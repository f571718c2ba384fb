/*
 * Lists MP3 audio from the device's media store in two tabs, and extracts the audio track of a
 * picked item into an extraction folder with ffmpeg. One tab holds files outside that folder and
 * the other holds files inside it. onCreate queries the store twice to fill both lists, wires a
 * search box that filters the local adapter, and builds a non-cancelable progress dialog. The pick
 * button leads to onActivityResult, which reads the item's path and duration, chooses a free
 * output name and starts an asynchronous ffmpeg run. Log lines update the dialog's percentage on
 * the main thread; on success the file is registered with the media store and the extracted list
 * is requeried half a second later. Tapping a row in either list opens a cutter dialog held in one
 * shared field, which onPause stops if it is playing.
 */
package com.valrelin.anniversaryvideomaker.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.valrelin.anniversaryvideomaker.BannerUtils;
import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class MusicActivity extends AppCompatActivity implements View.OnClickListener {
    public AdapterExtractedMusic adapter_extracted_music;
    public AdapterLocalMusic adapter_local_music;
    TextView circleView;
    public Dialog dialog;
    TextView extracted_label_storage_song;
    public ArrayList<MyAudioVideo> extracted_music_list;
    RecyclerView extracted_rAll_storage_song;
    ImageView img_extracted;
    ImageView img_local;
    EditText local_edit_search;
    TextView local_label_storage_song;
    public ArrayList<MyAudioVideo> local_music_list;
    RecyclerView local_rAll_storage_song;
    public LinearLayout mBannerAdView;
    /**
     * Audio collection URI chosen in onCreate; every query, the insert after extraction, and the
     * pick intent all use it.
     */
    public Uri mCollection;
    /**
     * One dialog shared by both adapters and onPause; a row tap replaces it with a new instance
     * whenever it is not currently showing.
     */
    public MusicCutterDialog music_cutter_dialog;
    /**
     * Set in onActivityResult before ffmpeg starts and read by the completion callback, so it
     * always names the most recent run's output.
     */
    String output_file_path;
    RelativeLayout rl_extracted;
    RelativeLayout rl_local;
    TextView txt_extracted;
    TextView txt_local;
    String video_path;
    /**
     * Length of the picked item in milliseconds, read from its metadata; the progress percentage
     * divides by it.
     */
    private long video_duration = 0;
    /**
     * Execution id returned by the latest executeAsync call; the dialog's cancel button passes it
     * to FFmpeg.cancel.
     */
    long ffmpeg_id = 0;
    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, the
     * main thread, so the delayed list reload runs where views may be touched.
     */
    public Handler handler = new Handler();
    public Runnable runnable = new ProgressRunnable();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_local_extracted_activity);
        mBannerAdView = findViewById(R.id.ll_banner_adview);
        BannerUtils.BannerKey().Installation(this, mBannerAdView);
        // On Android 10 and later the external volume's URI is fetched by name; earlier versions
        // use the constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.mCollection = MediaStore.Audio.Media.getContentUri("external");
        } else {
            this.mCollection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        ((FrameLayout) findViewById(R.id.top_bar_back_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MusicActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.ll_local).setOnClickListener(this);
        findViewById(R.id.ll_extracted).setOnClickListener(this);
        this.img_local = (ImageView) findViewById(R.id.img_local);
        this.img_extracted = (ImageView) findViewById(R.id.img_extracted);
        this.txt_local = (TextView) findViewById(R.id.txt_local);
        this.txt_extracted = (TextView) findViewById(R.id.txt_extracted);
        this.rl_local = (RelativeLayout) findViewById(R.id.rl_local);
        this.rl_extracted = (RelativeLayout) findViewById(R.id.rl_extracted);
        this.rl_local.setVisibility(View.VISIBLE);
        this.rl_extracted.setVisibility(View.GONE);
        this.local_music_list = new ArrayList();
        this.local_edit_search = (EditText) findViewById(R.id.local_edit_search);
        this.local_rAll_storage_song = (RecyclerView) findViewById(R.id.local_rAll_storage_song);
        this.local_rAll_storage_song.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.local_label_storage_song = (TextView) findViewById(R.id.local_label_storage_song);
        // Asks for every audio row, newest modification first, so both lists show the most
        // recently changed files at the top.
        Cursor cursor = getContentResolver().query(this.mCollection, new String[]{"_data", "_display_name", "duration", "_size", "date_modified"}, null, null, "date_modified DESC");
        while (cursor.moveToNext()) {
            String files = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            // Keeps only non-empty files whose path ends in ".mp3"; the check is case-sensitive,
            // so a ".MP3" file is skipped.
            if (new File(files).length() > 0 && new File(files).getPath().endsWith(".mp3")) {
                // Files produced by the extractor, in its folder, are listed in the other tab
                if (files.startsWith(MyApplication.extractmusic)) {
                    continue;
                } else  {
                    MyAudioVideo myAudioVideo = new MyAudioVideo();
                    myAudioVideo.music_path = files;
                    myAudioVideo.display_name = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                    myAudioVideo.duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                    cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                    cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                    // Rows whose stored duration is zero or negative are dropped, even when the
                    // file itself exists and is non-empty.
                    if (cursor.getLong(cursor.getColumnIndexOrThrow("duration")) > 0) {
                        this.local_music_list.add(myAudioVideo);
                    }
                }
            }
        }
        cursor.close();
        // The "no songs" label shows only when the filtered list is empty; it is not revisited
        // when a search yields nothing.
        if (this.local_music_list.size() == 0) {
            this.local_label_storage_song.setVisibility(View.VISIBLE);
        } else {
            this.local_label_storage_song.setVisibility(View.GONE);
        }
        // The adapter starts with the same list object, but the search replaces the adapter's list
        // with new lists, so local_music_list keeps the full set for later searches.
        this.adapter_local_music = new AdapterLocalMusic(this, this.local_music_list);
        this.local_rAll_storage_song.setAdapter(this.adapter_local_music);
        this.local_edit_search.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lowercased and trimmed; an empty query matches every name because contains("")
                // is true, so clearing the box restores the whole list.
                String query = String.valueOf(s).toLowerCase().trim();
                ArrayList<MyAudioVideo> matches = new ArrayList<>();
                for (MyAudioVideo myAudioVideo : MusicActivity.this.local_music_list) {
                    if (myAudioVideo.display_name.toLowerCase().trim().contains(query)) {
                        matches.add(myAudioVideo);
                    }
                }
                // Both branches replace the adapter's list with the matches; the empty-result path
                // differs only by also showing a toast.
                if (matches.size() > 0) {
                    MusicActivity.this.adapter_local_music.musicList = new ArrayList();
                    MusicActivity.this.adapter_local_music.musicList.addAll(matches);
                    MusicActivity.this.adapter_local_music.notifyDataSetChanged();
                    return;
                }
                MusicActivity.this.adapter_local_music.musicList = new ArrayList();
                MusicActivity.this.adapter_local_music.musicList.addAll(matches);
                MusicActivity.this.adapter_local_music.notifyDataSetChanged();
                Toast.makeText(MusicActivity.this, "No data found !!", Toast.LENGTH_LONG).show();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        this.extracted_music_list = new ArrayList();
        this.extracted_rAll_storage_song = (RecyclerView) findViewById(R.id.extracted_rAll_storage_song);
        this.extracted_rAll_storage_song.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.extracted_label_storage_song = (TextView) findViewById(R.id.extracted_label_storage_song);
        // Filters in the database with a LIKE prefix on the path, so only rows under the
        // extraction folder come back; the same MP3 and duration rules as the local tab then
        // apply.
        Cursor cursor2 = getContentResolver().query(this.mCollection, new String[]{"_data", "_display_name", "duration", "_size", "date_modified"}, "_data LIKE ?", new String[]{MyApplication.extractmusic + "%"}, "date_modified DESC");
        while (cursor2.moveToNext()) {
            String files2 = cursor2.getString(cursor2.getColumnIndexOrThrow("_data"));
            if (new File(files2).length() > 0 && new File(files2).getPath().endsWith(".mp3")) {
                MyAudioVideo myAudioVideo2 = new MyAudioVideo();
                myAudioVideo2.music_path = files2;
                myAudioVideo2.display_name = cursor2.getString(cursor2.getColumnIndexOrThrow("_display_name"));
                myAudioVideo2.duration = cursor2.getLong(cursor2.getColumnIndexOrThrow("duration"));
                cursor2.getString(cursor2.getColumnIndexOrThrow("_size"));
                cursor2.getString(cursor2.getColumnIndexOrThrow("date_modified"));
                if (cursor2.getLong(cursor2.getColumnIndexOrThrow("duration")) > 0) {
                    this.extracted_music_list.add(myAudioVideo2);
                }
            }
        }
        cursor2.close();
        if (this.extracted_music_list.size() == 0) {
            this.extracted_label_storage_song.setVisibility(View.VISIBLE);
        } else {
            this.extracted_label_storage_song.setVisibility(View.GONE);
        }
        this.adapter_extracted_music = new AdapterExtractedMusic(this, this.extracted_music_list);
        this.extracted_rAll_storage_song.setAdapter(this.adapter_extracted_music);
        ((LinearLayout) findViewById(R.id.btn_extracted)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Request code 101 must match the check in onActivityResult; the picker shows
                // items from the same audio collection.
                startActivityForResult(new Intent("android.intent.action.PICK", MusicActivity.this.mCollection), 101);
            }
        });
        // One dialog is built here and reused for every extraction; setCancelable(false) means
        // back or outside taps do not close it.
        this.dialog = new Dialog(this);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_extract_audio, null);
        this.dialog.setContentView(dialogView);
        this.dialog.setCancelable(false);
        this.circleView = (TextView) dialogView.findViewById(R.id.txt_downloding);
        ((TextView) dialogView.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancelling through the stored id makes the run finish with return code 255,
                // which the completion callback only logs, so the dialog is dismissed here
                // instead.
                FFmpeg.cancel(MusicActivity.this.ffmpeg_id);
                MusicActivity.this.dialog.dismiss();
            }
        });
    }

    /**
     * Acts only when a player exists and is playing; it releases the player and nulls the field so
     * later taps see no player to stop.
     */
    public void onPause() {
        try {
            if (!(this.music_cutter_dialog == null || this.music_cutter_dialog.mediaPlayer == null || !this.music_cutter_dialog.mediaPlayer.isPlaying())) {
                this.music_cutter_dialog.mediaPlayer.pause();
                this.music_cutter_dialog.mediaPlayer.release();
                this.music_cutter_dialog.mediaPlayer = null;
                this.music_cutter_dialog.dismiss();
            }
        } catch (Exception e) {
            // Any exception is printed so that super.onPause is still reached.
            e.printStackTrace();
        }
        super.onPause();
    }

    public void onDestroy() {
        // The log callback is global and holds this activity.
        Config.enableLogCallback(null);
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Inflates with the parent's context; the adapters pass the RecyclerView as root with
     * attachToRoot false, so the row gets its layout params without being added.
     */
    public static View inflateLayout(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    /**
     * Returns the text after the last dot, for example "mp3" for "/music/song.mp3"; with no dot
     * lastIndexOf gives -1 and the whole path comes back, and null gives "".
     */
    public String getFileExtension(String path) {
        return path != null ? path.substring(path.lastIndexOf(".") + 1) : "";
    }

    /**
     * Example: 3,725,000 ms gives hours 1, minutes 62 % 60 = 2, seconds 3725 % 60 = 5, shown as
     * "1:02:05"; 65,000 ms gives "01:05". Hours are never padded.
     */
    public String ConvertToTime(long millis) {
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / 60000) % 60;
        long hours = millis / 3600000;
        String secondsText = (seconds < 10 ? "0" : "") + seconds;
        String minutesText = (minutes < 10 ? "0" : "") + minutes;
        if (hours > 0) {
            return hours + ":" + minutesText + ":" + secondsText;
        }
        return minutesText + ":" + secondsText;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 101 is the request code used by the pick button. Any other result,
        // or a null intent, is ignored.
        if (requestCode == 101 && resultCode == RESULT_OK && intent != null) {
            Uri data = intent.getData();
            // The _data column holds the file system path, which is what ffmpeg receives as input.
            Cursor query = getContentResolver().query(data, new String[]{"_data"}, null, null, null);
            if (query != null) {
                query.getColumnIndexOrThrow("_data");
                query.moveToFirst();
                this.video_path = query.getString(query.getColumnIndexOrThrow("_data"));
                query.close();
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                // Reads metadata from the content URI rather than the path just read.
                mediaMetadataRetriever.setDataSource(this, data);
                // The duration comes as a string in milliseconds. It
                // becomes the divisor for the progress percentage.
                this.video_duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                try {
                    // release is wrapped because it is declared to throw IOException.
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The dialog appears before the folder and output name are prepared, so it is
                // already showing when ffmpeg begins logging.
                this.dialog.show();
                File folder = new File(MyApplication.extractmusic);
                if (!folder.exists()) {
                    // Creates the extraction folder and any missing parents on first use.
                    folder.mkdirs();
                }
                // Pattern dd_MM_yyyy gives a two-digit day, two-digit month and four-digit year
                // joined by underscores.
                String day = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
                File output = new File(folder, "extract_" + day + ".mp3");
                // Append a counter until the output name is free
                int counter = 0;
                // Example: if the plain dated name and the one ending "_1" both exist, the loop
                // stops at "_2".
                while (output.exists()) {
                    counter++;
                    output = new File(folder, "extract_" + day + "_" + counter + ".mp3");
                }
                this.output_file_path = output.getAbsolutePath();
                processcommand(videotoaudio(this.video_path, this.output_file_path));
            }
        }
    }

    private void processcommand(String[] command) {
        // The log callback is registered before the run starts so its first progress lines are
        // seen; each run installs a new Progress, replacing the previous one.
        Config.enableLogCallback(new Progress(new int[]{0}));
        // executeAsync returns at once; the id is kept so the cancel button can stop this run.
        this.ffmpeg_id = FFmpeg.executeAsync(command, new ExecuteCallback() {
            public void apply(long executionId, int returnCode) {
                if (returnCode == 0) {
                    // The reload is delayed 500 ms and runs on the main thread through the
                    // activity's handler.
                    MusicActivity.this.handler.postDelayed(MusicActivity.this.runnable, 500);
                    try {
                        // On Android 11 and later only a scan broadcast for the file URI is sent;
                        // earlier versions first insert a row into mCollection and broadcast the
                        // returned URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            MusicActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(MusicActivity.this.output_file_path))));
                        } else {
                            long length = new File(MusicActivity.this.output_file_path).length();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_data", MusicActivity.this.output_file_path);
                            contentValues.put("_size", Long.valueOf(length));
                            contentValues.put("mime_type", "audio/*");
                            // date_modified and date_added are stored in seconds, while datetaken
                            // gets milliseconds.
                            contentValues.put("date_modified", Long.valueOf(System.currentTimeMillis() / 1000));
                            contentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
                            contentValues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", MusicActivity.this.getContentResolver().insert(MusicActivity.this.mCollection, contentValues));
                            MusicActivity.this.sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog is closed here only for return code 0; the cancel path closes it
                    // in its button handler.
                    MusicActivity.this.dialog.dismiss();
                } else if (returnCode == 255) {
                    Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                } else {
                    Log.i("mobile-ffmpeg", String.format("Async command execution failed with returnCode=%d.", returnCode));
                }
            }
        });
    }

    /**
     * Resets both icons and labels to colorAccent, then tints the given label and, when not null,
     * the given icon with colorAccent1.
     */
    public void setTabColors(ImageView imageView, TextView textView) {
        this.img_local.setColorFilter(getResources().getColor(R.color.colorAccent));
        this.img_extracted.setColorFilter(getResources().getColor(R.color.colorAccent));
        this.txt_local.setTextColor(getResources().getColor(R.color.colorAccent));
        this.txt_extracted.setTextColor(getResources().getColor(R.color.colorAccent));
        textView.setTextColor(getResources().getColor(R.color.colorAccent1));
        if (imageView != null) {
            imageView.setColorFilter(getResources().getColor(R.color.colorAccent1));
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        // Each branch swaps the red and gray icons, greys the other tab's label and toggles the
        // two containers so only one list is visible.
        if (id == R.id.ll_local) {
            setTabColors(this.img_local, this.txt_local);
            this.img_local.setImageResource(R.drawable.ic_local_music_red);
            this.txt_local.setTextColor(getResources().getColor(R.color.colorAccent1));
            this.rl_local.setVisibility(View.VISIBLE);
            this.img_extracted.setImageResource(R.drawable.ic_extracted_music_gray);
            this.txt_extracted.setTextColor(getResources().getColor(R.color.colorgray));
            this.rl_extracted.setVisibility(View.GONE);
        } else if (id == R.id.ll_extracted) {
            setTabColors(this.img_extracted, this.txt_extracted);
            this.img_extracted.setImageResource(R.drawable.ic_extracted_music_red);
            this.txt_extracted.setTextColor(getResources().getColor(R.color.colorAccent1));
            this.rl_local.setVisibility(View.GONE);
            this.img_local.setImageResource(R.drawable.ic_local_music_gray);
            this.txt_local.setTextColor(getResources().getColor(R.color.colorgray));
            this.rl_extracted.setVisibility(View.VISIBLE);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Receives every ffmpeg log message; the counter array is stored at construction.
     */
    class Progress implements LogCallback {
        int[] progressCounter;

        public Progress(int[] progressCounter) {
            this.progressCounter = progressCounter;
        }

        public void apply(LogMessage logMessage) {
            // Log messages may arrive off the main thread, so each one is posted to the main
            // looper before any view is changed.
            new Handler(Looper.getMainLooper()).post(new ProgressTime(logMessage.getText()));
        }

        // Reads the "time=" value of an ffmpeg log line and shows it as a percentage
        class ProgressTime implements Runnable {
            final String TimeBitrate;

            ProgressTime(String logLine) {
                this.TimeBitrate = logLine;
            }

            /**
             * Example: a line containing "time=00:01:30.00 bitrate=..." yields clock
             * "00:01:30.00"; parsed as that time on 1970-01-01 UTC it gives 90,000 ms, and with
             * video_duration 180,000 the dialog shows 90,000 × 100 / 180,000 = 50%.
             */
            public void run() {
                int timeStart = this.TimeBitrate.indexOf("time=");
                int bitrateStart = this.TimeBitrate.indexOf(" bitrate");
                // Lines lacking either marker, such as ffmpeg's banner and stream listings, are
                // ignored.
                if (!(timeStart == -1 || bitrateStart == -1)) {
                    String clock = this.TimeBitrate.substring(timeStart + 5, bitrateStart);
                    if (clock != "") {
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            // Parsing in UTC makes the epoch milliseconds equal the clock value,
                            // with no time zone offset added.
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            int time = (int) (float) simpleDateFormat.parse("1970-01-01 " + clock).getTime();
                            // Integer arithmetic truncates, so 49.9% is shown as 49%.
                            int percent = time * 100 / (int) MusicActivity.this.video_duration;
                            // Values above 100 are not shown, leaving the last accepted percentage
                            // on screen.
                            if (percent <= 100) {
                                MusicActivity.this.circleView.setText(percent + "%");
                                int seconds = time / 1000;
                                long hours = seconds / 3600;
                                int secondsInHour = seconds % 3600;
                                long minutes = secondsInHour / 60;
                                int secondsInMinute = secondsInHour % 60;
                                String.format(MusicActivity.this.getResources().getString(R.string.durationformatprogress), hours, minutes, secondsInMinute);
                                Utils.durationToTime((int) MusicActivity.this.video_duration);
                            }
                        } catch (Exception e) {
                            // Parse failures print a stack trace and leave the text unchanged; the
                            // run itself continues.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public String[] videotoaudio(String inputPath, String outputPath) {
        // "-q:a 0" asks the audio encoder for its best variable-bitrate quality, "-map a" keeps
        // only audio streams, and the ".mp3" extension of the output path picks the container.
        return new String[]{"-i", inputPath, "-q:a", "0", "-map", "a", outputPath};
    }

    // Reloads the extracted music list after a successful extraction
    class ProgressRunnable implements Runnable {
        ProgressRunnable() {
        }

        public void run() {
            // Removes any other pending copy of this runnable so that only one reload follows a
            // run.
            MusicActivity.this.handler.removeCallbacks(MusicActivity.this.runnable);
            // A new list replaces the field rather than clearing the old one, so the previous
            // adapter keeps its own list until it is swapped out below.
            MusicActivity.this.extracted_music_list = new ArrayList();
            // Same query, prefix filter and sort order as the extracted tab in onCreate.
            Cursor query = MusicActivity.this.getContentResolver().query(MusicActivity.this.mCollection, new String[]{"_data", "_display_name", "duration", "_size", "date_modified"}, "_data LIKE ?", new String[]{MyApplication.extractmusic + "%"}, "date_modified DESC");
            while (true) {
                if (query.moveToNext()) {
                    String files = query.getString(query.getColumnIndexOrThrow("_data"));
                    // Rows whose file is empty or not an ".mp3" are skipped, exactly as in
                    // onCreate.
                    if (!(new File(files).length() > 0 && new File(files).getPath().endsWith(".mp3"))) {
                        continue;
                    } else  {
                        MyAudioVideo myAudioVideo = new MyAudioVideo();
                        myAudioVideo.music_path = files;
                        myAudioVideo.display_name = query.getString(query.getColumnIndexOrThrow("_display_name"));
                        myAudioVideo.duration = query.getLong(query.getColumnIndexOrThrow("duration"));
                        query.getString(query.getColumnIndexOrThrow("_size"));
                        query.getString(query.getColumnIndexOrThrow("date_modified"));
                        if (query.getLong(query.getColumnIndexOrThrow("duration")) > 0) {
                            MusicActivity.this.extracted_music_list.add(myAudioVideo);
                        }
                    }
                } else {
                    break;
                }
            }
            query.close();
            // The empty label is recomputed here because the list may have gone from empty to
            // non-empty.
            if (MusicActivity.this.extracted_music_list.size() == 0) {
                MusicActivity.this.extracted_label_storage_song.setVisibility(View.VISIBLE);
            } else {
                MusicActivity.this.extracted_label_storage_song.setVisibility(View.GONE);
            }
            // A fresh adapter is created and attached instead of notifying the old one.
            MusicActivity.this.adapter_extracted_music = new AdapterExtractedMusic(MusicActivity.this, MusicActivity.this.extracted_music_list);
            MusicActivity.this.extracted_rAll_storage_song.setAdapter(MusicActivity.this.adapter_extracted_music);
        }
    }

    /**
     * Binds the extracted tab's rows, using the activity's ConvertToTime and getFileExtension for
     * duration and format text.
     */
    public class AdapterExtractedMusic extends RecyclerView.Adapter<AdapterExtractedMusic.MyViewHolder> {
        public ArrayList<MyAudioVideo> musicList;
        Context mContext;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_formate;
            public TextView tv_name_song;
            public TextView tv_size;
            public TextView tv_time;

            public MyViewHolder(AdapterExtractedMusic adapter, View view) {
                super(view);
                this.tv_name_song = (TextView) view.findViewById(R.id.tv_name_song);
                this.tv_time = (TextView) view.findViewById(R.id.tv_time);
                this.tv_size = (TextView) view.findViewById(R.id.tv_size);
                this.tv_formate = (TextView) view.findViewById(R.id.tv_formate);
            }
        }

        public AdapterExtractedMusic(Context context, ArrayList<MyAudioVideo> musicList) {
            this.musicList = musicList;
            this.mContext = context;
        }

        public int getItemCount() {
            return this.musicList.size();
        }

        public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
            // Shows the display name without its extension: "song.mp3" becomes "song". Every read
            // uses getAdapterPosition rather than the position argument.
            myViewHolder.tv_name_song.setText(this.musicList.get(myViewHolder.getAdapterPosition()).display_name.substring(0, this.musicList.get(myViewHolder.getAdapterPosition()).display_name.lastIndexOf(".")));
            myViewHolder.tv_time.setText(ConvertToTime(this.musicList.get(myViewHolder.getAdapterPosition()).duration));
            // Size comes from the file on disk at bind time, not from the store's _size column.
            float length = new File(this.musicList.get(myViewHolder.getAdapterPosition()).music_path).length();
            // Files up to 1 MB show rounded KB and larger ones show rounded MB; 5,242,880 bytes
            // shows "5 MB".
            if (length <= 1048576.0f) {
                myViewHolder.tv_size.setText(Math.round(length / 1024.0f) + " KB");
            } else if (length > 1048576.0f) {
                myViewHolder.tv_size.setText(Math.round(length / 1048576.0f) + " MB");
            }
            myViewHolder.tv_formate.setText(getFileExtension(this.musicList.get(myViewHolder.getAdapterPosition()).music_path));
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // No dialog yet: one is created for the tapped row and shown.
                    if (MusicActivity.this.music_cutter_dialog == null) {
                        MusicActivity.this.music_cutter_dialog = new MusicCutterDialog(MusicActivity.this, AdapterExtractedMusic.this.musicList.get(myViewHolder.getAdapterPosition()).display_name, AdapterExtractedMusic.this.musicList.get(myViewHolder.getAdapterPosition()).music_path, AdapterExtractedMusic.this.musicList.get(myViewHolder.getAdapterPosition()).duration);
                        MusicActivity.this.music_cutter_dialog.show();
                    } else if (MusicActivity.this.music_cutter_dialog.isShowing()) {
                        try {
                            if (MusicActivity.this.music_cutter_dialog.mediaPlayer != null && MusicActivity.this.music_cutter_dialog.mediaPlayer.isPlaying()) {
                                MusicActivity.this.music_cutter_dialog.mediaPlayer.pause();
                                MusicActivity.this.music_cutter_dialog.mediaPlayer.release();
                                MusicActivity.this.music_cutter_dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // The previous dialog is closed, so a new one replaces it for the tapped
                        // row.
                        MusicActivity.this.music_cutter_dialog = new MusicCutterDialog(MusicActivity.this, AdapterExtractedMusic.this.musicList.get(myViewHolder.getAdapterPosition()).display_name, AdapterExtractedMusic.this.musicList.get(myViewHolder.getAdapterPosition()).music_path, AdapterExtractedMusic.this.musicList.get(myViewHolder.getAdapterPosition()).duration);
                        MusicActivity.this.music_cutter_dialog.show();
                    }
                }
            });
        }

        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(this, MusicActivity.inflateLayout(parent, R.layout.music_item_music, parent, false));
        }

        /**
         * Returns "00:00" for non-positive values and for a day or more. Example: 3,725,000 ms
         * gives "1:02:05" and 65,000 ms gives "01:05", with digits in the default locale.
         */
        public String formatDuration(long millis) {
            if (millis <= 0 || millis >= 86400000) {
                return "00:00";
            }
            long totalSeconds = millis / 1000;
            int seconds = (int) (totalSeconds % 60);
            int minutes = (int) ((totalSeconds / 60) % 60);
            int hours = (int) (totalSeconds / 3600);
            Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
            return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Binds the local tab's rows; the search watcher in onCreate replaces musicList and calls
     * notifyDataSetChanged.
     */
    public class AdapterLocalMusic extends RecyclerView.Adapter<AdapterLocalMusic.MyViewHolder> {
        public Context ctx;
        public ArrayList<MyAudioVideo> musicList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_formate;
            public TextView tv_name_song;
            public TextView tv_size;
            public TextView tv_time;

            public MyViewHolder(AdapterLocalMusic adapterLocalMusic, View view) {
                super(view);
                this.tv_name_song = (TextView) view.findViewById(R.id.tv_name_song);
                this.tv_time = (TextView) view.findViewById(R.id.tv_time);
                this.tv_size = (TextView) view.findViewById(R.id.tv_size);
                this.tv_formate = (TextView) view.findViewById(R.id.tv_formate);
            }
        }

        public AdapterLocalMusic(Context context, ArrayList<MyAudioVideo> musicList) {
            this.musicList = musicList;
            this.ctx = context;
        }

        public int getItemCount() {
            return this.musicList.size();
        }

        public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
            myViewHolder.tv_name_song.setText(this.musicList.get(myViewHolder.getAdapterPosition()).display_name.substring(0, this.musicList.get(myViewHolder.getAdapterPosition()).display_name.lastIndexOf(".")));
            myViewHolder.tv_time.setText(ConvertToTime(this.musicList.get(myViewHolder.getAdapterPosition()).duration));
            float length = new File(this.musicList.get(myViewHolder.getAdapterPosition()).music_path).length();
            // Same KB and MB thresholds as the extracted list.
            if (length <= 1048576.0f) {
                myViewHolder.tv_size.setText(Math.round(length / 1024.0f) + " KB");
            } else if (length > 1048576.0f) {
                myViewHolder.tv_size.setText(Math.round(length / 1048576.0f) + " MB");
            }
            myViewHolder.tv_formate.setText(getFileExtension(this.musicList.get(myViewHolder.getAdapterPosition()).music_path));
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (MusicActivity.this.music_cutter_dialog == null) {
                        // ctx is cast to Activity, so this adapter must be built with an activity
                        // context, as onCreate does with MusicActivity.
                        MusicActivity.this.music_cutter_dialog = new MusicCutterDialog((Activity) AdapterLocalMusic.this.ctx, AdapterLocalMusic.this.musicList.get(myViewHolder.getAdapterPosition()).display_name, AdapterLocalMusic.this.musicList.get(myViewHolder.getAdapterPosition()).music_path, AdapterLocalMusic.this.musicList.get(myViewHolder.getAdapterPosition()).duration);
                        MusicActivity.this.music_cutter_dialog.show();
                    } else if (MusicActivity.this.music_cutter_dialog.isShowing()) {
                        try {
                            if (MusicActivity.this.music_cutter_dialog.mediaPlayer != null && MusicActivity.this.music_cutter_dialog.mediaPlayer.isPlaying()) {
                                MusicActivity.this.music_cutter_dialog.mediaPlayer.pause();
                                MusicActivity.this.music_cutter_dialog.mediaPlayer.release();
                                MusicActivity.this.music_cutter_dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        MusicActivity.this.music_cutter_dialog = new MusicCutterDialog((Activity) AdapterLocalMusic.this.ctx, AdapterLocalMusic.this.musicList.get(myViewHolder.getAdapterPosition()).display_name, AdapterLocalMusic.this.musicList.get(myViewHolder.getAdapterPosition()).music_path, AdapterLocalMusic.this.musicList.get(myViewHolder.getAdapterPosition()).duration);
                        MusicActivity.this.music_cutter_dialog.show();
                    }
                }
            });
        }

        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both adapters inflate the same row layout, so the view IDs found in MyViewHolder
            // must exist in it.
            return new MyViewHolder(this, MusicActivity.inflateLayout(parent, R.layout.music_item_music, parent, false));
        }
    }
}
