package com.valrelin.anniversaryvideomaker;

import java.io.File;

/**
 * Lists the app's saved slideshow videos. It is the status page with another folder (media bucket
 * "Anniversary Slideshow Maker") and its own delete request code.
 */
public class MySlideshowFragment extends MyStatusFragment {

    public int SLIDESHOW_DELETE_REQUEST_CODE = 101;

    {
        // The inherited adapter raises the system delete request with this field.
        STATUS_DELETE_REQUEST_CODE = SLIDESHOW_DELETE_REQUEST_CODE;
    }

    @Override
    File folder() {
        return GeneralValues.GetSlideshow();
    }
}
