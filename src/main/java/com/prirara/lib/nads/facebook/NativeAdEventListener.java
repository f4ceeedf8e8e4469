/*
 * Forwards the native ad SDK's load, error, click and impression events to the owning
 * FbiddingNativeAd. It updates the owner's flags, sends the loss notice on error and the win
 * notice on impression, and reports each event to the owner's listener.
 */
package com.prirara.lib.nads.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.util.DebugLog;

class NativeAdEventListener implements NativeAdListener {
    final FbiddingNativeAd owner;

    NativeAdEventListener(FbiddingNativeAd host) {
        this.owner = host;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        // Only logs, and only when debug logging is on.
        if (DebugLog.isEnabled()) DebugLog.logInfo("FacebookNative ad finished downloading all assets.");
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Clearing both flags makes isAdLoaded false and marks the load finished.
        owner.loaded = false;
        owner.loading = false;
        // An empty lurl passes this check. NativeRedirectTask then cannot build a URL and only
        // logs.
        if (owner.lurl != null) {
            // Fill the loss reason into the loss notice URL before sending it.
            owner.lurl = owner.lurl.replace("${AUCTION_LOSS}", "102");
            owner.notifyBidResult("failed");
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.logEvent("FbiddingNative", "createListener", owner.ad.name, "native", ((AdBase) owner.ad).page,
                        "lurl is empty!");
            }
        }

        // The listener gets the SDK error code as a string, with no throwable.
        owner.listener.onError(owner.ad, String.valueOf(adError.getErrorCode()), null);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        owner.loading = false;
        // From here bindView has a loaded NativeAd to show.
        owner.loaded = true;
        owner.listener.onLoaded(owner.ad);
    }

    @Override
    public void onAdClicked(Ad ad) {
        owner.listener.onClicked(owner.ad);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Only the win notice is sent here. The listener's onShown comes from bindView instead.
        if(owner.nurl!=null) owner.notifyBidResult("success");
        else{
            if (DebugLog.isEnabled()) {
                DebugLog.logEvent("FbiddingNative", "createListener", owner.ad.name, "native", ((AdBase) owner.ad).page,
                        "nurl is empty!");
            }
        }
    }
}
