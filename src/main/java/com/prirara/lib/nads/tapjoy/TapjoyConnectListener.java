/*
 * Receives the result of the connect call started by TapjoyVideoAd.connect. On success it moves
 * straight on to requesting the placement's content; on failure it clears the owner's loading flag
 * and reports an error.
 */
package com.prirara.lib.nads.tapjoy;

import com.prirara.lib.util.DebugLog;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.AdManager;
import com.tapjoy.TJConnectListener;

class TapjoyConnectListener implements TJConnectListener {

    final TapjoyVideoAd owner;

    TapjoyConnectListener(TapjoyVideoAd owner) {
        this.owner = owner;
    }

    @Override
    public void onConnectSuccess() {
        if (DebugLog.isDebug()) {
            DebugLog.debug("TapjoyVideo onConnectSuccess --");
        }
        owner.loadVideo();
    }

    @Override
    public void onConnectFailure() {
        if (DebugLog.isDebug()) {
            DebugLog.debug("TapjoyVideo onConnectFailure --");
        }
        // Cleared before the error is reported, so the owner no longer counts as loading once the
        // connect attempt has failed.
        owner.loading = false;
        // The failure goes to the ad manager's callback under a new "tapjoy"/"APP_KEY"
        // record, not the owner's adData.
        AdManager.getInstance().callback.onAdError(new AdBase("tapjoy", "APP_KEY"), "tapjoy sdk connect fail!", null);
    }
}
