/*
 * Loads a standard-size banner into a caller's LinearLayout and shows that layout only once an ad
 * has loaded. BannerKey must run before Installation, because it sets the static ad unit id that
 * Installation reads. The single shared instance holds no state of its own.
 */
package com.valrelin.anniversaryvideomaker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Loads a banner ad into a screen's banner slot; the slot is hidden when no ad comes.
 */
public final class BannerUtils {
    public static String mBannerKey;
    public static BannerUtils mBannerUtils;

    public static BannerUtils BannerKey() {
        // The id is reread from remote config on every call, so a value activated since the last
        // call is used for the next banner.
        mBannerKey = MyApplication.firebaseRemoteConfig.getString("BannerAd");
        if (mBannerUtils == null) {
            mBannerUtils = new BannerUtils();
        }
        return mBannerUtils;
    }

    public void Installation(Activity activity, LinearLayout mBannerAdView) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(mBannerKey);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Clearing the slot first means it holds only this banner, even if an earlier load
                // had already added one.
                mBannerAdView.removeAllViews();
                mBannerAdView.addView(adView);
                mBannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // On failure the slot is hidden, so the screen keeps no empty gap where the banner
                // would be.
                mBannerAdView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
