/*
 * Static support for the Vungle interstitial and video adapters: starting the SDK, taking a
 * placement id out of an ad id, and finding the configured AdBase for a placement.
 */
package com.prirara.lib.nads.vungle;

import android.text.TextUtils;

import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.util.DebugLog;
import com.prirara.lib.nads.cache.AdConfig2;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.plugin.PluginConstants;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;

public class VungleHelper {
    /**
     * True from a started Vungle.init until InitListener gets any callback; package-visible so the
     * listener can clear it.
     */
    static boolean initializing = false;

    public static void init() {
        if (initializing) {
            if (DebugLog.isDebug()) {
                DebugLog.logMessage("NGAds_VungleSDK now is init loading....");
            }
        } else if (!Vungle.isInitialized()) {
            try {
                String vungleAppId = AdConfig2.getInstance().vungleAppId;
                if (TextUtils.isEmpty(vungleAppId)) {
                    if (DebugLog.isDebug()) {
                        DebugLog.logMessage("NGAds_VungleSDK vungleAppId is null!");
                    }
                } else {
                    if (PluginConstants.consentGranted) {
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                    } else {
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                    }
                    InitCallback initializationCallback = createInitCallback();
                    Vungle.init(vungleAppId, AppHelper.context, initializationCallback);
                    // Set only after Vungle.init returns without throwing; if it throws, the flag
                    // stays false and a later call tries again.
                    initializing = true;
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    private static InitCallback createInitCallback() {
        return new InitListener();
    }

    /**
     * Returns the text after the first underscore: "vungle_ABC" gives "ABC" and "a_b_c" gives
     * "b_c". An empty id, an id with no underscore, or one starting with it such as "_ABC" gives
     * null.
     */
    protected static String extractPlacementId(String adId) {
        if (!TextUtils.isEmpty(adId)) {
            int index = adId.indexOf("_");
            if (index > 0) {
                try {
                    return adId.substring(index + 1);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }
        return null;
    }

    /**
     * Keys are the hash of "vungle" + placementId + adType, e.g. "vungleABCvideo", so an entry is
     * found only if stored under that same hash.
     */
    protected static AdBase findAd(String adType, String placementId) {
        AdBase ad = null;
        if (!TextUtils.isEmpty(placementId)) {
            ad = AdConfig2.getInstance().adByKey.get(
                    ("vungle" + placementId + adType).hashCode());
        }
        return ad;
    }

}
