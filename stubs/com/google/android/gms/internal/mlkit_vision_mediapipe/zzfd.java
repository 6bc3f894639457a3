package com.google.android.gms.internal.mlkit_vision_mediapipe;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Stand-in for ML Kit's MediaPipe packet creator (not served): each method wraps its value in a
 * packet without a timestamp. An image buffer's width and height are not kept, as nothing here
 * reads its pixels.
 */
public final class zzfd {
    public zzfn zza(Bitmap bitmap) {
        return new zzfn(bitmap, zzfn.UNSET);
    }

    public zzfn zzb(boolean value) {
        return new zzfn(value, zzfn.UNSET);
    }

    public zzfn zzc(float value) {
        return new zzfn(value, zzfn.UNSET);
    }

    public zzfn zzd(int value) {
        return new zzfn(value, zzfn.UNSET);
    }

    public zzfn zze(ByteBuffer buffer, int width, int height) {
        return new zzfn(buffer, zzfn.UNSET);
    }
}
