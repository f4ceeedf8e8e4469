/*
 * Turns Tapjoy placement callbacks into the owner's loading and ready flags and its listener
 * events. A request that succeeds with content available keeps loading set until onContentReady,
 * which clears it and, if the content is ready, sets ready and reports the ad as loaded. Showing
 * or dismissing clears ready, and a dismissal reports a reward first when the owner's rewarded
 * flag is set, then the close. Purchase and reward request callbacks do nothing.
 */
package com.prirara.lib.nads.tapjoy;

import com.prirara.lib.util.DebugLog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

class TapjoyPlacementListener implements TJPlacementListener {

    final TapjoyVideoAd owner;

    TapjoyPlacementListener(TapjoyVideoAd owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {
        // When content is available but not yet ready, loading stays true and the load result
        // waits for onContentReady.
        if (placement.isContentAvailable()) {
            // 有视频准备广告
            if (DebugLog.isDebug()) {
                DebugLog.debug("TapjoyVideo has ad but not download finished!");
            }
        } else {
            // 没有视频广告
            if (DebugLog.isDebug()) {
                DebugLog.debug("TapjoyVideo has no ad!");
            }
            owner.loading = false;
        }
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError e) {
        if (DebugLog.isDebug()) {
            DebugLog.debug("TapjoyVideo video onRequestFailure!");
        }
        owner.loading = false;
        if (e != null) {
            // Example: a code of 3 with message "timeout" gives "error code =3,msg=timeout".
            owner.listener.onAdError(owner.adData, "error code =" + e.code + ",msg=" + e.message, null);
        } else {
            owner.listener.onAdError(owner.adData, "error", null);
        }
    }

    @Override
    public void onContentReady(TJPlacement placement) {
        owner.loading = false;
        if (placement.isContentReady()) {
            owner.ready = true;
            if (DebugLog.isDebug()) {
                DebugLog.debug("TapjoyVideo ad download finished!!");
            }
            owner.listener.onAdLoaded(owner.adData);
        } else {
            if (DebugLog.isDebug()) {
                DebugLog.debug("TapjoyVideo ad not download finished!!");
            }
        }
    }

    @Override
    public void onContentShow(TJPlacement placement) {
        owner.ready = false;
        owner.listener.onAdShow(owner.adData);
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        owner.ready = false;
        // Checked before onAdClosed, so listeners receive the reward ahead of the close.
        if (owner.rewarded) {
            owner.listener.onRewarded(owner.adData);
        }
        owner.listener.onAdClosed(owner.adData);
    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest tjActionRequest, String s) {

    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest tjActionRequest, String s, int i) {

    }

}
