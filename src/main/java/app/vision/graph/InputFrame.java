/*
 * Common type for timestamped values that turn themselves into a zzfn through a given zzfd.
 */
package app.vision.graph;

import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfd;
import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfn;

public interface InputFrame {
    zzfn toPacket(zzfd factory);

    long getTimestamp();
}
