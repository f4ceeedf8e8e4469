/*
 * Runnable that sets the banner view held by BannerManager to INVISIBLE, so it keeps its layout
 * space, and logs any exception instead of throwing it.
 */
package com.prirara.lib.ads.manager;

import android.view.View;

import com.prirara.lib.util.DebugLog;

class BannerHideTask implements Runnable {
    BannerManager manager;

    @Override
    public void run() {
        try {
            manager.bannerView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }
}
