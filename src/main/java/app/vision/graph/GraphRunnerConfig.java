/*
 * Public face of the runner settings: callers build one only through create, and the getters are
 * package-private, so only this package reads the values back. The settings are a context, a
 * config path, the input stream name, the output stream names and two optional maps.
 */
package app.vision.graph;

import androidx.annotation.RecentlyNonNull;

import app.common.context.SdkContext;

import java.util.List;
import java.util.Map;

public abstract class GraphRunnerConfig {
    /**
     * The two maps may be null; the other four arguments throw NullPointerException when null.
     */
    @RecentlyNonNull
    public static GraphRunnerConfig create(@RecentlyNonNull SdkContext mlKitContext, @RecentlyNonNull String graphConfigPath, @RecentlyNonNull String inputFrameStreamName, @RecentlyNonNull List<String> outputStreamNameList, Map<String, String> assetRegistry, Map<String, InputFrame> inputSidePackets) {
        return new GraphRunnerConfigImpl(mlKitContext, graphConfigPath, inputFrameStreamName, outputStreamNameList, assetRegistry, inputSidePackets);
    }

    abstract SdkContext getMlKitContext();

    abstract String getGraphConfigPath();

    abstract String getInputFrameStreamName();

    abstract List<String> getOutputStreamNameList();

    abstract Map<String, String> getAssetRegistry();

    abstract Map<String, InputFrame> getInputSidePackets();
}
