/*
 * Builds and starts a GraphRunner on a face graph and checks how a frame's output packets reach
 * the caller. The processor's value completes the task, and a processor exception fails it.
 * Packets that match no pending request are ignored. pendingResults holds the handlers still
 * waiting, keyed by timestamp.
 */
package app.vision.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.common.ProcessingException;
import app.common.context.SdkContext;

import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfd;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class GraphRunnerTest {
    private static GraphRunner startedRunner() {
        // The graph has two outputs, faces and landmarks, and use_gpu false goes in as a side
        // packet.
        GraphRunner runner = new GraphRunner(GraphRunnerConfig.create(new SdkContext(), "face_graph.binarypb", "input_frames", Arrays.asList("faces", "landmarks"), null, Collections.singletonMap("use_gpu", InputFrames.ofBoolean(false, 0L))));
        runner.start();
        return runner;
    }

    @Test
    public void frameComesBackThroughTheProcessorAsTheTaskResult() {
        GraphRunner runner = startedRunner();
        Task<String> task = runner.process(InputFrames.ofFloat(0.5f, 42L), packets -> packets.size() + "@" + packets.get(0).zzb());
        // getResult is read at once, so the task must already be done when process returns: 2
        // packets, one per output, the first reading back 42, the frame's second argument.
        assertEquals("2@42", task.getResult());
        // The finished request's handler has been removed.
        assertTrue(runner.pendingResults.isEmpty());
        runner.close();
    }

    @Test
    public void processorThatThrowsFailsTheTask() {
        ProcessingException failure = new ProcessingException("no result");
        Task<String> task = startedRunner().process(InputFrames.ofInt(1, 7L), packets -> {
            throw failure;
        });
        assertTrue(task.isComplete());
        assertFalse(task.isSuccessful());
        // The task fails with the very exception the processor threw, not a wrapper.
        assertSame(failure, task.getException());
    }

    @Test
    public void batchWithNoPendingRequestIsDropped() {
        GraphRunner runner = startedRunner();
        TaskCompletionSource<Object> waiting = new TaskCompletionSource<>();
        runner.pendingResults.put(5L, new PendingResultHandler(runner, waiting, packets -> "done"));
        // a packet that no graph has stamped carries no request's timestamp
        new OutputPacketListener(runner).zza(Collections.singletonList(new zzfd().zzd(3)));
        // The handler under 5L is left waiting and stays registered.
        assertFalse(waiting.getTask().isComplete());
        assertTrue(runner.pendingResults.containsKey(5L));
    }
}
