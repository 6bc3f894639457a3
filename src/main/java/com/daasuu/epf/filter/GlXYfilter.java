/*
 * Redraws the input texture through a shear, with the shader sampling at (x + gifAngle.r * y, y +
 * gifAngle.g * x). initProgramHandle parses two fixed corner sets, and checkSetUp looks up the
 * uniform locations. onDraw uploads a fixed gifPoint rectangle and an x shear that getValue
 * derives from the corners, interpolated for the current time over a fixed window of 0 to 10000.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import java.util.Map;

public class GlXYfilter extends GlFilter {
  private static final String VERTEX_SHADER = "" +
          "uniform mat4 uMVPMatrix;                                   \n" +
          "attribute vec4 aPosition;                                  \n" +
          "attribute vec4 aTextureCoord;                              \n" +
          "varying vec2 textureCoordinate;                            \n" +
          "void main() {                                              \n" +
          "    gl_Position = uMVPMatrix * aPosition;                  \n" +
          "    textureCoordinate = aTextureCoord.xy;                  \n" +
          "}                                                          \n";

  private static final String FRAGMENT_SHADER = "" +
          "precision highp float;\n"+
          "varying highp vec2 textureCoordinate;\n" +
          "uniform sampler2D inputTexture;\n" +
          "uniform vec4 gifPoint;\n"+
          "uniform vec2 gifAngle;\n"+
          "\n"+
          "void main()\n"+
          "{\n"+
          "    vec2 toTexture = vec2(((textureCoordinate.x+gifAngle.r*textureCoordinate.y)),((textureCoordinate.y)+gifAngle.g*textureCoordinate.x));\n"+
          "    vec4 mipColor = texture2D(inputTexture, toTexture);\n"+
          "    gl_FragColor = mipColor;\n"+
          "}";
  private float[] startPoint;
  private float[] endPoint;
  private int gifPoint;
  private int gifAngle;
  private Context context;

  public GlXYfilter(Context context) {
    this(context, VERTEX_SHADER, FRAGMENT_SHADER);
    this.context = context;
  }

  public GlXYfilter(Context context, String vertexShader, String fragmentShader) {
    super(context, vertexShader, fragmentShader);
  }

  /**
   * Parses "x0,y0;x1,y1" into {720/(x1-x0), 1280/(y1-y0), x0/720, y0/1280}, so "0,0;360,1280"
   * gives {2, 1, 0, 0}.
   */
  private float[] getImagePoint(String point){
    float[] floats = {0f,0f,0f,0f};

    String[] split = point.split(";");
    String[] split1 = split[0].split(",");
    String[] split2 = split[1].split(",");
    float p0 = Float.parseFloat(split1[0]);
    float p1 = Float.parseFloat(split1[1]);
    float p2 = Float.parseFloat(split2[0]);
    float p3 = Float.parseFloat(split2[1]);

    floats[0] = 720f/(p2-p0);
    floats[1] = 1280f/(p3-p1);
    floats[2] = p0/720f;
    floats[3] = p1/1280f;

    return floats;
  }

  private float[] getPoint(String point) {
    String[] split = point.split(";");
    String[] split1 = split[0].split(",");
    String[] split2 = split[1].split(",");
    String[] split3 = split[2].split(",");
    String[] split4 = split[3].split(",");
    float v1 = Float.parseFloat(split1[0]);
    float v2 = Float.parseFloat(split1[1]);
    float v3 = Float.parseFloat(split2[0]);
    float v4 = Float.parseFloat(split2[1]);
    float v5 = Float.parseFloat(split3[0]);
    float v6 = Float.parseFloat(split3[1]);
    float v7 = Float.parseFloat(split4[0]);
    float v8 = Float.parseFloat(split4[1]);

    return new float[]{v1, v2, v3, v4, v5, v6, v7, v8};
  }

  /**
   * Outside the window point stays all zeros, so both guards fail and {0,0} is returned. Inside,
   * value[0] is (x1 - x3) / (y1 - y3) / 0.5625. With the fixed corners at time 5000, corner 1 is
   * at (360,0) and corner 3 at (0,1280), giving 360 / -1280 / 0.5625 = -0.5.
   */
  private float[] getValue(float[] startPoint, float[] endPoint, long startTime, long endTime) {
    long s = thistime / 1000000L;

    float[] point = new float[8];
    float[] value = {0f,0f};
    float a = (float) (s - startTime) / (endTime - startTime);
    if (s >= startTime && s <= endTime) {
      for (int i = 0; i < 8; i++) {
        point[i] = startPoint[i] + (endPoint[i] - startPoint[i]) * a;
      }
    }
    // Skips the division when corners 1 and 3 share a y value, leaving that shear at 0.
    if ((point[1]-point[5])!=0) {
      value[0] = (point[0] - point[4]) / (point[1] - point[5])/0.5625f;
    }
    if ((point[7]-point[5])!=0) {
      value[1] = (point[7] - point[5]) / (point[6] - point[4])/0.5625f;
    }
    return value;
  }

  @Override
  public void checkSetUp(){
    // Locations are looked up on every call, before the parent setup runs.
    gifPoint = GLES30.glGetUniformLocation(mProgramHandle, "gifPoint");
    gifAngle = GLES30.glGetUniformLocation(mProgramHandle, "gifAngle");
    super.checkSetUp();
  }


  @Override public FilterType getFilterType() {
    return FilterType.DEFAULT;
  }

  @Override public void initProgramHandle() {
    super.initProgramHandle();

    // getValue reads these corner sets, so onDraw depends on this having run first.
    startPoint = getPoint("0,0;720,0;0,1280;720,1280");
    endPoint = getPoint("720,0;1440,640;0,1280;720,1920");
  }

  @Override protected void onDraw(Map<String, Integer> program) {
    super.onDraw(program);

    float[] imagePoint = getImagePoint("0,0;360,1280");
    GLES30.glUniform4f(gifPoint, imagePoint[2], imagePoint[3], imagePoint[0], imagePoint[1]);

    float[] value = getValue(startPoint, endPoint, 0, 10000);

    // Only the x shear is sent and the y term is fixed at 0, so the shader samples at (x +
    // value[0] * y, y).
    GLES30.glUniform2f(gifAngle, value[0], 0);
  }

  @Override protected void onFinish() {
    super.onFinish();
  }

  @Override public void release() {
    super.release();
  }
}
