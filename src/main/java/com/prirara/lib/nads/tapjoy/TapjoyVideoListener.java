/*
 * Forwards Tapjoy video playback events for the owner's placement: errors go to onAdError with the
 * SDK message, completion goes to onAdViewEnd, and video start is ignored.
 */
package com.prirara.lib.nads.tapjoy;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementVideoListener;

class TapjoyVideoListener implements TJPlacementVideoListener {

    final TapjoyVideoAd owner;

    TapjoyVideoListener(TapjoyVideoAd owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoStart(TJPlacement placement) {
    }

    @Override
    public void onVideoError(TJPlacement placement, String message) {
        owner.listener.onAdError(owner.adData, message, null);
    }

    @Override
    public void onVideoComplete(TJPlacement placement) {
        owner.listener.onAdViewEnd(owner.adData);
    }
}
