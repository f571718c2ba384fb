// Stand-in for PRDownloader's Error: carries what made the download fail.
package com.downloader;

public class Error {
    private final Throwable connectionException;

    public Error(Throwable connectionException) {
        this.connectionException = connectionException;
    }

    public Throwable getConnectionException() {
        return connectionException;
    }
}
