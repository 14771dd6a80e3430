package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Fabric, which no registry here serves: it only keeps the kits it was started with,
 * so that Fabric.isInitialized() and Answers.getInstance() answer as the app expects. It sends
 * nothing.
 */
public class Fabric {

    private static final Map<Class<?>, Kit> runningKits = new LinkedHashMap<Class<?>, Kit>();

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        return with(new Builder(context).kits(kits).build());
    }

    /**
     * Starts the kits of the given Fabric; a kit of a type already running is kept as it was.
     */
    public static Fabric with(Fabric fabric) {
        synchronized (runningKits) {
            for (Kit kit : fabric.kits) {
                if (!runningKits.containsKey(kit.getClass())) {
                    runningKits.put(kit.getClass(), kit);
                }
            }
        }
        return fabric;
    }

    /**
     * Whether Fabric has been started.
     */
    public static boolean isInitialized() {
        synchronized (runningKits) {
            return !runningKits.isEmpty();
        }
    }

    /**
     * The running kit of that type, or null.
     */
    public static <T extends Kit> T getKit(Class<T> type) {
        synchronized (runningKits) {
            return type.cast(runningKits.get(type));
        }
    }

    public static class Builder {

        private Kit[] kits = new Kit[0];

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        /**
         * This stand-in reports nothing, so it has no debug output to turn on.
         */
        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric(kits);
        }
    }
}
