/*
 * Sits between ad network adapters and the manager. Each callback ignores a null ad, swaps the
 * reported ad for its configured entry through matchAdNet, passes that to the base listener and
 * logs it when debug logging is on. It then updates manager bookkeeping and forwards the ad to the
 * app listener if one is set. Load start, success, failure, show and close update per-adapter load
 * start times, success and failure counters, impressions and the shown-by-type map; init, view,
 * click, view-end and reward only forward.
 */
package com.prirara.lib.nads;

import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.AdPoolItem;
import com.prirara.lib.nads.cache.AdCacheManager;
import com.prirara.lib.nads.cache.AdConfig2;
import com.prirara.lib.nads.cache.AdStrategyChecker;
import com.prirara.lib.nads.items.AdCandidate;
import com.prirara.lib.nads.listener.BaseAdListener;
import com.prirara.lib.nads.util.AdLogger;
import com.prirara.lib.nads.utils.ImpressionStore;
import com.prirara.lib.util.DebugLog;

class AdListenerBridge extends BaseAdListener {
    final AdManager adManager;

    AdListenerBridge(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onAdStartLoad(AdBase ab) {
        if (ab != null) {
            // adLoadedTime is cleared on start, no-fill, error, show, close, view-end and reward,
            // and set only on success. It is written on the incoming object, before the swap
            // below.
            ab.adLoadedTime = 0;
            // Everything after this line uses the configured match, not the adapter's own ad
            // object.
            final AdBase match = AdConfig2.getInstance().matchAdNet(ab);
            super.onAdStartLoad(match);
            if (DebugLog.isDebug()) {
                AdLogger.log("NGAds_adsListener_[onAdStartLoad]: ", match);
            }
            AdPoolItem adPoolItem = adManager.findAdapter(match);
            if (adPoolItem != null) {
                // The start time is kept per adapter. The success callback resets it to 0, while
                // no-fill and error leave it unchanged.
                adPoolItem.loadStartTime = System.currentTimeMillis();
            }
            if (adManager.listener != null) {
                adManager.listener.onAdStartLoad(match);
            }
        }
    }

    @Override
    public void onAdLoadSucceeded(AdBase ab) {
        if (ab != null) {
            ab.adLoadedTime = System.currentTimeMillis();
            AdBase match = AdConfig2.getInstance().matchAdNet(ab);
            super.onAdLoadSucceeded(match);
            if (DebugLog.isDebug()) {
                AdLogger.log("NGAds_adsListener_[onAdLoadSucceeded]: ", match);
            }
            // The ad named "fineadboost" is left out of load counters here. The same exclusion
            // applies to the failure counters and impression counting below.
            if (!"fineadboost".equals(match.name)) {
                adManager.setAdLoadTimes(match);
            }
            AdPoolItem adPoolItem = adManager.findAdapter(match);
            if (adPoolItem != null) {
                adPoolItem.loadStartTime = 0;
            }
            if (adManager.listener != null) {
                adManager.listener.onAdLoadSucceeded(match);
            }
        }
    }

    @Override
    public void onAdNoFound(AdBase ab) {
        if (ab != null) {
            ab.adLoadedTime = 0;
            AdBase match = AdConfig2.getInstance().matchAdNet(ab);
            super.onAdNoFound(match);
            if (DebugLog.isDebug()) {
                AdLogger.log("NGAds_adsListener_[onAdNoFound]: ", match);
            }
            if (!"fineadboost".equals(match.name)) {
                adManager.setAdLoadedTimesFailure(match);
            }
            if (adManager.listener != null) {
                adManager.listener.onAdNoFound(match);
            }
        }
    }

    @Override
    public void onAdError(AdBase ab, String str, Exception exc) {
        if (ab != null) {
            ab.adLoadedTime = 0;
            AdBase match = AdConfig2.getInstance().matchAdNet(ab);
            super.onAdError(match, str, exc);
            if (DebugLog.isDebug()) {
                AdLogger.log("NGAds_adsListener_[onAdError]: ", match);
            }
            if (!"fineadboost".equals(match.name)) {
                adManager.setAdLoadedTimesFailure(match);
            }
            if (adManager.listener != null) {
                adManager.listener.onAdError(match, str, exc);
            }
        }
    }

    @Override
    public void onAdShow(AdBase ab) {
        if (ab != null) {
            ab.adLoadedTime = 0;
            final AdBase match = AdConfig2.getInstance().matchAdNet(ab);
            super.onAdShow(match);
            // The impression count is incremented and saved at once. The casts assume matchAdNet
            // returned an AdCandidate.
            if (!"fineadboost".equals(match.name)) {
                ((AdCandidate) match).current_impressions.had_impressions++;
                ImpressionStore.save((AdCandidate) match);
            }
            if (DebugLog.isDebug()) {
                AdLogger.log("NGAds_adsListener_[onAdShow]: ", match);
            }
            // Records the show for strategy checks, then stores this type's adapter as the one
            // shown, keyed by the hash codes of the type and the network name.
            // InterstitialStateListener reads this map.
            AdStrategyChecker.getInstance().recordShow(match.type, match.page);
            adManager.shownAdByType.put(match.type.hashCode(), adManager.adaptersByType.get(match.type.hashCode()).get(match.name.hashCode()));
            // Shows on the home and switchin pages leave the recorded gap time for the type
            // unchanged; shows on every other page stamp the current time.
            if (!"home".equals(match.page) && !"switchin".equals(match.page)) {
                AdConfig2.getInstance().adGapTimes.put(match.type, System.currentTimeMillis());
            }
            if (adManager.listener != null) {
                adManager.listener.onAdShow(match);
            }
            // After forwarding, asks the config to check for updates and resets this type's cache
            // retry count.
            AdConfig2.getInstance().checkUpdate();
            AdCacheManager.getInstance().resetRetryTimes(match.type);
        }
    }

    @Override
    public void onAdClosed(AdBase ab) {
        if (ab != null) {
            ab.adLoadedTime = 0;
            AdBase match = AdConfig2.getInstance().matchAdNet(ab);
            super.onAdClosed(match);
            if (DebugLog.isDebug()) {
                AdLogger.log("NGAds_adsListener_[onAdClosed]: ", match);
            }
            // The manager handles the close before the app listener is told.
            adManager.handleAdClosed(match);
            if (adManager.listener != null) {
                adManager.listener.onAdClosed(match);
            }
        }
    }

    @Override
    public void onAdInit(AdBase ab) {
        if (ab != null) {
            AdBase match = AdConfig2.getInstance().matchAdNet(ab);
            super.onAdInit(match);
            if (DebugLog.isDebug()) {
                AdLogger.log("NGAds_adsListener_[onAdInit]: ", match);
            }
            if (adManager.listener != null) {
                // Init also passes the ad id to the app listener.
                adManager.listener.onAdInit(match, match.adId);
            }
        }
    }

    @Override
    public void onAdView(AdBase ab) {
        if (ab != null) {
            final AdBase match = AdConfig2.getInstance().matchAdNet(ab);
            super.onAdView(match);
            if (DebugLog.isDebug()) {
                AdLogger.log("NGAds_adsListener_[onAdView]: ", match);
            }
            if (adManager.listener != null) {
                adManager.listener.onAdView(match);
            }
        }
    }

    @Override
    public void onAdClicked(AdBase ab) {
        if (ab != null) {
            AdBase match = AdConfig2.getInstance().matchAdNet(ab);
            super.onAdClicked(match);
            if (DebugLog.isDebug()) {
                AdLogger.log("NGAds_adsListener_[onAdClicked]: ", match);
            }
            if (adManager.listener != null) {
                adManager.listener.onAdClicked(match);
            }
        }
    }

    @Override
    public void onAdViewEnd(AdBase ab) {
        if (ab != null) {
            ab.adLoadedTime = 0;
            AdBase match = AdConfig2.getInstance().matchAdNet(ab);
            super.onAdViewEnd(match);
            if (DebugLog.isDebug()) {
                AdLogger.log("NGAds_adsListener_[onAdViewEnd]: ", match);
            }
            if (adManager.listener != null) {
                adManager.listener.onAdViewEnd(match);
            }
        }
    }

    @Override
    public void onRewarded(AdBase ab) {
        if (ab != null) {
            ab.adLoadedTime = 0;
            AdBase match = AdConfig2.getInstance().matchAdNet(ab);
            super.onRewarded(match);
            if (DebugLog.isDebug()) {
                AdLogger.log("NGAds_adsListener_[onRewarded]: ", match);
            }
            if (adManager.listener != null) {
                adManager.listener.onRewarded(match);
            }
        }
    }
}
