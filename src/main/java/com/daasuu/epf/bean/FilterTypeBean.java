/*
 * Marks one FilterType as active over a start-to-end range, with a level, an optional string value
 * and a spare object slot; compareTo sorts beans by level from high to low.
 */
package com.daasuu.epf.bean;

import com.daasuu.epf.filter.FilterType;

import java.io.Serializable;

public class FilterTypeBean implements Comparable<FilterTypeBean>,Serializable {

    /**
     * Fields have package access, so code in this package can bypass the accessors.
     */
    FilterType sourceId;

    long start;

    long end;

    int level;

    String optionalValue;

    Object object;//备用字段

    public long getEnd() {
        return end;
    }

    public int getLevel() {
        return level;
    }

    public Object getObject() {
        return object;
    }

    public String getOptionalValue() {
        return optionalValue;
    }

    public FilterType getSourceId() {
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

    public void setObject(Object object) {
        this.object = object;
    }

    public void setOptionalValue(String optionalValue) {
        this.optionalValue = optionalValue;
    }

    public void setSourceId(FilterType sourceId) {
        this.sourceId = sourceId;
    }

    public void setStart(long start) {
        this.start = start;
    }

    /**
     * Level stays 0, and optionalValue and object stay null until set.
     */
    public FilterTypeBean(FilterType sourceId, long start, long end) {
        this.sourceId = sourceId;
        this.start = start;
        this.end = end;
    }

    /**
     * With level 1 here and 4 in the argument, the result is 4 - 1 = 3, so the higher-level bean
     * sorts first.
     */
    @Override
    public int compareTo(FilterTypeBean o) {
        return o.getLevel()-getLevel();
    }
}
