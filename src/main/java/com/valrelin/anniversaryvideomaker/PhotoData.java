package com.valrelin.anniversaryvideomaker;

import android.net.Uri;

/**
 * A saved photo: its file path and its media store Uri.
 */
public class PhotoData {
    public String Data;
    public Uri PhotoUri;

    public PhotoData(String Data, Uri PhotoUri) {
        this.Data = Data;
        this.PhotoUri = PhotoUri;
    }
}
