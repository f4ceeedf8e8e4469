/*
 * Watcher callback that sets AdsAgent.needSwitchInAd to true when the manager's shown-by-type map
 * is null, empty or has no interstitial entry, and to false otherwise.
 */
package com.prirara.lib.nads;

import com.prirara.lib.ads.ActivityWatcher;
import com.prirara.lib.ads.common.AdType;

final class InterstitialStateListener implements ActivityWatcher.Listener {

    @Override
    public void onChanged() {
        AdsAgent.needSwitchInAd = (AdManager.getInstance().shownAdByType == null || AdManager.getInstance().shownAdByType.size() == 0 || AdManager.getInstance().shownAdByType.indexOfKey(AdType.TYPE_INTERSTITIAL_HASH) < 0);
    }
}
