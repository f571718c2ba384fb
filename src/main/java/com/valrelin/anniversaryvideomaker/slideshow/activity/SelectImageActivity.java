/*
 * Reuses the theme's picker but changes what its callbacks do. setSelectedImageSize appends each
 * tapped path to the inherited img_list and selects it, and the tools row works on that list.
 * Edit, Music and Next are wired in onCreate; Edit and Music start activities for a result, and
 * onActivityResult either writes the edited path back into the list or stores the song path. The
 * selected position lives in the static ImageSelectAdapter.selectedIndex, which is shared with the
 * adapter.
 */
package com.valrelin.anniversaryvideomaker.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelin.anniversaryvideomaker.GeneralValues;
import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.music.MusicActivity;
import com.valrelin.anniversaryvideomaker.photoeditor.PhotoEditorActivity;
import com.valrelin.anniversaryvideomaker.theme.Util;
import com.valrelin.anniversaryvideomaker.theme.selectimage.adapter.ImageSelectAdapter;
import com.valrelin.anniversaryvideomaker.theme.videomaker.VideoMakerActivity;
import com.valrelin.anniversaryvideomaker.R;

import java.io.File;

/**
 * The slideshow maker: the theme's photo picker (gallery query, album list, image grid), where a
 * tap adds the image to the strip instead of cropping it. Edit opens the selected photo in the
 * photo editor, Music picks a song, and Next makes the video with the theme's video maker.
 */
public class SelectImageActivity extends com.valrelin.anniversaryvideomaker.theme.selectimage.SelectImageActivity {

    /**
     * Request codes that onActivityResult uses to tell the two results apart.
     */
    static final int EDIT_REQUEST = 10;
    static final int MUSIC_REQUEST = 20;
    /**
     * Video length per photo; five photos make a 15-second video.
     */
    static final int SECONDS_PER_PHOTO = 3;
    /**
     * Null until a song comes back from MusicActivity; it is passed as is to MakeVideo.
     */
    public String music_path;
    TextView txt_music_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txt_number_image)).setText("Tap photos to add them to your slideshow");
        findViewById(R.id.ll_slideshow_tools).setVisibility(View.VISIBLE);
        txt_music_name = findViewById(R.id.txt_music_name);

        findViewById(R.id.btn_edit_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list there is no selected index to load, so the handler stops
                // here.
                if (img_list.isEmpty()) {
                    Toast.makeText(SelectImageActivity.this, "Please select a photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Loads the selected path as a bitmap, passing 720 on low-end devices and 1080
                // otherwise, and hands it to the editor through MainBitmap.
                MyApplication.MainBitmap.put("EditBitmap", Util.CreateFilePathBitmap(img_list.get(ImageSelectAdapter.selectedIndex), Util.isLowEndDevice(SelectImageActivity.this) ? 720 : 1080));
                Intent intent = new Intent(SelectImageActivity.this, PhotoEditorActivity.class);
                intent.putExtra("photo_frame", "no");
                startActivityForResult(intent, EDIT_REQUEST);
            }
        });
        findViewById(R.id.btn_add_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SelectImageActivity.this, MusicActivity.class), MUSIC_REQUEST);
            }
        });
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (img_list.isEmpty()) {
                    Toast.makeText(SelectImageActivity.this, "Please select a photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The name includes a timestamp, so each run writes a new file in the slideshow
                // folder.
                File output = new File(GeneralValues.GetSlideshow(), "Slideshow_" + VideoMakerActivity.TimeStamp() + ".mp4");
                VideoMakerActivity.MakeVideo(SelectImageActivity.this, img_list, music_path, 720, 1280, img_list.size() * SECONDS_PER_PHOTO, output);
            }
        });
    }

    /**
     * A tap on a gallery image adds it to the strip and selects it.
     */
    @Override
    public void setSelectedImageSize(String imageUrl) {
        // Paths are not checked for duplicates, so tapping one image twice adds it twice.
        img_list.add(imageUrl);
        ImageSelectAdapter.selectedIndex = img_list.size() - 1;
        image_select_adapter.setImageList(img_list);
        rv_image_selection.scrollToPosition(ImageSelectAdapter.selectedIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor answers with result code 50 and the edited image's path, which replaces the
        // entry at the selected position.
        if (requestCode == EDIT_REQUEST && resultCode == 50) {
            img_list.set(ImageSelectAdapter.selectedIndex, data.getStringExtra("update_image"));
            image_select_adapter.setImageList(img_list);
        } else if (requestCode == MUSIC_REQUEST && resultCode == RESULT_OK) {
            music_path = data.getStringExtra("music_path");
            txt_music_name.setText(new File(music_path).getName());
        }
    }
}
