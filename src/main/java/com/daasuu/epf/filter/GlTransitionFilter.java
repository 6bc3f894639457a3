/*
 * Blends the input frame into a still image through a GLSL transition function carried by the
 * TransBean, driven by a progress value inside the bean's time window. createTexture loads the
 * image at the bean's temp path, or a fallback asset when that file is absent, records the texture
 * in imageNumber and looks up the uniforms. onDrawFrameBegin uploads progress and binds that
 * texture on unit 1 each frame. release deletes every recorded texture.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;

import app.gl.TextureLoader;

import com.daasuu.epf.bean.TransBean;

import java.io.File;
import java.util.ArrayList;

public class GlTransitionFilter extends GlFilter {
  private static final String VERTEX_SHADER = "" +
          "uniform mat4 uMVPMatrix;                                   \n" +
          "attribute vec4 aPosition;                                  \n" +
          "attribute vec4 aTextureCoord;                              \n" +
          "varying vec2 textureCoordinate;                            \n" +
          "void main() {                                              \n" +
          "    gl_Position = uMVPMatrix * aPosition;                  \n" +
          "    textureCoordinate = aTextureCoord.xy;                  \n" +
          "}                                                          \n";

  /**
   * This is the prefix of the assembled shader. getFromColor samples the input as is, and
   * getToColor samples logoTexture with y flipped.
   */
  private static final String FRAGMENT_SHADER = "" +
          "precision highp float;\n"+
          "varying highp vec2 textureCoordinate;\n" +
          "uniform sampler2D inputTexture;\n" +
          "uniform sampler2D logoTexture;\n"+
          "uniform float progress;\n"+
          "\n"+
          "vec4 getFromColor(vec2 uv) {\n"+
          "vec2 fromTexture = vec2(uv.x,uv.y);\n"+
          "vec4 fromColor = texture2D(inputTexture,fromTexture);\n"+
          "  return fromColor;\n" +
          "}\n"+
          "vec4 getToColor(vec2 uv) {\n"+
          "vec2 fromTexture = vec2(uv.x,1.0-uv.y);\n"+
          "vec4 fromColor = texture2D(logoTexture,fromTexture);\n"+
          "  return fromColor;\n" +
          "}\n";

  private static final String MAIN = "void main()\n"+
          "{\n"+
          "    gl_FragColor = transition(textureCoordinate);\n"+
          "\n"+
          "}";

  /**
   * This sample transition body cuts uv into a 20 by 20 grid. A fragment shows the second image
   * when its distance to its cell centre is less than progress divided by its distance from (0,0),
   * so nothing changes at progress 0 and cells near (0,0) switch first.
   */
  private static String TRANSITION = "vec4 transition(vec2 uv) {\n" +
          "  bool nextImage = distance(fract(uv * 20.0), vec2(0.5, 0.5)) < ( progress / distance(uv, vec2(0, 0)));\n" +
          "  return nextImage ? getToColor(uv) : getFromColor(uv);\n" +
          "}\n";

  private int mProgressHandle;
  private int logoTextureHandle;
  private int watermark;
  private float mProgress = 0f;
  private Context context;
  private TransBean transBean;
  private ArrayList<Integer> imageNumber = new ArrayList<>();

  public GlTransitionFilter(Context context, TransBean transBean) {
    // The bean's string sits between the helpers and MAIN. It may therefore use progress,
    // getFromColor and getToColor, and it must define vec4 transition(vec2), which main calls.
    this(context,VERTEX_SHADER,FRAGMENT_SHADER + transBean.getTransition()+MAIN);
    this.context = context;
    this.transBean = transBean;
    startTime = transBean.getStartTime();
    endTime = transBean.getEndTime();
  }

  public GlTransitionFilter(Context context, String vertexShader, String fragmentShader) {
    super(context, vertexShader, fragmentShader);
  }

  /**
   * Cosine ease from 0 to 1: inputs 0, 0.5 and 1 give 0, 0.5 and 1, and the curve is slow at both
   * ends.
   */
  private float getInterpolation(float from) {
    return (float) (Math.cos((from + 1) * Math.PI) / 2.0f) + 0.5f;
  }

  @Override public void createTexture() {
    super.createTexture();
    if (new File(transBean.getTempPath()).exists()) {
      Bitmap bitmap = BitmapFactory.decodeFile(transBean.getTempPath());
      watermark = TextureLoader.loadBitmapTexture(context, bitmap);
      imageNumber.add(watermark);
    } else {
      watermark = TextureLoader.loadAssetTexture(context, "nullpng.png");
      imageNumber.add(watermark);
    }
    logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
    mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");
  }

  @Override public FilterType getFilterType() {
    return FilterType.TRANSITION;
  }

  public TransBean getTransBean() {
    return transBean;
  }

  @Override public void onDrawFrameBegin() {
    super.onDrawFrameBegin();
    // Progress is elapsed time divided by the bean's duration, not by endTime minus startTime.
    // Start 2000, duration 500 and time 2250 give 0.5, and a duration shorter than the window
    // pushes v past 1, where it is capped.
    if (transBean.getStartTime() < thistime / 1000000L && transBean.getEndTime() > thistime / 1000000L) {
      float v = (float) (thistime / 1000000L - transBean.getStartTime()) / transBean.getDuration();

      if (v > 1) {
        mProgress = 1.0f;
      } else {
        mProgress = v;
      }
    } else {
      mProgress = 0f;
    }
    GLES30.glUniform1f(mProgressHandle, mProgress);
    GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
    GLES30.glBindTexture(getTextureType(),watermark);
    GLES30.glUniform1i(logoTextureHandle,1);
  }

  @Override public void release() {
    super.release();
    if (imageNumber == null || imageNumber.size() == 0) {
      return;
    }
    int[] textures = new int[imageNumber.size()];
    for (int i = 0; i < imageNumber.size(); i++) {
      textures[i]=imageNumber.get(i);
    }
    GLES30.glDeleteTextures(textures.length, textures, 0);
  }
}
