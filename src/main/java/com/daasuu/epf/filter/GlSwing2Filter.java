/*
 * Feeds a "progress" uniform that rises linearly from 0 to 1 across the window from startTime to
 * endTime and is 0 outside it, with time taken as thistime / 1000000. The bean constructor copies
 * the window, and createTexture fills the handle that onDrawFrameBegin writes.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;
import android.util.Log;

import app.media.FilterShaders;

import com.daasuu.epf.bean.FilterTypeBean;

/**
 * エフェクト「Swing2」
 */
public class GlSwing2Filter extends GlFilter {
    private int mProgressHandle;

    private float mProgress = 0f;

    public GlSwing2Filter(Context context) {
        super(context, FilterShaders.SWING2_VERTEX_SHADER, FilterShaders.SWING2_FRAGMENT_SHADER);
    }

    public GlSwing2Filter(Context context, FilterTypeBean filterTypeBean) {
        this(context);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public void createTexture() {
        super.createTexture();
        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_SWING2;
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
    }


    @Override
    public void onDraw() {

    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();

        // Both bounds are strict, so progress is 0 at exactly startTime or endTime; inside the
        // window endTime - startTime is positive, so the division never divides by zero.
        if (startTime < thistime / 1000000 && endTime > thistime / 1000000) {
            // Example: startTime 1000, endTime 3000 and time 2000 give (2000 - 1000) / 2000 = 0.5.
            float diff = (float) (thistime / 1000000 - startTime) / (endTime - startTime);
            Log.i("", "onDrawFrameBegin: " + diff);
            if (diff > 1f) {
                mProgress = 1f;
            } else {
                mProgress = diff;
            }
        } else {
            mProgress = 0.0f;
        }
        GLES30.glUniform1f(mProgressHandle, mProgress);
    }
}
