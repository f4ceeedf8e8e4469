/*
 * Relays the ad SDK's interstitial callbacks to the owning provider's listener, always passing the
 * provider's adData, and keeps the provider's interstitialReady and loading flags in step. A
 * received ad is ready and ends loading; presenting spends it; a failure clears readiness,
 * notifies, then calls the provider's reset.
 */
package com.prirara.lib.ads.duapps;

import com.duapps.ad.InterstitialListener;

class InterstitialAdListener implements InterstitialListener {
    final InterstitialProvider owner;

    InterstitialAdListener(final InterstitialProvider interstitialProvider) {
        this.owner = interstitialProvider;
    }

    public void onAdFail(final int errorId) {
        this.owner.interstitialReady = false;
        this.owner.listener.onAdNoFound(this.owner.adData);
        this.owner.reset();
    }

    public void onAdReceive() {
        this.owner.interstitialReady = true;
        this.owner.loading = false;
        this.owner.listener.onAdLoadSucceeded(this.owner.adData, InterstitialProvider.getInstance());
    }

    public void onAdDismissed() {
        this.owner.listener.onAdClosed(this.owner.adData);
    }

    public void onAdPresent() {
        this.owner.interstitialReady = false;
        this.owner.listener.onAdShow(this.owner.adData);
    }

    public void onAdClicked() {
        this.owner.listener.onAdClicked(this.owner.adData);
    }
}
