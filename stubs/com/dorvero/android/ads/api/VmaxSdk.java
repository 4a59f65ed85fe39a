// Stand-in for the ad SDK's entry point (the SDK is not served by any registry here). init reads
// the ad server setting: the system property "vmax.server", by default this machine.
package com.dorvero.android.ads.api;

import android.content.Context;

public final class VmaxSdk {

    static String server = "http://localhost:8080/";

    private VmaxSdk() {
    }

    public static void init(Context context) {
        server = System.getProperty("vmax.server", server);
    }
}
