package com.prirara.lib.ads.duapps;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;

class NativeAdCallback implements DuAdDataCallBack {
    final DuNativeAdProvider owner;

    NativeAdCallback(final DuNativeAdProvider duNativeAdProvider) {
        this.owner = duNativeAdProvider;
    }

    public void onAdLoaded(final NativeAd nativeAd) {
    }

    public void onAdError(final AdError adError) {
    }

    public void onAdClick() {
        this.owner.listener.onAdClicked(this.owner.adData);
    }
}
