// Stand-in for mobile-ffmpeg's LogCallback; called on the worker thread.
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
