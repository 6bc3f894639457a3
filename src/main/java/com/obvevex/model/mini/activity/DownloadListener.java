package com.obvevex.model.mini.activity;

import android.os.Handler;
import android.os.Message;

import common.feature.media.app.task.ThreadUtils;
import app.media2.MediaUtils;

import c.d.a_2;
import c.d.c_2;

import java.io.File;

/**
 * Download callback: a() unpacks the finished archive, b() reports failure as message 48 with arg1
 * 1.
 */
class DownloadListener implements c_2 {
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
    public void a() {
        String path = directory + baseName;
        // If the zip is not yet on disk, unpacking is retried once after 200 ms.
        if (new File(path + ".zip").exists()) {
            MediaUtils.unzipAndLoad(path + ".zip", path, key, handler, tag);
        } else {
            ThreadUtils.postDelayed(new UnzipRunnable(this), 200);
        }
    }

    @Override
    public void b(a_2 error) {
        Message msg = new Message();
        msg.what = 48;
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }
}
