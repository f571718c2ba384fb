/*
 * Sets up the process once at start: the image library with a Java-only pipeline, remote config
 * defaults for the ad unit ids and the interstitial interval, and four working folders whose
 * absolute paths go into static strings. The static maps are keyed storage that screens fill and
 * read across activities; for example, GetBitmap reads MainBitmap, and the editor tools write
 * their results back into it. Nothing here clears the maps, so entries stay until a caller removes
 * them or the process ends. MyApp returns the instance saved in onCreate and is null before that.
 */
package com.valrelin.anniversaryvideomaker;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Application object: remote config defaults, the working folders and the bitmaps and frame
 * geometry that the screens hand to each other.
 */
public class MyApplication extends Application {
    private static MyApplication myApplication;
    public static FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Set to stop a slideshow render that is under way.
     */
    public static boolean isBreak = false;
    public static String template_path, video_temp_path, frame_path, extractmusic;

    public static HashMap<String, Bitmap> CropBitmap = new HashMap<>();
    public static HashMap<String, Bitmap> FrameBitmap = new HashMap<>();
    public static HashMap<String, Bitmap> MainBitmap = new HashMap<>();
    public static HashMap<String, Integer> WFrame = new HashMap<>();
    public static HashMap<String, Integer> HFrame = new HashMap<>();
    public static HashMap<String, Integer> X = new HashMap<>();
    public static HashMap<String, Integer> Y = new HashMap<>();
    public static HashMap<String, Integer> WMask = new HashMap<>();
    public static HashMap<String, Integer> HMask = new HashMap<>();

    public static MyApplication MyApp() {
        return myApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Saved first, so that code reached through MyApp later in startup sees the instance.
        myApplication = this;
        // The Java-only image pipeline, so Fresco needs no native libraries.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build(), null, false);

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("InterstitialAd", "ca-app-pub-3940256099942544/1033173712");
        defaults.put("NativeAd", "ca-app-pub-3940256099942544/2247696110");
        defaults.put("BannerAd", "ca-app-pub-3940256099942544/6300978111");
        defaults.put("InterstitialAd_Interval", 60000L);
        // These values are what getString and getLong return for the keys until fetched values are
        // activated; BannerUtils reads BannerAd this way.
        firebaseRemoteConfig.setDefaultsAsync(defaults);

        // The first three folders sit in app-specific external storage, which needs no storage
        // permission and is removed with the app.
        template_path = folder(new File(getExternalFilesDir(null), "Template"));
        video_temp_path = folder(new File(getExternalFilesDir(null), "VideoTemp"));
        frame_path = folder(new File(getExternalFilesDir(null), "Frame"));
        // MusicCutterDialog writes its cuts into a sibling of this folder, found through
        // getParentFile, so this path must keep a parent.
        extractmusic = folder(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Anniversary Extract Music"));
    }

    private static String folder(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public Bitmap GetBitmap(String key) {
        return MainBitmap.get(key);
    }

    /**
     * PREFER tries extension renderers before the built-in ones; ON uses them only when no
     * built-in renderer handles the format.
     */
    public RenderersFactory buildRenderersFactory(boolean preferExtensionRenderer) {
        return new DefaultRenderersFactory(this).setExtensionRendererMode(preferExtensionRenderer
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }
}
