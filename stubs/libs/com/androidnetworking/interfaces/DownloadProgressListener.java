/*
 * A stand-in for Fast Android Networking's DownloadProgressListener (com.androidnetworking), which
 * isn't served anywhere reachable.
 */
package com.androidnetworking.interfaces;

/**
 * Told on the main thread how far a download has got; totalBytes is -1 when unknown.
 */
public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}
