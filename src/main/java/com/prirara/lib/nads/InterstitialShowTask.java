/*
 * Deferred interstitial show. When run, it passes the adapter and page captured at creation to the
 * manager singleton; it holds no manager reference of its own, and any exception is logged.
 */
package com.prirara.lib.nads;

import com.prirara.lib.nads.adapter.AdPoolItem;
import com.prirara.lib.util.DebugLog;

final class InterstitialShowTask implements Runnable {

    final AdPoolItem adapter;
    final String page;

    InterstitialShowTask(AdPoolItem adPoolItem, String page) {
        adapter = adPoolItem;
        this.page = page;
    }

    @Override
    public void run() {
        try {
            AdManager.getInstance().showInterstitialAdapter(adapter, page);
        } catch (Exception e) {
            DebugLog.error("showInterstitial e", e);
        }
    }
}
