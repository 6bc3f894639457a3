/*
 * Runs a chain of filters on one frame, each filter's output feeding the next. On each draw it
 * first keeps only the filters active at the frame time; with none left it falls back to its own
 * pass-through program. The framebuffer bound by the caller is saved first. Every filter but the
 * last renders into one of two offscreen framebuffers, used in turn. The last filter renders into
 * the saved framebuffer. The offscreen pair is rebuilt only when more than one filter is active
 * and the frame size has changed since it was made, and release frees it along with every added
 * filter.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws its filters in the order added, each one's output the next one's input, through two
 * framebuffers; the last one draws into the framebuffer bound when draw is called. Filters whose
 * window doesn't hold the frame are left out; with none left the input is copied.
 */
public class GlFilterGroup extends GlFilter {

    /**
     * Every filter added, in the order added, duplicates included; draw filters this list again on
     * each frame.
     */
    private final List<GlFilter> filters = new ArrayList<>();
    /**
     * Offscreen pair; framebuffers[i] has textures[i] as its colour attachment, so what is drawn
     * into one can be sampled from the other slot's texture index.
     */
    private final int[] framebuffers = new int[2];
    private final int[] textures = new int[2];
    /**
     * Size the offscreen pair was made for; 0 means the pair does not exist.
     */
    private int fbWidth;
    private int fbHeight;

    public GlFilterGroup(Context context, GlFilter... filters) {
        // The default shaders let the group itself copy its input unchanged when no filter is
        // active.
        super(context, DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
        addFilters(filters);
    }

    public void addFilters(GlFilter... filters) {
        Collections.addAll(this.filters, filters);
    }

    @Override
    public void draw(int texture, long frameTimeNs) {
        List<GlFilter> active = new ArrayList<>();
        for (GlFilter filter : filters) {
            if (filter.isActive(frameTimeNs)) {
                active.add(filter);
            }
        }
        if (active.isEmpty()) {
            super.draw(texture, frameTimeNs);
            return;
        }
        // Sets the group's own frame time, as LottieFilter's onDrawFrameBegin reads it for its own
        // draws.
        thistime = frameTimeNs;
        int[] target = new int[1];
        // The last filter must draw where the caller expected, so the binding in place now is read
        // before the loop rebinds offscreen framebuffers.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        // One active filter draws straight into the saved target, so the pair is only needed (and
        // only rebuilt on a size change) for two or more.
        if (active.size() > 1 && (fbWidth != width || fbHeight != height)) {
            createFramebuffers();
        }
        int input = texture;
        for (int i = 0; i < active.size(); i++) {
            GlFilter filter = active.get(i);
            filter.setFrameSize(width, height);
            boolean last = i == active.size() - 1;
            // Ping-pong: with three active filters, step 0 writes framebuffer 0, step 1 reads
            // texture 0 and writes framebuffer 1, step 2 reads texture 1 and draws into the saved
            // target.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? target[0] : framebuffers[i % 2]);
            GLES20.glViewport(0, 0, width, height);
            // Offscreen targets are cleared to transparent black so no earlier frame shows
            // through; the caller's target is left as it is.
            if (!last) {
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            filter.draw(input, frameTimeNs);
            // The texture just written becomes the next step's input; after the last step this
            // value is not used.
            input = textures[i % 2];
        }
    }

    private void createFramebuffers() {
        // Frees the old pair first so a size change does not leak the previous framebuffers and
        // textures.
        deleteFramebuffers();
        fbWidth = width;
        fbHeight = height;
        GLES20.glGenFramebuffers(2, framebuffers, 0);
        GLES20.glGenTextures(2, textures, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // A null pixel pointer only allocates storage of the new size; the filters' draws fill
            // it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[i], 0);
        }
        // The loop leaves framebuffers[1] bound, which does not matter because each draw step
        // binds its own target.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private void deleteFramebuffers() {
        // fbWidth of 0 marks that no pair exists, so nothing is deleted twice or before creation.
        if (fbWidth != 0) {
            GLES20.glDeleteFramebuffers(2, framebuffers, 0);
            GLES20.glDeleteTextures(2, textures, 0);
        }
        fbWidth = 0;
        fbHeight = 0;
    }

    @Override
    public void release() {
        // Releases every added filter, not only those active on the last frame.
        for (GlFilter filter : filters) {
            filter.release();
        }
        deleteFramebuffers();
        super.release();
    }
}
