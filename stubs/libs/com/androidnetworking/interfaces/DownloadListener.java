/*
 * A stand-in for Fast Android Networking's DownloadListener (com.androidnetworking), which isn't
 * served anywhere reachable.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Told on the main thread when a download has finished or failed.
 */
public interface DownloadListener {

    void onDownloadComplete();

    void onError(ANError error);
}
