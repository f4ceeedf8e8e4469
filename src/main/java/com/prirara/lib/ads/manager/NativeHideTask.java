package com.prirara.lib.ads.manager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets the view to GONE, so it takes no layout space.
 */
class NativeHideTask implements Runnable {
    final ViewGroup container;
    final NativeManager manager;

    NativeHideTask(NativeManager manager, ViewGroup container) {
        this.manager = manager;
        this.container = container;
    }

    public void run() {
        this.container.setVisibility(View.GONE);
    }
}
