// Stand-in for mobile-ffmpeg's Config: holds the global log callback.
package com.arthenica.mobileffmpeg;

public class Config {
    static volatile LogCallback logCallback;

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }
}
