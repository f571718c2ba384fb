/*
 * Lists the square photo frames stored under Frame/Square in Firebase Realtime Database in a
 * two-column grid, newest entry first, and prepares a tapped frame for use. On a tap, the adapter
 * fills frameDetails and calls DownloadDone. DownloadDone either reads frame.png from the frame's
 * local folder or first downloads the frame's zip with PRDownloader and unpacks it with 7-Zip. The
 * decoded bitmap and the frame and mask sizes then go into MyApplication's shared maps before
 * ListFramesActivity.easyImage opens the gallery. onCreateView must run first, since LoadData and
 * DownloadDone use the views, dialog and progress text it binds.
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

public class Square extends Fragment implements View.OnClickListener {
    public RecyclerView rvimage;
    public TextView progress_txt;
    public LinearLayout progressbar;
    public LinearLayout no_internet_fragment;
    public RelativeLayout rl_tab_viewpager;
    public TextView top_bar_title_text;
    /**
     * Id returned by the running PRDownloader request; the dialog's cancel button passes it to
     * PRDownloader.cancel. It is 0 until the first download starts.
     */
    int downloadId;
    public Dialog dialog;
    /**
     * Set by each grid tap just before DownloadDone runs, which reads the frame ID and zip URL
     * from it rather than from its parameters.
     */
    FrameDetails frameDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_fragment_list_frame, container, false);

        rvimage = (RecyclerView) view.findViewById(R.id.rvimage);
        progressbar = (LinearLayout) view.findViewById(R.id.progressbar);
        no_internet_fragment = (LinearLayout) view.findViewById(R.id.no_internet_fragment);
        TextView taptoretry = (TextView) view.findViewById(R.id.taptoretry);
        taptoretry.setOnClickListener(this);
        rl_tab_viewpager = (RelativeLayout) view.findViewById(R.id.rl_tab_viewpager);

        // One download dialog per created view, reused for every download. It is not cancelable,
        // so only the cancel button closes it while a download runs.
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialog_view = getLayoutInflater().inflate(R.layout.dialog_download_themes, null);
        dialog.setContentView(dialog_view);
        dialog.setCancelable(false);

        progress_txt = (TextView) dialog_view.findViewById(R.id.progress_txt);

        TextView btn_cancel = (TextView) dialog_view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the download by its id and closes the dialog, with no unpacking and no
                // further progress updates.
                PRDownloader.cancel(downloadId);
                dialog.dismiss();
            }
        });
        // Called only after every view above is bound, because LoadData toggles them at once.
        LoadData();

        return view;
    }

    /**
     * Online, it shows the spinner, hides the grid and retry panel, and reads the node once.
     * Offline, it shows only the retry panel. The read's callbacks finish the visibility change.
     */
    public final void LoadData() {
        if (Util.isOnline(getActivity())) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            // A single-value read: later changes on the server do not refresh the list until
            // LoadData runs again.
            FirebaseDatabase.getInstance().getReference("Frame").child("Square").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    no_internet_fragment.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.VISIBLE);
                    ArrayList<FrameModel> frame_listModels = new ArrayList<FrameModel>();
                    // Each child is mapped to a FrameModel in the order the snapshot gives them;
                    // showFrameList reverses that order.
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        FrameModel frame = ds.getValue(FrameModel.class);
                        frame_listModels.add(frame);
                    }
                    if (frame_listModels.size() >= 1) {
                        showFrameList(frame_listModels);
                    } else {
                        // An empty node hides the spinner but leaves both the grid and the retry
                        // panel invisible, so nothing is shown.
                        progressbar.setVisibility(View.INVISIBLE);

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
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

    public final void showFrameList(ArrayList<FrameModel> feeds) {
        // Reverses the caller's list in place, so the last child comes first; for example [a, b,
        // c] becomes [c, b, a].
        Collections.reverse(feeds);
        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_viewpager.setVisibility(View.VISIBLE);
        // Two vertical columns whose items may differ in height, matching the per-item heights set
        // in onBindViewHolder.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvimage.setLayoutManager(staggeredGridLayoutManager);
        rvimage.setHasFixedSize(true);
        if (feeds.size() >= 1) {
            TemplateAdapter adapter = new TemplateAdapter(feeds);
            rvimage.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the tap-to-retry text uses this listener; the retry reloads only when a connection
        // is present.
        if (view.getId() == R.id.taptoretry) {
            if (Util.isOnline(getActivity())) {
                LoadData();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<FrameModel> frame_list;

        public TemplateAdapter(ArrayList<FrameModel> feeds) {
            // Stores the caller's list itself, not a copy, so later changes to that list show
            // through getItemCount.
            this.frame_list = feeds;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItem(parent, R.layout.item_layout_theme_video, parent, false));
        }

        public View inflateItem(ViewGroup group, int layoutId, ViewGroup root, boolean attachToRoot) {
            return LayoutInflater.from(group.getContext()).inflate(layoutId, root, attachToRoot);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Half the physical screen width, taken from the system display metrics, so each
            // column is one thumbnail wide.
            int w_screen = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            // Height keeps the frame's aspect ratio with integer division. For example, a 1080 px
            // screen gives 540, and a 1000 by 1500 frame gives 540 * 1500 / 1000 = 810. getFwidth
            // must not be zero.
            viewHolder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(w_screen, (w_screen * frame_list.get(position).getFheight()) / frame_list.get(position).getFwidth()));
            viewHolder.thumb_view.setImageURI(frame_list.get(position).getFthumb());
            // A new random tint behind the thumbnail on every bind, so the colour can change as
            // items scroll back into view.
            viewHolder.fl_video_thumb.setBackgroundColor(randomColor());
            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (frame_list != null) {
                        // A fresh FrameDetails for each tap; it must be filled before
                        // DownloadDone, which reads it for the folder name and zip URL.
                        frameDetails = new FrameDetails();
                        frameDetails.setFrameID(frame_list.get(position).getFid());
                        frameDetails.setZipURLs(frame_list.get(position).getFzip());
                        DownloadDone(frame_list.get(position).getFid(), frame_list.get(position).getFwidth(), frame_list.get(position).getFheight(), frame_list.get(position).getMaskx(),frame_list.get(position).getMasky(),frame_list.get(position).getMaskw(),frame_list.get(position).getMaskh());
                    }
                }
            });
            // Download count label. At 10000 or more, integer thousands are shown (12345 gives
            // "12K+"). From 1000 to 9999, one decimal is shown (1530 gives "1.5K+"). Below 1000,
            // the plain number is shown.
            if (frame_list.get(position).getFdownload() >= 1000) {
                if (frame_list.get(position).getFdownload() >= 10000) {
                    viewHolder.txtviews.setText((frame_list.get(position).getFdownload() / 1000) + "K+");
                } else {
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma.
                    String views = String.format("%.01f", frame_list.get(position).getFdownload() / 1000.0f);
                    viewHolder.txtviews.setText(views + "K+");
                }

            } else {
                viewHolder.txtviews.setText("" + frame_list.get(position).getFdownload());
            }
        }

        /**
         * Averages a random 0 to 255 channel with white's 255, so each channel falls between 127
         * and 255. The result is a light colour at alpha 50 of 255.
         */
        public int randomColor() {
            int red = Color.red(Color.WHITE);
            int green = Color.green(Color.WHITE);
            int blue = Color.blue(Color.WHITE);
            Random random = new Random();
            return Color.argb(50, (random.nextInt(256) + red) / 2, (random.nextInt(256) + green) / 2, (random.nextInt(256) + blue) / 2);
        }

        @Override
        public int getItemCount() {
            return this.frame_list.size();
        }

        /**
         * Caches the item's child views once per holder so binding does not search the layout
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final FrameLayout fl_video_thumb;
            public final SimpleDraweeView thumb_view;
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
     * Reads frameDetails for the frame ID and zip URL, so the tap handler must set it before
     * calling; frame_id is used only for the download counter.
     */
    public void DownloadDone(String frame_id,int Fwidth,int Fheight, int Maskx, int Masky, int Maskw, int Maskh) {
        // The local folder is frame_path, then /Square/, then the frame ID. The zip is downloaded
        // into it and unpacked there.
        StringBuilder root_path = new StringBuilder();
        Util.appendPath(root_path, MyApplication.frame_path, "/Square/");
        root_path.append(frameDetails.getFrameID());

        // Frame already unpacked locally: load it and open the gallery, else download and unzip it first
        if (Util.fileExists(root_path.toString()+"/frame.png")) {
            Bitmap resBitmap = null;
            try {
               // The bitmap size passed is 720 on low-end devices and 1080 otherwise.
               resBitmap = Util.CreateFilePathBitmap(root_path.toString()+"/frame.png", Util.isLowEndDevice(getActivity()) ? 720 : 1080);
               // Each shared map holds one value under a fixed key, overwritten by every
               // selection. The bitmap is stored even if it is null.
               MyApplication.FrameBitmap.put("FrameBitmap",resBitmap);
               MyApplication.WFrame.put("Fwidth",Fwidth);
                MyApplication.HFrame.put("Fheight",Fheight);
                MyApplication.X.put("Maskx", Maskx);
                MyApplication.Y.put("Masky", Masky);
                MyApplication.WMask.put("Maskw", Maskw);
                MyApplication.HMask.put("Maskh", Maskh);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A frame that cannot be decoded opens no gallery.
            if (resBitmap == null) {
                Toast.makeText(getActivity(), "Frame could not be read", Toast.LENGTH_LONG).show();
                return;
            }
            // Clears AppOpenManager's showing flag and cached ad before the gallery is opened.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            ListFramesActivity.easyImage.openGallery(getActivity());
        } else {
            // Offline with no local copy, the tap does nothing and shows no message.
            if (Util.isOnline(getActivity())) {
                // The dialog is reused, so the text is reset from the previous download's last
                // percentage.
                progress_txt.setText("0 %");
                dialog.show();
                // Same folder and name as the download target below, so the unpack and delete
                // steps act on the file just downloaded.
                String file_path = Util.Generate_Real_Path(root_path.toString(), frameDetails.getFrameID() + ".zip");
                // The returned id is kept in downloadId so the dialog's cancel button can stop
                // this request.
                downloadId = PRDownloader.download(frameDetails.getZipURLs(), root_path.toString(), frameDetails.getFrameID() + ".zip").build().setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Percentage done. For example, 2,500,000 of 10,000,000 bytes gives 25.
                        // The multiply is done in long, so large files don't overflow. With no
                        // known length the text stays as it is.
                        if (progress.totalBytes > 0) {
                            long progressPercent = (progress.currentBytes * 100) / progress.totalBytes;
                            progress_txt.setText(((int) progressPercent) + " %");
                        }
                    }
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {

                       // Adds one to the frame's download count on the server with an atomic
                       // increment, before unpacking, so the count grows even when the archive
                       // later fails.
                       FirebaseDatabase.getInstance().getReference("Frame").child("Square").child(frame_id).child("fdownload").setValue(ServerValue.increment(1));
                        String unzipcommand = Util.ZiptoUnZip(file_path, root_path.toString());
                        // Runs the 7-Zip command built by Util.ZiptoUnZip; status 0 is taken as
                        // success.
                        int status = P7ZipApi.executeCommand(unzipcommand);
                        if (status == 0) {
                            // The zip is removed after a good unpack, leaving the extracted files,
                            // so a later tap finds frame.png and skips the download.
                            if (new File(file_path).exists()) {
                                new File(file_path).delete();
                            }
                            // The dialog closes before decoding, so a decode failure leaves only
                            // the toast.
                            dialog.dismiss();
                            Bitmap resBitmap = null;
                            try {
                                // Same decoding and shared-map filling as the local branch, with
                                // 720 on low-end devices and 1080 otherwise.
                                resBitmap = Util.CreateFilePathBitmap(root_path.toString()+"/frame.png", Util.isLowEndDevice(getActivity()) ? 720 : 1080);
                                MyApplication.FrameBitmap.put("FrameBitmap",resBitmap);
                                MyApplication.WFrame.put("Fwidth",Fwidth);
                                MyApplication.HFrame.put("Fheight",Fheight);
                                MyApplication.X.put("Maskx", Maskx);
                                MyApplication.Y.put("Masky", Masky);
                                MyApplication.WMask.put("Maskw", Maskw);
                                MyApplication.HMask.put("Maskh", Maskh);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A frame that cannot be decoded opens no gallery.
                            if (resBitmap == null) {
                                Toast.makeText(getActivity(), "Frame could not be read", Toast.LENGTH_LONG).show();
                                return;
                            }
                            AppOpenManager.isShowingAd = false;
                            AppOpenManager.appOpenAd = null;
                            ListFramesActivity.easyImage.openGallery(getActivity());
                        } else {
                            // A broken archive is not kept, so the next tap downloads it again.
                            new File(file_path).delete();
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "Frame could not be read", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // Shows the connection exception's text; string concatenation turns a null
                        // exception into the word null.
                        Toast.makeText(getActivity(), "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
            }
        }
    }
}
