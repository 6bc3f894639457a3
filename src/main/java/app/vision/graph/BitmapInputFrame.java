/*
 * Wraps a Bitmap and a timestamp as an InputFrame. toPacket hands the bitmap to zza on the given
 * zzfd and returns the zzfn it yields, and getTimestamp returns the stored value unchanged.
 */
package app.vision.graph;

import android.graphics.Bitmap;

import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfd;
import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfn;

final class BitmapInputFrame implements InputFrame {
    /**
     * Held by reference, so changes made to the bitmap before toPacket runs reach zza.
     */
    private final Bitmap bitmap;
    private final long timestamp;

    @Override
    public final zzfn toPacket(zzfd factory) {
        return factory.zza(this.bitmap);
    }

    BitmapInputFrame(Bitmap bitmap, long timestamp) {
        this.bitmap = bitmap;
        this.timestamp = timestamp;
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }
}
