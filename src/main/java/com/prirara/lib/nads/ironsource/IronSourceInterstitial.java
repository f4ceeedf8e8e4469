/*
 * Drives ironSource demand-only interstitials as a single shared AdNetwork. loadAd registers the
 * callback listener once and starts loading the instance taken from the current ad's adId. isReady
 * asks the SDK about a given adId and adopts the matching configured ad as currentAd, and show
 * displays the current ad's instance. Instance ids come from IronSourceUtils.parseInstanceId; when
 * an adId has no second underscore-separated part, instance "0" is used instead. Results arrive
 * later through InterstitialListener, which updates ready and loading and notifies adListener.
 */
package com.prirara.lib.nads.ironsource;

import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.prirara.lib.util.DebugLog;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.AdNetwork;

public class IronSourceInterstitial extends AdNetwork {
    /**
     * Lazily created by getInstance; being static, it is the one object every caller shares.
     */
    private static IronSourceInterstitial instance = null;
    private ISDemandOnlyInterstitialListener listener = null;

    private IronSourceInterstitial() {
    }

    public static IronSourceInterstitial getInstance() {
        if (instance == null)
            instance = new IronSourceInterstitial();
        return instance;
    }

    @Override
    public void loadAd() {
        try {
            // The SDK listener is registered on the first load only, and later loads reuse it.
            if (listener == null) {
                listener = createListener();
                IronSource.setISDemandOnlyInterstitialListener(listener);
            }

            // For example, an adId of "ironsrc_3" gives instance "3", while "ironsrc" gives null
            // and takes the "0" branch.
            final String instanceId = IronSourceUtils.parseInstanceId(((AdBase) currentAd).adId);
            if (DebugLog.isEnabled()) {
                DebugLog.debug("NGAds_Ironsrc_interstitial_loadAd_instanceId: "+instanceId);
            }
            if (!TextUtils.isEmpty(instanceId)) {
                IronSource.loadISDemandOnlyInterstitial(instanceId);
            } else {//不带instance id时使用默认instance id 0
                if (DebugLog.isEnabled()) {
                    DebugLog.info("IronSource Interstitial loadAd: instanceId is null, will use default instanceId 0");
                }
                IronSource.loadISDemandOnlyInterstitial("0");
            }
            // onLoadStarted is reported right after the request is issued, before any SDK
            // callback. An exception skips it and is only logged.
            adListener.onLoadStarted(currentAd);
        } catch (Exception e) {
            DebugLog.error("IronSource interstitial loadAd error", e);
        }
    }

    @Deprecated
    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public boolean isReady(String adId) {
        boolean res = false;
        try {
            final String instanceId = IronSourceUtils.parseInstanceId(adId);
            if (!TextUtils.isEmpty(instanceId)) {
                res = IronSource.isISDemandOnlyInterstitialReady(instanceId);

                // currentAd is replaced only when the SDK reports ready and a configured ad exists
                // for that instance, so a following show targets that ad.
                if (res) {
                    AdBase ad = IronSourceUtils.getAdData("interstitial", instanceId);
                    if (ad != null)
                        currentAd = ad;
                }
            }else {//不带instance id时使用默认instance id 0
                if (DebugLog.isEnabled()) {
                    DebugLog.info("Ironsrc Interstitial isReady: instanceId is null, will use default instanceId 0");
                }
                // This default path leaves currentAd unchanged.
                res = IronSource.isISDemandOnlyInterstitialReady("0");
            }
        } catch (Exception e) {
            res = false;
            DebugLog.error("Ironsrc interstitial ready error", e);
        }
        return res;
    }

    @Override
    public String getName() {
        return "ironsrc";
    }

    public ISDemandOnlyInterstitialListener createListener() {
        return new InterstitialListener(this);
    }

    @Override
    public void show(final String page) {
        // The page is stored on the current ad before the SDK call. The outcome arrives through
        // InterstitialListener, and a thrown exception, including one from a null currentAd, is
        // only logged.
        try {
            ((AdBase) currentAd).page = page;

            final String instanceId = IronSourceUtils.parseInstanceId(((AdBase) currentAd).adId);
            if (DebugLog.isEnabled()) {
                DebugLog.debug("NGAds_Ironsrc_interstitial_show_instanceId: "+instanceId);
            }
            if (!TextUtils.isEmpty(instanceId)) {
                IronSource.showISDemandOnlyInterstitial(instanceId);
            } else {//不带instance id时使用默认instance id 0
                IronSource.showISDemandOnlyInterstitial("0");
                if (DebugLog.isEnabled()) {
                	DebugLog.info("NGAds_Ironsrc_interstitial show: instanceId is null, will use default instanceId 0");
                }
            }
        } catch (Exception e) {
            DebugLog.error("Ironsrc interstitial show error", e);
        }
    }
}
