/*
 * Wraps a ByteBuffer, its width and height, and a timestamp as an InputFrame. toPacket passes all
 * three image values to zze on the given zzfd.
 */
package app.vision.graph;

import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfd;
import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfn;

import java.nio.ByteBuffer;

final class ByteBufferInputFrame implements InputFrame {
    private final ByteBuffer buffer;
    private final int width;
    private final int height;
    private final long timestamp;

    @Override
    public final zzfn toPacket(zzfd factory) {
        // Width and height are passed on unchecked, so a zero, negative or mismatched size reaches
        // zze as given.
        return factory.zze(this.buffer, this.width, this.height);
    }

    ByteBufferInputFrame(ByteBuffer buffer, int width, int height, long timestamp) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }
}
