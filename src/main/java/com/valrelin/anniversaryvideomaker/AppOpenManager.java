package com.valrelin.anniversaryvideomaker;

import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * App-open ad state, cleared by the screens before they hand over to another app or ad.
 */
public class AppOpenManager {
    public static boolean isShowingAd = false;
    public static AppOpenAd appOpenAd = null;
}
