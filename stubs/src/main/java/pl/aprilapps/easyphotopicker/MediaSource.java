// Stand-in for EasyImage's MediaSource: the stand-in picks from the gallery only.
package pl.aprilapps.easyphotopicker;

public enum MediaSource {
    GALLERY
}
