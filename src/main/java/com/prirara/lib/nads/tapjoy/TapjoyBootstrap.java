/*
 * Starts the Tapjoy SDK connection through the shared TapjoyVideoAd instance, unless the SDK
 * already reports a connection, in which case it only logs.
 */
package com.prirara.lib.nads.tapjoy;

import com.prirara.lib.util.DebugLog;
import com.tapjoy.Tapjoy;

public class TapjoyBootstrap {

    public static void init() {
        if (Tapjoy.isConnected()) {
            if (DebugLog.isDebug()) {
                DebugLog.log("TapjoySDK", "initAd", "tapjoy", null, null, "TapjoySDK isConnected");
            }
        } else {
            if (DebugLog.isDebug()) {
                DebugLog.log("TapjoySDK", "initAd", "tapjoy", null, null, "init ad");
            }
            TapjoyVideoAd.getInstance().connect();
        }
    }

}
