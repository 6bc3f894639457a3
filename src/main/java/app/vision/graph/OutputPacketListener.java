/*
 * Receives packet lists through zza and finds the waiting PendingResultHandler in the runner's
 * pendingResults. The key is the long that the first packet's zzb returns, and the handler gets
 * the whole list.
 */
package app.vision.graph;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_vision_mediapipe.m4;
import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfn;
import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfr;

import java.util.List;

final class OutputPacketListener implements zzfr {
    final GraphRunner runner;

    @Override
    public final void zza(List<zzfn> resultPackets) {
        // Null or empty lists are dropped, since there is no first packet to key on.
        if (resultPackets != null && !resultPackets.isEmpty()) {
            // results are matched to their pending request by the first packet's timestamp
            long timestamp = resultPackets.get(0).zzb();
            m4.g("From creating image packet to getting result packet").d(timestamp);
            // remove takes the entry out, so each handler is served at most once and a later list
            // with the same key is ignored; a null map throws NullPointerException.
            PendingResultHandler pendingResultHandler = Preconditions.checkNotNull(runner.pendingResults).remove(timestamp);
            if (pendingResultHandler != null) {
                pendingResultHandler.deliverResult(resultPackets);
            }
        }
    }

    OutputPacketListener(GraphRunner runner) {
        this.runner = runner;
    }
}
