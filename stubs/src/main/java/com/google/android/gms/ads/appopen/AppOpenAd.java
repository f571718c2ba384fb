// Stand-in for Google Mobile Ads' AppOpenAd: only the type, as AppOpenManager holds one.
package com.google.android.gms.ads.appopen;

public abstract class AppOpenAd {
}
