/*
 * Carries the tapped frame's id and archive URL; Landscape fills it on each tap, and DownloadDone
 * reads both to name the local folder and fetch the archive.
 */
package com.valrelin.anniversaryvideomaker.photoframe;

import java.io.Serializable;

public class FrameDetails implements Serializable {
    String ZipURLs;
    String FrameID;

    public String getFrameID() {
        return FrameID;
    }

    public void setFrameID(String frameID) {
        FrameID = frameID;
    }

    public String getZipURLs() {
        return ZipURLs;
    }

    public void setZipURLs(String zipURLs) {
        ZipURLs = zipURLs;
    }
}
