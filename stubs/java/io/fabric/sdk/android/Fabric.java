package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's crash-reporting host, which no registry serves: it takes the kits and
 * reports nothing anywhere.
 */
public class Fabric {
    /**
     * Ignores context and kits and returns a new object on each call; the real one starts the
     * kits.
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
