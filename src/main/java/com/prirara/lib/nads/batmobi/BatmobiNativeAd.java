/*
 * Loads batches of native ads through the Mnt SDK and renders one at a time into the inherited
 * container, as a lazily created singleton. loadAd derives the placement id, builds a single
 * MntBuild.Builder that requests 320x200 creatives with a BatmobiNativeListener, and starts the
 * load. The listener stores the returned MntNative and sets loaded. showAd takes ads from that
 * batch through getNextAd, last to first, inflates a layout, fills its text and images and
 * registers the view with the SDK. loaded, which isReady reports, stays true until the batch is
 * used up or an error arrives.
 */
package com.prirara.lib.nads.batmobi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.lib.R;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.BaseNativeAd;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.utils.DebugLog;
import com.prirara.lib.utils.ImageLoader;
import com.mnt.Ad;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntLib;
import com.mnt.MntNative;

public class BatmobiNativeAd extends BaseNativeAd {
    private static BatmobiNativeAd instance = null;

    private BatmobiNativeAd() {
    }

    public static BatmobiNativeAd getInstance() {
        if (instance == null) {
            instance = new BatmobiNativeAd();
        }
        return instance;
    }

    /**
     * Set by BatmobiNativeListener on each successful load and read by getNextAd and registerView.
     */
    MntNative nativeAd;
    /**
     * getNextAd resets this from the list size when it is out of range, so the starting 5 is never
     * used.
     */
    private int adIndex = 5;

    @Override
    public void loadAd() {
        adId = ((AdBase) adBase).adId;

        // The ad id must have three "_"-separated parts; the placement id is everything after the first "_"
        if (!TextUtils.isEmpty(adId)) {
            String[] adIds = adId.split("_");
            // Example: "x_1_2" gives placement "1_2"; an id with any other number of parts stops
            // here without notifying the listener.
            if(adIds.length != 3){
                return;
            }
            placementId = adId.substring(adId.indexOf("_") + 1);
        }

        try {
            if (adBuilder == null) {
                adBuilder = new MntBuild.Builder(AppHelper.context, placementId, MntAdType.NATIVE.getType(), createListener());
                // The 320x200 size requested here is the one showAd reads the cover image from.
                adBuilder.setCreatives(new String[]{Ad.AD_CREATIVE_SIZE_320X200});
                listener.onAdInit(adBase);
            }
            MntLib.load(adBuilder.build());
            listener.onAdStartLoad(adBase);
        } catch (Exception e) {
            DebugLog.e("loadAd error", e);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
    }

    private IAdListener createListener() {
        return new BatmobiNativeListener(this);
    }

    @Override
    public void showAd(String page) {
        try {
            Ad ad = getNextAd();
            if (ad != null) {
                ((AdBase) adBase).page = page;
                LayoutInflater inflater = (LayoutInflater) AppHelper.context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    @SuppressLint("InflateParams") ViewGroup nativeAdView = (ViewGroup) inflater.inflate(R.layout.magic_native_2,
                            null);
                    View nativeAdLayout = nativeAdView.findViewById(R.id.magic_adLayout);
                    // width and height come from the base class and size the inflated root,
                    // centred by a RelativeLayout rule.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    nativeAdView.setLayoutParams(params);
                    ImageView icon = nativeAdView.findViewById(R.id.magic_nativeAdIcon);
                    ImageView coverImage = nativeAdView.findViewById(R.id.magic_nativeAdMedia);
                    TextView title = nativeAdView.findViewById(R.id.magic_nativeAdTitle);
                    TextView desc = nativeAdView.findViewById(R.id.magic_nativeAdDesc);
                    TextView callToAction = nativeAdView.findViewById(R.id.magic_nativeAdCallToAction);
                    String ctaText = ad.getAdCallToAction();
                    String titleStr = ad.getName();
                    String descStr = ad.getDescription();
                    String imgUrl = ad.getIcon();
                    String coverImageUrl = null;
                    // The cover uses the first 320x200 creative when there is one and stays empty
                    // otherwise; icon and cover are loaded only for non-null URLs, while the three
                    // texts are set even if null.
                    if (ad.getCreatives(Ad.AD_CREATIVE_SIZE_320X200).size() > 0) {
                        coverImageUrl = (String) ad.getCreatives(Ad.AD_CREATIVE_SIZE_320X200).get(0);
                    }
                    if (imgUrl != null) {
                        ImageLoader.getInstance().displayImage(imgUrl, icon);
                    }
                    if (coverImageUrl != null) {
                        ImageLoader.getInstance().displayImage(coverImageUrl, coverImage);
                    }
                    callToAction.setText(ctaText);
                    title.setText(titleStr);
                    desc.setText(descStr);
                    // Without a container nothing is registered, attached or reported, yet
                    // getNextAd has already moved the index, so that ad is used up.
                    if (container != null) {
                        // The ad is registered with the SDK before the old views are cleared and
                        // the new one is added, and onAdShow fires only once it is attached.
                        registerView(nativeAdLayout, ad);
                        container.removeAllViews();
                        container.addView(nativeAdView);
                        listener.onAdShow(adBase);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.e("bindView error", e);
        }
    }

    /**
     * Needs nativeAd to be set; showAd reaches this only after getNextAd returned an ad, which
     * requires a loaded MntNative.
     */
    public void registerView(View nativeAdLayout, Ad ads) {
        nativeAd.registerView(nativeAdLayout, ads);
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public String getPlatformName() {
        return "batmobi";
    }

    // Takes the last loaded ad; once the index drops below zero the ad is no longer marked as ready
    public Ad getNextAd() {

        Ad ad = null;
        if (nativeAd != null) {
            try {
                // The index starts from the list size once it is out of range, then walks down.
                // Example: with 3 ads, indexes 2, 1 and 0 are used, and the last one clears loaded.
                // An empty list returns null and leaves loaded unchanged.
                if (adIndex < 0 || adIndex >= nativeAd.getAds().size()) {
                    // A new load does not reset adIndex, so if the previous batch stopped at index
                    // 1 and the new one holds 3 ads, it continues from index 1; only an
                    // out-of-range index restarts from the end.
                    adIndex = nativeAd.getAds().size() - 1;
                }
                if (adIndex > -1) {
                    ad = (Ad) nativeAd.getAds().get(adIndex);
                }
            } catch (Exception e) {
                DebugLog.e("create batmobi native ads error", e);
            }
            if (ad != null) {
                adIndex--;
                if (adIndex < 0) {
                    try {
                        loaded = false;
                    } catch (Exception e) {
                        DebugLog.e("load batmobi native ads error", e);
                    }
                }
            }
        }

        return ad;
    }

    private String placementId;
    private MntBuild.Builder adBuilder;
}
