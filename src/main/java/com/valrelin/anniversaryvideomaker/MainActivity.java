/*
 * Hosts the home screen. On creation it goes full screen, counts app launches in SharedPrefs,
 * loads the shared typeface, sizes the header frame to a square and asks NativeUtils for a native
 * ad that replaces that frame when delivered. Four buttons open feature screens only through
 * InterstitialUtils, whose callback starts the activity after any ad is closed or skipped. The
 * rate, share and other-app buttons launch outside intents directly. Back presses show a rating
 * dialog instead of closing the screen.
 */
package com.valrelin.anniversaryvideomaker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valrelin.anniversaryvideomaker.photoframe.ListFramesActivity;
import com.valrelin.anniversaryvideomaker.slideshow.activity.SelectImageActivity;
import com.valrelin.anniversaryvideomaker.slideshow.utils.AppUtils;
import com.valrelin.anniversaryvideomaker.slideshow.utils.SharedPrefs;
import com.valrelin.anniversaryvideomaker.theme.ListThemeActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public FrameLayout mNativeAdview;
    FrameLayout mainframelayout;
    ImageView bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        new Gdrp(this).setGdrp();
        // Reads the stored launch count with a default of 0 and writes it back plus one, so the
        // first launch stores 1.
        SharedPrefs.getInstance(MainActivity.this)
                .putInt("count_open_app",
                        SharedPrefs.getInstance(MainActivity.this).getValue("count_open_app", Integer.class, 0).intValue() + 1);
        // Loaded here from the asset path in GeneralValues.FontStyle into a static field; MetaFont
        // loads the same path separately for each view.
        GeneralValues.txtface = Typeface.createFromAsset(getApplicationContext().getAssets(), GeneralValues.FontStyle);

        mainframelayout = (FrameLayout) findViewById(R.id.mainframelayout);
        // The cast requires the frame's parent in activity_main to be a RelativeLayout. Both sides
        // take the display width, so on a 1080-pixel-wide screen the frame becomes 1080 by 1080.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainframelayout.getLayoutParams();
        layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.height = getWindowManager().getDefaultDisplay().getWidth();
        mainframelayout.setLayoutParams(layoutParams);

        bg = (ImageView) findViewById(R.id.bg);
        bg.setImageResource(R.mipmap.bg);

        mNativeAdview = (FrameLayout) findViewById(R.id.ll_adview);

        // The ad view is built only inside onAdShow. If no ad arrives, the square frame stays
        // visible and nothing is added to the ad container here.
        NativeUtils.NativeKey().Installation(this, new NativeUtils.AdsCallback() {
            @Override
            public void onAdShow(NativeAd mNativeAd) {
                // Hiding the square frame frees its space for the ad; this activity never shows it
                // again.
                mainframelayout.setVisibility(View.GONE);
                NativeAdView adView = (NativeAdView) LayoutInflater.from(MainActivity.this)
                        .inflate(R.layout.nativeads, null, false).findViewById(R.id.ad_view);
                TextView placeholder = (TextView) adView.findViewById(R.id.txtplaceholder);
                // The layout's placeholder text is hidden once real ad content is being bound.
                placeholder.setVisibility(View.GONE);
                // Set the media view. Media content will be automatically populated in the media view once
                // adView.setNativeAd() is called.
                adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

                // Set other ad assets.
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_icon));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                // The headline is guaranteed to be in every NativeAd.
                ((TextView) adView.getHeadlineView()).setText(mNativeAd.getHeadline());

                // These assets aren't guaranteed to be in every NativeAd, so it's important to
                // check before trying to display them.
                ((Button) adView.getCallToActionView()).setText(mNativeAd.getCallToAction());
                adView.getCallToActionView().setVisibility(View.VISIBLE);

                NativeAd.Image icon = mNativeAd.getIcon();

                // A missing icon uses GONE, so its space collapses. A missing rating, body or
                // advertiser uses INVISIBLE, so the other views keep their positions.
                if (icon == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                if (mNativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(mNativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (mNativeAd.getBody() == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) adView.getBodyView()).setText(mNativeAd.getBody());
                    adView.getBodyView().setVisibility(View.VISIBLE);
                }


                if (mNativeAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) adView.getAdvertiserView()).setText(mNativeAd.getAdvertiser());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }

                // Called only after every asset view is registered and filled; the finished view
                // is then attached to the container.
                adView.setNativeAd(mNativeAd);
                mNativeAdview.addView(adView);

            }
        });

        // Every button routes to onClick below, which switches on the view id.
        RelativeLayout btstatus = (RelativeLayout) findViewById(R.id.status_maker);
        btstatus.setOnClickListener(this);

        RelativeLayout btoldphoto = (RelativeLayout) findViewById(R.id.slideshow_maker);
        btoldphoto.setOnClickListener(this);

        RelativeLayout btphotoframe = (RelativeLayout) findViewById(R.id.photo_frame);
        btphotoframe.setOnClickListener(this);

        RelativeLayout btmyvideo = (RelativeLayout) findViewById(R.id.ic_my_video);
        btmyvideo.setOnClickListener(this);

        RelativeLayout btrateus = (RelativeLayout) findViewById(R.id.ic_rate_us);
        btrateus.setOnClickListener(this);

        RelativeLayout btshareapp = (RelativeLayout) findViewById(R.id.ic_share_app);
        btshareapp.setOnClickListener(this);

        LinearLayout btmarriage=(LinearLayout) findViewById(R.id.OpenMarriageApp);
        btmarriage.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.status_maker:
                // Passing true for AdsLoad makes a dismissed ad schedule the next load. The theme
                // list opens in onAdClosed: at once during the cooldown or with no ad held,
                // otherwise after the ad closes or fails to show.
                InterstitialUtils.InterstitialKey().Installation(MainActivity.this, new InterstitialUtils.AdsCallback() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(MainActivity.this, ListThemeActivity.class);
                        startActivity(intent);
                    }
                }, true);
                break;

            case R.id.slideshow_maker:
                InterstitialUtils.InterstitialKey().Installation(MainActivity.this, new InterstitialUtils.AdsCallback() {
                    @Override
                    public void onAdClosed() {
                        // Because this runs inside the callback, the cleanup and flag reset happen
                        // right before SelectImageActivity opens, not when the button is tapped.
                        AppUtils.DeleteEditImage(MainActivity.this);
                        MyApplication.isBreak = false;
                        Intent intent = new Intent(MainActivity.this, SelectImageActivity.class);
                        startActivity(intent);
                    }
                }, true);

                break;

            case R.id.photo_frame:

                InterstitialUtils.InterstitialKey().Installation(MainActivity.this, new InterstitialUtils.AdsCallback() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(MainActivity.this, ListFramesActivity.class);
                        startActivity(intent);
                    }
                }, true);

                break;

            case R.id.ic_my_video:
                InterstitialUtils.InterstitialKey().Installation(MainActivity.this, new InterstitialUtils.AdsCallback() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(MainActivity.this, MyVideoActivity.class);
                        startActivity(intent);
                    }
                }, true);

                break;

            case R.id.ic_rate_us:

                // The external links skip the interstitial and clear AppOpenManager's static ad
                // fields before another app takes over.
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                Uri uri = Uri.parse(GeneralValues.package_name);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Catching ActivityNotFoundException turns a missing handler for the URI into a
                // long toast instead of a crash.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this,
                            " unable to find market app", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.ic_share_app:

                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                // The share text is the configured message followed directly by the package_name
                // value; no separator is added here.
                String shareBody = GeneralValues.share_string + GeneralValues.package_name;
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                // Add data to the intent, the receiving app will decide
                // what to do with it.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(sharingIntent);

                break;

            case R.id.OpenMarriageApp:

                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                // Same pattern as rate-us, but opens the URI from marriage_package_name.
                Uri marriageuri = Uri.parse(GeneralValues.marriage_package_name);
                Intent opengoToMarket = new Intent(Intent.ACTION_VIEW, marriageuri);
                try {
                    startActivity(opengoToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this,
                            " unable to find market app", Toast.LENGTH_LONG).show();
                }


                break;


        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back never closes the activity directly; leaving goes through
        // the dialog's neutral button.
        showRateAppDialogIfNeeded();
    }

    private void showRateAppDialogIfNeeded() {
        // Builds and shows a fresh dialog on every Back press; no stored preference is checked
        // first.
        AlertDialog appRatingDialog = createAppRatingDialog(getString(R.string.app_name),
                getString(R.string.rate_app_message));
        appRatingDialog.show();
    }

    private AlertDialog createAppRatingDialog(String title, String message) {

        // Positive opens the store URI and records setAppRate(false); the dialog dismisses itself
        // as AlertDialog buttons do by default. Neutral calls finishAffinity, which closes this
        // activity and those below it in the task with the same affinity. There is no negative
        // button, and tapping outside only cancels the dialog.
        return new AlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.dialog_app_rate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        AppOpenManager.isShowingAd = false;
                        AppOpenManager.appOpenAd = null;
                        openAppInPlayStore(MainActivity.this);
                        AppPreferences.getInstance(getApplicationContext()).setAppRate(false);
                    }
                })

                .setNeutralButton(getString(R.string.dialog_ask_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        finishAffinity();
                    }
                })

                .setMessage(message)
                .setTitle(title)
                .create();
    }

    /**
     * Takes any Context so it can be called from outside this activity; a missing handler for the
     * parsed URI yields a toast instead of an exception.
     */
    static public void openAppInPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GeneralValues.package_name));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

}
