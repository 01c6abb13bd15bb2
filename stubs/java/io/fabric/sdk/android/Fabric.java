/*
 * STAND-IN for Fabric (crash reporting kits), which is not served here: it takes the kits that
 * the app starts and sends nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    /**
     * Ignores both arguments, unlike Fabric, which initializes the given kits.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
