/*
 * Serializable holder for one theme video's category, URL, directory, local video path, duration
 * and premium value, passed between screens as an Intent extra; the fields are public, so the
 * setters are optional.
 */
package com.valrelin.anniversaryvideomaker.theme.model;

import java.io.Serializable;

public class VideoData implements Serializable{
    public String Category,VideoUrl,DirPath,videoPath;
    public Integer duration;
    public int premium;

    public void setDirPath(String path) {
        this.DirPath = path;
    }

    public String getDirPath() {
        return DirPath;
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoSecond(Integer second) {
        this.duration = second;
    }

    /**
     * A null duration reads as 10, so callers always get a length even when none was set.
     */
    public Integer getVideoSecond() {
        return duration==null? 10:duration;
    }



    public void setPremium(int premium) {
        this.premium = premium;
    }

    public int getPremium() {
        return premium;
    }

    public void setVideoUrl(String VideoUrl) {
        this.VideoUrl = VideoUrl;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

}
