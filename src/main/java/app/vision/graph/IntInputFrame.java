package app.vision.graph;

import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfd;
import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfn;

/**
 * Wraps an int input; the packet is made from the value alone, and the timestamp is returned
 * separately.
 */
final class IntInputFrame implements InputFrame {
    private final int value;
    private final long timestamp;

    @Override
    public final zzfn toPacket(zzfd factory) {
        return factory.zzd(this.value);
    }

    IntInputFrame(int value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }
}
