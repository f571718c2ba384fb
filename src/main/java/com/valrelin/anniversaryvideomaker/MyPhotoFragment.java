/*
 * Shows the saved photos in a grid and lets each one be opened, deleted or shared. onCreateView
 * starts LoadPhoto, which builds photolist off the main thread: from the media store on Q and
 * later, and from the folder's files before Q. onPostExecute then hands that same list to
 * MediaAdapter, or shows the empty view if there is nothing to list. After a direct delete, the
 * adapter removes the item from the list in place. When the direct delete throws, it stores the
 * index in pos and raises the system delete request on the host activity, so the answer arrives in
 * that activity's onActivityResult rather than here.
 */
package com.valrelin.anniversaryvideomaker;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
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

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrelin.anniversaryvideomaker.photoframe.PreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the app's saved photos (media bucket "Anniversary Photo Frame") in a two-column grid. A tap
 * opens PreviewActivity at the same position, so the list is built as PreviewActivity builds its
 * own: same query and order, every row kept.
 */
public class MyPhotoFragment extends Fragment
{
    private RecyclerView mRecycleview;
    public MediaAdapter mAdapter;
    public LottieAnimationView progressbar;
    LinearLayout no_data_found;

    public int PHOTO_DELETE_REQUEST_CODE = 102;
    ArrayList<PhotoData> photolist = new ArrayList<PhotoData>();

    /**
     * Every content Uri in the list is this collection plus a row id, so the same value must be
     * used for the query and for building the Uris.
     */
    Uri mCollection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.studio_fragment_my_video, container, false);
        this.mRecycleview = view.findViewById(R.id.mRecycleview);
        progressbar = view.findViewById(R.id.progressbar);
        no_data_found = view.findViewById(R.id.no_data_found);
        new LoadPhoto().execute("");
        return view;
    }

    private class LoadPhoto extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String[] params) {
            // The list is replaced rather than cleared, so an adapter made from an earlier run
            // keeps its own list instance.
            photolist = new ArrayList<>();
            // The selection matches the bucket against the folder's last path segment; the result
            // columns follow the projection order, _id at 0 and _data at 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Newest first, as PreviewActivity's default sortOrder 3.
                Cursor cursor = getActivity().getContentResolver().query(mCollection, new String[]{"_id", "_data"}, "bucket_display_name =?", new String[]{GeneralValues.GetPhoto().getName()}, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // The row id is appended to the collection: on the external volume, id 42
                        // gives the collection Uri ending in /42.
                        photolist.add(new PhotoData(cursor.getString(1), ContentUris.withAppendedId(mCollection, cursor.getLong(0))));
                    }
                    cursor.close();
                }
            } else {
                // listFiles gives no set order, and every entry the folder holds becomes a row.
                File[] files = GeneralValues.GetPhoto().listFiles();
                for (int i = 0; i < files.length; i++) {
                    photolist.add(new PhotoData(files[i].getAbsolutePath(), Uri.fromFile(files[i])));
                }
            }
            return "Executed";
        }

        protected void onPostExecute(String result) {
            // Runs on the main thread, so the views can be changed here.
            if (photolist.size() != 0) {
                // The adapter keeps this same list instance, as on the status page. The cards are
                // all square, so a plain grid.
                mAdapter = new MediaAdapter(photolist);
                mRecycleview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                mRecycleview.setHasFixedSize(true);
                mRecycleview.setAdapter(mAdapter);
                no_data_found.setVisibility(View.GONE);
            } else {
                // Only the empty state is shown; the RecyclerView stays hidden for this fragment's
                // view.
                mRecycleview.setVisibility(View.GONE);
                no_data_found.setVisibility(View.VISIBLE);
            }
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Binds photos to cards. Delete works as on the status page, with PHOTO_DELETE_REQUEST_CODE.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MyViewHolder> {

        ArrayList<PhotoData> photo_List;
        public int pos = 0;

        public MediaAdapter(ArrayList<PhotoData> photo_list) {
            this.photo_List = photo_list;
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
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_my_studio, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // Square cards, half the screen wide.
            int widthThumb = (Resources.getSystem().getDisplayMetrics().widthPixels) / 2;
            // Size comes from the whole screen width, not the RecyclerView's: a 1080 px wide
            // screen gives 540 × 540 px cards.
            holder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(widthThumb, widthThumb));
            // The image loads from the file path through a file Uri, even on Q where the row also
            // has a content Uri.
            holder.thumb_view.setImageURI(Uri.fromFile(new File(photo_List.get(holder.getAdapterPosition()).Data)));

            holder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read only when the ad closes, so it reflects any removals
                    // made while the ad was up.
                    InterstitialUtils.InterstitialKey().Installation(getActivity(), new InterstitialUtils.AdsCallback() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(getActivity(), PreviewActivity.class);
                            intent.putExtra("position", holder.getAdapterPosition());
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
                    // Not cancelable, so only Yes or No closes the dialog.
                    dialog.setCancelable(false);

                    view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            try {
                                // A file Uri, as listed below Q, is deleted on disk.
                                Uri uri = photo_List.get(holder.getAdapterPosition()).PhotoUri;
                                // A content Uri counts as deleted only when the resolver reports
                                // exactly one row; a false result on either branch leaves the list
                                // untouched.
                                if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? new File(uri.getPath()).delete() : getActivity().getContentResolver().delete(uri, null, null) == 1) {
                                    // The entry is removed first; the holder's adapter position is
                                    // unchanged until the adapter is notified, so both calls use
                                    // the same index, and notifyDataSetChanged then rebinds every
                                    // card with fresh positions.
                                    photo_List.remove(holder.getAdapterPosition());
                                    notifyItemRemoved(holder.getAdapterPosition());
                                    notifyDataSetChanged();
                                    // When the last photo goes, the empty view is shown over the
                                    // now empty grid.
                                    if (photo_List.isEmpty()) {
                                        no_data_found.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                // MyVideoActivity.onActivityResult removes the item at getPos().
                                pos = holder.getAdapterPosition();
                                // Any exception from the direct delete lands here, including the
                                // security exception the resolver raises on Q and later for media
                                // this app may not change; the fallback asks the user through the
                                // system instead.
                                try {
                                    ArrayList<Uri> uriList = new ArrayList<>();
                                    Collections.addAll(uriList, photo_List.get(pos).PhotoUri);
                                    // createDeleteRequest exists only from API 30; on older
                                    // releases the NoSuchMethodError is caught and logged, and the
                                    // photo stays listed.
                                    PendingIntent pendingIntent = MediaStore.createDeleteRequest(getActivity().getContentResolver(), uriList);
                                    // The request is started on the activity, so its result goes
                                    // to the activity's onActivityResult, not this fragment's.
                                    getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), PHOTO_DELETE_REQUEST_CODE, null, 0, 0, 0, null);
                                } catch (IntentSender.SendIntentException | NoSuchMethodError ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });

                    view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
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
                    File file = new File(photo_List.get(holder.getAdapterPosition()).Data);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    // From N on, a file Uri in an intent throws FileUriExposedException, so a
                    // FileProvider content Uri is used; its authority must match the provider
                    // declared for the app.
                    share.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file) : FileProvider.getUriForFile(getActivity(), "com.valrelin.anniversaryvideomaker.provider", file));
                    // share_string already ends with a space, so joining it with " " leaves two
                    // spaces before the store link.
                    share.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                    startActivity(Intent.createChooser(share, "Share"));
                }
            });
        }

        /**
         * Index saved by the last delete that had to go through the system request.
         */
        int getPos() {
            // Starts at 0 and changes only in the delete fallback, so after a direct delete it
            // still holds an older index.
            return pos;
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so a removal counts at once.
            return photo_List.size();
        }
    }
}
