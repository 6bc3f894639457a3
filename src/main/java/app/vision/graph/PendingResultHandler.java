/*
 * Ties one TaskCompletionSource to the PacketProcessor for its request. deliverResult runs the
 * processor on the packets and completes the task with the result, or with the ProcessingException
 * it throws.
 */
package app.vision.graph;

import app.common.ProcessingException;

import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfn;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

final class PendingResultHandler {
    final TaskCompletionSource completionSource;
    final PacketProcessor processor;

    public final void deliverResult(List<zzfn> packets) {
        // Only ProcessingException is caught; any other exception from process leaves the task
        // incomplete and propagates to the caller.
        try {
            this.completionSource.setResult(this.processor.process(packets));
        } catch (ProcessingException processingException) {
            this.completionSource.setException(processingException);
        }

    }

    PendingResultHandler(GraphRunner runner, TaskCompletionSource completionSource, PacketProcessor processor) {
        this.completionSource = completionSource;
        this.processor = processor;
    }
}
