/*
 * Holds one entry of the Theme node, filled by Firebase's getValue in ListThemeActivity and read
 * only through its getters.
 */
package com.valrelin.anniversaryvideomaker.theme;

import java.io.Serializable;

public class ThemeModel implements Serializable {

    /**
     * Strings start empty and ints start at 0, so a key missing from the record reads as empty or
     * 0; a vhide of 0 means the theme is listed.
     */
    private String vid = "";
    private String vthumb = "";
    private String vzip = "";
    private int vwidth;
    private int vheight;
    private int vdownload;
    private int vhide;
    private int vpaid;
    private int vtime;

    public String getVid() {
        return vid;
    }

    public String getVthumb() {
        return vthumb;
    }

    public String getVzip() {
        return vzip;
    }

    public int getVwidth() {
        return vwidth;
    }

    public int getVheight() {
        return vheight;
    }

    public int getVhide() {
        return vhide;
    }

    public int getVpaid() {
        return vpaid;
    }

    public int getVdownload() {
        return vdownload;
    }

    public int getVtime() {
        return vtime;
    }
}
