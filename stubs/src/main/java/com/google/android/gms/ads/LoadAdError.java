// Stand-in for Google Mobile Ads' LoadAdError; NO_FILL is what every unserved load gets.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final LoadAdError NO_FILL = new LoadAdError("No fill.");

    public LoadAdError(String message) {
        super(message);
    }
}
