/*
 * Holds one sticker's image URL, which stays an empty string until it is set.
 */
package com.valrelin.anniversaryvideomaker.sticker;

import java.io.Serializable;

public class StickerModel implements Serializable {
    private String turl = "";

    public String getTurl() {
        return turl;
    }
}
