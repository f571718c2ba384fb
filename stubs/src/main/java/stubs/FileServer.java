// Stand-in for the app's download host: a loopback HTTP server (JDK HttpServer) serving the files under <stubs.dir>/files by path.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class FileServer {
    private static HttpServer server;

    /** System property stubs.dir, default "stubs". */
    public static File dir() {
        return new File(System.getProperty("stubs.dir", "stubs"));
    }

    /** Base URL of the served files, e.g. http://127.0.0.1:8089 (no trailing slash). */
    public static String baseUrl() {
        return "http://127.0.0.1:" + System.getProperty("stubs.port", "8089");
    }

    /** Idempotent; a port already bound (e.g. by another class loader's copy) counts as started. */
    public static synchronized void start() {
        if (server != null) return;
        File root = new File(dir(), "files");
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(System.getProperty("stubs.port", "8089"))), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.createContext("/", exchange -> {
            File f = new File(root, exchange.getRequestURI().getPath());
            if (f.isFile()) {
                exchange.sendResponseHeaders(200, f.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(f.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        // Its dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread t = new Thread(s::start);
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
    }
}
