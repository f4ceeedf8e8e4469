/*
 * Timer task that finds ads whose load has taken too long and reports each one as an error. It
 * walks every configured ad type and every candidate of that type. It keeps each candidate whose
 * pool adapter still holds that same ad and reports a load timeout, collecting them in the
 * manager's shared timeoutAds list. Only after the whole scan does it call onAdError on the
 * manager's adapter listener for each collected ad.
 */
package com.prirara.lib.nads;

import com.prirara.lib.nads.adapter.AdPoolItem;
import com.prirara.lib.nads.cache.AdConfig2;
import com.prirara.lib.nads.items.AdCandidate;
import com.prirara.lib.util.DebugLog;

import java.util.ArrayList;
import java.util.TimerTask;

class LoadTimeoutTask extends TimerTask {

    final AdManager adManager;

    LoadTimeoutTask(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void run() {
            try {
                if (adManager.timeoutAds == null) {
                    adManager.timeoutAds = new ArrayList<AdCandidate>(6);
                }
                // The list is reused across runs and cleared first, so each run reports only what
                // it finds itself.
                adManager.timeoutAds.clear();
                int typeSize = AdConfig2.getInstance().adsByType.size();
                for (int i = 0; i < typeSize; i++) {
                    int type = AdConfig2.getInstance().adsByType.keyAt(i);
                    ArrayList<AdCandidate> candidates = AdConfig2.getInstance().adsByType.valueAt(i);
                    // Per-type timeout from the manager; any value below 40 becomes 40000. For
                    // example, 30 becomes 40000, while 60 stays 60.
                    int timeout = adManager.loadTimeouts.get(type);
                    if (timeout < 40) {
                        timeout = 40000;
                    }
                    if (candidates != null) {
                        int candidateSize = candidates.size();
                        for (int j = 0; j < candidateSize; j++) {
                            AdCandidate ac = candidates.get(j);
                            AdPoolItem adPoolItem = adManager.findAdapter(ac);
                            // isSameOne skips a candidate whose adapter now holds a different ad.
                            if (adPoolItem != null && ac.isSameOne(adPoolItem.getAd()) && adPoolItem.isLoadTimeout(ac.adId, timeout)) {
                                adManager.timeoutAds.add(ac);
                            }
                        }
                    }
                }
                if (!adManager.timeoutAds.isEmpty()) {
                    int timeSize = adManager.timeoutAds.size();
                    for (int i = 0; i < timeSize; i++) {
                        // Each timed-out ad is reported with a fixed message and a null exception.
                        adManager.adapterListener.onAdError(adManager.timeoutAds.get(i), "Ad load TimeOut!!!", null);
                    }
                }
            } catch (Exception e) {
                DebugLog.exception(e);
            }
        }
}
