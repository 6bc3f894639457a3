/*
 * Checks GraphRunnerConfig.create in two ways. Configs compare by value, including null asset and
 * side-packet maps. A null required argument fails with a NullPointerException naming the first
 * one checked. The helper fixes the graph path, input stream name and output list, so each test
 * varies only the context and the maps.
 */
package app.vision.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import app.common.context.SdkContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class GraphRunnerConfigTest {
    private final SdkContext context = new SdkContext();
    private final List<String> outputs = Collections.singletonList("faces");

    private GraphRunnerConfig config(SdkContext context, Map<String, String> assets, Map<String, InputFrame> sidePackets) {
        return GraphRunnerConfig.create(context, "face_graph.binarypb", "input_frames", outputs, assets, sidePackets);
    }

    @Test
    public void equalityCoversEveryFieldAndNullMaps() {
        Map<String, String> assets = Collections.singletonMap("model", "face.tflite");
        Map<String, InputFrame> sidePackets = Collections.singletonMap("use_gpu", InputFrames.ofBoolean(false, 0L));
        assertEquals(config(context, null, null), config(context, null, null));
        assertEquals(config(context, null, null).hashCode(), config(context, null, null).hashCode());
        // Fresh HashMap copies with the same entries still compare equal, so the maps count by
        // content, not by identity.
        assertEquals(config(context, assets, sidePackets), config(context, new HashMap<>(assets), new HashMap<>(sidePackets)));
        // A separate SdkContext instance makes otherwise equal configs differ.
        assertNotEquals(config(context, null, null), config(new SdkContext(), null, null));
        // A null map and a non-null one differ in both directions, so equals handles a null on
        // either side.
        assertNotEquals(config(context, null, null), config(context, assets, null));
        assertNotEquals(config(context, assets, null), config(context, null, null));
        assertNotEquals(config(context, null, null), config(context, null, sidePackets));
        assertNotEquals(config(context, null, sidePackets), config(context, null, null));
    }

    @Test
    public void requiredValuesRejectNullNamingTheFirstMissing() {
        // Where a call nulls more than one required value, the message must name the earlier one;
        // path and stream name both null gives Null graphConfigPath, which fixes the order of the
        // checks.
        assertNullNamed("mlKitContext", () -> GraphRunnerConfig.create(null, null, "input_frames", outputs, null, null));
        assertNullNamed("graphConfigPath", () -> GraphRunnerConfig.create(context, null, null, outputs, null, null));
        assertNullNamed("inputFrameStreamName", () -> GraphRunnerConfig.create(context, "g", null, null, null, null));
        assertNullNamed("outputStreamNameList", () -> GraphRunnerConfig.create(context, "g", "input_frames", null, null, null));
    }

    private static void assertNullNamed(String field, ThrowingRunnable create) {
        // The message must be exactly Null followed by the parameter name.
        assertEquals("Null " + field, assertThrows(NullPointerException.class, create).getMessage());
    }
}
