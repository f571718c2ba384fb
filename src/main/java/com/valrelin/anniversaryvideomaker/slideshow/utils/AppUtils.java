/*
 * Deletes the files found directly in the app's Edit Photo pictures folder.
 */
package com.valrelin.anniversaryvideomaker.slideshow.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppUtils {
    /**
     * Removes the photos the editor saved for the previous slideshow.
     */
    public static void DeleteEditImage(Context context) {
        // listFiles returns null if the folder is missing, and then nothing is deleted; subfolders
        // that are not empty are left in place.
        File[] files = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Edit Photo").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
