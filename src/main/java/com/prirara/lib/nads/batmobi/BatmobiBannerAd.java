/*
 * Loads a 320x50 banner through the Mnt SDK and hands out its view, as a lazily created singleton.
 * loadAd turns the configured ad id into a placement id. On the first call only, it builds one
 * MntBuild.Builder with a BatmobiBannerListener attached, then asks MntLib to load. The listener
 * stores the returned MntBanner in the package-private banner field and sets loaded, which isReady
 * reports. getView returns that banner's view and clears loaded; it returns null before any banner
 * arrives.
 */
package com.prirara.lib.nads.batmobi;

import android.text.TextUtils;
import android.view.View;

import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.BaseBannerAd;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.utils.DebugLog;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBanner;
import com.mnt.MntBuild;
import com.mnt.MntLib;

public class BatmobiBannerAd extends BaseBannerAd {
    private static BatmobiBannerAd instance = null;

    private BatmobiBannerAd() {
    }

    public static BatmobiBannerAd getInstance() {
        if (instance == null) {
            instance = new BatmobiBannerAd();
        }
        return instance;
    }

    MntBanner banner;

    @Override
    public void loadAd() {
        adId = ((AdBase) adBase).adId;

        // The ad id must have three "_"-separated parts; the placement id is everything after the first "_"
        if (!TextUtils.isEmpty(adId)) {
            // Example: "x_1_2" splits into three parts and gives placement "1_2", while "x_1"
            // returns without loading; an empty id keeps the previous placementId, which is null
            // until a valid id is seen.
            String[] adIds = adId.split("_");
            if(adIds.length != 3){
                return;
            }
            placementId = adId.substring(adId.indexOf("_") + 1);
        }

        try {
            if (adBuilder == null) {
                adBuilder = new MntBuild.Builder(AppHelper.context, placementId, MntAdType.Banner.BANNER_320X50.getType(), createListener());
                listener.onAdInit(adBase);
            }
            MntLib.load(adBuilder.build());
            listener.onAdStartLoad(adBase);
        } catch (Exception e) {
            DebugLog.e("loadAd error", e);
        }
    }

    private IAdListener createListener() {
        return new BatmobiBannerListener(this);
    }

    @Override
    public View getView() {
        View view = null;
        if (banner != null) {
            loaded = false;
            view = banner.getView();
        }
        return view;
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
