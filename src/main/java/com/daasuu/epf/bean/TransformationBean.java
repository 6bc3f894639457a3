package com.daasuu.epf.bean;

import java.io.Serializable;

/**
 * An image whose four corners ("x,y;x,y;x,y;x,y" on the 720x1280 frame) move from startPoint to
 * endPoint between startTime and endTime (ms).
 */
public class TransformationBean implements Serializable {

    private String imagePath;

    /**
     * Four x,y pairs split by semicolons, in pixels of the 720x1280 frame.
     */
    private String startPoint;

    private String endPoint;

    private long startTime;

    private long endTime;

    public String getImagePath() {
        return imagePath;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
