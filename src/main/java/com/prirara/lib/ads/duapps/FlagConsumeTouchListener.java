package com.prirara.lib.ads.duapps;

import android.view.MotionEvent;
import android.view.View;

class FlagConsumeTouchListener implements View.OnTouchListener {
    final AdSlotHolder owner;

    FlagConsumeTouchListener(final AdSlotHolder slotHolder) {
        this.owner = slotHolder;
    }

    // Lets a touch through only once after a marked child view was touched.
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consume;
        if (this.owner.touchMarked) {
            this.owner.touchMarked = false;
            consume = false;
        } else {
            consume = true;
        }
        return consume;
    }
}
