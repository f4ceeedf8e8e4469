/*
 * Passes AdView events for the shared FacebookBannerAd on to its event listener and keeps its
 * ready, loading and firstLoad flags in step. A load error writes the loss reason into the loss
 * notice URL and sends it. An impression sends the win notice URL. Clearing firstLoad on the first
 * successful load makes later loadAd calls on the banner do nothing.
 */
package com.prirara.lib.nads.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.prirara.lib.util.DebugLog;
import com.prirara.lib.ads.model.AdBase;

 class BannerEventListener implements AdListener {
    final FacebookBannerAd banner;

    BannerEventListener(FacebookBannerAd banner){
        this.banner = banner;
    }
    @Override
    public void onError(Ad ad, AdError adError) {
        banner.ready = false;
        banner.loading = false;
        if(banner.lossNoticeUrl != null) {
            // The ${AUCTION_LOSS} placeholder is replaced with 102 in the stored URL before the
            // loss notice thread starts.
            banner.lossNoticeUrl = banner.lossNoticeUrl.replace("${AUCTION_LOSS}", "102");
            banner.sendNotification("failed");
        }else {
            if(DebugLog.isEnabled()) {
                DebugLog.log("FbiddingBanner", "createListener", banner.candidate.name, "banner", ((AdBase)banner.candidate).page, "lurl is empty!");
            }
        }
        // The error code is passed on as text, with no exception.
        banner.eventListener.onAdError(banner.candidate,String.valueOf(adError.getErrorCode()),null);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        banner.ready = true;
        banner.firstLoad = false;
        banner.loading = false;
        banner.eventListener.onAdLoaded(banner.candidate);
    }

    @Override
    public void onAdClicked(Ad ad) {
        banner.eventListener.onAdClicked(banner.candidate);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        if(banner.winNoticeUrl != null) {
            banner.sendNotification("success");
        }else {
            if(DebugLog.isEnabled()) {
                DebugLog.log("FbiddingBanner", "createListener", banner.candidate.name, "banner", ((AdBase)banner.candidate).page, "nurl is empty!");
            }
        }
    }
}
