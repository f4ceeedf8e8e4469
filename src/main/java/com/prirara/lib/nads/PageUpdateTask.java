/*
 * Deferred page-tagged show. When run, it writes the page onto the adapter's ad, asks the manager
 * to update that ad, then shows the adapter for the page. Because the page is written first,
 * updateAd and show both run on an already tagged ad. The casts to AdBase and AdNetwork assume
 * those types, and any exception is logged.
 */
package com.prirara.lib.nads;

import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.AdNetwork;
import com.prirara.lib.nads.adapter.AdPoolItem;
import com.prirara.lib.util.DebugLog;

class PageUpdateTask implements Runnable {

    final AdManager adManager;
    final AdPoolItem adapter;

    final String page;

    PageUpdateTask(AdManager adManager, AdPoolItem adPoolItem, String page) {
        this.adManager = adManager;
        adapter = adPoolItem;
        this.page = page;
    }

    @Override
    public void run() {
        try {
            ((AdBase) adapter.getAd()).page = this.page;
            adManager.updateAd(adapter.getAd());
            ((AdNetwork) adapter).show(this.page);
        } catch (Exception e) {
            DebugLog.exception(e);
        }
    }
}
