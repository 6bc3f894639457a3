/*
 * Immutable value holder behind GraphRunnerConfig. It checks the four required values in the
 * constructor, then gives value-based equals, hashCode and toString over all six fields. These
 * treat the two maps as nullable and every other field as non-null.
 */
package app.vision.graph;

import app.common.context.SdkContext;

import java.util.List;
import java.util.Map;

final class GraphRunnerConfigImpl extends GraphRunnerConfig {
    private final SdkContext mlKitContext;
    private final String graphConfigPath;
    private final String inputFrameStreamName;
    private final List<String> outputStreamNameList;
    private final Map<String, String> assetRegistry;
    private final Map<String, InputFrame> inputSidePackets;

    GraphRunnerConfigImpl(SdkContext mlKitContext, String graphConfigPath, String inputFrameStreamName, List<String> outputStreamNameList, Map<String, String> assetRegistry, Map<String, InputFrame> inputSidePackets) {
        // Checks run in argument order, so with several nulls the exception message names the
        // first of the four that is null.
        if (mlKitContext == null) {
            throw new NullPointerException("Null mlKitContext");
        } else {
            this.mlKitContext = mlKitContext;
            if (graphConfigPath == null) {
                throw new NullPointerException("Null graphConfigPath");
            } else {
                this.graphConfigPath = graphConfigPath;
                if (inputFrameStreamName == null) {
                    throw new NullPointerException("Null inputFrameStreamName");
                } else {
                    this.inputFrameStreamName = inputFrameStreamName;
                    if (outputStreamNameList == null) {
                        throw new NullPointerException("Null outputStreamNameList");
                    } else {
                        this.outputStreamNameList = outputStreamNameList;
                        // The two maps are stored even when null, and they and the list are kept
                        // by reference, so later changes by the caller show up in equals, hashCode
                        // and toString.
                        this.assetRegistry = assetRegistry;
                        this.inputSidePackets = inputSidePackets;
                    }
                }
            }
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof GraphRunnerConfig) {
            GraphRunnerConfig that = (GraphRunnerConfig) o;
            // Accepts any GraphRunnerConfig, not only this class, and compares through its
            // getters; the two nullable maps match only when both are null or both are equal.
            return this.mlKitContext.equals(that.getMlKitContext()) && this.graphConfigPath.equals(that.getGraphConfigPath()) && this.inputFrameStreamName.equals(that.getInputFrameStreamName()) && this.outputStreamNameList.equals(that.getOutputStreamNameList()) && (this.assetRegistry == null ? that.getAssetRegistry() == null : this.assetRegistry.equals(that.getAssetRegistry())) && (this.inputSidePackets == null ? that.getInputSidePackets() == null : this.inputSidePackets.equals(that.getInputSidePackets()));
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Multiplies by 1000003 before each xor, so field order changes the result; a null map
        // adds 0, and every field used is one equals compares, so equal configs hash alike.
        int h = 1;
        h *= 1000003;
        // For example, after this step h is 1000003 xor the context's hash.
        h ^= this.mlKitContext.hashCode();
        h *= 1000003;
        h ^= this.graphConfigPath.hashCode();
        h *= 1000003;
        h ^= this.inputFrameStreamName.hashCode();
        h *= 1000003;
        h ^= this.outputStreamNameList.hashCode();
        h *= 1000003;
        h ^= this.assetRegistry == null ? 0 : this.assetRegistry.hashCode();
        h *= 1000003;
        h ^= this.inputSidePackets == null ? 0 : this.inputSidePackets.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        String contextText = String.valueOf(this.mlKitContext);
        String configPath = this.graphConfigPath;
        String frameStreamName = this.inputFrameStreamName;
        String outputNamesText = String.valueOf(this.outputStreamNameList);
        String assetRegistryText = String.valueOf(this.assetRegistry);
        String sidePacketsText = String.valueOf(this.inputSidePackets);
        // The 140 is exactly the length of the fixed label text, so the builder's capacity matches
        // the final string; a null map prints as null through String.valueOf.
        return (new StringBuilder(140 + contextText.length() + configPath.length() + frameStreamName.length() + outputNamesText.length() + assetRegistryText.length() + sidePacketsText.length())).append("MediaPipeGraphRunnerConfig{mlKitContext=").append(contextText).append(", graphConfigPath=").append(configPath).append(", inputFrameStreamName=").append(frameStreamName).append(", outputStreamNameList=").append(outputNamesText).append(", assetRegistry=").append(assetRegistryText).append(", inputSidePackets=").append(sidePacketsText).append("}").toString();
    }

    @Override
    final SdkContext getMlKitContext() {
        return this.mlKitContext;
    }

    @Override
    final String getGraphConfigPath() {
        return this.graphConfigPath;
    }

    @Override
    final String getInputFrameStreamName() {
        return this.inputFrameStreamName;
    }

    @Override
    final List<String> getOutputStreamNameList() {
        return this.outputStreamNameList;
    }

    @Override
    final Map<String, String> getAssetRegistry() {
        return this.assetRegistry;
    }

    @Override
    final Map<String, InputFrame> getInputSidePackets() {
        return this.inputSidePackets;
    }
}
