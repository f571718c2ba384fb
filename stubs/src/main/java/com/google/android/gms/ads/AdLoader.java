// Stand-in for Google Mobile Ads' AdLoader (not served here): a load serves the ad a test queued with serveNext, else fails with "no fill"; results come on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayDeque;

public class AdLoader {
    private static final ArrayDeque<NativeAd> served = new ArrayDeque<>();
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;
    private boolean loading;

    /** Test hook: the next native ad load delivers this ad. */
    public static void serveNext(NativeAd ad) {
        served.add(ad);
    }

    AdLoader(NativeAd.OnNativeAdLoadedListener nativeListener, AdListener adListener) {
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        NativeAd ad = served.poll();
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (ad != null) {
                if (nativeListener != null) nativeListener.onNativeAdLoaded(ad);
                if (adListener != null) adListener.onAdLoaded();
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(LoadAdError.NO_FILL);
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeListener, adListener);
        }
    }
}
