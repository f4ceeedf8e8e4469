/*
 * Handles the outcome of a rewarded video bid request. On success it stores the payload and
 * placement on FbiddingVideoAd and scores the ad with the parsed price. It ranks that score
 * against filled ads of the same type and, unless the bid ranks last, loads a RewardedVideoAd from
 * the payload. On failure it clears the owner's flags and reports the error.
 */
package com.prirara.lib.nads.facebook;

import com.facebook.ads.RewardedVideoAd;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.cache.AdCacheManager;
import com.prirara.lib.nads.cache.AdConfig2;
import com.prirara.lib.nads.items.AdCandidate;
import com.prirara.lib.plugin.AppHelper;

import java.util.ArrayList;
import java.util.Collections;

class VideoBidListener implements BidRequester.BidCallback {
    final FbiddingVideoAd owner;

    VideoBidListener(FbiddingVideoAd host) {
        this.owner = host;
    }

    @Override
    public void onBidSuccess(String bidPayload, String placementId, String response) {
        // The payload is stored in bidPayload. The load below uses the callback argument, which
        // holds the same value.
        owner.bidPayload = bidPayload;
        owner.placementId = placementId;
        owner.handleBidResponse(response);
        AdCandidate candidate = (AdCandidate) owner.ad;
        // The score is the parsed price. It is 0 if no price was ever parsed.
        candidate.score = owner.bidPrice;

        ArrayList<AdCandidate> registryAdArr = AdConfig2.getInstance().adsByType.get(candidate.type.hashCode());
        ArrayList<AdCandidate> candidateAds = new ArrayList<>(4);
        ArrayList<AdBase> visitedAds = new ArrayList<>(4);
        // collectFilled fills the two lists passed in. Only candidateAds is read afterward.
        AdCacheManager.getInstance().collectFilled(candidate.type, registryAdArr, candidateAds, visitedAds);

        // If the candidate is already in the list, nothing is loaded and the listener hears
        // nothing.
        if (!candidateAds.contains(candidate)) {
            candidateAds.add(candidate);
            Collections.sort(candidateAds, AdCacheManager.getInstance().priorityComparator);
            // Load the bid only when it does not rank last among the filled ads.
            if (candidateAds.get(candidateAds.size() - 1) != candidate) {
                // Each accepted bid replaces owner.rewardedVideoAd. It attaches the single
                // listener that loadAd created, so every load reports to the same
                // VideoAdEventListener.
                owner.rewardedVideoAd = new RewardedVideoAd(AppHelper.activity, owner.placementId);
                owner.rewardedVideoAd.setAdListener(owner.adListener);
                owner.rewardedVideoAd.loadAdFromBid(bidPayload);
            }
        }
    }

    @Override
    public void onBidError(Exception exception) {
        // Clears both flags so the owner is neither loading nor loaded, then reports the
        // exception.
        owner.loading = false;
        owner.loaded = false;
        owner.listener.onError(owner.ad, "facebook video bidding handleException", exception);
    }

}
