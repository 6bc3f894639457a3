package com.daasuu.epf.bean;

import java.io.Serializable;

/**
 * A transition from the video into the image at tempPath between startTime and endTime (ms);
 * transition is the GLSL of vec4 transition(vec2 uv).
 */
public class TransBean implements Serializable {

    private String transition;

    private String tempPath;

    private long startTime;

    private long endTime;

    /**
     * duration is read as given; nothing here derives it from startTime and endTime.
     */
    private long duration;

    public String getTransition() {
        return transition;
    }

    public String getTempPath() {
        return tempPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDuration() {
        return duration;
    }
}
