package com.valrelin.anniversaryvideomaker.photoeditor.crop;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.photoeditor.ToolActivity;

/** The user drags a free crop rectangle over the picture; Done keeps what is inside it. */
public class CropActivity extends ToolActivity {
    CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolView(R.layout.editor_crop_activity, "Crop");
        cropImageView = findViewById(R.id.crop_image_view);
        cropImageView.setFixedAspectRatio(0, 0);
        cropImageView.setImageBitmap(bitmap);
    }

    @Override
    public Bitmap result() {
        return cropImageView.getCroppedBitmap();
    }
}
