/*
 * Marks one PNG filter kind as active over a start-to-end range, with a level and an optional
 * value to change; compareTo sorts beans by level from high to low.
 */
package com.daasuu.epf.bean;

import com.daasuu.epf.filter.FilterType;

import java.io.Serializable;

public class FilterPngBean implements Comparable<FilterPngBean>,Serializable {

    FilterType.PngFilter sourceId;

    long start;

    long end;

    int level;

    String optionalValue;//标注需要改变的值

    public long getEnd() {
        return end;
    }

    public int getLevel() {
        return level;
    }

    public String getOptionalValue() {
        return optionalValue;
    }

    public FilterType.PngFilter getSourceId() {
        return sourceId;
    }

    public long getStart() {
        return start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOptionalValue(String optionalValue) {
        this.optionalValue = optionalValue;
    }

    public void setSourceId(FilterType.PngFilter sourceId) {
        this.sourceId = sourceId;
    }

    public void setStart(long start) {
        this.start = start;
    }

    /**
     * Sets only the kind and range; level stays 0 and optionalValue stays null until their setters
     * run.
     */
    public FilterPngBean(FilterType.PngFilter sourceId, long start, long end) {
        this.sourceId = sourceId;
        this.start = start;
        this.end = end;
    }

    /**
     * Descending order: level 7 here and 2 in the argument gives 2 - 7 = -5, so this bean sorts
     * first.
     */
    @Override
    public int compareTo(FilterPngBean o) {
        return o.getLevel()-getLevel();
    }
}
