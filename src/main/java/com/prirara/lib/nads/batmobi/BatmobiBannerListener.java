/*
 * Passes Mnt SDK banner events to the owning BatmobiBannerAd. Errors and empty results clear the
 * owner's loading and loaded flags and are reported to the owner's listener, while a loaded
 * MntBanner is stored on the owner and marked ready. Clicks are forwarded; close and show events
 * are ignored.
 */
package com.prirara.lib.nads.batmobi;

import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntBanner;

class BatmobiBannerListener implements IAdListener {
    final BatmobiBannerAd owner;

    BatmobiBannerListener(BatmobiBannerAd bannerAd) {
        owner = bannerAd;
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
            // The numeric SDK error code is sent as text; a missing error object gets a fixed
            // message instead.
            owner.listener.onAdError(owner.adBase, String.valueOf(adError.getErrorCode()), null);
        } else {
            owner.listener.onAdError(owner.adBase, "AdError is Null!", null);
        }
    }

    @Override
    public void onAdLoadFinish(Object o) {
        if (o == null) {
            owner.loaded = false;
            owner.loading = false;
            owner.listener.onAdNoFound(owner.adBase);
        }
        if (o instanceof MntBanner) {
            owner.banner = (MntBanner) o;
            owner.loading = false;
            owner.loaded = true;
            owner.listener.onAdLoadSucceeded(owner.adBase);
        }
    }

    @Override
    public void onAdClicked() {
        owner.listener.onAdClicked(owner.adBase);
    }
}
