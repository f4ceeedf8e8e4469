/*
 * Deferred cache fill for one ad type. When run, it asks the manager to cache ads of that type,
 * logs the type when debug logging is on, and logs any exception instead of throwing it.
 */
package com.prirara.lib.nads;

import com.prirara.lib.util.DebugLog;

class CacheTypeTask implements Runnable {

    final AdManager adManager;
    final String type;

    CacheTypeTask(AdManager adManager, String type) {
        this.adManager = adManager;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            if (DebugLog.isDebug()) {
                DebugLog.debug("NGAds_AdManager_[cache]_BaseAgent.HANDLER_type: " + this.type);
            }
            adManager.cacheAds(this.type);
        } catch (Exception e) {
            DebugLog.exception(e);
        }
    }
}
