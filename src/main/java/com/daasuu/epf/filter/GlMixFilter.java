/*
 * Blends a logo asset, a PNG or animated GIF, over the video inside a rectangle, choosing the GIF
 * frame by time. createTexture looks up the logoTexture and logoPoint uniforms, loads the asset
 * into textures and computes rectangle offsets and scales. onDrawFrameBegin binds the current
 * texture on unit 1 and uploads those values, and release deletes all loaded textures. The PNG
 * path uploads fixed literal rectangle values, while the GIF path uses those computed from the
 * rectangle string. createTexture must run before any draw, since the draw path reads what it
 * fills.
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

public class GlMixFilter extends GlFilter {

    /**
     * Hands aTextureCoord.xy to the fragment shader unchanged, as 0..1 frame coordinates.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;                                   \nattribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = uMVPMatrix * aPosition;                  \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n";
    /**
     * Pixel coordinates are shifted by logoPoint.r and .g and scaled by .b and .a into logo space,
     * with y flipped as 1.0 minus the coordinate; the logo is mixed over the video by its alpha,
     * so alpha 0 keeps the video pixel and alpha 1 shows only the logo.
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
    private int watermark;
    private Context context;
    /**
     * Its extension substring picks the branch; a name containing neither ".png" nor ".gif" leaves
     * every texture unset.
     */
    private String logoName = "logo.gif";
    /**
     * Indexed by GIF frame, alongside frameDelays, which holds each frame's display time.
     */
    private int[] frameTextures;
    private int[] frameDelays;
    private long gifDuration = 0;
    /**
     * Start of the GIF cycle, taken from thistime / 1000000 at the end of createTexture.
     */
    private long lastTime = 0;
    private boolean isfirst = true;

    /**
     * Collects each texture name created so release frees all of them together.
     */
    private ArrayList<Integer> imageNumber = new ArrayList<>();
    /**
     * Ordered {x scale, y scale, x offset, y offset}, as returned by getImagePoint.
     */
    private float[] imagePoint;


    private int logoTextureHandle;
    private int logoPoint;


    /**
     * context is assigned only in this constructor, after the delegate returns; createTexture
     * reads it to open assets.
     */
    public GlMixFilter(Context context) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER);
        this.context = context;
    }

    public GlMixFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    /**
     * Returns the frame whose running delay window contains time. Example: delays {10, 20, 30} and
     * time 35: 10 and 30 are not past 35, the third window ends at 60, so frame 2 is returned.
     */
    private int findFrameIndex(long time, int[] delays) {
        long dt = 0;
        for (int i = 0; i <= delays.length-1; i++) {
            if (delays[i] + dt > time) {
                return i;
            }
            dt += delays[i];
        }
        // Reached when time is at or past the total of all delays, or the array is empty.
        return 0;
    }


    private float[] getImagePoint(String imagepoint) {
        float[] f = {0, 0, 0, 0};
        // Expects "x1,y1;x2,y2" corners measured on a 720 by 1280 frame.
        String[] strings = imagepoint.split(";");
        String[] s1 = strings[0].split(",");
        float x1 = Float.parseFloat(s1[0]);
        float y1 = Float.parseFloat(s1[1]);
        String[] s2 = strings[1].split(",");
        float x2 = Float.parseFloat(s2[0]);
        float y2 = Float.parseFloat(s2[1]);
        // Example with "523,1192;688,1240": a = 720/165 ≈ 4.364 and b = 1280/48 ≈ 26.667, so the
        // 165-wide rectangle spans logo coordinates 0 to 1.
        float a = 720 / (x2 - x1);
        float b = 1280 / (y2 - y1);
        // x = 523/720 ≈ 0.726 and y = 1192/1280 = 0.93125 are the offsets the shader subtracts
        // before scaling.
        float x = x1 / 720;
        float y = y1 / 1280;
        f[0] = a;
        f[1] = b;
        f[2] = x;
        f[3] = y;
        return f;
    }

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
                // IO failures here are only printed, so the GIF arrays stay null.
                InputStream inputStream= context.getAssets().open(logoName);
                GifDecoder gifDecoder = new GifDecoder();
                // Frames are loaded only when read() returns 0. Otherwise frameTextures and frameDelays stay null.
                if(gifDecoder.read(inputStream)==0){
                    frameTextures = new int[gifDecoder.getFrameCount()];
                    frameDelays = new int[gifDecoder.getFrameCount()];
                    for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                        // One texture per decoded frame, with its delay stored at the same index.
                        int image=TextureLoader.loadBitmapTexture(context,gifDecoder.getFrame(i));
                        frameTextures[i]=image;
                        frameDelays[i] = gifDecoder.getDelay(i);
                        imageNumber.add(image);
                        // gifDuration becomes the total length of one pass through the GIF.
                        gifDuration += frameDelays[i];
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
        }
        imagePoint = getImagePoint("523,1192;688,1240");
        // Elapsed GIF time in onDrawFrameBegin is measured from this value.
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
            // These literal values are uploaded in the same order as the GIF path: x offset, y
            // offset, x scale, y scale.
            GLES30.glUniform4f(logoPoint, 0.7263889f, 0.81640625f, 4.585987f, 7.6646705f);
            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            // 绑定图片到纹理单元
            GLES30.glBindTexture(getTextureType(), watermark);
//            更新纹理logoTextureHandle
            GLES30.glUniform1i(logoTextureHandle, 1);
        } else if (logoName.contains(".gif")) {

            // Once thistime / 1000000 reaches gifDuration the final frame is held; a gifDuration
            // of 0 always lands here for non-negative times, so the modulo below never sees zero.
            if (thistime / 1000000 >= gifDuration) {
                GLES30.glUniform4f(logoPoint, imagePoint[2], imagePoint[3], imagePoint[0], imagePoint[1]);
                GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                // 绑定图片到纹理单元
                GLES30.glBindTexture(getTextureType(), frameTextures[frameTextures.length - 1]);
//            更新纹理logoTextureHandle
                GLES30.glUniform1i(logoTextureHandle, 1);
            } else {
                // Example: gifDuration 60, lastTime 0 and time 25 give elapsed 25, which falls in
                // frame 1 for delays {10, 20, 30}.
                long elapsed = ((thistime / 1000000) - lastTime) % gifDuration;
                int i = findFrameIndex(elapsed, frameDelays);
                GLES30.glUniform4f(logoPoint, imagePoint[2], imagePoint[3], imagePoint[0], imagePoint[1]);
                GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                // 绑定图片到纹理单元
                GLES30.glBindTexture(getTextureType(), frameTextures[i]);
                // Index and elapsed print back to back with no separator between them.
                Log.i("TAG", "onDrawFrameBegin: " + i + elapsed);
//            更新纹理logoTextureHandle
                GLES30.glUniform1i(logoTextureHandle, 1);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // Nothing is deleted when no texture was loaded; otherwise all names go to one
        // glDeleteTextures call.
        if (imageNumber != null && imageNumber.size() != 0) {
            int[] textures = new int[imageNumber.size()];
            for (int i = 0; i < imageNumber.size(); i++) {
                textures[i] = imageNumber.get(i);
            }
            GLES30.glDeleteTextures(textures.length, textures, 0);
        }
    }
}
