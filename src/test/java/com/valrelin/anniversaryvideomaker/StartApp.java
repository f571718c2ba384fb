/*
 * Launches the activity the package manager gives as the app's launch entry, after registering the
 * test media store and starting the loopback file server. The class comes from the launch intent's
 * component, so the manifest decides it. The activity is set up, made visible and its looper
 * drained, then its window is saved as a PNG at a path the start.png system property can override.
 */
package com.valrelin.anniversaryvideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): launches the app's launcher activity with the stand-ins and the
 * host's media store up, and writes what the screen shows to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        TestHost.mediaStore();
        TestHost.files();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Draining the looper lets posted work finish so the picture shows the settled first
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        File png = TestHost.screenshot(activity, new File(System.getProperty("start.png", "target/start-screen.png")));
        System.out.println("Started " + launcher.getName() + "; screen written to " + png.getAbsolutePath());
    }
}
