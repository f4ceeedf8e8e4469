/*
 * Thin static facade a host app calls from its activity lifecycle and UI code, turning each call
 * into calls on the SDK's agent classes. onCreate wires everything up: it initializes the data
 * agent, starts both ad stacks, and registers an update callback that later re-initializes
 * TaskAgent, SelfAgent and one ad stack chosen by PluginConstants.adMode. Settings split in three
 * ways: some go to both SelfAgent and TaskAgent, some to both ad stacks, and some to only one of
 * them. The shared state lives in other classes: PluginConstants.adMode, AppHelper.application and
 * static listener fields on SelfAgent and TaskAgent.
 */
package com.prirara.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.prirara.lib.util.DebugLog;
import com.prirara.lib.adboost.SelfAgent;
import com.prirara.lib.adboost.model.NativeAdData;
import com.prirara.lib.ads.AdManager;
import com.prirara.lib.ads.model.CustomAdData;
import com.prirara.lib.ads.model.AdConfig2;
import com.prirara.lib.data.DataAgent;
import com.prirara.lib.data.model.PurchaseData;
import com.prirara.lib.data.analysis.PurchaseCallBack;
import com.prirara.lib.nads.adapter.facebook.FacebookBannerManager;
import com.prirara.lib.nads.AdsAgent;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.plugin.AppContext;
import com.prirara.lib.plugin.PluginConstants;
import com.prirara.lib.plugin.UpdateCallback;
import com.prirara.lib.task.TaskAgent;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static entry point for the host app. Every call forwards to SelfAgent, TaskAgent, DataAgent,
 * AppContext or one of two ad stacks. Ad calls branch on PluginConstants.adMode, read at call
 * time: 1 routes to com.prirara.lib.nads.AdsAgent, and any other value routes to AdManager. Message
 * strings are built only inside DebugLog.isDebug() checks, so non-debug runs skip the string
 * concatenation.
 */
public class SDKAgent {
	public static final String TYPE_AUTODOWN = "autodown";
	public static final String TYPE_BANNER = "banner";
	public static final String TYPE_ICON = "icon";
	public static final String TYPE_INTERSTITIAL = "interstitial";
	public static final String TYPE_NATIVE = "native";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_TASK = "task";
	public static final String TYPE_OFFER = "offer";
	public static final String TYPE_MORE = "more";
	public static final String TYPE_PUSH ="push";
	public static final String TYPE_DEFAULT = "default";
	public static final String TYPE_GIFT = "gift";
	public static final String TYPE_SELFNATIVE = "selfnative";
	/**
	 * Values for the taskType argument of showInterstitial; SHOW_NONE (0) is what the overloads
	 * without a taskType pass.
	 */
	public static final int SHOW_NONE = 0;
	public static final int SHOW_BEFORE = 1;
	public static final int SHOW_AFTER =2;

	public static final String PAGE_LOADING = "loading";
	public static final String PAGE_MAIN = "main";
	public static final String PAGE_GIFT = "gift";
	public static final String PAGE_PAUSE =  "pause";
	public static final String PAGE_HOME = "home";
	public static final String PAGE_SWITCHIN = "switchin";
	public static final String PAGE_EXIT = "exit";
	public static final String PAGE_APPOUT = "appout";
    public static final String PAGE_SUCCESS = "success";
    public static final String PAGE_FAIL = "failed";

	/**
	 * TASK_ALL (0) is the task type used by showOffer() and hasOffer() when the caller gives none.
	 */
	public static final int TASK_INSTALL = 1;
	public static final int TASK_ALL = 0;
	public static final int TASK_FOLLOW = 2;
	



	/**
	 * Should run before the other calls here, since it is the only method that initializes
	 * DataAgent, SelfAgent and both ad stacks.
	 */
	public static void onCreate(Activity activity){
		DebugLog.logMethod("onCreate");
		// The callback uses AppHelper.application rather than the activity, and on each call it
		// re-runs TaskAgent and SelfAgent initialization before re-initializing an ad stack.
		AppContext.registerUpdate(activity, new UpdateCallback() {
			@Override
			public void onCall() {
				if(DebugLog.isDebug())DebugLog.logMessage("call update data");
				TaskAgent.initData(AppHelper.application);
				SelfAgent.initData(AppHelper.application);
				// adMode is read when the callback fires, not at registration, so it picks the
				// stack that matches the mode current at that moment.
				if(PluginConstants.adMode==1) {
					AdsAgent.init(AppHelper.application);
				} else {
					AdManager.init(AppHelper.application);
				}
			}
		});
		// With a null activity the stored application is used for DataAgent, but SelfAgent,
		// AdManager, AdsAgent and DataAgent.onCreate below still receive the null activity.
		Application application = activity != null ? activity.getApplication() : AppHelper.application;
		// DataAgent.initData runs before DataAgent.onCreate at the end, so the data agent is set
		// up before it sees the activity.
		DataAgent.initData(application);
		SelfAgent.onCreate(activity);
		// Both ad stacks are initialized here whatever adMode is; only the update callback chooses
		// between them.
		AdManager.init(activity);
		AdsAgent.init(activity);
		DataAgent.onCreate(activity);
	}

	/**
	 * AppContext is resumed first, then SelfAgent, both ad stacks and DataAgent.
	 */
	public static void onResume(Activity activity){
		DebugLog.logMethod("onResume");
		AppContext.onResume(activity);
        SelfAgent.onResume(activity);
		AdManager.onResume(activity);
		AdsAgent.onResume(activity);
		DataAgent.onResume(activity);
	}

	/**
	 * SelfAgent, which onResume notifies, gets no call here.
	 */
	public static void onPause(Activity activity) {
		AppContext.onPause(activity);
		AdManager.onPause(activity);
		AdsAgent.onPause(activity);
		DataAgent.onPause(activity);
	}
	/**
	 * TaskAgent is notified only on destroy; DataAgent gets no destroy call, unlike the other
	 * lifecycle methods.
	 */
	public static void onDestroy(Activity activity){
		AppContext.onDestroy(activity);
		TaskAgent.onDestroy(activity);
		SelfAgent.onDestroy(activity);
		AdManager.onDestroy(activity);
		AdsAgent.onDestroy(activity);
	}
	
	/**
	 * Only the string "1" triggers a reload; null does nothing and any other value only logs, in
	 * debug mode, that reload is closed.
	 */
	public static void reFacebookBanner(String bannerLoad) {
		if(bannerLoad!=null){
			if("1".equals(bannerLoad)){
				// The load is posted to AppContext.mainHandler, so it runs on the main looper
				// whatever thread calls this.
				AppContext.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						FacebookBannerManager.getInstance().load();
					}
				});
				// isLoaded is read right after posting, so when this runs on the main thread it
				// reflects the state before the posted load has run.
				boolean loaded = FacebookBannerManager.getInstance().isLoaded();
				if (!loaded) {
					if(DebugLog.isDebug())DebugLog.logMessage("Set FacebookBanner load :"+loaded);
				}
			}else{
				if(DebugLog.isDebug())DebugLog.logMessage("FacebookBanner reload is closed");
			}
		}
	}

	public static void showInterstitialGift(String adPlace) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("showInterstitialGift");
			DebugLog.logMessage("showInterstitialGift page=" + adPlace);
		}
		if(PluginConstants.adMode==1){
			AdsAgent.showInterstitialGift(adPlace);
		}else{
			AdManager.showInterstitialGift(adPlace);
		}
	}

	public static boolean hasInterstitialGift(String adPlace) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("hasInterstitialGift");
			DebugLog.logMessage("hasInterstitialGift page=" + adPlace);
		}
		return PluginConstants.adMode == 1 ? AdsAgent.hasInterstitialGift(adPlace) : AdManager.hasInterstitialGift(adPlace);
	}

	/**
	 * Both this overload and the one it calls log, so a debug run shows two showInterstitial
	 * entries for one call.
	 */
	public static void showInterstitial(String adPlace) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("showInterstitial");
			DebugLog.logMessage("showInterstitial page=" + adPlace);
		}
		showInterstitial(adPlace, SHOW_NONE);
	}

	/**
	 * taskType reaches AdManager only; with adMode 1 AdsAgent receives just the place.
	 */
	public static void showInterstitial(String adPlace, int taskType) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("showInterstitial");
			DebugLog.logMessage("showInterstitial page==>" + adPlace + ",type==>" + taskType);
		}
		if(PluginConstants.adMode==1){
			AdsAgent.showInterstitial(adPlace);
		}else{
			AdManager.showInterstitial(adPlace,taskType);
		}
	}

	public static void showInterstitial(boolean immediate, int initDelay, String adPlace) {
		showInterstitial(immediate, initDelay, adPlace, SHOW_NONE);
	}

	/**
	 * The debug labels differ from the parameter names: immediate is logged as isGap and initDelay
	 * as startpos.
	 */
	public static void showInterstitial(boolean immediate, int initDelay, String adPlace, int taskType) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("showInterstitial");
			DebugLog.logMessage("isGap=" + immediate);
			DebugLog.logMessage("startpos=" + initDelay);
			DebugLog.logMessage("showInterstitial page=" + adPlace);
			DebugLog.logMessage("type=" + taskType);
		}
		if(PluginConstants.adMode==1){
			// AdsAgent.showInterstitialAd takes one more int than AdManager's version, given 0
			// here between initDelay and the place.
			AdsAgent.showInterstitialAd(immediate,initDelay,0,adPlace,taskType);
		}else {
			AdManager.showInterstitialAd(immediate, initDelay, adPlace, taskType);
		}
	}

	/**
	 * The place is logged twice in debug mode, once with the method name and once alone.
	 */
	public static boolean hasInterstitial(String adPlace) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("hasInterstitial");
			DebugLog.logMessage("hasInterstitial page=" + adPlace);
			DebugLog.logMessage("page=" + adPlace);
		}
		return PluginConstants.adMode==1 ? AdsAgent.hasInterstitial(adPlace) : AdManager.hasInterstitial(adPlace);
	}

	public static void showVideo(String adLocation) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("showVideo");
			DebugLog.logMessage("showVideo page=" + adLocation);
		}
		if (PluginConstants.adMode == 1) {
			AdsAgent.showVideo(adLocation);
		}else{
			AdManager.showVideo(adLocation);
		}
	}

	public static boolean hasVideo(String adLocation) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("hasVideo");
			DebugLog.logMessage("hasVideo page=" + adLocation);
		}
		return PluginConstants.adMode==1 ? AdsAgent.hasVideo(adLocation) : AdManager.hasVideo(adLocation);
	}

	/**
	 * Debug output labels gravity as x and adId as y, so search logs by those labels.
	 */
	public static void showNative(Activity activity,int width,int height,int gravity,int adId,String adLocation) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("showNative");
			DebugLog.logMessage("width=" + width);
			DebugLog.logMessage("height=" + height);
			DebugLog.logMessage("x=" + gravity);
			DebugLog.logMessage("y=" + adId);
			DebugLog.logMessage("showNative page=" + adLocation);
		}
		if(PluginConstants.adMode==1){
			AdsAgent.showNative(activity,width,height,gravity,adId,adLocation);
		}else {
			AdManager.showNative(activity, width, height, gravity, adId, adLocation);
		}
	}

	/**
	 * Fills a caller-supplied ViewGroup instead of placing the ad by size and gravity on an
	 * activity.
	 */
	public static void showNative(ViewGroup viewGroup, int adId,String adLocation) {
		if(DebugLog.isDebug()) {
			DebugLog.logMethod("showNative");
			DebugLog.logMessage("showNative type=" + adId +"; page="+adLocation);
		}
		if(PluginConstants.adMode==1){
			AdsAgent.showNativeInto(viewGroup, adId, adLocation);
		}else {
			AdManager.showNativeInto(viewGroup, adId, adLocation);
		}
	}

	/**
	 * logMethod runs without the isDebug guard; it gets only a constant string, so no
	 * concatenation happens in release runs.
	 */
	public static void hideNative(Activity activity){
		DebugLog.logMethod("hideNative");
		if(PluginConstants.adMode==1){
			// AdsAgent hides natives without the activity, while AdManager gets it.
			AdsAgent.hideNative();
		}else {
			AdManager.hideNative(activity);
		}
	}

	public static void hideInterstitial(Activity activity){
		DebugLog.logMethod("hideInterstitial");
		if(PluginConstants.adMode==1){
			AdsAgent.hideInterstitial();
		}else {
			AdManager.hideInterstitial(activity);
		}
	}
	/**
	 * Always queries AdManager, whatever adMode is; only the one-argument overload below branches
	 * on the mode.
	 */
	public static boolean hasNative(int adId,String adLocation) {
		if(DebugLog.isDebug()) {
			DebugLog.logMethod("hasNative");
			DebugLog.logMessage("type=" + adId);
			DebugLog.logMessage("hasNative page=" + adLocation);
		}
		return AdManager.hasNative(adId,adLocation);
	}

	public static boolean hasNative(String adLocation){
		if(DebugLog.isDebug()) {
			DebugLog.logMethod("hasNative");
			DebugLog.logMessage("hasNative page="+adLocation);
		}
		return PluginConstants.adMode==1 ? AdsAgent.hasNative(adLocation) : AdManager.hasNative(adLocation);
	}

	public static void showBanner(Activity activity, int gravity) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("showBanner");
			DebugLog.logMessage("showBanner gravity==>" + gravity);
		}
		if(PluginConstants.adMode==1){
			AdsAgent.showBanner(activity,gravity);
		}else {
			AdManager.showBanner(activity, gravity);
		}
	}

	/**
	 * Overload without gravity; each stack has a matching one-argument showBanner.
	 */
	public static void showBanner(Activity activity){
		DebugLog.logMethod("showBanner");
		if(PluginConstants.adMode==1){
			AdsAgent.showBanner(activity);
		}else {
			AdManager.showBanner(activity);
		}
	}

	public static boolean hasBanner(String adLocation){
		if(DebugLog.isDebug()) {
			DebugLog.logMethod("hasBanner");
			DebugLog.logMessage("hasBanner page="+adLocation);
		}
		return PluginConstants.adMode==1 ? AdsAgent.hasBanner(adLocation) : AdManager.hasBanner(adLocation);
	}

	public static void hideBanner(Activity activity){
		DebugLog.logMethod("hideBanner");
		if(PluginConstants.adMode==1){
			AdsAgent.hideBanner(activity);
		}else {
			AdManager.hideBanner(activity);
		}
	}
	/**
	 * Exit, icon, offer, more, push and task calls below go to SelfAgent alone and ignore adMode.
	 */
	public static void showExit(Activity activity, ExitListener listener){
		DebugLog.logMethod("showExit");
		SelfAgent.showExit(activity, listener);
	}
	public static void hideIcon(Activity activity){
		DebugLog.logMethod("hideIcon");
		SelfAgent.hideIcon(activity);
	}
	
	/**
	 * As with showNative, gravity is logged as x and adId as y.
	 */
	public static void showIcon(Activity activity, int width, int height, int gravity, int adId,IconClickListener listener){
		if(DebugLog.isDebug()) {
			DebugLog.logMethod("showIcon");
			DebugLog.logMessage("showIcon width=" + width+",height="+height+",x="+gravity+",y="+adId);
		}
		SelfAgent.showIcon(activity, width, height, gravity, adId,listener);
	}

	public static boolean hasIcon() {
		DebugLog.logMethod("hasIcon");
		return SelfAgent.hasIcon();
	}

	public static void iconClick(){
		DebugLog.logMethod("iconClick");
		SelfAgent.iconClick();
	}
	
	/**
	 * Chain of defaults: showOffer() passes TASK_ALL, showOffer(int) passes a null entry type, and
	 * only the three-argument form calls SelfAgent.
	 */
	public static void showOffer() {
		showOffer(TASK_ALL);
	}

	public static void showOffer(int taskType) {
		showOffer(taskType, null);
	}

	public static void showOffer(int taskType, String entryType) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("showOffer");
			DebugLog.logMessage("showOffer tasktype==>" + taskType);
			DebugLog.logMessage("showOffer entertype==>" + entryType);
		}
		SelfAgent.showOffer(taskType, entryType);
	}


	/**
	 * Logs its own method name before delegating, so debug runs show hasOffer twice.
	 */
	public static boolean hasOffer() {
		DebugLog.logMethod("hasOffer");
		return hasOffer(TASK_ALL);
	}

	public static boolean hasOffer(int taskType) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("hasOffer");
			DebugLog.logMessage("hasOffer tasktype==>" + taskType);
		}
		return SelfAgent.hasOffer(taskType);
	}

	/**
	 * isFirstOffer is passed on but not logged; the three-argument overload below logs it under
	 * the label isShowTaskList.
	 */
	public static boolean hasOffer(int taskType, boolean isFirstOffer) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("hasOffer");
			DebugLog.logMessage("hasOffer tasktype==>" + taskType);
		}
		return SelfAgent.hasOffer(taskType, isFirstOffer);
	}
	/**
	 * location is logged under the label locationType.
	 */
	public static boolean hasOffer(int taskType, boolean isFirstOffer, String location) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("hasOffer");
			DebugLog.logMessage("hasOffer tasktype==>" + taskType +" isShowTaskList:"+isFirstOffer+" locationType:"+location);
		}
		return SelfAgent.hasOffer(taskType, isFirstOffer, location);
	}
	
	public static void showMore(){
		DebugLog.logMethod("showMore");
		SelfAgent.showMore();
	}
	
	public static boolean hasMore(){
		DebugLog.logMethod("hasMore");
		return SelfAgent.hasMore();
	}

	public static void showPush(Context context) {
		DebugLog.logMethod("showPush");
		SelfAgent.showPush(context);
	}

	public static boolean hasFollowTask() {
		DebugLog.logMethod("hasFollowTask");
		return SelfAgent.hasFollowTask();
	}

	public static boolean hasTask(String pkgName) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("hasTask");
			DebugLog.logMessage("hasTask feature==>" + pkgName);
		}
		return SelfAgent.hasTask(pkgName);
	}

	public static void clickTask(String pkgName, int coins) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("clickTask");
			DebugLog.logMessage("clickTask feature==>" + pkgName + ",coins==>" + coins);
		}
		SelfAgent.clickTask(pkgName, coins);
	}

	public static NativeAdData getNativeAdData(String location) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("getNativeAdData");
			DebugLog.logMessage("getNativeAdData page==>" + location);
		}
		return SelfAgent.getNativeAdData(location);
	}

	public static NativeAdData getNativeAdData() {
		DebugLog.logMethod("getNativeAdData");
		return SelfAgent.getNativeAdData();
	}

	/**
	 * count is passed unchanged; the size of the returned list is decided by SelfAgent.
	 */
	public static List<NativeAdData> getSelfNativeAdData(String type, int count) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("getSelfNativeAdData");
			DebugLog.logMessage("getSelfNativeAdData entry==>" + type + ",size==>" + count);
		}
		return SelfAgent.getSelfNativeAdData(type, count);
	}

	/**
	 * Sent to both SelfAgent and TaskAgent so that both stop showing coins.
	 */
	public static void setOfferNotShowCoins(){
		DebugLog.logMethod("setOfferNotShowCoins");
		SelfAgent.setOfferNotShowCoins();
		TaskAgent.setOfferNotShowCoins();
	}

	/**
	 * The TaskAgent-only setters from here to setTaskListHead skip all logging.
	 */
	public static void setRewardsIcon(String icon) {
		TaskAgent.setRewardsIcon(icon);

	}

	public static void setRewards(String type, String result, String desc, int count, float cash) {
		TaskAgent.setRewards(type, result, desc, count, cash);

	}

	public static void setRewardsCount(int count) {
		TaskAgent.setRewardsCount(count);
	}

	public static void isOpenTaskRemindDialog(boolean isShowDialog) {
		TaskAgent.isOpenRemindDialog(isShowDialog);
	}

	public static void setTaskListHead(String des, String btnStr, String taskTitle) {
		TaskAgent.setTaskListHead(des, btnStr, taskTitle);
	}


	public static float getCoinCurrency() {
		DebugLog.logMethod("getCoinCurrency");
		return SelfAgent.getCoinCurrency();
	}

	/**
	 * Forwarded to both SelfAgent and TaskAgent, so a value such as 100 is the same rate in both;
	 * the getter below reads SelfAgent only.
	 */
	public static void setCoinCurrency(float dollarToCoins) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setCoinCurrency");
			DebugLog.logMessage("setCoinCurrency exchange==>" + dollarToCoins);
		}
		SelfAgent.setCoinCurrency(dollarToCoins);
		TaskAgent.setCoinCurrency(dollarToCoins);
	}

	public static void setPushEnable(boolean enable) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setPushEnable");
			DebugLog.logMessage("setPushEnable enable==>" + enable);
		}
		SelfAgent.setPushEnable(enable);
	}

	/**
	 * Like the rate, the unit is set on both agents so their displays match.
	 */
	public static void setCoinUnit(String coinUnit) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setCoinUnit");
			DebugLog.logMessage("setCoinUnit currencyUnit==>" + coinUnit);
		}
		SelfAgent.setCoinUnit(coinUnit);
		TaskAgent.setCoinUnit(coinUnit);
	}


	/**
	 * Reads the flag from the AppHelper singleton instead of the static application field used
	 * elsewhere.
	 */
	public static boolean isDelay() {
		DebugLog.logMethod("isDelay");
		return AppHelper.getInstance().isDelayed();
	}

	/**
	 * Order matters: DataAgent records the exit and AdsAgent is started before exitApp ends the
	 * app; AdsAgent is started whatever adMode is.
	 */
	public static void exit(Context context){
		DebugLog.logMethod("exit");
		DataAgent.onExit(context);
		AdsAgent.start(context);
		// Unlike the analytics setters, no null check guards AppHelper.application here, so it
		// must be set before exit is called.
		AppHelper.application.exitApp();
	}

	/**
	 * Returns the int count AdConfig2 holds for the place; neither ad stack nor adMode is
	 * consulted.
	 */
	public static int hasVideoOrTask(String adLocation) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("hasVideoOrTask");
			DebugLog.logMessage("hasVideoOrTask page==>" + adLocation);
		}
		return AdConfig2.getInstance().getCount(adLocation);
	}

	public static void showOfferTask() {
		DebugLog.logMethod("showOfferTask");
		SelfAgent.showOfferTask();
	}

	public static void showOfferTask(int taskType) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("showOfferTask");
			DebugLog.logMessage("showOfferTask tasktype==>" + taskType);
		}
		SelfAgent.showOfferTask(taskType);
	}

	/**
	 * Each showOfferTask overload adds one argument and forwards to the SelfAgent overload of the
	 * same shape; none fills in defaults here.
	 */
	public static void showOfferTask(int taskType, String entryType) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("showOfferTask");
			DebugLog.logMessage("showOfferTask tasktype==>" + taskType);
			DebugLog.logMessage("showOfferTask entertype==>" + entryType);
		}
		SelfAgent.showOfferTask(taskType, entryType);
	}

	public static void showOfferTask(int taskType, String entryType, String location) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("showOfferTask");
			DebugLog.logMessage("showOfferTask tasktype==>" + taskType);
			DebugLog.logMessage("showOfferTask entertype==>" + entryType);
			DebugLog.logMessage("showOfferTask locationType==>" + location);
		}
		SelfAgent.showOfferTask(taskType, entryType, location);
	}

	/**
	 * This and the next several setters reach only AdManager, whatever adMode is.
	 */
	public static void setNativeBackgroundColor(int color) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setNativeBackgroundColor");
			DebugLog.logMessage("setNativeBackgroundColor nativeBackgroundColor==>" + color);
		}
		AdManager.setNativeBackgroundColor(color);
	}

	public static void setFacebookTestId(String testId) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setFacebookTestId");
			DebugLog.logMessage("setFacebookTestId fbTestId==>" + testId);
		}
		AdManager.setFacebookTestId(testId);
	}

	public static void setAdmobTestId(String admobTestId) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setAdmobTestId");
			DebugLog.logMessage("setAdmobTestId admobTestId==>" + admobTestId);
		}
		AdManager.setAdmobTestId(admobTestId);
	}

	/**
	 * Set on both stacks so the zone id applies in either ad mode; the debug label is spelled
	 * setUntiyZoneId.
	 */
	public static void setUnityZoneId(String unityZoneId) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setUntiyZoneId");
			DebugLog.logMessage("setUntiyZoneId untiyZoneID==>" + unityZoneId);
		}
		AdsAgent.setUnityZoneId(unityZoneId);
		AdManager.setUnityZoneId(unityZoneId);
	}

	/**
	 * Only AdsAgent receives the interstitial zone id.
	 */
	public static void setUntiyInterstitialZoneId(String unityInterstitialZoneId) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setUntiyInterstitialZoneId");
			DebugLog.logMessage("setUntiyInterstitialZoneId unityInterstitialZoneId==>" + unityInterstitialZoneId);
		}
		AdsAgent.setUnityInterstitialZoneId(unityInterstitialZoneId);
	}

	public static void setLevel(int level) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setLevel");
			DebugLog.logMessage("setLevel level==>" + level);
		}
		AdManager.setLevel(level);
	}

	public static void setHomeShowInterstitial(boolean homeShowInterstitial) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setHomeShowInterstitial");
			DebugLog.logMessage("setHomeShowInterstitial homeShowInterstitial==>" + homeShowInterstitial);
		}
		AdManager.setHomeShowInterstitial(homeShowInterstitial);
	}

	/**
	 * AdManager always gets the type; DataAgent sets up Umeng analytics only when
	 * AppHelper.application is already set, so a call made before it exists is not repeated for
	 * DataAgent.
	 */
	public static void setUmengAnalyticsType(int analyticsType) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setUmengAnalyticsType");
			DebugLog.logMessage("setUmengAnalyticsType umengAnalyticsType==>" + analyticsType);
		}
		AdManager.setUmengAnalyticsType(analyticsType);
		if (AppHelper.application != null) DataAgent.initUmAnalytics(AppHelper.application.getApplicationContext(), analyticsType);
	}

	/**
	 * Same pattern as the Umeng setter: AdManager always, DataAgent only once the application is
	 * known.
	 */
	public static void setFacebookAnalytics(boolean analytics) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setFacebookAnalytics");
			DebugLog.logMessage("setFacebookAnalytics analytics==>" + analytics);
		}
		AdManager.setFacebookAnalytics(analytics);
		if (AppHelper.application != null)
			DataAgent.initFbAnalySwitch(AppHelper.application.getApplicationContext(), analytics);
	}

	/**
	 * Has no AdManager counterpart; with no application set, the call changes nothing.
	 */
	public static void setGameAnalytics(boolean analytics) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setGameAnalytics");
			DebugLog.logMessage("setGameAnalytics analytics==>" + analytics);
		}
		if (AppHelper.application != null)
			DataAgent.initGaAnalySwitch(AppHelper.application.getApplicationContext(), analytics);
	}

	public static void setMobvistaRewardId(String mobvistaRewardID) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setMobvistaRewardId");
			DebugLog.logMessage("setMobvistaRewardId mobvistaRewardID==>" + mobvistaRewardID);
		}
		AdManager.setMobvistaRewardId(mobvistaRewardID);
	}

	public static void setScreenDirection(int direction) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setScreenDirection");
			DebugLog.logMessage("setScreenDirection gravity==>" + direction);
		}
		AdManager.setScreenDirection(direction);
	}

	public static void setNoActivity(boolean noActivity) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setNoActivity");
			DebugLog.logMessage("setNoActivity noActivity==>" + noActivity);
		}
		AdManager.setNoActivity(noActivity);
	}

	/**
	 * Registered on both stacks so the listener hears events whichever adMode is active.
	 */
	public static void setAdListener(AdListener adListener) {
		DebugLog.logMethod("setAdListener");
		AdsAgent.setAdListener(adListener);
		AdManager.setAdListener(adListener);
	}


	/**
	 * The no-argument and keyed forms both read from SelfAgent; the key is passed through
	 * unchanged.
	 */
	public static boolean getCheckCtrl() {
		DebugLog.logMethod("getCheckCtrl");
		return SelfAgent.getCheckCtrl();
	}

	public static boolean getCheckCtrl(String key) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("getCheckCtrl");
			DebugLog.logMessage("getCheckCtrl key==>" + key);
		}
		return SelfAgent.getCheckCtrl(key);
	}

	public static boolean getCheckResult() {
		DebugLog.logMethod("getCheckResult");
		return SelfAgent.getCheckResult();
	}

	/**
	 * Asks AppContext to refresh the geo value; getGeo below only returns what AppContext
	 * currently holds.
	 */
	public static void updateGeo() {
		DebugLog.logMethod("updateGeo");
		AppContext.refreshGeo();
	}

	public static String getOnlineParam(String key) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("getOnlineParam");
			DebugLog.logMessage("getOnlineParam key==>" + key);
		}
		return SelfAgent.getOnlineParam(key);
	}

	public static String getGeo() {
		DebugLog.logMethod("getGeo");
		return AppContext.getGeo();
	}

	public static String getAreaCode() {
		DebugLog.logMethod("getAreaCode");
		return AppContext.getAreaCode();
	}

	/**
	 * The guard checks the old debug state before it is changed, so turning debug on does not log
	 * this call and turning it off does.
	 */
	public static void setDebug(boolean isDebug) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setDebug");
			DebugLog.logMessage("setDebug isDebug==>" + isDebug);
		}
		AppContext.setDebug(isDebug);
	}

	public static void exeActiveTaskReward() {
		DebugLog.logMethod("exeActiveTaskReward");
		SelfAgent.exeActiveTaskReward();
	}

	/**
	 * The same listener is stored in two static fields, replacing any earlier one in each; passing
	 * null stores null in both.
	 */
	public static void setTaskActivedListener(TaskActiveListener listener) {
		DebugLog.logMethod("setTaskActivedListener");
		SelfAgent.activeListener = listener;
		TaskAgent.taskActiveListener = listener;

	}

	/**
	 * Stored only on TaskAgent, replacing any earlier rewards listener.
	 */
	public static void setTaskRewardsListener(TaskRewardsSdkListener listener) {
		DebugLog.logMethod("setTaskRewardsListener");
		TaskAgent.rewardsListener = listener;
	}

	public static void setTransparentNavBar(boolean transparent) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("setTransparentNavBar");
			DebugLog.logMessage("setTransparentNavBar transparentNavBar==>" + transparent);
		}
		AdManager.setTransparentNavBar(transparent);
	}

	public static void setFullScreenCtrl(boolean enable) {
		AdManager.setFullScreenCtrl(enable);
	}

	/**
	 * Takes a boxed Boolean and passes it through without a null check.
	 */
	public static void isChildFacebook(Boolean isChild) {
		AdManager.setChildFacebook(isChild);
	}

	/**
	 * Resets only the stack selected by adMode at call time.
	 */
	public static void resetAd(){
		DebugLog.logMethod("resetAd");
		if (PluginConstants.adMode == 1) {
			AdsAgent.resetAd();
		}else {
			AdManager.resetAd();
		}
	}

	/**
	 * Custom ad data comes from AdManager alone, whatever adMode is.
	 */
	public static List<CustomAdData> getCustomAdData(int count) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("getCustomAdData");
			DebugLog.logMessage("getCustomAdData count==>" + count);
		}
		return AdManager.getCustomAdData(count);
	}

	public static List<CustomAdData> getCustomAdData(String adLocation, int count) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("getCustomAdData");
			DebugLog.logMessage("getCustomAdData name==>" + adLocation + ",count==>" + count);
		}
		return AdManager.getCustomAdData(adLocation, count);
	}

	public static void setVersionCheckEnable(boolean enable){
		if(DebugLog.isDebug()){
			DebugLog.logMethod("setVersionCheckEnable");
			DebugLog.logMessage("setVersionCheckEnable versionEnable==>"+enable);
		}
		AdManager.setVersionCheckEnable(enable);
	}

	/**
	 * Same as the full overload with a null callback.
	 */
	public static void verifyPurchase(String orderId, String sku, String token, String devPayload, double price, String currencyCode) {
		verifyPurchase(orderId, sku, token, devPayload, price, currencyCode, null);
	}

	public static void verifyPurchase(String orderId, String sku, String token, String devPayload, double price, String currencyCode, PurchaseCallBack callBack) {
		if (DebugLog.isDebug()) {
			DebugLog.logMethod("verifyPurchase");
			DebugLog.logMessage("orderId =" + orderId + "itemSku = " + sku + ", itemToken = " + token + ", developerPayload = " + devPayload + ", price = " + price + ", priceCurrencyCode = " + currencyCode);
		}
		// The arguments go into PurchaseData in the same order they arrive, then DataAgent
		// verifies it with the given callback.
		PurchaseData data = new PurchaseData(orderId, sku, token, devPayload, price, currencyCode);
		DataAgent.verifyPurchase(data, callBack);
	}

	public static void setTaskFinished(String pkg, boolean finished) {
		TaskAgent.setTaskFinished(pkg, finished);
	}

	/**
	 * The parameters must be a ConcurrentHashMap, not any Map; the event id is marked non-null and
	 * the map nullable.
	 */
	public static void trackEvent(@NonNull String evtId, @Nullable ConcurrentHashMap<String, String> paramsMap) {
		DataAgent.trackEvent(evtId, paramsMap);
	}

	public static void statisticalWindowEvent(String key) {
		TaskAgent.statisticalWindowEvent(key);
	}

	public static void showPolicy() {
		AppContext.showPolicy();
	}

	public static void setGDPRListener(GDPRListener listener) {
		AppContext.setGDPRListener(listener);
	}

	/**
	 * Returns an int from AppContext rather than a boolean; its values are defined there.
	 */
	public static int isEu() {
		return AppContext.isEu();
	}

	public static void autoShowPolicy(boolean isAutoShow) {
		AppContext.autoShowPolicy(isAutoShow);
	}

	public static void setPolicyResult(boolean result) {
		AppContext.setPolicyResult(result);
	}

}
