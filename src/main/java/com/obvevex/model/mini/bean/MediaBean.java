package com.obvevex.model.mini.bean;

import android.net.Uri;

/**
 * A photo from the device's media store: its name, file path, content URI, size in bytes, length
 * (0 for a photo), the date it was added and its kind.
 */
public class MediaBean {
    /**
     * TYPE_IMAGE is the only kind. With no setter, type is always TYPE_IMAGE.
     */
    public static final int TYPE_IMAGE = 0;

    private String name;
    private String path;
    private Uri contentUri;
    private long size;
    private int duration;
    private long addDate;
    private int type = TYPE_IMAGE;

    /**
     * The length is given by the caller and is 0 for a photo. The add date is set separately.
     */
    public MediaBean(String name, String path, Uri contentUri, long size, int duration) {
        this.name = name;
        this.path = path;
        this.contentUri = contentUri;
        this.size = size;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public int getType() {
        return type;
    }
}
