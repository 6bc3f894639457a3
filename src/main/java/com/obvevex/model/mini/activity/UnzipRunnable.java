/*
 * Deferred second attempt from DownloadListener. It rebuilds the same archive path and unpacks it
 * with the listener's key, handler and tag, without checking again that the file exists.
 */
package com.obvevex.model.mini.activity;

import app.media2.MediaUtils;

class UnzipRunnable implements Runnable {
    final DownloadListener listener;

    UnzipRunnable(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        String path = listener.directory + listener.baseName;
        MediaUtils.unzipAndLoad(path + ".zip", path, listener.key, listener.handler, listener.tag);
    }
}
