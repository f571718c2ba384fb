/*
 * Wraps one private preferences file in a lazily built single instance that writes ints and reads
 * any stored value by key.
 */
package com.valrelin.anniversaryvideomaker.slideshow.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's shared preferences.
 */
public class SharedPrefs {
    private static SharedPrefs instance;
    private final SharedPreferences preferences;

    private SharedPrefs(Context context) {
        preferences = context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the instance holds no activity.
            instance = new SharedPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public <T> T getValue(String key, Class<T> type, T defaultValue) {
        Object value = preferences.getAll().get(key);
        // A missing key returns the default; a stored value of another type makes cast throw
        // ClassCastException.
        return value == null ? defaultValue : type.cast(value);
    }
}
