/*
 * Receives the Vungle SDK's initialization results; every callback clears
 * VungleHelper.initializing so a later VungleHelper.init call can start again, and only success
 * asks AdManager to refresh both ad types.
 */
package com.prirara.lib.nads.vungle;

import com.prirara.lib.util.DebugLog;
import com.prirara.lib.nads.AdManager;
import com.vungle.warren.InitCallback;

final class InitListener implements InitCallback {

    @Override
    public void onSuccess() {
        // Cleared before the refreshes are scheduled, so init no longer counts as in progress.
        VungleHelper.initializing = false;
        if (DebugLog.isDebug()) {
            DebugLog.logAdEvent("NGAds_VungleSDK", "onSuccess", "vungle", null, null, "init success");
        }
        // Loads tried before initialization fail in load() with "not init", so both types are
        // scheduled again here.
        AdManager.getInstance().scheduleRefresh("interstitial");
        AdManager.getInstance().scheduleRefresh("video");
    }

    @Override
    public void onError(Throwable throwable) {
        VungleHelper.initializing = false;
        if (DebugLog.isDebug()) {
            DebugLog.logAdEvent("NGAds_VungleSDK", "onError", "vungle", null, null, throwable.getLocalizedMessage());
        }
    }

    @Override
    public void onAutoCacheAdAvailable(String placementId) {
        VungleHelper.initializing = false;
        if (DebugLog.isDebug()) {
            DebugLog.logAdEvent("NGAds_VungleSDK", "onAutoCacheAdAvailable", "vungle", null, null, "auto-cached ad cache success! placement id = " + placementId);
        }
    }

}
