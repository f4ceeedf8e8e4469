/*
 * Turns a server-supplied ad configuration into per-type rule lists and ad entries, then uses them
 * at show time to pick which ad source fills a given ad type and page position. loadAdStrategy
 * parses each type's base, level and layer rules. It builds AdData lists with per-layer ids and
 * country prices, and pushes the network app ids gathered on the way into the config store. At
 * show time getAdData counts requests per type and may try the self source. Otherwise it goes
 * through getEffectiveAdData, findAdByItem and getLayerAdData, which combine order lists, prices
 * and weighted random draws and accept only sources the registry reports as effective. All state
 * lives in one shared instance and persists across loads, so a type missing from a new config
 * keeps its old rules.
 */
package com.prirara.lib.ads.common;

import android.text.TextUtils;

import com.prirara.lib.ads.AdSourceRegistry;
import com.prirara.lib.ads.adapter.AdSource;
import com.prirara.lib.ads.adapter.BannerAdSource;
import com.prirara.lib.ads.adapter.InterstitialAdSource;
import com.prirara.lib.ads.adapter.NativeAdSource;
import com.prirara.lib.ads.adapter.VideoAdSource;
import com.prirara.lib.ads.adapter.admob.AdmobManager;
import com.prirara.lib.ads.adapter.batmobi.BatmobiManager;
import com.prirara.lib.ads.adapter.facebook.FacebookAds;
import com.prirara.lib.ads.adapter.facebook.FbBiddingAds;
import com.prirara.lib.ads.adapter.inmobi.InmobiManager;
import com.prirara.lib.ads.model.AdConfig2;
import com.prirara.lib.ads.model.AdData;
import com.prirara.lib.ads.model.AdPrice;
import com.prirara.lib.ads.model.AdResult2;
import com.prirara.lib.ads.model.BaseStrategy;
import com.prirara.lib.ads.model.ClickStrategy;
import com.prirara.lib.ads.model.CustomAdData;
import com.prirara.lib.ads.model.DelayStrategy;
import com.prirara.lib.ads.model.LayerStrategy;
import com.prirara.lib.ads.model.LayerStrategy.LayerItem;
import com.prirara.lib.ads.model.ShowLevelStrategy;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.plugin.PluginConstants;
import com.prirara.lib.plugin.StrategyItem;
import com.prirara.lib.util.Condition;
import com.prirara.lib.util.Connectivity;
import com.prirara.lib.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all parsed strategy state as one shared object; until loadAdStrategy has run, every map is
 * empty and both limits are zero, so the selection methods give only defaults, -1 or null.
 */
public class AdStrategy {

    //ad data model
    public Map<String, List<AdData>> adsByType = new HashMap<>();
    /**
     * Delay settings from the interstitial "delay" rules; created on the first interstitial load
     * and afterwards only updated in place, so fields not matched by a later load keep their
     * earlier values.
     */
    public DelayConfig delayConfig;
    /**
     * Parsed "base" rules per ad type after Condition.preprocess; read by getAdCandidates,
     * getCustomAdData and the base path of getEffectiveAdData and findAdByItem.
     */
    private Map<String, List<StrategyItem>> baseStrategies = new HashMap<>();
    /**
     * Parsed "level" rules per type; their ShowLevelStrategy items also carry the per-position
     * show counts that updateShowTimes writes and getAdLevelInfo reads.
     */
    private Map<String, List<StrategyItem>> showLevels = new HashMap<>();
    /**
     * Parsed "layer" rules per type, each a LayerStrategy with its LayerItem list;
     * getLayerByWeight may sort these stored lists in place, which changes the order later
     * searches see.
     */
    private Map<String, List<StrategyItem>> layerStrategies = new HashMap<>();
    /**
     * The "id" object of the last load: ad type, then network name, then a "level:id" list such as
     * "default:A,high:B"; replaced on every load.
     */
    private JSONObject adIdConfig = new JSONObject();
    /**
     * The "layerid" object: ad type, then network name, then an array of candidate objects with
     * condition, priority, a "layer" id list and an optional "price" object. It is null when
     * "layerid" is present but not an object, which both builders check before use.
     */
    private JSONObject layerIdConfig = new JSONObject();
    /**
     * Network ids gathered by applyAdIdConfig while ads are built and written out by
     * applyFixedConfig; they are not cleared between loads, so some are overwritten by later
     * entries and the list-valued ones only grow.
     */
    private String duInterstitialId = "";
    /**
     * Comma-joined native ids with a leading comma, such as ",A,B"; the leading comma lets the
     * duplicate test search for ",id," even for the first id.
     */
    private String duNativeIds = "";
    private String duVideoIds = "";
    private String mobvistaAppKey = "";
    private String mobvistaAppId = "";
    private String batmobiAppKey = "";
    private String adcolonyAppId = "";
    /**
     * Zone ids joined with a trailing comma, such as "z1,z2,", so the duplicate test can wrap the
     * candidate in commas.
     */
    private String adcolonyZoneIds = "";

    /**
     * App id and secret shared by two network names; filled from the first qualifying entry and
     * kept while both are set.
     */
    private String adxmiAppId = "";
    private String adxmiAppSecret = "";
    /**
     * App id kept from the first qualifying entry; later entries do not replace it.
     */
    private String innerActiveAppId = "";


    /**
     * Interstitial click rules; built only by the first load that finds a matching "click" rule
     * and never replaced afterwards.
     */
    private ClickConfig interstitialClickConfig;

    /**
     * Native click rules; like the interstitial ones, set once by the first load with a match.
     */
    private ClickConfig nativeClickConfig;

    /**
     * Ratio text "video:interstitial", such as "2:3", taken from the "video" field of the matched
     * gift rule; read by getRandomType and isAdTypeAllowed.
     */
    private String adRatio;
    /**
     * Video is forced while showCount is below this value; zero or less turns the limit off. Set
     * from a gift rule such as "video:2".
     */
    private int videoLimit;
    /**
     * Interstitial is forced while showCount is below this value; zero or less turns the limit
     * off. Set from a gift rule such as "interstitial:3".
     */
    private int interstitialLimit;

    /**
     * Show counter compared against both limits; this class only reads it, so callers must advance
     * it for the limits to run out.
     */
    public int showCount;

    /**
     * Per-type request counter advanced by getAdData except for the "home" position; the order
     * lookups use it as a 1-based index into an order list, with an absent entry read as 1.
     */
    private Map<String, Integer> orderCounts = new HashMap<>();
    /**
     * Created eagerly when the class loads; every caller shares this instance and so all the state
     * above.
     */
    private static AdStrategy instance = new AdStrategy();

    /**
     * Private so getInstance is the only way to reach the state.
     */
    private AdStrategy() {
    }

    public static AdStrategy getInstance() {
        // Always returns the same object, already created.
        return instance;
    }

    /**
     * 获取当前广告类型，如果插屏在限制次数内，跑插屏广告，如果视频在限制次数内，跑视频广告
     * 当两者都不在限制内时，返回-1
     */
    public int getLimitedType() {
        // Interstitial is checked first, so it wins while both limits are open: with
        // interstitialLimit 2, videoLimit 5 and showCount 1 the result is 1; from showCount 2 the
        // result is 0 until showCount reaches 5, then -1.
        if (interstitialLimit > 0) {
            if (interstitialLimit > showCount) {
                return 1;
            }
        }
        if (videoLimit > 0) {
            if (videoLimit > showCount) {
                return 0;
            }
        }
        return -1;

    }


    /**
     * 获取广告类型
     * 有限制的根据其数量获取
     * 当两者都没有时，按照ab ratio 比例随机
     *
     * @return 0为视频，1为插屏，-1为没有配置
     */
    public int getRandomType() {
        // Starts as -1, the value returned for every unusable ratio.
        int adType = -1;
        // The limit checks repeat getLimitedType, so a forced type takes precedence over the
        // random ratio.
        if (interstitialLimit > 0) {
            if (interstitialLimit > showCount) {
                return 1;
            }
        }
        if (videoLimit > 0) {
            if (videoLimit > showCount) {
                return 0;
            }
        }
        if (TextUtils.isEmpty(adRatio)) {
            return adType;
        }
        // Only a two-part ratio is used; "2:3:1" or "5" returns -1. A non-numeric part makes
        // parseInt throw NumberFormatException out of this method.
        String[] ratio = adRatio.split(":");
        if (ratio.length != 2)
            return adType;
        int videoRatio = Integer.parseInt(ratio[0]);
        int interstitialRatio = Integer.parseInt(ratio[1]);

        // Both parts at or below zero means no type is configured, so "-1:0" returns -1 before the
        // -1 checks below are reached.
        if (videoRatio <= 0 && interstitialRatio <= 0)
            return adType;

        // -1 marks one side as off: "-1:4" always yields interstitial (1) and "3:-1" always video
        // (0).
        if (videoRatio == -1)
            return 1;

        if (interstitialRatio == -1)
            return 0;

        // Draws from [0, video+interstitial): with "2:3" the draws 0 and 1 give video and 2, 3 or
        // 4 give interstitial, a 2 in 5 chance for video. A zero part, as in "0:4", means that
        // side never wins.
        int ranNum = new Random().nextInt(interstitialRatio + videoRatio);
        if (ranNum < videoRatio) {
            return 0;
        }
        return 1;
    }


    /**
     * Reads only adRatio and ignores the limits: true when the part for the named type is
     * positive, so with "0:3" interstitial is allowed and video is not. An empty or malformed
     * ratio, or any other type name, gives false; a non-numeric part throws NumberFormatException.
     */
    public boolean isAdTypeAllowed(String adType) {
        if (TextUtils.isEmpty(adRatio)) {
            return false;
        }
        String[] ratio = adRatio.split(":");
        if (ratio.length != 2)
            return false;
        int videoRatio = Integer.parseInt(ratio[0]);
        int interstitialRatio = Integer.parseInt(ratio[1]);
        if ("interstitial".equals(adType)) {
            return interstitialRatio > 0;
        } else if ("video".equals(adType)) {
            return videoRatio > 0;
        }
        return false;
    }

    /**
     * 将 key:value 形式的字符串按分隔符解析为map
     */
    private HashMap<String, String> parseMap(String value, String lc) {
        // HashMap keeps no input order, so callers that iterate the result see entries in hash
        // order, not in the order written in the config.
        HashMap<String, String> idMap = new HashMap<>();
        // A null value fails in split; the exception is logged and an empty map returned, so
        // callers always get a non-null map.
        try {
            // The separator is a regular expression, as String.split takes it. Each piece is cut
            // at its first colon, so "a:b:c" gives key a and value "b:c". Pieces with no colon, an
            // empty key or an empty value are dropped, and a repeated key keeps its last value.
            // Example: "x:3,y:0,z" gives {x=3, y=0}.
            String[] configs = value.split(lc);
            for (String config : configs) {
                int index = config.indexOf(":");
                if (index != -1) {
                    String key = config.substring(0, index);
                    String platId = config.substring(index + 1);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(platId)) {
                        idMap.put(key, platId);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logError("parse map error", e);
        }

        return idMap;
    }

    /**
     * 获取并设置广告策略
     *
     * @param jsonObject adDetail 对象
     */
    public void loadAdStrategy(JSONObject jsonObject) {
        // A null node only logs a warning; all state from earlier loads stays in place.
        if (jsonObject == null) {
            DebugLog.warn("config of ad node is not found!");
            return;
        }
        // tid and tname are read only for the debug log line.
        String tid = jsonObject.optString("tid");
        String tname = jsonObject.optString("tname");
        if (DebugLog.isEnabled())
            DebugLog.log(AdStrategy.class.getSimpleName(), "loadAdStrategy", null, null, null, "adtest tid=" + tid + ",tname=" + tname);
        // optJSONObject gives null for a missing or non-object "id"; the empty replacement lets
        // buildAdDataList call optJSONObject on it without a null check.
        adIdConfig = jsonObject.optJSONObject("id");
        if (adIdConfig == null) adIdConfig = new JSONObject();
        // id is replaced on every load, by an empty one when it is missing, but layerid only when
        // the key is present; otherwise the previous layerid stays.
        if (jsonObject.has("layerid")) {
            layerIdConfig = jsonObject.optJSONObject("layerid");
        }
        JSONObject strategyObject = jsonObject.optJSONObject("strategy");

        // Without a "strategy" object the method returns before applyFixedConfig, so nothing is
        // written to the config store by this load.
        if (strategyObject == null) return;

        // Each key of "strategy" is an ad type name such as "interstitial" or "native". The maps
        // below are updated per type and never cleared, so a type left out of this config keeps
        // its previous rules and ads.
        Iterator<String> types = strategyObject.keys();

        while (types.hasNext()) {
            String type = types.next();
            try {
                JSONObject object = strategyObject.optJSONObject(type);
                if (object == null) continue;
                JSONArray baseList = object.optJSONArray("base");
                JSONArray showLevelList = object.optJSONArray("level");
                JSONArray layerList = object.optJSONArray("layer");

                // Delay, gift and click rules are read only for interstitial, and a click-only
                // rule set for native; other types ignore these keys. An exception thrown here,
                // such as from a non-numeric start position, skips the rest of this type.
                if ("interstitial".equals(type)) {
                    parseDelayConfig(object.optJSONArray("delay"));
                    parseLimitConfig(object.optJSONArray("gift"));
                    parseClickConfig(object.optJSONArray("click"));
                }
                if ("native".equals(type)) {
                    parseNativeClickConfig(object.optJSONArray("click"));
                }
                // An absent "base", "level" or "layer" key gives an empty list from its parser;
                // each list then goes through Condition.preprocess for this type before it is
                // stored.
                List<StrategyItem> bases = Condition.preprocess(parseBaseList(baseList), type);
                List<StrategyItem> showLevels = Condition.preprocess(parseShowLevelList(showLevelList), type);
                List<StrategyItem> layers = Condition.preprocess(parseLayerList(layerList), type);
                // A type with neither base nor layer rules is skipped entirely, leaving entries
                // from an earlier load in place; level rules alone are not stored.
                if (bases.size() == 0 && layers.size() == 0) {
                    continue;
                }
                // The three lists for the type are replaced together, so level rules from an
                // earlier load are dropped when the new config has none for a type it does list.
                baseStrategies.put(type, bases);
                this.showLevels.put(type, showLevels);
                layerStrategies.put(type, layers);

                // Base entries are built first so buildLayerAdDataList can skip names already
                // present. Layer entries are added only when strategyCtrl is not 0, the same
                // switch that getAdCandidates and getEffectiveAdData use for layer rules.
                List<AdData> adDataList = buildAdDataList(bases, type);
                if (AdConfig2.getInstance().strategyCtrl != 0) {
                    adDataList = buildLayerAdDataList(layers, adDataList, type);
                }
                // A build failure yields null from the builders, and that null is stored for the
                // type.
                adsByType.put(type, adDataList);
            } catch (Exception e) {
                // A failure in one type is logged and the loop continues with the next type.
                DebugLog.logError("Receive opt data Error!!!", e);

            }
        }

        //解析完成后，设置固定平台的配置参数
        applyFixedConfig();

    }

    /**
     * 解析完成后，设置固定平台的配置参数
     */
    private void applyFixedConfig() {
        // Runs after all types are built because applyAdIdConfig fills these fields during the
        // build. Each value is written only when non-empty, so a store key set by an earlier load
        // keeps its value when this load yields none.
        if (!TextUtils.isEmpty(duInterstitialId)) {
            if (DebugLog.isEnabled())
                DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set duInterstitialId==>" + duInterstitialId);
            AppHelper.ConfigStore.putString("duInterstitialId", duInterstitialId);
        }
        if (!TextUtils.isEmpty(duNativeIds)) {
            if (DebugLog.isEnabled())
                DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set duNativeIds==>" + duNativeIds);
            // Stored with its leading comma, such as ",A,B".
            AppHelper.ConfigStore.putString("duNativeIds", duNativeIds);
        }
        if (!TextUtils.isEmpty(duVideoIds)) {
            if (DebugLog.isEnabled())
                DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set duVideoIds==>" + duVideoIds);
            AppHelper.ConfigStore.putString("duVideoIds", duVideoIds);
        }
        if (!TextUtils.isEmpty(mobvistaAppKey)) {
            if (DebugLog.isEnabled())
                DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set mobvistaAppKey==>" + mobvistaAppKey);
            AppHelper.ConfigStore.putString("mobvistaAppKey", mobvistaAppKey);
        }
        if (!TextUtils.isEmpty(mobvistaAppId)) {
            if (DebugLog.isEnabled())
                DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set mobvistaAppId==>" + mobvistaAppId);
            AppHelper.ConfigStore.putString("mobvistaAppId", mobvistaAppId);
        }
        if (!TextUtils.isEmpty(adcolonyAppId)) {
            if (DebugLog.isEnabled())
                DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set adcolonyAppId==>" + adcolonyAppId);
            AppHelper.ConfigStore.putString("adcolonyAppId", adcolonyAppId);
        }
        if (!TextUtils.isEmpty(adcolonyZoneIds)) {
            if (DebugLog.isEnabled())
                DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set adcolonyZoneId==>" + adcolonyZoneIds);
            // Written under the singular key "adcolonyZoneId" and with its trailing comma, such as
            // "z1,z2,".
            AppHelper.ConfigStore.putString("adcolonyZoneId", adcolonyZoneIds);
        }
        if (!TextUtils.isEmpty(batmobiAppKey)) {
            if (DebugLog.isEnabled())
                DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set batmobiAppKey==>" + batmobiAppKey);
            AppHelper.ConfigStore.putString("batmobiAppKey", batmobiAppKey);
        }

        if (!TextUtils.isEmpty(adxmiAppId)) {
            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "setAdFixedConfig", null, null, null, "set adxmiAppID==>" + adxmiAppId);
            AppHelper.ConfigStore.putString("adxmiAppID", adxmiAppId);
        }
        if (!TextUtils.isEmpty(adxmiAppSecret)) {
            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "setAdFixedConfig", null, null, null, "set adxmiAppSecret==>***");
            // The secret is masked in the log line but stored unchanged.
            AppHelper.ConfigStore.putString("adxmiAppSecret", adxmiAppSecret);
        }
        if (!TextUtils.isEmpty(innerActiveAppId)) {
            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "setAdFixedConfig", null, null, null, "set innerActiveAppID==>" + innerActiveAppId);
            AppHelper.ConfigStore.putString("innerActiveAppID", innerActiveAppId);
        }

        // Called once per load after the store writes, so the manager that received entries
        // through addAdData during the build applies everything it collected.
        InmobiManager.applyConfig();

    }

    /**
     * Called once for each AdData the builders create, after its id is trimmed. It matches the
     * network name and updates the shared id fields, splitting the id on underscores where a name
     * packs several values into one string.
     */
    private void applyAdIdConfig(AdData adData) {
        if (adData == null) {
            return;
        }
        // Takes the text before the first underscore as the app id: "app_place" gives "app". An
        // underscore at position 0, or none at all, leaves the app id unchanged.
        if ("nvungle".equals(adData.name) && !TextUtils.isEmpty(adData.adId)) {
            int index = adData.adId.indexOf("_");
            if (index > 0) {
                VungleConfig.appId = adData.adId.substring(0, index);
            }
        }
        //mobvista Id
        if ("mobvista".equals(adData.name) && !TextUtils.isEmpty(adData.adId)) {
            // Needs at least three parts: "K_I_P" sets key K and id I, while "K_I" changes
            // nothing. A later qualifying entry overwrites an earlier one.
            String[] mobvistaId = adData.adId.split("_");
            if (mobvistaId.length >= 3) {
                mobvistaAppKey = mobvistaId[0];
                mobvistaAppId = mobvistaId[1];
            }
        }
        //batmobi Id
        if ("batmobi".equals(adData.name) && !TextUtils.isEmpty(adData.adId)) {
            // Same three-part rule, keeping only the first part as the key.
            String[] batmobiId = adData.adId.split("_");
            if (batmobiId.length >= 3) {
                batmobiAppKey = batmobiId[0];
            }
        }
        //adcolony Id
        if ("adcolony".equals(adData.name) && !TextUtils.isEmpty(adData.adId)) {
            String[] adcolonyId = adData.adId.split("_");
            // Each zone id is appended with a trailing comma: "app_z1" followed by "app_z2" gives
            // "z1,z2,". A zone id already in the list is not added again.
            if (adcolonyId.length >= 2) {
                adcolonyAppId = adcolonyId[0];
                if (!("," + adcolonyZoneIds).contains("," + adcolonyId[1] + ","))
                    adcolonyZoneIds = adcolonyZoneIds + adcolonyId[1] + ",";
            }
        }

        // For this name the id is routed by ad type. Interstitial and video ids are replaced by
        // the latest entry, even an empty or null one, while native ids are appended.
        if ("duapps".equals(adData.name)) {
            switch (adData.type) {
                case "interstitial":
                    duInterstitialId = adData.adId;
                    break;
                case "native":
                    // The comma-wrapped test keeps the list free of repeats: with ",A" and id A,
                    // ",A," is found and nothing is added; id B gives ",A,B".
                    if (!TextUtils.isEmpty(adData.adId) && !(duNativeIds + ",").contains("," + adData.adId + ","))
                        duNativeIds = duNativeIds + "," + adData.adId;
                    break;
                case "video":
                    duVideoIds = adData.adId;
                    break;
            }
        }
        // A second name feeds the same native list under the same duplicate rule, whatever the
        // entry's type.
        if ("dunative".equals(adData.name) && !TextUtils.isEmpty(adData.adId)
                && !(duNativeIds + ",").contains("," + adData.adId + ",")) {
            duNativeIds = duNativeIds + "," + adData.adId;
        }

        // Entries of this name are handed over whole; the manager applies them in
        // applyFixedConfig.
        if ("inmobi".equals(adData.name)) {
            InmobiManager.addAdData(adData);
        }


        // App id and secret come from the first two of at least three parts, and only while one of
        // them is still empty. So the first qualifying entry of either of the two names wins.
        if ("adxmi".equals(adData.name) && !TextUtils.isEmpty(adData.adId)) {
            String[] ids = adData.adId.split("_");
            if (ids.length >= 3) {
                if (TextUtils.isEmpty(adxmiAppId) || TextUtils.isEmpty(adxmiAppSecret)) {
                    adxmiAppId = ids[0];
                    adxmiAppSecret = ids[1];
                }
            }
        }

        if ("axnative".equals(adData.name) && !TextUtils.isEmpty(adData.adId)) {
            String[] ids = adData.adId.split("_");
            if (ids.length >= 3) {
                if (TextUtils.isEmpty(adxmiAppId) || TextUtils.isEmpty(adxmiAppSecret)) {
                    adxmiAppId = ids[0];
                    adxmiAppSecret = ids[1];
                }
            }
        }

        // Needs at least two parts; the first part of the first qualifying entry is kept.
        if ("inneractive".equals(adData.name) && !TextUtils.isEmpty(adData.adId)) {
            String[] ids = adData.adId.split("_");
            if (ids.length >= 2) {
                if (TextUtils.isEmpty(innerActiveAppId)) {
                    innerActiveAppId = ids[0];
                }
            }
        }


    }

    /**
     * 解析延迟配置
     */
    private void parseDelayConfig(JSONArray delayList) {
        // The holder is created once and reused, so values not overwritten below survive from
        // earlier loads.
        if (delayConfig == null) {
            delayConfig = new DelayConfig();
        }
        List<StrategyItem> list = new ArrayList<>();
        // An empty or missing array gives an empty list and so no match.
        if (delayList != null && delayList.length() > 0) {
            try {
                for (int position = 0; position < delayList.length(); position++) {
                    // A non-object element throws ClassCastException, which is logged; rules read
                    // before it are kept.
                    JSONObject jsonObject = (JSONObject) delayList.get(position);
                    DelayStrategy strategy = new DelayStrategy();
                    strategy.expression = jsonObject.optString("condition");
                    // Priority defaults to 1 when absent.
                    strategy.priority = jsonObject.optInt("priority", 1);
                    strategy.posWeight = jsonObject.optString("posweight");
                    strategy.delayTime = jsonObject.optString("delaytime");
                    strategy.delayType = jsonObject.optString("delaytype");
                    strategy.startPos = jsonObject.optString("startpos");
                    list.add(strategy);
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

        // Condition.findMatchIndex chooses which rule applies; -1 leaves the previous delay
        // settings untouched.
        int index = Condition.findMatchIndex(list, null, null, null);
        if (index != -1) {
            DelayStrategy strategy = (DelayStrategy) list.get(index);
            // Each field is a "name:value" list such as "a:2,b:1"; an absent field reads as an
            // empty string, which parseMap turns into an empty map that replaces the old one.
            delayConfig.posWeight = parseMap(strategy.posWeight, ",");
            delayConfig.delayTime = parseMap(strategy.delayTime, ",");
            delayConfig.delayType = parseMap(strategy.delayType, ",");

            // The start position looks like "before:3": the whole text is searched for "before" to
            // set the flag, so any other prefix clears it, and the number after the colon becomes
            // the position. A non-numeric number throws out of this method into the per-type catch
            // of loadAdStrategy.
            if (!TextUtils.isEmpty(strategy.startPos)) {
                String[] value = strategy.startPos.split(":");
                if (value.length == 2) {
                    delayConfig.before = strategy.startPos.contains("before");
                    delayConfig.startPos = Integer.parseInt(value[1]);
                }
            }
        }
    }

    /**
     * 解析点击控制配置
     */
    private void parseClickConfig(JSONArray clickList) {
        List<StrategyItem> list = new ArrayList<>();
        if (clickList != null && clickList.length() > 0) {
            try {
                for (int position = 0; position < clickList.length(); position++) {
                    // A non-object element ends the scan with the rules read so far.
                    JSONObject jsonObject = (JSONObject) clickList.get(position);
                    ClickStrategy strategy = new ClickStrategy();
                    strategy.expression = jsonObject.optString("condition");
                    strategy.priority = jsonObject.optInt("priority", 1);
                    // hideclose, clickctrl and action are each "key:value" lists parsed only if
                    // this rule is chosen.
                    strategy.hideClose = jsonObject.optString("hideclose");
                    strategy.clickCtrl = jsonObject.optString("clickctrl");
                    strategy.action = jsonObject.optString("action");
                    list.add(strategy);
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

        int index = Condition.findMatchIndex(list, null, null, null);

        // Only the first load with a matching rule builds the config; later loads are parsed but
        // ignored, so getClickConfig keeps returning the first result.
        if (index != -1 && interstitialClickConfig == null) {
            interstitialClickConfig = new ClickConfig();
            ClickStrategy strategy = (ClickStrategy) list.get(index);
            // Each map comes from a "key:value" list; clickctrl "a:1,b:0" gives {a=1, b=0}, and an
            // absent field gives an empty map.
            interstitialClickConfig.clickCtrl = parseMap(strategy.clickCtrl, ",");

            interstitialClickConfig.hideClose = parseMap(strategy.hideClose, ",");

            interstitialClickConfig.action = parseMap(strategy.action, ",");
        }
    }


    /**
     * 解析原生广告的点击控制配置
     */
    private void parseNativeClickConfig(JSONArray clickList) {
        List<StrategyItem> list = new ArrayList<>();
        if (clickList != null && clickList.length() > 0) {
            try {
                for (int position = 0; position < clickList.length(); position++) {
                    // Same layout as the interstitial click rules, reading only clickctrl.
                    JSONObject jsonObject = (JSONObject) clickList.get(position);
                    ClickStrategy strategy = new ClickStrategy();
                    strategy.expression = jsonObject.optString("condition");
                    strategy.priority = jsonObject.optInt("priority", 1);
                    strategy.clickCtrl = jsonObject.optString("clickctrl");
                    list.add(strategy);
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

        int index = Condition.findMatchIndex(list, null, null, null);

        // Set once, by the first load with a match; later loads leave it unchanged.
        if (index != -1 && nativeClickConfig == null) {
            nativeClickConfig = new ClickConfig();
            ClickStrategy strategy = (ClickStrategy) list.get(index);
            nativeClickConfig.clickCtrl = parseMap(strategy.clickCtrl, ",");
        }
    }

    /**
     * 解析插屏和视频的限制次数及比例配置
     */
    private void parseLimitConfig(JSONArray limitList) {
        // Gift rules share the base rule layout: "before" holds a type and show limit such as
        // "interstitial:3", and "video" holds the ratio text.
        List<StrategyItem> list = parseBaseList(limitList);

        if (list != null && list.size() > 0) {
            // Condition.findMatchIndex picks the rule; -1 leaves both limits and the ratio as they
            // were.
            int index = Condition.findMatchIndex(list, null, null, null);
            if (index != -1) {
                BaseStrategy strategy = (BaseStrategy) list.get(index);
                try {
                    // Only one limit can be set per load: "interstitial:3" sets interstitialLimit
                    // to 3, "video:2" sets videoLimit to 2, and any other name or a text without
                    // exactly one colon sets neither. A non-numeric limit is logged and skipped.
                    if (!TextUtils.isEmpty(strategy.before)) {
                        String[] limit = strategy.before.split(":");
                        if (limit.length == 2) {
                            if ("interstitial".equals(limit[0])) {
                                interstitialLimit = Integer.parseInt(limit[1]);
                            } else if ("video".equals(limit[0])) {
                                videoLimit = Integer.parseInt(limit[1]);
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                // The ratio is set even when the limit text failed to parse. A limit not named by
                // this load, or not parsed, keeps its earlier value.
                adRatio = strategy.video;
            }
        }
    }

    /**
     * 解析广告策略
     */
    private List<StrategyItem> parseBaseList(JSONArray baseList) {
        // Also used for gift rules. A null array gives an empty list, and a non-object element
        // ends parsing with the rules read so far.
        List<StrategyItem> list = new ArrayList<>();
        if (baseList != null) {
            try {
                for (int position = 0; position < baseList.length(); position++) {
                    JSONObject jsonObject = (JSONObject) baseList.get(position);
                    BaseStrategy strategy = new BaseStrategy();
                    strategy.expression = jsonObject.optString("condition");
                    // Priority defaults to 1 when absent.
                    strategy.priority = jsonObject.optInt("priority", 1);
                    strategy.order = jsonObject.optString("order");
                    strategy.weight = jsonObject.optString("weight");
                    strategy.ecpmLevel = jsonObject.optString("ecpmlevel");
                    strategy.video = jsonObject.optString("video");
                    strategy.before = jsonObject.optString("before");
                    // switch defaults to 0 when absent.
                    strategy.switchFlag = jsonObject.optInt("switch");
                    list.add(strategy);
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return list;
    }

    /**
     * 解析展示等级
     */
    private List<StrategyItem> parseShowLevelList(JSONArray showLevelList) {
        // A null array gives an empty list; a non-object element ends parsing with the rules read
        // so far.
        List<StrategyItem> list = new ArrayList<>();
        if (showLevelList != null) {
            try {
                for (int position = 0; position < showLevelList.length(); position++) {
                    JSONObject jsonObject = (JSONObject) showLevelList.get(position);
                    ShowLevelStrategy strategy = new ShowLevelStrategy();
                    strategy.expression = jsonObject.optString("condition");
                    strategy.priority = jsonObject.optInt("priority", 1);
                    // show_ad_level and show_ad_index are position lists such as "home:2,exit:1",
                    // resolved per position by getAdLevelInfo.
                    strategy.showLevel = jsonObject.optString("show_ad_level");
                    strategy.showIndex = jsonObject.optString("show_ad_index");
                    list.add(strategy);
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return list;
    }


    /**
     * 解析广告层次
     */
    private List<StrategyItem> parseLayerList(JSONArray layerList) {
        List<StrategyItem> list = new ArrayList<>();
        if (layerList != null) {
            try {
                for (int position = 0; position < layerList.length(); position++) {
                    List<LayerItem> layerItems = new ArrayList<>();
                    JSONObject jsonObject = (JSONObject) layerList.get(position);
                    LayerStrategy strategy = new LayerStrategy();
                    strategy.expression = jsonObject.optString("condition");
                    // Unlike the other parsers, priority here defaults to 0 when absent.
                    strategy.priority = jsonObject.optInt("priority");
                    // The rule's own weight, a "layerName:weight" list, drives getLayerByWeight
                    // and the layer order in findAdByItem.
                    strategy.weight = jsonObject.optString("weight");
                    // Every key whose name contains "layer", such as "layer1", becomes a LayerItem
                    // with that object's weight and order text. The fixed keys condition, priority
                    // and weight do not contain it. Layer order follows the JSONObject's key
                    // iteration.
                    Iterator<String> layers = jsonObject.keys();
                    while (layers.hasNext()) {
                        String key = layers.next();
                        if (key.contains("layer")) {
                            LayerItem item = new LayerItem();
                            item.name = key;
                            JSONObject customLayer = jsonObject.optJSONObject(key);
                            item.weight = customLayer.optString("weight");
                            item.order = customLayer.optString("order");
                            layerItems.add(item);
                        }
                    }
                    strategy.layers = layerItems;
                    list.add(strategy);
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return list;
    }


    /**
     * 根据base策略生成各平台的广告数据
     */
    private List<AdData> buildAdDataList(List<StrategyItem> strategies, String adType) {
        // Makes at most one AdData per network name across all base rules of the type. A name that
        // shows up again in a later rule is skipped, so the first rule's weight stays.
        List<AdData> adDataList = new ArrayList<>();
        try {
            for (StrategyItem item : strategies) {
                BaseStrategy strategy = (BaseStrategy) item;

                HashMap<String, String> adMap = new HashMap<>();
                // ecpmlevel maps a network to the id level to use, such as "n1:high"; a network
                // not listed uses "default".
                HashMap<String, String> levelMap = parseMap(strategy.ecpmLevel, ",");
                // The id and layer configs are per type, so they are the same for every rule in
                // this loop.
                JSONObject idConfig = adIdConfig.optJSONObject(adType);
                JSONObject layerConfig = null;
                if (layerIdConfig != null) {
                    layerConfig = layerIdConfig.optJSONObject(adType);
                }
                // Resolves one id per network configured under "id" for this type. With the config
                // "default:A,high:B", level high gives B, while default or an unknown level such
                // as low gives A. With no default entry the id is null.
                if (idConfig != null) {
                    Iterator<String> providers = idConfig.keys();
                    while (providers.hasNext()) {
                        String name = providers.next();
                        String platString = idConfig.optString(name);
                        Map<String, String> platLayerMap = parseMap(platString, ",");
                        String level = "default";
                        if (levelMap.containsKey(name)) {
                            level = levelMap.get(name);
                        }
                        String adId;
                        if (platLayerMap.containsKey(level)) {
                            adId = platLayerMap.get(level);
                        } else {
                            adId = platLayerMap.get("default");
                        }
                        adMap.put(name, adId);
                    }
                }

                // weight lists networks and their weights, such as "n1:3,n2:0", and only positive
                // weights are built. A non-numeric weight throws; the outer catch logs it and the
                // method returns null for the whole type.
                Map<String, String> itemCount = parseMap(strategy.weight, ",");
                for (Map.Entry<String, String> count : itemCount.entrySet()) {
                    if (Integer.parseInt(count.getValue()) > 0) {
                        AdData adData = new AdData();
                        boolean exists = false;
                        for (AdData data : adDataList) {
                            if (data.name.equals(count.getKey())) {
                                exists = true;
                            }
                        }
                        // A network with no entry under "id" for this type is skipped, even with a
                        // positive weight.
                        if (!adMap.containsKey(count.getKey())) {
                            //当前平台没有id 时跳过该广告
                            exists = true;
                        }
                        if (!exists) {
                            adData.name = count.getKey();
                            adData.type = adType;
                            Map<String, String> idMap = new HashMap<>();
                            // The network's full "level:id" map, used below for the default id
                            // attached to the price list.
                            if (idConfig != null) {
                                idMap = parseMap(idConfig.optString(count.getKey()), ",");
                            }


                            // The id is trimmed before applyAdIdConfig splits it.
                            if (adMap.get(count.getKey()) != null)
                                adData.adId = adMap.get(count.getKey()).trim();


                            // The first candidate is the fallback and is taken without checking
                            // its condition. A later candidate replaces the current one only when
                            // its condition holds and its priority is strictly higher, so among
                            // equal priorities the earlier one stays.
                            if (layerConfig != null && layerConfig.has(count.getKey())) {
                                JSONArray candidate = layerConfig.optJSONArray(count.getKey());
                                JSONObject current = null;
                                if (candidate != null && candidate.length() > 0) {
                                    // A non-object candidate throws ClassCastException, which
                                    // reaches the outer catch and makes the whole type's list
                                    // null.
                                    current = (JSONObject) candidate.get(0);
                                    for (int position = 1; position < candidate.length(); position++) {
                                        JSONObject config = (JSONObject) candidate.get(position);
                                        String layExpr = config.optString("condition");
                                        if (Condition.evaluate(layExpr, adType)) {
                                            if (config.optInt("priority") > current.optInt("priority")) {
                                                current = config;
                                            }
                                        }
                                    }
                                }

                                if (current != null) {
                                    // "layer" maps layer names to ids, such as "l1:X,l2:Y"; with
                                    // no entries, adIds stays unset for this network.
                                    Map<String, String> layerMap = parseMap(current.optString("layer"), ",");

                                    if (layerMap.size() > 0) {
                                        JSONObject priceConfig = null;
                                        try {
                                            // price maps each layer name to a country list such as
                                            // "US:1.5,default:0.8"; a price value that is not an
                                            // object is logged and treated as absent.
                                            if (current.has("price")) {
                                                priceConfig = current.getJSONObject("price");
                                            }
                                        } catch (Exception e) {
                                            DebugLog.logException(e);
                                        }

                                        List<AdPrice> adPrices = new ArrayList<>();
                                        String countryType = PluginConstants.countryCode;
                                        for (Map.Entry<String, String> layer : layerMap.entrySet()) {
                                            AdPrice adPrice = new AdPrice();
                                            adPrice.adId = TextUtils.isEmpty(layer.getValue()) ? (idMap.containsKey("default") ? idMap.get("default") : "") : layer.getValue(); //优先采用层配置的id,没有时采用公共id
                                            // An entry with no id is left out of the price list.
                                            if (TextUtils.isEmpty(adPrice.adId)) continue;
                                            adPrice.layer = layer.getKey();
                                            //未设置价格时默认0.0f
                                            if (priceConfig == null) {
                                                adPrice.price = 0.0f;
                                            } else {
                                                try {
                                                    // A layer with no price text gets 0. Otherwise the
                                                    // entry for the current country code wins, then
                                                    // "default". Country US with "US:1.5,default:0.8"
                                                    // gives 1.5 and country FR gives 0.8. With neither
                                                    // key, parseFloat(null) throws and the catch sets 0
                                                    // and logs a warning.
                                                    String priceConfigString = priceConfig.has(layer.getKey()) ? priceConfig.getString(layer.getKey()) : "";
                                                    if (TextUtils.isEmpty(priceConfigString)) {
                                                        adPrice.price = 0.0f;
                                                    } else {
                                                        Map<String, String> priceMap = parseMap(priceConfigString, ",");
                                                        if (priceMap.containsKey(countryType)) {
                                                            adPrice.price = Float.parseFloat(priceMap.get(countryType)); //分国家配置价格
                                                        } else {
                                                            adPrice.price = Float.parseFloat(priceMap.get("default")); //采用默认配置
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    adPrice.price = 0.0f;
                                                    DebugLog.warn("config of " + adType + " ad price is not found!");
                                                }
                                            }
                                            adPrices.add(adPrice);
                                        }
                                        // AdPriceComparator orders the layer entries; the default
                                        // entry is appended after sorting, so it always ends the
                                        // list, with the network's default id and price 0.
                                        Collections.sort(adPrices, new AdPriceComparator(this));

                                        AdPrice adPrice = new AdPrice();
                                        adPrice.adId = idMap.get("default");
                                        adPrice.layer = "default";
                                        adPrice.price = 0.0f;
                                        adPrices.add(adPrice);

                                        adData.adIds = adPrices;
                                    }
                                }
                            }

                            // Every base entry gets layer "default"; per-layer ids live only in
                            // the AdPrice list.
                            adData.layerName = "default";
                            adData.weight = Integer.parseInt(count.getValue());
                            // applyAdIdConfig sees the trimmed id and records network app ids
                            // before the entry is stored.
                            applyAdIdConfig(adData);
                            adDataList.add(adData);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure discards the partial list; the caller stores null for the type.
            adDataList = null;
            DebugLog.logException(e);
        }
        return adDataList;
    }


    /**
     * Appends one AdData for each network found in any layer of any layer rule, in rule then layer
     * order, to the list built from base rules. The list is changed in place and also returned; a
     * failure anywhere makes it return null.
     */
    private List<AdData> buildLayerAdDataList(List<StrategyItem> layerStrategies, List<AdData> adDataList, String adType) {
        try {
            // Looked up once per type and shared by every layer.
            JSONObject idConfig = adIdConfig.optJSONObject(adType);
            JSONObject layerConfig = null;
            if (layerIdConfig != null) {
                layerConfig = layerIdConfig.optJSONObject(adType);
            }
            for (StrategyItem item : layerStrategies) {
                if (item instanceof LayerStrategy) {
                    List<LayerItem> layers = ((LayerStrategy) item).layers;
                    for (LayerItem layerItem : layers) {
                        // Each call returns the same list it was given, now extended.
                        adDataList = buildLayerAdData(layerItem, adDataList, idConfig, layerConfig, adType);
                    }
                }
            }

        } catch (Exception e) {
            adDataList = null;
            DebugLog.logException(e);
        }
        return adDataList;
    }

    private List<AdData> buildLayerAdData(LayerItem layerItem, List<AdData> adDataList, JSONObject idConfig, JSONObject layerConfig, String adType) {
        // A layer without weight text adds nothing.
        if (!TextUtils.isEmpty(layerItem.weight)) {
            Map<String, String> itemCount = parseMap(layerItem.weight, ",");
            for (Map.Entry<String, String> count : itemCount.entrySet()) {
                // A non-numeric weight throws NumberFormatException, which ends the whole layer
                // pass through the caller's catch.
                if (Integer.parseInt(count.getValue()) > 0) {
                    AdData adData = new AdData();
                    boolean exists = false;

                    // Unlike the base builder, a network is added even with no "id" entry; its
                    // adId is then null.
                    Map<String, String> idMap = new HashMap<>();
                    if (idConfig != null) {
                        idMap = parseMap(idConfig.optString(count.getKey()), ",");
                    }
                    // Names already in the list, from base rules or from an earlier layer, are
                    // skipped, so the first appearance wins.
                    for (AdData data : adDataList) {
                        if (data.name.equals(count.getKey()))
                            exists = true;
                    }
                    if (!exists) {
                        adData.name = count.getKey();

                        adData.type = adType;
                        //当前层如果没有id采用公共id填充（default）

                        adData.adId = idMap.get("default");
                        if (!TextUtils.isEmpty(adData.adId)) {
                            adData.adId = adData.adId.trim();
                        }

                        // Here current starts as an empty object whose priority reads as 0, and
                        // every candidate, the first included, must pass its condition and have a
                        // priority above the current best. If none does, the layer map is empty
                        // and adIds holds only the default entry.
                        if (layerConfig != null && layerConfig.has(count.getKey())) {
                            JSONArray candidate = layerConfig.optJSONArray(count.getKey());
                            JSONObject current = new JSONObject();
                            if (candidate != null) {
                                for (int position = 0; position < candidate.length(); position++) {
                                    JSONObject config;
                                    try {
                                        // A non-object candidate is logged and skipped, unlike the
                                        // base builder, where it aborts the type.
                                        config = (JSONObject) candidate.get(position);
                                        String layExpr = config.optString("condition");
                                        if (Condition.evaluate(layExpr, adType)) {
                                            if (config.optInt("priority") > current.optInt("priority")) {
                                                current = config;
                                            }
                                        }
                                    } catch (Exception e) {
                                        DebugLog.logException(e);
                                    }
                                }
                            }
                            Map<String, String> layerMap = parseMap(current.optString("layer"), ",");
                            JSONObject priceConfig = null;
                            try {
                                if (current.has("price")) {
                                    priceConfig = current.getJSONObject("price");
                                }
                            } catch (Exception e) {
                                DebugLog.logException(e);
                            }

                            List<AdPrice> adPrices = new ArrayList<>();
                            String countryType = PluginConstants.countryCode;
                            for (Map.Entry<String, String> layer : layerMap.entrySet()) {
                                AdPrice adPrice = new AdPrice();
                                adPrice.adId = TextUtils.isEmpty(layer.getValue()) ? idMap.get("default") : layer.getValue(); //当id没有配置时使用公共id填充，当存在控制配置时使用该id
                                adPrice.layer = layer.getKey();
                                if (priceConfig == null) {
                                    adPrice.price = 0.0f;
                                } else {
                                    try {
                                        // Same price rule as the base builder: country code first,
                                        // then "default", and 0 when the layer has no price text
                                        // or the parse fails.
                                        String priceConfigString = priceConfig.has(layer.getKey()) ? priceConfig.getString(layer.getKey()) : "";
                                        if (TextUtils.isEmpty(priceConfigString)) {
                                            adPrice.price = 0.0f;
                                        } else {
                                            Map<String, String> priceMap = parseMap(priceConfigString, ",");
                                            if (priceMap.containsKey(countryType)) {
                                                adPrice.price = Float.parseFloat(priceMap.get(countryType)); //分国家配置价格
                                            } else {
                                                adPrice.price = Float.parseFloat(priceMap.get("default")); //采用默认配置
                                            }
                                        }
                                    } catch (Exception e) {
                                        adPrice.price = 0.0f;
                                        DebugLog.warn("config of " + adType + " ad price is not found!");
                                    }
                                }
                                adPrices.add(adPrice);
                            }
                            // LayerPriceComparator sorts the layer prices before the default
                            // entry, at price 0, is appended last.
                            Collections.sort(adPrices, new LayerPriceComparator(this));

                            AdPrice adPrice = new AdPrice();
                            adPrice.adId = idMap.get("default");
                            adPrice.layer = "default";
                            adPrice.price = 0.0f;
                            adPrices.add(adPrice);
                            adData.adIds = adPrices;
                        }

                        // The layer name is "default" here too; the layer each id belongs to is
                        // kept in the AdPrice entries.
                        adData.layerName = "default";
                        adData.weight = Integer.parseInt(count.getValue());
                        applyAdIdConfig(adData);
                        adDataList.add(adData);
                    }
                }
            }
        }
        return adDataList;
    }


    //保存广告展示等级次数
    public void updateShowTimes(String adType, String position, int conditionHash, int currentTimes) {
        // Works with getAdLevelInfo, which hands out a rule's hashCode as "ad_condition_index";
        // the caller passes that back with the new count. A hash of -1 resets the counts of every
        // level rule of the type.
        if (showLevels.containsKey(adType)) {
            for (StrategyItem strategyItem : showLevels.get(adType)) {
                if (conditionHash == -1) {
                    ((ShowLevelStrategy) strategyItem).showTimes = new HashMap<>();
                } else {
                    // Only the rule whose hashCode matches records the count, and only for a
                    // position its show_ad_level lists.
                    if (strategyItem.hashCode() == conditionHash) {
                        Map<String, String> showMap = parseMap(((ShowLevelStrategy) strategyItem).showLevel, ",");
                        if (showMap.containsKey(position)) {
                            ((ShowLevelStrategy) strategyItem).showTimes.put(position, currentTimes);
                        }
                    }
                }
            }
        }
    }


    /**
     * 返回广告展示的level和index
     */
    public Map<String, Integer> getAdLevelInfo(String adType, String position) {
        // Defaults are level 1 and index 0; ad_condition_index and ad_show_times are added only
        // when a matched level rule lists the position.
        Map<String, Integer> levelInfo = new HashMap<>();
        levelInfo.put("ad_level", 1);
        levelInfo.put("ad_index", 0);
        try {
            if (showLevels.containsKey(adType)) {
                // With no level rule for this page, interstitials fall back to AdConfig2's
                // interstitialLevels for the position; other types keep the defaults.
                List<StrategyItem> candidates = Condition.filterByPage(showLevels.get(adType), adType, position);
                if (candidates.size() == 0) {
                    //返回默认值1
                    if (adType.equals("interstitial")) {
                        if (AdConfig2.getInstance().interstitialLevels.containsKey(position)) {
                            levelInfo.put("ad_level", Integer.parseInt(AdConfig2.getInstance().interstitialLevels.get(position)));
                        }
                    }
                } else {
                    if (candidates.size() > 1) {
                        // ShowLevelComparator decides which matching rule is used; only the first
                        // after sorting is read.
                        Collections.sort(candidates, new ShowLevelComparator(this));
                    }
                    if (candidates.size() > 0) {
                        ShowLevelStrategy strategy = (ShowLevelStrategy) candidates.get(0);
                        String showlevel = strategy.showLevel;
                        String showIndex = strategy.showIndex;
                        if (!TextUtils.isEmpty(showlevel)) {
                            // Show_ad_level "home:2,exit:3" with show_ad_index "exit:1" gives
                            // ad_level 3 and ad_index 1 for position exit. ad_show_times is the
                            // stored count, or 1 if none was recorded. A rule that does not list
                            // the position leaves the defaults, with no interstitialLevels
                            // fallback.
                            Map<String, String> levelMap = parseMap(showlevel, ",");
                            if (levelMap.containsKey(position)) {
                                levelInfo.put("ad_level", Integer.parseInt(levelMap.get(position)));
                                levelInfo.put("ad_condition_index", strategy.hashCode());
                                levelInfo.put("ad_show_times", strategy.showTimes.containsKey(position) ? strategy.showTimes.get(position) : Integer.valueOf(1));
                                if (!TextUtils.isEmpty(showIndex)) {
                                    Map<String, String> indexMap = parseMap(showIndex, ",");
                                    if (indexMap.containsKey(position)) {
                                        levelInfo.put("ad_index", Integer.parseInt(indexMap.get(position)));
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // A type with no level rules at all also uses interstitialLevels when it is
                // interstitial.
                if (adType.equals("interstitial")) {
                    if (AdConfig2.getInstance().interstitialLevels.containsKey(position)) {
                        levelInfo.put("ad_level", Integer.parseInt(AdConfig2.getInstance().interstitialLevels.get(position)));
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure, such as a non-numeric level, is logged and the map is returned as
            // filled so far.
            DebugLog.logException(e);
        }
        return levelInfo;
    }


    /**
     * Lists configured candidates for a page without checking whether any source is ready.
     * strategyCtrl picks the rule sets: 0 reads only base rules, 1 only layer rules, and any other
     * value both, base first.
     */
    public List<AdResult2> getAdCandidates(String adType, String position) {
        List<AdResult2> resultAdList = new ArrayList<>();
        if (AdConfig2.getInstance().strategyCtrl != 1) {
            if (baseStrategies != null) {
                if (baseStrategies.containsKey(adType)) {
                    List<AdResult2> adList = null;
                    List<StrategyItem> strategies = Condition.filterByType(baseStrategies.get(adType), adType);

                    // A null from filterByType returns the candidates gathered so far, without the
                    // layer stage or the final sort.
                    if (strategies == null) {
                        return resultAdList;
                    }

                    adList = buildAdCandidates(strategies, adType, position);

                    if (adList != null && adList.size() > 0) {
                        for (AdResult2 adData : adList) {
                            // Candidates with weight 0 or less are dropped.
                            if (adData.weight.intValue() > 0) {
                                resultAdList.add(adData);
                            }
                        }
                    }

                }
            }
        }

        if (AdConfig2.getInstance().strategyCtrl != 0) {
            if (layerStrategies != null) {
                if (layerStrategies.containsKey(adType)) {
                    List<AdResult2> adList = null;
                    List<StrategyItem> strategies = Condition.filterByType(layerStrategies.get(adType), adType);

                    if (strategies == null) {
                        return resultAdList;
                    }

                    adList = buildAdCandidates(strategies, adType, position);

                    if (adList != null && adList.size() > 0) {
                        for (AdResult2 adData : adList) {
                            if (adData.weight.intValue() > 0) {
                                resultAdList.add(adData);
                            }
                        }
                    }
                }
            }
        }

        // Base and layer candidates are sorted together by AdResultComparator, so their source
        // does not decide their place.
        Collections.sort(resultAdList, new AdResultComparator(this));

        return resultAdList;
    }


    /**
     * Condition.selectForPage picks a single rule for the page; no rule gives an empty list, and
     * any other failure is logged and gives null.
     */
    private List<AdResult2> buildAdCandidates(List<StrategyItem> strategies, String adType, String position) {
        try {
            List<AdResult2> adList = new ArrayList<>();
            StrategyItem item = Condition.selectForPage(strategies, position);
            if (item != null) {
                if (item instanceof LayerStrategy) {
                    // For a layer rule the weights of all its layers are merged into one list, so
                    // a network named in two layers appears twice.
                    List<LayerItem> layers = ((LayerStrategy) item).layers;
                    if (layers != null && layers.size() > 0) {
                        for (LayerItem layerItem : layers) {
                            Map<String, String> itemCount = parseMap(layerItem.weight, ",");
                            for (Map.Entry<String, String> count : itemCount.entrySet()) {
                                AdResult2 adData = new AdResult2();
                                try {
                                    adData.name = count.getKey();
                                    adData.type = adType;
                                    adData.page = position;
                                    // A non-numeric weight falls back to 1, so the entry is still
                                    // offered.
                                    adData.weight = Integer.parseInt(count.getValue());
                                } catch (Exception e) {
                                    adData.weight = 1;
                                }
                                adList.add(adData);

                            }
                        }
                    }
                } else {
                    // A base rule contributes its own weight list.
                    Map<String, String> itemCount = parseMap(item.weight, ",");
                    for (Map.Entry<String, String> count : itemCount.entrySet()) {
                        AdResult2 adData = new AdResult2();
                        try {
                            adData.name = count.getKey();
                            adData.type = adType;
                            adData.page = position;
                            adData.weight = Integer.parseInt(count.getValue());
                        } catch (Exception e) {
                            adData.weight = 1;
                        }
                        adList.add(adData);
                    }
                }
                // Only a non-empty selection is sorted, by AdCandidateComparator.
                Collections.sort(adList, new AdCandidateComparator(this));
            }
            return adList;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return null;
    }


    /**
     * Returns a native ad object from a network whose manager already holds an ad, or null. It
     * needs a connection and AdConfig2's permission for this type and page, and it reads only base
     * rules.
     */
    public CustomAdData getCustomAdData(String adType, String adapterName, String position) {
        if (!Connectivity.isConnected()) {
            return null;
        }

        if (!AdConfig2.getInstance().isCustomAdAllowed(adType, position)) {
            return null;
        }


        if (baseStrategies != null) {
            if (baseStrategies.containsKey(adType)) {
                // The raw base rules go straight to buildAdCandidates without filterByType.
                List<AdResult2> dataList = buildAdCandidates(baseStrategies.get(adType), adType, position);
                if (dataList == null || dataList.size() == 0) {
                    return null;
                } else {
                    List<AdResult2> filterList = new ArrayList<>();
                    for (int index = 0; index < dataList.size(); index++) {
                        AdResult2 ad = dataList.get(index);
                        if (ad == null) continue;
                        // Only candidates of the four names tested below can pass, and each only
                        // when its manager reports a loaded or ready ad; every other name is left
                        // out.
                        if ("facebook".equals(ad.name)) {
                            if (FacebookAds.getInstance().isAdLoaded()) {
                                filterList.add(ad);
                            }
                        }
                        if ("admob".equals(ad.name) || "adnative".equals(ad.name)) {
                            AdmobManager admobManager = AdmobManager.getInstance();
                            if (admobManager.isReady()) {
                                filterList.add(ad);
                            }
                        }
                        if ("batmobi".equals(ad.name)) {
                            BatmobiManager batmobiManager = BatmobiManager.getInstance();
                            if (batmobiManager.isReady()) {
                                filterList.add(ad);
                            }
                        }
                    }

                    // A requested adapter name wins outright when it survived the filter, ignoring
                    // weights.
                    if (!TextUtils.isEmpty(adapterName))
                        for (AdResult2 ad : filterList) {
                            if (adapterName.equals(ad.name)) {
                                return createPlatformAd(adapterName);
                            }
                        }

                    // Weighted draw over the surviving candidates: weights 2 and 3 total 5, so
                    // draws 0 and 1 pick the first and 2 to 4 the second. With no positive weight
                    // the draw stays 0, every entry is skipped and null is returned.
                    int weight = 0;
                    for (AdResult2 ad : filterList) {
                        if (ad != null)
                            weight = ad.weight.intValue() > 0 ? weight + ad.weight.intValue() : weight;
                    }
                    int randomNum = 0;
                    if (weight > 0)
                        randomNum = new Random().nextInt(weight);
                    int totalWeight = 0;
                    for (AdResult2 ad : filterList) {
                        if (ad == null) continue;
                        if (ad.weight.intValue() > 0) {
                            totalWeight += ad.weight.intValue();
                        } else {
                            continue;
                        }
                        if (randomNum < totalWeight) {
                            return createPlatformAd(ad.name);
                        }
                    }
                }
            }
        }


        return null;
    }

    /**
     * Maps a name to its manager's current native ad; the two admob names share one manager, and
     * any other name gives null.
     */
    private CustomAdData createPlatformAd(String adName) {
        if (!TextUtils.isEmpty(adName)) {
            switch (adName) {
                case "batmobi":
                    BatmobiManager batmobiManager = BatmobiManager.getInstance();
                    return batmobiManager.getNativeAd();
                case "admob":
                case "adnative":
                    AdmobManager admobManager = AdmobManager.getInstance();
                    return admobManager.toCustomAdData(admobManager.getNativeAd());
                case "facebook":
                    return FacebookAds.getInstance().getCustomAdData();
            }
        }
        return null;
    }

    /**
     * Builds a result for the source named "fineadboost" and returns it only when the registry's
     * source of that name for the type is ready; for interstitial readiness is checked per page.
     * Video, and types other than interstitial, native and banner, give null.
     */
    private AdResult2 createSelfAdData(String adType, String position) {
        if ("video".equals(adType)) {
            return null;
        }
        AdResult2 adData = new AdResult2();
        adData.name = "fineadboost";
        adData.type = adType;
        adData.page = position;
        DebugLog.log(AdStrategy.class.getSimpleName(), "createSelfAdData", adData.name, adType, position, "start create self of ad");
        if ("interstitial".equals(adType) && AdSourceRegistry.interstitialSources.get(adData.name).isReadyForPage(position)) {
            DebugLog.log(AdStrategy.class.getSimpleName(), "createSelfAdData", adData.name, adType, position, "ready is true! create self of ad finished");
        } else if ("native".equals(adType) && AdSourceRegistry.nativeSources.get(adData.name).isReady()) {
            DebugLog.log(AdStrategy.class.getSimpleName(), "createSelfAdData", adData.name, adType, position, "ready is true! create self of ad finished");
        } else if ("banner".equals(adType) && AdSourceRegistry.bannerSources.get(adData.name).isReady()) {
            DebugLog.log(AdStrategy.class.getSimpleName(), "createSelfAdData", adData.name, adType, position, "ready is true! create self of ad finished");
        } else {
            DebugLog.log(AdStrategy.class.getSimpleName(), "createSelfAdData", adData.name, adType, position, "has no ad to show！create self of ad finished");
            return null;
        }
        return adData;
    }


    //获取最新的点击配置
    public ClickConfig getClickConfig() {
        // Null until a load has found a matching interstitial click rule.
        return interstitialClickConfig;
    }

    public ClickConfig getNativeClickConfig() {
        // Null until a load has found a matching native click rule.
        return nativeClickConfig;
    }

    /**
     * True when any built AdData of any type has exactly this name; an empty name gives false and
     * any exception during the scan is swallowed, giving false.
     */
    public boolean containsAdName(String platformName) {
        if (TextUtils.isEmpty(platformName)) return false;
        boolean exist = false;
        try {
            for (Map.Entry<String, List<AdData>> adsMap : adsByType.entrySet()) {
                List<AdData> adData = adsMap.getValue();
                for (AdData each : adData) {
                    if (platformName.equals(each.name)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return exist;
    }


    /**
     * 是否有有效的层配置
     */
    public boolean hasEffectiveLayer(String adType, String position) {
        // Checks each layer rule of the type. If the rule has weight text, only layers it names
        // with a positive weight are checked. A layer counts when its own weight text lists the
        // given position with a positive value. Rule weight "layer1:0,layer2:4" with layer2 weight
        // "home:1" gives true for home, while layer1 is ignored.
        List<StrategyItem> layerConfig = layerStrategies.get(adType);
        for (StrategyItem item : layerConfig) {
            if (item instanceof LayerStrategy) {
                Map<String, String> sysCount = null;
                String weight = item.weight;
                if (!TextUtils.isEmpty(weight)) {
                    sysCount = parseMap(weight, ",");
                }
                List<LayerItem> layersItems = ((LayerStrategy) item).layers;
                if (layersItems == null || layersItems.size() <= 0) continue;
                for (LayerItem layerItem : layersItems) {
                    if (sysCount != null && !sysCount.containsKey(layerItem.name)) {
                        continue;
                    }
                    if (sysCount != null && Integer.parseInt(sysCount.get(layerItem.name)) <= 0) {
                        continue;
                    }
                    Map<String, String> positionCount = parseMap(layerItem.weight, ",");
                    if (positionCount != null && positionCount.containsKey(position)) {
                        if (Integer.parseInt(positionCount.get(position)) > 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取对应类型的广告id
     *
     * @param includeSelf 是否包含自平台
     */
    public AdResult2 getAdData(String adType, String position, boolean includeSelf) {
        // Entry point for choosing an ad. includeSelf lets AdConfig2 pick the self source first;
        // otherwise, or when the self source is not ready, platform sources are searched. If that
        // finds nothing, AdConfig2 may allow the self source as a fallback.
        if (DebugLog.isEnabled())
            DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData", null, adType, position, " includeSelf = " + includeSelf);
        Integer currentOrderCount = orderCounts.get(adType);
        int orderCount = currentOrderCount == null ? 0 : currentOrderCount;
        // The logged count is one more than the stored one, the value this call stores unless the
        // position is "home".
        if (DebugLog.isEnabled())
            DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData", null, adType, position, " current orderCount = " + (orderCount + 1));
        AdResult2 adData = null;
        try {
            // The counter advances before the search, so the order lookups in this call see the
            // new value: the first non-home request of a type uses the first order entry. Requests
            // for "home" leave it unchanged and reuse the current position, or 1 before any
            // request.
            if (!"home".equals(position)) {
                orderCounts.put(adType, orderCount + 1);
            }

            boolean fineAdSwitch = false;
            // Video never uses the self source.
            if (includeSelf && !"video".equals(adType)) {
                fineAdSwitch = AdConfig2.getInstance().isSelfAdSelected(adType, position);
            }
            if (fineAdSwitch) {
                if (DebugLog.isEnabled())
                    DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData", null, adType, position, " according to ad_weight, selfAd is selected!");
                adData = createSelfAdData(adType, position);
                if (adData == null) {
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData", null, adType, position, " self ad has not found, start find platform ad!");
                    adData = getEffectiveAdData(adType, position);
                }
            } else {
                if (DebugLog.isEnabled())
                    DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData", null, adType, position, " according to ad_weight, Ad is selected!");
                adData = getEffectiveAdData(adType, position);
            }
            // The fallback also runs after a self-first attempt that fell through to platform
            // sources and found none.
            if (adData == null) {
                if (AdConfig2.getInstance().isSelfAdFallback(adType, position)) {
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData", null, adType, position, " platform ad has not found, start find self ad!");
                    adData = createSelfAdData(adType, position);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and the method goes on to return whatever was found, possibly
            // null.
            DebugLog.logException(e);
        }

        if (adData == null) {
            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData", null, adType, position, " has no ad to show！");
        } else if (!TextUtils.isEmpty(adData.layerName)) {
            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData", null, adType, position, " adData of name = " + adData.name + ", layerName = " + adData.layerName + " is selected！");
        } else {
            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData", null, adType, position, " adData of name = " + adData.name + " is selected！");
        }

        if (adData != null && DebugLog.isEnabled()) {
            DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData", null, adType, position, adData.toString());
        }

        return adData;

    }

    /**
     * Only sources the registry reports as effective for this type and page are considered; an
     * empty list ends the search.
     */
    private AdResult2 getEffectiveAdData(String adType, String position) {
        try {
            List<AdSource> platEffectList = AdSourceRegistry.getInstance().getEffectiveAdList(adType, position);
            if (platEffectList.size() == 0) {
                if (DebugLog.isEnabled())
                    DebugLog.log(AdStrategy.class.getSimpleName(), "getEffectiveAdData1", null, adType, position, " getEffectiveAdList return size is 0");
                return null;
            }

            // Layer rules are searched first when strategyCtrl is not 0 and the type has them, and
            // that result is returned even when null. Base rules are used only when no layer
            // search ran and strategyCtrl is not 1. Falling back from layers to base within one
            // request happens in findAdByItem, only when strategyCtrl is 2.
            if (AdConfig2.getInstance().strategyCtrl != 0) {
                if (layerStrategies != null) {
                    if (layerStrategies.containsKey(adType)) {
                        if (DebugLog.isEnabled())
                            DebugLog.log(AdStrategy.class.getSimpleName(), "getEffectiveAdData1", null, adType, position, " start find layer adData!");
                        return findAdByLayers(layerStrategies.get(adType), platEffectList, adType, position);
                    }
                }
            }

            if (AdConfig2.getInstance().strategyCtrl != 1) {
                if (baseStrategies != null) {
                    if (baseStrategies.containsKey(adType)) {
                        if (DebugLog.isEnabled())
                            DebugLog.log(AdStrategy.class.getSimpleName(), "getEffectiveAdData1", null, adType, position, " start find base adData!");
                        return findAdByLayers(baseStrategies.get(adType), platEffectList, adType, position);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return null;
    }

    /**
     * 校验广告是否在正常的状态
     */
    private AdResult2 isAdEffective(List<AdSource> adAdapterList, AdResult2 adData, String adType, String position, String layerName) {
        // Accepts the pick when an effective source has the same name and either has no layer name
        // or the same layer name; otherwise, or for a null pick, returns null.
        if (adData != null) {
            for (AdSource adapter : adAdapterList) {
                if (adapter.getName().equals(adData.name) && (TextUtils.isEmpty(adapter.getLayerName()) || (!TextUtils.isEmpty(adapter.getLayerName()) && adapter.getLayerName().equals(layerName)))) {
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "checkAdDateEffective", null, adType, position, " current layer is " + layerName + ", adData of name = " + adData.name + ", ad is effective!");
                    return adData;
                }
            }

            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "checkAdDateEffective", null, adType, position, " current layer is " + layerName + ", adData of name = " + adData.name + ", ad is invalid!");
        }
        return null;
    }

    /**
     * 根据广告策略(base 或者 layer) 遍历查找有效的广告
     */
    private AdResult2 findAdByLayers(List<StrategyItem> strategies, List<AdSource> platEffectList, String adType, String position) {
        // Used for base and layer rules alike. It filters the rules with filterByType, lets
        // selectForPage pick one for the page and hands that one to findAdByItem; no rule at any
        // step gives null.
        List<StrategyItem> candidates = Condition.filterByType(strategies, adType);
        if (candidates == null) {
            return null;
        }

        if (candidates.size() == 0) {
            return null;
        }

        StrategyItem item = Condition.selectForPage(candidates, position);
        if (item == null) {
            return null;
        }

        return findAdByItem(platEffectList, item, adType, position);

    }

    /**
     * 通过策略中相应的item 来查找有效的广告
     */
    private AdResult2 findAdByItem(List<AdSource> platEffectList, StrategyItem item, String adType, String position) {
        AdResult2 adData = null;
        try {
            // For a layer rule, a ready bidding ad for interstitials wins before any layer is
            // chosen.
            if (item instanceof LayerStrategy) {
                if (DebugLog.isEnabled())
                    DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " start check facebook bidding ad!");
                adData = getFbiddingAd(adType, position);
                if (adData != null) {
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " bidding has ad and adName = " + adData.name);
                } else {
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " no facebook bidding ad found start check layer weight!");
                    // Then one layer is drawn by the rule's layer weights; the other layers are
                    // tried only if that one yields nothing.
                    LayerItem layer = getLayerByWeight((LayerStrategy) item);
                    if (layer != null) {
                        if (DebugLog.isEnabled())
                            DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " current layer is " + layer.name + ", start find adData!");
                        adData = getLayerAdData(layer, platEffectList, adType, position);
                        if (adData != null) {
                            // The chosen layer's name is stamped on the result so callers know
                            // which layer served it.
                            adData.layerName = layer.name;
                        } else {
                            //当前层没有有效广告时，从配置的其他层继续查找
                            if (DebugLog.isEnabled())
                                DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " current layer is " + layer.name + ", not effective adData is found! start find adData from next layer");
                            List<LayerItem> layerLst = ((LayerStrategy) item).layers;
                            // With a single layer there is nothing else to try, but the base
                            // fallback below still applies.
                            if (layerLst == null || layerLst.size() == 1) {
                                if (DebugLog.isEnabled())
                                    DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " current layer is " + layer.name + ", has no next layer!");
                            } else {
                                // Without layer weights the remaining layers are tried in list
                                // order, the order getLayerByWeight left after sorting.
                                if (TextUtils.isEmpty(item.weight)) { //主层没有定义权重时按照层的顺序查找
                                    for (LayerItem layerItem : layerLst) {
                                        if (!layer.equals(layerItem)) {
                                            if (DebugLog.isEnabled())
                                                DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " current layer is " + layerItem.name + ", start find adData!");
                                            adData = getLayerAdData(layerItem, platEffectList, adType, position);
                                            if (adData == null) {
                                                //如果当前层找不到有效的广告，则去下一层查找，直到遍历完所有层，
                                                if (DebugLog.isEnabled())
                                                    DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " current layer is " + layerItem.name + ", not effective adData is found! start find adData from next layer");
                                                continue;
                                            }
                                            adData.layerName = layerItem.name;
                                            return adData;
                                        }
                                    }
                                } else {
                                    // With layer weights, the other layers are tried in the order
                                    // LayerWeightComparator gives the weight entries. Entries at 0
                                    // or below, names with no matching layer and the layer already
                                    // tried are skipped.
                                    Map<String, String> layerWeightMap = parseMap(item.weight, ",");
                                    List<Map.Entry<String, String>> layerWeightList = new ArrayList<>(layerWeightMap.entrySet());
                                    Collections.sort(layerWeightList, new LayerWeightComparator(this));
                                    LayerItem nextLayer = null;
                                    for (Map.Entry<String, String> entry : layerWeightList) {
                                        if (Integer.parseInt(entry.getValue()) <= 0) {
                                            continue;
                                        }
                                        nextLayer = null;
                                        String name = entry.getKey();
                                        for (LayerItem layerItem : layerLst) {
                                            if (name.equals(layerItem.name)) {
                                                nextLayer = layerItem;
                                            }
                                        }
                                        if (nextLayer != null && !layer.equals(nextLayer)) {
                                            if (DebugLog.isEnabled())
                                                DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " current layer is " + nextLayer.name + ", start find adData!");
                                            adData = getLayerAdData(nextLayer, platEffectList, adType, position);
                                            if (adData != null) {
                                                adData.layerName = nextLayer.name;
                                                return adData;
                                            }
                                            if (DebugLog.isEnabled())
                                                DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " current layer is " + nextLayer.name + ", not effective adData is found! start find adData from next layer");
                                        }
                                    }
                                }
                            }
                            // Reached only when no layer produced an ad: with strategyCtrl 2 the
                            // type's base rules are searched as a last resort. No base fallback
                            // runs when no layer could be drawn at all.
                            if (AdConfig2.getInstance().strategyCtrl == 2 && (baseStrategies != null && baseStrategies.containsKey(adType))) {
                                if (DebugLog.isEnabled())
                                    DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " layerList has not effective adData, start find adData from base!");
                                adData = findAdByLayers(baseStrategies.get(adType), platEffectList, adType, position);
                                if (adData == null && DebugLog.isEnabled()) {
                                    DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " no effective adData found from base");
                                }
                            } else {
                                if (DebugLog.isEnabled())
                                    DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " ad_strategy_ctrl = " + AdConfig2.getInstance().strategyCtrl + " ,can`t find ad adData from base!");
                            }
                        }
                    } else {
                        if (DebugLog.isEnabled())
                            DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " layer not found!");
                    }
                }
            } else {
                if (DebugLog.isEnabled())
                    DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " start find adData from base!");
                // A base rule is searched as one flat layer and its result is tagged with layer
                // "default".
                adData = getLayerAdData(item, platEffectList, adType, position);
                if (adData == null) {
                    //base 的广告填充同样进行校验
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "getAdData1", null, adType, position, " this ad is not effective from base");
                } else {
                    adData.layerName = "default";
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return adData;
    }


    /**
     * 获取广告id
     */
    private AdResult2 getLayerAdData(StrategyItem layerItem, List<AdSource> platEffectList, String adType, String position) {
        // Searches one layer, or a whole base rule, and returns an ad whose source is effective
        // there, or null.
        if (layerItem == null) {
            return null;
        }

        AdResult2 adData = null;
        if (layerItem instanceof LayerItem) {
            LayerItem layer = (LayerItem) layerItem;
            String weight = layer.weight;
            String order = layer.order;
            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " layer.weight = " + weight);
            Map<String, String> weightValueMap = parseMap(weight, ",");
            Map<String, String> newWeightMap = new HashMap<>();
            try {
                // Networks with weight 0 or less are removed; a non-numeric weight stops the
                // filtering and keeps the entries accepted before it.
                for (Map.Entry<String, String> item : weightValueMap.entrySet()) {//去除权重为零的平台
                    if (Integer.parseInt(item.getValue()) > 0) {
                        newWeightMap.put(item.getKey(), item.getValue());
                    }
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            String[] orders = null;
            // order is a comma list of network names indexed by the per-type request count.
            if (!TextUtils.isEmpty(order)) {
                orders = order.split(",");
            }

            if (newWeightMap.size() == 0) {
                return null;
            }

            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " ad_flow_ctrl = " + AdConfig2.getInstance().flowCtrl);
            // flowCtrl 1 tries the order entry first, then price, then a weighted draw. Any other
            // value tries price first, then the order entry if the order list is not used up, else
            // a weighted draw. Either way a final scan through getAdWeightData follows.
            if (AdConfig2.getInstance().flowCtrl == 1) {
                // The order list is used while its length is at least the request count: with
                // three names the first three requests use it and the fourth moves on. A null
                // count means no request has been counted yet.
                if (orders != null && (orderCounts.get(adType) == null || orders.length >= orderCounts.get(adType))) {
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is " + layer.name + ", find order adData, length of orderArray = " + orders.length);
                    adData = getOrderedAd(newWeightMap, orders, adType, position);
                    AdResult2 effectiveAd = isAdEffective(platEffectList, adData, adType, position, layer.name);
                    if (effectiveAd != null) {
                        if (DebugLog.isEnabled())
                            DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is " + layer.name + ", adData of name = " + effectiveAd.name + " from order is selected!");
                        return effectiveAd;
                    }

                    // Price is tried when the order entry is not effective. getAdByPrice admits
                    // only sources effective in this layer, apart from the bidding source, which
                    // getAdDataWithPrice treats specially, so its result is returned without a
                    // further check.
                    adData = getAdByPrice(newWeightMap, platEffectList, adType, position, layer.name, layer.order);
                    if (adData != null) {
                        if (DebugLog.isEnabled())
                            DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is " + layer.name + ", adData of name = " + adData.name + " from price is selected!");
                        return adData;
                    }
                } else {
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is " + layer.name + ", order is over, start find adData from price!");
                    adData = getAdByPrice(newWeightMap, platEffectList, adType, position, layer.name, layer.order);
                    if (adData != null) {
                        if (DebugLog.isEnabled())
                            DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is " + layer.name + ", adData of name = " + adData.name + " from price is selected!");
                        return adData;
                    }
                }

                if (DebugLog.isEnabled())
                    DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is " + layer.name + ", has no ad is effective with price! start find ad from weight!");
                // Reached when order and price both failed; the weighted draw is checked for
                // effectiveness too.
                adData = getWeightedAd(newWeightMap, adType, position);
                AdResult2 effectiveAd = isAdEffective(platEffectList, adData, adType, position, layer.name);
                if (effectiveAd != null) {
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is " + layer.name + ", adData of name = " + effectiveAd.name + " from weight is selected!");
                    return effectiveAd;
                }

            } else {
                adData = getAdByPrice(newWeightMap, platEffectList, adType, position, layer.name, layer.order);
                if (adData != null) {
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is " + layer.name + ", adData of name = " + adData.name + " from price is selected!");
                    return adData;
                }

                if (DebugLog.isEnabled())
                    DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is " + layer.name + ", has no ad is effective with price!");
                // In this mode the order entry is a second choice after price, and a used-up order
                // list goes to the weighted draw instead.
                if (orders != null && (orderCounts.get(adType) == null || orders.length >= orderCounts.get(adType))) {
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is " + layer.name + ", find order adData, length of orderArray = " + orders.length);
                    adData = getOrderedAd(newWeightMap, orders, adType, position);
                    AdResult2 effectiveAd = isAdEffective(platEffectList, adData, adType, position, layer.name);
                    if (effectiveAd != null) {
                        if (DebugLog.isEnabled())
                            DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is " + layer.name + ", adData of name = " + effectiveAd.name + " from order is selected!");
                        return effectiveAd;
                    }

                } else {
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is " + layer.name + ", order is over, start find adData from weight! layer.weight = " + layer.weight);
                    adData = getWeightedAd(newWeightMap, adType, position);
                    AdResult2 effectiveAd = isAdEffective(platEffectList, adData, adType, position, layer.name);
                    if (effectiveAd != null) {
                        if (DebugLog.isEnabled())
                            DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is " + layer.name + ", adData of name = " + effectiveAd.name + " from weight is selected!");
                        return effectiveAd;
                    }
                }

            }

            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is " + layer.name + ", this ad is not effective, start find other fill adData!");
            // Last resort: the first network in the sorted weight list with an effective source in
            // this layer, or the self source name.
            adData = getAdWeightData(newWeightMap, platEffectList, adType, position, layer.name);
        } else {
            BaseStrategy baseStrategy = (BaseStrategy) layerItem;
            // Base rules keep weights of 0 in the map; the order and weighted lookups skip such
            // entries themselves.
            Map<String, String> weightValueMap = parseMap(baseStrategy.weight, ",");
            String[] orders = null;
            if (!TextUtils.isEmpty(baseStrategy.order)) {
                orders = baseStrategy.order.split(",");
            }

            // An empty base weight list ends the search with null.
            if (weightValueMap.size() == 0) {
                if (DebugLog.isEnabled())
                    DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is base, no weight found!");
                return null;
            }

            // The same order-length rule as for layers chooses between the order entry and a
            // weighted draw; base rules have no price step.
            if (orders != null && (orderCounts.get(adType) == null || orders.length >= orderCounts.get(adType))) {
                if (DebugLog.isEnabled())
                    DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is base, find order adData, length of orderArray = " + orders.length);
                adData = getOrderedAd(weightValueMap, orders, adType, position);
            } else {
                if (DebugLog.isEnabled())
                    DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is base, order is over, start find adData from weight!layer.weight = " + baseStrategy.weight);
                adData = getWeightedAd(weightValueMap, adType, position);
            }

            if (adData != null) {
                for (AdSource adapter : platEffectList) {
                    if (adapter.getName() == null) {
                        if (DebugLog.isEnabled())
                            DebugLog.debug("AdStrategy" + "adAdapter.getName():" + adapter);
                        continue;
                    }
                    // A base pick is accepted only from a source whose layer name is exactly
                    // "default". This is stricter than isAdEffective, which also takes sources
                    // with no layer name.
                    if (adapter.getName().equals(adData.name) && "default".equals(adapter.getLayerName())) {
                        if (DebugLog.isEnabled())
                            DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is base, adData of name = " + adData.name + " is selected!");
                        return adData;
                    }
                }
            }

            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "getLayerAdData", null, adType, position, " current layer is base, this ad is not effective, start find other fill adData!");
            // Otherwise the sorted weight list is scanned for an effective source in layer
            // "default".
            adData = getAdWeightData(weightValueMap, platEffectList, adType, position, "default");
        }

        return adData;
    }

    /**
     * 计算权重获取广告id，选中 fbidding 时开始加载 bidding 广告并返回null
     */
    private AdResult2 getWeightedAd(Map<String, String> weightMap, String adType, String position) {
        // Cumulative draw over positive weights: "a:2,b:0,c:3" totals 5, so draws 0 and 1 pick a
        // and 2 to 4 pick c. HashMap order changes which numbers map to which name but not the
        // odds. A total of 0 gives null, and a non-numeric weight throws to the caller.
        if (DebugLog.isEnabled())
            DebugLog.log(AdStrategy.class.getSimpleName(), "getCalculateWeightData", null, adType, position, " weightValueMap = " + weightMap.toString());
        AdResult2 adData = new AdResult2();
        int weight = 0; //总权重
        for (Map.Entry<String, String> item : weightMap.entrySet()) {
            int tempWeight = Integer.parseInt(item.getValue());
            if (tempWeight > 0)
                weight = tempWeight + weight;
        }
        if (weight > 0) {
            int ranNum = new Random().nextInt(weight);
            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "getCalculateWeightData", null, adType, position, " ranNum = " + ranNum);
            int totalWeight = 0;
            for (Map.Entry<String, String> item : weightMap.entrySet()) {
                int tempWeight = Integer.parseInt(item.getValue());
                if (tempWeight <= 0) {
                    continue;
                } else {
                    totalWeight += tempWeight;
                }
                if (totalWeight > ranNum) {
                    adData.name = item.getKey();
                    adData.type = adType;
                    adData.page = position;
                    adData.weight = tempWeight;
                    // Drawing "fbidding" while the bidding source has a price but no ready ad
                    // starts its load and returns null, without drawing again.
                    if ("fbidding".equals(adData.name) && FbBiddingAds.getInstance().getPrice() > 0f && !FbBiddingAds.getInstance().isReady()) {
                        FbBiddingAds.getInstance().loadAd();
                        if (DebugLog.isEnabled())
                            DebugLog.log(AdStrategy.class.getSimpleName(), "getCalculateWeightData", null, adType, position, " fbidding is selected,start load ad!");
                        return null;
                    }
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "getCalculateWeightData", null, adType, position, " according to Calculate adName = " + adData.name);
                    return adData;
                }
            }
        }

        return null;
    }

    /**
     * 按照order顺序获取广告，计数从1开始
     */
    private AdResult2 getOrderedAd(Map<String, String> map, String[] orders, String adType, String position) {
        // Takes the order name at position count-1: order "a,b,c" with count 2 gives b. It is used
        // only if the weight map lists it with a positive weight, and a count past the end gives
        // null.
        AdResult2 adData = null;
        int adOrderCount = orderCounts.get(adType) == null ? 1 : orderCounts.get(adType);
        if (orders.length >= adOrderCount) {
            if (map.containsKey(orders[adOrderCount - 1]) && Integer.parseInt(map.get(orders[adOrderCount - 1])) > 0) {
                adData = new AdResult2();
                adData.name = orders[adOrderCount - 1];
                adData.type = adType;
                adData.weight = Integer.parseInt(map.get(orders[adOrderCount - 1]));
            } else {
                if (DebugLog.isEnabled())
                    DebugLog.log(AdStrategy.class.getSimpleName(), "getOrderAdDataByWeight", null, adType, position, " order, weight not contains " + orders[adOrderCount - 1]);
            }
            if (!"home".equals(position) && DebugLog.isEnabled()) {
                DebugLog.log(AdStrategy.class.getSimpleName(), "getOrderAdDataByWeight", null, adType, position, " order, orderCount = " + adOrderCount + " and the order of ad name = " + orders[adOrderCount - 1]);
            }
        }


        // The same bidding rule as in the weighted draw: a priced but unready bidding source is
        // loaded and nothing is returned.
        if (adData != null && "fbidding".equals(adData.name) && FbBiddingAds.getInstance().getPrice() > 0f && !FbBiddingAds.getInstance().isReady()) {
            FbBiddingAds.getInstance().loadAd();
            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "getOrderAdDataByWeight", null, adType, position, " order, current ad is fbidding, fbidding start load");
            adData = null;
        }
        return adData;
    }


    /**
     * 按照权重列表查找当前层中有效的广告
     */
    private AdResult2 getAdWeightData(Map<String, String> weightMap, List<AdSource> platAdList, String adType, String position, String layerName) {
        // An empty layer name gives null.
        if (TextUtils.isEmpty(layerName)) {
            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "getAdWeightData", null, adType, position, " layerName = null");
            return null;
        }
        try {
            // Networks are tried in AdWeightComparator order, and the first with an effective
            // source in this layer wins. The name "fineadboost" is accepted without a source
            // match, though only when the effective list is not empty, since the test runs inside
            // the source loop.
            List<AdResult2> fillList = buildWeightAdList(weightMap, adType, position);
            for (AdResult2 fill : fillList) {
                for (AdSource adAdapter : platAdList) {
                    if ("fineadboost".equals(fill.name) || (adAdapter.getName().equals(fill.name) && layerName.equals(adAdapter.getLayerName()))) {
                        if (DebugLog.isEnabled())
                            DebugLog.log(AdStrategy.class.getSimpleName(), "getAdWeightData", null, adType, position, " AdData filled, name = " + fill.name + " layName = " + layerName);
                        return fill;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return null;
    }


    /**
     * Picks the layer to search first. Without rule weights, the layer list is sorted in place by
     * LayerItemComparator and its first item taken.
     */
    private LayerItem getLayerByWeight(LayerStrategy layer) {
        LayerItem layerItem = null;
        if (layer != null && layer.layers != null && layer.layers.size() != 0) {
            try {

                int weight = 0; //总权重
                String layerWeight = layer.weight;
                if (TextUtils.isEmpty(layerWeight)) {
                    Collections.sort(layer.layers, new LayerItemComparator(this));
                    layerItem = layer.layers.get(0);
                    layerItem.index = 0;
                } else {
                    // With weights, a cumulative draw over the positive layer weights picks a
                    // name. If that name has no matching layer, the next positive entry in
                    // iteration order is tried, since its running total also exceeds the draw.
                    // Null comes back when nothing matches.
                    Map<String, String> layerWeightMap = parseMap(layerWeight, ",");
                    for (Map.Entry<String, String> item : layerWeightMap.entrySet()) {
                        if (Integer.parseInt(item.getValue()) > 0) {
                            weight = Integer.parseInt(item.getValue()) + weight;
                        }
                    }

                    if (weight > 0) {
                        if (DebugLog.isEnabled())
                            DebugLog.log(AdStrategy.class.getSimpleName(), "getLayer", null, null, null, " get layer，weight total = " + weight + " weight = " + layerWeight);
                        int ranNum = new Random().nextInt(weight);
                        int totalWeight = 0;
                        for (Map.Entry<String, String> item : layerWeightMap.entrySet()) {
                            int tempWeight = Integer.parseInt(item.getValue());
                            if (tempWeight <= 0) {
                                continue;
                            } else {
                                totalWeight += tempWeight;
                            }

                            if (totalWeight > ranNum) {
                                String layerName = item.getKey();
                                if (!TextUtils.isEmpty(layerName)) {
                                    for (LayerItem each : layer.layers) {
                                        if (layerName.equals(each.name)) {
                                            // The chosen item's index field is set to its list
                                            // position, on the stored item itself.
                                            each.index = layer.layers.indexOf(each);
                                            return each;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return layerItem;
    }

    /**
     * Lists only positive weights, sorted by AdWeightComparator; a non-numeric weight throws from
     * the first check, which is outside the inner try.
     */
    private List<AdResult2> buildWeightAdList(Map<String, String> weightValueMap, String
            adType, String position) {
        List<AdResult2> adLst = new ArrayList<>(); //所有定义的广告列表
        if (weightValueMap != null && weightValueMap.size() != 0) {
            for (Map.Entry<String, String> item : weightValueMap.entrySet()) {
                if (Integer.parseInt(item.getValue()) > 0) {
                    AdResult2 adData = new AdResult2();
                    try {
                        adData.name = item.getKey();
                        adData.type = adType;
                        adData.page = position;
                        adData.weight = Integer.parseInt(item.getValue());
                    } catch (Exception e) {
                        adData.weight = 1;
                    }
                    adLst.add(adData);
                }
            }
            Collections.sort(adLst, new AdWeightComparator(this));
        }
        return adLst;
    }

    /**
     * 获取当前层中有价格的有效广告，并按价格选择广告
     */
    private AdResult2 getAdByPrice(Map<String, String> weightMap, List<AdSource> platAdList, String
            adType, String position, String layerId, String layerOrder) {
        // Collects the sources eligible for a price decision. For each network in the weight map,
        // it takes the registry source of this type that is effective, belongs to this layer and
        // has a price above 0.
        if (TextUtils.isEmpty(layerId)) {
            return null;
        }
        List<AdSource> adAdapters = new ArrayList<>();

        for (Map.Entry<String, String> item : weightMap.entrySet()) {
            if ("interstitial".equals(adType)) {
                //添加fbidding 价格

                if (FbBiddingAds.getInstance().getPrice() > 0f && !adAdapters.contains(FbBiddingAds.getInstance())) {
                    adAdapters.add(FbBiddingAds.getInstance());
                }


                InterstitialAdSource adAdapter = AdSourceRegistry.interstitialSources.get(item.getKey());
                if (adAdapter != null && platAdList.contains(adAdapter) && layerId.equals(adAdapter.getLayerName()) && adAdapter.getPrice() > 0f) {
                    adAdapters.add(adAdapter);
                }
            }

            if ("native".equals(adType)) {
                NativeAdSource adAdapter = AdSourceRegistry.nativeSources.get(item.getKey());
                if (adAdapter != null && platAdList.contains(adAdapter) && layerId.equals(adAdapter.getLayerName()) && adAdapter.getPrice() > 0f) {
                    adAdapters.add(adAdapter);
                }
            }

            if ("banner".equals(adType)) {
                BannerAdSource adAdapter = AdSourceRegistry.bannerSources.get(item.getKey());
                if (adAdapter != null && platAdList.contains(adAdapter) && layerId.equals(adAdapter.getLayerName()) && adAdapter.getPrice() > 0f) {
                    adAdapters.add(adAdapter);
                }
            }

            if ("video".equals(adType)) {
                VideoAdSource adAdapter = AdSourceRegistry.videoSources.get(item.getKey());
                if (adAdapter != null && platAdList.contains(adAdapter) && layerId.equals(adAdapter.getLayerName()) && adAdapter.getPrice() > 0f) {
                    adAdapters.add(adAdapter);
                }
            }
        }


        return getAdDataWithPrice(adAdapters, weightMap, adType, position, layerOrder);
    }

    /**
     * 根据价格获取广告，只有一个有价格的广告时返回null
     */
    private AdResult2 getAdDataWithPrice(List<AdSource> adAdapters, Map<String, String> map, String
            adType, String position, String layerOrder) {

        // Needs at least two priced sources; with none or one it returns null, leaving the choice
        // to order and weight.
        if (DebugLog.isEnabled())
            DebugLog.log(AdStrategy.class.getSimpleName(), "getAdDataWithPrice", null, adType, position, " the length of ad Array which has price == " + adAdapters.size());
        AdResult2 adData = null;
        if (adAdapters == null) {
            return null;
        } else if (adAdapters.size() == 0) {
            return null;
        } else {
            adData = new AdResult2();
            Map<String, String> maxPriceMap = new HashMap<>();
            try {
                if (adAdapters.size() > 1) {
                    StringBuilder sb = new StringBuilder();
                    for (AdSource adAdapter : adAdapters) {
                        String adapterName = adAdapter.getName();
                        Float price = adAdapter.getPrice();
                        sb.append(", adName = ").append(adapterName).append(" price = ").append(price);
                    }
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "getAdDataWithPrice", null, adType, position, sb.toString());
                    // After AdSourcePriceComparator sorts the list, the first source's price
                    // counts as the top price. Every source at that price that the weight map
                    // lists joins the tie map, and the first source is added even if the map does
                    // not list it.
                    Collections.sort(adAdapters, new AdSourcePriceComparator(this));
                    Float maxPrice = adAdapters.get(0).getPrice();
                    maxPriceMap.put(adAdapters.get(0).getName(), map.get(adAdapters.get(0).getName()));

                    for (AdSource each : adAdapters) {
                        if (each.getPrice().floatValue() == maxPrice.floatValue() && map.containsKey(each.getName())) {
                            maxPriceMap.put(each.getName(), map.get(each.getName()));
                        }
                    }
                    if (DebugLog.isEnabled())
                        DebugLog.log(AdStrategy.class.getSimpleName(), "getAdDataWithPrice", null, adType, position, " the length of maxPriceMap = " + maxPriceMap.size());

                    // A single top source is returned directly unless it is "fbidding". In that
                    // case its load is started and the next source is used, with ties at that
                    // second price resolved by getAdDataWhenPriceEqual. With exactly two sources,
                    // the second is taken without a tie check.
                    if (maxPriceMap.size() == 1) {
                        if ("fbidding".equals(adAdapters.get(0).getName())) {
                            FbBiddingAds.getInstance().loadAd();
                            if (DebugLog.isEnabled())
                                DebugLog.log(AdStrategy.class.getSimpleName(), "getAdDataWithPrice", null, adType, position, " the only ad is Facebook bidding，get the second highest priceMap");
                            // With prices fbidding 3.0, A 1.5, B 1.5 and C 1.0, and A and B in the
                            // weight map, A and B tie at the second price and go to
                            // getAdDataWhenPriceEqual.
                            if (adAdapters.size() > 2) {
                                Float secondMaxPrice = adAdapters.get(1).getPrice(); //第二高的价格
                                Map<String, String> secondMaxPriceMap = new HashMap<>();
                                secondMaxPriceMap.put(adAdapters.get(1).getName(), map.get(adAdapters.get(1).getName()));

                                for (AdSource each : adAdapters) {
                                    if (each.getPrice().floatValue() == secondMaxPrice.floatValue() && map.containsKey(each.getName())) {
                                        secondMaxPriceMap.put(each.getName(), map.get(each.getName()));
                                    }
                                }
                                if (DebugLog.isEnabled())
                                    DebugLog.log(AdStrategy.class.getSimpleName(), "getAdDataWithPrice", null, adType, position, " the length of second highest priceMap = " + secondMaxPriceMap.size());
                                if (secondMaxPriceMap.size() == 1) {
                                    adData.name = adAdapters.get(1).getName();
                                    adData.type = adType;
                                    adData.page = position;
                                } else {
                                    adData = getAdDataWhenPriceEqual(secondMaxPriceMap, adType, position, layerOrder);
                                }
                            } else {
                                adData.name = adAdapters.get(1).getName();
                                adData.type = adType;
                                adData.page = position;
                            }
                        } else {
                            adData.name = adAdapters.get(0).getName();
                            adData.type = adType;
                            adData.page = position;
                        }
                        return adData;
                    }
                    // Several sources share the top price: the bidding source is removed and the
                    // tie is broken by order, then by weight.
                    maxPriceMap.remove("fbidding");
                    return getAdDataWhenPriceEqual(maxPriceMap, adType, position, layerOrder);
                }
                if (adAdapters.size() == 1 && DebugLog.isEnabled()) {
                    DebugLog.log(AdStrategy.class.getSimpleName(), "getAdDataWithPrice", null, adType, position, " adName = " + adAdapters.get(0).getName() + " price = " + adAdapters.get(0).getPrice());
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            // Reached with one priced source or after an exception; both give null.
            adData = null;
        }
        return adData;
    }

    /**
     * 当价格相等时根据order顺序启动，order没有定义按照权重
     */
    private AdResult2 getAdDataWhenPriceEqual(Map<String, String> map, String
            adType, String position, String layerOrder) {
        // While the order list covers the request count, the name at that position wins if it is
        // among the tied sources: order "b,a" with count 1 picks b if b is tied.
        AdResult2 adResult = new AdResult2();
        if (!TextUtils.isEmpty(layerOrder)) {
            String[] orders = layerOrder.split(",");
            int adOrderCount = orderCounts.get(adType) == null ? 1 : orderCounts.get(adType);
            if (orders.length >= adOrderCount) {
                if (DebugLog.isEnabled())
                    DebugLog.log(AdStrategy.class.getSimpleName(), "getAdDataWhenPriceIsEqual", null, adType, position, " current layerOrder = " + orders[adOrderCount - 1]);
                for (Map.Entry<String, String> item : map.entrySet()) {
                    if (item.getKey().equals(orders[adOrderCount - 1])) {
                        adResult.name = item.getKey();
                        adResult.type = adType;
                        adResult.page = position;
                        return adResult;
                    }
                }
            } else { //order 已滚动完成，根据权重获取广告
                if (DebugLog.isEnabled())
                    DebugLog.log(AdStrategy.class.getSimpleName(), "getAdDataWhenPriceIsEqual", null, adType, position, " current excess layerOrder is over!");
            }
        } else {
            if (DebugLog.isEnabled())
                DebugLog.log(AdStrategy.class.getSimpleName(), "getAdDataWhenPriceIsEqual", null, adType, position, " current layerOrder is not found!");
        }
        // Otherwise, including when the order is used up or missing, a weighted draw over the tied
        // entries decides, and a draw with no name gives null.
        adResult = getWeightedAd(map, adType, position);
        if (adResult == null || TextUtils.isEmpty(adResult.name)) {
            return null;
        }
        return adResult;
    }


    /**
     * Only interstitials use bidding; the bidding source's own name is returned when it holds a
     * ready ad, otherwise null.
     */
    private AdResult2 getFbiddingAd(String adType, String position) {
        AdResult2 adData = new AdResult2();
        if ("interstitial".equals(adType) && FbBiddingAds.getInstance().isReady()) {
            adData.name = FbBiddingAds.getInstance().getName();
            adData.type = adType;
            adData.page = position;
        }
        return TextUtils.isEmpty(adData.name) ? null : adData;
    }


}
