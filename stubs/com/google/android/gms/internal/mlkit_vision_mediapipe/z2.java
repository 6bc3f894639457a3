package com.google.android.gms.internal.mlkit_vision_mediapipe;

/**
 * Stand-in for an ML Kit internal value (not served) that is sorted by the key B() returns.
 */
public final class z2 {
    private final Integer key;

    public z2(int key) {
        this.key = key;
    }

    public Integer B() {
        return key;
    }
}
