/*
 * Forwards the rewarded video SDK's events to the owning FbiddingVideoAd. It updates the owner's
 * flags, sends the loss notice on error and the win notice on impression, and reports completion,
 * reward, shown, close, click and error to the owner's listener.
 */
package com.prirara.lib.nads.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.util.DebugLog;

class VideoAdEventListener implements RewardedVideoAdListener {
    final FbiddingVideoAd owner;

    VideoAdEventListener(FbiddingVideoAd host) {
        this.owner = host;
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Completion is always reported. The reward is granted at this point only when the
        // inherited rewardOnComplete is set.
        owner.listener.onRewardCompleted(owner.ad);
        if (owner.rewardOnComplete) {
            owner.listener.onRewardGranted(owner.ad);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // The win notice is sent at the impression. An empty nurl still passes the check, and the
        // task only logs its failure.
        if(owner.nurl!=null) owner.notifyBidResult("success");
        else{
            if (DebugLog.isEnabled()) {
                DebugLog.logEvent("FbiddingVideo", "createListener", owner.ad.name, "video", ((AdBase) owner.ad).page,
                        "nurl is empty!");
            }
        }
        // For video, onShown is reported at the SDK impression, not when showAd is called.
        owner.listener.onShown(owner.ad);
    }

    @Override
    public void onRewardedVideoClosed() {
        owner.listener.onClosed(owner.ad);
    }


    @Override
    public void onError(Ad ad, AdError adError) {
        // Clearing both flags makes isAdLoaded false.
        owner.loaded = false;
        owner.loading = false;
        // lurl is null only if no bid response has been parsed yet.
        if (owner.lurl != null) {
            // Fill the loss reason into the loss notice URL before sending it.
            owner.lurl = owner.lurl.replace("${AUCTION_LOSS}", "102");
            owner.notifyBidResult("failed");
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.logEvent("FbiddingVideo", "createListener", owner.ad.name, "video", ((AdBase) owner.ad).page,
                        "lurl is empty!");
            }
        }

        // The listener gets the SDK error code as a string, with no throwable.
        owner.listener.onError(owner.ad, String.valueOf(adError.getErrorCode()), null);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // isAdLoaded still also requires the SDK's own loaded and not-invalidated state.
        owner.loaded = true;
        owner.loading = false;
        owner.listener.onLoaded(owner.ad);
    }

    @Override
    public void onAdClicked(Ad ad) {
        owner.listener.onClicked(owner.ad);
    }
}
