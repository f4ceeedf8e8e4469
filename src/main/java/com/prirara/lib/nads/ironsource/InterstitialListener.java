/*
 * Translates ironSource demand-only interstitial callbacks, each identified by an instance id,
 * into events on the owning IronSourceInterstitial's adListener. Every callback resolves the ad
 * through IronSourceUtils.getAdData with type "interstitial", so an id with no configured ad
 * passes null on to the listener. Load results and show failures also update the owner's ready and
 * loading flags, and closing clears ready.
 */
package com.prirara.lib.nads.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.prirara.lib.ads.model.AdBase;

class InterstitialListener implements ISDemandOnlyInterstitialListener {
    final IronSourceInterstitial owner;

    InterstitialListener(IronSourceInterstitial owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onInterstitialAdReady(String instanceId) {
        // Both flags are set before onLoaded, so listeners reacting to it see the finished state.
        owner.ready = true;
        owner.loading = false;

        AdBase ad = IronSourceUtils.getAdData("interstitial", instanceId);
        owner.adListener.onLoaded(ad);
    }

    @Override
    public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
        owner.ready = false;
        owner.loading = false;

        AdBase ad = IronSourceUtils.getAdData("interstitial", instanceId);
        // The SDK's message is preferred; a null error falls back to a fixed text.
        if (ironSourceError != null)
            owner.adListener.onError(ad, ironSourceError.getErrorMessage(), null);
        else
            owner.adListener.onError(ad, "ironSource load error!", null);
    }

    @Override
    public void onInterstitialAdOpened(String instanceId) {
        AdBase ad = IronSourceUtils.getAdData("interstitial", instanceId);
        owner.adListener.onOpened(ad);
    }

    @Override
    public void onInterstitialAdClosed(String instanceId) {
        // Only ready is cleared here, and loading is left untouched, so the owner no longer counts
        // as ready after a close.
        owner.ready = false;

        AdBase ad = IronSourceUtils.getAdData("interstitial", instanceId);
        owner.adListener.onClosed(ad);
    }

    @Override
    public void onInterstitialAdShowSucceeded(String instanceId) {
        AdBase ad = IronSourceUtils.getAdData("interstitial", instanceId);
        // A successful show is reported as the impression, while onInterstitialAdOpened reports
        // onOpened.
        owner.adListener.onImpression(ad);
    }

    @Override
    public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {
        owner.loading = false;
        owner.ready = false;

        AdBase ad = IronSourceUtils.getAdData("interstitial", instanceId);
        if (ironSourceError != null)
            owner.adListener.onError(ad, ironSourceError.getErrorMessage(), null);
        else
            owner.adListener.onError(ad, "ironSource interstitial show error!", null);
    }

    @Override
    public void onInterstitialAdClicked(String instanceId) {
        AdBase ad = IronSourceUtils.getAdData("interstitial", instanceId);
        owner.adListener.onClick(ad);
    }
}
