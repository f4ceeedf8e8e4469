/*
 * Passes InterstitialAd events for the shared FacebookInterstitialAd on to its event listener and
 * keeps ready and loading in step. A load error writes the loss reason into the loss URL, sends
 * the loss notice, and then reports both a failure and an error. An impression sends the win
 * notice and clears ready. Dismissal resets the flags and the bid price, then notifies AdManager.
 */
package com.prirara.lib.nads.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.prirara.lib.util.DebugLog;
import com.prirara.lib.ads.AdManager;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.plugin.AppHelper;

 class InterstitialEventListener implements  InterstitialAdListener {
    final FacebookInterstitialAd interstitial;

    InterstitialEventListener(FacebookInterstitialAd interstitial){
        this.interstitial = interstitial;
    }
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        interstitial.ready = false;
        interstitial.loading = false;
        // bidPrice is reset to 0 here. The next bid response sets it again if it carries a price.
        interstitial.bidPrice = 0;

        interstitial.eventListener.onAdClosed(interstitial.candidate);
        AdManager.notifyInterstitialDismissed(AppHelper.context);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        interstitial.ready = false;
        interstitial.loading = false;
        if(interstitial.lossNoticeUrl != null) {
            // The replacement is written back to the field, so the placeholder is gone from any
            // later send of the same URL.
            interstitial.lossNoticeUrl = interstitial.lossNoticeUrl.replace("${AUCTION_LOSS}", "102");
            interstitial.sendNotification("failed");
        }else {
            if(DebugLog.isEnabled()) {
                DebugLog.log("FbiddingInterstitial", "createListener", interstitial.candidate.name, "interstitial", ((AdBase)interstitial.candidate).page, "lurl is empty!");
            }
        }
        // onAdFailed is called first, then onAdError with the error code as text and no exception.
        interstitial.eventListener.onAdFailed(interstitial.candidate);

        interstitial.eventListener.onAdError(interstitial.candidate, adError.getErrorCode()+"",null);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        interstitial.ready = true;
        interstitial.loading = false;

        interstitial.eventListener.onAdLoaded(interstitial.candidate);

    }

    @Override
    public void onAdClicked(Ad ad) {
        interstitial.eventListener.onAdClicked(interstitial.candidate);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

        if(interstitial.winNoticeUrl != null) {
            interstitial.sendNotification("success");
        }else {
            if(DebugLog.isEnabled()) {
                DebugLog.log("FbiddingInterstitial", "createListener",  interstitial.candidate.name, "interstitial", ((AdBase)interstitial.candidate).page, "nurl is empty!");
            }
        }
        // ready is cleared at impression, so isReady returns false from then on, even while the ad
        // is still on screen.
        interstitial.ready = false;

        interstitial.eventListener.onAdImpression(interstitial.candidate);
    }
}
