// Stand-in for PRDownloader's DownloadRequest (com.mindorks.android:prdownloader is not served):
// fetches the URL into "<name>.temp" beside the target and renames it to the name once complete.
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
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger ids = new AtomicInteger();

    private final String url;
    private final File target;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnProgressListener progressListener;
    private volatile boolean paused;
    private volatile boolean cancelled;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.target = new File(dirPath, fileName);
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /** Starts the download and returns its id, above zero. */
    public int start(OnDownloadListener listener) {
        // Ids come from a process-wide counter, so repeating the same download gets a new id,
        // unlike PRDownloader, which derives the id from the URL, folder and file name.
        int id = ids.incrementAndGet();
        PRDownloader.requests.put(id, this);
        Thread thread = new Thread(() -> {
            Error error = run();
            PRDownloader.requests.remove(id);
            post(() -> {
                if (error == null) listener.onDownloadComplete();
                else listener.onError(error);
            });
        }, "download-" + id);
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    synchronized void setPaused(boolean paused) {
        this.paused = paused;
        notifyAll();
    }

    synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }

    private Error run() {
        File temp = new File(target.getPath() + ".temp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() / 100 != 2) {
                return new Error();
            }
            long total = connection.getContentLengthLong();
            long current = 0;
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // A pause parks the worker on the still-open connection, unlike PRDownloader,
                    // which stops and later resumes from the bytes kept in the temp file.
                    synchronized (this) {
                        while (paused && !cancelled) wait();
                    }
                    if (cancelled) break;
                    out.write(buffer, 0, n);
                    current += n;
                    Progress progress = new Progress(current, total);
                    post(() -> {
                        if (progressListener != null) progressListener.onProgress(progress);
                    });
                }
            }
            if (!cancelled && !temp.renameTo(target)) {
                return new Error();
            }
            return null;
        } catch (IOException | InterruptedException e) {
            return new Error();
        } finally {
            if (connection != null) connection.disconnect();
            temp.delete();
        }
    }

    /** Listeners run on the main thread, and none after a cancel. */
    private void post(Runnable runnable) {
        main.post(() -> {
            if (!cancelled) runnable.run();
        });
    }
}
