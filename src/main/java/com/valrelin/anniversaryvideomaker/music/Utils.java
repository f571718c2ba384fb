package com.valrelin.anniversaryvideomaker.music;

import java.util.Locale;

public class Utils {

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour on: 65,000 gives "01:05".
     */
    public static String durationToTime(int ms) {
        int seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
