/*
 * Passes video load results from the Vungle SDK to the single VungleVideoAd, setting its loading
 * and loaded flags and forwarding the AdBase found for the placement to the owner's listener.
 */
package com.prirara.lib.nads.vungle;

import com.prirara.lib.ads.model.AdBase;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

class VideoLoadListener implements LoadAdCallback {
    /**
     * The video ad whose flags and listener every callback updates; set once in the constructor.
     */
    final VungleVideoAd owner;

    VideoLoadListener(VungleVideoAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoad(String placementId) {
        owner.loading = false;
        owner.loaded = true;
        AdBase ad = VungleHelper.findAd("video", placementId);
        owner.listener.onAdLoadSucceeded(ad);
    }

    @Override
    public void onError(String placementId, Throwable throwable) {
        // The flags are cleared before the re-init check here; VungleHelper.init does not touch
        // them, so the order gives the same result.
        owner.loading = false;
        owner.loaded = false;
        // error code 9: the SDK is not initialized, so start initialization again
        if (throwable != null && throwable instanceof VungleException &&
                ((VungleException) throwable).getExceptionCode() == 9) {
            VungleHelper.init();
        }
        AdBase ad = VungleHelper.findAd("video", placementId);
        owner.listener.onAdError(ad, throwable.getLocalizedMessage(), null);
    }
}
