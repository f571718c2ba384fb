// Stand-in for Google Mobile Ads' InterstitialAd: load serves the ad a test queued with serveNext, else fails with "no fill"; a shown ad stays up until the test calls dismiss().
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayDeque;

public class InterstitialAd {
    private static final ArrayDeque<InterstitialAd> served = new ArrayDeque<>();
    private FullScreenContentCallback callback;

    /** Test hook: the next interstitial load delivers this ad. */
    public static void serveNext(InterstitialAd ad) {
        served.add(ad);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        InterstitialAd ad = served.poll();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad != null) loadCallback.onAdLoaded(ad);
            else loadCallback.onAdFailedToLoad(LoadAdError.NO_FILL);
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
        });
    }

    /** Test hook: the user closes the shown ad. */
    public void dismiss() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
