/*
 * Singleton that selects and shows interstitial ads through three entry points that share
 * currentAd, currentAdapter and the blocked flag. showWithType and showInterstitialNow pick an ad
 * from AdStrategy, look up its adapter in AdSourceRegistry, and post a show task to the main
 * handler. showInterstitialAtPosition splits the work into a request call (startPos 1) and a later
 * delay call (startPos 2) that must follow it. Frequency limits come from BaseManager's level and
 * gap checks, which also read and seed lastShowTime.
 */
package com.prirara.lib.ads.manager;

import com.prirara.lib.ads.AdManager;
import com.prirara.lib.ads.AdSourceRegistry;
import com.prirara.lib.ads.adapter.InterstitialAdSource;
import com.prirara.lib.ads.adapter.gift.GiftAdSource;
import com.prirara.lib.ads.common.AdStrategy;
import com.prirara.lib.ads.model.AdConfig2;
import com.prirara.lib.ads.model.AdResult2;
import com.prirara.lib.plugin.AppContext;
import com.prirara.lib.util.Condition;
import com.prirara.lib.util.DebugLog;

public final class InterstitialManager extends BaseManager {
    public boolean hasPending;
    private AdResult2 currentAd;
    /**
     * Carries the outcome of a startPos 1 request into the following startPos 2 call, where a true
     * value means skip; startPos 2 clears it after reading it.
     */
    private boolean blocked;
    /**
     * Zero means no show has been recorded yet; BaseManager.hasGapCtrl then seeds it before
     * measuring the gap.
     */
    public long lastShowTime = 0L;
    public InterstitialAdSource currentAdapter = null;

    private static class InterstitialManagerHolder {
        private static final InterstitialManager INSTANCE = new InterstitialManager();
    }

    public static InterstitialManager getInstance() {
        return InterstitialManagerHolder.INSTANCE;
    }

    private InterstitialManager() {

    }

    /**
     * callType 0 requests ad data with true as the last argument and 1 with false. Type 2 builds a
     * synthetic "fineadboost" result when AdConfig2 enables it for the page and otherwise behaves
     * like 1. Any other value keeps the previous currentAd.
     */
    public void showWithType(String page, int callType) {
        // The "switchin" page skips level and gap control; on other pages, suppression by both
        // checks sets blocked and shows nothing.
        if (!"switchin".equals(page) && hasLevelsCtrl("interstitial", page) && hasGapCtrl("interstitial", page)) {
            blocked = true;
        } else if (!AdManager.isBlocked("interstitial", page)) {

            switch (callType) {
                case 0:
                    currentAd = AdStrategy.getInstance().getAdData("interstitial", page, true);
                    break;
                case 1:
                    currentAd = AdStrategy.getInstance().getAdData("interstitial", page, false);
                    break;
                case 2:
                    if (AdConfig2.getInstance().isFineAdBoost("interstitial", page)) {
                        currentAd = new AdResult2();
                        currentAd.type = "interstitial";
                        currentAd.name = "fineadboost";
                        currentAd.page = page;
                        break;
                    }
                    currentAd = AdStrategy.getInstance().getAdData("interstitial", page, false);
                    break;
                default:
                    break;
            }
            if (currentAd == null) {
                return;
            }
            // The ad's name, including "fineadboost", must be a key in interstitialSources, or the
            // method returns without showing anything.
            currentAdapter = AdSourceRegistry.interstitialSources.get(currentAd.name);
            if (currentAdapter == null) {
                return;
            }
            // Replaces the strategy's key with the adapter's own name, so the log below and later
            // readers of currentAd see the adapter name.
            currentAd.name = currentAdapter.getName();
            if (DebugLog.isDebug()) {
                DebugLog.log("InterstitialManager", "showInterstitial", currentAd.name, currentAd.type, null, "==>will show!");
            }
            try {
                // Gift sources are shown synchronously on the calling thread; all other sources
                // are posted to the main handler and read currentAdapter when the task runs.
                if ((currentAdapter instanceof GiftAdSource)) {
                    currentAdapter.show(page);
                } else {
                    AppContext.mainHandler.post(new InterstitialShowTask(this, page));
                }
            } catch (Exception e) {
                DebugLog.error("showInterstitial e", e);
            }
        }
    }


    /**
     * Passes a fallback delay of 0, so when delayConfig returns -1 for the ad, startPos 2 shows it
     * with no delay.
     */
    public void showInterstitialDelayed(boolean isGap, int startPos, String page, int callType) {
        showInterstitialAtPosition(isGap, startPos, 0, page, callType);
    }

    public void showInterstitialAtPosition(boolean isGap, int startPos, int delayMillis, String page, int callType) {
        int delayTime = 0;

        if (DebugLog.isDebug())
            DebugLog.log("InterstitialManager", "showInterstitial", null, "interstitial", page, "intersitital isgap=" + isGap + ",startpos=" + startPos + ",page=" + page + ",type=" + callType);

        if (AdManager.isBlocked("interstitial", page)) {
            return;
        }

        // Without a delayConfig, startPos is ignored and whatever currentAd and currentAdapter an
        // earlier call left is shown at once, if its adapter is ready.
        if (AdStrategy.getInstance().delayConfig != null) { //delay interstitial config
            if (startPos == 1) { //handle request first.
                // With isGap, both the level and the gap check must suppress; without it, the
                // level check alone suppresses. Either way hasLevelsCtrl advances its counter.
                if (isGap) {
                    if (hasLevelsCtrl("interstitial", page) && hasGapCtrl("interstitial", page)) {
                        blocked = true;
                        return;
                    }
                } else if (hasLevelsCtrl("interstitial", page)) {
                    blocked = true;
                    return;
                }
                switch (callType) {
                    case 0:
                        currentAd = AdStrategy.getInstance().getAdData("interstitial", page, true);
                        break;
                    case 1:
                        currentAd = AdStrategy.getInstance().getAdData("interstitial", page, false);
                        break;
                    case 2:
                        if (AdConfig2.getInstance().isFineAdBoost("interstitial", page)) {
                            currentAd = new AdResult2();
                            currentAd.type = "interstitial";
                            currentAd.name = "fineadboost";
                            currentAd.page = page;
                            break;
                        }
                        currentAd = AdStrategy.getInstance().getAdData("interstitial", page, false);
                        break;
                    default:
                        break;
                }
                if (currentAd != null) {
                    currentAdapter = AdSourceRegistry.interstitialSources.get(currentAd.name);
                    if (currentAdapter != null) {
                        currentAd.name = currentAdapter.getName();
                    }
                    // If delayConfig accepts the ad, it falls through and is shown now with delay
                    // 0, and blocked is set so the paired startPos 2 call does nothing. Otherwise
                    // blocked is cleared and the show is left to startPos 2.
                    if (!AdStrategy.getInstance().delayConfig.isAllowed(currentAd.name)) {
                        blocked = false;
                        return;
                    } else {
                        blocked = true;
                    }
                }
            } else if (startPos == 2 && currentAd != null) { //handle delay time.
                if (blocked) {
                    blocked = false;
                    return;
                }
                blocked = false;
                // A value of -1 from delayConfig means the caller's delayMillis is used; for
                // example, -1 with 1500 posts the show 1500 ms later.
                delayTime = AdStrategy.getInstance().delayConfig.getDelayMillis(currentAd.name);
                if (delayTime == -1) {
                    delayTime = delayMillis;
                }
            }
        }

        if (DebugLog.isDebug())
            DebugLog.log("InterstitialManager", "showInterstitial", null, "interstitial", page, "interstitial page=" + page + ",delayMill=" + delayMillis + ",delayTime=" + delayTime + ",startpos=" + startPos + ",type=" + callType);

        // The isReady check guards the post: if the adapter reports not ready, nothing is posted.
        if (currentAd != null && currentAdapter != null && currentAdapter.isReady()) {
            if (DebugLog.isDebug())
                DebugLog.log("InterstitialManager", "showInterstitial", currentAd.name, currentAd.type, page, "==>will show!");
            AppContext.mainHandler.postDelayed(new InterstitialDelayTask(this, page), delayTime);
        }
    }

    /**
     * Unlike showWithType, this always requests with true, applies level and gap control on every
     * page, and records the show with AdManager.tracker before posting it.
     */
    public void showInterstitialNow(String page) {
        if (AdManager.isBlocked("interstitial", page)) {
            return;
        }

        if (hasLevelsCtrl("interstitial", page)
                && hasGapCtrl("interstitial", page)) {
            return;
        }

        AdResult2 adData = AdStrategy.getInstance().getAdData("interstitial", page, true);

        if (adData != null) {
            currentAdapter = AdSourceRegistry.interstitialSources.get(adData.name);
            // When the adapter is a gift source and Condition.isGiftAllowed is false, the
            // interstitial is not shown. Instead, giftSource.showGift runs if a gift source is
            // registered.
            if ((currentAdapter != null)
                    && (((currentAdapter instanceof GiftAdSource)) && (!Condition.isGiftAllowed()))) {
                if (DebugLog.isDebug())
                    DebugLog.log("InterstitialManager", "showInterstitialGift", adData.name, adData.type, page, "interstitial gift ctrl");
                if (AdSourceRegistry.giftSource != null)
                    AdSourceRegistry.giftSource.showGift("interstitial");
                return;
            }
        } else {
            return;
        }

        // A null adapter here means the ad's name had no registered source, so nothing is recorded
        // or shown.
        if (currentAdapter != null) {
            adData.name = currentAdapter.getName();
            AdManager.tracker.recordShow(adData);
            try {
                AppContext.mainHandler.post(new InterstitialGiftShowTask(this, page));
            } catch (Exception e) {
                DebugLog.error(e);
            }
        }
    }

    /**
     * Returns true only when interstitials are not blocked for the page and the registry has a
     * source for it; an exception yields false.
     */
    public boolean hasInterstitial(String page) {
        boolean result = false;
        try {
            if (!AdManager.isBlocked("interstitial", page)) {
                result = AdSourceRegistry.getInstance().hasInterstitialSource(page);
            }
        } catch (Exception e) {
            DebugLog.error("hasInterstitial e", e);
        }
        return result;
    }

    /**
     * Destroys the adapter against AppContext.currentActivity and drops the reference, so a later
     * show needs a new selection to set currentAdapter again.
     */
    public void destroyAdapter() {
        try {
            if (currentAdapter != null) {
                currentAdapter.destroy(AppContext.currentActivity);
                currentAdapter = null;
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }
}
