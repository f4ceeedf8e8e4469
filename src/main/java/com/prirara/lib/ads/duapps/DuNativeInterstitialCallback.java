package com.prirara.lib.ads.duapps;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;

class DuNativeInterstitialCallback implements DuAdDataCallBack {
    final AdSlotHolder owner;

    DuNativeInterstitialCallback(final AdSlotHolder slotHolder) {
        this.owner = slotHolder;
    }

    public void onAdLoaded(final NativeAd nativeAd) {
        this.owner.listener.onAdLoadSucceeded(this.owner.adData, this.owner);
    }

    public void onAdError(final AdError adError) {
        this.owner.listener.onAdError(this.owner.adData, String.valueOf(adError.getErrorCode()), null);
    }

    public void onAdClick() {
        this.owner.listener.onAdClicked(this.owner.adData);
    }
}
