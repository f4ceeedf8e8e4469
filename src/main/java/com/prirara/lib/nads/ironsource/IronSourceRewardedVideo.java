/*
 * Wraps ironSource demand-only rewarded video as a single shared RewardedAdNetwork. loadAd
 * registers RewardedVideoListener with the SDK once and reports the load start; the listener's
 * availability callback then reports loaded or not available. isReady asks the SDK whether the
 * instance parsed from an adId is available and, if so, adopts the matching configured ad as
 * currentAd. show then plays that ad's instance, falling back to "0" when the adId has no second
 * underscore-separated part.
 */
package com.prirara.lib.nads.ironsource;

import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.prirara.lib.util.DebugLog;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.RewardedAdNetwork;

public class IronSourceRewardedVideo extends RewardedAdNetwork {
    /**
     * Static and lazily created, so every getInstance caller shares one object and one registered
     * listener.
     */
    private static IronSourceRewardedVideo instance = null;
    private ISDemandOnlyRewardedVideoListener listener;

    private IronSourceRewardedVideo() {
    }

    public static IronSourceRewardedVideo getInstance() {
        if (instance == null)
            instance = new IronSourceRewardedVideo();
        return instance;
    }

    @Override
    public void loadAd() {
        try {
            // Registered only on the first loadAd.
            if (listener == null) {
                listener = createListener();
                IronSource.setISDemandOnlyRewardedVideoListener(listener);
            }

            // An exception here is only logged, so adListener never hears onLoadStarted for that
            // call.
            adListener.onLoadStarted(currentAd);
        } catch (Exception e) {
            DebugLog.error("IronSource video loadAd error", e);
        }
    }

    private ISDemandOnlyRewardedVideoListener createListener() {
        return new RewardedVideoListener(this);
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
                res = IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId);

                // For example, adId "ironsrc_2" checks instance "2" and, when it is available,
                // looks up the ad stored under type "video" for that instance.
                if (res) {
                    AdBase ad = IronSourceUtils.getAdData("video", instanceId);
                    if (ad != null)
                        currentAd = ad;
                }
            } else {//不带instance id时使用默认instance id 0
                // The default-instance path does not change currentAd.
                res = IronSource.isISDemandOnlyRewardedVideoAvailable("0");
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("Ironsrc video isReady: instanceId is null, will use default instanceId 0");
                }
            }
        } catch (Exception e) {
            res = false;
            DebugLog.error("Ironsrc video ready error", e);
        }
        return res;
    }

    @Override
    public String getName() {
        return "ironsrc";
    }

    @Override
    public void show(final String page) {
        // show uses currentAd as set by an earlier isReady or by the caller, and records the page
        // on it first. An exception, including one from a null currentAd, is caught and logged.
        try {
            ((AdBase) currentAd).page = page;

            final String instanceId = IronSourceUtils.parseInstanceId(((AdBase) currentAd).adId);
            if (DebugLog.isEnabled()) {
                DebugLog.debug("NGAds_Ironsrc_video_show_instanceId: " + instanceId);
            }
            if (!TextUtils.isEmpty(instanceId)) {
                IronSource.showISDemandOnlyRewardedVideo(instanceId);
            } else {//不带instance id时使用默认instance id 0
                IronSource.showISDemandOnlyRewardedVideo("0");
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("NGAds_Ironsrc_video_show: instanceId is null, will use default instanceId 0");
                }
            }
        } catch (Exception e) {
            DebugLog.error("Ironsrc video show error", e);
        }
    }
}
