/*
 * Blends an image, an animated GIF or a placeholder over the input frame inside a box taken from
 * the effect's position string. createTexture looks up the shader uniforms and decodes the source
 * into one texture or a list of GIF frame textures stored on the EffectBean. It also derives the
 * box scale, offset and aspect ratio. Each onDrawFrameBegin sets zoom, angle and end offsets,
 * computes an eased progress from the effect's start and end, and binds the texture to draw,
 * picking GIF frames by elapsed time. release deletes every texture uploaded, all tracked in one
 * list.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.util.Log;

import app.media.GifDecoder;
import app.gl.TextureLoader;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.PointBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Overlays an image or animated GIF from the effect's source onto the input texture.
 */

public class GlImageFilter extends GlFilter {
    private static String VERTEX_SHADER;
    private static String FRAGMENT_SHADER;
    private static String FRAGMENT_SHADER2;
    private static String transition;



    static {
        VERTEX_SHADER =
                "uniform mat4 uMVPMatrix;                                   \n" +
                        "attribute vec4 aPosition;                                  \n" +
                        "attribute vec4 aTextureCoord;                              \n" +
                        "varying vec2 textureCoordinate;                            \n" +
                        "void main() {                                              \n" +
                        "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                        "    textureCoordinate = aTextureCoord.xy;                  \n" +
                        "}                                                          \n";
        // rotate2D turns a point about 0.5,0.5. It stretches x by the aspect ratio before the turn
        // and undoes the stretch after, so the rotation follows the box proportions. getToColor
        // flips y before sampling logoTexture.
        FRAGMENT_SHADER =

                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputTexture;\n" +

                        "uniform sampler2D logoTexture; \n" +
                        "uniform vec4 imagePoint;\n" +

                        "uniform float endx;\n" +
                        "uniform float endy; \n" +
                        "uniform float zoom;\n" +

                        "uniform float progress;\n" +
                        "uniform float angle;"+
                        "uniform float size;"+
                        "vec2 rotate2D(vec2 _st, float _angle, float aspt){\n" +
                        "    _st -= 0.5;\n" +
                        "    _st.x = _st.x * aspt;\n" +
                        "    _st =  mat2(cos(_angle),-sin(_angle),\n" +
                        "                sin(_angle),cos(_angle)) * _st;\n" +
                        "    _st.x = _st.x / aspt;\n" +
                        "    _st += 0.5;\n" +
                        "    return _st;" +
                        "}"+
                        "vec4 getToColor(vec2 uv) {\n" +
                        "vec2 fromTexture = vec2(uv.x,1.0-uv.y);\n"+
                        "vec4 fromColor = texture2D(logoTexture,fromTexture);\n" +
                        "  return fromColor;\n" +
                        "}\n";




        // The fragment source is joined as FRAGMENT_SHADER + transition + FRAGMENT_SHADER2 because
        // GLSL needs a function defined before it is called. transition calls getToColor, and
        // photo calls transition and rotate2D.
        transition = "vec4 transition(vec2 uv) {\n" +
                "return getToColor(uv);\n" +
                "}\n";

        // photo scales the centred point by zoom and moves it toward endx/endy + 0.5 as progress
        // grows. It then rotates by angle * 6.28, so angle 1 is about a full turn. Only points
        // whose floored x and y are both 0, that is inside [0,1), sample the image. Any other
        // point returns vec4(0), and main's mix then leaves the input pixel unchanged; for example
        // 1.2,0.5 floors x to 1.
        FRAGMENT_SHADER2 =

                "vec4 photo(vec2 uv) {\n" +
                        "  vec2 p = uv.xy / vec2(1.0).xy - 0.5;\n" +
                        "  vec2 rp = p;\n" +
                        " \n" +
                        "  rp=(rp*zoom)+mix(vec2(0.5, 0.5), vec2(endx + .5, endy + .5), progress);\n" +
                        "  float y=angle*6.28;\n" +
                        "  rp=rotate2D(rp,y,size);\n" +
                        "  rp=vec2(rp.x,rp.y);\n" +
                        "  bool onEnd = int(floor(rp.x))==0&&int(floor(rp.y))==0;\n" +
                        "  if(onEnd ) {\n" +
                        "    return transition(rp);\n" +
                        "  } else {\n" +
                        "    return vec4(0.0);\n" +
                        "  }\n" +
                        "}\n" +

                        "void main()\n" +
                        "{\n" +
                        "    vec4 fromColor = texture2D(inputTexture, textureCoordinate);\n" +
                        "    vec2 toLogoTexture = vec2(((textureCoordinate.x-imagePoint.r)*imagePoint.b),((textureCoordinate.y)-imagePoint.g)*imagePoint.a);\n" +
                        "    vec4 logoColor = photo(toLogoTexture);\n" +

                        "\n" +
                        "        gl_FragColor = mix(fromColor,logoColor,logoColor.a);\n" +
                        "\n" +
                        "}";



    }


    private int imageTextureHandle;

    /**
     * Location of imagePoint. main subtracts its first two components from the frame coordinate
     * and multiplies by the last two.
     */
    private int imagePoint;

    private int endx;
    private int endy;
    private float aspectRatio;
    private int zoom;
    private int angle;
    private int progress;
    private int size;


    private EffectBean effectBean;

    private Context context;

    public GlImageFilter(Context context, EffectBean effectBean) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER + transition + FRAGMENT_SHADER2);
        this.context = context;
        this.startTime = effectBean.getStart();
        this.endTime = effectBean.getEnd();
        this.effectBean = effectBean;
    }

    public GlImageFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);

    }

    /**
     * Texture of the nullpng.png asset, used as the fallback overlay; it is 0 until createTexture
     * loads it.
     */
    private int nullImage;

    private float[] getImagePoint(String position) {
        float[] point = new float[]{0f, 0f, 0f, 0f};
        String[] corners = position.split(";");
        String[] strStar = corners[0].split(",");
        float pointStarx = Float.parseFloat(strStar[0]);
        float pointStary = Float.parseFloat(strStar[1]);
        String[] strEnd = corners[1].split(",");
        float pointNowx = Float.parseFloat(strEnd[0]);
        float pointNowy = Float.parseFloat(strEnd[1]);
        // The overlay box maps from the 720x1280 frame. A box from 0,0 to 360,640 gives scale
        // 2.0/2.0 and offset 0/0. aspectRatio is the box aspect ratio, here 360/640 = 0.5625, which
        // rotate2D uses to keep rotation from skewing. A zero-size box divides by zero.
        point[0] = 720 / (pointNowx - pointStarx);
        point[1] = 1280 / (pointNowy - pointStary);
        point[2] = pointStarx / 720;
        point[3] = pointStary / 1280;
        aspectRatio = (pointNowx - pointStarx) / (pointNowy - pointStary);
        return point;
    }

    /**
     * Time at createTexture, scaled like now in onDrawFrameBegin. GIF frame timing counts from
     * here, not from startTime.
     */
    private long lastTime = 0;

    @Override
    public void createTexture() {
        super.createTexture();
        imageTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        imagePoint = GLES30.glGetUniformLocation(mProgramHandle, "imagePoint");
        endx = GLES30.glGetUniformLocation(mProgramHandle, "endx");
        endy = GLES30.glGetUniformLocation(mProgramHandle, "endy");
        zoom = GLES30.glGetUniformLocation(mProgramHandle, "zoom");
        angle = GLES30.glGetUniformLocation(mProgramHandle, "angle");
        progress = GLES30.glGetUniformLocation(mProgramHandle, "progress");
        size = GLES30.glGetUniformLocation(mProgramHandle, "size");
        // The file type is chosen by a substring of the file name, so "a.gif.png" counts as a GIF.
        // onDrawFrameBegin draws the GIF frames or the image texture that this loads.
        if (effectBean.getSource().getFilename().contains(".gif")) {
            try {
                File file = new File(effectBean.getTempPath() + effectBean.getSource().getFilepath());
                FileInputStream inputStream = new FileInputStream(file);
                GifDecoder gifDecoder = new GifDecoder();
                // Frames are uploaded only when read returns 0. On any other result, or a missing
                // file, the GIF list stays unset and onDrawFrameBegin draws the placeholder.
                if (gifDecoder.read(inputStream) == 0) {
                    int[] gifList = new int[gifDecoder.getFrameCount()];
                    int[] gifTime = new int[gifDecoder.getFrameCount()];
                    long gifAddTime = 0;
                    for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                        int texture = TextureLoader.loadTexture(context, gifDecoder.getFrame(i));
                        imageNumber.add(texture);
                        gifList[i] = texture;
                        gifTime[i] = gifDecoder.getDelay(i);
                        gifAddTime += gifTime[i];

                    }
                    effectBean.setEffectGifList(gifList);
                    effectBean.setEffectGifTime(gifTime);
                    effectBean.setGifAddTime(gifAddTime);


                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (effectBean.getSource().getFilename().contains(".png")) {
            Bitmap bitmap = BitmapFactory.decodeFile(effectBean.getTempPath() + effectBean.getSource().getFilepath());
            int image = TextureLoader.loadTexture(context, bitmap);
            imageNumber.add(image);
            effectBean.setEffectImageNum(image);
        } else if (effectBean.getSource().getFilepath() != null && !effectBean.getSource().getFilepath().equals("")) {
            Bitmap bitmap = BitmapFactory.decodeFile(effectBean.getTempPath() + effectBean.getSource().getFilepath());
            int image = TextureLoader.loadTexture(context, bitmap);
            imageNumber.add(image);
            effectBean.setEffectImageNum(image);
        } else {
            effectBean.setEffectImageNum(nullImage);
        }
        // Runs for every source type, so the PointBean and aspectRatio are set before the first
        // frame.
        float[] pointBean = getImagePoint(effectBean.getPosition());
        effectBean.setPointBean(new PointBean(pointBean[0], pointBean[1], pointBean[2], pointBean[3]));
        // Added to imageNumber like the other uploads, so release deletes it too.
        nullImage = TextureLoader.loadAssetTexture(context, "nullpng.png");
        imageNumber.add(nullImage);
        lastTime = thistime/1000000;
    }



    public EffectBean getEffectBean() {
        return effectBean;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.IMAGE;
    }

    private ArrayList<Integer> imageNumber = new ArrayList<>();

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();

        // With zoom 1 and both end offsets 0, photo's mix target equals its start, 0.5, so rp
        // equals uv for any progress. Angle 0 makes the rotation the identity.
        GLES30.glUniform1f(endx, 0.0f);
        GLES30.glUniform1f(endy,0.0f);
        GLES30.glUniform1f(zoom,1.0f);
        GLES30.glUniform1f(angle,0.0f);
        GLES30.glUniform1f(size,aspectRatio);
        // time is the fraction of the effect's span that has passed: with start 1000, end 3000 and
        // now 2000 it is 0.5. The numerator is cast to float first, so equal start and end give
        // infinity or NaN instead of throwing.
        long now = thistime/1000000;
        float time = (float) (now-startTime)/(endTime-startTime);

        // Both eases are equal, so p is the eased value squared: time 0.5 gives 0.5 * 0.5 = 0.25,
        // and time 1 gives 1.
        float f = cosInterpolation(time);
        float f1 = cosInterpolation(time);

        float p = f * f1;
        Log.i("TAG", "onDrawFrameBegin: progres"+p+"s"+time);
        GLES30.glUniform1f(progress,p);
        if (effectBean.getSource().getFilename().contains(".gif") && effectBean.getGifAddTime() != 0) {

            // The elapsed time wraps by the GIF period and picks the matching frame. With delays
            // of 100, 100 and 200, an elapsed time of 650 wraps to 250, which is frame 2. A GIF
            // without frames has a period of 0 and takes the placeholder branch instead.
            int gifNum = findFrameIndex(((thistime/1000000)-lastTime)%effectBean.getGifAddTime(),effectBean.getEffectGifTime());

            GLES30.glUniform4f(imagePoint, effectBean.getPointBean().getWidePoint(), effectBean.getPointBean().getLongPoint(), effectBean.getPointBean().getWideTimes(), effectBean.getPointBean().getLongTimes());
            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            GLES30.glBindTexture(getTextureType(), effectBean.getEffectGifList()[gifNum]);
            GLES30.glUniform1i(imageTextureHandle, 1);

        } else if (effectBean.getSource().getFilename().contains(".png") || effectBean.getEffectImageNum() != 0) {
            GLES30.glUniform4f(imagePoint, effectBean.getPointBean().getWidePoint(), effectBean.getPointBean().getLongPoint(), effectBean.getPointBean().getWideTimes(), effectBean.getPointBean().getLongTimes());
            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            GLES30.glBindTexture(getTextureType(), effectBean.getEffectImageNum());
            GLES30.glUniform1i(imageTextureHandle, 1);

        } else {
            // A zero imagePoint maps every pixel to 0,0, which floors to 0 in photo, so the whole
            // frame samples one texel of the placeholder.
            GLES30.glUniform4f(imagePoint, 0, 0, 0, 0);
            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            GLES30.glBindTexture(getTextureType(), nullImage);
            GLES30.glUniform1i(imageTextureHandle, 1);


        }

    }
    /**
     * Cosine ease: 0 gives 0, 0.5 gives 0.5 and 1 gives 1, with a slow start and end. Inputs past
     * 1 swing back down instead of clamping.
     */
    private float cosInterpolation(float x) {
        return (float) (-Math.cos(x * 3.14159265) / 2.0f + .5f);
    }

    @Override
    public void release() {
        super.release();
        // Deletes GIF frames, the image and the placeholder in one call.
        if (imageNumber != null && imageNumber.size() != 0) {
            int[] imageInt = new int[imageNumber.size()];
            for (int i = 0; i < imageNumber.size(); i++) {
                imageInt[i] = imageNumber.get(i);
            }
            GLES30.glDeleteTextures(imageNumber.size(), imageInt, 0);
        }


    }
    // Returns the index of the frame whose cumulative duration covers the given time.
    private int findFrameIndex(long time,int[] durations) {
        long total = 0;
        for(int i = 0; i < durations.length; i++) {

            // Frame i covers times from the sum of earlier durations up to, but not including,
            // that sum plus its own duration. With 100, 100 and 200, a time of 200 is frame 2.
            if(total + durations[i] > time) {
                return i;
            }
            total += durations[i];
        }
        // A time past the total of all durations, or an empty array, falls back to frame 0.
        return 0;
    }
}
