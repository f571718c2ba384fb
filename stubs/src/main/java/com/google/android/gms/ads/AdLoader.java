// Stand-in for Google Mobile Ads' AdLoader: a load serves the ad a test queued with serveNext, else fails with "no fill"; results come on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayDeque;

public class AdLoader {
    private static final ArrayDeque<NativeAd> served = new ArrayDeque<>();
    private NativeAd.OnNativeAdLoadedListener nativeListener;
    private AdListener adListener;
    private boolean loading;

    /** Test hook: the next native ad load delivers this ad. */
    public static void serveNext(NativeAd ad) {
        served.add(ad);
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        NativeAd ad = served.poll();
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (ad != null) nativeListener.onNativeAdLoaded(ad);
            else if (adListener != null) adListener.onAdFailedToLoad(LoadAdError.NO_FILL);
        });
    }

    public static class Builder {
        private final AdLoader loader = new AdLoader();

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            loader.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            loader.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }
}
