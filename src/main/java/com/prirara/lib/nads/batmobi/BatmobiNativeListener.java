/*
 * Passes Mnt SDK native events to the owning BatmobiNativeAd. A loaded MntNative replaces the
 * owner's stored batch and sets loaded, while errors and empty results clear loaded and loading
 * and are reported to the owner's listener. Clicks are forwarded; close and show events are
 * ignored.
 */
package com.prirara.lib.nads.batmobi;

import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntNative;

class BatmobiNativeListener implements IAdListener {
    final BatmobiNativeAd owner;

    BatmobiNativeListener(BatmobiNativeAd nativeAd) {
        owner = nativeAd;
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdShowed() {
    }

    @Override
    public void onAdError(AdError adError) {
        owner.loaded = false;
        owner.loading = false;

        if (adError != null) {
            owner.listener.onAdError(owner.adBase, String.valueOf(adError.getErrorCode()), null);
        } else {
            owner.listener.onAdError(owner.adBase, "error", null);
        }
    }

    @Override
    public void onAdLoadFinish(Object o) {
        if (o == null) {
            owner.loaded = false;
            owner.loading = false;
            owner.listener.onAdNoFound(owner.adBase);
        } else if (o instanceof MntNative) {
            owner.loaded = true;
            owner.loading = false;
            // The new batch replaces the old one without resetting the owner's adIndex.
            owner.nativeAd = (MntNative) o;
            owner.listener.onAdLoadSucceeded(owner.adBase);
        }
    }

    @Override
    public void onAdClicked() {
        owner.listener.onAdClicked(owner.adBase);
    }
}
