/*
 * Deferred show of a rewarded ad. When run, it sets the adapter's forceShow flag and calls show
 * with the tag, both through a cast to RewardedAdNetwork. The pool item must therefore be of that
 * type. Any exception, including a failed cast, is logged and swallowed.
 */
package com.prirara.lib.nads;

import com.prirara.lib.nads.adapter.AdPoolItem;
import com.prirara.lib.nads.adapter.RewardedAdNetwork;
import com.prirara.lib.util.DebugLog;

class AdStateTask implements Runnable {

    final AdManager adManager;
    final AdPoolItem adapter;
    final boolean forceShow;

    final String tag;

    AdStateTask(AdManager adManager, AdPoolItem adPoolItem, boolean forceShow, String tag) {
        this.adManager = adManager;
        adapter = adPoolItem;
        this.forceShow = forceShow;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            ((RewardedAdNetwork) adapter).forceShow = forceShow;
            ((RewardedAdNetwork) adapter).show(tag);
        } catch (Exception e) {
            DebugLog.exception(e);
        }
    }
}
