/*
 * Reads a theme from python.json in the theme directory, shows one thumbnail per photo slot and
 * renders the slots into an MP4 with ffmpeg. onCreate fills img_list, sound, width and height, and
 * ShowPhotos builds the thumbnails from them. A tapped thumbnail sends img_list and its index to
 * SelectImageActivity. The list that comes back replaces img_list and the thumbnails are rebuilt.
 * Make Video passes the current list to the static MakeVideo.
 */
package com.valrelin.anniversaryvideomaker.theme.videomaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.valrelin.anniversaryvideomaker.GeneralValues;
import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.theme.Theme_Video_Share_Activity;
import com.valrelin.anniversaryvideomaker.theme.Util;
import com.valrelin.anniversaryvideomaker.theme.model.VideoData;
import com.valrelin.anniversaryvideomaker.theme.selectimage.SelectImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the unpacked theme's photos (from python.json in DirPath); a tap on one opens the photo
 * picker at that slot, and Make Video renders the photos with the theme's sound into the status
 * folder.
 */
public class VideoMakerActivity extends AppCompatActivity {

    public VideoData videodata;
    public ArrayList<String> img_list = new ArrayList<>();
    /**
     * Full path of the theme's sound file, or null when the theme has none; MakeVideo then builds
     * a silent video.
     */
    String sound;
    /**
     * Frame size from the theme, used both as the output video size and for the thumbnail
     * proportions.
     */
    int width, height;
    LinearLayout ll_photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_video_maker);
        ll_photos = findViewById(R.id.ll_photos);

        videodata = (VideoData) getIntent().getSerializableExtra("videodata");
        try {
            JSONObject theme = ReadTheme(videodata.getDirPath());
            width = theme.getInt("width");
            height = theme.getInt("height");
            JSONArray images = theme.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                // Entries are file names relative to the theme directory, joined with "/" into
                // full paths.
                img_list.add(videodata.getDirPath() + "/" + images.getString(i));
            }
            if (theme.has("sound")) {
                sound = videodata.getDirPath() + "/" + theme.getString("sound");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Theme could not be read", Toast.LENGTH_LONG).show();
            // finish alone does not stop onCreate, so the return keeps ShowPhotos and the buttons
            // from running on a partly read theme.
            finish();
            return;
        }
        ShowPhotos();

        findViewById(R.id.top_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_make_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File output = new File(GeneralValues.GetStatus(), "Status_" + TimeStamp() + ".mp4");
                MakeVideo(VideoMakerActivity.this, img_list, sound, width, height, videodata.getVideoSecond(), output);
            }
        });
    }

    public void ShowPhotos() {
        // Cleared first because this also runs after each pick and would otherwise add a second
        // row of thumbnails.
        ll_photos.removeAllViews();
        int h = GeneralValues.dpToPx(200);
        for (int i = 0; i < img_list.size(); i++) {
            final int position = i;
            ImageView imageView = new ImageView(this);
            // Height is 200 dp and width keeps the theme's ratio; multiplying before dividing
            // keeps integer precision. Example: a 1080x1920 theme with h = 600 px gives 600 * 1080
            // / 1920 = 337 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(h * width / height, h);
            params.setMargins(8, 8, 8, 8);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Thumbnails decode at most 400 px on the longer side.
            imageView.setImageBitmap(Util.CreateFilePathBitmap(img_list.get(i), 400));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VideoMakerActivity.this, SelectImageActivity.class);
                    intent.putExtra("videodata", videodata);
                    intent.putExtra("img_list", img_list);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1);
                }
            });
            ll_photos.addView(imageView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Replaces the whole list rather than one entry, so the picker's "arrays" result must
            // hold every slot in order.
            img_list = data.getStringArrayListExtra("arrays");
            ShowPhotos();
        }
    }

    /**
     * The theme's description: {"width", "height", "images": [file names], "sound": file name}.
     */
    public static JSONObject ReadTheme(String dirPath) throws Exception {
        // Reads the whole file as UTF-8 text; a missing file or bad JSON throws, and both callers
        // catch it.
        return new JSONObject(new String(Files.readAllBytes(new File(dirPath, "python.json").toPath()), "UTF-8"));
    }

    public static String TimeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Renders the images in order, each for an equal share of seconds, fitted into width x height,
     * with the sound when there is one (cut to the video's length), into video_temp_path; on
     * success moves it to output, announces it to the media scanner and opens the share screen.
     * The progress dialog's cancel sets MyApplication.isBreak and stops ffmpeg.
     */
    public static void MakeVideo(final Activity activity, ArrayList<String> images, String sound, int width, int height, final int seconds, final File output) {
        // isBreak is static and a previous cancel leaves it true, so it is cleared before anything
        // reads it.
        MyApplication.isBreak = false;
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_download_themes, null);
        dialog.setContentView(view);
        // Not cancelable, so the dialog closes only through the cancel button or the end of the
        // run.
        dialog.setCancelable(false);
        ((TextView) view.findViewById(R.id.txt_title)).setText("Making video");
        final TextView progress_txt = view.findViewById(R.id.progress_txt);
        progress_txt.setText("0 %");

        // Rendering goes to a fixed temporary name and is moved to output only on success, so a
        // failed or cancelled run leaves nothing at output.
        final File temp = new File(MyApplication.video_temp_path, "video.mp4");
        String size = width + ":" + height;
        ArrayList<String> args = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        StringBuilder concat = new StringBuilder();
        for (int i = 0; i < images.size(); i++) {
            // Each still image is looped at 25 fps for an equal share of the length: 30 seconds
            // over 4 images gives -t 7.5 per input.
            args.addAll(Arrays.asList("-loop", "1", "-framerate", "25", "-t", String.valueOf((float) seconds / images.size()), "-i", images.get(i)));
            // Each image is scaled to fit inside width x height keeping its shape, then padded
            // evenly on both sides to the exact size. Square pixels and yuv420p are set so all
            // segments match for concat. For i = 0 and 720:1280 this gives
            // "[0:v]scale=720:1280:force_original_aspect_ratio=decrease,pad=720:1280:(ow-iw)/2:(oh-ih)/2,setsar=1,format=yuv420p[v0];".
            filter.append("[").append(i).append(":v]scale=").append(size).append(":force_original_aspect_ratio=decrease,pad=")
                    .append(size).append(":(ow-iw)/2:(oh-ih)/2,setsar=1,format=yuv420p[v").append(i).append("];");
            concat.append("[v").append(i).append("]");
        }
        // Joins the labelled segments in order, video only; with two images the tail is
        // "[v0][v1]concat=n=2:v=1:a=0[v]".
        filter.append(concat).append("concat=n=").append(images.size()).append(":v=1:a=0[v]");
        if (sound != null) {
            // The sound is added after all the images, so its input index equals the image count.
            args.addAll(Arrays.asList("-i", sound));
        }
        args.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "[v]"));
        if (sound != null) {
            // Selects that input's audio by index, encoded as AAC: with 4 images the sound is
            // input 4, giving "4:a".
            args.addAll(Arrays.asList("-map", images.size() + ":a", "-c:a", "aac"));
        }
        // -t on the output cuts the whole file, sound included, to the video's length.
        args.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-r", "25", "-t", String.valueOf(seconds), temp.getAbsolutePath()));

        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage logMessage) {
                final String line = logMessage.getText();
                // The update is posted to the main looper because progress_txt is a view and may
                // only be changed there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        int time = line.indexOf("time=");
                        // Lines without a time= field, and any lines after a cancel, leave the
                        // text unchanged.
                        if (time == -1 || MyApplication.isBreak) {
                            return;
                        }
                        try {
                            // "time=HH:MM:SS.cc" as elapsed milliseconds, over the video's length.
                            String[] hms = line.substring(time + 5, time + 16).split(":");
                            // Example: "time=00:00:07.50" gives 7.5 s = 7500 ms, and for a 30
                            // second video 7500 * 100 / 30000 = 25 %.
                            double ms = (Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Double.parseDouble(hms[2])) * 1000;
                            int percent = (int) (ms * 100 / (seconds * 1000));
                            if (percent <= 100) {
                                progress_txt.setText(percent + " %");
                            }
                        } catch (Exception e) {
                            // A line too short for the 11-character field makes substring throw;
                            // the error is logged and that update is skipped.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // The id is kept so the cancel button can stop this run.
        final long ffmpeg_id = FFmpeg.executeAsync(args.toArray(new String[0]), new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // Checked first so a cancelled run is discarded whatever its return code; the
                // cancel button has already dismissed the dialog.
                if (MyApplication.isBreak) {
                    temp.delete();
                } else if (returnCode == 0) {
                    try {
                        // REPLACE_EXISTING lets the move overwrite a file of the same name at
                        // output.
                        Files.move(temp.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Scanning registers the new file with the media store so galleries and other
                    // apps can list it.
                    MediaScannerConnection.scanFile(activity, new String[]{output.getAbsolutePath()}, null, null);
                    dialog.dismiss();
                    Intent intent = new Intent(activity, Theme_Video_Share_Activity.class);
                    intent.putExtra("save_video_path", output.getAbsolutePath());
                    activity.startActivity(intent);
                } else {
                    temp.delete();
                    dialog.dismiss();
                    Toast.makeText(activity, "Video could not be made", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Registered after executeAsync so that ffmpeg_id already holds this run's id.
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.isBreak = true;
                FFmpeg.cancel(ffmpeg_id);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
