/*
 * Holder-based singleton adapter for Unity Ads rewarded video that mirrors the interstitial
 * adapter. Loading goes through UnityAdsManager with the zone parsed from the ad id, and show and
 * readiness checks call UnityAds with that zone, or with the default placement when none is
 * parsed. UnityAdsManager routes SDK callbacks to this adapter's listener for records typed
 * "video" and grants a reward only on a completed finish while rewarded is set.
 */
package com.prirara.lib.nads.unityads;

import android.app.Activity;
import android.text.TextUtils;

import com.prirara.lib.util.DebugLog;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.RewardedAdNetwork;
import com.prirara.lib.plugin.AppContext;
import com.unity3d.ads.UnityAds;

public final class UnityAdsVideo extends RewardedAdNetwork {
    private static class InstanceHolder {
        private static final UnityAdsVideo INSTANCE = new UnityAdsVideo();
    }

    private UnityAdsVideo() {
    }

    public static UnityAdsVideo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void loadAd() {
        String zoneId = UnityAdsManager.getInstance().parseZoneId(adData.adId);
        if (DebugLog.isDebug()) {
            DebugLog.debug("NGAds_UnityAds_video_loadAd_zoneId: " + zoneId);
        }
        UnityAdsManager.getInstance().loadAd(this, adData, zoneId, listener);
    }

    @Deprecated
    @Override
    public boolean isReady() {
        // Always false; callers must use isReady(String) with an ad id.
        return false;
    }

    @Override
    public boolean isReady(String adId) {
        boolean result = false;
        try {
            String zoneId = UnityAdsManager.getInstance().parseZoneId(adId);
            if (!TextUtils.isEmpty(zoneId)) {
                result = UnityAds.isReady(zoneId);
                if(result){
                    AdBase availableAd = UnityAdsManager.getInstance().findAdBase(zoneId);
                    if (availableAd != null) {
                        // Switching adData to the ready zone's record makes show use that zone and
                        // lets callbacks receive the page set there.
                        adData =availableAd;
                    }

                }
            } else {
                result = UnityAds.isReady();
            }
        } catch (Exception e) {
            // Unlike the interstitial adapter, this adapter also reports an exception through
            // onAdError before answering not ready.
            listener.onAdError(adData, "Unity video ready Exception!", e);
            result = false;
        }
        return result;
    }

    @Override
    public void show(String page) {
        try {
            adData.page = page;
            Activity activity = AppContext.activity;
            String zoneId =  UnityAdsManager.getInstance().parseZoneId(adData.adId);
            if (DebugLog.isDebug()) {
                DebugLog.debug("NGAds_UnityAds_video_show_zoneId: " + zoneId);
            }
            if (!TextUtils.isEmpty(zoneId)) {
                UnityAds.show(activity, zoneId);
            } else {
                UnityAds.show(activity);
            }
        } catch (Exception e) {
            listener.onAdError(adData, "Unity video show error!", e);
        }
    }

    @Override
    public String getName() {
        return "unityads";
    }
}
