/*
 * Builds one banner address from its JSON entry and keeps the banners that are still allowed to
 * show, each as a GvBannerId. The constructor reads the address settings and compares LAST_UPDATE
 * with the value stored in GvNewsDataManager to flag new news. It then walks the BANNERS array and
 * keeps only banners with display volume left. The first full web banner that has volume left and
 * was not hidden today replaces everything collected so far, and after it only full web banners
 * are added. bannerIdStr maps slot indexes to banner ids and bannerIdObjMap maps those ids to
 * their GvBannerId, so both must change together; sortBannerIdByPriority reorders the slots last.
 */
package com.rentevo.lib.news;

import android.text.format.DateUtils;
import android.util.SparseArray;

import com.rentevo.lib.utils.GvUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GvBannerAddress {

	private String 		bannerAddressId;
	private int		 	bannerType; // 1:BANNER_TYPE_FULL_WEB, 2:BANNER_TYPE_FULL_IMAGE
	public int 			autoRollingPeriod;
	public int		 	redisplayPeriod;
	public int		 	isNewNews;
	/**
	 * Counts every entry in BANNERS, including skipped ones, so it can be larger than
	 * bannerIdStr.size().
	 */
	private int    	 	numberOfBanner;
	/**
	 * Every BANNER_ID in JSON order, skipped banners included; GvBannerManager reads this when it
	 * builds impression logs.
	 */
	public String[]   	bannerIdStrArray;
	/**
	 * Keys run 0..count-1 without gaps, because each put uses the running count.
	 */
	public SparseArray<String> bannerIdStr;
	public HashMap<String, GvBannerId> 		bannerIdObjMap;
	
	
	public GvBannerAddress(String _bannerAddressId, JSONObject _bannerAddressData){
		
		this.bannerAddressId = _bannerAddressId;
		
		try{
			this.autoRollingPeriod		= _bannerAddressData.getInt("AUTO_ROLLING");
			this.redisplayPeriod 		= _bannerAddressData.getInt("REDISPLAY_RATE");
			this.bannerType  	 		= _bannerAddressData.getInt("BANNER_TYPE");
			
			/* 주소별로 last_update 값을 읽어와서 업데이트 내역이 있는지 확인한다. */
			int savedLastUpdate = GvNewsDataManager.shared().loadIntData(this.bannerAddressId+ "LAST_UPDATE");
			int newLastUpdate = _bannerAddressData.getInt("LAST_UPDATE");

			// When the values differ, the isNewNews flag is stored as 1 and the new LAST_UPDATE is
			// saved, so building again from the same data does not raise the flag. This
			// constructor never clears the stored flag and never assigns the isNewNews field.
			if(savedLastUpdate != newLastUpdate){
				GvNewsDataManager.shared().saveIntData( this.bannerAddressId + "isNewNews", 1);
				GvNewsDataManager.shared().saveIntData                                     (this.bannerAddressId+ "LAST_UPDATE", newLastUpdate);
			}
			
			GvUtils.log("+----------------------------------");
			GvUtils.log("|GvBannerAddress id : "+ bannerAddressId);
			GvUtils.log("|GvBannerAddress savedLastUpdate : "+ savedLastUpdate);
			GvUtils.log("|GvBannerAddress newLastUpdate : "+ newLastUpdate);
			GvUtils.log("|GvBannerAddress bannerType : "+ bannerType);
			GvUtils.log("+----------------------------------");

			// A missing BANNERS array throws and is caught below, which leaves bannerIdStrArray
			// and both maps null.
			JSONArray banners 			=_bannerAddressData.getJSONArray("BANNERS");
			this.numberOfBanner   		= banners.length();
			
			GvUtils.log("+----------------------------------");
			GvUtils.log("|## Making bannerIdObjMap Start ## "+ bannerAddressId);
			
			bannerIdStrArray 		= new String[this.numberOfBanner];
			bannerIdObjMap  		= new HashMap<String, GvBannerId>();
			bannerIdStr		 		= new SparseArray<String>();
			boolean hasFullBanner 	= false;
			int count = 0;
			
			for(int i = 0; i < this.numberOfBanner; i++)
			{
				JSONObject tempBannerJSONData 	= banners.getJSONObject(i);
				
				/* Set Priority */
				int p = tempBannerJSONData.getInt("PRIORITY") + 10;
				// The raised value is written back into the same JSONObject before GvBannerId
				// reads it, so PRIORITY 3 is stored as 13.
				tempBannerJSONData.put("PRIORITY", p);
				
				/* Set Banner Id Key */
				String bannerId 			= tempBannerJSONData.getString("BANNER_ID");
				bannerIdStrArray[i] = bannerId;

				/* Check Banner */
				int _fullBannerType = 0;
				// Without FULL_BANNER_TYPE, a banner counts as full web unless the address type is
				// 2; in an image address it stays 0, which matches neither constant and so goes to
				// the plain branch.
				if(tempBannerJSONData.has("FULL_BANNER_TYPE")){
					_fullBannerType = tempBannerJSONData.getInt("FULL_BANNER_TYPE");
				}else{
					if(this.bannerType!=GvBannerId.BANNER_TYPE_FULL_IMAGE)
						_fullBannerType = GvBannerId.BANNER_TYPE_FULL_WEB;
				}
				
				/* 이미 Full Web Banner Added  */
				if(hasFullBanner)
				{
					// Once a full web banner is held, banners of other types are dropped, and
					// further full web banners are appended without the volume or hidden-today
					// check.
					if(_fullBannerType == GvBannerId.BANNER_TYPE_FULL_WEB)
					{
						/* Add the other Banner ids */
						bannerIdStr.put(count, bannerId);
						bannerIdObjMap.put(bannerIdStr.get((count)), new GvBannerId(this.bannerType, tempBannerJSONData));
						count++;
						GvUtils.log("| !!! Full Web Banner added !! id = " + bannerId);
					}
				}
				else /* No Full Web Banner exist yet */
				{
					if(_fullBannerType == GvBannerId.BANNER_TYPE_FULL_WEB)
					{
						GvUtils.log("| !!! It's BANNER_TYPE_FULL_WEB, Clear All Previous bannerIdObjMap !!"+bannerAddressId);

						/* 광고 송출 볼륨이 남아 있을 경우 풀웹배너 처리.  */
						if (checkVolumeCount(tempBannerJSONData) > 0 && !isNomoreForToday(tempBannerJSONData)) {
							hasFullBanner = true;
							// Clearing both structures discards the banners collected before this
							// one, so the full web banner takes slot 0 and count restarts at 1.
							bannerIdStr.clear();
							bannerIdObjMap.clear();
							
							/* Add the Full Banner */
							bannerIdStr.put(0, bannerId);
							bannerIdObjMap.put(bannerIdStr.get(0), new GvBannerId(this.bannerType, tempBannerJSONData));
							GvUtils.log("| !!! Full Web Banner added !! id = " + bannerId);
							count = 1;
						}
					} else { // not a full web banner
						// Plain banners only need volume left; the hidden-today check applies only
						// to full web banners.
						if(checkVolumeCount(tempBannerJSONData)>0) {
							GvUtils.log("| !!! Added bannerIdObjMap id = " + bannerId); 
							bannerIdStr.put(count, bannerId);
							bannerIdObjMap.put(bannerIdStr.get((count)), new GvBannerId(this.bannerType, tempBannerJSONData));
							count++;
						}
					}
				}
			}
			GvUtils.log("|## Making bannerIdObjMap End ## "+ bannerAddressId);
			GvUtils.log("+----------------------------------");
			sortBannerIdByPriority();

		}catch(NumberFormatException e){
			// A number format failure only zeroes the rolling period; a JSON failure leaves
			// whatever slots were built before it.
			this.autoRollingPeriod = 0;
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Computes remaining volume from stored values without writing anything. If no target is
	 * stored (0) or the stored target differs from DISPLAY_VOLUME, the banner counts as fresh and
	 * DISPLAY_VOLUME is returned; otherwise the stored count is returned. For example, stored
	 * target 30 and count 5 give 5 when DISPLAY_VOLUME is 30, and 50 when it is 50. A missing
	 * BANNER_ID or DISPLAY_VOLUME returns 0, which excludes the banner.
	 */
	public int checkVolumeCount(JSONObject _tempBannerJSONData){
		/* 광고 송출 볼륨이 남아 있을 경우 풀웹배너 처리. */
		/* check volume count 풀이미지 풀웹배너 체크용*/
		int volumeCount = 0;
		String bannerId = "";
		try {
			bannerId = _tempBannerJSONData.getString("BANNER_ID");
			int displayVolume = _tempBannerJSONData.getInt("DISPLAY_VOLUME");
			int targetVolume = GvNewsDataManager.shared().loadIntData(bannerId+GvBannerId.TARGET_VOLUME);
			volumeCount = GvNewsDataManager.shared().loadIntData(bannerId+GvBannerId.VOLUME_COUNT);

			if (targetVolume == 0) {
				volumeCount = displayVolume;
			} else {
				if(targetVolume != displayVolume)
					volumeCount = displayVolume;
			}
		} catch (JSONException e) {
			return volumeCount;
		}
		
		GvUtils.log("| checkVolumeCount"+bannerId+": count="+volumeCount);
		
		return volumeCount;
	}
	
	/** 총 배너 갯수 리턴 */
	public int getNumberOfBanner(){
		return numberOfBanner;
	}

	/** 더이상 보지않기 체크에 따라 정보 업데이트. 맟 활성 상태 리턴 */
	public boolean isNomoreForToday(JSONObject _tempBannerJSONData) throws JSONException{
		String _bannerId = _tempBannerJSONData.getString("BANNER_ID");
			
		long saveTime = GvNewsDataManager.shared().loadLongData(_bannerId + GvBannerId.NO_MORE_TODAY);
		GvUtils.log("+-isNomoreForToday ---------------------");
		GvUtils.log("| bannerId = " + _bannerId);
		GvUtils.log("| saveTime = " + saveTime);
		GvUtils.log("| DateUtils.isToday(saveTime) = " + DateUtils.isToday(saveTime));
		GvUtils.log("+--------------------------------------");
		
		// A stored timestamp from today means the banner is hidden. An older one is reset to 0 so
		// later calls skip the date test. A missing BANNER_ID throws to the caller.
		if(saveTime != 0){
			if(DateUtils.isToday(saveTime)){
				return true;
			}else{
				GvNewsDataManager.shared().saveLongData(_bannerId + GvBannerId.NO_MORE_TODAY, 0);
			}
		}

		return false;
	}
	
	/**
	 * Releases each slot's GvBannerId and then nulls both maps, so the address cannot be used
	 * afterwards.
	 */
	public void release() {
		for (int i=0; i<bannerIdStr.size(); i++) {
			bannerIdObjMap.get(bannerIdStr.get(i)).release();
		}
		bannerIdObjMap.clear();
		bannerIdStr.clear();
		bannerIdObjMap = null;
		bannerIdStr = null;
	}
	
	/**
	 * Orders the slots by descending banner id string, not by PRIORITY. The sort runs with two or
	 * more entries.
	 */
	public void sortBannerIdByPriority(){
		
		// nSize is the last index. The adjacent swaps move the smaller string right, which gives
		// descending string order: ["10","9"] becomes ["9","10"] because "9" compares greater.
		// Only slot order changes, and bannerIdObjMap is keyed by id, so it needs no update.
		int nSize = bannerIdStr.size() - 1;
		if(nSize > 0){
			for(int i = 0; i < nSize; i++)
			{
				for(int j = 0; j < nSize-i; j++)
				{
					//j번째 값과 j+1번째 값 비교하여 작은 값을 우로 보낸다.
					if(bannerIdStr.get(j).compareTo(bannerIdStr.get(j+1)) < 0) {
						String temp = bannerIdStr.get(j);
						bannerIdStr.put(j, bannerIdStr.get(j+1));
						bannerIdStr.put(j+1, temp);
					}
				}
			}

			GvUtils.log("+----------------------------------");
			GvUtils.log("sortBannerIdByPriority");
			for(int i=0; i<numberOfBanner; i++) {
				GvUtils.log("priorityList[idx]: " + bannerIdStr.get(i));
			}
			GvUtils.log("+----------------------------------");
		}
	}
}
