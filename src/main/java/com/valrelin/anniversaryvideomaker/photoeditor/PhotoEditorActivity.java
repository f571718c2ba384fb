/*
 * Shows one photo in a container sized to its pixel dimensions, lets the user pass it through
 * crop, adjust and effect screens, add text through a fragment, and lay image stickers over it,
 * then saves the result as a PNG. The bitmap moves between screens through MyApplication under a
 * key. onClick puts the current bitmap under the tool's key and starts the tool for a result, and
 * onActivityResult reads that same key back and redraws through OfflineLoad. Stickers are added to
 * the container, and mCurrentView marks the one in edit mode. Save and share first leave edit
 * mode, then run an AsyncTask whose background step calls createfinalbitmap to snapshot the
 * container.
 */
package com.valrelin.anniversaryvideomaker.photoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valrelin.anniversaryvideomaker.AppOpenManager;
import com.valrelin.anniversaryvideomaker.GeneralValues;
import com.valrelin.anniversaryvideomaker.InterstitialUtils;
import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.photoeditor.adjust.AdjustActivity;
import com.valrelin.anniversaryvideomaker.photoeditor.crop.CropActivity;
import com.valrelin.anniversaryvideomaker.photoeditor.effect.EffectActivity;
import com.valrelin.anniversaryvideomaker.photoeditor.text.TextEditorFragment;
import com.valrelin.anniversaryvideomaker.photoeditor.text.TextStickerView;
import com.valrelin.anniversaryvideomaker.sticker.ListStickerActivity;
import com.valrelin.anniversaryvideomaker.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * One onClick handles the top bar buttons and all five tool tabs, each told apart by view id.
 */
public class PhotoEditorActivity extends AppCompatActivity implements View.OnClickListener 
{
    /**
     * Filled in onCreate: the full screen width, and the screen height less two "fivezero"
     * dimensions.
     */
    int display_width, display_height;
    /**
     * MediaStore image collection on the external volume; the pre-R save branches insert their
     * rows here.
     */
    public Uri mCollection;
    /**
     * The bitmap being edited. It is put under a tool's key before that tool starts, and replaced
     * by the tool's result when it returns OK.
     */
    Bitmap image_bitmap;
    public int textSizeIndex, textColorIndex;
    public Typeface fontTypeface;
    public String textFontName;
    public RelativeLayout llTop;
    Intent resultIntent;
    /**
     * Set to 1 for adjust, 2 for effect and 3 after a slideshow save; crop, text and sticker taps
     * leave it unchanged.
     */
    int ActIntent;
    ImageView imgFrame, img_crop, img_adjust, img_effect, img_text, img_sticker;
    LinearLayout ll_crop_back, ll_adjust_back, ll_effect_back, ll_text_back, ll_sticker_back;
    TextView txt_crop, txt_adjust, txt_effect, txt_text, txt_sticker;
    /**
     * Static, so it is shared by every instance of this activity; while it is null,
     * cancelTextStickerTouch does nothing.
     */
    public static TextStickerView activeTextStickerView;

    /**
     * The "photo_frame" extra. Only the exact string "yes" shows the share button and saves to the
     * public frame folder; any other value takes the slideshow save path.
     */
    String isPhotoFrame;
    public EasyImage easyImage;
    /**
     * Image stickers in stacking order, with the last entry treated as the top one.
     */
    private ArrayList<View> mViews;

    /**
     * The one image sticker in edit mode, or null before any sticker is added.
     */
    private StickerView mCurrentView;
    /**
     * Request codes matched in onActivityResult; the sticker picker uses the literal 101 instead.
     */
    public final int RESULT_CROP_IMAGE = 300;
    public final int RESULT_ADJUST_IMAGE = 200;
    public final int RESULT_EFFECT_IMAGE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_photo_activity);
        // API 29 and up name the external volume explicitly; older releases use the fixed external
        // content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            mCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        mViews = new ArrayList<>();

        image_path = getIntent().getStringExtra("image_path");
        isPhotoFrame = getIntent().getStringExtra("photo_frame");

        llTop = (RelativeLayout) findViewById(R.id.llTop);
        imgFrame = (ImageView) findViewById(R.id.imgFrame);

        // The dimension is converted to pixels by density. For example, if it resolves to 150 px
        // on a 2400 px tall screen, display_height is 2400 - 300 = 2100.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int bottomPadding = Math.round(getResources().getDimension(R.dimen.fivezero));
        int topPadding = Math.round(getResources().getDimension(R.dimen.fivezero));
        display_height = (displayMetrics.heightPixels - (bottomPadding + topPadding));
        display_width = displayMetrics.widthPixels;
        // Builds the photo picker helper: picked images are not copied to a public gallery folder,
        // and several can be picked at once.
        easyImage = new EasyImage.Builder(this)
                .setCopyImagesToPublicGalleryFolder(false)
                .setFolderName("EasyImage sample")
                .allowMultiple(true)
                .build();
        // The starting bitmap comes from the application under "EditBitmap". If it is null or
        // recycled, OfflineLoad shows a toast and finishes the activity.
        image_bitmap = MyApplication.MyApp().GetBitmap("EditBitmap");
        OfflineLoad(image_bitmap);
        // Any touch on the container takes the current sticker out of edit mode; onCanvasTouch
        // returns false, so the touch is not consumed.
        llTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onCanvasTouch(view, motionEvent);
            }
        });

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_next_button).setOnClickListener(this);
        if (isPhotoFrame.equals("yes")) {
            findViewById(R.id.top_bar_share_button).setVisibility(View.VISIBLE);
            findViewById(R.id.top_bar_share_button).setOnClickListener(this);
        }
        findViewById(R.id.ll_crop).setOnClickListener(this);
        findViewById(R.id.ll_adjust).setOnClickListener(this);
        findViewById(R.id.ll_effect).setOnClickListener(this);
        findViewById(R.id.ll_text).setOnClickListener(this);
        findViewById(R.id.ll_sticker).setOnClickListener(this);

        ll_crop_back = (LinearLayout) findViewById(R.id.ll_crop_back);
        ll_adjust_back = (LinearLayout) findViewById(R.id.ll_adjust_back);
        ll_effect_back = (LinearLayout) findViewById(R.id.ll_effect_back);
        ll_text_back = (LinearLayout) findViewById(R.id.ll_text_back);
        ll_sticker_back = (LinearLayout) findViewById(R.id.ll_sticker_back);

        img_crop = (ImageView) findViewById(R.id.img_crop);
        img_adjust = (ImageView) findViewById(R.id.img_adjust);
        img_effect = (ImageView) findViewById(R.id.img_effect);
        img_text = (ImageView) findViewById(R.id.img_text);
        img_sticker = (ImageView) findViewById(R.id.img_sticker);

        txt_crop = (TextView) findViewById(R.id.txt_crop);
        txt_adjust = (TextView) findViewById(R.id.txt_adjust);
        txt_effect = (TextView) findViewById(R.id.txt_effect);
        txt_text = (TextView) findViewById(R.id.txt_text);
        txt_sticker = (TextView) findViewById(R.id.txt_sticker);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clears all five tab highlights, so no tab stays selected after returning from a tool screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        img_crop.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_adjust.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_effect.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_text.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_sticker.setColorFilter(getResources().getColor(R.color.colorAccent1));

        txt_crop.setVisibility(View.GONE);
        txt_adjust.setVisibility(View.GONE);
        txt_effect.setVisibility(View.GONE);
        txt_text.setVisibility(View.GONE);
        txt_sticker.setVisibility(View.GONE);

        ll_crop_back.setBackground(null);
        ll_adjust_back.setBackground(null);
        ll_effect_back.setBackground(null);
        ll_text_back.setBackground(null);
        ll_sticker_back.setBackground(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    String image_path = "";

    /**
     * Checks the bitmap on a worker thread, then changes the layout and image view on the UI
     * thread, since views may only be touched there. A bad bitmap ends the activity and shows
     * nothing.
     */
    public void OfflineLoad(final Bitmap frame_bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A recycled bitmap can no longer be drawn, so it is treated like a missing one.
                if (frame_bitmap != null && !frame_bitmap.isRecycled()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llTop.getLayoutParams();
                                    // The container is centred and
                                    // sized to the bitmap's exact pixel size, so a later snapshot
                                    // of llTop has the same dimensions as the bitmap.
                                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                    layoutParams.width = frame_bitmap.getWidth();
                                    layoutParams.height = frame_bitmap.getHeight();

                                    llTop.setLayoutParams(layoutParams);
                                    llTop.requestLayout();
                                    imgFrame.setImageBitmap(frame_bitmap);
                                }
                            });
                        }
                    }).start();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.please_reselect_photo_tip, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Holds the latest snapshot. It is recycled before createfinalbitmap returns, so a non-null
     * return is only a success flag and must not be drawn.
     */
    Bitmap relativelayoutbitmap = null;

    /**
     * Captures the container's drawing cache, which is the photo plus every sticker drawn on it,
     * and writes it as a PNG to path. PNG is lossless, so the quality argument of 100 has no
     * effect. The save tasks call this off the UI thread, so the cache is built, copied and
     * destroyed on the UI thread. Returns null when nothing was written: a container with no size
     * yet, or too large for a cache, gives none, or the file could not be written.
     */
    public Bitmap createfinalbitmap(RelativeLayout mainContainer, String path) {
        // Runs on the UI thread. When createfinalbitmap is itself called on the UI thread,
        // runOnUiThread runs the task at once and get() does not wait forever.
        FutureTask<Bitmap> snapshot = new FutureTask<>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                mainContainer.setDrawingCacheEnabled(true);
                mainContainer.buildDrawingCache();
                Bitmap cache = mainContainer.getDrawingCache();
                // The copy outlives destroyDrawingCache. A null cache gives a null copy, and then
                // compress throws a NullPointerException that the catch turns into saved = false.
                Bitmap copy = cache == null ? null : cache.copy(cache.getConfig(), false);
                mainContainer.destroyDrawingCache();
                mainContainer.setDrawingCacheEnabled(false);
                return copy;
            }
        });
        runOnUiThread(snapshot);
        boolean saved = false;
        FileOutputStream out = null;
        try {
            // Blocks the calling background thread until the UI thread has run the snapshot.
            relativelayoutbitmap = snapshot.get();
            out = new FileOutputStream(path);
            // compress returns false when encoding fails, and that also counts as unsaved.
            saved = relativelayoutbitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the file is released even when writing it throws.
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                // A failed close can leave the file incomplete, so it marks the save as failed.
                saved = false;
            }
        }
        // A file left half written is not kept.
        if (!saved) new File(path).delete();
        if (relativelayoutbitmap != null) relativelayoutbitmap.recycle();
        // Only a hint to the runtime to collect garbage; the copy is already freed by recycle.
        System.gc();
        return saved ? relativelayoutbitmap : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For crop, adjust and effect, a result other than RESULT_OK leaves image_bitmap as it
        // was. On OK, the bitmap is read back under the same key onClick used and redrawn.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_ADJUST_IMAGE && resultCode == Activity.RESULT_OK) {
            image_bitmap = MyApplication.MyApp().GetBitmap("Adjust");
            OfflineLoad(image_bitmap);
        } else if (requestCode == RESULT_EFFECT_IMAGE && resultCode == Activity.RESULT_OK) {
            image_bitmap = MyApplication.MyApp().GetBitmap("Effect");
            OfflineLoad(image_bitmap);
        } else if (requestCode == RESULT_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            image_bitmap = MyApplication.MyApp().GetBitmap("Crop");
            OfflineLoad(image_bitmap);
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            RequestBuilder<Drawable> thumbnailRequest = Glide
                    .with(this)
                    .load(data.getStringExtra("sticker"));
            thumbnailRequest
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide, so no sticker is
                            // added and nothing is shown.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Adding the sticker touches the view tree, so it is posted to the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addStickerFromDrawable(resource);
                                }
                            });
                            // Returning false lets Glide pass the resource on to the submit()
                            // target as usual.
                            return false;
                        }

                        public void addStickerFromDrawable(Drawable drawable) {
                            try {
                                // A drawable that is not a BitmapDrawable makes this cast throw,
                                // and the catch shows the "Image not found" toast.
                                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                                if (bm != null) {
                                    addStickerView(bm);
                                }
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .submit();
        }
    }

    @Override
    public void onBackPressed() {
        // Skipped while finishing, so no dialog is shown on an activity that is going away. The
        // dialog cannot be cancelled or dismissed by touching outside, so the user must choose
        // Cancel or Confirm. An open text editor is closed first, as its back stack entry asks.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (!isFinishing()) {
            // Uses the dark dialog theme and the exit layout, which must contain btn_cancel and
            // btn_confirm.
            final Dialog dialog = new Dialog(PhotoEditorActivity.this, R.style.DarkDialogTheme);
            dialog.setContentView(R.layout.dilaog_exit);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.top_bar_share_button) {
            // Before any capture, the current sticker leaves edit mode and the active text sticker
            // gets a cancel event, so neither is captured mid-edit.
            clearCurrentEdit();
            cancelTextStickerTouch();
            new SharePhoto().execute("");
        } else if (id == R.id.top_bar_next_button) {
            clearCurrentEdit();
            cancelTextStickerTouch();
            if (isPhotoFrame.equals("yes")) {
                new PhotoFrameEditor().execute("");
            } else {
                new SlideshowPhotoEditor().execute("");
            }
        } else if (id == R.id.ll_crop) {
            // Stores the current bitmap under "Crop" before the ad. CropActivity starts only from
            // onAdClosed, so the crop screen waits on the ad callback.
            selectTab(img_crop, txt_crop, ll_crop_back);
            MyApplication.MainBitmap.put("Crop", image_bitmap);
            InterstitialUtils.InterstitialKey().Installation(this, new InterstitialUtils.AdsCallback() {
                @Override
                public void onAdClosed() {
                    Intent intent_crop = new Intent(PhotoEditorActivity.this, CropActivity.class);
                    startActivityForResult(intent_crop, RESULT_CROP_IMAGE);
                }
            }, true);
        } else if (id == R.id.ll_adjust) {
            ActIntent = 1;
            selectTab(img_adjust, txt_adjust, ll_adjust_back);
            // Same pattern as crop, with the "Adjust" key that onActivityResult reads back on
            // RESULT_OK.
            MyApplication.MainBitmap.put("Adjust", image_bitmap);
            InterstitialUtils.InterstitialKey().Installation(this, new InterstitialUtils.AdsCallback() {
                @Override
                public void onAdClosed() {
                    Intent intent_adjust = new Intent(PhotoEditorActivity.this, AdjustActivity.class);
                    startActivityForResult(intent_adjust, RESULT_ADJUST_IMAGE);
                }
            }, true);
        } else if (id == R.id.ll_effect) {
            ActIntent = 2;
            selectTab(img_effect, txt_effect, ll_effect_back);
            // Same pattern as crop, with the "Effect" key.
            MyApplication.MainBitmap.put("Effect", image_bitmap);
            InterstitialUtils.InterstitialKey().Installation(this, new InterstitialUtils.AdsCallback() {
                @Override
                public void onAdClosed() {
                    Intent intent_effect = new Intent(PhotoEditorActivity.this, EffectActivity.class);
                    startActivityForResult(intent_effect, RESULT_EFFECT_IMAGE);
                }
            }, true);
        } else if (id == R.id.ll_text) {
            selectTab(img_text, txt_text, ll_text_back);
            // Opens the text editor fragment with isNewText set to false.
            showTextEditor(false);
        } else if (id == R.id.ll_sticker) {
            selectTab(img_sticker, txt_sticker, ll_sticker_back);
            // No bitmap is stored for the sticker tab; the picker returns only a sticker reference
            // under request code 101.
            InterstitialUtils.InterstitialKey().Installation(this, new InterstitialUtils.AdsCallback() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent(PhotoEditorActivity.this, ListStickerActivity.class);
                    startActivityForResult(intent, 101);
                }
            }, true);
        }
    }

    /**
     * Resets all five tabs, then highlights the one passed in. img may be null, in which case only
     * the background and label change.
     */
    public void selectTab(ImageView img, TextView txt, LinearLayout ll_back) {
        img_crop.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_adjust.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_effect.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_text.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_sticker.setColorFilter(getResources().getColor(R.color.colorAccent1));

        txt_crop.setVisibility(View.GONE);
        txt_adjust.setVisibility(View.GONE);
        txt_effect.setVisibility(View.GONE);
        txt_text.setVisibility(View.GONE);
        txt_sticker.setVisibility(View.GONE);

        ll_crop_back.setBackground(null);
        ll_adjust_back.setBackground(null);
        ll_effect_back.setBackground(null);
        ll_text_back.setBackground(null);
        ll_sticker_back.setBackground(null);

        ll_back.setBackground(getResources().getDrawable(R.drawable.selected_drawable));
        txt.setVisibility(View.VISIBLE);
        if (img != null)
            img.setColorFilter(getResources().getColor(R.color.whites));
    }

    /**
     * Slideshow save: writes the PNG to the app's own Pictures/"Edit Photo" folder and returns its
     * path to the caller, then finishes.
     */
    private class SlideshowPhotoEditor extends AsyncTask<String, Void, String> {
        Dialog dialog;
        File file;

        @Override
        protected void onPreExecute() {
            // A modal, non-cancelable progress dialog. It is dismissed in onPostExecute on both
            // success and failure.
            dialog = new Dialog(PhotoEditorActivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            View view = getLayoutInflater().inflate(R.layout.dialog_save, null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Uses a 12-hour hour with an AM/PM marker from the default locale and second
            // resolution, so two saves in the same second get the same name and the later one
            // overwrites the earlier.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssa", Locale.getDefault());
            final String currentDateAndTime = sdf.format(Calendar.getInstance().getTime());

            File folder_frame = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Edit Photo");
            if (!folder_frame.exists()) folder_frame.mkdirs();

            // The string "failed" signals an error. onPostExecute treats any non-null result as
            // failure and null as success.
            if (createfinalbitmap(llTop, folder_frame + File.separator + currentDateAndTime + ".png") == null) {
                return "failed";
            }
            file = new File(folder_frame + File.separator + currentDateAndTime + ".png");
            // Asks the media scanner to index the new file. The empty callback means nothing waits
            // for the scan to finish.
            MediaScannerConnection.scanFile(PhotoEditorActivity.this,
                    new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            dialog.dismiss();
            if (strFromDoInBg != null) {
                Toast.makeText(PhotoEditorActivity.this, "Photo could not be saved", Toast.LENGTH_LONG).show();
                return;
            }

            // Runs only after a successful write, so file is set here.
            ActIntent = 3;
            resultIntent = new Intent();

            // Set result and finish this Activity
            resultIntent.putExtra("update_image", file.getAbsolutePath());
            // 50 is the custom result code the caller receives, with the saved file's absolute
            // path under "update_image".
            setResult(50, resultIntent);
            finish();
        }
    }

    /**
     * Share: writes the capture to temp.png in the external cache folder, overwriting any earlier
     * share, then opens the system share chooser.
     */
    private class SharePhoto extends AsyncTask<String, Void, String> {
        Dialog dialog;
        File file;

        @Override
        protected void onPreExecute() {
            dialog = new Dialog(PhotoEditorActivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            View view = getLayoutInflater().inflate(R.layout.dialog_save, null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            if (createfinalbitmap(llTop, getExternalCacheDir() + File.separator + "temp.png") == null) {
                return "failed";
            }
            file = new File(getExternalCacheDir() + File.separator + "temp.png");
            try {
                // On R and later, only a scan broadcast is sent for the file URI. Earlier releases
                // first insert a MediaStore row and broadcast the URI that the insert returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } else {
                    long updatedDateValue = System.currentTimeMillis();
                    String filenamepath = file.getAbsolutePath();
                    long imagelength = file.length();
                    ContentValues image = new ContentValues();
                    image.put(MediaStore.Images.Media.DATA, filenamepath);
                    image.put(MediaStore.Images.Media.SIZE, imagelength);
                    image.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                    // DATE_ADDED and DATE_MODIFIED are stored in seconds, DATE_TAKEN in
                    // milliseconds; for example, 5,250 ms becomes 5 s.
                    image.put(MediaStore.Images.Media.DATE_MODIFIED, updatedDateValue / 1000L);
                    image.put(MediaStore.Images.Media.DATE_ADDED, updatedDateValue / 1000L);
                    image.put(MediaStore.Images.Media.DATE_TAKEN, updatedDateValue);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getContentResolver().insert(mCollection, image)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            dialog.dismiss();
            if (strFromDoInBg != null) {
                Toast.makeText(PhotoEditorActivity.this, "Photo could not be saved", Toast.LENGTH_LONG).show();
                return;
            }
            // Clears the app-open ad state fields before another app's chooser takes the
            // foreground.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");

                // The authority string must match a FileProvider declared in the manifest, or
                // getUriForFile throws, and that exception is only printed.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PhotoEditorActivity.this, "com.valrelin.anniversaryvideomaker.provider", file.getAbsoluteFile()));
                // The share text is the share string and the package name joined by one space.
                intent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                startActivity(Intent.createChooser(intent, "Share"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Photo frame save: writes to the public Pictures/"Anniversary Photo Frame" folder and stays
     * on this screen, showing only a toast.
     */
    private class PhotoFrameEditor extends AsyncTask<String, Void, String> {
        Dialog dialog;
        File file;

        @Override
        protected void onPreExecute() {
            dialog = new Dialog(PhotoEditorActivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            View view = getLayoutInflater().inflate(R.layout.dialog_save, null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssa", Locale.getDefault());
            final String currentDateAndTime = sdf.format(Calendar.getInstance().getTime());

            // Unlike the slideshow path, this is the shared public Pictures directory, not the
            // app's own one.
            File folder_frame = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Anniversary Photo Frame");
            if (!folder_frame.exists()) folder_frame.mkdirs();

            if (createfinalbitmap(llTop, folder_frame + File.separator + currentDateAndTime + ".png") == null) {
                return "failed";
            }

            file = new File(folder_frame + File.separator + currentDateAndTime + ".png");

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } else {
                    long updatedDateValue = System.currentTimeMillis();
                    String filenamepath = file.getAbsolutePath();
                    long imagelength = file.length();
                    ContentValues image = new ContentValues();
                    image.put(MediaStore.Images.Media.DATA, filenamepath);
                    image.put(MediaStore.Images.Media.SIZE, imagelength);
                    image.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                    image.put(MediaStore.Images.Media.DATE_MODIFIED, updatedDateValue / 1000L);
                    image.put(MediaStore.Images.Media.DATE_ADDED, updatedDateValue / 1000L);
                    image.put(MediaStore.Images.Media.DATE_TAKEN, updatedDateValue);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getContentResolver().insert(mCollection, image)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            dialog.dismiss();
            // Runs on the UI thread after the file has been written and the media broadcast sent,
            // or after the write failed.
            Toast.makeText(PhotoEditorActivity.this, strFromDoInBg == null ? "Save Successfully" : "Photo could not be saved", Toast.LENGTH_LONG).show();
        }
    }

    public final void showTextEditor(boolean isNewText) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // Each call adds a fresh fragment on top of any open one. The back stack entry lets
        // onBackPressed pop it before showing the exit dialog.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        final TextEditorFragment textEditorFragment = new TextEditorFragment();
        Bundle args = new Bundle();
        // The flag is stored under the key "isEditNot".
        args.putBoolean("isEditNot", isNewText);
        textEditorFragment.setArguments(args);
        fragmentTransaction.add(R.id.fl_texteditorfragment, textEditorFragment);
        fragmentTransaction.addToBackStack(TextEditorFragment.class.getName());
        fragmentTransaction.commit();
    }

    // Sends a cancel event so the active text sticker leaves its touch state
    public final void cancelTextStickerTouch() {
        if (activeTextStickerView == null) {
            return;
        }
        long uptimeMillis = SystemClock.uptimeMillis();
        // The event's down time is now and its event time
        // is 100 ms later, at coordinates 0,0 with no meta state, so the view drops any drag or
        // pinch it is tracking.
        activeTextStickerView.dispatchTouchEvent(MotionEvent.obtain(uptimeMillis, uptimeMillis + 100, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0));
    }

    /**
     * Safe to call before any sticker exists, since a null current view is skipped.
     */
    public void clearCurrentEdit() {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
    }

    public boolean onCanvasTouch(View v, MotionEvent motionEvent) {
        clearCurrentEdit();
        return false;
    }

    /**
     * Adds an image sticker that fills the container and makes it the only
     * sticker in edit mode.
     */
    private void addStickerView(Bitmap bitmap) {
        // The sticker gets three callbacks: delete takes it out of the list and the container,
        // edit moves edit mode to it, and top moves it to the end of mViews.
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            public void onDeleteClick() {
                try {
                    mViews.remove(stickerView);
                    llTop.removeView(stickerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onEdit(StickerView stickerView) {
                // mCurrentView is non-null here. A sticker only exists after addStickerView
                // has called setCurrentEdit, and nothing shown resets the field to null.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            public void onTop(StickerView stickerView) {
                // Only mViews is reordered here. For example, [A, B, C] with onTop(A): index 0 is
                // not 2, so A is removed and appended, giving [B, C, A]. A sticker missing from
                // the list gives index -1, and remove(-1) throws into the catch.
                int position = mViews.indexOf(stickerView);
                if (position != mViews.size() - 1) {
                    try {
                        View sticker = mViews.remove(position);
                        mViews.add(mViews.size(), sticker);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // MATCH_PARENT makes the sticker cover the whole container, so it lies in the same area
        // that createfinalbitmap captures.
        llTop.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Keeps at most one sticker in edit mode: the previous one is switched off before the new one
     * is switched on.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            try {
                mCurrentView.setInEdit(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.mCurrentView = stickerView;
        this.mCurrentView.setInEdit(true);
    }
}
