package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every filter: draws the input texture on a full-frame quad through uMVPMatrix,
 * aPosition, aTextureCoord and inputTexture.
 * Renderer entry: setFrameSize(width, height) once, then draw(texture, frameTimeNs) per frame with
 * the target framebuffer bound, and release() at the end, all on the GL thread.
 */
public class GlFilter {

    public static final String DEFAULT_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    textureCoordinate = aTextureCoord.xy;\n" +
            "}\n";

    public static final String DEFAULT_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n" +
            "}\n";

    // x, y, s, t of a triangle strip covering the frame
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};

    /**
     * Stays null when the two-argument constructor is used.
     */
    protected Context mContext;
    private final String vertexShader;
    private final String fragmentShader;
    protected int mProgramHandle;
    /** Time of the frame being drawn, in ns. */
    public long thistime;
    /** Window in ms in which the filter applies; 0 to 0 means always. */
    public long startTime;
    /**
     * endTime at or below startTime means always active. Both bounds are inclusive, and since ns
     * are truncated to ms, a frame at 2000.9 ms is still active for an endTime of 2000.
     */
    public long endTime;
    protected int width;
    protected int height;
    private boolean setUp;
    /**
     * Filled only by initProgramHandle; draw unboxes these, so they must be present before
     * drawing.
     */
    private final Map<String, Integer> handles = new HashMap<>();
    private final float[] mvpMatrix = new float[16];
    private FloatBuffer quad;

    public GlFilter(Context context, String vertexShader, String fragmentShader) {
        this(vertexShader, fragmentShader);
        mContext = context;
    }

    public GlFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        // With the identity matrix the quad maps straight onto the viewport.
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    /** Compiles and links the shaders and looks up the quad's handles. */
    public void initProgramHandle() {
        mProgramHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgramHandle, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(mProgramHandle, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(mProgramHandle);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgramHandle, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(mProgramHandle);
            // On a link failure the program is deleted and the handle reset to 0 before throwing.
            GLES20.glDeleteProgram(mProgramHandle);
            mProgramHandle = 0;
            throw new IllegalStateException("Could not link program: " + log);
        }
        // Locations exist only after a successful link, so they are read here and not earlier.
        handles.put("aPosition", GLES20.glGetAttribLocation(mProgramHandle, "aPosition"));
        handles.put("aTextureCoord", GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord"));
        handles.put("uMVPMatrix", GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix"));
        handles.put("inputTexture", GLES20.glGetUniformLocation(mProgramHandle, "inputTexture"));
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    /** Loads the filter's own textures; called once, after initProgramHandle. */
    public void createTexture() {
    }

    /** Sets the program and textures up, once; a program built earlier is kept. */
    public void setup() {
        if (setUp) {
            return;
        }
        setUp = true;
        // A program already built, with mProgramHandle non-zero, is kept and not rebuilt.
        if (mProgramHandle == 0) {
            initProgramHandle();
        }
        createTexture();
    }

    /** Called before each frame. */
    protected void checkSetUp() {
        setup();
    }

    public void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Whether the frame at the given time (ns) falls in the filter's window. */
    public boolean isActive(long frameTimeNs) {
        // Integer division truncates the time to whole ms.
        long ms = frameTimeNs / 1000000L;
        return endTime <= startTime || (ms >= startTime && ms <= endTime);
    }

    /** Draws the texture through this filter into the framebuffer bound now. */
    public void draw(int texture, long frameTimeNs) {
        thistime = frameTimeNs;
        // setup does work only on the first frame; checkSetUp runs after it on every frame as a
        // hook.
        setup();
        checkSetUp();
        GLES20.glUseProgram(mProgramHandle);
        onDrawFrameBegin();
        if (quad == null) {
            // 4 bytes per float, in native byte order, as GL client arrays need. The buffer is
            // built on the first draw and kept.
            quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            quad.put(QUAD);
        }
        int position = handles.get("aPosition");
        int textureCoord = handles.get("aTextureCoord");
        quad.position(0);
        // The stride is 16 bytes, one vertex of 4 floats: position at float 0, texture coordinate
        // at float 2.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20.glUniformMatrix4fv(handles.get("uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // getTextureType lets a subclass bind a texture target other than 2D.
        GLES20.glBindTexture(getTextureType(), texture);
        GLES20.glUniform1i(handles.get("inputTexture"), 0);
        // The hooks run after the standard uniforms are set, so they may add to or override them.
        onDraw();
        onDraw(handles);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attributes are disabled after drawing so the next program does not inherit them.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoord);
        onFinish();
    }

    /** Called with the program in use, before the quad is set up. */
    public void onDrawFrameBegin() {
    }

    /** Called right before the quad is drawn. */
    public void onDraw() {
    }

    /** Called right before the quad is drawn, with the handles of aPosition, aTextureCoord, uMVPMatrix and inputTexture. */
    protected void onDraw(Map<String, Integer> program) {
    }

    /** Called after each frame. */
    protected void onFinish() {
    }

    public void release() {
        // The quad buffer and handles are kept. With setUp false, the next draw builds the program
        // again and calls createTexture again.
        if (mProgramHandle != 0) {
            GLES20.glDeleteProgram(mProgramHandle);
        }
        mProgramHandle = 0;
        setUp = false;
    }

    public int getTextureType() {
        return GLES20.GL_TEXTURE_2D;
    }

    public FilterType getFilterType() {
        return FilterType.DEFAULT;
    }
}
