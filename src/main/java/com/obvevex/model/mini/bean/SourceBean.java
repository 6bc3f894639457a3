package com.obvevex.model.mini.bean;

import android.net.Uri;

/**
 * A slot's pick: the photo's name, path and content URI, its kind, and the path of the copy that
 * the slot's image is made from (null until copied).
 */
public class SourceBean {
    private String name;
    private String path;
    private String copyPath;
    private Uri uri;
    private int type;

    /**
     * copyPath may be null until the photo has been copied for the slot.
     */
    public SourceBean(String name, String path, String copyPath, Uri uri, int type) {
        this.name = name;
        this.path = path;
        this.copyPath = copyPath;
        this.uri = uri;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns null until setCopyPath has been called.
     */
    public String getCopyPath() {
        return copyPath;
    }

    public void setCopyPath(String copyPath) {
        this.copyPath = copyPath;
    }

    public Uri getUri() {
        return uri;
    }
}
