/*
 * Lists portrait photo frames read once from the Firebase Realtime Database node Frame/Portrait,
 * shows them in a two-column staggered grid, and on a tap makes sure the chosen frame's files are
 * on disk before opening the image gallery. LoadData checks connectivity and switches among the
 * progress bar, the retry panel and the grid, then passes the fetched list to showFrames, which
 * builds TemplateAdapter. A tap stores the frame id and zip URL in frameDetails, which
 * DownloadDone reads next. If frame.png is missing, the archive is downloaded and extracted behind
 * a progress dialog and the server-side download count is raised. The decoded frame bitmap, frame
 * size and mask rectangle then go into static maps on MyApplication.
 */
package com.valrelin.anniversaryvideomaker.photoframe;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.hzy.libp7zip.P7ZipApi;
import com.valrelin.anniversaryvideomaker.AppOpenManager;
import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.theme.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Portrait extends Fragment implements View.OnClickListener {

    public RecyclerView rvimage;
    public LinearLayout progressbar, no_internet_fragment;
    public RelativeLayout rl_tab_viewpager;
    /**
     * Id returned by PRDownloader.download; the dialog's Cancel button uses it to stop the running
     * download.
     */
    int downloadId;
    Button cancel;

    /**
     * Filled by the grid's tap handler just before DownloadDone runs, which takes the frame id and
     * zip URL from it, so it must be set first.
     */
    FrameDetails frameDetails;


    public TextView top_bar_title_text, progress_txt;

    /**
     * One dialog per created view, reused for every download; its percent text is reset before
     * each show.
     */
    public Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_fragment_list_frame, container, false);
        this.rvimage = view.findViewById(R.id.rvimage);
        this.progressbar = view.findViewById(R.id.progressbar);
        this.no_internet_fragment = view.findViewById(R.id.no_internet_fragment);


        ((TextView) view.findViewById(R.id.taptoretry)).setOnClickListener(this);
        rl_tab_viewpager = view.findViewById(R.id.rl_tab_viewpager);


        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_themes, null);
        dialog.setContentView(dialogView);
        // Back presses and outside taps do not close it; only Cancel, a finished download or an
        // error does.
        dialog.setCancelable(false);

        progress_txt = dialogView.findViewById(R.id.progress_txt);
        TextView btn_cancel = dialogView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PRDownloader.cancel(downloadId);
                dialog.dismiss();
            }
        });

        // The frame list starts loading as soon as the view exists; the retry tap calls the same
        // method again.
        LoadData();

        return view;
    }

    /**
     * Offline, it shows only the retry panel. Online, it shows the progress bar and starts one
     * asynchronous read, whose callbacks decide what is shown next.
     */
    public final void LoadData() {
        if (Util.isOnline(getActivity())) {
            this.no_internet_fragment.setVisibility(View.INVISIBLE);
            this.progressbar.setVisibility(View.VISIBLE);
            this.rl_tab_viewpager.setVisibility(View.INVISIBLE);
            // A single-value read fetches the node once and gets no later updates, so new frames
            // appear only after another LoadData call.
            FirebaseDatabase.getInstance().getReference("Frame").child("Portrait").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Portrait.this.no_internet_fragment.setVisibility(View.INVISIBLE);
                    Portrait.this.progressbar.setVisibility(View.VISIBLE);
                    ArrayList<FrameModel> frames_list = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        // Each child is mapped onto FrameModel's fields. Children arrive in key
                        // order, so the reversal in showFrames puts the last key first.
                        frames_list.add(ds.getValue(FrameModel.class));
                    }
                    if (frames_list.size() >= 1) {
                        showFrames(frames_list);
                    } else {
                        // With no frames, the progress bar is hidden but the grid and retry panel
                        // both stay invisible, so the screen is left blank.
                        Portrait.this.progressbar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A refused or dropped read shows the retry panel, as offline does.
                    Portrait.this.progressbar.setVisibility(View.INVISIBLE);
                    Portrait.this.no_internet_fragment.setVisibility(View.VISIBLE);
                }
            });
            return;
        }
        // Offline path: the grid is hidden and the retry panel is shown; no read is started.
        this.rl_tab_viewpager.setVisibility(View.INVISIBLE);
        this.progressbar.setVisibility(View.INVISIBLE);
        this.no_internet_fragment.setVisibility(View.VISIBLE);
    }

    public final void showFrames(ArrayList<FrameModel> frames_list) {
        // Reverses the caller's list in place, so the adapter shows it in the reversed order.
        Collections.reverse(frames_list);
        this.progressbar.setVisibility(View.INVISIBLE);
        this.rl_tab_viewpager.setVisibility(View.VISIBLE);
        // A new layout manager is set on every call, so a retry replaces the previous one.
        this.rvimage.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.rvimage.setHasFixedSize(true);
        // An empty list leaves any earlier adapter in place.
        if (frames_list.size() >= 1) {
            TemplateAdapter templateAdapter = new TemplateAdapter(frames_list);
            this.rvimage.setAdapter(templateAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        // The retry panel checks connectivity before reloading; offline, it only shows a toast.
        if (view.getId() == R.id.taptoretry) {
            if (Util.isOnline(getActivity())) {
                LoadData();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds each FrameModel to a tile with a thumbnail sized to the frame's aspect ratio, a
     * translucent random background and a short download count.
     */
    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<FrameModel> frame_list;

        public TemplateAdapter(ArrayList<FrameModel> frame_list) {
            this.frame_list = frame_list;
        }

        @Override
        public int getItemCount() {
            return this.frame_list.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent serves both as the context source and as the layout root, with
            // attachToRoot false; the RecyclerView attaches the view itself.
            return new ViewHolder(inflateItem(parent, R.layout.item_layout_theme_video, parent, false));
        }

        public View inflateItem(ViewGroup group, int layoutId, ViewGroup root, boolean attachToRoot) {
            return LayoutInflater.from(group.getContext()).inflate(layoutId, root, attachToRoot);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // Tiles are half the screen width. The height keeps the frame's ratio: width 540 with
            // a 1080×1920 frame gives 540*1920/1080 = 960. Multiplying before dividing keeps the
            // integer result exact.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            holder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(width, (frame_list.get(position).getFheight() * width) / frame_list.get(position).getFwidth()));
            holder.thumb_view.setImageURI(frame_list.get(position).getFthumb());
            // A new color is drawn on every bind, so a tile's background changes when it is
            // rebound after scrolling.
            holder.fl_video_thumb.setBackgroundColor(randomColor());
            holder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The handler uses the position captured at bind time to read the frame's id,
                    // zip URL, size and mask values.
                    if (frame_list != null) {
                        frameDetails = new FrameDetails();
                        frameDetails.setFrameID(frame_list.get(position).getFid());
                        frameDetails.setZipURLs(frame_list.get(position).getFzip());
                        DownloadDone(frame_list.get(position).getFid(), frame_list.get(position).getFwidth(), frame_list.get(position).getFheight(), frame_list.get(position).getMaskx(), frame_list.get(position).getMasky(), frame_list.get(position).getMaskw(), frame_list.get(position).getMaskh());
                    }
                }
            });

            // Counts of 10000 and up show whole thousands (25300 → "25K+"). From 1000 to 9999 they
            // show one decimal (1540 → "1.5K+"). Lower counts show as is (999 → "999").
            if (frame_list.get(position).getFdownload() >= 1000) {
                if (frame_list.get(position).getFdownload() >= 10000) {
                    holder.txtviews.setText((frame_list.get(position).getFdownload() / 1000) + "K+");
                } else {
                    String result = String.format("%.01f", ((float) frame_list.get(position).getFdownload() / 1000));
                    holder.txtviews.setText(result + "K+");
                }

            } else {
                holder.txtviews.setText(frame_list.get(position).getFdownload() + "");
            }
        }


        /**
         * Averages white with a random value on each channel, so each channel lands in 127–255: a
         * random 1 gives (255+1)/2 = 128. Alpha 50 of 255 keeps the tint faint.
         */
        public int randomColor() {
            int red = Color.red(Color.WHITE);
            int green = Color.green(Color.WHITE);
            int blue = Color.blue(Color.WHITE);
            Random random = new Random();

            return Color.argb(50, (red + random.nextInt(256)) / 2, (green + random.nextInt(256)) / 2, (blue + random.nextInt(256)) / 2);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final SimpleDraweeView thumb_view;
            public final FrameLayout fl_video_thumb;
            public ImageView iv_prmium;
            public TextView txtviews;

            public ViewHolder(View view) {
                super(view);

                this.thumb_view = (SimpleDraweeView) view.findViewById(R.id.thumb_view);
                this.fl_video_thumb = (FrameLayout) view.findViewById(R.id.fl_video_thumb);
                this.iv_prmium = (ImageView) view.findViewById(R.id.iv_prmium);
                this.txtviews = (TextView) view.findViewById(R.id.txtviews);

            }
        }
    }


    /**
     * Uses frameDetails for the folder and URL and the arguments for sizes. A folder with
     * frame.png is reused without network. Otherwise an online device downloads and unpacks the
     * zip first. Either way the bitmap and values go into MyApplication before the gallery opens.
     */
    public void DownloadDone(final String frame_id, final int Fwidth, final int Fheight, final int Maskx, final int Masky, final int Maskw, final int Maskh) {
        StringBuilder sb = new StringBuilder();
        Util.appendPath(sb, MyApplication.frame_path, "/Portrait/");
        sb.append(frameDetails.getFrameID());
        // The frame's folder is MyApplication.frame_path with a Portrait subfolder and the frame
        // id.
        String root = sb.toString();

        // The presence of frame.png is the only test for whether a frame is already installed.
        if (!Util.fileExists(root + "/frame.png")) {

            // When the frame is not cached and the device is offline, the tap does nothing
            // visible.
            if (Util.isOnline(getActivity())) {

                progress_txt.setText("0 %");
                dialog.show();

                final String zipfilepath = Util.Generate_Real_Path(root, frameDetails.getFrameID() + ".zip");

                // The zip is saved into the frame's own folder as <id>.zip; progress, completion
                // and error callbacks drive the dialog.
                downloadId = PRDownloader.download(frameDetails.getZipURLs(), root, frameDetails.getFrameID() + ".zip").build().setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // The size can be unknown (0 or less), in which case the text is left
                        // unchanged. 512000 of 2048000 bytes shows "25 %".
                        if (progress.totalBytes > 0) {
                            long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                            progress_txt.setText("" + (int) progressPercent + " %");
                        }

                    }

                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {

                        // ServerValue.increment adds 1 on the server atomically, so concurrent
                        // downloads are all counted. It runs before extraction and whatever the
                        // unzip result.
                        FirebaseDatabase.getInstance().getReference("Frame").
                                child("Portrait").
                                child(frame_id).
                                child("fdownload")
                                .setValue(ServerValue.increment(1));

                        // Only exit code 0 from the 7-Zip command built by Util.ZiptoUnZip counts
                        // as a successful unpack.
                        if (P7ZipApi.executeCommand(Util.ZiptoUnZip(zipfilepath, root)) == 0) {

                            // The archive is removed once unpacked; frame.png stays, so later taps
                            // take the cached branch.
                            File f1 = new File(zipfilepath);
                            if (f1.exists())
                                f1.delete();

                            dialog.dismiss();

                            Bitmap bmFrame = null;
                            try {
                                // Decodes with 720 on low-end devices and 1080 otherwise, passed
                                // as the size argument to Util.CreateFilePathBitmap.
                                bmFrame = Util.CreateFilePathBitmap(root + "/frame.png", Util.isLowEndDevice(getActivity()) ? 720 : 1080);
                                // Static maps with fixed keys, so each selection overwrites the
                                // previous frame's bitmap, size and mask values.
                                MyApplication.FrameBitmap.put("FrameBitmap", bmFrame);

                                MyApplication.WFrame.put("Fwidth", Fwidth);
                                MyApplication.HFrame.put("Fheight", Fheight);

                                MyApplication.X.put("Maskx", Maskx);
                                MyApplication.Y.put("Masky", Masky);
                                MyApplication.WMask.put("Maskw", Maskw);
                                MyApplication.HMask.put("Maskh", Maskh);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A frame that cannot be decoded opens no gallery.
                            if (bmFrame == null) {
                                Toast.makeText(getActivity(), "Frame could not be read", Toast.LENGTH_LONG).show();
                                return;
                            }


                            AppOpenManager.isShowingAd = false;
                            AppOpenManager.appOpenAd = null;
                            // Uses ListFramesActivity's static easyImage, which that activity must
                            // have created before this runs.
                            ListFramesActivity.easyImage.openGallery(getActivity());


                        } else {
                            // A broken archive is not kept, so the next tap downloads it again.
                            new File(zipfilepath).delete();
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "Frame could not be read", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // Concatenation turns a missing connection exception into the text "null".
                        Toast.makeText(getActivity(), "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                        dialog.dismiss();

                    }
                });
            }


        } else {
            // Cached frame: the same decode and store steps as after a download, without any
            // network use.
            Bitmap bmFrame = null;
            try {
                bmFrame = Util.CreateFilePathBitmap(root + "/frame.png", Util.isLowEndDevice(getActivity()) ? 720 : 1080);
                MyApplication.FrameBitmap.put("FrameBitmap", bmFrame);

                MyApplication.WFrame.put("Fwidth", Fwidth);
                MyApplication.HFrame.put("Fheight", Fheight);

                MyApplication.X.put("Maskx", Maskx);
                MyApplication.Y.put("Masky", Masky);
                MyApplication.WMask.put("Maskw", Maskw);
                MyApplication.HMask.put("Maskh", Maskh);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A frame that cannot be decoded opens no gallery.
            if (bmFrame == null) {
                Toast.makeText(getActivity(), "Frame could not be read", Toast.LENGTH_LONG).show();
                return;
            }

            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            ListFramesActivity.easyImage.openGallery(getActivity());
        }
    }
}
