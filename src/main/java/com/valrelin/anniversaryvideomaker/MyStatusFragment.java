/*
 * Lists the app's saved status videos in a two-column grid and lets the user open, share or delete
 * each one. On creation, LoadVideo gathers the list off the main thread. From Android Q on it
 * queries MediaStore for videos whose bucket name equals the folder's name; below Q it lists the
 * folder's files. MediaAdapter holds that same list object, so removals made through videoslist,
 * as MyVideoActivity does after a system delete dialog, show in the grid. A delete that throws
 * falls back to a system delete request whose result reaches the hosting activity with
 * STATUS_DELETE_REQUEST_CODE, and the row to drop is kept in the adapter's pos.
 */
package com.valrelin.anniversaryvideomaker;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrelin.anniversaryvideomaker.theme.Theme_Video_Share_Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MyStatusFragment extends Fragment
{
    private RecyclerView mRecycleview;
    public MediaAdapter mAdapter;
    public LottieAnimationView progressbar;
    LinearLayout no_data_found;

    /**
     * Request code for the system delete dialog; MyVideoActivity compares the code in
     * onActivityResult against it to know the result belongs to this grid.
     */
    public int STATUS_DELETE_REQUEST_CODE = 100;
    /**
     * Filled by LoadVideo and handed to MediaAdapter without copying, and MyVideoActivity removes
     * entries from it directly.
     */
    ArrayList<VideoData> videoslist = new ArrayList<VideoData>();

    /** The folder listed; its name is the media bucket. MySlideshowFragment lists its own. */
    File folder() {
        return GeneralValues.GetStatus();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.studio_fragment_my_video, container, false);
        this.mRecycleview = view.findViewById(R.id.mRecycleview);
        progressbar = view.findViewById(R.id.progressbar);
        // progressbar must already be found at this point, because execute runs onPreExecute at
        // once on this thread; no_data_found is only read in onPostExecute, which is posted to the
        // main thread and so runs after this method returns.
        new LoadVideo().execute("");
        no_data_found = view.findViewById(R.id.no_data_found);
        return view;
    }

    /**
     * Chooses the MediaStore sort used on Q and later: 0 is title A to Z, 1 is title Z to A, 2 is
     * oldest first, and 3, the default, is newest first. The file listing used below Q ignores it.
     */
    public int sortOrder = 3;
    /**
     * Returns a cursor over the videos whose bucket name equals bucketName. buildVideoList closes it, so
     * the caller must pass it on.
     */
    private Cursor queryVideos(Context context, String bucketName, int sort_order) {
        System.gc();
        String sort_order_ = "title";
        // Any value outside 0 to 3 keeps the ascending title default.
        switch (sort_order) {
            case 0:
                sort_order_ = "title";

                break;
            case 1:
                sort_order_ = "title DESC";
                break;
            case 2:
                sort_order_ = "date_added ASC";
                break;
            case 3:
                sort_order_ = "date_added DESC";
                break;
        }
        Uri video_uri;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            video_uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else{
            video_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        // Only _id (column 0) and _data, the file path (column 1), are read back by
        // buildVideoList; the bucket name is bound as a selection argument.
        return context.getContentResolver().query(video_uri, new String[]{"_id", "_data"}, "bucket_display_name =?", new String[]{bucketName}, sort_order_);
    }

    /**
     * Turns the cursor's rows into VideoData entries, pairing each path with a content Uri made by
     * appending the row id to the collection Uri, and closes the cursor on every path. A null or
     * empty cursor yields an empty list.
     */
    private ArrayList<VideoData> buildVideoList(Cursor cursor) {
        Uri video_uri;
        // This must be the same collection Uri that queryVideos used, so the appended ids point at
        // the rows just read.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            video_uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else{
            video_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        ArrayList<VideoData> video_list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return video_list;
        }
        do {
            // Rows whose file no longer exists on disk are skipped, so the list can be shorter
            // than the cursor.
            if (new File(cursor.getString(1)).exists()) {
                video_list.add(new VideoData(cursor.getString(1), ContentUris.withAppendedId(video_uri, cursor.getLong(0))));
            }
        } while (cursor.moveToNext());
        if (cursor != null) {
            cursor.close();
        }
        return video_list;
    }

    /**
     * Builds the list off the main thread, then switches the screen between the grid and the empty
     * message.
     */
    private class LoadVideo extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String[] params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Runs on the worker thread and replaces the shared videoslist, which
                // onPostExecute reads afterwards on the main thread.
                videoslist = buildVideoList(queryVideos(getActivity(), folder().getName(), sortOrder));
            } else {
                // Below Q the entries carry file Uris, which deleteAPI28 deletes straight on disk.
                videoslist = new ArrayList<>();

                File[] files = folder().listFiles();
                for (int i = 0; i < files.length; i++) {
                    videoslist.add(new VideoData(files[i].getAbsolutePath(), Uri.fromFile(files[i])));
                }

            }

            return "Executed";
        }

        protected void onPostExecute(String result) {
            try {
                // An empty list hides the grid and shows no_data_found instead; either way the
                // spinner is hidden.
                if (videoslist.size() != 0) {
                    mAdapter = new MediaAdapter(videoslist);
                    // Two columns of varying height, laid out vertically.
                    mRecycleview.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    mRecycleview.setHasFixedSize(true);
                    mRecycleview.setAdapter(mAdapter);
                    progressbar.setVisibility(View.GONE);
                    no_data_found.setVisibility(View.GONE);
                } else {
                    mRecycleview.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                    no_data_found.setVisibility(View.VISIBLE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MyViewHolder> {

        /**
         * Replaced in the constructor by the list passed in, so this list and the fragment's
         * videoslist are the same object.
         */
        ArrayList<VideoData> video_List = new ArrayList<>();

        public MediaAdapter(ArrayList<VideoData> video_list) {
            super();
            this.video_List = video_list;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView thumb_view;
            public ImageView iv_share, iv_delete;
            public FrameLayout fl_video_thumb;

            public MyViewHolder(View v) {
                super(v);

                thumb_view = v.findViewById(R.id.thumb_view);
                fl_video_thumb = v.findViewById(R.id.fl_video_thumb);
                iv_share = v.findViewById(R.id.iv_share);
                iv_delete = v.findViewById(R.id.iv_delete);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_my_studio, parent, false);
            return new MyViewHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // Each thumbnail is half the screen wide and as tall as a 540 by 960 frame scaled to
            // that width; on a 1080 px wide screen that gives 540 by 960.
            int widthThumb = (Resources.getSystem().getDisplayMetrics().widthPixels) / 2;

            holder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(widthThumb, widthThumb * 960 / 540));
            holder.thumb_view.setImageURI(video_List.get(holder.getAdapterPosition()).VideoUri);
            // set random color background to the thumbnail frame
            holder.fl_video_thumb.setBackgroundColor(randomColor());
            // Positions are read from the holder at click time, not from the bind argument, so
            // they follow rows shifted by earlier removals.
            holder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share screen opens only from the callback's onAdClosed, passing the file
                    // path under save_video_path.
                    InterstitialUtils.InterstitialKey().Installation(getActivity(), new InterstitialUtils.AdsCallback() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(getActivity(), Theme_Video_Share_Activity.class);
                            intent.putExtra("save_video_path", video_List.get(holder.getAdapterPosition()).Data);
                            startActivity(intent);
                        }
                    }, true);

                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    Dialog dialog = new Dialog(getActivity());
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    View view = getLayoutInflater().inflate(R.layout.dialog_delete_video_photo, null);
                    dialog.setContentView(view);
                    dialog.setCancelable(false);
                    TextView btn_yes = view.findViewById(R.id.btn_yes);
                    TextView btn_no = view.findViewById(R.id.btn_no);

                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // A return of 1 means exactly one row or file was removed; 0 leaves
                            // the list untouched.
                            int refNumber = 0;
                            try {
                                refNumber = deleteAPI28(video_List.get(holder.getAdapterPosition()).VideoUri, getActivity());
                                if (refNumber == 1) {
                                    video_List.remove(holder.getAdapterPosition());
                                    notifyItemRemoved(holder.getAdapterPosition());
                                    notifyDataSetChanged();
                                    if (video_List.isEmpty()) {
                                        no_data_found.setVisibility(View.VISIBLE);
                                    }
                                }
                            }catch (Exception e){
                                // When the direct delete throws, the position is saved before the
                                // system request starts, because the row is removed later in
                                // MyVideoActivity's onActivityResult, which reads it through
                                // getPos.
                                pos = holder.getAdapterPosition();
                                try {
                                    deleteAPI30(video_List.get(holder.getAdapterPosition()).VideoUri);
                                } catch (IntentSender.SendIntentException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });

                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });

            holder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    try {

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        Uri videoURI;
                        // Below N the raw file Uri is shared; from N on, a FileProvider content
                        // Uri under the app's provider authority is used instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                            videoURI = Uri.fromFile(new File(video_List.get(holder.getAdapterPosition()).Data));

                        } else {

                            videoURI = FileProvider.getUriForFile(
                                    getActivity(),
                                    "com.valrelin.anniversaryvideomaker.provider",
                                    new File(video_List.get(holder.getAdapterPosition()).Data));

                        }
                        share.putExtra(Intent.EXTRA_STREAM, videoURI);
                        // The text sent along with the video is share_string and package_name
                        // joined by a space.
                        share.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                        startActivity(Intent.createChooser(share, "Share"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Returns the number of rows the resolver deleted. A file Uri, as listed below Q, is
         * deleted on disk and counts as one row.
         */
        public int deleteAPI28(Uri uri, Context context) {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return new File(uri.getPath()).delete() ? 1 : 0;
            }
            ContentResolver contentResolver = context.getContentResolver();
            return contentResolver.delete(uri, null, null);
        }

        /**
         * Position of the row awaiting a system delete result; it is set just before deleteAPI30
         * and read back by MyVideoActivity through getPos.
         */
        public int pos = 0;
        /**
         * Wraps the one Uri in a list for MediaStore.createDeleteRequest and launches its consent
         * screen from the activity, so the answer arrives in the activity's onActivityResult with
         * STATUS_DELETE_REQUEST_CODE. A NoSuchMethodError from the call is caught and printed, and
         * the item stays in the list.
         */
        private void deleteAPI30(Uri uri) throws IntentSender.SendIntentException {
            ContentResolver resolver = getActivity().getContentResolver();
            try {
                ArrayList<Uri> uriList = new ArrayList<>();
                Collections.addAll(uriList, uri);
                PendingIntent pendingIntent = MediaStore.createDeleteRequest(resolver, uriList);
                getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), STATUS_DELETE_REQUEST_CODE, null, 0, 0, 0, null);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }

        int getPos() {
            return pos;
        }

        @Override
        public int getItemCount() {
            return video_List.size();
        }

        /**
         * Each channel is the mean of white and a random value, a light tint. Alpha 50 out of 255
         * keeps the tint faint.
         */
        public int randomColor() {
            int whiteRed = Color.red(Color.WHITE);
            int whiteGreen = Color.green(Color.WHITE);
            int whiteBlue = Color.blue(Color.WHITE);
            Random random = new Random();
            // Since white's channels are 255, each channel lands between 127 and 255; a random 100
            // gives (100 + 255) / 2 = 177.
            int red = (random.nextInt(256) + whiteRed) / 2;
            int green = (random.nextInt(256) + whiteGreen) / 2;
            int blue = (random.nextInt(256) + whiteBlue) / 2;
            return Color.argb(50, red, green, blue);
        }
    }

}
