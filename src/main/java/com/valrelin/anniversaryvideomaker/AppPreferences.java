/*
 * Keeps one private SharedPreferences file behind a process-wide instance; callers reach it
 * through getInstance and write the rating flag with setAppRate.
 */
package com.valrelin.anniversaryvideomaker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the rating prompt is still wanted.
 */
public class AppPreferences {
    private static AppPreferences instance;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            // The instance is built from the application context on the first call, so holding it
            // in a static field keeps no activity alive.
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public void setAppRate(boolean appRate) {
        // apply() updates the in-memory value at once and writes to disk in the background,
        // without reporting failure.
        preferences.edit().putBoolean("app_rate", appRate).apply();
    }
}
