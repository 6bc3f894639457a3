/*
 * Groups a list of filter beans and a list of transformation beans with a start and end time into
 * one serializable configuration. The fields are public, so they can be read or replaced directly
 * as well as through the accessors.
 */
package com.daasuu.epf.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GlFilterConfig implements Serializable {

    public ArrayList<FilterTypeBean> filterNames;

    public ArrayList<TransformationBean> transformationBeanArrayList;

    public long startTimeMs;

    public long endTimeMs;

    /**
     * transformationBeanArrayList is not set here and stays null until
     * setTransformationBeanArrayList runs; the filter list kept is the caller's list, not a copy.
     */
    public GlFilterConfig(ArrayList<FilterTypeBean> filterNames, long startTimeMs, long endTimeMs) {
        this.filterNames = filterNames;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }

    public ArrayList<FilterTypeBean> getFilterNames() {
        return filterNames;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public ArrayList<TransformationBean> getTransformationBeanArrayList() {
        return transformationBeanArrayList;
    }

    public void setEndTimeMs(long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    public void setFilterNames(ArrayList<FilterTypeBean> filterNames) {
        this.filterNames = filterNames;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public void setTransformationBeanArrayList(ArrayList<TransformationBean> transformationBeanArrayList) {
        this.transformationBeanArrayList = transformationBeanArrayList;
    }
}
