/*
 * Holds one image's path and media details, and path is the only value read back. Sorting a list
 * of these puts the most recently added image first.
 */
package com.valrelin.anniversaryvideomaker.theme.selectimage.modalclass;

/**
 * One gallery image read by SelectImageActivity's cursor loop. Sorts newest first.
 */
public class AlbumFile implements Comparable<AlbumFile> {
    private String path;
    private String bucketName;
    private String mimeType;
    private long addDate;
    private float latitude;
    private float longitude;
    private long size;
    private int mediaType;

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int compareTo(AlbumFile other) {
        // The arguments are swapped to sort in descending order: with addDate 200 and 100, the
        // first gives Long.compare(100, 200) = -1 and so sorts ahead.
        return Long.compare(other.addDate, addDate);
    }
}
