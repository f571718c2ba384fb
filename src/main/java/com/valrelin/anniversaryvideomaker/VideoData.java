package com.valrelin.anniversaryvideomaker;

import android.net.Uri;

/**
 * A saved video: its file path and its media store Uri.
 */
public class VideoData {
    public String Data;
    public Uri VideoUri;

    public VideoData(String Data, Uri VideoUri) {
        this.Data = Data;
        this.VideoUri = VideoUri;
    }
}
