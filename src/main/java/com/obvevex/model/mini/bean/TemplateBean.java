package com.obvevex.model.mini.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A template as the server's detail gives it: its id and short code (which make the zip's key),
 * the zip's address, the like and share counts, the video's length and size, and its holders.
 */
public class TemplateBean implements Serializable {
    /**
     * There are no setters, so the fields are only read here. They come as the server's detail
     * gives them.
     */
    private String id;
    private String shortCode;
    private String epUrl;
    private long likeRecord;
    private long shareRecord;
    private long duration;
    private String virkerResolution;
    private List<VideoBean> fastHolder;

    /**
     * How many digits the text holds, e.g. 3 for "a1b2c3"; 0 for null.
     */
    public static int FindNumCount(String text) {
        int count = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (Character.isDigit(text.charAt(i))) {
                    count++;
                }
            }
        }
        return count;
    }

    public String getId() {
        return id;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getEpUrl() {
        return epUrl;
    }

    public long getLikeRecord() {
        return likeRecord;
    }

    public long getShareRecord() {
        return shareRecord;
    }

    public long getDuration() {
        return duration;
    }

    public String getVirkerResolution() {
        return virkerResolution;
    }

    public List<VideoBean> getFastHolder() {
        return fastHolder;
    }
}
