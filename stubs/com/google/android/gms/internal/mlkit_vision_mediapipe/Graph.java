package com.google.android.gms.internal.mlkit_vision_mediapipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MediaPipe graph inside ML Kit (not served; the project never names its class,
 * so it bears a plain name). It runs no calculators and computes nothing: each packet added to the
 * input stream goes straight to the output listener with the same timestamp, one copy per output
 * stream, on the caller's thread. The graph file is not read and the side packets are not used.
 */
public final class Graph {
    private List<String> outputStreams = Collections.emptyList();
    private zzfr listener;

    public Graph(String graphConfigPath) {
    }

    public void addMultiStreamCallback(List<String> outputStreams, zzfr listener) {
        this.outputStreams = outputStreams;
        this.listener = listener;
    }

    public void startRunningGraph(Map<String, zzfn> inputSidePackets) {
    }

    public void addPacketToInputStream(String streamName, zzfn packet, long timestamp) {
        if (listener == null) {
            return;
        }
        List<zzfn> packets = new ArrayList<>();
        for (String ignored : outputStreams) {
            packets.add(new zzfn(packet.value, timestamp));
        }
        listener.zza(packets);
    }

    /** Packets added after close are dropped. */
    public void close() {
        listener = null;
    }
}
