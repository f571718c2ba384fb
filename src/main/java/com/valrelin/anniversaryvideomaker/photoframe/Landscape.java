/*
 * Lists the landscape photo frames stored in Firebase as a two-column thumbnail grid and, on a
 * tap, gets that frame ready and opens the photo picker. LoadData reads Frame/Landscape once,
 * showFrames hands the reversed list to TemplateAdapter, and each card's click records the frame
 * in frameDetails before calling DownloadDone. DownloadDone uses frame.png from a per-frame folder
 * if present; otherwise it downloads the zip behind a progress dialog, extracts it and continues
 * the same way. Either path decodes the frame, stores it with its size and mask values in shared
 * MyApplication maps, then opens the gallery through ListFramesActivity's static EasyImage.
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
import com.google.firebase.database.DatabaseReference;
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

public class Landscape extends Fragment implements View.OnClickListener {

    public RecyclerView rvimage;
    /**
     * Set by a card click just before DownloadDone runs; DownloadDone takes the folder name and
     * URL from it, so it must be filled first.
     */
    FrameDetails frameDetails;
    /**
     * One dialog per view, reused for every download; it is not cancelable, so only its cancel
     * button closes it while a download runs.
     */
    public Dialog dialog;
    public RelativeLayout rl_tab_viewpager;
    public LinearLayout progressbar;
    public LinearLayout no_internet_fragment;
    public TextView progress_txt;
    public TextView top_bar_title_text;
    /**
     * Id of the last started download, used by the dialog's cancel button; zero until a download
     * starts.
     */
    int downloadId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frame_fragment_list_frame, container, false);
        rvimage = v.findViewById(R.id.rvimage);
        progressbar = v.findViewById(R.id.progressbar);
        no_internet_fragment = v.findViewById(R.id.no_internet_fragment);
        TextView taptoretry = v.findViewById(R.id.taptoretry);
        taptoretry.setOnClickListener(this);
        rl_tab_viewpager = v.findViewById(R.id.rl_tab_viewpager);
        // Built once here so each download only resets its text and shows it.
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_themes, null);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        progress_txt = dialogView.findViewById(R.id.progress_txt);
        TextView btn_cancel = dialogView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PRDownloader.cancel(downloadId);
                dialog.dismiss();
            }
        });
        // The first fetch starts as soon as the views exist; the retry tap calls LoadData again.
        LoadData();
        return v;
    }

    /**
     * Shows the spinner and hides both the list and the retry panel, then reads Frame/Landscape
     * once; offline it goes straight to the retry panel without a read.
     */
    public final void LoadData() {
        if (Util.isOnline(getActivity())) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_viewpager.setVisibility(View.INVISIBLE);

            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference ref = database.getReference("Frame").child("Landscape");

            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    no_internet_fragment.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.VISIBLE);
                    ArrayList<FrameModel> frames_list = new ArrayList<FrameModel>();
                    // Each child node becomes one FrameModel, in the order the snapshot returns
                    // them.
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        FrameModel frame = ds.getValue(FrameModel.class);
                        frames_list.add(frame);
                    }
                    // With no frames the spinner is hidden, but the list stays hidden and no retry
                    // panel appears, so the page is blank.
                    if (frames_list.size() >= 1) {
                        showFrames(frames_list);
                    } else {
                        progressbar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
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

    public final void showFrames(ArrayList<FrameModel> frames_list) {
        // Reversing puts the last child first; the list passed in is changed in place.
        Collections.reverse(frames_list);
        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_viewpager.setVisibility(View.VISIBLE);
        // Two columns, so each card is about half the screen wide, matching the width computed in
        // onBindViewHolder.
        rvimage.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvimage.setHasFixedSize(true);

        if (frames_list.size() >= 1) {
            TemplateAdapter adapter = new TemplateAdapter(frames_list);
            rvimage.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.taptoretry) {
            if (Util.isOnline(getActivity())) {
                LoadData();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<FrameModel> frame_list;

        public TemplateAdapter(ArrayList<FrameModel> frame_list) {
            this.frame_list = frame_list;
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

        public View inflateItem(ViewGroup group, int layoutId, ViewGroup root, boolean attachToRoot) {
            return LayoutInflater.from(group.getContext()).inflate(layoutId, root, attachToRoot);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItem(parent, R.layout.item_layout_theme_video, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Height keeps the frame's aspect ratio in integer math: on a 1080-pixel-wide screen
            // width is 540, and a 1080 by 1920 frame gives 1920 * 540 / 1080 = 960.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            viewHolder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(width, (frame_list.get(position).getFheight() * width) / frame_list.get(position).getFwidth()));
            viewHolder.thumb_view.setImageURI(frame_list.get(position).getFthumb());
            // The tint is drawn anew on each bind, so a recycled card gets a different color.
            viewHolder.fl_video_thumb.setBackgroundColor(randomColor());
            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fills the shared frameDetails from this row, then passes the row's size and
                    // mask values on; position is the one captured at bind time.
                    if (frame_list != null) {
                        frameDetails = new FrameDetails();
                        frameDetails.setFrameID(frame_list.get(position).getFid());
                        frameDetails.setZipURLs(frame_list.get(position).getFzip());
                        DownloadDone(frame_list.get(position).getFid(), frame_list.get(position).getFwidth(), frame_list.get(position).getFheight(), frame_list.get(position).getMaskx(), frame_list.get(position).getMasky(), frame_list.get(position).getMaskw(), frame_list.get(position).getMaskh());
                    }
                }
            });
            // Download counter: plain below 1000, one decimal below 10000, whole thousands above
            if (frame_list.get(position).getFdownload() < 1000) {
                viewHolder.txtviews.setText(frame_list.get(position).getFdownload() + "");
            } else {
                if (frame_list.get(position).getFdownload() < 10000) {
                    // For example 1500 gives 1.5 and the text "1.5K+"; the format follows the
                    // default locale, so the separator may be a comma.
                    float cv = frame_list.get(position).getFdownload() / 1000f;
                    String result = String.format("%.01f", cv);
                    viewHolder.txtviews.setText(result + "K+");
                } else {
                    // Integer division drops the remainder: 23456 shows as "23K+".
                    viewHolder.txtviews.setText(frame_list.get(position).getFdownload() / 1000 + "K+");
                }
            }
        }

        public int randomColor() {
            // Opaque white, so each channel's base value is 255.
            int red = Color.red(Color.WHITE);
            int green = Color.green(Color.WHITE);
            int blue = Color.blue(Color.WHITE);
            // Each channel is the mean of white and a random value, a light tint.
            Random random = new Random();
            // Alpha is 50 of 255; each channel lands between 127 (random 0) and 255 (random 255),
            // and a new Random is made per call.
            return Color.argb(50, (red + random.nextInt(256)) / 2, (green + random.nextInt(256)) / 2, (blue + random.nextInt(256)) / 2);
        }

        @Override
        public int getItemCount() {
            return frame_list.size();
        }
    }


    /**
     * frame_id is used only for the server counter; the folder name and URL come from
     * frameDetails, which the click fills from the same row.
     */
    public void DownloadDone(String frame_id, int frame_width, int frame_height, int mask_x, int mask_y, int mask_width, int mask_height) {

        StringBuilder sb = new StringBuilder();
        // Folder for this frame built from MyApplication.frame_path, the Landscape segment and the
        // frame id; both the archive and the extracted frame.png live here.
        Util.appendPath(sb, MyApplication.frame_path, "/Landscape/");
        sb.append(frameDetails.getFrameID());
        final String path = sb.toString();

        // An existing frame.png means an earlier download was extracted, so no network is needed.
        boolean cached = Util.fileExists(path + "/frame.png");
        if (cached) {

            Bitmap bitmap = null;
            try {
                // Decodes at 720 on low-end devices and 1080 otherwise, then stores the bitmap and
                // the six numbers under fixed keys, replacing the previous frame's values.
                bitmap = Util.CreateFilePathBitmap(path + "/frame.png", Util.isLowEndDevice(getActivity()) ? 720 : 1080);
                MyApplication.FrameBitmap.put("FrameBitmap", bitmap);
                MyApplication.WFrame.put("Fwidth", frame_width);
                MyApplication.HFrame.put("Fheight", frame_height);
                MyApplication.X.put("Maskx", mask_x);
                MyApplication.Y.put("Masky", mask_y);
                MyApplication.WMask.put("Maskw", mask_width);
                MyApplication.HMask.put("Maskh", mask_height);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // A frame that cannot be decoded opens no gallery.
            if (bitmap == null) {
                Toast.makeText(getActivity(), "Frame could not be read", Toast.LENGTH_LONG).show();
                return;
            }

            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            // The picked photo comes back to ListFramesActivity.onActivityResult, which crops it.
            ListFramesActivity.easyImage.openGallery(getActivity());

        } else {
            // Offline with no cached frame, the tap does nothing and shows no message.
            if (Util.isOnline(getActivity())) {
                // Reset because the dialog still shows the last download's percentage.
                progress_txt.setText("0 %");
                dialog.show();
                String zipfilepath = Util.Generate_Real_Path(path, frameDetails.getFrameID() + ".zip");
                // Saves the archive as the frame id plus .zip inside the frame folder; the
                // returned id lets the cancel button stop it.
                downloadId = PRDownloader.download(frameDetails.getZipURLs(), path, frameDetails.getFrameID() + ".zip").build().setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // For example, 2,500,000 of 10,000,000 bytes gives 25, shown as "25 %".
                        // With no known length the text stays as it is.
                        if (progress.totalBytes > 0) {
                            final long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                            progress_txt.setText(((int) progressPercent) + " %");
                        }
                    }
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        DatabaseReference ref = database.getReference("Frame").child("Landscape").child(frame_id);
                        // The counter is raised on the server atomically before extraction, so it
                        // counts finished downloads even when extraction then fails.
                        ref.child("fdownload").setValue(ServerValue.increment(1L));

                        String unzipcommand = Util.ZiptoUnZip(zipfilepath, path);
                        // Extracts into the same folder with 7-Zip; status 0 is taken as success
                        // and anything else as a broken archive.
                        int status = P7ZipApi.executeCommand(unzipcommand);
                        if (status == 0) {
                            File directory_main = new File(zipfilepath);
                            if (directory_main.exists()) {
                                // The archive is removed once extracted; frame.png stays and is
                                // what the cached branch checks on the next tap.
                                directory_main.delete();
                            }
                            dialog.dismiss();
                            Bitmap bitmap = null;
                            try {
                                // Same decode and shared-map update as the cached branch.
                                bitmap = Util.CreateFilePathBitmap(path + "/frame.png", Util.isLowEndDevice(getActivity()) ? 720 : 1080);
                                MyApplication.FrameBitmap.put("FrameBitmap", bitmap);
                                MyApplication.WFrame.put("Fwidth", frame_width);
                                MyApplication.HFrame.put("Fheight", frame_height);
                                MyApplication.X.put("Maskx", mask_x);
                                MyApplication.Y.put("Masky", mask_y);
                                MyApplication.WMask.put("Maskw", mask_width);
                                MyApplication.HMask.put("Maskh", mask_height);
                            } catch (Exception re) {
                                re.printStackTrace();
                            }
                            // A frame that cannot be decoded opens no gallery.
                            if (bitmap == null) {
                                Toast.makeText(getActivity(), "Frame could not be read", Toast.LENGTH_LONG).show();
                                return;
                            }

                            AppOpenManager.isShowingAd = false;
                            AppOpenManager.appOpenAd = null;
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
                        // Shows the connection exception's text and closes the dialog; since
                        // frame.png still does not exist, the next tap downloads again.
                        Toast.makeText(getActivity(), "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
            }
        }

    }

}
