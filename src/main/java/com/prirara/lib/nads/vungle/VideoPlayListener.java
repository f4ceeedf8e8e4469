/*
 * Maps Vungle playback callbacks for the rewarded video onto VungleVideoAd's listener: a start
 * gives a show, an end gives a reward, a click and a close in that order, and an error gives an
 * error. Every callback clears the owner's loaded flag.
 */
package com.prirara.lib.nads.vungle;

import com.prirara.lib.ads.model.AdBase;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

class VideoPlayListener implements PlayAdCallback {
    final VungleVideoAd owner;

    VideoPlayListener(VungleVideoAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdStart(String placementId) {
        owner.loaded = false;
        AdBase ad = VungleHelper.findAd("video", placementId);
        owner.listener.onAdShow(ad);
    }

    @Override
    public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
        owner.loaded = false;
        AdBase ad = VungleHelper.findAd("video", placementId);
        // A reward needs both a fully watched video and the owner's rewarded flag; completed=true
        // with rewarded=false gives only the click, if any, and the close.
        if (completed && owner.rewarded) {
            owner.listener.onRewarded(ad);
        }
        if (isCTAClicked) {
            owner.listener.onAdClicked(ad);
        }
        owner.listener.onAdClosed(ad);
    }

    @Override
    public void onError(String placementId, Throwable throwable) {
        // error code 9: the SDK is not initialized, so start initialization again
        if (throwable != null && throwable instanceof VungleException &&
                ((VungleException) throwable).getExceptionCode() == 9) {
            VungleHelper.init();
        }
        owner.loaded = false;
        AdBase ad = VungleHelper.findAd("video", placementId);
        owner.listener.onAdError(ad, throwable.getLocalizedMessage(), null);
    }
}
