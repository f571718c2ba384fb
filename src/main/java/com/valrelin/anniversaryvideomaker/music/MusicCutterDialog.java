/*
 * Plays the chosen file as soon as the dialog is built. Two seek bars over the song's length in
 * milliseconds mark the part to keep, and a Runnable reposted on the handler keeps playback inside
 * that part. Done builds an FFmpeg command from the two bar values and runs it asynchronously; on
 * success the dialog closes and the host activity finishes with the new path, and on failure Done
 * is enabled again. Dismissal stops the Runnable and releases the player, setting mediaPlayer to
 * null, which the callbacks check for.
 */
package com.valrelin.anniversaryvideomaker.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;

import java.io.File;
import java.util.Locale;

/**
 * Plays a song and lets the user keep the part between two seek bars. Done cuts that part into a
 * new MP3 in the "Anniversary Cut Music" folder beside the extract folder and returns its path to the caller
 * of the activity as "music_path".
 */
public class MusicCutterDialog extends Dialog {
    public MediaPlayer mediaPlayer;
    Activity activity;
    String music_path;
    SeekBar sb_start;
    SeekBar sb_end;
    TextView tv_start;
    TextView tv_end;
    TextView btn_done;
    ImageView btn_play;
    /**
     * A Handler built with no looper is bound to the looper of the thread that builds the dialog.
     */
    Handler handler = new Handler();
    // While playing, a position past the end bar jumps back to the start bar, so only the kept
    // part is heard.
    Runnable loop = new Runnable() {
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() >= sb_end.getProgress()) {
                mediaPlayer.seekTo(sb_start.getProgress());
            }
            // The Runnable reposts itself every 200 ms, even while paused, until onDismiss removes
            // it, so playback that passes the end bar jumps back within about 200 ms.
            handler.postDelayed(this, 200);
        }
    };

    public MusicCutterDialog(Activity activity, String name, String path, long duration) {
        super(activity);
        this.activity = activity;
        this.music_path = path;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.music_cutter_dialog, null);
        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) view.findViewById(R.id.tv_song_name)).setText(name);
        tv_start = view.findViewById(R.id.tv_start);
        tv_end = view.findViewById(R.id.tv_end);
        sb_start = view.findViewById(R.id.sb_start);
        sb_end = view.findViewById(R.id.sb_end);
        btn_play = view.findViewById(R.id.btn_play);
        btn_done = view.findViewById(R.id.btn_done);

        // The long duration is cast to int, which holds up to about 24.8 days of milliseconds.
        sb_start.setMax((int) duration);
        sb_end.setMax((int) duration);
        // The end bar starts at the full length, so by default the whole song is kept.
        sb_end.setProgress((int) duration);
        tv_start.setText(Utils.durationToTime(0));
        tv_end.setText(Utils.durationToTime((int) duration));
        sb_start.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start stays at least one second before the end.
                if (progress > sb_end.getProgress() - 1000) {
                    // With the end at 30,000, dragging the start to 29,500 snaps it to 29,000.
                    // That setProgress fires this listener again with fromUser false, which
                    // updates the label without moving the player.
                    seekBar.setProgress(sb_end.getProgress() - 1000);
                    return;
                }
                tv_start.setText(Utils.durationToTime(progress));
                if (fromUser && mediaPlayer != null) {
                    // Only user drags on the start bar move playback; the end bar never seeks.
                    mediaPlayer.seekTo(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sb_end.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The end bar mirrors the start bar's rule: with the start at 10,000, the end
                // stays at 11,000 or more.
                if (progress < sb_start.getProgress() + 1000) {
                    seekBar.setProgress(sb_start.getProgress() + 1000);
                    return;
                }
                tv_end.setText(Utils.durationToTime(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // prepare() is synchronous on the building thread. If any step throws, the error is
            // only logged: the play icon is not switched, and since isPlaying stays false the loop
            // never seeks.
            mediaPlayer.prepare();
            mediaPlayer.start();
            btn_play.setImageResource(android.R.drawable.ic_media_pause);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Started after the player setup, so the first run already sees the prepared player.
        handler.post(loop);

        btn_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btn_play.setImageResource(android.R.drawable.ic_media_play);
                } else {
                    mediaPlayer.start();
                    btn_play.setImageResource(android.R.drawable.ic_media_pause);
                }
            }
        });

        btn_done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled so that a second tap cannot start another cut while FFmpeg is still
                // running.
                btn_done.setEnabled(false);
                File dir = new File(new File(MyApplication.extractmusic).getParentFile(), "Anniversary Cut Music");
                dir.mkdirs();
                // The millisecond clock goes into the file name, so cuts made at different moments
                // get separate files.
                final String cutPath = new File(dir, "cut_" + System.currentTimeMillis() + ".mp3").getAbsolutePath();
                int start = sb_start.getProgress();
                int end = sb_end.getProgress();
                // -ss before -i seeks the input first, and -t is a length, not an end: a start of
                // 12,500 and an end of 42,000 give -ss 12.500 and -t 29.500. -q:a 0 asks for the
                // best variable audio quality, and -map a keeps only the audio streams.
                FFmpeg.executeAsync(new String[]{"-ss", seconds(start), "-i", music_path, "-t", seconds(end - start), "-q:a", "0", "-map", "a", cutPath}, new ExecuteCallback() {
                    public void apply(long id, int returnCode) {
                        if (returnCode == 0) {
                            dismiss();
                            // The result is set before finish so the caller receives the path as
                            // music_path.
                            MusicCutterDialog.this.activity.setResult(Activity.RESULT_OK, new Intent().putExtra("music_path", cutPath));
                            MusicCutterDialog.this.activity.finish();
                        } else {
                            btn_done.setEnabled(true);
                            Toast.makeText(MusicCutterDialog.this.activity, R.string.music_cut_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Closing the dialog in any way stops the song.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                // The loop is removed first so it can no longer reach the player being released.
                handler.removeCallbacks(loop);
                if (mediaPlayer != null) {
                    // Setting the field to null after release makes the play button and the loop
                    // return early from then on.
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
    }

    static String seconds(int ms) {
        // Formats seconds with three decimals in the US locale, so the separator is a dot whatever
        // the device locale: 1,500 ms gives "1.500".
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }
}
