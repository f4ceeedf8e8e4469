/*
 * Touch listener for the ad tag label built in FbiddingNativeAd.bindView. It returns true for
 * every event, consuming each touch on the label.
 */
package com.prirara.lib.nads.facebook;

import android.view.MotionEvent;
import android.view.View;

class NativeTouchBlocker implements View.OnTouchListener {
    final FbiddingNativeAd owner;

    NativeTouchBlocker(FbiddingNativeAd host) {
        this.owner = host;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
