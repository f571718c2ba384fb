// Stand-in for PRDownloader: downloads over HTTP on a worker thread into dir/name; progress, completion and errors come on the main looper.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {
    private static final AtomicInteger ids = new AtomicInteger();
    private static final Set<Integer> cancelled = ConcurrentHashMap.newKeySet();

    /**
     * Unlike the real library, this stub needs no PRDownloader.initialize call and keeps no
     * download state, so there is no pause or resume, and build returns the same Request instead
     * of a separate request object.
     */
    public static Request download(String url, String dirPath, String fileName) {
        return new Request(url, new File(dirPath, fileName));
    }

    /** Stops the download; no listener is called after this. */
    public static void cancel(int downloadId) {
        cancelled.add(downloadId);
    }

    public static class Request {
        private final String url;
        private final File file;
        private OnProgressListener progressListener;

        Request(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public Request build() {
            return this;
        }

        public Request setOnProgressListener(OnProgressListener listener) {
            progressListener = listener;
            return this;
        }

        public int start(OnDownloadListener listener) {
            int id = ids.incrementAndGet();
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                Error error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (conn.getResponseCode() >= 400) throw new IOException("HTTP " + conn.getResponseCode());
                    Progress progress = new Progress(0, conn.getContentLengthLong());
                    file.getParentFile().mkdirs();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[64 * 1024];
                        for (int n; (n = in.read(buf)) > 0 && !cancelled.contains(id); ) {
                            out.write(buf, 0, n);
                            Progress p = new Progress(progress.currentBytes += n, progress.totalBytes);
                            main.post(() -> {
                                if (!cancelled.contains(id)) progressListener.onProgress(p);
                            });
                        }
                    }
                } catch (IOException e) {
                    error = new Error(e);
                }
                if (cancelled.contains(id)) file.delete();
                Error result = error;
                main.post(() -> {
                    if (cancelled.contains(id)) return;
                    if (result == null) listener.onDownloadComplete();
                    else listener.onError(result);
                });
            }, "PRDownloader-" + id).start();
            return id;
        }
    }
}
