/*
 * Draws an image from each TransformationBean over the input frame during that bean's time window,
 * warped to a quadrilateral that moves from a start shape to an end shape. createTexture looks up
 * the logo uniforms, loads a fallback asset texture and decodes every bean's image into bitmaps at
 * the bean's index. Each frame, checkSetUp picks the first active bean, interpolates its corners
 * into point, skews its bitmap to match and uploads the result as watermark. onDrawFrameBegin
 * turns point into shader offset and scale and binds watermark, or the fallback, on texture unit
 * 1.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES30;

import app.gl.TextureLoader;

import com.daasuu.epf.bean.TransformationBean;

import java.util.ArrayList;
import java.util.LinkedList;

public class GlTransformationFilter extends GlFilter {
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
   * logoPoint.rg is the overlay's top-left and logoPoint.ba its scale, so the overlay rectangle
   * maps onto 0..1 of logoTexture, with y flipped first. With r = 0.25 and b = 2, x = 0.5 samples
   * logo x (0.5 - 0.25) * 2 = 0.5.
   */
  private static final String FRAGMENT_SHADER = "" +
          "precision highp float;\n"+
          "varying highp vec2 textureCoordinate;\n" +
          "uniform sampler2D inputTexture;\n" +
          "uniform sampler2D logoTexture; \n"+
          "uniform vec4 logoPoint;\n"+
          "\n"+
          "void main()\n"+
          "{\n"+
          "    vec4 fromColor = texture2D(inputTexture, textureCoordinate);\n"+
          "    vec2 toLogoTexture = vec2(((textureCoordinate.x-logoPoint.r)*logoPoint.b),((1.0-textureCoordinate.y)-logoPoint.g)*logoPoint.a);\n"+
          "    vec4 logoColor = texture2D(logoTexture, toLogoTexture);\n"+
          "\n"+
          "        gl_FragColor = mix(fromColor,logoColor,logoColor.a);\n"+
          "\n"+
          "}";
  private int watermark;
  private int logoTextureHandle;
  private int logoPoint;
  /**
   * Bound when no bean is active. logoPoint is then all zeros, so every fragment samples this
   * texture at (0,0) and blends by that texel's alpha.
   */
  private int nullImage;

  /**
   * Holds four x,y corners in the bean strings' order, interpolated for the current time. Only
   * checkSetUp sets it, and onDrawFrameBegin and skew read it.
   */
  private float[] point;
  private ArrayList<TransformationBean> transformationBeanArrayList;
  private Context context;

  /**
   * Index-aligned with transformationBeanArrayList. checkSetUp calls bitmaps.get(i), so
   * createTexture must have filled the list first.
   */
  private LinkedList<Bitmap> bitmaps = new LinkedList<>();

  public GlTransformationFilter(Context context, ArrayList<TransformationBean> transformationBeans) {
    this(context,VERTEX_SHADER,FRAGMENT_SHADER);
    this.context = context;
    this.transformationBeanArrayList = transformationBeans;
  }

  public GlTransformationFilter(Context context, String vertexShader, String fragmentShader) {
    super(context, vertexShader, fragmentShader);
  }

  @Override protected void checkSetUp() {
    for (int i = 0; i < transformationBeanArrayList.size(); i++) {
      TransformationBean transformationBean = transformationBeanArrayList.get(i);
      float[] v1 = getPoint(transformationBean.getStartPoint());
      float[] v2 = getPoint(transformationBean.getEndPoint());

      long l = thistime / 1000000L;
      // The bounds are inclusive, and the break means only the first matching bean is drawn when
      // windows overlap.
      if (l>=transformationBean.getStartTime()&&l<=transformationBean.getEndTime()){

        point = getPoint(v1, v2, transformationBean.getStartTime(), transformationBean.getEndTime());

        // reload the bitmap if it was never decoded or has been recycled
        if (bitmaps.get(i)==null||bitmaps.get(i).isRecycled()){
          bitmaps.set(i,BitmapFactory.decodeFile(transformationBean.getImagePath()));
        }
        Bitmap bitmap = bitmaps.get(i);
        Bitmap skewed = skew(bitmap);
        watermark = TextureLoader.loadBitmapTexture(context, skewed);
        break;
      }
    }
    super.checkSetUp();
  }

  @Override public void createTexture() {
    super.createTexture();
    logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
    logoPoint = GLES30.glGetUniformLocation(mProgramHandle, "logoPoint");
    nullImage = TextureLoader.loadAssetTexture(context, "nullpng.png");
    for (int i = 0; i < transformationBeanArrayList.size(); i++) {
      Bitmap bitmap = BitmapFactory.decodeFile(transformationBeanArrayList.get(i).getImagePath());
      bitmaps.add(i,bitmap);
    }
  }

  @Override public FilterType getFilterType() {
    return FilterType.TRANSFORMATION;
  }

  @Override public void onDrawFrameBegin() {
    super.onDrawFrameBegin();

    long l = thistime / 1000000L;
    for (int i = 0; i < transformationBeanArrayList.size(); i++) {
      // Beans before the active one bind the fallback, then the active one rebinds watermark and
      // stops the loop. If no bean is active, the last pass leaves the fallback bound, and an
      // empty list binds nothing.
      if (l>=transformationBeanArrayList.get(i).getStartTime() && l<=transformationBeanArrayList.get(i).getEndTime()){
        float[] imagePoint = getImagePoint(this.point);
        GLES30.glUniform4f(logoPoint,imagePoint[2],imagePoint[3],imagePoint[0],imagePoint[1]);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(),watermark);
        GLES30.glUniform1i(logoTextureHandle,1);
        break;
      }else {
        GLES30.glUniform4f(logoPoint,0f,0f,0f,0f);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(),nullImage);
        GLES30.glUniform1i(logoTextureHandle,1);
      }
    }

  }

  @Override protected void onFinish() {
    super.onFinish();
    GLES30.glDeleteTextures(1, new int[]{watermark}, 0);
    watermark = 0;
  }

  /**
   * Reduces the quad to its bounding box: left from corners 1 and 3, top from 1 and 2, right from
   * 2 and 4, bottom from 3 and 4. It returns {720/width, 1280/height, left/720, top/1280}, so left
   * 180 and right 540 give x scale 2 and x offset 0.25.
   */
  private float[] getImagePoint(float[] floats) {
    float[] point = {0f, 0f, 0f, 0f};
    float left = Math.min(floats[0],floats[4]);
    float top = Math.min(floats[1], floats[3]);
    float right = Math.max(floats[6], floats[2]);
    float bottom = Math.max(floats[7], floats[5]);
    point[0] = 720f / (right - left);
    point[1] = 1280f / (bottom - top);
    point[2] = left / 720f;
    point[3] = top / 1280f;
    return point;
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
   * Interpolates all eight coordinates linearly by the elapsed fraction. A window of 0 to 1000 at
   * thistime / 1000000 = 250 gives a = 0.25, so an x going from 0 to 400 becomes 100.
   */
  private float[] getPoint(float[] startPoint, float[] endPoint, long startTime, long endTime) {
    long s = thistime / 1000000L;

    float[] bpoint = new float[8];
    float a = (float) (s - startTime) / (endTime - startTime);

    for (int i = 0; i < 8; i++) {
      bpoint[i] = startPoint[i] + (endPoint[i] - startPoint[i]) * a;
    }

    return bpoint;
  }

  /**
   * Shears the bitmap by the quad's edge slopes. kx is the left edge's x change per unit y (corner
   * 3 minus corner 1), and ky is the top edge's y change per unit x (corner 2 minus corner 1).
   * Corners (0,0), (100,20) and (10,200) give kx 0.05 and ky 0.2.
   */
  private Bitmap skew(Bitmap b) {
    float w = point[2] - point[0];
    float h = point[3] - point[1];
    float w0 = point[4] - point[0];
    float h1 = point[5] - point[1];
    Matrix matrix = new Matrix();
    matrix.setSkew(w0 / h1, h / w);
    return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
  }
}
