/*
 * Turns Vungle playback callbacks for an interstitial into listener events on its
 * VungleInterstitialAd. A start reports a show, an end reports a click when the call-to-action was
 * pressed and then a close, and an error reports an error. Every callback clears the owner's
 * loaded flag, so a shown or failed ad counts as not loaded.
 */
package com.prirara.lib.nads.vungle;

import com.prirara.lib.ads.model.AdBase;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

class InterstitialPlayListener implements PlayAdCallback {
    final VungleInterstitialAd owner;

    InterstitialPlayListener(VungleInterstitialAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdStart(String placementId) {
        // Cleared as soon as playback starts, because the cached ad is being used.
        owner.loaded = false;
        AdBase ad = VungleHelper.findAd("interstitial", placementId);
        owner.listener.onAdShow(ad);
    }

    @Override
    public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
        owner.loaded = false;
        AdBase ad = VungleHelper.findAd("interstitial", placementId);
        // A click, when there is one, is sent before the close, so the close is always the last
        // event of a play.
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
        // An error can end a play that already started, so loaded is cleared here too.
        owner.loaded = false;
        AdBase ad = VungleHelper.findAd("interstitial", placementId);
        owner.listener.onAdError(ad, throwable.getLocalizedMessage(), null);
    }
}
