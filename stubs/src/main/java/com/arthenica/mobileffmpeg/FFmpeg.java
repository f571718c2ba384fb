// Stand-in for mobile-ffmpeg's FFmpeg: runs Debian's ffmpeg on a worker thread, each log line to Config's log callback, the exit code (255 when cancelled) to the callback on the main looper.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final AtomicLong ids = new AtomicLong(3000);
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();
    private static final Set<Long> cancelled = ConcurrentHashMap.newKeySet();

    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long id = ids.incrementAndGet();
        new Thread(() -> {
            int rc;
            try {
                List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-hide_banner"));
                cmd.addAll(Arrays.asList(arguments));
                Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                running.put(id, p);
                if (cancelled.contains(id)) p.destroy();
                // readLine also ends a line at '\r', which ffmpeg uses for its progress lines.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        LogCallback cb = Config.logCallback;
                        if (!line.isEmpty() && cb != null) cb.apply(new LogMessage(line));
                    }
                }
                rc = p.waitFor();
            } catch (IOException | InterruptedException e) {
                if (!cancelled.contains(id)) e.printStackTrace();
                rc = 1;
            }
            running.remove(id);
            int result = cancelled.remove(id) ? 255 : rc;
            new Handler(Looper.getMainLooper()).post(() -> callback.apply(id, result));
        }, "ffmpeg-" + id).start();
        return id;
    }

    /** Kills the run with this id; its callback then gets 255. */
    public static void cancel(long executionId) {
        cancelled.add(executionId);
        Process p = running.get(executionId);
        if (p != null) p.destroy();
    }
}
