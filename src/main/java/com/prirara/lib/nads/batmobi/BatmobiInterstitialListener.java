/*
 * Receives Mnt SDK events for the interstitial and mirrors them into its owner's state and
 * listener. A successful load stores the MntInterstitial and sets loaded, while errors and empty
 * results clear both loaded and loading. Closing clears loaded, destroys the SDK object and then
 * reports the close, so the owner stays not ready until a new load finishes.
 */
package com.prirara.lib.nads.batmobi;

import com.prirara.lib.utils.DebugLog;
import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntInterstitial;

class BatmobiInterstitialListener implements IAdListener {
    final BatmobiInterstitialAd owner;

    BatmobiInterstitialListener(BatmobiInterstitialAd interstitialAd) {
        this.owner = interstitialAd;
    }

    @Override
    public void onAdClosed() {
        owner.loaded = false;
        try {
            // A failure while destroying is only logged, so the close is still forwarded
            // afterwards.
            if (owner.interstitial != null) {
                owner.interstitial.onDestory();
            }
        } catch (Exception e) {
            DebugLog.e("destroy error", e);
        }
        owner.listener.onAdClosed(owner.adBase);
    }

    @Override
    public void onAdShowed() {
        owner.listener.onAdShow(owner.adBase);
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
        } else if (o instanceof MntInterstitial) {
            owner.loaded = true;
            owner.loading = false;
            owner.interstitial = (MntInterstitial) o;
            owner.listener.onAdLoadSucceeded(owner.adBase);
        }
    }

    @Override
    public void onAdClicked() {
        owner.listener.onAdClicked(owner.adBase);
    }
}
