/*
 * Read-only record for one frame listed under Frame/Landscape in Firebase: thumbnail and archive
 * URLs, frame size, a mask rectangle, flags and a download count, all exposed through getters
 * only.
 */
package com.valrelin.anniversaryvideomaker.photoframe;

import java.io.Serializable;

public class FrameModel implements Serializable {
    public String getFid() {
        return fid;
    }

    /**
     * String fields start empty rather than null.
     */
    private String fid = "";
    private String fthumb = "";
    private String fzip = "";
    /**
     * Landscape divides by fwidth to size thumbnails, so a zero width there throws
     * ArithmeticException.
     */
    private int fwidth;
    private int fheight;
    private int maskx;
    private int masky;
    private int maskw;
    private int maskh;
    private int fhide;
    private int fpaid;
    /**
     * Shown as the card's download counter, and raised by one on the server after each completed
     * download.
     */
    private int fdownload;

    public String getFthumb() {
        return fthumb;
    }

    public String getFzip() {
        return fzip;
    }

    public int getFwidth() {
        return fwidth;
    }

    public int getFheight() {
        return fheight;
    }

    public int getMaskx() {
        return maskx;
    }

    public int getMasky() {
        return masky;
    }

    public int getMaskw() {
        return maskw;
    }

    public int getMaskh() {
        return maskh;
    }

    public int getFhide() {
        return fhide;
    }

    public int getFpaid() {
        return fpaid;
    }

    public int getFdownload() {
        return fdownload;
    }
}
