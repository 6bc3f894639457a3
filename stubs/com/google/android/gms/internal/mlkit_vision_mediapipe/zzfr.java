package com.google.android.gms.internal.mlkit_vision_mediapipe;

import java.util.List;

/**
 * Stand-in for ML Kit's MediaPipe output listener (not served): called with the packets that the
 * graph's output streams give for one timestamp.
 */
public interface zzfr {
    void zza(List<zzfn> packets);
}
