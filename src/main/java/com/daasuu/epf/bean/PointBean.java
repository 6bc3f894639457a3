package com.daasuu.epf.bean;

import java.io.Serializable;

/**
 * Where a layer sits on the 720x1280 frame, in shader terms: scale (frame size / box size) and
 * offset (box origin / frame size) on each axis.
 */
public class PointBean implements Serializable {

    /**
     * A 360-px-wide box at x 180 on the 720 frame gives wideTimes 720 / 360 = 2 and widePoint 180
     * / 720 = 0.25.
     */
    private float wideTimes;

    private float longTimes;

    private float widePoint;

    private float longPoint;

    public PointBean(float wideTimes, float longTimes, float widePoint, float longPoint) {
        this.wideTimes = wideTimes;
        this.longTimes = longTimes;
        this.widePoint = widePoint;
        this.longPoint = longPoint;
    }

    public float getWideTimes() {
        return wideTimes;
    }

    public float getLongTimes() {
        return longTimes;
    }

    public float getWidePoint() {
        return widePoint;
    }

    public float getLongPoint() {
        return longPoint;
    }
}
