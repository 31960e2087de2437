/*
 * Holds one banner's settings from JSON together with its stored delivery counters. The
 * constructor copies the fields and loads target volume, remaining volume, impression count and
 * the hidden-today timestamp from GvNewsDataManager. It resets the remaining volume to
 * DISPLAY_VOLUME whenever the stored target differs. An image banner, or a web-address banner
 * whose FULL_BANNER_TYPE is image, has its picture downloaded and saved as a PNG when the URL
 * changed or the file is gone; this download runs synchronously on the thread building the object.
 * increaseImpression is called for each display and writes both counters back in one commit.
 */
package com.rentevo.lib.news;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rentevo.lib.utils.GvUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GvNews 또는 GvAds 소재 컨테이너
 * */
public class GvBannerId {
	  
	/** 웹 타입 배너 : 1 */
	public static final int  BANNER_TYPE_FULL_WEB   = 1;
	/** 이미지 타입 배너 : 2 */
	public static final int  BANNER_TYPE_FULL_IMAGE = 2;

	/**
	 * These suffixes are appended to the banner id to form storage keys; id "77" gives
	 * "77VolumeCount".
	 */
	public static final String TARGET_VOLUME =  "TargetVolume";
	public static final String NO_MORE_TODAY =  "NoMoreForToday";
	public static final String IMPRESSION_COUNT =  "ImpressionCount";
	public static final String VOLUME_COUNT =  "VolumeCount";
	
	public String 		bannerId;
	
	public int 			type;  //BANNER_TYPE_FULL_IMAGE, BANNER_TYPE_FULL_WEB
	private String 		imageName;
	private String 		imageUrl;
	public String 		url;
	public int    		priority;  
	public int    		displayVolume;

	public int    		volumeCount; /*송출 가능 량. 30이면 앱 내부에서 광고 송출시 30번 노출후 광고 제거*/
	public int			impressionCount;/* 임프레션 누적량 */
	/**
	 * Timestamp loaded from storage; this class only reads it.
	 */
	public long			noMoreForToday;
	
	 
	public String		pushResponseCode;
	public String		logUrl;
	/**
	 * Set only when a download runs, so it stays false when a stored image is reused.
	 */
	public boolean		isImageLoaded;
	/**
	 * Defaults to 1 (web) when absent.
	 */
	public int			fullBannerType;
	
	public GvBannerId(int _bannerType, JSONObject _tempBannerId){
		this.type = _bannerType;
		// With null JSON, every field except type keeps its default.
		if(_tempBannerId != null){
			
			try {
				this.bannerId 		 		= _tempBannerId.getString("BANNER_ID");
				this.pushResponseCode 		= _tempBannerId.getString("PUSH_RESPONSE_CD");
				this.logUrl 		 		= _tempBannerId.getString("LOG_URL");
				this.url 					= _tempBannerId.getString("URL");
				this.priority 		 		= _tempBannerId.getInt("PRIORITY");
				this.displayVolume 	 		= _tempBannerId.getInt("DISPLAY_VOLUME");
				if (_tempBannerId.has("FULL_BANNER_TYPE")) {
					this.fullBannerType = _tempBannerId.getInt("FULL_BANNER_TYPE");// WebViewMode 1,Image Mode 2
				} else {
					this.fullBannerType = GvBannerId.BANNER_TYPE_FULL_WEB;
				}
				
				// 저장된 볼륨 정보 로드
				int targetVolume  = GvNewsDataManager.shared().loadIntData(bannerId + TARGET_VOLUME);
				this.volumeCount  = GvNewsDataManager.shared().loadIntData(bannerId + VOLUME_COUNT);
				this.impressionCount = GvNewsDataManager.shared().loadIntData(this.bannerId + IMPRESSION_COUNT);
				this.noMoreForToday = GvNewsDataManager.shared().loadLongData(this.bannerId + NO_MORE_TODAY);
		
				// A banner seen for the first time (stored target 0) or a changed DISPLAY_VOLUME
				// stores the new target and resets the remaining count; stored 30 with display 50
				// gives volumeCount 50.
				if(targetVolume != this.displayVolume)
				{
					GvNewsDataManager.shared().saveIntData(  bannerId + TARGET_VOLUME, this.displayVolume);
					this.volumeCount = this.displayVolume;
					GvNewsDataManager.shared().saveIntData(bannerId + VOLUME_COUNT, this.volumeCount);
				}
				
				if(this.type == GvBannerId.BANNER_TYPE_FULL_IMAGE){
					// The string stored under the bare banner id is the URL of the last download.
					String savedUrl = GvNewsDataManager.shared().loadStringData(this.bannerId);
					if(savedUrl ==null || !savedUrl.equals(this.url) || !GvNewsDataManager.shared().isPngExist(this.bannerId)){
						GvUtils.log("+<<<<<<<<<<<<<<<<<<<<<<<<downLoadImage>>>>>>>>>>>>>>>>>>>>>>>>>");
						
						this.volumeCount = this.displayVolume;
						GvNewsDataManager.shared().saveIntData(bannerId + VOLUME_COUNT, this.volumeCount);
						
						GvNewsDataManager.shared().saveStringData( this.bannerId, this.url);
						downLoadImage(this.url);
					}
				} else if(this.type == GvBannerId.BANNER_TYPE_FULL_WEB && this.fullBannerType == GvBannerId.BANNER_TYPE_FULL_IMAGE){
					String savedUrl = GvNewsDataManager.shared().loadStringData(this.bannerId);
					if(savedUrl ==null || !savedUrl.equals(this.url) || !GvNewsDataManager.shared().isPngExist(this.bannerId)){
						GvUtils.log("+<<<<<<<<<<<<<<<<<<<<<<<<FULL downLoadImage>>>>>>>>>>>>>>>>>>>>>>>>>");
						
						this.volumeCount = this.displayVolume;
						GvNewsDataManager.shared().saveIntData(bannerId + VOLUME_COUNT, this.volumeCount);
						
						GvNewsDataManager.shared().saveStringData(this.bannerId, this.url);
						downLoadImage(this.url);
					}
				}

			} catch (NumberFormatException e) {
				
				this.priority = 0;
				this.displayVolume = 0;
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A savePngFile result of 0 counts as success. On failure the file is removed while the new
	 * URL stays stored, so the next construction downloads again because isPngExist is false.
	 */
	private void downLoadImage(String _url) {
		Bitmap bmp =(Bitmap) downloadNewsImage(_url);
		
		if(bmp != null){
			if(GvNewsDataManager.shared().savePngFile( bmp, bannerId) == 0){
				this.isImageLoaded = true;
				
			}else{
				GvNewsDataManager.shared().removePngFile( bannerId);
			}
		}else{

			this.isImageLoaded = false;
			GvNewsDataManager.shared().removePngFile( bannerId);
		}
	}
	
	/**
	 * Returns null for a malformed URL or an I/O error instead of throwing.
	 */
	private Bitmap downloadNewsImage(String _imageUrl)
	{
		GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++++++++");
		GvUtils.log("|\tgetNewsImage\t "+ _imageUrl);
		GvUtils.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		
		Bitmap bitmap = null;
		
		try {
			URL imgUrl = new URL(_imageUrl);
			// A decode failure gives null.
			InputStream in = imgUrl.openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	public void increaseImpression(){
		// Remaining volume stops at 0, while the impression count keeps growing.
		this.volumeCount--;
		if(this.volumeCount <= 0){
			this.volumeCount = 0;
		}

		this.impressionCount++;

		// Both keys go into one editor and commit writes them together. makeImpressionLogData
		// resets the stored impression count to 0 without changing this field.
		SharedPreferences.Editor editor = GvNewsDataManager.shared().getSharedPreferencesEditor();
		editor.putInt(this.bannerId + VOLUME_COUNT, this.volumeCount);
		editor.putInt(this.bannerId + IMPRESSION_COUNT, this.impressionCount);
		editor.commit();

		GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++++++++");
		GvUtils.log("|\tbannerId\t " + this.bannerId);
		GvUtils.log("|\tDecrease volumeCount\t "+ this.volumeCount);
		GvUtils.log("|\tIncrease impressionCount\t "+ this.impressionCount);
		GvUtils.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++");
	}

	public void release() {
		
	}
}
