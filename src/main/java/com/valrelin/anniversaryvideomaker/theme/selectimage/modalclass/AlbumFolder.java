/*
 * Names an album, records whether it is the checked one in the album list, and collects its images
 * in the order they are added.
 */
package com.valrelin.anniversaryvideomaker.theme.selectimage.modalclass;

import java.util.ArrayList;

/**
 * A gallery bucket (or "All Images") and its images.
 */
public class AlbumFolder {
    private String name;
    private boolean checked;
    private ArrayList<AlbumFile> albumFiles = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void addAlbumFile(AlbumFile albumFile) {
        albumFiles.add(albumFile);
    }

    /**
     * Returns the folder's own list, so changes a caller makes show up here.
     */
    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }
}
