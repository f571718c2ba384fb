/*
 * Plays the finished video whose path arrives in the save_video_path extra, looping it, and shares
 * it through the system chooser. preparePlayer builds an ExoPlayer only when none exists. onPause
 * and onDestroy release it and set it to null, and onResume builds a new one, so a player exists
 * only while the screen is in the foreground. A tap on the video surface toggles playback and the
 * pause icon, tracked in isPlaying. A playback error swaps the player card for a failure message
 * until the player is ready again.
 */
package com.valrelin.anniversaryvideomaker.theme;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.valrelin.anniversaryvideomaker.AppOpenManager;
import com.valrelin.anniversaryvideomaker.BannerUtils;
import com.valrelin.anniversaryvideomaker.GeneralValues;
import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Theme_Video_Share_Activity extends AppCompatActivity implements View.OnClickListener, StyledPlayerControlView.VisibilityListener {

    public ImageView img_playpause;
    public LinearLayout mBannerAdView;
    /**
     * Items handed to the player; emptied whenever the player is released.
     */
    private List<MediaItem> mediaItems;
    private StyledPlayerView player_view;
    private SimpleExoPlayer exoplayer;
    private MyApplication myApplication;
    String Share_Video_Path;
    CardView cv_player;
    TextView failedvideo;
    private boolean isPlaying = true;
    /**
     * Set before each prepare and cleared the first time the player reaches the ready state.
     */
    private boolean awaitingFirstFrame = true;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.status_activity_video_share);

        mBannerAdView = findViewById(R.id.ll_banner_adview);
        BannerUtils.BannerKey().Installation(this, mBannerAdView);

        myApplication = (MyApplication) getApplication();
        Share_Video_Path = getIntent().getStringExtra("save_video_path");

        cv_player = findViewById(R.id.cv_player);
        failedvideo = findViewById(R.id.failedvideo);

        img_playpause = findViewById(R.id.img_playpause);
        player_view = findViewById(R.id.player_view);
        player_view.setControllerVisibilityListener(this);
        // The built-in controller is off; the surface tap listener set in preparePlayer handles
        // play and pause.
        player_view.setUseController(false);
        player_view.requestFocus();

        // onResume repeats this. Right after onCreate the player already exists, so that call only
        // sets the media again and prepares.
        awaitingFirstFrame = true;
        preparePlayer();
        if (player_view != null) {
            player_view.onResume();
        }

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_share_button).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player_view != null) {
            player_view.onPause();
        }
        // Releasing here frees the player's resources while the screen is hidden; onResume builds
        // a fresh one.
        if (exoplayer != null) {
            exoplayer.release();
            exoplayer = null;
            mediaItems = Collections.emptyList();
        }
    }

    @Override
    public void onDestroy() {
        if (player_view != null) {
            player_view.onPause();
        }
        if (exoplayer != null) {
            exoplayer.release();
            exoplayer = null;
            mediaItems = Collections.emptyList();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        awaitingFirstFrame = true;
        preparePlayer();
        if (player_view != null) {
            player_view.onResume();
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Always one item, built from Share_Video_Path.
     */
    private List<MediaItem> buildMediaItems() {
        List<MediaItem> mediaItems = new ArrayList<>();
        mediaItems.add(buildMediaItem(Uri.parse(Share_Video_Path)));
        return mediaItems;
    }

    private static MediaItem buildMediaItem(Uri playUri) {
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(playUri);
        return builder.build();
    }

    /**
     * Builds and wires a player only when none exists, then always sets the media and repeat mode
     * and prepares.
     */
    public void preparePlayer() {
        if (exoplayer == null) {
            // Clears the failure text for a fresh attempt.
            failedvideo.setVisibility(View.INVISIBLE);
            mediaItems = buildMediaItems();
            if (mediaItems.isEmpty()) {
                return;
            }

            exoplayer = new SimpleExoPlayer.Builder(this, myApplication.buildRenderersFactory(false)).build();
            exoplayer.addListener(new Player.EventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    failedvideo.setVisibility(View.VISIBLE);
                    cv_player.setVisibility(View.INVISIBLE);

                    if (shouldRetryPlayback(error)) {
                        preparePlayer();
                    }
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // Reaching ready, even after an earlier error, hides the pause icon and
                    // failure text and shows the card again.
                    if (playbackState == Player.STATE_READY) {
                        img_playpause.setVisibility(View.INVISIBLE);
                        failedvideo.setVisibility(View.INVISIBLE);
                        cv_player.setVisibility(View.VISIBLE);

                        if (playbackState != Player.STATE_READY || !awaitingFirstFrame) {
                            return;
                        }
                        awaitingFirstFrame = false;
                    }
                }
            });
            // True lets the player manage audio focus itself.
            exoplayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
            exoplayer.setPlayWhenReady(true);
            // A rebuilt player plays, so the flag follows it.
            isPlaying = true;
            player_view.setPlayer(exoplayer);
            // The surface view can be null depending on the view's surface type, so the tap
            // listener is set only when one exists.
            if (player_view.getVideoSurfaceView() != null) {
                player_view.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap between the release in onPause and the rebuild in onResume finds
                        // no player and is ignored.
                        if (exoplayer == null) {
                            return;
                        }
                        if (isPlaying) {
                            img_playpause.setVisibility(View.VISIBLE);
                            exoplayer.setPlayWhenReady(false);
                            isPlaying = false;
                        } else {
                            isPlaying = true;
                            exoplayer.setPlayWhenReady(true);
                            img_playpause.setVisibility(View.INVISIBLE);
                        }

                    }
                });
            }
        }

        // False keeps the current position rather than resetting it, and repeat-one loops the
        // single video without end.
        exoplayer.setMediaItems(mediaItems, false);
        exoplayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        exoplayer.prepare();
    }

    public static boolean shouldRetryPlayback(ExoPlaybackException error) {
        // Any error type other than a source error returns false at once.
        if (error.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }

        // Walks the cause chain without inspecting it; playback is never retried
        for (Throwable t = error.getSourceException(); t != null; t = t.getCause()) {
        }
        return false;
    }


    @Override
    public void onClick(View view) {

        // The file is built before the id check, so both buttons create it.
        File file = new File(Share_Video_Path);

        int id = view.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.top_bar_share_button) {
            AppOpenManager.appOpenAd = null;
            AppOpenManager.isShowingAd = false;

            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                Uri uri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = FileProvider.getUriForFile(this, "com.valrelin.anniversaryvideomaker.provider", file);
                }
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // The shared text is the app's share string and package name, joined by a space.
                share.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                startActivity(Intent.createChooser(share, "Share"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
