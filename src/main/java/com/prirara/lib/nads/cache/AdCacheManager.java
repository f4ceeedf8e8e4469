/*
 * Chooses which configured ad candidates of one type should be loaded next, so that the type's
 * pool reaches its target size. getAbleAds reads the candidates from AdConfig2. It then uses
 * collectFilled and removeFinished to count the pool entries that are loading or still valid, and
 * subtracts that count from getCacheSize. The remaining candidates are filtered, ranked, reduced
 * to one per provider name and trimmed to the number needed. A per-type retry counter in
 * retryCountMap, used by needRetry and zeroed by resetRetryTimes, lets a type whose candidates
 * have all failed be tried again. The class is a lazily created singleton reached through
 * getInstance.
 */
package com.prirara.lib.nads.cache;

import android.text.TextUtils;
import android.util.SparseArray;

import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.AdManager;
import com.prirara.lib.nads.items.AdCandidate;
import com.prirara.lib.nads.items.PriorityComparator;
import com.prirara.lib.nads.adapter.AdPoolItem;
import com.prirara.lib.nads.util.CollectionUtil;
import com.prirara.lib.utils.Condition;
import com.prirara.lib.utils.DebugLog;
import com.vungle.warren.Vungle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Finds the ads of a type that still need to be loaded into the cache,
 * based on the configured ads and the current pool filling.
 */
public class AdCacheManager {
	/**
	 * Stores the retry attempts used for each type under the key type + "_hadTry"; needRetry also
	 * reads an allowed count under the bare type key and uses 1 when that key is absent.
	 */
	private HashMap<String, Integer> retryCountMap = new HashMap<String, Integer>(4);
	public PriorityComparator priorityComparator=new PriorityComparator();

	private AdCacheManager() {
	}

	/**
	 * The holder class is initialised on the first getInstance call, so the singleton is created
	 * lazily and only once, through the JVM's class initialisation.
	 */
	private static class InstanceHolder {
		private static final AdCacheManager INSTANCE = new AdCacheManager();
	}

	public static   AdCacheManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/** Get advertising can be used  */
	public  List<AdCandidate> getAbleAds(String adType, List<AdBase> currentFillingCache){
		// Stays null on every early exit and when no candidate qualifies, so callers get null
		// rather than an empty list when nothing should be loaded.
		List<AdCandidate> ableAdsList = null;
		if(TextUtils.isEmpty(adType)){
			if(DebugLog.isDebug())
				DebugLog.log("NGAds_AdCacheManager_ableAds_allAdDatas adType is empty!!!");
			return ableAdsList;
		}
		// Both the config maps and the pool maps are keyed by the String hash of the type.
		int typeHash = adType.hashCode();
		// Get all advertisements in the current candidate list
		if (AdConfig2.getInstance().adsByType == null || !CollectionUtil.containsKey(AdConfig2.getInstance().adsByType, typeHash)) {
			// Type configuration error
			if (DebugLog.isDebug())
				DebugLog.log("NGAds_AdCacheManager_ableAds_allAdDatas is null or has not " + adType);
			return ableAdsList;
		}

		ArrayList<AdCandidate> allAdDatas = AdConfig2.getInstance().adsByType.get(typeHash);
		ArrayList<AdBase> fillingList = new ArrayList<AdBase>(4);
		ArrayList<AdBase> successAdList = new ArrayList<AdBase>(4);

		// Both lists start empty; collectFilled fills them only when the type's pool has entries,
		// so with no pool nothing counts as filled.
		collectFilled(adType, allAdDatas, fillingList, successAdList);

		if (allAdDatas == null || allAdDatas.isEmpty() ) {
			if (DebugLog.isDebug())
				DebugLog.log("NGAds_AdCacheManager_ableAds_" + adType + " ads are null!");
			return ableAdsList;
		}

		if(currentFillingCache==null)
			currentFillingCache = new ArrayList<AdBase>(4);

		// Drops ads that are exhausted, invalid or unfilled from the success and filling lists, so
		// they stop counting against the target.
		removeFinished(adType, successAdList, fillingList);

		// Required number of cache
		int cacheSize=  getCacheSize(adType);
		int currentAdSize = allAdDatas.size();
		int hadFillSize = fillingList.size();
		int hadFailedSize = currentFillingCache.size();
		// With the default target of 2 and one ad loading or valid, needCacheSize is 1; with two
		// or more it is zero or negative and the method returns null.
		int needCacheSize = cacheSize - hadFillSize;
		if(DebugLog.isDebug())
			DebugLog.log("NGAds_AdCacheManager_ableAds_Max_Filled：" + cacheSize+
					"_needCacheNum: "+needCacheSize+"_type: "+adType+
					"_allSize: "+currentAdSize+"_cacheSize: "+hadFillSize+
					"_successSize: "+successAdList.size()+"_failSize: "+hadFailedSize);
		if(needCacheSize<=0)
			return ableAdsList;
		// All ads have failed: retry them if retries are left
		boolean retry = false;
		// All candidates have failed when the failed list is non-empty and as long as the
		// configured list; only then is a retry attempt used, and with none left nothing is
		// returned.
		if (currentFillingCache!=null&& hadFailedSize>0 &&currentAdSize==hadFailedSize) {
			if(needRetry(adType))
				retry = true;
			else{
				if(DebugLog.isDebug())
					DebugLog.log("NGAds_AdCacheManager_ableAds_ReTry Times is over!!!!!!!!"+adType);
				return ableAdsList;
			}
		}
		if (retry) {
			// Clearing the caller's failed list lets the previously failed candidates pass the
			// containsAd check below and be requested again.
			currentFillingCache.clear();
			if(DebugLog.isDebug())
				DebugLog.log("NGAds_AdCacheController_ableAds_ReTry again the load failed ads!!!!!"+adType);
		}
		ableAdsList = new ArrayList<AdCandidate>(needCacheSize);
		
		for (int index = 0; index < currentAdSize; index++) {
			AdCandidate candidate = allAdDatas.get(index);
			// Vungle ads are only usable once the SDK is initialized
			if ("vungle".equals(candidate.name) && !Vungle.isInitialized()) {
				continue;
			}
			boolean platformEnabled = AdStrategyChecker.getInstance().isPlatformEnabled(candidate.type, candidate.name);
			boolean adIdEnabled = AdStrategyChecker.getInstance().isAdIdEnabled(candidate.type,
					candidate.name,
					candidate.adId);
			int maxImp = candidate.current_impressions.max_impressions;
			int hadImp = candidate.current_impressions.had_impressions;
			// A candidate needs an enabled platform and ad id, a condition that matches this type,
			// and impressions left (max 5 with had 5 is excluded); it must also be absent from
			// both the pool and the failed ads.
			if (platformEnabled && adIdEnabled && Condition.matches(candidate.condition,adType)
					&& maxImp>hadImp
					&& !containsAd(fillingList, candidate)
					&& !containsAd(currentFillingCache, candidate)) {

				boolean isSameAdSlot = false;

				// Skips a candidate when any pool entry shares its provider name, so one provider
				// is not loaded twice for this type.
				for (int j = 0; j < hadFillSize; j++) {
					AdBase ads = fillingList.get(j);
					if(candidate.name.equals(ads.name)){
						isSameAdSlot = true;
						break;
					}
				}

				// Exclude advertisements from the same source.
				if (!isSameAdSlot) {
					// The priority is picked on each call from the candidate's priorityList and
					// stored on the candidate, where the comparator reads it.
					candidate.current_priority = PriorityPicker.getInstance().pickPriority(adType,
							candidate.priorityList);
					ableAdsList.add(candidate);
				}
			}
		}

		Collections.sort(ableAdsList, priorityComparator);

		// After sorting, a later entry that shares a name with an earlier one is dropped, so only
		// the highest-ranked ad of each provider remains.
		if (ableAdsList.size() > 1) {
			ArrayList<AdCandidate> exclude = new ArrayList<AdCandidate>(3);
			int size = ableAdsList.size();
			for (int i = 0; i < size; i++) {
				AdCandidate ia = ableAdsList.get(i);
				for (int j = i + 1; j < size; j++) {
					AdCandidate iia = ableAdsList.get(j);
					if (ia.name.equals(iia.name)) {
						exclude.add(iia);
					}
				}
			}
			ableAdsList.removeAll(exclude);
		}

		int fetchLen = ableAdsList.size();
		// Cut out the right amount
		if(fetchLen>needCacheSize){
			// subList returns a view of the sorted list; four eligible ads with needCacheSize 1
			// yield only the top-ranked one.
			ableAdsList = ableAdsList.subList(0, needCacheSize);
		} else if(fetchLen>0&&fetchLen<=needCacheSize){
			// The number of loadable ads is less than needed
		}else{
			ableAdsList = null;
		}
		return ableAdsList;
	}

	/**
	 * Sorts the type's pool items, looked up by the hash of each candidate's name, into
	 * fillingList (loading or still valid) and successAdList (still valid); the lists are cleared
	 * only when the pool has entries.
	 */
	public void collectFilled(String adType, List<AdCandidate> allAdDatas,
			   List<AdBase> fillingList, List<AdBase> successAdList) {
		if (allAdDatas == null || allAdDatas.isEmpty()) {
			return;
		}
		SparseArray<AdPoolItem> hadFillPool = AdManager.getInstance().adaptersByType.get(adType.hashCode());
		if (!CollectionUtil.isEmpty(hadFillPool)) {
			if (fillingList != null) {
				fillingList.clear();
			} else {
				fillingList = new ArrayList<AdBase>(4);
			}
			if (successAdList != null) {
				successAdList.clear();
			} else {
				successAdList = new ArrayList<AdBase>(4);
			}

			int allAdSize = allAdDatas.size();
			for (int index = 0; index < allAdSize; index++) {
				AdCandidate candidate = allAdDatas.get(index);
				AdPoolItem poolItem = hadFillPool.get(candidate.name.hashCode());

				if (poolItem == null) {
					continue;
				}

				// These providers skip the isSameOne check, so any pool item stored under their
				// name counts for the candidate.
				boolean isAdProviderValid = "unityads".equals(candidate.name)
						|| ("video".equals(candidate.type) && "ironsrc".equals(candidate.name))
						|| "vungle".equals(candidate.name);
				// Other providers must still hold this same ad in the pool
				if (!isAdProviderValid && !candidate.isSameOne(poolItem.getAdData())) {
					continue;
				}

				boolean stillValid = AdStrategyChecker.getInstance().isCacheValid(candidate, poolItem, adType);
				// A loading item whose cache is not valid counts only as filling, which holds its
				// slot while it loads; if that slot is already listed, the item falls through and
				// is ignored because stillValid is false.
				if (poolItem.loading && !stillValid) {
					if (!containsSameAdSlot(fillingList, candidate)) {
						fillingList.add(candidate);
						continue;
					}
				}
				// A valid item counts as both filling and success, and is added at most once per
				// type and name in each list.
				if (stillValid) {
					if(!containsSameAdSlot(fillingList, candidate))
						fillingList.add(candidate);
					if(!containsSameAdSlot(successAdList, candidate))
						successAdList.add(candidate);
				}

			}

		}
	}
	/**
	 * Removes ads that reached their impression limit, fail the strategy check
	 * or have no filled ad in the pool.
	 */
	private void removeFinished(String adType, List<AdBase> allAdDatas,
			List<AdBase> fillingList) {
		// Leaves the lists unchanged for an empty list, an empty type or a type with no pool.
		if(allAdDatas==null||allAdDatas.isEmpty()||TextUtils.isEmpty(adType)){
			return;
		}
		int typeHash=adType.hashCode();
		if(!CollectionUtil.containsKey(AdManager.getInstance().adaptersByType,typeHash)){
			return;
		}
		SparseArray<AdPoolItem> hadFillPool = AdManager.getInstance().adaptersByType.get(typeHash);
		ArrayList<AdCandidate> notAvailableAdList = new ArrayList<AdCandidate>(2);
		// Iterates over a copy so the removals below do not disturb the loop; the cast holds
		// because collectFilled only adds candidates.
		ArrayList<AdBase> listClone = new ArrayList<AdBase>(allAdDatas);
		int allAdSize = listClone.size();
		for (int index = 0; index < allAdSize; index++) {
			AdCandidate currentCandidate = (AdCandidate) listClone.get(index);
			// Exceeded when max is at most had, for example max 3 with had 3.
			boolean isExceed = currentCandidate.current_impressions.max_impressions<= currentCandidate.current_impressions.had_impressions ;
			AdPoolItem poolItem = hadFillPool.get(currentCandidate.name.hashCode());
			boolean lackTimes = !AdStrategyChecker.getInstance().isCacheValid(currentCandidate, poolItem, adType);
			boolean notFilled = poolItem.getAdData()==null;

			if (notFilled||lackTimes || isExceed) {
				notAvailableAdList.add(currentCandidate);
			}
		}
		if(!notAvailableAdList.isEmpty()){
			allAdDatas.removeAll(notAvailableAdList);
			// The same ads also leave fillingList, so they no longer reduce needCacheSize in
			// getAbleAds.
			fillingList.removeAll(notAvailableAdList);
		}
	}

	/**
	 * Determine whether a list contains an ad object (equal or value equal)
	 */
	public boolean containsAd(List<AdBase> adList, AdBase ad) {
		if(adList==null||ad==null)
			return false;
		int count = adList.size();
		for (int i = 0; i < count; i++) {
			AdBase item = adList.get(i);
			if (item == ad) {
				return true;
			} else {
				if (item != null) {
					// Value equality needs type, name and adId to match; containsSameAdSlot leaves
					// out the adId check.
					if (ad.type.equals(item.type) && ad.name.equals(item.name) && ad.adId.equals(item.adId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Matches by identity or by type and name alone, so two ad ids of one provider count as the
	 * same slot; a null list or ad gives false.
	 */
	public boolean containsSameAdSlot(List<AdBase> adList, AdBase ad) {
		if(adList==null||ad==null)
			return false;
		int count = adList.size();
		for (int i = 0; i < count; i++) {
			AdBase item = adList.get(i);
			if (item == ad) {
				return true;
			} else {
				if (item != null) {
					if (ad.type.equals(item.type) && ad.name.equals(item.name)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private int getCacheSize(String adType){
		int cacheSize=2;
		if(!TextUtils.isEmpty(adType)){
			int typeHash = adType.hashCode();
			// indexOfKey is negative when the key is absent, so the default of 2 stays unless the
			// type has its own maximum.
			if(AdConfig2.getInstance().maxFilledByType.indexOfKey(typeHash)>-1){
				cacheSize =  AdConfig2.getInstance().maxFilledByType.get(typeHash);
			}
		}
		return cacheSize;
	}

	public void resetRetryTimes(String adType){
		if(DebugLog.isDebug())
			DebugLog.log("NGAds_AdCacheManager_resetReTryTimes: "+adType);
		// Zeroing the attempt counter lets needRetry grant retries again; the allowed count stored
		// under the bare type key is left as it is.
		retryCountMap.put(adType +"_hadTry",0);
	}

	/**
	 * With no allowed count stored, one retry is allowed: the first call sees hadTry 0 < 1, stores
	 * 1 and returns true, and the next sees 1 < 1 and returns false until resetRetryTimes is
	 * called.
	 */
	private boolean needRetry(String adType){
		Integer allowedTimes = retryCountMap.get(adType);
		if(allowedTimes==null)
			allowedTimes = 1;
		Integer hadTry = retryCountMap.get(adType+"_hadTry");
		if(hadTry==null)
			hadTry = 0;
		if(DebugLog.isDebug())
			DebugLog.log("NGAds_AdCacheManager_needReTry_"+adType+"_CanReTeyTimes: "+
					allowedTimes+"_HadTry: "+hadTry);
		if(hadTry<allowedTimes){
			retryCountMap.put(adType+"_hadTry",hadTry+1);
			return true;
		}else{
			return false;
		}
	}
}
