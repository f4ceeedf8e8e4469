package com.prirara.lib.ads.duapps;

import android.view.MotionEvent;
import android.view.View;

class SetFlagTouchListener implements View.OnTouchListener {
    final AdSlotHolder owner;

    SetFlagTouchListener(final AdSlotHolder slotHolder) {
        this.owner = slotHolder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.owner.touchMarked = true;
        return false;
    }
}
