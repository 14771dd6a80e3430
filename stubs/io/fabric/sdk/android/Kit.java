package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit type (see Fabric): what Fabric.with starts.
 */
public abstract class Kit {

    /**
     * The running kit of that type, or null before Fabric has started one.
     */
    protected static <T extends Kit> T getRunningKit(Class<T> type) {
        return Fabric.getKit(type);
    }
}
