/*
 * Handles the result of one template archive download. On completion it unpacks the saved archive
 * through MediaUtils; if the file is not yet visible, it tries once more after 200 ms through
 * UnzipRunnable. On error it sends the same failure message that FilesActivity's handler treats as
 * a failed download.
 */
package com.obvevex.model.mini.activity;

import android.os.Handler;
import android.os.Message;

import com.video.app.common.thread.ThreadUtils;
import app.media2.MediaUtils;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import java.io.File;

/**
 * Download callback: onDownloadComplete() unpacks the finished archive, onError() reports failure
 * as message 48 with arg1 1.
 */
class DownloadListener implements OnDownloadListener {
    final FilesActivity activity;
    final String directory;
    final String baseName;
    final String key;
    final Handler handler;
    final String tag;

    DownloadListener(FilesActivity activity, String directory, String baseName, String key, Handler handler, String tag) {
        this.activity = activity;
        this.directory = directory;
        this.baseName = baseName;
        this.key = key;
        this.handler = handler;
        this.tag = tag;
    }

    @Override
    public void onDownloadComplete() {
        // The archive is expected at directory + baseName + .zip and unpacks into directory +
        // baseName. The key and tag are passed through so the handler can match this run.
        String path = directory + baseName;
        if (new File(path + ".zip").exists()) {
            MediaUtils.unzipAndLoad(path + ".zip", path, key, handler, tag);
        } else {
            ThreadUtils.postDelayed(new UnzipRunnable(this), 200);
        }
    }

    @Override
    public void onError(Error error) {
        Message msg = new Message();
        msg.what = 48;
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }
}
