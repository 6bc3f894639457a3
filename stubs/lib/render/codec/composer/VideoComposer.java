/*
 * Stand-in for the device's video encoder and GPU renderer (MediaCodec, EGL): it decodes and
 * encodes nothing. On a worker thread it runs the timeline's filter frame by frame at the frame
 * rate over the segments' span (the source frame is an empty texture), reports progress from 0 to
 * 1, writes the output file as a copy of the source video (empty when there is none) and reports
 * completion; pause() stops it.
 */
package lib.render.codec.composer;

import android.opengl.GLES20;

import com.daasuu.epf.filter.GlFilter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.Set;

import lib.filter.timeline.FilterTimeline;

public class VideoComposer {

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception e);
    }

    private final String srcPath;
    private final String destPath;
    private int frameRate = 30;
    private int width = 720;
    private int height = 1280;
    private FilterTimeline timeline = new FilterTimeline();
    private Listener listener;
    private volatile boolean paused;

    public VideoComposer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public VideoComposer setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public VideoComposer setResolution(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Times in microseconds. */
    public VideoComposer setTimeline(FilterTimeline timeline) {
        this.timeline = timeline;
        return this;
    }

    public VideoComposer setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public VideoComposer start() {
        new Thread(this::compose, "VideoComposer").start();
        return this;
    }

    public void pause() {
        paused = true;
    }

    private void compose() {
        try {
            long start = timeline.getStartTime();
            long frames = (timeline.getEndTime() - start) * frameRate / 1000000L;
            int[] source = new int[1];
            GLES20.glGenTextures(1, source, 0);
            Set<GlFilter> drawn = new LinkedHashSet<>();
            listener.onProgress(0);
            for (long i = 0; i < frames; i++) {
                if (paused) {
                    return;
                }
                long time = start + i * 1000000L / frameRate;
                GlFilter filter = timeline.getFilter(time);
                if (filter != null) {
                    drawn.add(filter);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    GLES20.glViewport(0, 0, width, height);
                    filter.setFrameSize(width, height);
                    filter.draw(source[0], time * 1000L);
                }
                listener.onProgress((double) (i + 1) / frames);
            }
            for (GlFilter filter : drawn) {
                filter.release();
            }
            GLES20.glDeleteTextures(1, source, 0);
            File dest = new File(destPath);
            dest.getParentFile().mkdirs();
            File src = new File(srcPath);
            if (src.isFile()) {
                Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                dest.createNewFile();
            }
            listener.onCompleted();
        } catch (Exception e) {
            listener.onFailed(e);
        }
    }
}
