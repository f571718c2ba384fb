/*
 * Shows the app's saved photos in a swipeable pager and shares the one on screen. On Android 10
 * and later it queries MediaStore for images in the "Anniversary Photo Frame" bucket; earlier
 * versions list the files of GeneralValues.GetPhoto(). LoadVideo does the loading off the main
 * thread and then switches among the progress bar, the pager and the empty panel.
 * GeneralValues.imagepostion is state shared across the flow: it sets the starting page, is
 * updated on every page change and picks the photo to share.
 */
package com.valrelin.anniversaryvideomaker.photoframe;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.valrelin.anniversaryvideomaker.AppOpenManager;
import com.valrelin.anniversaryvideomaker.BannerUtils;
import com.valrelin.anniversaryvideomaker.GeneralValues;
import com.valrelin.anniversaryvideomaker.PhotoData;
import com.valrelin.anniversaryvideomaker.R;

import java.io.File;
import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Replaced in the background step and read on the main thread only after onPostExecute, and
     * again by the share button.
     */
    ArrayList<PhotoData> photoslist= new ArrayList<>();
    public LinearLayout mBannerAdView;
    public ProgressBar progressbar;
    public Uri mCollection;
    /**
     * Value 3 selects newest-first ordering by DATE_ADDED in queryBucketPhotos.
     */
    public int sortOrder = 3;
    ViewPager pager;
    LinearLayout no_data_found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_photo_share_activity);

        mBannerAdView = findViewById(R.id.ll_banner_adview);
        BannerUtils.BannerKey().Installation(this, mBannerAdView);

        if (getIntent().getExtras() != null) {
            // Without extras, the static index keeps whatever value it had before.
            GeneralValues.imagepostion = getIntent().getIntExtra("position", 0);
        }
        // This collection URI is also the base for each photo's content URI in buildPhotoList.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            mCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

            pager = (ViewPager) findViewById(R.id.pager);
            no_data_found = (LinearLayout) findViewById(R.id.no_data_found);
            progressbar = (ProgressBar) findViewById(R.id.progressbar);

            new LoadVideo().execute("");

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_share_button).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class LoadVideo extends AsyncTask<String, Void, String> {
        LoadVideo() {
        }

        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                photoslist = buildPhotoList(queryBucketPhotos(PreviewActivity.this, "Anniversary Photo Frame", sortOrder));
            }else {
                photoslist = new ArrayList<>();
                // The files come in whatever order listFiles returns, with no sorting applied.
                File[] fileList = GeneralValues.GetPhoto().listFiles();

                for (int i = 0; i < fileList.length; i++) {
                    photoslist.add(new PhotoData(fileList[i].getAbsolutePath(), Uri.fromFile(fileList[i])));
                }

            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // The adapter must be set before setCurrentItem; the pager clamps an index past the
            // last page.
            if (photoslist.size() != 0) {
                pager.setAdapter(new ImageAdapter(PreviewActivity.this, photoslist));
                pager.setCurrentItem(GeneralValues.imagepostion);
                // The listener is attached after the initial jump, so from then on each page
                // change writes the index back.
                pager.setOnPageChangeListener(myOnPageChangeListener);
                pager.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                no_data_found.setVisibility(View.GONE);
                return;
            }
            pager.setVisibility(View.GONE);
            progressbar.setVisibility(View.GONE);
            no_data_found.setVisibility(View.VISIBLE);
        }
    }

    /**
     * sortOrder 0 is title A–Z, 1 is title Z–A, 2 is oldest first, 3 is newest first, and any
     * other value is title A–Z. Only the _id and _data columns of images in the named bucket are
     * returned.
     */
    private Cursor queryBucketPhotos(Context context, String bucketName, int sortOrder) {
        System.gc();

        ContentResolver contentResolver = context.getContentResolver();
        String ordering;

        if (sortOrder == 0) {
            ordering = MediaStore.Images.Media.TITLE;

        } else if (sortOrder == 1) {
            ordering = MediaStore.Images.Media.TITLE + " DESC";

        } else if (sortOrder == 2) {
            ordering = MediaStore.Images.Media.DATE_ADDED + " ASC";

        } else if (sortOrder != 3) {
            ordering = MediaStore.Images.Media.TITLE;

        } else {
            ordering = MediaStore.Images.Media.DATE_ADDED + " DESC";
        }
        return contentResolver.query(mCollection, new String[]{"_id", "_data"}, "bucket_display_name =?", new String[]{bucketName}, ordering);
    }

    /**
     * Column 1 (_data) gives the file path and column 0 (_id) is appended to mCollection: id 42
     * yields mCollection/42. A null or empty cursor gives an empty list, and the cursor is closed
     * on both paths.
     */
    private ArrayList<PhotoData> buildPhotoList(Cursor cursor) {
        ArrayList<PhotoData> photo_list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();

            }

        } else {
            do {

                photo_list.add(new PhotoData(cursor.getString(1), ContentUris.withAppendedId(mCollection, cursor.getLong(0))));
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }

        }
        return photo_list;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.top_bar_share_button) {
            AppOpenManager.appOpenAd = null;
            AppOpenManager.isShowingAd = false;
            try {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(new File(photoslist.get(GeneralValues.imagepostion).Data)) : FileProvider.getUriForFile(this, "com.valrelin.anniversaryvideomaker.provider", new File(photoslist.get(GeneralValues.imagepostion).Data)));
                intent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                startActivity(Intent.createChooser(intent, "Share"));

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Photo could not be shared", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the shared index on the visible page, so sharing always sends the photo on
            // screen.
            GeneralValues.imagepostion = position;
        }
    };

    /**
     * Creates a new ImageView for each page and lets Glide load it from the photo's file path. No
     * views are recycled or state saved.
     */
    private static class ImageAdapter extends PagerAdapter {
        private ArrayList<PhotoData> mVideoDatas;
        private Context mContext;

        ImageAdapter(Context context, ArrayList<PhotoData> photos) {
            this.mVideoDatas = photos;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return this.mVideoDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity of the view and
            // key decides the match.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            Glide.with(this.mContext).load(this.mVideoDatas.get(position).Data).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager drops it from its offscreen window.
            container.removeView((View) object);
        }
    }
}
