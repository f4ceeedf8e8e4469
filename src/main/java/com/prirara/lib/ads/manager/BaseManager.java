/*
 * Shared frequency control for the ad managers. hasLevelsCtrl rotates a per-page show counter so
 * that only some calls within a level cycle get through, and hasGapCtrl enforces a minimum
 * interval since the last interstitial. The counter lives in AdStrategy when its level info
 * carries a condition index, and otherwise in this instance's levelCounters map. hasGapCtrl resets
 * both counters once the interval has passed, and callers treat "levels suppress and gap not yet
 * elapsed" as the signal to skip a show.
 */
package com.prirara.lib.ads.manager;

import com.prirara.lib.ads.common.AdStrategy;
import com.prirara.lib.ads.model.AdConfig2;
import com.prirara.lib.plugin.PluginConstants;
import com.prirara.lib.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class BaseManager {
    protected int gapMillis = -1;
    private Map<String, Integer> levelCounters = new HashMap<>();

    public boolean hasLevelsCtrl(String type, String page) {
        boolean result = false;

        // The home-page interstitial skips level control entirely and returns false, meaning not
        // suppressed.
        if ((!"interstitial".equals(type)) || (!"home".equals(page))) {

            Map<String, Integer> adLevelInfo = AdStrategy.getInstance().getAdLevelInfo(type, page);
            int adLevel = adLevelInfo.get("ad_level");
            int adIndex = adLevelInfo.get("ad_index");
            // An out-of-range index falls back to the level; for example, level 3 with index 0 or
            // 5 becomes index 3.
            if (adIndex > adLevel || adIndex < 1) {
                adIndex = adLevel;
            }
            int conditionIndex = 0;
            int showTimes = 1;

            if (adLevelInfo.containsKey("ad_condition_index")) {
                conditionIndex = adLevelInfo.get("ad_condition_index");
                showTimes = adLevelInfo.get("ad_show_times");
            } else if (this.levelCounters.containsKey(page)) {
                showTimes = this.levelCounters.get(page);
            }


            // showIndex maps the counter into 1..adLevel and only feeds the log below; for
            // example, showTimes 6 with level 3 gives 0, which becomes 3.
            int showIndex = showTimes % adLevel;
            if (showIndex == 0) {
                showIndex = adLevel;
            }

            if (DebugLog.isDebug()) {
                DebugLog.log("BaseManager", "hasLevelsCtrl", null, type, page, " ad_level = " + adLevel + ", ad_index = " + adIndex + ", current showIndex = " + showIndex);
            }

            //广告层级>1的时候才需要判断显示方式,=1的时候总是显示

            if ((adLevel > 1) && ((showTimes + adLevel - adIndex) % adLevel != 0)) {//判断是否显示当前广告
                if (adLevelInfo.containsKey("ad_condition_index")) {
                    AdStrategy.getInstance().updateShowTimes(type, page, conditionIndex, (showTimes + 1));
                } else {
                    this.levelCounters.put(page, showTimes + 1);
                }
                result = true;
            } else if (adLevelInfo.containsKey("ad_condition_index")) {
                AdStrategy.getInstance().updateShowTimes(type, page, conditionIndex, (showTimes + 1));
            } else {
                this.levelCounters.put(page, showTimes + 1);
            }
        }
        return result;
    }

    public boolean hasGapCtrl(String type, String page) {
        boolean result = true;
        // The interval always comes from the interstitial setting, whatever type is passed, and is
        // converted from seconds to milliseconds.
        this.gapMillis = (AdConfig2.getInstance().getIntervalSeconds("interstitial") * 1000);

        // A zero last-show time is seeded from PluginConstants.initialShowTime, so the first gap
        // is measured from that point.
        if (InterstitialManager.getInstance().lastShowTime == 0L) {
            InterstitialManager.getInstance().lastShowTime = PluginConstants.initialShowTime;
        }
        long currentIntervalsMill = System.currentTimeMillis() - InterstitialManager.getInstance().lastShowTime;

        if (DebugLog.isDebug()) {
            DebugLog.log("BaseManager", "hasGapCtrl", null, type, page, " gap = " + this.gapMillis / 1000 + ", current Intervals =  " + currentIntervalsMill / 1000L);
        }

        // A non-positive elapsed time also counts as elapsed. Both counters then restart,
        // AdStrategy's at 1 and the local map emptied, and returning false lets the ad show.
        if ((currentIntervalsMill <= 0L) || (currentIntervalsMill >= this.gapMillis)) {
            AdStrategy.getInstance().updateShowTimes(type, page, -1, 1);
            this.levelCounters = new HashMap<>();
            result = false;
        }
        return result;
    }
}
