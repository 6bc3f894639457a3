package app.vision.graph;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_vision_mediapipe.Graph;
import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfd;
import com.google.android.gms.internal.mlkit_vision_mediapipe.zzfn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the graph that a GraphRunnerConfig names. Each frame goes in on the config's input stream;
 * the batch that the output streams give with the frame's timestamp completes that frame's task
 * through its PacketProcessor.
 */
public final class GraphRunner {
    /** Requests waiting for their output batch, by input timestamp. */
    final Map<Long, PendingResultHandler> pendingResults = new ConcurrentHashMap<>();
    private final GraphRunnerConfig config;
    private final zzfd packetCreator = new zzfd();
    private Graph graph;

    public GraphRunner(@RecentlyNonNull GraphRunnerConfig config) {
        // A null config fails here rather than at start.
        this.config = Preconditions.checkNotNull(config);
    }

    /** Starts the graph with the config's input side packets, listening on its output streams. */
    public void start() {
        Map<String, zzfn> sidePackets = new HashMap<>();
        // Side packets are optional; without them the graph starts with an empty map.
        if (config.getInputSidePackets() != null) {
            for (Map.Entry<String, InputFrame> entry : config.getInputSidePackets().entrySet()) {
                sidePackets.put(entry.getKey(), entry.getValue().toPacket(packetCreator));
            }
        }
        graph = new Graph(config.getGraphConfigPath());
        // The listener is added before the graph starts running, so the first output batches have
        // somewhere to go.
        graph.addMultiStreamCallback(config.getOutputStreamNameList(), new OutputPacketListener(this));
        graph.startRunningGraph(sidePackets);
    }

    /**
     * Sends one frame; the task gets what the processor makes of the frame's output packets. A
     * second frame with the same timestamp takes the first one's place while it waits.
     */
    @RecentlyNonNull
    public <ResultT> Task<ResultT> process(@RecentlyNonNull InputFrame frame, @RecentlyNonNull PacketProcessor<ResultT> processor) {
        TaskCompletionSource<ResultT> completionSource = new TaskCompletionSource<>();
        // Registered before the packet is sent, so a batch that comes back at once still finds its
        // handler.
        pendingResults.put(frame.getTimestamp(), new PendingResultHandler(this, completionSource, processor));
        // start must have run first; graph is null until then.
        graph.addPacketToInputStream(config.getInputFrameStreamName(), frame.toPacket(packetCreator), frame.getTimestamp());
        return completionSource.getTask();
    }

    /** Stops the graph; requests still waiting are dropped. */
    public void close() {
        graph.close();
        // Cleared after the graph stops, so the dropped requests' tasks never complete.
        pendingResults.clear();
    }
}
