package com.video.app.common.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or on a pool of worker threads.
 */
public class ThreadUtils {
    /**
     * A cached pool adds threads as tasks come and reuses idle ones. Daemon threads don't keep the
     * process's JVM alive.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "worker");
        thread.setDaemon(true);
        return thread;
    });

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnMain(Runnable runnable) {
        // On the main thread the work runs inline, before anything already queued there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Same as runOnMain.
     */
    public static void runOnUiThread(Runnable runnable) {
        runOnMain(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // Always posted, even from the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void runInWorker(Runnable runnable) {
        WORKERS.execute(runnable);
    }

    /**
     * Same pool as runInWorker.
     */
    public static void runInBackground(Runnable runnable) {
        WORKERS.execute(runnable);
    }
}
