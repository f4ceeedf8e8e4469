package com.prirara.lib.ads.duapps;

import android.view.MotionEvent;
import android.view.View;

class TouchMarkListener implements View.OnTouchListener {
    final DuNativeAdProvider owner;

    TouchMarkListener(final DuNativeAdProvider duNativeAdProvider) {
        this.owner = duNativeAdProvider;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.owner.touched = true;
        return false;
    }
}
