/*
 * Handles the result of an interstitial bid request. On success it stores the payload and
 * placement on the shared FacebookInterstitialAd and parses the response. It loads only when the
 * candidate's score is below highestPrice and the candidate does not sort last among the filled
 * ads of its type. In that case it creates a new InterstitialAd and loads it from the bid payload.
 * On error it clears loading and ready and reports the exception.
 */
package com.prirara.lib.nads.facebook;

import com.facebook.ads.InterstitialAd;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.cache.AdCacheManager;
import com.prirara.lib.nads.cache.AdConfig2;
import com.prirara.lib.nads.items.AdCandidate;
import com.prirara.lib.plugin.AppContext;

import java.util.ArrayList;
import java.util.Collections;

 class InterstitialBidCallback implements BidRequester.BidCallback {

    final FacebookInterstitialAd interstitial;
    InterstitialBidCallback(FacebookInterstitialAd interstitial){
        this.interstitial = interstitial;
    }

    @Override
    public void onBidSuccess(String bidPayload, String placementId, String bidResponse) {
        interstitial.bidPayload = bidPayload;
        interstitial.placementId = placementId;
        interstitial.handleBidResponse(bidResponse);
        // Unlike the banner callback, the bid price is not copied into candidate.score here.
        AdCandidate candidate = (AdCandidate)interstitial.candidate;
        ArrayList<String> priceList = new ArrayList<>();
        if (priceList.size() <= 2){

            priceList.add(interstitial.bidPriceText);
            if (priceList.size() == 2){
                for (int i = 0; i < priceList.size(); i++) {
                    Float a = Float.parseFloat(priceList.get(0));
                    Float b = Float.parseFloat(priceList.get(priceList.size()-1));
                    if (b > a){
                        priceList.remove(priceList.get(0));
                        interstitial.highestPrice = b;
                        interstitial.sendNotification("failed");
                    }else if(a > b){
                        priceList.remove(priceList.get(priceList.size()-1));
                        interstitial.highestPrice = a;
                        interstitial.sendNotification("failed");
                    }else {
                        interstitial.highestPrice = a;
                        interstitial.sendNotification("failed");
                    }
                }
            }
            else if (priceList.size() == 1) {

            }
        }

        // Only a strictly lower score goes on. A score of 0.8 against a highestPrice of 1.2
        // continues, while equal values such as 0 and 0 stop here, with no load and no error
        // reported.
        if (candidate.score < interstitial.highestPrice){
            ArrayList<AdCandidate> candidates = AdConfig2.getInstance().adsByType.get(candidate.type
                    .hashCode());
            ArrayList<AdBase> ads = new ArrayList<>(4);
            ArrayList<AdBase> mmAds = new ArrayList<>(4);
            // collectFilled gets the candidates and two empty lists. Only ads is read afterwards.
            AdCacheManager.getInstance().collectFilled(candidate.type, candidates, ads,
                    mmAds);
            // If the candidate is already among the collected ads, nothing is created or loaded.
            if (!ads.contains(candidate)) {
                ads.add(candidate);

                Collections.sort(ads, AdCacheManager.getInstance().priorityComparator);
                // 如果新的缓存广告排序在最后一位，则忽略
                final AdCandidate last = (AdCandidate) ads.get(ads.size() - 1);
                if (last == candidate) {
                } else {
                    // Each accepted bid replaces interstitialAd with a new instance. The listener
                    // is attached before loadAdFromBid so that the load result reaches
                    // InterstitialEventListener.
                    interstitial.interstitialAd = new InterstitialAd(AppContext.context, interstitial.placementId);
                    interstitial.interstitialAd.setAdListener(interstitial.createAdListener());
                    interstitial.interstitialAd.loadAdFromBid(bidPayload);
                }
            }
        }

    }

    @Override
    public void onBidError(Exception e) {
        // Both flags are reset before the error is reported, with the exception attached.
        interstitial.loading = false;
        interstitial.ready = false;
        interstitial.eventListener.onAdError(interstitial.candidate,"facebook bidding handleException",e);
    }
}
