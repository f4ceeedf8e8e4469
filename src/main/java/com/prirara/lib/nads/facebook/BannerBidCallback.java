/*
 * Handles the result of a banner bid request started by FacebookBannerAd. On success it stores the
 * payload and placement on the shared banner and calls handleBidResponse, which sets bidPrice and
 * the notice URLs. It then uses that price as the candidate's score and ranks the candidate among
 * the filled ads of its type. Unless the candidate sorts last, it builds an AdView sized from the
 * banner style and size unit, then loads it from the bid payload. On failure it clears the loading
 * and ready flags and reports the error.
 */
package com.prirara.lib.nads.facebook;

import android.view.Gravity;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.cache.AdCacheManager;
import com.prirara.lib.nads.cache.AdConfig2;
import com.prirara.lib.nads.items.AdCandidate;
import com.prirara.lib.plugin.AppHelper;

import java.util.ArrayList;
import java.util.Collections;

 class BannerBidCallback implements BidRequester.BidCallback {
    final FacebookBannerAd banner;

    BannerBidCallback(FacebookBannerAd banner){
        this.banner = banner;
    }
    @Override
    public void onBidSuccess(String bidPayload, String placementId, String bidResponse) {
        banner.bidPayload = bidPayload;
        banner.placementId = placementId;
        banner.handleBidResponse(bidResponse);
        // handleBidResponse must run first because it sets bidPrice. A response without a price
        // leaves bidPrice at its previous value, which is 0 on a fresh instance.
        AdCandidate candidate = (AdCandidate)banner.candidate;

        candidate.score = banner.bidPrice;
        // Candidate lists are keyed by candidate.type.hashCode().
        ArrayList<AdCandidate> candidates = AdConfig2.getInstance().adsByType.get(candidate.type
                .hashCode());
        ArrayList<AdBase> ads = new ArrayList<>(4);
        ArrayList<AdBase> mmAds = new ArrayList<>(4);
        // collectFilled gets the candidates and two empty lists. Only ads is read afterwards.
        AdCacheManager.getInstance().collectFilled( candidate.type, candidates, ads,
                mmAds);

        // If the candidate is already among the collected ads, no new view is built and no second
        // load starts.
        if (!ads.contains(candidate)) {
            ads.add(candidate);
            Collections.sort(ads, AdCacheManager.getInstance().priorityComparator);
            // 如果新的缓存广告排序在最后一位，则忽略
            final AdCandidate last = (AdCandidate) ads.get(ads.size() - 1);
            // In this empty branch ready and loading keep their values and no load is started.
            if (last == candidate) {

            } else {
                // Style 0 gives a fixed 320x50 dp box, e.g. density 2.0 gives 640x100 px. Other
                // styles span the full width (MATCH_PARENT) with a height chosen by ad size unit.
                if(AdConfig2.bannerStyle == 0){
                    banner.adView = new AdView(AppHelper.context, banner.placementId, AdSize.BANNER_HEIGHT_50);
                    final ViewGroup.LayoutParams frameLayout = new ViewGroup.LayoutParams( (int) (320
                            * com.prirara.lib.ads.common.AdSize.density), (int) (50 * com.prirara.lib.ads.common.AdSize.density));
                    banner.adView.setLayoutParams(frameLayout);
                }else {
                    // A 728 unit gives a 90 dp tall view, for example 270 px at density 3.0. A 468
                    // unit gives a 60 dp view but asks for the 50-height ad. Any other unit gives
                    // 50 dp.
                    switch (com.prirara.lib.ads.common.AdSize.adSize) {

                        case ADSIZE_UNIT_728: {
                            banner.adView = new AdView(AppHelper.context, banner.placementId, AdSize.BANNER_HEIGHT_90);
                            final ViewGroup.LayoutParams frameLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (90 * com.prirara.lib.ads.common.AdSize.density));
                            banner.adView.setLayoutParams(frameLayout);

                        }
                        break;
                        case  ADSIZE_UNIT_468:
                        {
                            banner.adView = new AdView(AppHelper.context, banner.placementId, AdSize.BANNER_HEIGHT_50);
                            final ViewGroup.LayoutParams frameLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (60 * com.prirara.lib.ads.common.AdSize
                                    .density));
                            banner.adView.setLayoutParams(frameLayout);

                        }
                        break;
                        default:{
                            banner.adView = new AdView(AppHelper.context, banner.placementId, AdSize.BANNER_HEIGHT_50);
                            final ViewGroup.LayoutParams frameLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * com.prirara.lib.ads.common.AdSize
                                    .density));
                            banner.adView.setLayoutParams(frameLayout);

                        }
                        break;

                    }
                }
                // These calls apply to whichever AdView the branch above built. The listener is
                // attached before loadAdFromBid so that the load result reaches
                // BannerEventListener.
                banner.adView.setGravity(Gravity.BOTTOM);
                banner.adView.setAdListener(banner.createAdListener());
                banner.adView.loadAdFromBid(bidPayload);

            }

        }

    }

    @Override
    public void onBidError(Exception e) {
        // Both flags are reset before the error is reported, with the exception attached.
        banner.loading = false;
        banner.ready = false;
        banner.eventListener.onAdError(banner.candidate,"facebook Banner bidding handleException",e);
    }
}
