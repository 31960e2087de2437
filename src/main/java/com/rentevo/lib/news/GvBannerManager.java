/*
 * Singleton that builds a GvBannerAddress for each address id listed in the news JSON, keeps them
 * by id, and hands each one to the matching GvNewsAddressView. initialize also tracks which
 * banners use images. It stores the current list under "imageBannerIds" and deletes the PNG files
 * of banners from the previous list that no longer appear. makeImpressionLogData uses each
 * address's banner ids to gather and reset stored impression counts into one pending string.
 * release drops the map and the instance, so shared() then creates a new manager that needs
 * initialize again.
 */
package com.rentevo.lib.news;

import android.content.SharedPreferences;

import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvNewsAddressView;
import com.rentevo.lib.views.GvViewController;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GvBannerManager {
	
	private static GvBannerManager myInstance;
	
	private JSONObject 			bannerData;
	private HashMap<String, GvBannerAddress>	bannerAddressMap;

	/**
	 * Address ids in BANNER_ADDR_ID order; null until initialize reaches them.
	 */
	public String[] 	bannerAddressIdNames;
	
	private JSONArray savedImageBannerIds; 	// 리스트 갱신 후 기존의 이미지 광고들과 비교해서 필요없는 광고 이미지들은 지워준다.
	private JSONArray currentImageBannerIds;// 현재 이미지 광고들
	
	public static GvBannerManager shared()
	{
		if(myInstance == null)
			myInstance = new GvBannerManager();
		return myInstance;
	}
    
    /**
     * Returns null before initialize, after release, or for an unknown id.
     */
    public GvBannerAddress getGvBannerAddress(String _bannerAddressId) {
    	if (bannerAddressMap != null) {
			return bannerAddressMap.get(_bannerAddressId);
    	}
    	return null;
    }
    
     /** 저장된 배너 데이터를 이용해 초기화 한다. */
     public void initialize(JSONObject _newsData)
     {
    	 {
    		 try{
                 currentImageBannerIds = new JSONArray();
                 String strImageBannerIds = GvNewsDataManager.shared().loadStringData("imageBannerIds");
                 if(strImageBannerIds != null) {
                	 // Holds the list stored by the previous initialize, used below to find images
                	 // that are no longer needed.
                	 savedImageBannerIds = new JSONArray(strImageBannerIds);
                	 GvUtils.log("|savedImageBannerIds \n" + savedImageBannerIds.toString(5));
                 }
                  
                 bannerAddressMap 		= new HashMap<String, GvBannerAddress>();
                 JSONArray addressIds 	= _newsData.getJSONArray("BANNER_ADDR_ID");
             
            	 if(addressIds != null){
                 	int size = addressIds.length();
                 	bannerAddressIdNames = new String[size];
                 	
                 	/* 배너 아이디별로 BannerAddress 생성하고 key 값으로 맵에 저장 */
                     for(int k = 0; k < size; k++) 
                     {
                        	bannerAddressIdNames[k] = addressIds.getString(k);
                         	// Each listed id is also a key in _newsData that holds that address's
                         	// JSON object.
                         	JSONObject bAddressTemp = _newsData.getJSONObject(bannerAddressIdNames[k]);    
                    	 	bannerAddressMap.put(bannerAddressIdNames[k], new GvBannerAddress(bannerAddressIdNames[k], bAddressTemp));
                    	 	
                    	 	// For an image address every banner's id is recorded whatever its
                    	 	// volume; for a web address only banners with FULL_BANNER_TYPE 2 are
                    	 	// recorded.
                    	 	if(bAddressTemp.get("BANNER_TYPE").equals("2")){
	                    	 	JSONArray banners =bAddressTemp.getJSONArray("BANNERS");
	                        	int len   		 = banners.length();
	             
	                        	for (int lp = 0; lp < len; lp++) {
	                            	JSONObject ids = banners.getJSONObject(lp);
	                            	String bannerId = ids.getString("BANNER_ID");
	                            	currentImageBannerIds.put(bannerId);
	                        	}
                    	 	} else if(bAddressTemp.get("BANNER_TYPE").equals("1")){
                    	 		JSONArray banners =bAddressTemp.getJSONArray("BANNERS");
	                        	int len   		 = banners.length();
	             
	                        	for (int lp = 0; lp < len; lp++) {
	                        		JSONObject ids = banners.getJSONObject(lp);
	                        		int _fullBannerType = 0;
	                        		if(ids.has("FULL_BANNER_TYPE")){
	                        			_fullBannerType = ids.getInt("FULL_BANNER_TYPE");// WebViewMode 1,Image Mode 2
	                        		} else {
	                        			_fullBannerType = GvBannerId.BANNER_TYPE_FULL_WEB;
	                        		}
	                        		
	                        		if(_fullBannerType == GvBannerId.BANNER_TYPE_FULL_IMAGE){
		                            	String bannerId = ids.getString("BANNER_ID");
		                            	currentImageBannerIds.put(bannerId);
	                        		}
	                        	}
                    	 	}
                     }
                     // Saved before cleanup, so the next initialize compares against this list.
                     GvNewsDataManager.shared().saveStringData("imageBannerIds", currentImageBannerIds.toString());
                     if(savedImageBannerIds != null) {
	                     int savedImageBannerLength 	= savedImageBannerIds.length();
	                     int currentImageBannerLength 	= currentImageBannerIds.length();
	                         
	                     // Any saved id missing from the current list has its PNG removed; saved
	                     // ["a","b"] with current ["b"] removes "a".
	                     for(int ii =0; ii<savedImageBannerLength; ii++){
	                    	 String _savedId = (String) savedImageBannerIds.get(ii);
	                    	 boolean isExist = false;
	                 		 for(int jj=0; jj<currentImageBannerLength; jj++){
	                 			String _currentId = (String) currentImageBannerIds.get(jj);
		                 		GvUtils.log("+----------------------------------");
		             	 		GvUtils.log("|Check BannerImage");
		             	 		GvUtils.log("|_savedId : " + _savedId);
		             	 		GvUtils.log("|_currentId : " + _currentId);
		             	 		GvUtils.log("+----------------------------------");
		             	 		if(_savedId.equals(_currentId)){
		             	 			isExist = true;
		             	 			break;
		             	 		}
	                 		 }
	                 		 
	                 		if(!isExist){
	                 			GvNewsDataManager.shared().removePngFile(_savedId);
	                		 }
	                 	}
                     }
                 
                     //Initialize Banner Address View with Banner Address Data 
                     for(int k = 0; k < size; k++) 
                     {
                	     GvUtils.log("+----------------------------------");
                	     GvUtils.log("|Initialize Banner Address View with Banner Address Data ");
                	     GvUtils.log("|addressIds[k] : " + bannerAddressIdNames[k]);
                	     GvUtils.log("|bannerAddress.get(addressIds[k])  : " + bannerAddressMap.get(bannerAddressIdNames[k]));
                	     GvUtils.log("|bannerAddressIdNames[k]  : " + bannerAddressIdNames[k]);
                	     GvUtils.log("+----------------------------------");
                	 
                	     // Address ids must parse as integers because they double as view ids; a
                	     // NumberFormatException is not caught by the JSON handler here.
                	     int bannerViewId = Integer.parseInt(bannerAddressIdNames[k]);
                	     GvNewsAddressView newsView = (GvNewsAddressView) GvViewController.shared().getView(bannerViewId);
                	 
                	     // An address with no registered view is skipped.
                	     if(newsView !=null){
                		     newsView.setBannerAddressData(bannerAddressMap.get(bannerAddressIdNames[k]));	
                	     }
                     }
                 }
            }catch(JSONException e){
                   e.printStackTrace();
            }
    	 }
     }
     
     /**
      *  배너별 임프레션 수를 "id:count|" 형태의 문자열로 모아 저장하고, 저장된 임프레션 수는 0으로 리셋한다.
      *  이전에 만든 데이터가 아직 남아 있으면 새로 만들지 않는다.
      * */
     public void makeImpressionLogData(){
    	 
  		String sendInfo = GvNewsDataManager.shared().loadStringData("totalImpressions");
  		// Also returns before initialize has set the id list.
  		if(sendInfo!= null || bannerAddressIdNames == null){
  			GvUtils.log("===============================");
  			GvUtils.log("| Need to send this data first : "+sendInfo);
  			GvUtils.log("===============================");
  			return;
  		}
  		GvUtils.log("===============================");
  		GvUtils.log("| makeImpressionLogData start");
  		GvUtils.log("===============================");
  		
  		try{
	  		SharedPreferences.Editor editor = GvNewsDataManager.shared().getSharedPreferencesEditor();
	  		StringBuffer bufferInfo = new StringBuffer();
	  		for(int i=0, ii=bannerAddressIdNames.length; i<ii; i++) {
	  			GvBannerAddress bAddr = getGvBannerAddress(bannerAddressIdNames[i]); 	 
	  		 	// Uses numberOfBanner with bannerIdStrArray, so every banner in the JSON is
	  		 	// logged, including those the address filtered out.
	  		 	int count = bAddr.getNumberOfBanner();
	  		 	
	  		 	for(int j=0; j < count; j++)
		        {
		  			String idKey = bAddr.bannerIdStrArray[j];
		  			int prevsImpressionCount = GvNewsDataManager.shared().loadIntData( idKey +  GvBannerId.IMPRESSION_COUNT);
	  		 		// Each banner adds "id:count|", for example "77:3|78:0|".
	  		 		bufferInfo.append(idKey).append(":" + prevsImpressionCount);
	  		 		bufferInfo.append("|");
	  		 		editor.putInt(idKey +  GvBannerId.IMPRESSION_COUNT, 0);
		        }
	  		}
	  		// The resets are committed before the string is saved; a failure earlier in the loop
	  		// leaves the editor uncommitted, so counts keep their values.
	  		editor.commit();
	  		
	  		GvUtils.log("===============================");
	  		GvUtils.log("| makeImpressionLogData "+ bufferInfo.toString());
	  		GvUtils.log("===============================");
	  		GvNewsDataManager.shared().saveStringData("totalImpressions", bufferInfo.toString());
  	  	}catch(Exception e){
  	  		e.printStackTrace();
  	  	}
     }
     
     public void release(){
    	 
    	 if(bannerAddressMap != null){	
	    	 bannerAddressMap.clear();
	    	 bannerAddressMap = null;
    	 }
    	 currentImageBannerIds = null;
    	 // Nulling the instance makes the next shared() return an empty manager.
    	 myInstance = null;
     }

}
