/*
 * Draws a logo asset, a PNG or an animated GIF, over each video frame inside a fixed rectangle.
 * createTexture looks up the logo uniforms, loads the asset into GL textures (one for a PNG, one
 * per GIF frame with its delay) and turns the rectangle string into offset and scale values.
 * onDrawFrameBegin then binds the texture for the current time to unit 1 and uploads those values,
 * and release deletes every texture that was loaded. createTexture has to run before
 * onDrawFrameBegin, because the draw path reads the handles, imagePoint and frame arrays it fills.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;
import android.util.Log;

import app.media.GifDecoder;
import app.gl.TextureLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Logo filter
 */

public class GlLogoFilter extends GlFilter {

    /**
     * Passes aTextureCoord.xy through, so the fragment shader gets the frame's 0..1 coordinates.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;                                   \nattribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = uMVPMatrix * aPosition;                  \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n";
    /**
     * Each pixel is mapped into logo space by subtracting the rectangle offset (logoPoint.r, .g)
     * and multiplying by its scale (.b, .a); y is taken as 1.0 minus the coordinate, so the offset
     * is counted from the other edge. The logo colour is blended over the video by its own alpha,
     * so transparent logo pixels leave the video as it is and opaque ones replace it.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D logoTexture; \n" +
            "uniform vec4 logoPoint;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 fromColor = texture2D(inputTexture, textureCoordinate);\n" +
            "    vec2 toLogoTexture = vec2(((textureCoordinate.x-logoPoint.r)*logoPoint.b),((1.0-textureCoordinate.y)-logoPoint.g)*logoPoint.a);\n" +
            "    vec4 logoColor = texture2D(logoTexture, toLogoTexture);\n" +
            "\n" +
            "        gl_FragColor = mix(fromColor,logoColor,logoColor.a);\n" +
            "\n" +
            "}";
    /**
     * GL texture name of the PNG logo, set only in the PNG branch.
     */
    private int watermark;
    private Context context;
    /**
     * Only the substrings ".png" and ".gif" are checked; a name with neither loads and binds
     * nothing.
     */
    private String logoName = "logo.gif";
    /**
     * frameTextures and frameDelays are parallel arrays indexed by frame, with frameDelays[i]
     * being how long frameTextures[i] is shown.
     */
    private int[] frameTextures;
    private int[] frameDelays;
    private long gifDuration = 0;
    /**
     * Value of thistime / 1000000 when createTexture ran; the GIF frame choice counts elapsed time
     * from it.
     */
    private long lastTime = 0;
    private boolean isfirst = true;

    /**
     * Every texture name loaded, the PNG or each GIF frame, so release can delete them all in one
     * call.
     */
    private ArrayList<Integer> imageNumber = new ArrayList<>();
    /**
     * Holds {x scale, y scale, x offset, y offset}; the draw path uploads them as offset, offset,
     * scale, scale to fill logoPoint's r, g, b, a.
     */
    private float[] imagePoint;


    /**
     * Both uniform locations are filled in createTexture and stay 0 until then.
     */
    private int logoTextureHandle;
    private int logoPoint;


    /**
     * Uses the built-in shaders, which declare the logoTexture and logoPoint uniforms that
     * createTexture looks up.
     */
    public GlLogoFilter(Context context) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER);
        this.context = context;
    }

    /**
     * A custom shader pair must declare logoTexture and logoPoint, since createTexture and
     * onDrawFrameBegin set them.
     */
    public GlLogoFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
        this.context = context;
    }

    /**
     * Walks the running sum of delays and returns the first frame whose end is past time. Example:
     * delays {10, 20, 30} and time 25: frame 0 ends at 10, frame 1 ends at 30 > 25, so 1 is
     * returned.
     */
    private int findFrameIndex(long time, int[] delays) {
        long dt = 0;
        for (int i = 0; i <= delays.length-1; i++) {
            if (delays[i] + dt > time) {
                return i;
            }
            dt += delays[i];
        }
        // A time at or past the sum of all delays, or an empty array, falls back to frame 0.
        return 0;
    }


    /*
    0,0-720,1280
    将图片位置信息转换为shader中参数
     */
    private float[] getImagePoint(String imagepoint) {
        float[] f = {0, 0, 0, 0};
        // The input is "x1,y1;x2,y2", two corners on a 720 by 1280 frame; both halves must be
        // present or strings[1] throws.
        String[] strings = imagepoint.split(";");
        String[] s1 = strings[0].split(",");
        float x1 = Float.parseFloat(s1[0]);
        float y1 = Float.parseFloat(s1[1]);
        String[] s2 = strings[1].split(",");
        float x2 = Float.parseFloat(s2[0]);
        float y2 = Float.parseFloat(s2[1]);
        // Scale is frame size over rectangle size, so crossing the rectangle moves 0 to 1 in the
        // logo. With "523,1192;688,1240": a = 720/165 ≈ 4.364 and b = 1280/48 ≈ 26.667.
        float a = 720 / (x2 - x1);
        float b = 1280 / (y2 - y1);
        // The offset is the first corner as a fraction of the frame: 523/720 ≈ 0.726 and 1192/1280
        // = 0.93125, so x from 0.726 to 688/720 ≈ 0.956 maps to logo x 0 to 1.
        float x = x1 / 720;
        float y = y1 / 1280;
        f[0] = a;
        f[1] = b;
        f[2] = x;
        f[3] = y;
        return f;
    }

    //创建纹理
    @Override
    public void createTexture() {
        super.createTexture();
        // Uniform locations need the program, which setup() builds in initProgramHandle() before
        // it calls createTexture().
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        logoPoint = GLES30.glGetUniformLocation(mProgramHandle, "logoPoint");
        if (logoName.contains(".png")) {
            watermark = TextureLoader.loadAssetTexture(context, logoName);
            imageNumber.add(watermark);
        } else if (logoName.contains(".gif")) {
            try {
                // A missing asset is caught below and only printed, leaving the GIF arrays null.
                InputStream inputStream= context.getAssets().open(logoName);
                GifDecoder gifDecoder = new GifDecoder();
                // Frames are loaded only when read() returns 0. Otherwise frameTextures and frameDelays stay null,
                // and the gif draw path has no frames.
                if(gifDecoder.read(inputStream)==0){
                    frameTextures = new int[gifDecoder.getFrameCount()];
                    frameDelays = new int[gifDecoder.getFrameCount()];
                    for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                        // Each decoded frame bitmap becomes its own texture, and its delay is what
                        // onDrawFrameBegin compares against thistime / 1000000.
                        int image=TextureLoader.loadBitmapTexture(context,gifDecoder.getFrame(i));
                        frameTextures[i]=image;
                        frameDelays[i] = gifDecoder.getDelay(i);
                        imageNumber.add(image);
                        // gifDuration becomes the total length of one pass through the GIF, in the
                        // GIF's delay units.
                        gifDuration += frameDelays[i];
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
        }
        /*
        0,0-720,1280;
        图片位置信息
         */
        imagePoint = getImagePoint("523,1192;688,1240");
        // The GIF cycle starts from this moment; onDrawFrameBegin subtracts it before choosing a
        // frame.
        lastTime = thistime / 1000000;
        isfirst = false;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.DEFAULT;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        if (logoName.contains(".png")) {
            GLES30.glUniform4f(logoPoint, imagePoint[2], imagePoint[3], imagePoint[0], imagePoint[1]);
            // Unit 1 is activated before binding, and glUniform1i then gives the sampler that unit
            // number, not the texture name.
            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            // 绑定图片到纹理单元
            GLES30.glBindTexture(getTextureType(), watermark);
//            更新纹理logoTextureHandle
            GLES30.glUniform1i(logoTextureHandle, 1);
        } else if (logoName.contains(".gif")) {

            // From the point where thistime / 1000000 reaches gifDuration, the last frame is bound
            // and held. When gifDuration is 0 this branch is taken for any non-negative time, so
            // the modulo below never divides by zero.
            if (thistime / 1000000 >= gifDuration) {
                GLES30.glUniform4f(logoPoint, imagePoint[2], imagePoint[3], imagePoint[0], imagePoint[1]);
                GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                // 绑定图片到纹理单元
                GLES30.glBindTexture(getTextureType(), frameTextures[frameTextures.length - 1]);
//            更新纹理logoTextureHandle
                GLES30.glUniform1i(logoTextureHandle, 1);
            } else {
                // The modulo keeps elapsed within one cycle. Example: lastTime 0, gifDuration 60
                // and thistime / 1000000 of 25 give elapsed 25, which findFrameIndex maps to frame
                // 1 for delays {10, 20, 30}.
                long elapsed = ((thistime / 1000000) - lastTime) % gifDuration;
                int i = findFrameIndex(elapsed, frameDelays);
                GLES30.glUniform4f(logoPoint, imagePoint[2], imagePoint[3], imagePoint[0], imagePoint[1]);
                GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                // 绑定图片到纹理单元
                GLES30.glBindTexture(getTextureType(), frameTextures[i]);
                // Index and elapsed are joined with no separator, so frame 1 at elapsed 25 prints
                // as "125".
                Log.i("TAG", "onDrawFrameBegin: " + i + elapsed);
//            更新纹理logoTextureHandle
                GLES30.glUniform1i(logoTextureHandle, 1);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // With nothing loaded no GL call is made; otherwise the list is copied into an int array
        // for a single glDeleteTextures call.
        if (imageNumber != null && imageNumber.size() != 0) {
            int[] textures = new int[imageNumber.size()];
            for (int i = 0; i < imageNumber.size(); i++) {
                textures[i] = imageNumber.get(i);
            }
            GLES30.glDeleteTextures(textures.length, textures, 0);
        }
    }
}
