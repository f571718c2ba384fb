/*
 * Hosts the three frame categories in a ViewPager2 with a custom tab bar, and turns a picked photo
 * into a cropped bitmap for the frame editor. Tab taps and page changes both end in selectTab,
 * which restyles all three tabs. The fragments open the gallery through the static easyImage built
 * here; the result returns to onActivityResult, which sends the first picked photo to UCrop, and
 * the crop result is decoded, stored in MyApplication.CropBitmap and followed by an interstitial
 * before PhotoFrameActivity starts.
 */
package com.valrelin.anniversaryvideomaker.photoframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.valrelin.anniversaryvideomaker.BannerUtils;
import com.valrelin.anniversaryvideomaker.InterstitialUtils;
import com.valrelin.anniversaryvideomaker.MyApplication;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.theme.Util;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

public class ListFramesActivity extends AppCompatActivity  implements View.OnClickListener {

    public TextView top_bar_title_text;

    ImageView img_square;
    ImageView img_portrait;
    ImageView img_landscape;
    TextView txt_square;
    TextView txt_portrait;
    TextView txt_landscape;
    LinearLayout ll_square_back;
    LinearLayout ll_portrait_back;
    LinearLayout ll_landscape_back;
    SlidePagerAdapter slidePagerAdapter;
    ViewPager2 viewpager;

    public LinearLayout mBannerAdView;

    /**
     * Static so the category fragments can open the gallery; it is null before the first onCreate
     * and replaced on each later one.
     */
    public static EasyImage easyImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_list_activity);

        mBannerAdView = findViewById(R.id.ll_banner_adview);
        BannerUtils.BannerKey().Installation(this, mBannerAdView);

        top_bar_title_text = findViewById(R.id.top_bar_title_text);

        findViewById(R.id.ll_square).setOnClickListener(this);
        findViewById(R.id.ll_portrait).setOnClickListener(this);
        findViewById(R.id.ll_landscape).setOnClickListener(this);
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);

        img_square = findViewById(R.id.img_square);
        img_portrait = findViewById(R.id.img_portrait);
        img_landscape = findViewById(R.id.img_landscape);

        txt_square = findViewById(R.id.txt_square);
        txt_portrait = findViewById(R.id.txt_portrait);
        txt_landscape = findViewById(R.id.txt_landscape);

        ll_square_back = findViewById(R.id.ll_square_back);
        ll_portrait_back = findViewById(R.id.ll_portrait_back);
        ll_landscape_back = findViewById(R.id.ll_landscape_back);

        viewpager = findViewById(R.id.viewpager);
        // Swiping is off, so pages change only through the tab taps handled in onClick.
        viewpager.setUserInputEnabled(false);
        // All three pages stay laid out, so frames that reach a page off screen show on its tab.
        viewpager.setOffscreenPageLimit(2);

        slidePagerAdapter = new SlidePagerAdapter(this);
        // Adding order fixes the positions used by onPageSelected and onClick: 0 Square, 1
        // Portrait, 2 Landscape.
        slidePagerAdapter.AddFragment(new Square());
        slidePagerAdapter.AddFragment(new Portrait());
        slidePagerAdapter.AddFragment(new Landscape());
        viewpager.setAdapter(slidePagerAdapter);

        viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, @Px int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0) {
                    selectTab(img_square, txt_square, ll_square_back);
                } else if (position == 1) {
                    selectTab(img_portrait, txt_portrait, ll_portrait_back);
                } else if (position == 2) {
                    selectTab(img_landscape, txt_landscape, ll_landscape_back);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // Several photos may be picked, but onActivityResult crops only the first; picks are not
        // copied to the public gallery.
        easyImage = new EasyImage.Builder(this).setCopyImagesToPublicGalleryFolder(false).setFolderName("EasyImage sample").allowMultiple(true).build();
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

    /**
     * createFragment returns the instances added in onCreate rather than new ones, so each
     * position maps to the same fragment object.
     */
    private class SlidePagerAdapter extends FragmentStateAdapter {
        private final List<Fragment> list_fragment = new ArrayList<>();

        public SlidePagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        public void AddFragment(Fragment fragment) {
            list_fragment.add(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return list_fragment.get(position);
        }

        @Override
        public int getItemCount() {
            return list_fragment.size();
        }
    }

    /**
     * Clears every tab's highlight, label and white tint, then applies them only to the given tab;
     * img may be null, but txt and background may not.
     */
    public void selectTab(ImageView img, TextView txt, LinearLayout background) {
        ll_square_back.setBackground(getResources().getDrawable(R.drawable.home_selected_drawable));
        img_square.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_portrait.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_landscape.setColorFilter(getResources().getColor(R.color.colorAccent1));
        txt_square.setVisibility(View.GONE);
        txt_portrait.setVisibility(View.GONE);
        txt_landscape.setVisibility(View.GONE);
        ll_square_back.setBackground(null);
        ll_portrait_back.setBackground(null);
        ll_landscape_back.setBackground(null);
        background.setBackground(getResources().getDrawable(R.drawable.home_selected_drawable));

        txt.setVisibility(View.VISIBLE);
        if (img != null) {
            img.setColorFilter(getResources().getColor(R.color.whites));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Changing the item fires onPageSelected, which restyles the tabs.
        if (id == R.id.ll_square) {
            viewpager.setCurrentItem(0);
        } else if (id == R.id.ll_portrait) {
            viewpager.setCurrentItem(1);
        } else if (id == R.id.ll_landscape) {
            viewpager.setCurrentItem(2);
        } else if (id == R.id.top_bar_back_button) {
            // The top bar's back button acts as the system back key.
            onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result first passes through EasyImage; the crop result is then checked separately
        // below by its request code.
        easyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onMediaFilesPicked(@NonNull MediaFile[] mediaFiles, @NonNull MediaSource mediaSource) {

                // An empty pick shows a message and starts no crop.
                if (mediaFiles.length > 0) {
                    // The output goes to SampleCropImage in the cache folder, overwriting the
                    // previous crop.
                    Uri sourceUri = Uri.fromFile(new File(mediaFiles[0].getFile().toString()));
                    UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), "SampleCropImage")));
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(getResources().getColor(R.color.colorAccent1));
                    options.setStatusBarColor(getResources().getColor(R.color.colorAccent1));
                    options.setRootViewBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    uCrop.withOptions(options);
                    uCrop.start(ListFramesActivity.this);
                } else {
                    Toast.makeText(ListFramesActivity.this, "Not Found", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onImagePickerError(@NonNull Throwable throwable, @NonNull MediaSource mediaSource) {
                // A picker error is only logged; no message reaches the user.
                throwable.printStackTrace();
            }

            @Override
            public void onCanceled(@NonNull MediaSource mediaSource) {
            }
        });

        if (requestCode == UCrop.REQUEST_CROP) {
            // Only a successful crop that carries result data goes on.
            if (resultCode == RESULT_OK && data != null) {
                try {
                    // A missing output URI ends here with no message.
                    if (UCrop.getOutput(data) != null) {
                        // Decoded at 720 on low-end devices and 1080 otherwise; a null or recycled
                        // bitmap asks the user to pick again.
                        Bitmap croppedBitmap = Util.CreateURIBitmap(ListFramesActivity.this, UCrop.getOutput(data), Util.isLowEndDevice(ListFramesActivity.this) ? 720 : 1080, false);
                        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                            // Posted to the main looper, so storing the bitmap and showing the ad
                            // run after onActivityResult returns.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.CropBitmap.put("CropBitmap", croppedBitmap);
                                    InterstitialUtils.InterstitialKey().Installation(ListFramesActivity.this, new InterstitialUtils.AdsCallback() {
                                        @Override
                                        public void onAdClosed() {

                                            // PhotoFrameActivity is started from the interstitial
                                            // callback's onAdClosed, after CropBitmap holds the
                                            // new crop.
                                            Intent intent = new Intent(ListFramesActivity.this, PhotoFrameActivity.class);
                                            startActivity(intent);

                                        }
                                    },true);

                                }
                            });

                        } else {
                            Toast.makeText(ListFramesActivity.this, R.string.please_reselect_photo_tip, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(ListFramesActivity.this, R.string.please_reselect_photo_tip, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
