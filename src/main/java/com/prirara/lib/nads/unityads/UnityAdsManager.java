/*
 * Singleton that owns Unity Ads SDK initialization and routes the SDK's single callback listener
 * back to the video and interstitial adapters. Adapters call loadAd with a zone id, which is
 * recorded as currentZoneId and triggers initUnityAds. Each callback looks up the configured ad
 * record by zone id and picks the video or interstitial adapter's listener from that record's
 * type. It then forwards the event and, for ready, finish, error and no-fill events, clears that
 * adapter's loading flag. SDK errors carry no zone, so they are attributed to the zone last loaded
 * or reported ready.
 */
package com.prirara.lib.nads.unityads;

import android.os.Build;
import android.text.TextUtils;

import com.prirara.lib.util.DebugLog;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.AdPoolItem;
import com.prirara.lib.nads.listener.AdListener;
import com.prirara.lib.nads.cache.AdConfig2;
import com.prirara.lib.plugin.AppContext;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.webview.WebView;

public class UnityAdsManager {
    private static class InstanceHolder {
        private static final UnityAdsManager INSTANCE = new UnityAdsManager();
    }

    private final String logTag = "NGads_UnityAdSdk ";

    public static UnityAdsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The last zone passed to loadAd or reported ready; onUnityAdsError uses it because that
     * callback has no zone id.
     */
    private String currentZoneId = null;
    /**
     * True from the start of an init attempt until a callback, an exception or the retry limit in
     * initUnityAds clears it.
     */
    private boolean initializing = false;
    private int initRetryCount = 0;

    private UnityAdsManager() {
    }

    private final UnityAdsListener listener = new UnityAdsListener();

    public static String rewardedVideoType = "rewardedVideo";
    public static String interstitialType = "interstitial";

    public void loadAd(AdPoolItem network, AdBase adData, String placementId, AdListener adListener) {
        if (network == null || TextUtils.isEmpty(placementId)) {
            // Clearing the zone stops later SDK errors from being attributed to an earlier load.
            currentZoneId = null;
            return;
        }
        currentZoneId = placementId;
        initUnityAds(adData, adListener);
    }


    private class UnityAdsListener implements IUnityAdsExtendedListener {

        @Override
        public void onUnityAdsReady(String zoneId) {
            // Ready, start, click and error callbacks clear the pending-init flag; finish and
            // state-change callbacks do not.
            initializing = false;
            // Remembered so that a later SDK error is reported against this zone.
            currentZoneId = zoneId;
            AdBase adData = findAdBase(zoneId);
            AdListener listener = getListenerForZone(zoneId);
            if (listener != null && adData != null) {
                if (DebugLog.isDebug()) {
                    DebugLog.log("NGads_UnityAdSdk UnityAdsListener", "onUnityAdsReady",
                            adData.name, adData.type, adData.page, "zoneId=" + zoneId);
                }
                resetPlacementReady(zoneId);
                listener.onAdLoaded(adData);
            }
        }

        @Override
        public void onUnityAdsStart(String zoneId) {
            initializing = false;
            if (DebugLog.isDebug()) {
                DebugLog.debug(logTag + " onUnityAdsStart:" + zoneId);
            }
            AdListener listener = getListenerForZone(zoneId);
            AdBase adData = findAdBase(zoneId);
            if (listener != null && adData != null) {
                listener.onAdShow(adData);
            }
        }

        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
            AdListener listener = getListenerForZone(zoneId);
            AdBase adData = findAdBase(zoneId);
            if (listener != null && adData != null) {
                if (DebugLog.isDebug()) {
                    DebugLog.log("NGads_UnityAdSdk UnityAdsListener", "onUnityAdsFinish",
                            adData.name, adData.type, adData.page, "zoneId=" + zoneId);
                }
                // Only video-type ads can reward, only while the video adapter's rewarded flag is
                // set and the video was completed. onAdClosed follows in every case.
                if ("video".equals(adData.type)) {
                    if (UnityAdsVideo.getInstance().rewarded && result == UnityAds.FinishState.COMPLETED) {
                        listener.onRewarded(adData);
                    }
                }
                listener.onAdClosed(adData);
                resetPlacementReady(zoneId);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            if (DebugLog.isDebug()) {
                DebugLog.error(logTag + "onUnityAdsError:" + message);
            }
            initializing = false;
            // When currentZoneId is null or empty, findAdBase returns null and the error is
            // dropped without notifying any listener.
            AdListener listener = getListenerForZone(currentZoneId);
            AdBase adData = findAdBase(currentZoneId);
            if (listener != null && adData != null) {
                resetPlacementReady(currentZoneId);
                listener.onAdError(adData, message, null);
            }
        }

        @Override
        public void onUnityAdsClick(String zoneId) {
            initializing = false;
            if (DebugLog.isDebug()) {
                DebugLog.debug(logTag + " onUnityAdsClick:" + zoneId);
            }
            AdListener listener = getListenerForZone(zoneId);
            AdBase adData = findAdBase(zoneId);
            if (listener != null && adData != null) {
                listener.onAdClicked(adData);
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(final String zoneId, UnityAds.PlacementState oldState,
                UnityAds.PlacementState newState) {
            // Only these three unusable states are reported as no fill; all other transitions are
            // ignored here.
            if (newState == UnityAds.PlacementState.NO_FILL || newState == UnityAds.PlacementState.DISABLED
                    || newState == UnityAds.PlacementState.NOT_AVAILABLE) {
                AdListener listener = getListenerForZone(zoneId);
                AdBase adData = findAdBase(zoneId);
                if (listener != null && adData != null) {
                    listener.onAdNoFound(adData);
                    resetPlacementReady(zoneId);
                }
            }
        }
    }

    /**
     * Chooses the listener by the ad record's type: "video" maps to UnityAdsVideo and
     * "interstitial" to UnityAdsInterstitial. Any other type, or a missing record, gives null,
     * which makes callers skip the event.
     */
    private AdListener getListenerForZone(String zoneId) {
        AdBase adData = findAdBase(zoneId);
        AdListener listener = null;
        if (adData != null && "video".equals(adData.type)) {
            listener = UnityAdsVideo.getInstance().listener;
        } else if (adData != null && "interstitial".equals(adData.type)) {
            listener = UnityAdsInterstitial.getInstance().listener;
        }
        return listener;
    }

    /**
     * Clears the loading flag on the adapter matching the record's type; records of other types,
     * or missing records, change nothing.
     */
    private void resetPlacementReady(String zoneId) {
        AdBase adData = findAdBase(zoneId);
        if (adData != null && "video".equals(adData.type)) {
            UnityAdsVideo.getInstance().loading = false;
        } else if (adData != null && "interstitial".equals(adData.type)) {
            UnityAdsInterstitial.getInstance().loading = false;
        }
    }

    protected String parseZoneId(String zoneIdWithPrefix) {
        String zoneId = null;
        if (!TextUtils.isEmpty(zoneIdWithPrefix)) {
            // Example: "unityads_rewardedVideo_extra" gives "rewardedVideo"; a value with no "_"
            // gives null, and parts after the second are ignored.
            String[] parts = zoneIdWithPrefix.split("_");
            if (parts != null && parts.length >= 2) {
                zoneId = parts[1];
            }
        }
        return zoneId;
    }

    protected AdBase findAdBase(String zoneId) {
        // Records are keyed by the hash code of "unityads" plus the zone id, so zone "video1"
        // looks up "unityadsvideo1".hashCode(); an empty zone returns null.
        return !TextUtils.isEmpty(zoneId) ? AdConfig2.getInstance().adByKey.get(("unityads" + zoneId).hashCode()) : null;
    }

    // Starts SDK initialization once; while it is pending, repeated calls are counted and the flag is cleared after more than three
    private void initUnityAds(final AdBase adData, final AdListener listener) {
        try {
            if (DebugLog.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Example: with an init pending, calls two through four raise initRetryCount to 1, 2
            // and 3. The fifth call raises it to 4, resets it to 0 and clears initializing, so the
            // sixth call starts a new attempt.
            if (!initializing) {
                initializing = true;
                // When the SDK is already initialized, the flag is still set and stays set until a
                // callback or the retry limit clears it.
                if (!UnityAds.isInitialized()) {
                    String gameId = AdConfig2.getInstance().unityAdsGameId;
                    if (DebugLog.isDebug()) {
                        DebugLog.debug(logTag + "UnityAds start Init gameId: " + gameId);
                    }
                    if (!TextUtils.isEmpty(gameId)) {
                        UnityAds.initialize(AppContext.activity, gameId, this.listener);
                        // onAdInit follows initialize, and onAdStartLoad is then reported on every
                        // path except a missing game id or an exception.
                        listener.onAdInit(adData);
                    } else {
                        listener.onAdError(adData, "init unity error, gameId is null", null);
                        return;
                    }
                } else {
                    if (DebugLog.isDebug()) {
                        DebugLog.debug(logTag + "UnityAds.isInitialized: true");
                    }
                }
            } else {
                initRetryCount++;
                if (initRetryCount > 3) {
                    initRetryCount = 0;
                    initializing = false;
                }
                if (DebugLog.isDebug()) {
                    DebugLog.debug(logTag + "unity initIng loadCount:" + initRetryCount);
                }
            }
            listener.onAdStartLoad(adData);
        } catch (Exception e) {
            // Cleared so that the next load can attempt initialization again.
            initializing = false;
            listener.onAdError(adData, "Unity Init Exception!", e);
        }
    }
}
