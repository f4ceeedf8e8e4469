/*
 * Turns ironSource demand-only rewarded video callbacks into events on the owning
 * IronSourceRewardedVideo's adListener. Each instance id is resolved to its configured ad through
 * IronSourceUtils.getAdData with type "video", and an unknown id yields null. Opening counts as
 * the impression, and availability changes report loaded or not available. Only show failures and
 * availability changes clear the owner's loading flag.
 */
package com.prirara.lib.nads.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.prirara.lib.ads.model.AdBase;

class RewardedVideoListener implements ISDemandOnlyRewardedVideoListener {
    final IronSourceRewardedVideo owner;

    RewardedVideoListener(IronSourceRewardedVideo owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onRewardedVideoAdOpened(String instanceId) {
        AdBase ad = IronSourceUtils.getAdData("video", instanceId);
        owner.adListener.onImpression(ad);
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceId) {
        AdBase ad = IronSourceUtils.getAdData("video", instanceId);
        owner.adListener.onClosed(ad);
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(String instanceId, boolean available) {
        // Any availability change ends loading, whether the ad became available or not.
        owner.loading = false;
        AdBase ad = IronSourceUtils.getAdData("video", instanceId);
        if (available) {
            owner.adListener.onLoaded(ad);
        } else {
            owner.adListener.onNotAvailable(ad);
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(String instanceId, Placement placement) {
        // The reward is forwarded only when the owner is marked rewardable; otherwise the SDK
        // reward is dropped.
        if (owner.rewardable) {
            AdBase ad = IronSourceUtils.getAdData("video", instanceId);
            owner.adListener.onReward(ad);
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {
        owner.loading = false;
        AdBase ad = IronSourceUtils.getAdData("video", instanceId);
        // A null error falls back to a fixed message.
        if (ironSourceError != null)
            owner.adListener.onError(ad, ironSourceError.getErrorMessage(), null);
        else
            owner.adListener.onError(ad, "load ad error!", null);
    }

    @Override
    public void onRewardedVideoAdClicked(String instanceId, Placement placement) {
        AdBase ad = IronSourceUtils.getAdData("video", instanceId);
        owner.adListener.onClick(ad);
    }
}
