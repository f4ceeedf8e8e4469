/*
 * Turns full-screen ad events from the Inneractive SDK into calls on the owning VideoAdHost's
 * adListener, always passing the host's currentAd. Impressions and clicks are forwarded directly.
 * Internal browser and external app events are only logged, and only when debug logging is on.
 * Dismissal clears the ready flag, destroys the ad spot, then reports the reward and the close.
 */
package com.prirara.lib.nads.inneractive;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.prirara.lib.util.DebugLog;
import com.prirara.lib.ads.model.AdBase;

class FullscreenAdListener implements InneractiveFullscreenAdEventsListener {
    final VideoAdHost owner;

    FullscreenAdListener(VideoAdHost owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
        owner.adListener.onImpression(owner.currentAd);
    }

    @Override
    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
        owner.adListener.onClick(owner.currentAd);
    }

    @Override
    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
        if (DebugLog.isEnabled()) {
            DebugLog.logEvent("InnerActiveVideo", "createEventListener", "inneractive", "banner", ((AdBase) owner.currentAd).page, "inneractive EventsListener onAdWillCloseInternalBrowser");
        }
    }

    @Override
    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
        if (DebugLog.isEnabled()) {
            DebugLog.logEvent("InnerActiveVideo", "createEventListener", "inneractive", "banner", ((AdBase) owner.currentAd).page, "inneractive EventsListener onAdWillOpenExternalApp");
        }
    }

    @Override
    public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
        // Cleared first so the host no longer counts as ready once this ad is dismissed.
        owner.ready = false;
        try {
            if (owner.adSpot != null) {
                owner.adSpot.destroy();
            }
        } catch (Exception error) {
            // A destroy failure is reported as an error but does not stop the reward and close
            // events below.
            owner.adListener.onError(owner.currentAd, "destroy", error);
        }

        // Reward is sent before close, so listeners see the reward before the closed event.
        if (owner.rewardable) {
            owner.adListener.onReward(owner.currentAd);
        }
        owner.adListener.onClosed(owner.currentAd);
    }
};
