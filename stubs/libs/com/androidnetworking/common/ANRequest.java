/*
 * A stand-in for Fast Android Networking's ANRequest (com.androidnetworking), which isn't served
 * anywhere reachable. It downloads with OkHttp on its own thread and reports on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A download of one URL into a file.
 */
public class ANRequest {

    private final OkHttpClient client;
    private final String url;
    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadProgressListener progressListener;

    ANRequest(OkHttpClient client, String url, String dirPath, String fileName) {
        this.client = client;
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /**
     * Fetches the URL off the main thread into the file, then tells the listener. HTTP error codes
     * and I/O failures are errors.
     */
    public void startDownload(DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new ANError("HTTP " + response.code() + " " + response.message());
                    }
                    long total = response.body().contentLength();
                    file.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                            done += read;
                            reportProgress(done, total);
                        }
                    }
                    mainHandler.post(listener::onDownloadComplete);
                } catch (Exception e) {
                    ANError error = e instanceof ANError ? (ANError) e : new ANError(e);
                    mainHandler.post(() -> listener.onError(error));
                }
            }
        }).start();
    }

    private void reportProgress(long done, long total) {
        if (progressListener != null) {
            DownloadProgressListener progress = progressListener;
            mainHandler.post(() -> progress.onProgress(done, total));
        }
    }

    /**
     * Builds a download request.
     */
    public static class DownloadBuilder {

        private final OkHttpClient client;
        private final String url, dirPath, fileName;

        public DownloadBuilder(OkHttpClient client, String url, String dirPath, String fileName) {
            this.client = client;
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /**
         * The real library cancels by tag; nothing here cancels, so the tag is not kept.
         */
        public DownloadBuilder setTag(Object tag) {
            return this;
        }

        /**
         * Each download runs on its own thread, so the priority changes nothing.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(client, url, dirPath, fileName);
        }
    }
}
