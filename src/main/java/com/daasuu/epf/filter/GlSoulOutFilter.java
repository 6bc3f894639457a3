/*
 * Pulses a "scale" shader uniform: each draw advances a phase by 0.04 and eases it through a
 * cosine curve, so the scale rises from 1.0 toward 1.5 and then restarts at 1.0.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import app.media.FilterShaders;

import com.daasuu.epf.bean.FilterTypeBean;

/**
 * エフェクト「SoulOut」
 */
public class GlSoulOutFilter extends GlFilter {
    private int mScaleHandle;

    float mScale = 0f;
    float mOffset = 0.0f;

    public GlSoulOutFilter(Context context) {
        super(context, FilterShaders.VERTEX_SHADER, FilterShaders.FRAGMENT_SHADER);
    }

    public GlSoulOutFilter(Context context, FilterTypeBean filterTypeBean) {
        this(context);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    /**
     * An ease-in-out curve over 0..1: input 0 gives cos(π)/2 + 0.5 = 0, input 0.5 gives 0.5, and
     * input 1 gives cos(2π)/2 + 0.5 = 1.
     */
    private float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_SOULOUT;
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        // Looked up right after the base builds the program, so the handle is ready before the
        // first onDraw.
        mScaleHandle = GLES30.glGetUniformLocation(mProgramHandle, "scale");
    }


    @Override
    public void onDraw() {
        // The phase advances per call, not per unit of time, so the pulse speed follows the draw
        // rate.
        mScale = getInterpolation(mOffset) * 0.5f + 1.0f;
        mOffset += 0.04f;
        if (mOffset > 1.0) {
            mOffset = 0.0f;
        }
        GLES30.glUniform1f(mScaleHandle, mScale);
    }
}
