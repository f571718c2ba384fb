package com.valrelin.anniversaryvideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * What the device gives the app under Robolectric: a media store with its scanner, the loopback
 * file server, and a way to wait for work that ends on the main thread.
 */
public final class TestHost {
    private static final Set<String> scanned = new HashSet<>();

    /** The device's media store: one table of images, videos and audio files. */
    public static class MediaStoreProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media TEXT, _data TEXT,"
                    + " _display_name TEXT, bucket_display_name TEXT, mime_type TEXT, title TEXT, duration INTEGER,"
                    + " _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, latitude REAL,"
                    + " longitude REAL)");
            return true;
        }

        /** content://media/external/images/media[/id]: the media kind and, where given, the row. */
        private String where(Uri uri, String selection) {
            String where = uri.getPathSegments().size() > 3 ? "media = ? AND _id = ?" : "media = ?";
            return selection == null ? where : where + " AND (" + selection + ")";
        }

        private String[] whereArgs(Uri uri, String[] args) {
            List<String> all = new ArrayList<>(uri.getPathSegments().subList(1, 2));
            if (uri.getPathSegments().size() > 3) all.add(uri.getLastPathSegment());
            if (args != null) all.addAll(Arrays.asList(args));
            return all.toArray(new String[0]);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("files", projection, where(uri, selection), whereArgs(uri, args), null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File file = new File(values.getAsString("_data"));
            values.put("media", uri.getPathSegments().get(1));
            if (!values.containsKey("_display_name")) values.put("_display_name", file.getName());
            if (!values.containsKey("title")) values.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
            values.put("bucket_display_name", file.getParentFile().getName());
            values.put("_size", file.length());
            long now = System.currentTimeMillis() / 1000;
            if (!values.containsKey("date_added")) values.put("date_added", now);
            if (!values.containsKey("date_modified")) values.put("date_modified", now);
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        /** Deleting a row deletes its file, as on a device. */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            try (Cursor c = query(uri, new String[]{"_data"}, selection, args, null)) {
                while (c.moveToNext()) new File(c.getString(0)).delete();
            }
            return db.delete("files", where(uri, selection), whereArgs(uri, args));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("files", values, where(uri, selection), whereArgs(uri, args));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Registers the media store and its scanner, which answers the app's scan requests, and lays
     * the shared storage out as a device does: the public folders under its root.
     */
    public static void mediaStore() {
        scanned.clear();
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile().toPath());
        // FileProvider keeps the roots it read for an earlier test's storage: forget them.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(intent.getData().getPath());
            }
        }, filter);
    }

    public static Uri addImage(File f) {
        return add(MediaStore.Images.Media.getContentUri("external"), f, 0);
    }

    public static Uri addVideo(File f) {
        return add(MediaStore.Video.Media.getContentUri("external"), f, probeDuration(f));
    }

    public static Uri addAudio(File f, long durationMs) {
        return add(MediaStore.Audio.Media.getContentUri("external"), f, durationMs);
    }

    private static Uri add(Uri collection, File f, long durationMs) {
        scanned.add(f.getAbsolutePath());
        ContentValues values = new ContentValues();
        values.put("_data", f.getAbsolutePath());
        values.put("duration", durationMs);
        String name = f.getName().toLowerCase();
        values.put("mime_type", collection.getPathSegments().get(1) + "/" + name.substring(name.lastIndexOf('.') + 1));
        return RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
    }

    /** Adds a file the app asked to be scanned, by its extension, once. */
    private static void scan(String path) {
        File f = new File(path);
        String name = f.getName().toLowerCase();
        if (scanned.contains(f.getAbsolutePath()) || !f.exists()) return;
        if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) addImage(f);
        else if (name.endsWith(".mp4")) addVideo(f);
        else if (name.endsWith(".mp3")) addAudio(f, probeDuration(f));
    }

    /** The file's length in milliseconds, read by Debian's ffprobe as the scanner would. */
    public static long probeDuration(File f) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", f.getAbsolutePath()).start();
            String out = new String(p.getInputStream().readAllBytes()).trim();
            p.waitFor();
            return out.isEmpty() ? 0 : Math.round(Double.parseDouble(out) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Runs the main looper, its clock and the scanner until cond holds; fails after timeoutMs. */
    public static void waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (String path : ShadowMediaScannerConnection.getSavedPaths()) scan(path);
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the loopback file server the database seed's URLs name. */
    public static void files() {
        stubs.FileServer.start();
    }

    /** Draws the activity's window as it shows and writes it as a PNG. */
    public static File screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A first frame starts the fade-ins (Fresco's images), the second shows them done.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
