package com.prirara.lib.nads.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.prirara.lib.ads.model.AdBase;

/**
 * Maps IronSource rewarded video callbacks to the owner's ad listener. Ads are looked up under
 * type "video" and can be null for an unconfigured instance.
 */
class RewardedVideoListener implements ISDemandOnlyRewardedVideoListener {
    final RewardedVideoAd2 owner;

    RewardedVideoListener(RewardedVideoAd2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onRewardedVideoAdOpened(String s) {
        // Opening the video counts as the impression.
        AdBase ad = IronSourceUtils.getAdData("video", s);
        owner.adListener.onImpression(ad);
    }

    @Override
    public void onRewardedVideoAdClosed(String s) {
        AdBase ad = IronSourceUtils.getAdData("video", s);
        owner.adListener.onClosed(ad);
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(String s, boolean b) {
        // Any availability change ends loading. Unavailability is reported as not available, not
        // as an error.
        owner.loading = false;
        AdBase ad = IronSourceUtils.getAdData("video", s);
        if (b) {
            owner.adListener.onLoaded(ad);
        } else {
            owner.adListener.onNotAvailable(ad);
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(String s, Placement placement) {
        // The reward is passed on only while the owner is rewardable.
        if (owner.rewardable) {
            AdBase ad = IronSourceUtils.getAdData("video", s);
            owner.adListener.onReward(ad);
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(String s, IronSourceError ironSourceError) {
        // A show failure ends loading but leaves ready unchanged.
        owner.loading = false;
        AdBase ad = IronSourceUtils.getAdData("video", s);
        if (ironSourceError != null)
            owner.adListener.onError(ad, ironSourceError.getErrorMessage(), null);
        else
            owner.adListener.onError(ad, "load ad error!", null);
    }

    @Override
    public void onRewardedVideoAdClicked(String s, Placement placement) {
        AdBase ad = IronSourceUtils.getAdData("video", s);
        owner.adListener.onClick(ad);
    }
}
