/*
 * Lazily created singleton that loads and shows Tapjoy rewarded video for the ad record held in
 * adData. loadAd splits the ad id into an app key and a placement name. It then either connects
 * the SDK, whose listener calls loadVideo on success, or calls loadVideo directly when the SDK is
 * already connected. loadVideo creates the placement once and reuses it for later requests, while
 * the placement and video listeners update the ready and loading flags and forward events to
 * listener.
 */
package com.prirara.lib.nads.tapjoy;

import android.text.TextUtils;

import com.prirara.lib.util.DebugLog;
import com.prirara.lib.nads.adapter.RewardedAdNetwork;
import com.prirara.lib.plugin.AppContext;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyVideoAd extends RewardedAdNetwork {

    private static TapjoyVideoAd instance = null;
    private TJPlacement placement;
    /**
     * Both strings start empty and are set only from an ad id containing the "||" separator;
     * connect does nothing further while either is empty.
     */
    private String placementName = "";
    private String appKey = "";

    private TapjoyVideoAd() {
    }

    public static TapjoyVideoAd getInstance() {
        if (instance == null) {
            instance = new TapjoyVideoAd();
        }
        return instance;
    }

    @Override
    public void loadAd() {
        adUnitId = adData.adId;

        if (!TextUtils.isEmpty(adUnitId)) {
            //tapjoyAppKey || placementName
            String[] strAdUnitIds = adUnitId.split("\\|\\|");
            if (strAdUnitIds.length >= 2) {
                appKey = strAdUnitIds[0];
                placementName = strAdUnitIds[1];
            }
        } else {
            if (DebugLog.isDebug()) {
                DebugLog.debug("TapjoyVideo adData.adId is empty --");
            }
        }
        if (!Tapjoy.isConnected()) {
            connect();
        } else {
            loadVideo();
        }
    }

    public void connect() {
        // onAdInit is reported even when the key or placement name is missing and no connect
        // happens.
        listener.onAdInit(adData);
        if (DebugLog.isDebug()) {
            DebugLog.debug("TapjoyVideo initAd --");
        }
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(placementName)) {
            Tapjoy.setActivity(AppContext.activity);
            Hashtable<String, Object> connectFlags = new Hashtable<>();
            if (DebugLog.isDebug()) {
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            } else {
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
            }
            Tapjoy.connect(AppContext.activity, appKey, connectFlags, new TapjoyConnectListener(this));

        } else {
            if (DebugLog.isDebug()) {
                DebugLog.debug("TapjoyVideo tapjoyAppKey or placementName is empty --");
            }
        }
    }

    final void loadVideo() {
        try {
            if (placement == null) {
                try {
                    if (DebugLog.isDebug()) {
                        DebugLog.debug("TapjoyVideo loadVideo - Tapjoy.getPlacement --");
                    }
                    // The placement is created only once, so a later change of placementName from
                    // a new ad id does not replace it.
                    placement = Tapjoy.getPlacement(placementName, new TapjoyPlacementListener(this));
                } catch (Exception e) {
                    listener.onAdError(adData, "TapjoyVideo create videoPlacement error!", e);
                    return;
                }
                placement.setVideoListener(createVideoListener());
            }
            placement.requestContent();
            listener.onAdStartLoad(adData);
        } catch (Exception e) {
            listener.onAdError(adData, "TapjoyVideo load ad Error!", e);
        }
    }

    private TJPlacementVideoListener createVideoListener() {
        return new TapjoyVideoListener(this);
    }


    @Override
    public void show(String page) {
        try {
            if (placement != null) {
                // The page is stored on adData before showing, so the show, reward and close
                // callbacks that pass adData carry it.
                adData.page = page;
                placement.showContent();
                if (DebugLog.isDebug()) {
                    DebugLog.debug("TapjoyVideo showVideo");
                }
            }
        } catch (Exception e) {
            listener.onAdError(adData, "show Video error!", e);
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "tapjoy";
    }
}
