package com.google.android.gms.internal.mlkit_vision_mediapipe;

/**
 * Stand-in for ML Kit's named timing log (not served): g(name) gives a log and d(timestamp) marks
 * an event on it. It keeps and reports nothing.
 */
public final class m4 {
    public static m4 g(String name) {
        return new m4();
    }

    public void d(long timestamp) {
    }
}
