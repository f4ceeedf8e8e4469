/*
 * Loads a 320x480 interstitial through the Mnt SDK and shows it on request, as a lazily created
 * singleton. loadAd derives the placement id from the ad id, builds a single MntBuild.Builder with
 * a BatmobiInterstitialListener on first use and starts the load. The listener stores the returned
 * MntInterstitial and sets loaded, which isReady reports. showAd records the page on the ad model
 * and shows the stored interstitial, doing nothing if none has loaded.
 */
package com.prirara.lib.nads.batmobi;

import android.text.TextUtils;

import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.AdNetwork;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.utils.DebugLog;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntInterstitial;
import com.mnt.MntLib;

public class BatmobiInterstitialAd extends AdNetwork {
    private static BatmobiInterstitialAd instance = null;

    private BatmobiInterstitialAd() {
    }

    public static BatmobiInterstitialAd getInstance() {
        if (instance == null) {
            instance = new BatmobiInterstitialAd();
        }
        return instance;
    }

    MntInterstitial interstitial;

    @Override
    public void loadAd() {
        adId = ((AdBase) adBase).adId;

        // The ad id must have three "_"-separated parts; the placement id is everything after the first "_"
        if (!TextUtils.isEmpty(adId)) {
            String[] adIds = adId.split("_");
            if(adIds.length != 3){
                return;
            }
            placementId = adId.substring(adId.indexOf("_") + 1);
        }

        // The builder is made once and reused, so later loads keep the placement id and listener
        // of the first call; with no try block here, an exception from building or loading reaches
        // the caller.
        if (adBuilder == null) {
            adBuilder = new MntBuild.Builder(AppHelper.context, placementId, MntAdType.INTERSTITIAL_320X480.getType(), createListener());
            listener.onAdInit(adBase);
        }
        MntLib.load(adBuilder.build());
        listener.onAdStartLoad(adBase);
    }

    private IAdListener createListener() {
        return new BatmobiInterstitialListener(this);
    }

    @Override
    public void showAd(String page) {
        try {
            if (interstitial != null) {
                ((AdBase) adBase).page = page;
                interstitial.show();
            }
        } catch (Exception e) {
            DebugLog.e("show error", e);
        }
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public String getPlatformName() {
        return "batmobi";
    }

    private String placementId;
    private MntBuild.Builder adBuilder;
}
