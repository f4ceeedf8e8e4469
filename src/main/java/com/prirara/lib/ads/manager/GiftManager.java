/*
 * Singleton that decides whether a gift ad can be offered on a page and, when the gift is used,
 * shows either a video or an interstitial. hasGift requires network access, approval from
 * Condition, and then a usable video or interstitial. useGift follows AdStrategy's random pick,
 * falls back to the other type, and increments AdStrategy.showCount after each show request.
 */
package com.prirara.lib.ads.manager;

import com.prirara.lib.ads.common.AdStrategy;
import com.prirara.lib.util.Condition;
import com.prirara.lib.util.Connectivity;
import com.prirara.lib.util.DebugLog;

public final class GiftManager {
    private static class GiftManagerHolder {
        private static final GiftManager INSTANCE = new GiftManager();
    }

    public static GiftManager getInstance() {
        return GiftManagerHolder.INSTANCE;
    }

    private GiftManager() {

    }

    public boolean hasGift(String page) {
        boolean result = false;
        try {
            if (!Connectivity.isNetworkAvailable()) {
                return false;
            }

            // Gifts are offered only where Condition.isAllowed permits them.
            if (!Condition.isAllowed("gift", page, null)) {
                return false;
            }

            // When AdStrategy reports a limited type other than -1, the per-type allow checks are
            // skipped and either kind of source is enough.
            if (AdStrategy.getInstance().getLimitedType() != -1
                    && (VideoManager.getInstance().hasVideo(page)
                    || InterstitialManager.getInstance().hasInterstitial(page))) {
                return true;
            } else if ((AdStrategy.getInstance().isAdTypeAllowed("video"))
                    && (VideoManager.getInstance().hasVideo(page))) {
                return true;
            } else if ((AdStrategy.getInstance().isAdTypeAllowed("interstitial"))
                    && (InterstitialManager.getInstance().hasInterstitial(page))) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any exception is logged and the method returns false through result.
            DebugLog.error("hasGift e", e);
        }
        return result;
    }

    public void useGift(String page) {
        // A pick of 0 prefers video and 1 prefers interstitial; any other value shows nothing. The
        // preferred type is tried without an isAdTypeAllowed check, but the fallback type needs
        // one.
        int selectType = AdStrategy.getInstance().getRandomType();
        if (selectType == 0) {
            if (VideoManager.getInstance().hasVideo(page)) {
                VideoManager.getInstance().showVideo(page);
                // showCount rises as soon as a show is requested, even if the manager's own level,
                // gap or block checks then drop the show.
                AdStrategy.getInstance().showCount += 1;
            } else if ((AdStrategy.getInstance().isAdTypeAllowed("interstitial"))
                    && (InterstitialManager.getInstance().hasInterstitial(page))) {
                InterstitialManager.getInstance().showInterstitialNow(page);
                AdStrategy.getInstance().showCount += 1;
            }
        } else if (selectType == 1) {
            if (InterstitialManager.getInstance().hasInterstitial(page)) {
                InterstitialManager.getInstance().showInterstitialNow(page);
                AdStrategy.getInstance().showCount += 1;
            } else if ((AdStrategy.getInstance().isAdTypeAllowed("video"))
                    && (VideoManager.getInstance().hasVideo(page))) {
                VideoManager.getInstance().showVideo(page);
                AdStrategy.getInstance().showCount += 1;
            }
        }
    }
}
