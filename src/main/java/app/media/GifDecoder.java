/*
 * Decodes a GIF stream into frames with their delays through glide's gifdecoder. read loads the
 * whole stream into memory, checks the header with GifHeaderParser, then steps a
 * StandardGifDecoder through every frame. It keeps an immutable ARGB_8888 copy of each frame and
 * its delay in two parallel lists. The lists are indexed by frame number and replaced on each
 * read.
 */
package app.media;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF with its delay (ms), through glide's gifdecoder.
 */
public class GifDecoder {

    private static final int STATUS_OK = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK;
    private static final int STATUS_OPEN_ERROR = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OPEN_ERROR;

    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();

    /** Reads and closes the stream; returns STATUS_OK (0) once every frame is decoded. */
    public int read(InputStream in) {
        // Clearing first means a read that fails partway keeps only the frames decoded before the
        // failure, not those of an earlier read.
        frames.clear();
        delays.clear();
        byte[] data;
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the stream in chunks of 8192 bytes until read returns -1.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            // Any I/O failure is reported as glide's open-error status.
            return STATUS_OPEN_ERROR;
        }
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != STATUS_OK) {
            // A bad header's status is passed back as is, with no frames decoded.
            return header.getStatus();
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new Bitmaps());
        decoder.setData(header, data);
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            // The decoder starts before the first frame, so advance moves it to frame i before
            // that frame is fetched.
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) {
                // Returns the decoder's status for the failed frame; the frames before it stay in
                // the lists.
                return decoder.getStatus();
            }
            // The copy is a bitmap separate from the one the decoder returned.
            frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
            delays.add(decoder.getDelay(i));
        }
        return STATUS_OK;
    }

    /** Same as read. */
    public int open(InputStream in) {
        return read(in);
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int n) {
        return frames.get(n);
    }

    public int getDelay(int n) {
        return delays.get(n);
    }

    /**
     * Allocates a fresh bitmap or array on each request, and its release methods do nothing, so
     * nothing is pooled.
     */
    private static class Bitmaps implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
