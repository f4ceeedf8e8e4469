package com.prirara.lib.ads.duapps;

import android.view.MotionEvent;
import android.view.View;

import com.prirara.lib.util.DebugLog;

class CloseButtonTouchListener implements View.OnTouchListener {
    final AdSlotHolder owner;

    CloseButtonTouchListener(AdSlotHolder slotHolder) {
        this.owner = slotHolder;
    }

    // closeState: 1 = close, 2 = none, 3 = action
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consume = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (this.owner.closeState) {
                    case 1:
                        consume = true;
                        if (DebugLog.isDebugEnabled()) {
                            DebugLog.logEvent("DuNativeInterstitial", "doCloseBtAction", "dunative", "interstitial", this.owner.adData.page, "click close , state=close");
                        }
                        break;
                    case 2:
                        consume = true;
                        if (DebugLog.isDebugEnabled()) {
                            DebugLog.logEvent("DuNativeInterstitial", "doCloseBtAction", "dunative", "interstitial", this.owner.adData.page, "click close , state=none");
                        }
                        break;
                    case 3:
                        this.owner.closeState = 1;
                        if (DebugLog.isDebugEnabled()) {
                            DebugLog.logEvent("DuNativeInterstitial", "doCloseBtAction", "dunative", "interstitial", this.owner.adData.page, "click close , state=action");
                        }
                        break;
                    default:
                        consume = true;
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.owner.closeState == 1) {
                    this.owner.closeAd();
                } else {
                    this.owner.closeState = 1;
                }
                break;
            default:
                break;
        }
        return consume;
    }
}
