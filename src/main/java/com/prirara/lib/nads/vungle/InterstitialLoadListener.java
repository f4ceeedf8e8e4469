/*
 * Passes interstitial load results from the Vungle SDK to the single VungleInterstitialAd: it sets
 * the owner's loading and loaded flags, then looks up the configured AdBase for the placement and
 * hands it to the owner's listener.
 */
package com.prirara.lib.nads.vungle;

import com.prirara.lib.ads.model.AdBase;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

class InterstitialLoadListener implements LoadAdCallback {
    /**
     * The ad whose flags and listener each callback updates; set once in the constructor.
     */
    final VungleInterstitialAd owner;

    InterstitialLoadListener(VungleInterstitialAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoad(String placementId) {
        owner.loading = false;
        owner.loaded = true;
        // findAd gives null for an empty or unknown placement id, and the listener receives that
        // null as is.
        AdBase ad = VungleHelper.findAd("interstitial", placementId);
        owner.listener.onAdLoadSucceeded(ad);
    }

    @Override
    public void onError(String placementId, Throwable throwable) {
        // error code 9: the SDK is not initialized, so start initialization again
        if (throwable != null && throwable instanceof VungleException &&
                ((VungleException) throwable).getExceptionCode() == 9) {
            VungleHelper.init();
        }
        // Both flags go false, so the owner is neither loading nor holding a loaded ad.
        owner.loading = false;
        owner.loaded = false;
        AdBase ad = VungleHelper.findAd("interstitial", placementId);
        owner.listener.onAdError(ad, throwable.getLocalizedMessage(), null);
    }
}
