package com.google.android.gms.internal.mlkit_vision_mediapipe;

/**
 * Stand-in for ML Kit's MediaPipe packet (not served): a value and the timestamp that zzb()
 * returns. A packet made by zzfd has no timestamp yet (UNSET); the graph gives it one.
 */
public final class zzfn {
    static final long UNSET = Long.MIN_VALUE;

    final Object value;
    private final long timestamp;

    zzfn(Object value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public long zzb() {
        return timestamp;
    }
}
