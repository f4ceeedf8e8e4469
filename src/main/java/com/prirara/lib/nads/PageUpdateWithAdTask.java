/*
 * Works like PageUpdateTask, with two differences: the ad passed to updateAd is the one given at
 * creation, and the update runs only when flag is true. The page is still written onto the
 * adapter's own ad, which need not be that ad, before the adapter is shown for the page. The casts
 * to AdBase and AdNetwork must hold; any exception, including a failed cast, is logged, and the
 * show is then skipped.
 */
package com.prirara.lib.nads;

import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.AdNetwork;
import com.prirara.lib.nads.adapter.AdPoolItem;
import com.prirara.lib.util.DebugLog;

class PageUpdateWithAdTask implements Runnable {

    final AdManager adManager;
    final AdPoolItem adapter;

    final String page;
    final boolean flag;
    final AdBase ad;

    PageUpdateWithAdTask(AdManager adManager, AdPoolItem adPoolItem, String page, boolean flag, AdBase ad) {
        this.adManager = adManager;
        adapter = adPoolItem;
        this.page = page;
        this.flag = flag;
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            ((AdBase) adapter.getAd()).page = this.page;
            if (flag) {
                adManager.updateAd(this.ad);
            }
            ((AdNetwork) adapter).show(this.page);
        } catch (Exception e) {
            DebugLog.exception(e);
        }
    }
}
