/*
 * Keeps one shared native ad loader that tries to have an ad ready before it is asked for.
 * Installation gives a cached ad to the callback at once and starts loading the next one, or marks
 * the request pending so onNativeAdLoaded delivers the ad when it arrives. The ad unit id is
 * reread from Firebase Remote Config on each NativeKey call.
 */
package com.valrelin.anniversaryvideomaker;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

public final class NativeUtils {
    public static String mNativeKey;

    public NativeAd mNativeAd;
    public AdLoader mAdLoader;
    public boolean mAdFailedToLoad = false;
    public boolean pendingAdShow = false;

    public static NativeUtils mNativeUtils;
    public AdsCallback mAdsCallback;

    public static NativeUtils NativeKey() {
        mNativeKey = MyApplication.firebaseRemoteConfig.getString("NativeAd");
        if (mNativeUtils == null) {
            mNativeUtils = new NativeUtils();
        }
        return mNativeUtils;
    }

    public void Installation(Context context, AdsCallback adsCallback) {
        this.mAdsCallback = adsCallback;
        if (mNativeAd != null) {
            mAdFailedToLoad = false;
            pendingAdShow = false;
            adsCallback.onAdShow(mNativeAd);
            NativeAdLoad(context, mNativeKey);
        } else {
            mAdFailedToLoad = false;
            pendingAdShow = true;
            NativeAdLoad(context, mNativeKey);
        }
    }

    /**
     * With show false, a cached ad is not delivered and nothing is loaded; without a cached ad the
     * request is still marked pending, so a load started elsewhere will deliver to this callback.
     */
    public void Installation(Context context, AdsCallback adsCallback, Boolean show) {
        this.mAdsCallback = adsCallback;
        if (mNativeAd != null) {
            mAdFailedToLoad = false;
            pendingAdShow = false;
            if (show) {
                adsCallback.onAdShow(mNativeAd);
                NativeAdLoad(context, mNativeKey);
            }
        } else {
            mAdFailedToLoad = false;
            pendingAdShow = true;
            if (show) {
                NativeAdLoad(context, mNativeKey);
            }
        }
    }

    public void NativeAdLoad(Context context, String nativeKey) {
        AdLoader.Builder builder = new AdLoader.Builder(context, nativeKey);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {

                // The newest ad replaces the cached one even when no callback is waiting for it.
                mNativeAd = nativeAd;
                if (mAdsCallback != null && pendingAdShow) {
                    mAdFailedToLoad = false;
                    pendingAdShow = false;
                    mAdsCallback.onAdShow(nativeAd);
                    // A new load starts right after delivery, so the next caller can find an ad
                    // cached.
                    NativeAdLoad(context, NativeUtils.mNativeKey);
                }
            }
        });
        mAdLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failure triggers one retry; a second failure in a row stops there until
                // Installation or a delivered load clears mAdFailedToLoad.
                if (!mAdFailedToLoad) {
                    mAdFailedToLoad = true;
                    NativeAdLoad(context, NativeUtils.mNativeKey);
                }
            }
        }).build();
        if (mAdLoader == null || mAdLoader.isLoading()) {

        } else {
            mAdLoader.loadAd(new AdRequest.Builder().build());
        }
    }


    public interface AdsCallback {
        void onAdShow(NativeAd ad);
    }
}
