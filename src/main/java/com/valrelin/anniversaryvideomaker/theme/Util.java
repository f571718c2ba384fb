/*
 * Static helpers for network and file checks, path and command strings, and image decoding that
 * shrinks large images before loading them. CreateURIBitmap and CreateFilePathBitmap follow the
 * same two-pass pattern. A bounds-only decode fills outWidth and outHeight, sampleSize turns those
 * into a power-of-two divisor, and a second decode loads the reduced bitmap.
 */
package com.valrelin.anniversaryvideomaker.theme;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers shared by the theme list, the video maker and the photo frame pages.
 */
public class Util {

    /**
     * Returns true only when there is an active network that reports itself connected; with no
     * active network getActiveNetworkInfo gives null and this returns false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static String Generate_Real_Path(String dir, String name) {
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * The 7-Zip command that unpacks zip into dir, overwriting what is there.
     */
    public static String ZiptoUnZip(String zip, String dir) {
        // Only builds the string; 7-Zip expects the output directory joined to -o with no space
        // between them.
        return "7z x '" + zip + "' '-o" + dir + "' -aoa";
    }

    /**
     * Decodes the image at uri, halving it while its longer side is above maxSize. mutable asks
     * for a bitmap that can be drawn on.
     */
    public static Bitmap CreateURIBitmap(Context context, Uri uri, int maxSize, boolean mutable) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: it fills outWidth and outHeight without allocating pixels but
            // reads through the stream, which is why the uri is opened a second time below.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options, maxSize);
            options.inJustDecodeBounds = false;
            options.inMutable = mutable;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap CreateFilePathBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Doubles from 1 until the longer side divided by the sample is at most maxSize. Example:
     * 4000x3000 with maxSize 1080 tries 4000, then 2000, then 1000 and returns 4, so the bitmap
     * decodes at about 1000x750. An image already within maxSize gets 1.
     */
    private static int sampleSize(BitmapFactory.Options options, int maxSize) {
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
            sample *= 2;
        }
        return sample;
    }

    public static boolean isLowEndDevice(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }

    /**
     * Plain concatenation with no separator added, so root must end with one unless folder starts
     * with one.
     */
    public static void appendPath(StringBuilder sb, String root, String folder) {
        sb.append(root).append(folder);
    }
}
