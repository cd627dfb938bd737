/*
 * A stand-in for Fast Android Networking (com.androidnetworking), which isn't served anywhere
 * reachable. It does the one thing the app asks of it, downloading a file, over OkHttp.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

/**
 * Entry point: initialize once, then download(url, dir, name).
 */
public class AndroidNetworking {

    private static OkHttpClient client;

    public static synchronized void initialize(Context context) {
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    /**
     * Starts building a download of url into dirPath/fileName.
     */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        initialize(null);
        return new ANRequest.DownloadBuilder(client, url, dirPath, fileName);
    }
}
