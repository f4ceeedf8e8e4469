/*
 * Adapts Vungle interstitials to AdNetwork as a lazily created singleton. load checks that the SDK
 * is initialized and requests the placement taken from the current ad's id; isReady asks the SDK
 * whether a placement can play and switches the current ad to that placement's AdBase; show plays
 * the current ad's placement. Load and play results arrive on the two listeners built in the
 * constructor.
 */
package com.prirara.lib.nads.vungle;

import android.text.TextUtils;

import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.util.DebugLog;
import com.prirara.lib.nads.adapter.AdNetwork;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

public class VungleInterstitialAd extends AdNetwork {

    private static VungleInterstitialAd instance = null;

    /**
     * Creates the only instance on the first call; the private constructor keeps others from being
     * made.
     */
    public static VungleInterstitialAd getInstance() {
        if (instance == null) {
            instance = new VungleInterstitialAd();
        }
        return instance;
    }

    /**
     * Built once and passed to every loadAd call, so all load results reach this instance.
     */
    private final LoadAdCallback loadCallback;
    protected final PlayAdCallback playCallback;

    private VungleInterstitialAd() {
        loadCallback = new InterstitialLoadListener(this);
        playCallback = new InterstitialPlayListener(this);
    }

    @Override
    public void load() {
        // Without an initialized SDK the load fails at once and init is started; the ad is loaded
        // again only when something calls load later, such as a refresh scheduled by InitListener.
        if (!Vungle.isInitialized()) {
            if (DebugLog.isDebug()) DebugLog.logAdEvent("VungleInterstitial", "load ad", "vungle", "all", "", "not init");
            loading = false;
            listener.onAdError(ad, "VungleSdk not init", null);
            VungleHelper.init();
        } else {
            // For an adId such as "vungle_ABC" the SDK is asked for placement "ABC".
            String placementId = VungleHelper.extractPlacementId(((AdBase) ad).adId);
            if (DebugLog.isDebug()) {
                DebugLog.logMessage("NGAds_Vungle_interstitial_loadAd_placementId: " + placementId);
            }
            if (!TextUtils.isEmpty(placementId)) {
                // onAdStartLoad is reported only when a request is really sent to the SDK.
                listener.onAdStartLoad(ad);
                Vungle.loadAd(placementId, loadCallback);
            } else {
                listener.onAdError(ad, "Vungle interstitial AdStartLoad error, placementId is null", null);
            }
        }
    }

    @Deprecated
    @Override
    public boolean isAutoCacheEnabled() {
        return false;
    }

    @Override
    public boolean isReady(String instanceId) {
        boolean isReady = false;
        try {
            String placementId = VungleHelper.extractPlacementId(instanceId);
            if (!TextUtils.isEmpty(placementId)) {
                // canPlayAd is asked about the placement in instanceId; when true, the current ad
                // becomes that placement's AdBase so show plays it.
                isReady = Vungle.canPlayAd(placementId);
                if (isReady) {
                    AdBase ad = VungleHelper.findAd("interstitial", placementId);
                    if (ad != null) {
                        this.ad = ad;
                    }
                }
            } else if (DebugLog.isDebug()) {
                DebugLog.logMessage("Vungle interstitial show error, placementId is null");
            }
        } catch (Exception e) {
            // Any exception counts as not ready, and this message is logged even outside debug
            // builds.
            DebugLog.logMessage("Vungle interstitial ready Exception!");
        }
        return isReady;
    }

    @Override
    public String getProviderName() {
        return "vungle";
    }

    @Override
    public void show(String instanceId) {
        AdConfig config = new AdConfig();
        // instanceId is not read; the placement comes from the current ad, which isReady may have
        // just replaced.
        String placementId = VungleHelper.extractPlacementId(((AdBase) ad).adId);
        if (DebugLog.isDebug()) {
            DebugLog.logMessage("NGAds_Vungle_interstitial_show_placementId: " + placementId);
        }
        if (!TextUtils.isEmpty(placementId)) {
            try {
                // An exception from playAd is only logged, and the listener gets no error for it.
                Vungle.playAd(placementId, config, playCallback);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        } else {
            listener.onAdError(ad, "Vungle interstitial show error, placementId is null", null);
        }
    }

}
