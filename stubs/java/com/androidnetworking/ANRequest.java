/*
 * Stand-in for com.androidnetworking's request and its builders (see AndroidNetworking): runs the
 * call off the main thread and delivers every callback on the main thread.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final String url, dirPath, fileName;
    private DownloadProgressListener progressListener;

    ANRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * Does nothing in this stub; in the library it marks the request not to be cached.
     */
    public ANRequest doNotCacheResponse() {
        return this;
    }

    public ANRequest build() {
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void getAsString(StringRequestListener listener) {
        run(body -> {
            String text = body.string();
            mainThread.post(() -> listener.onResponse(text));
        }, listener::onError);
    }

    public void startDownload(DownloadListener listener) {
        run(body -> {
            long total = body.contentLength(), done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    long bytes = done += n;
                    if (progressListener != null) mainThread.post(() -> progressListener.onProgress(bytes, total));
                }
            }
            mainThread.post(listener::onDownloadComplete);
        }, listener::onError);
    }

    private interface BodyReader {
        void read(ResponseBody body) throws IOException;
    }

    /** An HTTP error status or an I/O failure, a cancel among them, ends in onError. */
    private void run(BodyReader reader, Consumer<ANError> onError) {
        AndroidNetworking.client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainThread.post(() -> onError.accept(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // In this stub a failing status reaches onError only as an IOException naming
                    // the code, while the library's ANError carries the status code and error body
                    // itself.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    reader.read(body);
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }
}
