/*
 * Reads per-position settings from string maps, each of which falls back to a "default" key.
 * passesWeight makes a weighted random yes-or-no choice, and getDelayTime returns a fixed or
 * random delay. passesWeight first uses up the shared startPosition counter in AdConfig2,
 * returning startBefore while that counter is positive.
 */
package com.prirara.lib.nads.items;

import android.text.TextUtils;

import com.prirara.lib.nads.cache.AdConfig2;
import com.prirara.lib.utils.DebugLog;
import com.prirara.lib.utils.RandomUtil;

import java.util.HashMap;
import java.util.Random;

public class AdDelayConfig {
	public HashMap<String, String> posWeightMap;
	public HashMap<String, String> delayTimeMap;
	public HashMap<String, String> extraMap;

	/**
	 * Uses the position's "include|exclude" weight to decide the result;
	 * true when no valid weight is configured.
	 */
	public boolean passesWeight(String adPos) {
		// Each call decrements the shared counter while it is positive, so a start value of 2
		// makes the next two calls return startBefore before any weights apply.
		if (AdConfig2.getInstance().startPosition > 0) {
			AdConfig2.getInstance().startPosition--;
			return AdConfig2.getInstance().startBefore;
		}

		boolean isBeforeIn = true;

		if (posWeightMap == null || posWeightMap.isEmpty()) {
			if (DebugLog.isDebug())
				DebugLog.log("NGAds_AdDelay_hasBefore_posweightMap is empty!!! default before out");
			return isBeforeIn;
		}
		String value = "";

		// A position without its own entry uses the "default" entry; if neither is set, the result
		// stays true.
		if (posWeightMap.containsKey(adPos)) {
			value = posWeightMap.get(adPos);
		} else {
			value = posWeightMap.get("default");
		}
		if (TextUtils.isEmpty(value)) {
			if (DebugLog.isDebug())
				DebugLog.log("NGAds_AdDelay_hasBefore_weight String is empty!!! default before out");
			return isBeforeIn;
		}

		if (DebugLog.isDebug())
			DebugLog.log("NGAds_AdDelay_hasBefore_weight: " + value);

		// Format is "include|exclude": "3|1" returns true about three times in four. Any other
		// part count, a non-numeric part or a sum below one keeps true.
		String[] weights = value.split("\\|");
		if (weights.length == 2) {
			// A single catch covers both a non-numeric part, because NumberFormatException is an
			// IllegalArgumentException, and nextInt rejecting a bound below one; in either case
			// isBeforeIn stays true.
			try {
				int include = Integer.parseInt(weights[0]);
				int exclude = Integer.parseInt(weights[1]);
				Random r = new Random();
				int random = r.nextInt(include + exclude);
				if (random < include) {
					isBeforeIn = true;
				} else {
					isBeforeIn = false;
				}
			} catch (IllegalArgumentException e) {
				DebugLog.logError(e);
			}
		} else {
			if (DebugLog.isDebug())
				DebugLog.log("NGAds_AdDelay_weight config is error!!! default before out" + value);
		}
		return isBeforeIn;
	}

	/* delay time, either "min-max" or a single value */
	public int getDelayTime(String adposid) {
		int delaytime = 0;
		if (delayTimeMap == null || delayTimeMap.isEmpty()) {
			if (DebugLog.isDebug())
				DebugLog.log("NGAds_AdDelay_getDelayTime_delaytimeMap is empty!!! DelayTime = 0");
			return delaytime;
		}

		String value = "";

		// Lookup falls back to the "default" key, and a missing or empty value gives 0.
		if (delayTimeMap.containsKey(adposid)) {
			value = delayTimeMap.get(adposid);
		} else {
			value = delayTimeMap.get("default");
		}

		if (TextUtils.isEmpty(value)) {
			delaytime = 0;
			if (DebugLog.isDebug())
				DebugLog.log("NGAds_AdDelay_getDelayTime_delayTime String is empty!!! DelayTime = " + delaytime);
			return delaytime;
		}

		if (DebugLog.isDebug())
			DebugLog.log("NGAds_AdDelay_getDelayTime_delayTime: " + value);

		// Splitting on "-" gives two parts for a range; a part count other than one or two, or a
		// non-numeric part, leaves 0.
		String[] delaytimes = value.split("-");
		switch (delaytimes.length) {
			case 2:
				try {
					int minTime = Integer.parseInt(delaytimes[0]);
					int maxTime = Integer.parseInt(delaytimes[1]);
					// The modulo keeps the offset between 0 and max-min when RandomUtil returns a
					// non-negative value; for example, "2-5" gives 2 + (r % 4), a value from 2 to
					// 5.
					delaytime =
							(minTime + RandomUtil.nextInt(maxTime)
									% (maxTime - minTime + 1));
				} catch (NumberFormatException e) {
					DebugLog.logError(e);
				}
				break;
			case 1:
				try {
					delaytime = Integer.parseInt(delaytimes[0]);
				} catch (NumberFormatException e) {
					DebugLog.logError(e);
				}
				break;
			default:
				break;
		}
		return delaytime;
	}

}
