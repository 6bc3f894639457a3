/*
 * Draws an animation over the frame, one freshly rendered animation frame per video frame.
 * onDrawFrameBegin turns the shared frame time (ns) into milliseconds and then into progress
 * through the animation. It renders the player at that progress into a bitmap and uploads it as a
 * new texture, replacing the last one. The shader blends that texture over the input by its alpha,
 * with y flipped as in the PNG filter. Lottie2Filter overrides the progress method to play the
 * same animation backwards.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gl.TextureLoader;
import drawable.bitmap.AnimationPlayer;
import drawable.bitmap.DrawableToBitmap;

/**
 * Draws the animation's frame for the frame time over the input, by the animation's alpha. The
 * animation runs once over the player's duration (ms), or over its own length when that is 0.
 */
public class LottieFilter extends GlFilter {

    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D lottieTexture;\n" +
            "void main() {\n" +
            "    vec4 fromColor = texture2D(inputTexture, textureCoordinate);\n" +
            "    vec4 lottieColor = texture2D(lottieTexture, vec2(textureCoordinate.x, 1.0 - textureCoordinate.y));\n" +
            "    gl_FragColor = mix(fromColor, lottieColor, lottieColor.a);\n" +
            "}\n";

    protected final AnimationPlayer player;
    private int lottieTextureHandle;
    /**
     * The texture for the latest rendered frame; 0 when none is held.
     */
    private int lottieTexture;

    public LottieFilter(Context context, AnimationPlayer player) {
        super(context, DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER);
        this.player = player;
    }

    @Override
    public void createTexture() {
        super.createTexture();
        // Queried after super.createTexture, once the program handle exists.
        lottieTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "lottieTexture");
    }

    /**
     * The animation's progress (0 to 1) at the time in ms.
     */
    protected float getAnimationProgress(long ms) {
        // The player's own duration wins when positive. Otherwise the composition's length is
        // used, so a duration of 0 plays the animation at its natural speed.
        float duration = player.getDuration() > 0 ? player.getDuration() : player.getComposition().getDuration();
        // Progress stops at 1, holding the last frame. For example, a 2000 ms duration gives 0.25
        // at 500 ms, and gives 1 at 3000 ms.
        return Math.min(1f, ms / duration);
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // thistime is in nanoseconds; dividing by 1,000,000 gives the milliseconds
        // getAnimationProgress expects.
        Bitmap frame = DrawableToBitmap.drawAtScale(player, getAnimationProgress(thistime / 1000000L));
        // With no bitmap, the texture from the previous frame is kept and drawn again.
        if (frame != null) {
            // The previous frame's texture is freed before the new one is uploaded, so only one is
            // held at a time.
            deleteTexture();
            lottieTexture = TextureLoader.loadBitmapTexture(mContext, frame);
            frame.recycle();
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(getTextureType(), lottieTexture);
        GLES20.glUniform1i(lottieTextureHandle, 1);
    }

    private void deleteTexture() {
        // Resetting to 0 after deleting lets both onDrawFrameBegin and release call this without
        // deleting the same name twice.
        if (lottieTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{lottieTexture}, 0);
            lottieTexture = 0;
        }
    }

    @Override
    public void release() {
        deleteTexture();
        super.release();
    }
}
