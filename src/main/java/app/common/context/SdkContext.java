package app.common.context;

/**
 * The SDK's context that a graph runner's config is made for. The vision graph only keeps it and
 * compares it, so it holds nothing more.
 */
public final class SdkContext {
}
