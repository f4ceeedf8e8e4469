package com.prirara.lib.ads.duapps;

import android.view.MotionEvent;
import android.view.View;

class TouchMarkListener5 implements View.OnTouchListener {
    final DuNativeAdProvider owner;

    TouchMarkListener5(final DuNativeAdProvider duNativeAdProvider) {
        this.owner = duNativeAdProvider;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.owner.touched = true;
        return false;
    }
}
