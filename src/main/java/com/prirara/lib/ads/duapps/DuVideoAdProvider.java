package com.prirara.lib.ads.duapps;

import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;
import com.duapps.ad.video.DuVideoAdsManager;
import com.prirara.lib.ads.adapter.VideoAdSource;
import com.prirara.lib.ads.model.AdData;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.util.DebugLog;

public class DuVideoAdProvider extends VideoAdSource {
    private static DuVideoAdProvider instance = new DuVideoAdProvider();
    private DuVideoAd videoAd;

    private DuVideoAdProvider() {
    }

    public static DuVideoAdProvider getInstance() {
        return instance;
    }

    @Override
    public void loadAd(AdData adData) {
        if (this.loading && adData != null) {
            return;
        }
        super.loadAd(adData);
        if (canLoad()) {
            loadVideoAd();
        }
    }

    private void loadVideoAd() {
        try {
            if (this.videoAd == null) {
                this.videoAd = DuVideoAdsManager.getVideoAd(AppHelper.context, Integer.parseInt(this.adData.adId));
                this.videoAd.setListener(createListener());
            }
            this.videoAd.load();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    private DuVideoAdListener createListener() {
        return new VideoAdEventListener(this);
    }

    @Override
    public void playAd(String adPage) {
        if (this.videoAd != null && this.videoAd.isAdPlayable() && this.ready) {
            this.videoAd.playAd(AppHelper.context);
        }
    }

    @Override
    public boolean isReady() {
        return this.ready;
    }

    @Override
    public String getSourceName() {
        return "duapps";
    }
}
