/*
 * Lays a PNG image from the assets over the frame. The fragment shader mixes the input colour
 * toward the PNG colour by the PNG's alpha. For example, alpha 0.25 gives 75% input plus 25% PNG.
 * The PNG is sampled with y flipped, so its rows line up with the input. The image is loaded once,
 * in createTexture, and bound to texture unit 1 before each draw.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.TextureLoader;

/**
 * Draws a PNG asset over the whole frame, blended by its alpha.
 */
public class GlPngFilter extends GlFilter {

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D pngTexture;\n" +
            "void main() {\n" +
            "    vec4 fromColor = texture2D(inputTexture, textureCoordinate);\n" +
            "    vec4 pngColor = texture2D(pngTexture, vec2(textureCoordinate.x, 1.0 - textureCoordinate.y));\n" +
            "    gl_FragColor = mix(fromColor, pngColor, pngColor.a);\n" +
            "}\n";

    private final String assetName;
    private int pngTexture;
    private int pngTextureHandle;

    public GlPngFilter(Context context, String assetName) {
        super(context, DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER);
        this.assetName = assetName;
    }

    @Override
    public void createTexture() {
        super.createTexture();
        // Runs after super.createTexture, which the shown code relies on for mProgramHandle being
        // ready to query.
        pngTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "pngTexture");
        pngTexture = TextureLoader.loadAssetTexture(mContext, assetName);
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // The PNG goes to unit 1, and the sampler uniform is pointed at that same unit so the
        // shader reads it as pngTexture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(getTextureType(), pngTexture);
        GLES20.glUniform1i(pngTextureHandle, 1);
    }

    @Override
    public void release() {
        super.release();
        // Frees the PNG texture loaded in createTexture.
        GLES20.glDeleteTextures(1, new int[]{pngTexture}, 0);
    }
}
