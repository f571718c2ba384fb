/*
 * Fills the image slots that the caller passes in. onCreate queries every image in MediaStore and
 * groups the rows into an "All Images" folder plus one folder per bucket name. It shows the
 * current folder in a three-column grid and the slot list in a horizontal strip.
 * setSelectedImageSize shows an interstitial ad and then opens CropActivity with request code 100.
 * The cropped path that comes back replaces the slot at the static
 * ImageSelectAdapter.selectedIndex and moves that index forward. Next returns the updated list to
 * the caller under "arrays" with RESULT_OK.
 */
package com.valrelin.anniversaryvideomaker.theme.selectimage;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.anniversaryvideomaker.BannerUtils;
import com.valrelin.anniversaryvideomaker.InterstitialUtils;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.theme.crop.CropActivity;
import com.valrelin.anniversaryvideomaker.theme.model.VideoData;
import com.valrelin.anniversaryvideomaker.theme.selectimage.adapter.AdapterImageSelect;
import com.valrelin.anniversaryvideomaker.theme.selectimage.adapter.ImageFolderAdapter;
import com.valrelin.anniversaryvideomaker.theme.selectimage.adapter.ImageSelectAdapter;
import com.valrelin.anniversaryvideomaker.theme.selectimage.modalclass.AlbumFile;
import com.valrelin.anniversaryvideomaker.theme.selectimage.modalclass.AlbumFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SelectImageActivity extends AppCompatActivity {

    public FrameLayout imgBack,imgNext;
    TextView txt_number_image;
    public Handler mainHandler = new Handler();
    public RecyclerView rv_image_list,rv_image_selection;
    public AdapterImageSelect list_image_adapter;
    public ImageSelectAdapter image_select_adapter;
    public RecyclerView all_folder_recyclerview;
    public ArrayList<AlbumFolder> albumFolders = new ArrayList<>();
    public ArrayList<AlbumFolder> folderChoices = new ArrayList<>();

    public ImageFolderAdapter image_folder_adapter;

    public ImageView icon_arrow;

    public TextView sp_album_name;
    public LinearLayout albumClick;

    public ArrayList<AlbumFile> currentAlbumFiles = new ArrayList<>();
    /**
     * Slot paths from the caller; the list size sets the upper bound in the hint text, and crop
     * results overwrite entries in place.
     */
    public ArrayList<String> img_list = new ArrayList<>();
    public VideoData videodata;
    public int position ;
    public LinearLayout mBannerAdView;

    /**
     * onCreate reads the cursor by column index 0 to 6, so this order must match those reads;
     * reordering the columns would mix up the fields.
     */
    public final String[] mediaProjection = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,//获取图片所在的文件夹的名字
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.LATITUDE,
            MediaStore.Images.ImageColumns.LONGITUDE,
            MediaStore.Images.ImageColumns.SIZE,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_select_image);

        mBannerAdView = findViewById(R.id.ll_banner_adview);
        BannerUtils.BannerKey().Installation(this,mBannerAdView);
        imgBack = findViewById(R.id.ib_icon_back);
        imgNext = findViewById(R.id.ib_icon_next);
        txt_number_image=findViewById(R.id.txt_number_image);
        rv_image_list =  findViewById(R.id.rv_image_list);
        rv_image_selection =  findViewById(R.id.rv_image_selection);
        all_folder_recyclerview = findViewById(R.id.all_folder_recyclerview);

        sp_album_name = findViewById(R.id.sp_album_name);
        albumClick = findViewById(R.id.albumClick);

        icon_arrow=findViewById(R.id.icon_arrow);

        // Toggles the folder list. On opening, the label resets to the first folder's name and the
        // adapter is pointed at folderChoices. After onCreate, albumFolders always holds at least
        // the All Images entry, so index 0 exists.
        albumClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(all_folder_recyclerview.getVisibility() == View.VISIBLE){
                    all_folder_recyclerview.setVisibility(View.GONE);
                    icon_arrow.setBackgroundResource(R.drawable.ic_arrow_drop_up);
                }else{
                    icon_arrow.setBackgroundResource(R.drawable.ic_arrow_drop_down);
                    sp_album_name.setText(albumFolders.get(0).getName());
                    all_folder_recyclerview.setVisibility(View.VISIBLE);
                    image_folder_adapter.folderList = folderChoices;
                    image_folder_adapter.notifyDataSetChanged();
                }
            }
        });
        // Without extras, the fields keep their defaults: a null videodata, an empty img_list and
        // position 0.
        if(getIntent().getExtras()!=null){
            videodata = (VideoData) getIntent().getSerializableExtra("videodata");
            img_list = getIntent().getStringArrayListExtra("img_list");
            position = getIntent().getIntExtra("position",0);
        }

        rv_image_list.setLayoutManager(new GridLayoutManager(this, 3));
        list_image_adapter = new AdapterImageSelect(this);
        rv_image_list.setAdapter(list_image_adapter);

        rv_image_selection.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        image_select_adapter = new ImageSelectAdapter(this,position);
        rv_image_selection.setAdapter(image_select_adapter);
        image_select_adapter.setImageList(img_list);

        all_folder_recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        image_folder_adapter = new ImageFolderAdapter(this);
        all_folder_recyclerview.setAdapter(image_folder_adapter);

        // Keyed by bucket display name. Each image is added both to All Images and to its bucket's
        // folder, so every file appears in two folders.
        Map<String, AlbumFolder> map = new HashMap<>();
        AlbumFolder albumAllFolder = new AlbumFolder();
        albumAllFolder.setChecked(true);
        albumAllFolder.setName("All Images");

        // On Android Q and later the external volume URI is requested explicitly; older releases
        // use EXTERNAL_CONTENT_URI.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // No selection, arguments or sort order are given, so every image row comes back. Ordering
        // is applied afterwards with AlbumFile's natural ordering.
        Cursor cursor = getContentResolver().query(uri, mediaProjection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String mediaPath = cursor.getString(0);
                String bucketDisplayName = cursor.getString(1);
                String mimeType = cursor.getString(2);
                long addedDate = cursor.getLong(3);
                float latitude = cursor.getFloat(4);
                float longitude = cursor.getFloat(5);
                long size = cursor.getLong(6);

                AlbumFile albumFile = new AlbumFile();
                albumFile.setMediaType(1);
                albumFile.setPath(mediaPath);
                albumFile.setBucketName(bucketDisplayName);
                albumFile.setMimeType(mimeType);
                albumFile.setAddDate(addedDate);
                albumFile.setLatitude(latitude);
                albumFile.setLongitude(longitude);
                albumFile.setSize(size);

                albumAllFolder.addAlbumFile(albumFile);
                // For example, rows in buckets Camera, Camera and Screenshots give All Images 3
                // files, Camera 2 and Screenshots 1.
                AlbumFolder albumFolder = map.get(bucketDisplayName);
                if (albumFolder != null) {
                    albumFolder.addAlbumFile(albumFile);
                } else {
                    AlbumFolder bucketFolder = new AlbumFolder();
                    bucketFolder.setName(bucketDisplayName);
                    bucketFolder.addAlbumFile(albumFile);
                    map.put(bucketDisplayName, bucketFolder);
                }
            }
            cursor.close();
        }
        // All Images is placed at index 0. The bucket folders follow HashMap iteration order,
        // which is unspecified, so their order in the list is not sorted.
        ArrayList<AlbumFolder> folders = new ArrayList<>();
        Collections.sort(albumAllFolder.getAlbumFiles());
        folders.add(albumAllFolder);
        for (Map.Entry<String, AlbumFolder> entry : map.entrySet()) {
            AlbumFolder albumFolder = entry.getValue();
            Collections.sort(albumFolder.getAlbumFiles());
            folders.add(albumFolder);
        }
        albumFolders = folders;

        // folderChoices holds the same folder objects as albumFolders, not copies of them.
        for(int i = 0 ; i < albumFolders.size() ; i++){
            folderChoices.add(albumFolders.get(i));
        }

        // All Images sits at index 0, so the grid starts with every image. If the query returned
        // no rows, the grid is empty.
        if(folderChoices.size() > 0) {

            currentAlbumFiles = albumFolders.get(0).getAlbumFiles();
            list_image_adapter.albumFiles = currentAlbumFiles;
            list_image_adapter.notifyDataSetChanged();
            sp_album_name.setText(albumFolders.get(0).getName());

        }


        // Returns the same img_list instance, including any crop replacements, to the caller.
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putStringArrayListExtra("arrays",img_list);
                setResult(RESULT_OK, result);
                finish();
            }
        });



        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // For example, five slots give "Please selected 1-5 photos".
        txt_number_image.setText("Please selected 1-" + img_list.size() +" photos" );

    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * CropActivity is launched only from onAdClosed, so the crop screen opens after the ad flow
     * ends. It receives videodata, the chosen image path as "mUrl" and the current slot index.
     */
    public void setSelectedImageSize(final String imageUrl){


        InterstitialUtils.InterstitialKey().Installation(SelectImageActivity.this, new InterstitialUtils.AdsCallback() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(SelectImageActivity.this, CropActivity.class);
                intent.putExtra("videodata", videodata);
                intent.putExtra("mUrl", imageUrl);
                intent.putExtra("index",ImageSelectAdapter.selectedIndex);
                startActivityForResult(intent,100);
            }
        },true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String cropUrl;
        // Handles only the crop request code 100 with RESULT_OK; cancelled crops and other
        // requests leave img_list unchanged.
        if(requestCode == 100 && resultCode == RESULT_OK){
            cropUrl = data.getStringExtra("cropUrl");
            if(cropUrl != null){
                File file = new File(cropUrl);

                // Asks the media scanner to index the cropped file so that other apps and gallery
                // queries can see it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                sendBroadcast(intent);

                // Overwrites the current slot, then advances the index unless it is already the
                // last slot. With 3 slots, index 1 becomes 2, while index 2 stays 2, so the next
                // crop replaces the last slot again.
                img_list.set(ImageSelectAdapter.selectedIndex, cropUrl);
                if (ImageSelectAdapter.selectedIndex < img_list.size() - 1) {
                    ImageSelectAdapter.selectedIndex = ImageSelectAdapter.selectedIndex + 1;
                }
                image_select_adapter.setImageList(img_list);
            }
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any runnables or messages still queued on mainHandler so that none run after the
        // activity is destroyed.
        mainHandler.removeCallbacksAndMessages(null);

    }

}
