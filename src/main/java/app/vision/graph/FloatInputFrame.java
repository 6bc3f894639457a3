/*
 * Pairs a float with a timestamp as an InputFrame; toPacket converts the value through zzc on the
 * given zzfd, and getTimestamp returns the timestamp unchanged.
 */
package app.vision.graph;

import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfd;
import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfn;

final class FloatInputFrame implements InputFrame {
    private final float value;
    private final long timestamp;

    @Override
    public final zzfn toPacket(zzfd factory) {
        return factory.zzc(this.value);
    }

    FloatInputFrame(float value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }
}
