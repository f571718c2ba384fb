/*
 * Gates full-screen interstitial ads behind a cooldown read from Firebase Remote Config, and hands
 * control back to the caller through AdsCallback once an ad is closed or skipped. InterstitialKey
 * returns one shared instance and refreshes the ad unit key. InterstitialAdsLoad fetches an ad
 * into mInterstitialAd, and Installation either shows that ad or runs the callback at once. The
 * static mAdsLoadTime marks the start of the cooldown, and after a dismissal or a failed show
 * AdsLoadingTimer schedules the next load. Go through InterstitialKey before loading so
 * mInterstitialKey holds the key passed to InterstitialAd.load.
 */
package com.valrelin.anniversaryvideomaker;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialUtils {

    public static InterstitialUtils mInterstitialUtils;
    public static String mInterstitialKey;
    /**
     * Wall-clock milliseconds that start the cooldown; Installation skips ads until
     * InterstitialAd_Interval milliseconds have passed since this value.
     */
    public static long mAdsLoadTime;
    public InterstitialAd mInterstitialAd;

    /**
     * Limits a failed load to one automatic retry. It is set in the failure callback and cleared
     * only when Installation shows a held ad, so once it is set, later failures are not retried.
     */
    public boolean FailedAdsLoad = false;
    /**
     * Copied from the caller's AdsLoad each time an ad is shown; it decides whether a dismissal
     * schedules a reload.
     */
    public boolean RepeatAdsLoad = false;
    /**
     * Kept in a field, so the full-screen callback calls whichever callback the latest showing
     * Installation stored.
     */
    public AdsCallback mAdsCallback;

    public interface AdsCallback {
        void onAdClosed();
    }

    /**
     * Rereads the key on every call but creates the instance only once. Backdating mAdsLoadTime by
     * one interval lets the first cooldown check pass: an interval of 30000 at time 100000 gives
     * 70000, so a call at 100000 sees 30000, which is not below the interval.
     */
    public static InterstitialUtils InterstitialKey() {
        mInterstitialKey = MyApplication.firebaseRemoteConfig.getString("InterstitialAd");
        if (mInterstitialUtils == null) {
            mInterstitialUtils = new InterstitialUtils();
            mAdsLoadTime = System.currentTimeMillis() - MyApplication.firebaseRemoteConfig.getLong("InterstitialAd_Interval");
        }
        return mInterstitialUtils;
    }

    /**
     * Waits the interval less 20000 ms before loading; for example, 60000 gives a 40000 ms
     * countdown. onTick is empty, and only onFinish acts.
     */
    public static void AdsLoadingTimer(InterstitialUtils utils, Context context) {
        long Interval = MyApplication.firebaseRemoteConfig.getLong("InterstitialAd_Interval") - 20000;
        new CountDownTimer(Interval, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                utils.InterstitialAdsLoad(context);
            }

        }.start();
    }

    public void InterstitialAdsLoad(Context context) {
        // Does nothing while an ad is already held. The load is asynchronous, so onAdLoaded fills
        // mInterstitialAd later, not before this method returns.
        if (mInterstitialAd == null) {
            InterstitialAd.load(context, mInterstitialKey, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    mInterstitialAd = null;
                    // The flag lets this retry happen only once per clearing, so repeated failures
                    // do not loop.
                    if (!FailedAdsLoad) {
                        FailedAdsLoad = true;
                        InterstitialAdsLoad(context);
                    }
                }
            });
        }
    }

    /**
     * Shows the held ad once the cooldown has passed; otherwise it runs the callback at once. With
     * no ad held, it starts a load and still calls back immediately, so the caller never waits for
     * the network.
     */
    public void Installation(Activity activity, AdsCallback adsCallback, boolean AdsLoad) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mAdsLoadTime < MyApplication.firebaseRemoteConfig.getLong("InterstitialAd_Interval")) {
            mAdsCallback = adsCallback;
            mAdsCallback.onAdClosed();
            return;
        }
        if (mInterstitialAd != null) {
            FailedAdsLoad = false;
            RepeatAdsLoad = AdsLoad;
            mAdsCallback = adsCallback;
            // Both callbacks null the ad so the next Installation starts a fresh load. A failed
            // show always schedules a reload, while a dismissal does so only when RepeatAdsLoad is
            // set.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    mInterstitialAd = null;

                    if (mAdsCallback != null)
                        mAdsCallback.onAdClosed();

                    if (RepeatAdsLoad)
                        AdsLoadingTimer(InterstitialUtils.this, activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(final AdError adError) {
                    mInterstitialAd = null;

                    if (mAdsCallback != null)
                        mAdsCallback.onAdClosed();
                    AdsLoadingTimer(InterstitialUtils.this, activity);

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Stores the time Installation was called, not the moment of display, as the
                    // start of the next cooldown.
                    mAdsLoadTime = currentTime;

                }
            });

            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            mInterstitialAd.show(activity);
        } else {
            InterstitialAdsLoad(activity);
            adsCallback.onAdClosed();
        }
    }

    /**
     * Same flow as the three-argument form, gated by showAds: when showAds is false, or when no ad
     * is held, the callback at the end runs at once.
     */
    public void Installation(Activity activity, AdsCallback adsCallback, boolean showAds, boolean AdsLoad) {
        if (showAds) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mAdsLoadTime < MyApplication.firebaseRemoteConfig.getLong("InterstitialAd_Interval")) {
                mAdsCallback = adsCallback;
                mAdsCallback.onAdClosed();
                return;
            }
            if (mInterstitialAd != null) {
                FailedAdsLoad = false;
                RepeatAdsLoad = AdsLoad;
                mAdsCallback = adsCallback;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;

                        if (mAdsCallback != null)
                            mAdsCallback.onAdClosed();

                        if (RepeatAdsLoad)
                            AdsLoadingTimer(InterstitialUtils.this, activity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(final AdError adError) {
                        mInterstitialAd = null;

                        if (mAdsCallback != null)
                            mAdsCallback.onAdClosed();
                        AdsLoadingTimer(InterstitialUtils.this, activity);

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mAdsLoadTime = currentTime;

                    }
                });

                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                mInterstitialAd.show(activity);
                // Returning here keeps the final callback from firing while the ad is on screen;
                // the full-screen callback runs it on dismissal or on a failed show.
                return;
            } else {
                InterstitialAdsLoad(activity);
            }
        }
        adsCallback.onAdClosed();
    }

}
