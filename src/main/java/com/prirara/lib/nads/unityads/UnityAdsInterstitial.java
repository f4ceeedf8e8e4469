/*
 * Holder-based singleton adapter for Unity Ads interstitials that delegates loading to
 * UnityAdsManager and shows ads through the UnityAds API. The zone id is the second "_"-separated
 * part of the ad id; when it is missing, the SDK's default placement is shown or checked.
 * Lifecycle callbacks arrive through UnityAdsManager's shared listener, which finds this adapter's
 * listener when the ad record's type is "interstitial".
 */
package com.prirara.lib.nads.unityads;

import android.app.Activity;
import android.text.TextUtils;

import com.prirara.lib.util.DebugLog;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.AdNetwork;
import com.prirara.lib.plugin.AppContext;
import com.unity3d.ads.UnityAds;

public class UnityAdsInterstitial extends AdNetwork {
    private static class InstanceHolder {
        private static final UnityAdsInterstitial INSTANCE = new UnityAdsInterstitial();
    }

    public static UnityAdsInterstitial getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private UnityAdsInterstitial() {
    }

    @Override
    public void loadAd() {
        String zoneId = UnityAdsManager.getInstance().parseZoneId(adData.adId);
        if (DebugLog.isDebug()) {
            DebugLog.debug("NGAds_UnityAds_interstitial_loadAd_zoneId: " + zoneId);
        }
        UnityAdsManager.getInstance().loadAd(this, adData, zoneId, listener);
    }

    @Override
    public void show(String page) {
        try {
            adData.page = page;
            Activity activity = AppContext.activity;
            String zoneId =  UnityAdsManager.getInstance().parseZoneId(adData.adId);
            if (DebugLog.isDebug()) {
                DebugLog.debug("NGAds_UnityAds_interstitial_show_zoneId: " + zoneId);
            }
            if (!TextUtils.isEmpty(zoneId)) {
                // Example: ad id "unity_inter1" shows zone "inter1".
                UnityAds.show(activity, zoneId);
            } else {
                UnityAds.show(activity);
            }
        } catch (Exception e) {
            listener.onAdError(adData, "Unity interstitial show error!", e);
        }
    }

    @Deprecated
    @Override
    public boolean isReady() {
        // Always false; readiness is answered only per ad id by isReady(String).
        return false;
    }

    @Override
    public boolean isReady(String adId) {
        boolean result = false;
        try {
            String zoneId = UnityAdsManager.getInstance().parseZoneId(adId);
            if (!TextUtils.isEmpty(zoneId)) {
                result = UnityAds.isReady(zoneId);
                if (result) {
                    AdBase availableAd = UnityAdsManager.getInstance().findAdBase(zoneId);
                    if (availableAd != null) {
                        // A ready zone switches adData to the configured record for that zone, so
                        // a following show uses that zone's id and page.
                        adData = availableAd;
                    }
                }
            } else {
                result = UnityAds.isReady();
            }
        } catch (Exception e) {
            DebugLog.debug("Unity interstitial ready Exception!");
            result = false;
        }
        return result;
    }

    @Override
    public String getName() {
        return "unityads";
    }
}
