package com.prirara.lib.ads.duapps;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAdListener;

class VideoAdEventListener implements DuVideoAdListener {
    final DuVideoAdProvider owner;

    VideoAdEventListener(final DuVideoAdProvider duVideoAdProvider) {
        this.owner = duVideoAdProvider;
    }

    public void onAdEnd(final AdResult adResult) {
        this.owner.ready = false;
        if (adResult.isSuccessfulView()) {
            this.owner.listener.onRewarded(this.owner.adData);
        }
        if (adResult.isCallToActionClicked()) {
            this.owner.listener.onAdClicked(this.owner.adData);
        }
        this.owner.listener.onAdClosed(this.owner.adData);
    }

    public void onAdStart() {
        this.owner.listener.onAdShow(this.owner.adData);
    }

    public void onAdError(AdError adError) {
        this.owner.ready = false;
        int errorCode = adError.getErrorCode();
        this.owner.listener.onAdNoFound(this.owner.adData);
        this.owner.listener.onAdError(this.owner.adData, String.valueOf(errorCode), null);
        this.owner.reset();
    }

    public void onAdPlayable() {
        this.owner.loading = false;
        this.owner.ready = true;
        this.owner.listener.onAdLoadSucceeded(this.owner.adData, DuVideoAdProvider.getInstance());
    }
}
