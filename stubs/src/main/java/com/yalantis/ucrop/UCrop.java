// Stand-in for uCrop's UCrop: opens the stand-in crop screen, UCropActivity, with request code 69.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra("input", source);
        intent.putExtra("output", destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra("output");
    }

    public static class Options {
        final Bundle bundle = new Bundle();

        public void setToolbarColor(int color) {
            bundle.putInt("toolbarColor", color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt("statusBarColor", color);
        }

        public void setRootViewBackgroundColor(int color) {
            bundle.putInt("rootColor", color);
        }
    }
}
