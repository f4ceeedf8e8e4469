/*
 * Lazily created singleton that decides whether a banner may be shown and holds the banner view
 * that BannerHideTask hides. hasBanner runs three checks in order: a banner block from AdManager,
 * a mutex setting of 1 while NativeManager reports a native ad on screen, and the presence of a
 * banner source in AdSourceRegistry.
 */
package com.prirara.lib.ads.manager;

import android.widget.FrameLayout;

import com.prirara.lib.ads.AdManager;
import com.prirara.lib.ads.AdSourceRegistry;
import com.prirara.lib.ads.model.AdConfig2;
import com.prirara.lib.ads.view.AdView;
import com.prirara.lib.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class BannerManager {

    private static Map<Integer, FrameLayout> containers = new HashMap<>();
    AdView bannerView;

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class-initialization
     * rules build the instance lazily and exactly once.
     */
    private static class BannerManagerHolder {
        private static final BannerManager INSTANCE = new BannerManager();
    }

    private BannerManager() {
    }

    public static BannerManager getInstance() {
        return BannerManagerHolder.INSTANCE;
    }


    /**
     * Any exception during the checks is logged and treated as no banner, so callers get false
     * rather than a throw.
     */
    public boolean hasBanner() {
        try {
            if (AdManager.isBlocked("banner", null)) {
                return false;
            } else if (AdConfig2.getInstance().bannerNativeMutex == 1 && NativeManager.getInstance().nativeShown) {
                if (DebugLog.isDebug())
                    DebugLog.print("hasBanner return false because banner_native_mutex = 1 and nativeShow = true");
                return false;
            } else if (!AdSourceRegistry.getInstance().hasBannerSource()) {
                return false;
            }
        } catch (Exception e) {
            DebugLog.error("hasBanner error", e);
            return false;
        }

        return true;
    }
}
