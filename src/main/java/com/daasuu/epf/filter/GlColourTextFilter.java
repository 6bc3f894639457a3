/*
 * Draws a text overlay on the input frame. The effect's font text is rendered to a bitmap,
 * uploaded as a second texture, and blended over the input by that bitmap's alpha.
 * initProgramHandle looks up the extra uniforms and builds the first text texture. Later text goes
 * through setModify, and onDrawFrameBegin applies it before binding the texture to unit 1 and
 * setting the placement uniform. setText keeps the effect's PointBean in step with its position
 * string, and release deletes every texture it created.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;

import app.media.TextLayerRenderer;

import app.gl.TextureLoader;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.PointBean;

import java.util.ArrayList;

public class GlColourTextFilter extends GlFilter {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                   \n" +
                    "attribute vec4 aPosition;                                  \n" +
                    "attribute vec4 aTextureCoord;                              \n" +
                    "varying vec2 textureCoordinate;                            \n" +
                    "void main() {                                              \n" +
                    "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                    "    textureCoordinate = aTextureCoord.xy;                  \n" +
                    "}                                                          \n";


    // 片段着色器
    private static final String FRAGMENT_SHADER =
            // 着色器精度
            "precision highp float;\n" +
                    // 顶点着色器传入的纹理坐标
                    "varying highp vec2 textureCoordinate;\n" +
                    // 输入的图片纹理
                    "uniform sampler2D inputTexture;\n" +
                    "uniform sampler2D logoTexture; \n"+
                    "uniform vec4 logoPoint;\n" +           //x y wide long
                    "\n" +


                    "void main()\n" +
                    "{\n" +

                    // 内置函数, 获取该像素点位
                    "    vec4 fromColor = texture2D(inputTexture, textureCoordinate);\n" +
                    "    vec2 toLogoTexture = vec2(((textureCoordinate.x-logoPoint.r)*logoPoint.b),((1.0-textureCoordinate.y)-logoPoint.g)*logoPoint.a);\n" +
                    "    vec4 logoColor = texture2D(logoTexture, toLogoTexture);\n" +
                    "\n" +

                    "        gl_FragColor = mix(fromColor,logoColor,logoColor.a);\n" +

                    "\n" +
                    "}";


    private int logoTextureHandle;

    /**
     * Location of the logoPoint vec4. The fragment shader subtracts its first two components from
     * the frame coordinate, with y flipped as 1 - y, and multiplies by the last two. With an
     * offset of 0.25 and a scale of 2, x = 0.5 lands at 0.5 in the text texture. Where the text
     * bitmap's alpha is 0 the input pixel passes through unchanged.
     */
    private int logoPoint;

    private EffectBean effectBean;

    private float[] imagePoint;

    private Context context;

    /**
     * Parses "x1,y1;x2,y2" and hands the box width and height to TextLayerRenderer, so
     * 100,200;500,300 renders into a 400 by 100 area. A string with fewer than two corners or with
     * non-numeric parts throws.
     */
    private Bitmap initText(Context context, EffectBean effectBean){
        String fontPath = "";
        // An empty source path leaves fontPath empty. Otherwise fontPath is getTempPath() followed
        // by the source path.
        if (!effectBean.getSource().getFilepath().isEmpty()) {
            fontPath = effectBean.getTempPath() + effectBean.getSource().getFilepath();
        }
        String[] position = effectBean.getPosition().split(";");
        String[] strStar = position[0].split(",");
        String[] strEnd = position[1].split(",");
        float pointStarx = Float.parseFloat(strStar[0]);
        float pointStary = Float.parseFloat(strStar[1]);
        float pointNowx = Float.parseFloat(strEnd[0]);
        float pointNowy = Float.parseFloat(strEnd[1]);
        TextLayerRenderer tLayerRenderer = new TextLayerRenderer(context, effectBean, fontPath,pointNowx-pointStarx,pointNowy-pointStary);

        return tLayerRenderer.getBitmap();
    }

    /**
     * Gives scale and offset against a 720 by 1280 frame. A box from 180,320 to 540,960 gives
     * scales 720/360 = 2 and 1280/640 = 2, and offsets 180/720 = 0.25 and 320/1280 = 0.25. A
     * zero-width or zero-height box gives an infinite scale.
     */
    private float[] getImagePoint(String position) {
        float[] point = new float[]{0f, 0f, 0f, 0f};
        String[] corners = position.split(";");
        String[] strStar = corners[0].split(",");
        float pointStarx = Float.parseFloat(strStar[0]);
        float pointStary = Float.parseFloat(strStar[1]);
        String[] strEnd = corners[1].split(",");
        float pointNowx = Float.parseFloat(strEnd[0]);
        float pointNowy = Float.parseFloat(strEnd[1]);
        point[0] = 720 / (pointNowx - pointStarx);
        point[1] = 1280 / (pointNowy - pointStary);
        point[2] = pointStarx / 720;
        point[3] = pointStary / 1280;

        return point;
    }

    private int textTexture = 0;

    /**
     * Copies the effect's start and end into the base timing fields. The text texture is built
     * later, in initProgramHandle.
     */
    public GlColourTextFilter(Context context, EffectBean effectBean) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER);
        this.context = context;
        this.startTime = effectBean.getStart();
        this.endTime = effectBean.getEnd();
        this.effectBean = effectBean;
    }

    public GlColourTextFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);

    }

    @Override
    public void createTexture() {
        super.createTexture();
    }

    public EffectBean getEffectBean() {
        return effectBean;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.TXET;
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");

        logoPoint = GLES30.glGetUniformLocation(mProgramHandle, "logoPoint");

        // Builds the first texture from the text already stored in the effect's font.
        setText(effectBean.getFont().getText());

    }

    /**
     * Each texture id setText uploads is kept here so release can delete them all together.
     */
    private ArrayList<Integer> imageNumber = new ArrayList<>();

    /**
     * An empty string means nothing is queued, so setModify("") never changes the text.
     */
    private String pendingText = "";

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        if (!pendingText.equals("")) {
            setText(pendingText);
            pendingText = "";
        }

        GLES30.glUniform4f(logoPoint, effectBean.getPointBean().getWidePoint(), effectBean.getPointBean().getLongPoint(), effectBean.getPointBean().getWideTimes(),effectBean.getPointBean().getLongTimes());
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), textTexture);
        GLES30.glUniform1i(logoTextureHandle, 1);


    }

    @Override
    public void release() {
        super.release();

        if (imageNumber != null && imageNumber.size() != 0) {
            int[] imageInt = new int[imageNumber.size()];
            for (int i = 0; i < imageNumber.size(); i++) {
                imageInt[i] = imageNumber.get(i);
            }
            GLES30.glDeleteTextures(imageNumber.size(), imageInt, 0);
        }


    }

    /**
     * Only records the text; the texture is rebuilt at the next onDrawFrameBegin.
     */
    public void setModify(String modify) {
        pendingText = modify;
    }

    /**
     * Writes the text into the effect's font first so that initText renders the new string. It
     * then recomputes the PointBean from the position string.
     */
    public void setText(String text) {
        GLES30.glDeleteTextures(textTexture, new int[textTexture], 0);

        effectBean.getFont().setText(text);
        Bitmap bitmap = initText(context, effectBean);
        textTexture = TextureLoader.loadTexture(context, bitmap);

        imageNumber.add(textTexture);
        float[] pointBean = getImagePoint(effectBean.getPosition());
        effectBean.setPointBean(new PointBean(pointBean[0], pointBean[1], pointBean[2], pointBean[3]));
    }
}
