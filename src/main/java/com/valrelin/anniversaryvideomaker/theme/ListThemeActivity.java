/*
 * Lists video themes from the Firebase Theme node in a two-column staggered grid and gets a tapped
 * theme ready for the editor. LoadData reads the node once and keeps entries with vhide 0; offline
 * or a failed read shows the retry panel instead. A tap fills themeVideoModel and calls
 * DownloadDone. If the theme folder already holds python.json, the editor opens at once. Otherwise
 * the zip downloads behind the progress dialog, vdownload goes up on the server, the zip is
 * extracted on a worker thread and the editor opens. Video_dir_path, downloadId and
 * themeVideoModel carry state between these steps.
 */
package com.valrelin.anniversaryvideomaker.theme;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.hzy.libp7zip.P7ZipApi;
import com.valrelin.anniversaryvideomaker.InterstitialUtils;
import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.theme.model.VideoData;
import com.valrelin.anniversaryvideomaker.theme.model.VideoDetails;
import com.valrelin.anniversaryvideomaker.theme.videomaker.VideoMakerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ListThemeActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView rvimage;
    /**
     * Wraps the grid. It becomes visible only when showThemeList runs, and stays hidden while
     * loading, when offline, or when no theme is left after filtering.
     */
    public RelativeLayout rl_tab_viewpager;
    /**
     * Retry panel, shown when offline or when the read fails; its taptoretry text calls LoadData
     * again.
     */
    public LinearLayout no_internet_fragment;
    public LinearLayout progressbar;
    /**
     * A single download dialog, built in onCreate and reused for every download. It cannot be
     * dismissed by back or outside taps, only by its cancel button, which also stops the download.
     */
    public Dialog dialog;
    public TextView progress_txt;
    /**
     * Folder of the current theme. DownloadDone sets it, and the extraction step and PassIntent
     * read it afterwards.
     */
    String Video_dir_path;
    /**
     * Id returned by PRDownloader for the latest download; both the cancel button and onDestroy
     * cancel by it.
     */
    int downloadId;
    /**
     * Theme picked by the last tap. DownloadDone and PassIntent both read it, so a tap must set it
     * before either runs.
     */
    VideoDetails themeVideoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_list_template);

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);

        rvimage = findViewById(R.id.rvimage);
        progressbar = findViewById(R.id.progressbar);

        no_internet_fragment = findViewById(R.id.no_internet_fragment);
        TextView taptoretry = findViewById(R.id.taptoretry);
        taptoretry.setOnClickListener(this);
        rl_tab_viewpager = findViewById(R.id.rl_tab_viewpager);

        // The dialog is built after this call, but Firebase delivers its result later on the main
        // thread, and the dialog is only used once a tile is tapped.
        LoadData();

        dialog = new Dialog(ListThemeActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// Make Transparent
        View view = getLayoutInflater().inflate(R.layout.dialog_download_themes, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        progress_txt = view.findViewById(R.id.progress_txt);

        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PRDownloader.cancel(downloadId);
                dialog.dismiss();
            }
        });
    }


    /**
     * Shows the loading state and reads the Theme node once. The single-value listener fires only
     * one time, so a retry has to call this again.
     */
    public final void LoadData() {
        if (Util.isOnline(this)) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_viewpager.setVisibility(View.INVISIBLE);

            FirebaseDatabase.getInstance().getReference("Theme").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    no_internet_fragment.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.VISIBLE);

                    ArrayList<ThemeModel> themeList = new ArrayList<>();

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        ThemeModel themeData = dataSnapshot.getValue(ThemeModel.class);

                        // Only entries with vhide equal to 0 are listed; any other value hides
                        // that theme.
                        if (themeData.getVhide() == 0) {
                            themeList.add(themeData);
                        }
                    }

                    // With nothing left after filtering, only the progress bar is hidden, and the
                    // grid and retry panel both stay hidden.
                    if (themeList.size() >= 1) {
                        showThemeList(themeList);
                    } else {
                        progressbar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A refused or dropped read shows the retry panel, as offline does.
                    progressbar.setVisibility(View.INVISIBLE);
                    no_internet_fragment.setVisibility(View.VISIBLE);
                }
            });
        } else {
            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.INVISIBLE);
            no_internet_fragment.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reverses the list in place, so the last child Firebase returned shows first, then swaps the
     * progress bar for the grid.
     */
    public final void showThemeList(ArrayList<ThemeModel> theme_video_list) {
        Collections.reverse(theme_video_list);

        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_viewpager.setVisibility(View.VISIBLE);

        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvimage.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not change the grid's own size.
        rvimage.setHasFixedSize(true);

        // The adapter is set only for a non-empty list, and LoadData calls this only when at least
        // one theme is left.
        if (theme_video_list.size() >= 1) {
            TemplateAdapter adapter = new TemplateAdapter(theme_video_list);
            rvimage.setAdapter(adapter);
        }
    }

    /**
     * Binds each ThemeModel to a tile: a thumbnail sized to the theme's aspect ratio, a faint
     * random tint behind it, and a download count label.
     */
    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<ThemeModel> theme_list;

        public TemplateAdapter(ArrayList<ThemeModel> theme_list) {
            this.theme_list = theme_list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItemView(parent, R.layout.item_theme_video, parent, false));
        }


        /**
         * Attach-to-root is false because RecyclerView adds the item view itself.
         */
        public View inflateItemView(ViewGroup parent, int layoutResId, ViewGroup container, boolean isAttachToRoot) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return inflater.inflate(layoutResId, container, isAttachToRoot);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // Each tile is half the system display width, one per column, and its height keeps the
            // theme's ratio. On a 1080-pixel-wide screen the width is 540, so a 1080x1920 theme
            // gets 1920 * 540 / 1080 = 960. Multiplying before dividing keeps the integer result
            // from collapsing.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            int height = theme_list.get(viewHolder.getAdapterPosition()).getVheight() * width / theme_list.get(viewHolder.getAdapterPosition()).getVwidth();
            viewHolder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(width, height));

            // SimpleDraweeView loads the thumbnail from the URL string.
            viewHolder.thumb_view.setImageURI(theme_list.get(viewHolder.getAdapterPosition()).getVthumb());

            // Each bind picks a fresh tint, so a recycled tile can change colour when it scrolls
            // back into view.
            viewHolder.fl_video_thumb.setBackgroundColor(randomTintColor());
            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Connectivity is checked again at tap time, separately from the check made
                    // when the list loaded.
                    if (Util.isOnline(ListThemeActivity.this)) {
                        if (theme_list != null) {
                            // Position is read when the tap happens, not when the tile was bound.
                            // The copy goes into the shared field that DownloadDone and PassIntent
                            // read.
                            themeVideoModel = new VideoDetails();
                            themeVideoModel.setVideoID(theme_list.get(viewHolder.getAdapterPosition()).getVid());
                            themeVideoModel.setThumbURLs(theme_list.get(viewHolder.getAdapterPosition()).getVthumb());
                            themeVideoModel.setZipURLs(theme_list.get(viewHolder.getAdapterPosition()).getVzip());
                            themeVideoModel.setVideoSecond(theme_list.get(viewHolder.getAdapterPosition()).getVtime());
                            themeVideoModel.setWidth(theme_list.get(viewHolder.getAdapterPosition()).getVwidth());
                            themeVideoModel.setHeight(theme_list.get(viewHolder.getAdapterPosition()).getVheight());
                            themeVideoModel.setHide(theme_list.get(viewHolder.getAdapterPosition()).getVhide());
                            themeVideoModel.setPremium(theme_list.get(viewHolder.getAdapterPosition()).getVpaid());

                            // The theme id is passed on so DownloadDone can address this entry's
                            // vdownload counter.
                            DownloadDone(theme_list.get(viewHolder.getAdapterPosition()).getVid(), theme_list.get(viewHolder.getAdapterPosition()).getVdownload());
                        }
                    } else {
                        Toast.makeText(ListThemeActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Counts of 10000 and up show whole thousands, truncated: 12345 gives 12K+. Counts
            // from 1000 to 9999 show one decimal in the default locale: 2560 gives 2.6K+. Counts
            // below 1000 show the plain number.
            if (theme_list.get(viewHolder.getAdapterPosition()).getVdownload() >= 1000) {
                if (theme_list.get(viewHolder.getAdapterPosition()).getVdownload() >= 10000) {
                    int result_download = theme_list.get(viewHolder.getAdapterPosition()).getVdownload() / 1000;
                    viewHolder.txtviews.setText(result_download + "K+");
                } else {
                    String result_download = String.format("%.01f", (float) theme_list.get(viewHolder.getAdapterPosition()).getVdownload() / 1000);
                    viewHolder.txtviews.setText(result_download + "K+");
                }
            } else {
                viewHolder.txtviews.setText("" + theme_list.get(viewHolder.getAdapterPosition()).getVdownload());
            }
        }

        /**
         * Alpha 50 of 255 keeps the tint faint. Each channel is the mean of white and a random
         * value.
         */
        public int randomTintColor() {
            int alpha = 50;
            int red = Color.red(Color.WHITE);
            int green = Color.green(Color.WHITE);
            int blue = Color.blue(Color.WHITE);

            Random rand = new Random();
            // White's channels are 255, so each result lies between 127 and 255: a random 0 gives
            // 127, and 255 gives 255.
            red = (red + rand.nextInt(256)) / 2;
            green = (green + rand.nextInt(256)) / 2;
            blue = (blue + rand.nextInt(256)) / 2;
            return Color.argb(alpha, red, green, blue);
        }

        @Override
        public int getItemCount() {
            return theme_list.size();
        }

        /**
         * Holds one tile's thumbnail, the tappable frame behind it, and the download count text.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView thumb_view;
            public FrameLayout fl_video_thumb;
            public TextView txtviews;

            public ViewHolder(View view) {
                super(view);
                thumb_view = view.findViewById(R.id.thumb_view);
                fl_video_thumb = view.findViewById(R.id.fl_video_thumb);
                txtviews = view.findViewById(R.id.txtviews);
            }
        }
    }

    /**
     * A theme whose folder already holds python.json is not downloaded again. Otherwise, when
     * online, the zip is saved as <videoID>.zip in that folder. Offline with no such file, nothing
     * happens.
     */
    public void DownloadDone(String vidId, int downloadCount) {
        // The folder is named from themeVideoModel's id, so the tap must have set that field
        // first.
        Video_dir_path = MyApplication.template_path + "/" + themeVideoModel.getVideoID();
        if (Util.fileExists(this.Video_dir_path + "/python.json")) {
            PassIntent();
        } else if (Util.isOnline(this)) {
            // Reset before showing, since the reused dialog would still display the last
            // download's percent.
            progress_txt.setText("0 %");
            dialog.show();

            // Path of the downloaded zip, used later for extraction and for deletion.
            String zipfilepath = Util.Generate_Real_Path(this.Video_dir_path, themeVideoModel.getVideoID() + ".zip");
            downloadId = PRDownloader.download(themeVideoModel.getZipURLs(), this.Video_dir_path, themeVideoModel.getVideoID() + ".zip")
                    .build()
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            // Multiplying before dividing avoids truncating to 0. For example,
                            // 512000 of 2048000 bytes -> 25. With no known length the text stays.
                            if (progress.totalBytes > 0) {
                                long downloadPercent = (progress.currentBytes * 100) / progress.totalBytes;
                                progress_txt.setText((int) downloadPercent + " %");
                            }
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // ServerValue.increment adds 1 atomically on the server, so downloads
                            // on other devices at the same time do not overwrite each other. The
                            // write is not waited on.
                            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Theme").child(vidId).child("vdownload");
                            databaseReference.setValue(ServerValue.increment(1L));

                            // An exit code of 0 means the 7-Zip command succeeded; only then are
                            // the zip deleted and the editor opened. Extracting runs off the UI
                            // thread, and its result comes back to it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Util.ZiptoUnZip builds the 7-Zip command line from the zip
                                    // path and the theme folder.
                                    int status = P7ZipApi.executeCommand(Util.ZiptoUnZip(zipfilepath, Video_dir_path));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The screen can be destroyed while extraction runs;
                                            // in that case the dialog is not touched and the
                                            // editor does not open.
                                            if (isDestroyed()) {
                                                return;
                                            }
                                            if (status == 0) {
                                                File file = new File(zipfilepath);
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                                dialog.dismiss();
                                                PassIntent();
                                            } else {
                                                // A broken archive is not kept, so the next tap
                                                // downloads it again.
                                                new File(zipfilepath).delete();
                                                dialog.dismiss();
                                                Toast.makeText(ListThemeActivity.this, "Theme could not be read", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            // The dialog closes, and a later tap starts over because python.json
                            // is still missing.
                            Toast.makeText(ListThemeActivity.this, "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Empties the temp video folder, then opens the editor with the theme folder, video length and
     * premium flag once the interstitial closes.
     */
    private void PassIntent() {
        try {
            // listFiles returns null when the folder is missing or is not a directory. The loop
            // then throws NullPointerException, which the catch absorbs so the editor still opens.
            File[] files = new File(MyApplication.video_temp_path + File.separator).listFiles();
            for (File file : files) {
                file.delete();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        VideoData videoData = new VideoData();
        videoData.setDirPath(Video_dir_path);
        videoData.setVideoSecond(themeVideoModel.getVideoSecond());
        videoData.setPremium(themeVideoModel.getPremium());

        // The editor starts only from onAdClosed, so opening it depends on InterstitialUtils
        // calling that back.
        InterstitialUtils.InterstitialKey().Installation(this, new InterstitialUtils.AdsCallback() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(ListThemeActivity.this, VideoMakerActivity.class);
                intent.putExtra("videodata", videoData);
                startActivity(intent);
            }
        }, true);
    }

    @Override
    public void onClick(View view) {
        // The retry text reloads the list; the back button leaves the screen.
        int id = view.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.taptoretry) {
            LoadData();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A download still running would call back into this screen and its dialog once gone.
        PRDownloader.cancel(downloadId);
        dialog.dismiss();
        super.onDestroy();
    }
}
