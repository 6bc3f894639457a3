/*
 * Records, in place of the real GLES20 calls, what the filters under test do with GL.
 * glGetUniformLocation hands out a fake location for each uniform name, and the glUniform calls
 * store their values under that name. glActiveTexture picks the unit that glBindTexture records
 * into, and programs used, framebuffers bound and textures deleted are appended in call order. All
 * state is static and shared across tests, so tests call reset first and read the maps after
 * drawing.
 */
package com.daasuu.epf.filter;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test shadow of GLES20 recording uniforms by name, bound textures by unit, programs and framebuffers in use. */
@Implements(GLES20.class)
public class GlRecorder extends ShadowGLES20 {
    /**
     * Maps each name to its fake location, numbered 1, 2, 3 in order of first lookup; the program
     * argument is ignored, so a name keeps one location across programs.
     */
    static final Map<String, Integer> locations = new HashMap<>();
    static final Map<String, float[]> uniforms = new HashMap<>();
    static final Map<Integer, Integer> units = new HashMap<>();
    static final List<Integer> programs = new ArrayList<>();
    static final List<Integer> framebuffers = new ArrayList<>();
    static final List<Integer> deleted = new ArrayList<>();
    /**
     * Unit chosen by the last glActiveTexture, starting at 0; reset leaves it as it was.
     */
    private static int unit;

    static void reset() {
        locations.clear();
        uniforms.clear();
        units.clear();
        programs.clear();
        framebuffers.clear();
        deleted.clear();
    }

    /** The value last set for the named uniform. */
    static float[] get(String name) {
        return uniforms.get(name);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        // The size is read before the insert, so the first name gets 1 and the second gets 2.
        return locations.computeIfAbsent(name, n -> locations.size() + 1);
    }

    private static void set(int location, float... values) {
        // Finds the name the location was handed out for; a location never handed out, such as -1,
        // records nothing.
        locations.forEach((name, id) -> {
            if (id == location) {
                uniforms.put(name, values);
            }
        });
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        set(location, x);
    }

    /**
     * The int is widened to float, so a sampler set to unit 1 reads back as 1f.
     */
    @Implementation
    protected static void glUniform1i(int location, int x) {
        set(location, x);
    }

    @Implementation
    protected static void glUniform2f(int location, float x, float y) {
        set(location, x, y);
    }

    @Implementation
    protected static void glUniform4f(int location, float x, float y, float z, float w) {
        set(location, x, y, z, w);
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        // GL_TEXTURE1 gives unit 1.
        unit = texture - GLES20.GL_TEXTURE0;
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        units.put(unit, texture);
    }

    @Implementation
    protected static void glUseProgram(int program) {
        programs.add(program);
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        framebuffers.add(framebuffer);
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            deleted.add(textures[offset + i]);
        }
    }
}
