// Stand-in for io.fabric.sdk.android.Fabric (Fabric): starts no kits.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
