/*
 * Builds a filter from the FilterShaders vertex and fragment pair, reports its type as SPX_4SPLIT,
 * and can take an active time window from a FilterTypeBean.
 */
package com.daasuu.epf.filter;

import android.content.Context;

import app.media.FilterShaders;

import com.daasuu.epf.bean.FilterTypeBean;

/**
 * 4 分屏滤镜
 */
public class Gl4SplitFilter extends GlFilter {

    public Gl4SplitFilter(Context context) {
        super(context, FilterShaders.VERTEX_SHADER, FilterShaders.FRAGMENT_SHADER);
    }

    /**
     * Copies only the bean's start and end into the inherited time fields.
     */
    public Gl4SplitFilter(Context context, FilterTypeBean filterTypeBean) {
        this(context);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_4SPLIT;
    }
}
