/*
 * Holds shared static strings and the three public folders where finished statuses, slideshows and
 * framed photos are saved. Each folder getter builds the path under the matching public media
 * directory and creates it if needed, so callers can list or write at once.
 */
package com.valrelin.anniversaryvideomaker;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;

/**
 * App-wide constants and the public folders the app saves into.
 */
public class GeneralValues {
    public static Typeface txtface;
    public static String FontStyle = "fonts/font.ttf";
    public static String package_name = "https://play.google.com/store/apps/details?id=com.valrelin.anniversaryvideomaker";
    public static String marriage_package_name = "https://play.google.com/store/apps/developer?id=Valrelin";
    public static String share_string = "Make anniversary status videos, slideshows and photo frames with this app: ";
    public static int imagepostion = 0;

    public static File GetStatus() {
        return folder(Environment.DIRECTORY_MOVIES, "Anniversary Status Maker");
    }

    public static File GetSlideshow() {
        return folder(Environment.DIRECTORY_MOVIES, "Anniversary Slideshow Maker");
    }

    public static File GetPhoto() {
        return folder(Environment.DIRECTORY_PICTURES, "Anniversary Photo Frame");
    }

    private static File folder(String type, String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(type), name);
        // mkdirs returns false when the folder already exists; the result is not checked, so the
        // File is returned either way.
        dir.mkdirs();
        return dir;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density: at density 2.75, 16 dp gives round(44.0) = 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
