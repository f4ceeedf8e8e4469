/*
 * Caches the ad configuration as one shared instance. loadConfig parses two JSON strings kept in
 * AppHelper.ConfigStore into weight rules, gap and timeout maps, control rule lists and per-type
 * sorted candidate lists, and the query methods (isShowAd, canShowSelfAd, getAdGap, getDelayCtrl,
 * getGiftValue, matchAdNet) read those fields. checkUpdate and requestConfig start a fetch whose
 * AdConfigCallback stores new data and stamps lastUpdateTime, and loading prevents overlapping
 * requests. Per-type tables are keyed by the hashCode of the type string, the same key
 * AdManager.adaptersByType uses. Candidates are built only for names already registered there, so
 * adapters must be registered before loadConfig runs.
 */
package com.prirara.lib.nads.cache;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.prirara.lib.util.Condition;
import com.prirara.lib.util.Connectivity;
import com.prirara.lib.util.DebugLog;
import com.prirara.lib.util.http.HttpClient;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.ads.model.DelayStrategy;
import com.prirara.lib.nads.AdManager;
import com.prirara.lib.nads.adapter.AdPoolItem;
import com.prirara.lib.nads.util.CollectionUtil;
import com.prirara.lib.nads.util.ImpressionRecorder;
import com.prirara.lib.nads.items.AdCandidate;
import com.prirara.lib.nads.items.AdDelayConfig;
import com.prirara.lib.nads.items.AdRule;
import com.prirara.lib.nads.items.ImpressionLimit;
import com.prirara.lib.nads.items.WeightedCondition;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.plugin.PluginConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告相关配置缓存类
 */
public class AdConfig2 {

    /**
     * Update interval in hours, overwritten from ngads_update_freq; checkUpdate multiplies it by
     * 3600 and compares it with the seconds since lastUpdateTime.
     */
    public static int updateFreqHours = 12;
    /**
     * Read from banner_style: any positive value becomes 1, while 0 (also the value when the key
     * is absent) or a negative value stays as read.
     */
    public static int bannerStyle = 1;
    /**
     * Read from backpressed_ctrl, 2 when the key is absent.
     */
    public static int backPressCtrl = 2;
    /**
     * Seconds since the epoch of the last successful fetch, set by AdConfigCallback; while it is 0
     * the first checkUpdate always fetches.
     */
    public static long lastUpdateTime = 0L;
    /**
     * One rule per ad type from the ad_weight array, read by selectWeight; null when the array is
     * missing, empty or unparsable, and then every weight query returns -1.
     */
    public ArrayList<AdRule> adWeights;
    /**
     * Maps an ad type, or "default", to gap text; replaced only when ad_gap is present, otherwise
     * the previous map stays.
     */
    public HashMap<String, String> adGaps;
    public HashMap<String, Long> adGapTimes;
    /**
     * Maps an ad type to timeout text, parsed like adGaps and kept when ad_timeout is absent.
     */
    public HashMap<String, String> adTimeouts;
    /**
     * Sorted candidate lists keyed by the hashCode of the ad type string; replaced per type by
     * parseAdNets and read by matchAdNet.
     */
    public SparseArray<ArrayList<AdCandidate>> adsByType;
    /**
     * Per-type max_filled, keyed like adsByType and never below 2.
     */
    public SparseIntArray maxFilledByType;
    /**
     * Rule lists from the adctrl object, each cleared and refilled by parseAdCtrl, so a missing
     * array leaves an empty list.
     */
    public ArrayList<AdRule> frequencyCtrl;
    public ArrayList<AdRule> mutexCtrl;
    public ArrayList<AdRule> closeInitList;
    public ArrayList<AdRule> closeLoadList;
    public ArrayList<AdRule> closeShowList;
    /**
     * Comma-split values of every close_init rule that matches with no type or name, rebuilt after
     * closeInitList in parseAdCtrl.
     */
    public ArrayList<String> initCloseNames;
    /**
     * Rebuilt for one ad type at a time by buildLoadCloseNames from closeLoadList.
     */
    public ArrayList<String> loadCloseNames;
    public SparseIntArray startPosMaxCount;
    public SparseIntArray maxCountByType;
    /**
     * Set to true by requestConfig together with loading.
     */
    public boolean requestPending;
    /**
     * Set from the delay_ctrl startpos text by parseStartPos, and left unchanged when that text is
     * missing or malformed.
     */
    public boolean startBefore;
    public int startPosition;
    /**
     * Network ids taken from placement ids by indexAdNet; they start as "" so nativeIds can be
     * appended to and empty ids can be tested.
     */
    public String duapps_interstitialId;
    public String nativeIds;
    public String duapps_videoId;
    public String mobvistaAppId;
    public String mobvistaUnitId;
    public String batmobiAppId;
    public String inneractiveAppId;
    public String vungleAppId;
    public String ironsrcAppId;
    public String unityAdsGameId;
    /**
     * Candidates keyed by the hashCode of the network name plus the key part of adId, with the ad
     * type appended for some names.
     */
    public SparseArray<AdCandidate> adByKey;
    /**
     * Delay strategies from delay_ctrl; getDelayCtrl turns the one chosen by Condition.indexOf
     * into maps.
     */
    private ArrayList<DelayStrategy> delayCtrl;
    private ArrayList<AdRule> giftCtrl;
    /**
     * Flat list of every built candidate across types, each added once; iterating it never throws
     * ConcurrentModificationException while parseAdNets clears and refills it.
     */
    private CopyOnWriteArrayList<AdCandidate> adNetList;
    /**
     * Package-private so AdConfigCallback can clear it when the request ends; while it is true,
     * requestConfig does nothing.
     */
    boolean loading;

    /**
     * Only InstanceHolder calls this, so one instance exists; every collection starts empty and
     * every id starts as "" rather than null.
     */
    private AdConfig2() {
        this.adWeights = new ArrayList<>(4);
        this.adGaps = new HashMap<>(2);
        this.adGapTimes = new HashMap<>(4);
        this.adTimeouts = new HashMap<>(4);
        this.adsByType = new SparseArray<>(4);
        this.maxFilledByType = new SparseIntArray(4);
        this.frequencyCtrl = new ArrayList<>(3);
        this.mutexCtrl = new ArrayList<>(1);
        this.closeInitList = new ArrayList<>(1);
        this.closeLoadList = new ArrayList<>(1);
        this.closeShowList = new ArrayList<>(1);
        this.delayCtrl = new ArrayList<>(1);
        this.giftCtrl = new ArrayList<>(1);
        this.initCloseNames = new ArrayList<>(1);
        this.loadCloseNames = new ArrayList<>(1);
        this.startPosMaxCount = new SparseIntArray(1);
        this.maxCountByType = new SparseIntArray(3);
        this.requestPending = false;
        this.adNetList = new CopyOnWriteArrayList<>();
        this.loading = false;
        this.duapps_interstitialId = "";
        this.nativeIds = "";
        this.duapps_videoId = "";
        this.mobvistaAppId = "";
        this.mobvistaUnitId = "";
        this.batmobiAppId = "";
        this.inneractiveAppId = "";
        this.vungleAppId = "";
        this.ironsrcAppId = "";
        this.unityAdsGameId = "";
        this.adByKey = new SparseArray<>(8);
    }

    /**
     * InstanceHolder is initialised on the first call, and JVM class initialisation creates the
     * instance once even with concurrent callers.
     */
    public static AdConfig2 getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Recreates the list if the field is null and returns the live list, not a copy.
     */
    public CopyOnWriteArrayList<AdCandidate> getAdNetList() {
        if (this.adNetList == null) {
            this.adNetList = new CopyOnWriteArrayList<>();
        }
        return this.adNetList;
    }

    /**
     * Refills the existing list rather than replacing the field, so references to loadCloseNames
     * stay valid; the names come from close_load rules matching adType with no ad name.
     */
    public void buildLoadCloseNames(String adType) {
        this.loadCloseNames.clear();
        this.loadCloseNames.addAll(filterValues(closeLoadList, adType, null));
    }

    /**
     * Collects the comma-split values of every rule whose condition matches; for example, matching
     * values "a,b" and "b" give [a, b, b], because duplicates are kept. Rules with an empty value
     * are skipped, and a null or empty list gives a new empty list.
     */
    public ArrayList<String> filterValues(ArrayList<AdRule> list, String adType, String adName) {
        ArrayList<String> result;
        if ((list == null) || (list.isEmpty())) {
            result = new ArrayList<>();
            return result;
        }
        // The loop works on a copy taken here, so later changes to the source list do not affect
        // its count or indexes.
        list = new ArrayList<>(list);
        int count = list.size();
        result = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            AdRule rule = list.get(i);
            if ((Condition.matches(rule.expression, adType, adName, null)) && (!(TextUtils.isEmpty(rule.value)))) {
                Collections.addAll(result, rule.value.split(","));
            }
        }
        return result;
    }

    /**
     * Returns true only when both stored strings are present and the adctrl and adopt parts parse;
     * with no last_app_cfg nothing is parsed at all. Each block has its own catch, so a bad app
     * config still lets the ad config block run.
     */
    public boolean loadConfig() {
        String s = AppHelper.ConfigStore.getString("last_app_cfg");
        if (!TextUtils.isEmpty(s)) {
            try {
                // A missing adtype_ctrl makes jobj null, and the first opt call then throws into
                // the catch below, leaving the earlier static values in place.
                JSONObject jobj = new JSONObject(s).optJSONObject("adtype_ctrl");
                updateFreqHours = jobj.optInt("ngads_update_freq", 12);
                bannerStyle = jobj.optInt("banner_style");
                // For example, banner_style 3 becomes 1, while 0 stays 0.
                if (bannerStyle > 0) {
                    bannerStyle = 1;
                }
                backPressCtrl = jobj.optInt("backpressed_ctrl", 2);
                adWeights = parseAdWeights(jobj.optJSONArray("ad_weight"));
                // Guarded by has, so a config without ad_gap keeps the map from the previous load.
                if (jobj.has("ad_gap")) {
                    adGaps = parseKeyValueMap(jobj.optString("ad_gap"), ",");
                }
                if (jobj.has("ad_timeout")) {
                    adTimeouts = parseKeyValueMap(jobj.optString("ad_timeout"), ",");
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }

            try {
                s = AppHelper.ConfigStore.getString("LAST_AD_CONFIG_DATA");
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jobj = new JSONObject(s);

                    // adctrl is parsed first; if it is missing or throws, parseAdNets is skipped
                    // and the method returns false.
                    parseAdCtrl(jobj.optJSONObject("adctrl"));
                    parseAdNets(jobj.optJSONObject("adopt"));

                    // Only ever sets the flag to true; a stored false leaves any earlier true in
                    // place.
                    if (AppHelper.ConfigStore.getBoolean("isChildDirected")) {
                        com.prirara.lib.ads.common.AdSettings.childDirected = true;
                    }
                    return true;
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }
        return false;
    }

    /**
     * Picks the type's entry, else the "default" entry, else 0, then raises the result to at least
     * 1, and to at least 30 for banner. With {default=10}, banner gives 30 and interstitial gives
     * 10. A value that is not an integer makes parseInt throw NumberFormatException out of this
     * method.
     */
    public int getAdGap(String adType) {
        int adGap = 0;
        if ((adGaps != null) && (adGaps.size() > 0)) {
            if (adGaps.containsKey(adType)) {
                adGap = Integer.parseInt(adGaps.get(adType));
            } else if (adGaps.containsKey("default")) {
                adGap = Integer.parseInt(adGaps.get("default"));
            }
        }
        if (adGap < 1) {
            adGap = 1;
        }
        if ("banner".equals(adType)) {
            if (adGap < 30) {
                adGap = 30;
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log("[AdType]=" + adType + " [gap]=" + adGap);
        }
        return adGap;
    }

    /**
     * Offline always gives false. Otherwise selectWeight's draw decides: video is refused only on
     * -1, and other types need 1.
     */
    public boolean isShowAd(String adType, String adName) {
        if (!Connectivity.isAvailable()) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("NGAds_AdConfig_isShowAd_isNetworkAvailable: false_" + adType);
            }
            return false;
        }
        int state = selectWeight(adType, adName, false);

        boolean suc;
        if ("video".equals(adType)) {
            suc = state >= 0;
        } else {
            suc = state == 1;
        }
        return suc;
    }

    /**
     * True for any selectWeight result except -1, so a self draw that comes out 0 still allows the
     * ad; offline gives false without drawing.
     */
    public boolean canShowSelfAd(String adType, String adName) {
        boolean canShow = false;
        if (Connectivity.isAvailable()) {
            int res = selectWeight(adType, adName, true);
            if (res != -1) {
                canShow = true;
            }
            if ((!canShow) && (DebugLog.isEnabled())) {
                DebugLog.log("NGAds_AdConfig_AdWeight_canShowSelfAd_self ad is closed!");
            }
        }
        return canShow;
    }

    /**
     * Returns -1 (no usable rule or weight), 0 or 1. Among rules whose condition matches and whose
     * value is adType or "default", the one with the highest priority wins, the first one on ties;
     * a priority of -1 or less never beats the starting maximum of -1.
     */
    private int selectWeight(String adType, String adName, boolean isSelf) {
        if ((adWeights == null) || (adWeights.size() == 0)) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("NGAds_AdConfig_AdWeight_isSelf: " + isSelf + "_weightDatas is null! _adtype: " + adType);
            }
            return -1;
        }
        int count = adWeights.size();
        ArrayList<AdRule> rules = new ArrayList<>(count);
        String weight;
        AdRule rule;
        for (int i = 0; i < count; ++i) {
            rule = adWeights.get(i);
            if ((rule != null) && (Condition.matches(rule.expression, adType, adName, null)) && ((adType.equals(rule.value)) || ("default".equals(rule.value)))) {
                rules.add(rule);
            }
        }
        AdRule targetRule = null;
        int maxPriority = -1;
        int targetIndex = -1;
        count = rules.size();
        for (int i = 0; i < count; ++i) {
            if (rules.get(i).priority > maxPriority) {
                maxPriority = rules.get(i).priority;
                targetIndex = i;
            }
        }
        if (targetIndex != -1) {
            targetRule = rules.get(targetIndex);
            weight = targetRule.weight;
        } else {
            weight = null;
        }
        if (TextUtils.isEmpty(weight)) {
            return -1;
        }
        Random rand = new Random();
        // The weight is "rank:record"; any other number of colon parts returns -1.
        String[] items = weight.split(":");
        int res;
        if (items.length == 2) {
            int rankValue = Integer.parseInt(items[0]);
            int recordValue = Integer.parseInt(items[1]);
            // A non-positive side settles the result without a draw: for self, record 0 gives -1
            // and rank 0 gives 1; otherwise rank 0 gives -1 and record 0 gives 1.
            if ((isSelf) && (recordValue <= 0)) {
                return -1;
            }
            if ((isSelf) && (rankValue <= 0)) {
                return 1;
            }
            if ((!isSelf) && (rankValue <= 0)) {
                return -1;
            }
            if ((!isSelf) && (recordValue <= 0)) {
                return 1;
            }
            // res is uniform in 1..rank+record. With "3:1", res is 1..4: non-self returns 1 for
            // 1..3 (75%), and self returns 1 only for 4 (25%).
            res = rand.nextInt(rankValue + recordValue) + 1;
            if (isSelf) {
                return res > rankValue ? 1 : 0;
            }

            return res > rankValue ? 0 : 1;
        }
        return -1;
    }

    /**
     * Splits target on the separator (a regex for String.split), then splits each piece at its
     * first colon. "banner:30,default:10" gives {banner=30, default=10}, and "a:b:c" gives a
     * mapped to "b:c". Pieces without a colon or with an empty side are dropped, and a repeated
     * key keeps its last value.
     */
    private HashMap<String, String> parseKeyValueMap(String target, String split) {
        String[] arrs = target.split(split);
        HashMap<String, String> res = new HashMap<>(arrs.length);
        for (String one : arrs) {
            int index = one.indexOf(":");
            if (index != -1) {
                String key = one.substring(0, index);
                String value = one.substring(index + 1);
                if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(value))) {
                    res.put(key, value);
                }
            }
        }
        return res;
    }

    /**
     * Each entry expands to one AdRule per comma-separated adtype, all sharing weight, condition
     * and priority, so "banner,video" gives two rules. Entries with an empty adtype are skipped,
     * and a missing priority reads as 0. Only JSONException is caught here, giving null; other
     * exceptions reach loadConfig.
     */
    private ArrayList<AdRule> parseAdWeights(JSONArray arr) {
        if ((arr == null) || (arr.length() == 0)) {
            return null;
        }
        try {
            int count = arr.length();
            ArrayList<AdRule> rules = new ArrayList<>(count);
            for (int i = 0; i < count; ++i) {
                JSONObject item = (JSONObject) arr.get(i);
                String adtype = item.optString("adtype");
                if (!TextUtils.isEmpty(adtype)) {
                    String[] types = adtype.split(",");
                    String weight = item.optString("weight");
                    String condition = item.optString("condition");
                    int priority = item.optInt("priority");
                    for (String type : types) {
                        AdRule rule = new AdRule();
                        rule.value = type;
                        rule.weight = weight;
                        rule.expression = condition;
                        rule.priority = priority;
                        rules.add(rule);
                    }
                }
            }
            return rules;
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        return null;
    }

    /**
     * Both sides are in seconds: with 12 hours, a fetch starts once more than 43200 seconds have
     * passed, and while lastUpdateTime is still 0 the first call always fetches.
     */
    public void checkUpdate() {
        long interval = System.currentTimeMillis() / 1000L - lastUpdateTime;
        if (interval > updateFreqHours * 3600) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("checkUpdateData " + "ngads_update_freq" + ": " + updateFreqHours);
            }
            requestConfig();
        }
    }

    /**
     * Skipped while an earlier request is still open; loading stays true until AdConfigCallback
     * sees success or failure. The source parameter is sent only when PluginConstants.sendSource
     * is set.
     */
    public void requestConfig() {
        if (!loading) {
            String url = buildUrl("config-server.example", PluginConstants.appId, PluginConstants.appKey, PluginConstants.channel);

            HashMap<String, String> params = new HashMap<>(1);
            if (PluginConstants.sendSource) {
                params.put("source", "0");
            }

            // Flags are set before execute, so a second call made before the callback returns does
            // nothing.
            loading = true;
            requestPending = true;
            HttpClient.execute(url, params, new AdConfigCallback(this));
        }
    }

    /**
     * Each list handled here is cleared and refilled, so an array missing from adctrl empties its
     * list. initCloseNames is derived only after closeInitList is refreshed, so it reflects the
     * new rules. A null object throws at the first read and stops the rest.
     */
    private void parseAdCtrl(JSONObject object) {
        this.frequencyCtrl.clear();
        this.frequencyCtrl.addAll(parseCondList(object.optJSONArray("frequency")));

        this.mutexCtrl.clear();
        this.mutexCtrl.addAll(parseCondList(object.optJSONArray("close_mutex")));

        this.closeInitList.clear();
        this.closeInitList.addAll(parseCondList(object.optJSONArray("close_init")));

        this.closeLoadList.clear();
        this.closeLoadList.addAll(parseCondList(object.optJSONArray("close_load")));

        this.closeShowList.clear();
        this.closeShowList.addAll(parseCondList(object.optJSONArray("close_show")));

        this.initCloseNames.clear();
        this.initCloseNames.addAll(filterValues(closeInitList, null, null));

        this.giftCtrl.clear();
        this.giftCtrl.addAll(parseCondList(object.optJSONArray("gift_ctrl")));

        this.delayCtrl.clear();
        // parseStartPos also sets startBefore and startPosition as it parses.
        this.delayCtrl.addAll(parseStartPos(object.optJSONObject("delay_ctrl")));
    }

    /**
     * A null array gives an empty list. Priority defaults to 1, and an element that fails is
     * logged and skipped while later ones are still read.
     */
    public ArrayList<AdRule> parseCondList(JSONArray array) {
        ArrayList<AdRule> result;
        if (array == null) {
            result = new ArrayList<>();
        } else {
            int count = array.length();
            result = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject rule = array.getJSONObject(i);

                    AdRule adRule = new AdRule();
                    adRule.expression = rule.optString("condition");
                    adRule.value = rule.optString("value");
                    adRule.priority = rule.optInt("priority", 1);

                    result.add(adRule);
                } catch (Exception e) {
                    DebugLog.logError(e);
                }
            }
        }
        return result;
    }

    /**
     * Each key of adopt is an ad type holding max_filled and an adnet array. adNetList and adByKey
     * are cleared first, but adsByType and maxFilledByType are only overwritten per key, so a type
     * absent from the new data keeps its previous entries.
     */
    private void parseAdNets(JSONObject object) throws JSONException {
        Iterator<String> keys = object.keys();
        if (keys != null) {
            this.adNetList.clear();
            this.adByKey.clear();
            while (keys.hasNext()) {
                int index;
                String key = keys.next();

                JSONObject typeConfig = object.optJSONObject(key);

                index = key.hashCode();
                // A missing max_filled gives 2, and any value below 2 is raised to 2.
                int limit = typeConfig.optInt("max_filled", 2);
                if (limit < 2) {
                    limit = 2;
                }
                this.maxFilledByType.put(index, limit);

                JSONArray scores = typeConfig.optJSONArray("adnet");
                if ((scores != null) && (scores.length() != 0)) {
                    int len = scores.length();
                    ArrayList<AdCandidate> curr = new ArrayList<>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject score = scores.getJSONObject(i);
                        double actual = score.optDouble("score");
                        // A negative score drops the network for this type.
                        if (!(actual < 0.0D)) {
                            String name = score.optString("name");

                            // A network becomes a candidate only if AdManager has an adapter
                            // registered under the type hash and then the name hash.
                            SparseArray<AdPoolItem> poolMap = AdManager.getInstance().adaptersByType.get(key.hashCode());
                            if ((poolMap != null) && (CollectionUtil.containsKey(poolMap, name.hashCode()))) {
                                AdCandidate candidate = new AdCandidate(name, key);
                                curr.add(candidate);
                                // Added to the flat list before its fields are filled; the
                                // contains check keeps one entry per equal candidate.
                                if (!this.adNetList.contains(candidate)) {
                                    this.adNetList.add(candidate);
                                }
                                candidate.score = actual;
                                // Capping at 10000 keeps priority dominant in AdNetComparator's
                                // priority×10000+score key, where at most a tie can occur:
                                // priority 1 with score 10000 equals priority 2 with score 0.
                                if (candidate.score > 10000.0D) {
                                    candidate.score = 10000.0D;
                                }
                                candidate.adId = score.optString("placement_id");
                                candidate.condition = score.optString("condition");

                                // This catch-all limit of 1000 with an empty condition sits first
                                // in the list and is also the fallback when no entry is chosen
                                // below.
                                ImpressionLimit ait = new ImpressionLimit();
                                ait.max_impressions = 1000;
                                ait.expression = "";
                                ait.priority = 0;
                                candidate.maxImpressionsList.add(ait);

                                JSONArray mis = score.optJSONArray("max_impressions");
                                if ((mis != null) && (mis.length() != 0)) {
                                    int misLen = mis.length();
                                    for (int j = 0; j < misLen; j++) {
                                        JSONObject miObj = mis.getJSONObject(j);

                                        ImpressionLimit mi = new ImpressionLimit();
                                        int r = miObj.optInt("value", 1000);
                                        // A missing value gives 1000, and values below 3 are
                                        // raised to 3.
                                        if (r < 3) {
                                            r = 3;
                                        }
                                        mi.max_impressions = r;

                                        mi.expression = miObj.optString("condition", "");

                                        candidate.maxImpressionsList.add(mi);
                                    }
                                }
                                // Condition.indexOf picks the limit for this type from the whole
                                // list, the catch-all included.
                                int r = Condition.indexOf(candidate.maxImpressionsList, key, null, null);
                                if (r != -1) {
                                    candidate.current_impressions = candidate.maxImpressionsList.get(r);
                                } else {
                                    candidate.current_impressions = ait;
                                }
                                // Recorded only after current_impressions is set.
                                ImpressionRecorder.record(candidate);

                                JSONArray pris = score.optJSONArray("priority");
                                if ((pris != null) && (pris.length() != 0)) {
                                    int prisLen = pris.length();
                                    for (int j = 0; j < prisLen; j++) {
                                        JSONObject priObj = pris.getJSONObject(j);

                                        WeightedCondition pri = new WeightedCondition();
                                        // Each priority is clamped to 1..1000; with no priority
                                        // array, the candidate gets a single entry of 1 with an
                                        // empty condition.
                                        pri.value = priObj.optInt("value", 1);
                                        if (pri.value < 1) {
                                            pri.value = 1;
                                        }
                                        if (pri.value > 1000) {
                                            pri.value = 1000;
                                        }

                                        pri.condition = priObj.optString("condition");

                                        candidate.priorityList.add(pri);
                                    }
                                } else {
                                    WeightedCondition pri = new WeightedCondition();
                                    pri.value = 1;
                                    pri.condition = "";

                                    candidate.priorityList.add(pri);
                                }

                                // current_priority must be set here, because the sort below reads
                                // it.
                                candidate.current_priority = PriorityPicker.getInstance().pickPriority(key, candidate.priorityList);
                                // Called after adId is set, because indexAdNet parses adId.
                                indexAdNet(candidate);
                            }
                        }
                    }
                    // Sorted highest priority×10000+score first before being stored for the type;
                    // the shuffle puts ties in random order.
                    Collections.shuffle(curr);
                    Collections.sort(curr, new AdNetComparator(this));
                    // Replaces the type's previous list; a type whose adnet array is missing or
                    // empty keeps its old list.
                    this.adsByType.put(index, curr);
                }
            }
        }
    }

    /**
     * Joins server, appId and appKey into an https path and adds PluginConstants.getTimestamp() as
     * the t query value.
     */
    public String buildUrl(String server, String appId, String appKey, String channel) {
        return "https://" + server + "/v5/1/" + appId + "/" + appKey + "?t=" + PluginConstants.getTimestamp();
    }

    /**
     * Reads network-specific ids out of adId, which packs them joined by underscores. For a name
     * using the prefix-and-key form, "A_B" sets that name's app id field to "A" and stores the
     * candidate in adByKey under the hashCode of the name, "B" and the type. Some names need three
     * parts yet keep only the first one or two, and native ids go into one comma list.
     */
    private void indexAdNet(AdCandidate candidate) {
        if (candidate == null) return;
        String key;

        if ("vungle".equals(candidate.name)) {
            if (!TextUtils.isEmpty(candidate.adId)) {
                // index > 0 requires a non-empty prefix, so an adId like "_B" is ignored.
                int index = candidate.adId.indexOf("_");
                if (index > 0) {
                    this.vungleAppId = candidate.adId.substring(0, index);
                    key = candidate.adId.substring(index + 1);
                    if (!TextUtils.isEmpty(key)) {
                        this.adByKey.put(("vungle" + key + candidate.type).hashCode(), candidate);
                    }
                }
            }
        }

        if ("ironsrc".equals(candidate.name)) {
            if (!TextUtils.isEmpty(candidate.adId)) {
                // String.split drops trailing empty parts, so "A_" sets the app id and adds no
                // key.
                String[] params = candidate.adId.split("_");
                if (params.length >= 1) {
                    this.ironsrcAppId = params[0];
                    if (params.length >= 2) {
                        key = params[1];
                        this.adByKey.put(("ironsrc" + key + candidate.type).hashCode(), candidate);
                    }
                }
            }
        }

        if ("unityads".equals(candidate.name)) {
            if (!TextUtils.isEmpty(candidate.adId)) {
                String[] params = candidate.adId.split("_");
                if (params.length >= 1) {
                    this.unityAdsGameId = params[0];
                    if (params.length >= 2) {
                        key = params[1];
                        // This key leaves out the type, so equal keys of different types share one
                        // slot and the last candidate wins.
                        this.adByKey.put(("unityads" + key).hashCode(), candidate);
                    }
                }
            }
        }

        if ("mobvista".equals(candidate.name)) {
            if (!TextUtils.isEmpty(candidate.adId)) {
                String[] params = candidate.adId.split("_");
                // Needs at least three parts, but only the first two are kept.
                if (params.length >= 3) {
                    this.mobvistaAppId = params[0];
                    this.mobvistaUnitId = params[1];
                }
            }
        }

        if ("batmobi".equals(candidate.name)) {
            if (!TextUtils.isEmpty(candidate.adId)) {
                String[] params = candidate.adId.split("_");
                if (params.length >= 3) {
                    this.batmobiAppId = params[0];
                }
            }
        }

        if ("duapps".equals(candidate.name)) {
            // Only these three types are handled; the interstitial and video ids take whatever
            // value came last, even an empty one.
            switch (candidate.type) {
                case "interstitial":
                    this.duapps_interstitialId = candidate.adId;
                    break;
                case "video":
                    this.duapps_videoId = candidate.adId;
                    break;
                case "native":
                    // Ids are appended with a leading comma, so the first gives ",id". The
                    // contains check matches a whole comma-separated id.
                    if ((!TextUtils.isEmpty(candidate.adId)) && (!(this.nativeIds + ",").contains("," + candidate.adId + ","))) {
                        // For example, "" plus "7" gives ",7", and then "8" gives ",7,8"; adding
                        // "7" again looks for ",7," in ",7,8," and is skipped. nativeIds is not
                        // reset on reload, so ids add up across loads.
                        this.nativeIds += "," + candidate.adId;
                    }
                    break;
            }
        }

        if ("dunative".equals(candidate.name)) {
            // Shares nativeIds and its duplicate check with the native case above.
            if ((!TextUtils.isEmpty(candidate.adId)) && (!(this.nativeIds + ",").contains("," + candidate.adId + ","))) {
                this.nativeIds += "," + candidate.adId;
            }
        }

        if ("inneractive".equals(candidate.name)) {
            if (!TextUtils.isEmpty(candidate.adId)) {
                String[] params = candidate.adId.split("_");
                // Only the first app id seen is kept, and only when adId has at least two parts.
                if ((params.length >= 2) && (TextUtils.isEmpty(this.inneractiveAppId))) {
                    this.inneractiveAppId = params[0];
                }
            }
        }
    }

    /**
     * Swaps a caller's AdBase for the configured candidate with the same type, name and adId,
     * copying current_priority and adLoadedTime into it so the fresh object keeps that state. The
     * input comes back unchanged when there are no lists, when there is no list for its type, or
     * when it is already in that list.
     */
    public AdBase matchAdNet(AdBase adBase) {
        if ((this.adsByType == null) || (this.adsByType.size() == 0)) {
            return adBase;
        }
        ArrayList<AdCandidate> candidates = null;
        try {
            // The catch logs a failure of the lookup itself, such as a null type, and leaves
            // candidates null.
            candidates = this.adsByType.get(adBase.type.hashCode());
        } catch (Exception e) {
            DebugLog.logError(e);
        }

        if ((candidates == null) || (candidates.isEmpty()) || (candidates.contains(adBase))) {
            return adBase;
        }
        int len = candidates.size();
        for (int i = 0; i < len; i++) {
            AdCandidate candidate = candidates.get(i);
            if ((adBase == candidate) || ((adBase.type.equals(candidate.type)) && (adBase.name.equals(candidate.name)) && (adBase.adId.equals(candidate.adId)))) {
                // The cast requires adBase to be an AdCandidate.
                candidate.current_priority = ((AdCandidate) adBase).current_priority;

                candidate.adLoadedTime = adBase.adLoadedTime;
                return candidate;
            }
        }
        return adBase;
    }

    /**
     * A startpos such as "before:3" sets startBefore (true whenever the text contains "before")
     * and sets startPosition to 3; with other than two parts, both stay as they were. A
     * non-integer second part throws NumberFormatException out of this method. The values loop
     * stops at the first element that fails and keeps those read before it.
     */
    private ArrayList<DelayStrategy> parseStartPos(JSONObject data) {
        ArrayList<DelayStrategy> result;
        if (data == null) {
            result = new ArrayList<>();
        } else {
            String startpos = data.optString("startpos");
            if (!TextUtils.isEmpty(startpos)) {
                String[] item = startpos.split(":");
                if (item.length == 2) {
                    this.startBefore = startpos.contains("before");
                    this.startPosition = Integer.parseInt(item[1]);
                }
            }
            JSONArray values = data.optJSONArray("values");
            if (values != null) {
                int count = values.length();
                result = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    try {
                        JSONObject value = (JSONObject) values.get(i);

                        DelayStrategy strategy = new DelayStrategy();
                        strategy.expression = value.optString("condition");
                        strategy.priority = value.optInt("priority", 1);
                        strategy.posWeight = value.optString("posweight");
                        strategy.delayTime = value.optString("delaytime");
                        strategy.delayType = value.optString("delaytype");

                        result.add(strategy);
                    } catch (Exception e) {
                        DebugLog.logError(e);
                        break;
                    }
                }
            } else {
                result = new ArrayList<>();
            }
        }
        return result;
    }

    /**
     * Builds a new AdDelayConfig on each call from the strategy Condition.indexOf selects with no
     * type or name. Its three "key:value,..." strings become maps, and with no match the config is
     * returned as constructed.
     */
    public AdDelayConfig getDelayCtrl() {
        int index = Condition.indexOf(this.delayCtrl, null, null, null);
        AdDelayConfig delayConfig = new AdDelayConfig();
        if (index != -1) {
            DelayStrategy strategy = this.delayCtrl.get(index);
            delayConfig.posWeightMap = parseKeyValueMap(strategy.posWeight, ",");
            delayConfig.delayTimeMap = parseKeyValueMap(strategy.delayTime, ",");
            delayConfig.extraMap = parseKeyValueMap(strategy.delayType, ",");
        }
        return delayConfig;
    }

    private static class InstanceHolder {
        private static final AdConfig2 instance = new AdConfig2();
    }

    /**
     * Returns the value of the gift_ctrl rule Condition.indexOf picks for adType, or "" when the
     * list is empty or nothing matches.
     */
    public String getGiftValue(String adType) {
        String adPresent = "";
        if ((this.giftCtrl != null) && (this.giftCtrl.size() > 0)) {
            int index = Condition.indexOf(this.giftCtrl, adType, null, null);
            if (index != -1) {
                adPresent = this.giftCtrl.get(index).value;
            }
        }
        return adPresent;
    }
}
