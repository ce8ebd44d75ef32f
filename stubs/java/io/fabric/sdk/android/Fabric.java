// Stand-in for Fabric (io.fabric crash reporting), because it is not served: starting it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
