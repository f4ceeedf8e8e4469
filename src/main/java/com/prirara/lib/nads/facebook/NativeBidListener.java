/*
 * Handles the outcome of a native bid request. On success it stores the payload and placement on
 * FbiddingNativeAd and turns the parsed price into the ad's score. It ranks that score against ads
 * already filled for the same type and, unless the bid ranks last, loads a NativeAd from the
 * payload. On failure it clears the owner's flags and reports the error.
 */
package com.prirara.lib.nads.facebook;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.cache.AdCacheManager;
import com.prirara.lib.nads.cache.AdConfig2;
import com.prirara.lib.nads.items.AdCandidate;
import com.prirara.lib.plugin.AppHelper;

import java.util.ArrayList;
import java.util.Collections;

class NativeBidListener implements BidRequester.BidCallback {
    final FbiddingNativeAd owner;

    NativeBidListener(FbiddingNativeAd host) {
        this.owner = host;
    }

    @Override
    public void onBidSuccess(String bidPayload, String placementId, String response) {
        owner.bidPayload = bidPayload;
        owner.placementId = placementId;
        owner.handleBidResponse(response);
        AdCandidate candidate = ((AdCandidate) owner.ad);
        // The score is the parsed price, for example 1.25. It is 0 if no price was ever parsed.
        candidate.score = owner.bidPrice;

        ArrayList<AdCandidate> registryAdArr = AdConfig2.getInstance().adsByType.get(candidate.type.hashCode());
        ArrayList<AdCandidate> candidateAds = new ArrayList<>(4);
        ArrayList<AdBase> visitedAds = new ArrayList<>(4);
        // collectFilled fills the two lists passed in. Only candidateAds is used afterward.
        AdCacheManager.getInstance().collectFilled(candidate.type, registryAdArr, candidateAds, visitedAds);

        // If the candidate is already in the list, nothing is loaded and no listener callback
        // fires.
        if (!candidateAds.contains(candidate)) {
            candidateAds.add(candidate);
            Collections.sort(candidateAds, AdCacheManager.getInstance().priorityComparator);
            // Load the bid only when it does not rank last among the filled ads.
            if (candidateAds.get(candidateAds.size() - 1) != candidate) {
                // Each accepted bid replaces owner.nativeAd and gets a fresh
                // NativeAdEventListener. The load uses the payload passed to this callback.
                owner.nativeAd = new NativeAd(AppHelper.activity, owner.placementId);
                NativeAdListener listener = owner.createAdListener();
                owner.nativeAd.setAdListener(listener);
                owner.nativeAd.loadAdFromBid(bidPayload, NativeAdBase.MediaCacheFlag.ALL);
            }
        }
    }

    @Override
    public void onBidError(Exception exception) {
        // Clears both flags so the owner is neither loading nor loaded, then reports the
        // exception.
        owner.loading = false;
        owner.loaded = false;
        owner.listener.onError(owner.ad, "facebook Native bidding handleException", exception);
    }
}
