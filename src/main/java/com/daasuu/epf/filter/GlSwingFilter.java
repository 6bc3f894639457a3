/*
 * Feeds a swing fragment shader a progress value that rises from 0 to 1 across the window set by
 * the start and end times. createTexture looks up the progress uniform once the program exists,
 * and onDrawFrameBegin recomputes and uploads it every frame.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;
import android.util.Log;

import app.media.FilterShaders;

import com.daasuu.epf.bean.FilterTypeBean;

public class GlSwingFilter extends GlFilter {
  private int mProgressHandle;
  private float mProgress = 0f;

  public GlSwingFilter(Context context, FilterTypeBean filterTypeBean) {
    this(context);
    startTime = filterTypeBean.getStart();
    endTime = filterTypeBean.getEnd();
  }

  @Override public void createTexture() {
    super.createTexture();
    mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");
  }

  @Override public FilterType getFilterType() {
    return FilterType.SPX_SWING;
  }

  @Override public void initProgramHandle() {
    super.initProgramHandle();
  }

  @Override public void onDraw() {

  }


  @Override public void onDrawFrameBegin() {
    super.onDrawFrameBegin();
    // The bounds are strict, so at exactly startTime or endTime progress is 0. With start 1000,
    // end 3000 and thistime / 1000000 at 2000, v = 1000 / 2000 = 0.5.
    if (startTime < thistime / 1000000L && endTime > thistime / 1000000L) {
      float v = (float) (thistime / 1000000L - startTime) / (endTime - startTime);
      Log.i("", "onDrawFrameBegin: "+v);

      if (v > 1) {
        mProgress = 1.0f;
      } else {
        mProgress = v;
      }
    } else {
      mProgress = 0f;
    }
    GLES30.glUniform1f(mProgressHandle, mProgress);
  }


  public GlSwingFilter(Context context) {
    super(context, FilterShaders.VERTEX_SHADER, FilterShaders.SWING_FRAGMENT_SHADER);
  }
}
