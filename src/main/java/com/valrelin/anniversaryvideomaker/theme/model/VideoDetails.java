/*
 * Serializable bean describing one video entry: an ID, thumbnail and zip URL strings, a length in
 * seconds, width, height, and the Hide and Premium integers. Its fields are package-private and
 * are read and written through the matching getters and setters.
 */
package com.valrelin.anniversaryvideomaker.theme.model;

import java.io.Serializable;

public class VideoDetails implements Serializable {

    String VideoID;
    String ThumbURLs;
    String ZipURLs;
    /**
     * Unlike VideoData's duration, this is a primitive int, so an unset length reads as 0 rather
     * than falling back to 10.
     */
    int VideoSecond;
    int Width;
    int Height;
    int Hide;
    int Premium;

    public String getVideoID() {
        return VideoID;
    }

    public void setVideoID(String videoID) {
        VideoID = videoID;
    }

    public String getThumbURLs() {
        return ThumbURLs;
    }

    public void setThumbURLs(String thumbURLs) {
        ThumbURLs = thumbURLs;
    }

    public String getZipURLs() {
        return ZipURLs;
    }

    public void setZipURLs(String zipURLs) {
        ZipURLs = zipURLs;
    }

    public int getVideoSecond() {
        return VideoSecond;
    }

    public void setVideoSecond(int videoSecond) {
        VideoSecond = videoSecond;
    }

    public int getWidth() {
        return Width;
    }

    public void setWidth(int width) {
        Width = width;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public int getHide() {
        return Hide;
    }

    public void setHide(int hide) {
        Hide = hide;
    }

    public void setPremium(int premium) {
        Premium = premium;
    }

    public int getPremium() {
        return Premium;
    }
}
