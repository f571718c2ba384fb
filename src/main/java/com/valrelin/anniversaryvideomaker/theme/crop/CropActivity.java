/*
 * Crops one photo for one slot of a theme. onCreate fixes the crop window to the theme's
 * width:height and loads the picked file scaled down. Done writes the crop to a temporary JPEG
 * before returning its path; the "index" extra is used only in the file name.
 */
package com.valrelin.anniversaryvideomaker.theme.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.photoeditor.crop.CropImageView;
import com.valrelin.anniversaryvideomaker.theme.Util;
import com.valrelin.anniversaryvideomaker.theme.model.VideoData;
import com.valrelin.anniversaryvideomaker.theme.videomaker.VideoMakerActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picked image ("mUrl") under a window of the theme's frame shape; Done saves what the
 * window covers into video_temp_path and returns its path as "cropUrl".
 */
public class CropActivity extends AppCompatActivity {

    CropImageView crop_view;
    /**
     * Slot number from the caller, used only in the saved file's name; it is 0 when the extra is
     * absent.
     */
    int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_crop);
        crop_view = findViewById(R.id.crop_view);

        VideoData videodata = (VideoData) getIntent().getSerializableExtra("videodata");
        index = getIntent().getIntExtra("index", 0);
        // If the theme cannot be read, the error is only logged and no fixed ratio is set; the
        // image still loads.
        try {
            JSONObject theme = VideoMakerActivity.ReadTheme(videodata.getDirPath());
            crop_view.setFixedAspectRatio(theme.getInt("width"), theme.getInt("height"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Low-RAM devices decode the photo at most 720 px on its longer side and others at 1080,
        // to bound memory.
        crop_view.setImageBitmap(Util.CreateFilePathBitmap(getIntent().getStringExtra("mUrl"), Util.isLowEndDevice(this) ? 720 : 1080));

        findViewById(R.id.top_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without setResult, so the caller receives RESULT_CANCELED and no path.
                finish();
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time in the name keeps repeated crops of one slot from overwriting each
                // other.
                File file = new File(MyApplication.video_temp_path, "crop_" + index + "_" + System.currentTimeMillis() + ".jpg");
                // try-with-resources closes the file before the result is set; JPEG quality is 95
                // of 100.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    crop_view.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(CropActivity.this, "Photo could not be saved", Toast.LENGTH_LONG).show();
                    // On a write failure the activity stays open and no result is set.
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("cropUrl", file.getAbsolutePath()));
                finish();
            }
        });
    }
}
