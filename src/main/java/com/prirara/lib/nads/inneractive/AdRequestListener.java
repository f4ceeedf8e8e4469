/*
 * Receives the outcome of an ad request for a VideoAdHost and copies it into the host's ready and
 * loading flags. It then forwards a loaded or error event for the host's currentAd to its
 * adListener.
 */
package com.prirara.lib.nads.inneractive;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;

class AdRequestListener implements InneractiveAdSpot.RequestListener {
    final VideoAdHost owner;

    AdRequestListener(VideoAdHost owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onInneractiveFailedAdRequest(final InneractiveAdSpot adSpot, InneractiveErrorCode code) {
        owner.ready = false;
        owner.loading = false;
        // The SDK error code is appended to the message text.
        owner.adListener.onError(owner.currentAd, "Failed loading Square! with error: " + code, null);
    }

    @Override
    public void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot adSpot) {
        owner.ready = true;
        owner.loading = false;
        owner.adListener.onLoaded(owner.currentAd);
    }
}
