package com.rentevo.lib.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.security.Base64Nexus2;
import com.rentevo.lib.utils.GvUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GvNewsDataManager.java 
 * : Data Manager Class for Gv News
 */
public class GvNewsDataManager {
	
	/**
	 * Skip states: NO means no status has been stored yet, SKIP hides the banner this round, and
	 * DONE lets it show. The value persists under JKEY_SKIP_STATUS.
	 */
	public static int SKIP_STATUS_NO = 0;
	public static int SKIP_STATUS_SKIP = 1;
	public static int SKIP_STATUS_DONE = 2;
	
	public static final String GV_NEWS_DATA = "GvNewsData";
	public static final String GV_NEWS_LAST_UPDATE = "GvNewsLastUpdate";
	public static final String GV_NEWS_LETTER = "GvNewsLetter";
	public static final String GV_LAST_LANGUAGE = "LastLanguage";
	public static final String GV_APP_VERSON_FOR_NEWS = "appVersionForNews";
	
	public static final String GV_BANNER_FIRST_EXCUTE_TIME 	= "firstExcuteTime"; // for first excute time (for skip check)
	public static final String GV_CURRENT_BANNER_SKIP_COUNT	= "currentSkipCount";
	public static final String GV_LAST_BANNER_ID				= "lastBannerId";
	public static final String GV_IS_NEW_NEWS 				= "isNewNews";
	public static final String GV_TOTAL_IMPRESSION 			= "totalImpressions";
	
	
	//JSON KeyWord
	public static final String JKEY_IS_UPDATE 				= "IS_UPDATE"; 				// App Update or Not, "0" means no update
	public static final String JKEY_NAME						= "NAME";			 		// Application Name
	public static final String JKEY_DESCRIPTION				= "DESCRIPTION";			// Description for application
	public static final String JKEY_TARGET_RUL				= "TARGET_URL";				// Target URL
	public static final String JKEY_LAST_UPDATE				= "LAST_UPDATE";			// When data updated last time
	public static final String JKEY_PRIORITY					= "PRIORITY";				// Banner priority
	public static final String JKEY_BANNERS					= "BANNERS";				// Banner Data Array
	public static final String JKEY_BANNER_ID				= "BANNER_ID";				// Banner ID
	public static final String JKEY_BANNER_TYPE				= "BANNER_TYPE";			// Banner Type
	public static final String JKEY_REDISPLAY_RATE			= "REDISPLAY_RATE";
	public static final String JKEY_BANNER_ADDR_ID			= "BANNER_ADDR_ID";			// address for banner image
	public static final String JKEY_FULL_BANNER_TYPE			= "FULL_BANNER_TYPE";
	public static final String JKEY_AUTO_ROLLING				= "AUTO_ROLLING";			// Rolling Mode
	public static final String JKEY_DISPLAY_VOLUME			= "DISPLAY_VOLUME";
	public static final String JKEY_URL						= "URL";					// target url in banner
	public static final String JKEY_LOG_URL					= "LOG_URL";				// Log send path
	
	public static final String JKEY_BANNER_SKIP_COUNT			= "BANNER_SKIP_COUNT";
	public static final String JKEY_BANNER_SKIP_HOUR			= "BANNER_SKIP_HOUR";
	public static final String JKEY_BANNER_IMMEDIATE			= "BANNER_IMMEDIATE";
	public static final String JKEY_SKIP_STATUS				= "SKIP_STATUS";
	
	public static final String JKEY_PUSH_RESPONSE_CD = "PUSH_RESPONSE_CD";
	
	
	//////////////////////////////////////////////////////////////////////////////////
	// Preference Key
	public static final String PREFS_NAME = "GvNews";
	
	
	public  String udid; 				// Unique device id
	public  String mcc; 				// telephony Mobile Country Code
	public  String mnc; 				// telephony Mobile Network Code
	
	public  String uuid; 			// UUID
	public  String model; 			// Model
	public  String platform; 		// platform
	public  String phoneNumber; 	// phone number
	public  String language; 		// language for device
	public  String resolution; 
	public  String deviceType;
	
	public  String appId; 			// Application Id
	public  String appVersion; 		// Application version
	
	public  String lastUpdate; 	// Last update date
	public  String libVersion; 	// current library version
	public  String impression; 	// Impression Data for log
	
	
	public int skipStatus;
	public int bannerImmediate;
	
	private Context mContext;
	
	private static GvNewsDataManager myInstance = null;
	
	/**
	 * Lazily created single instance, shared by GvNewsNet and the news classes. initialize() must
	 * run before any preference or file method, since those all use mContext.
	 */
	public static GvNewsDataManager shared(){
		if(myInstance == null ){
			myInstance = new GvNewsDataManager();
		}
		return myInstance;
	}
	
	/**
	 * Gathers the device, app and carrier fields that the make*Param builders send. It also
	 * reloads the skip state that the previous run stored.
	 */
	public void initialize(Context _context, 
			String _app_id, String _version, String _plat, String _resolution){
		mContext = _context;
		uuid = GvUtils.getAndroidID(mContext);
		model = GvUtils.getPhoneModel();
		
		phoneNumber = Base64Nexus2.
				encode(GvUtils.getPhoneNumber(mContext).getBytes()); 
		
		udid = Base64Nexus2.encode(GvUtils.getDeviceID(mContext).getBytes());
		
		String mobileNetworkCode = GvUtils.getCarrierName(mContext);
		
		int mLen = mobileNetworkCode.length();
		
		// Needs more than four characters to split. For example, "45005" gives MCC "450" (first
		// three) and MNC "05" (last two). Shorter or empty values fall back to "0" for both.
		if(mLen > 4){
			mcc = mobileNetworkCode.substring(0, 3);	// MCC
			mnc = mobileNetworkCode.substring(mLen - 2, mLen);	// MNC 
		}
		else{
			mcc = "0";	// MCC
			mnc = "0";	// MNC 
		}
		
		language = GvUtils.getLanguage(mContext);
		
		appId = _app_id;
		appVersion = _version;
		platform = _plat;
		resolution = _resolution;
		libVersion = "v2.1.9";
		
		// A missing key reads as 0, so a first run starts at SKIP_STATUS_NO with no immediate
		// banner.
		skipStatus = loadIntData(JKEY_SKIP_STATUS);
		bannerImmediate = loadIntData(JKEY_BANNER_IMMEDIATE);
	}
	
	
	/**
	 * Check to know whether banner show or skip.
	 * @param _count Number for count
	 * @param _hour Number for hour
	 * @return
	 * 		GvNewsDataManager.SKIP_STATUS_SKIP 	: 	skip banner count and hour not sattisfied
	 * 		GvNewsDataManager.SKIP_STATUS_DONE : 		show banner
	 */
	public int checkSkipStatus(int _count, int _hour){
		
		int status = SKIP_STATUS_NO;
		
		int skip_count = loadIntData(JKEY_BANNER_SKIP_COUNT);
		int skip_hour = loadIntData(JKEY_BANNER_SKIP_HOUR);
		
		// Running count of skipped showings, kept across launches in preferences.
		int currentSkipCount = loadIntData(GV_CURRENT_BANNER_SKIP_COUNT);
		
		// for first setting, it is not getting from server, 
		// save temp value to check status
		if(skip_count == 0){
			skip_count = _count;
			saveIntData(JKEY_BANNER_SKIP_COUNT, _count);
		}
		
		if(skip_hour == 0){
			skip_hour = _hour;
			saveIntData(JKEY_BANNER_SKIP_HOUR, _hour);
		}
		
		// No Limiation
		if(skip_count == 0 && skip_hour == 0){
			status = SKIP_STATUS_DONE;
		}
		else{
			if(skip_count != 0){ // if need skip count option
				// With a count of 3, the first three calls return SKIP and store 1, 2 and 3. The
				// fourth call returns DONE.
				if(skip_count > currentSkipCount){
					
					++ currentSkipCount;
					
					saveIntData(GV_CURRENT_BANNER_SKIP_COUNT, currentSkipCount);
					
					status = SKIP_STATUS_SKIP;
					
					GvUtils.log("+-------------------------------");
					GvUtils.log("|GvNewsDataManager: SKIP_STATUS_SKIP:" + currentSkipCount);
					GvUtils.log("+-------------------------------");	
		
				}
				else{
					status = SKIP_STATUS_DONE;
					
					GvUtils.log("+-------------------------------");
					GvUtils.log("|GvNewsDataManager: SKIP_STATUS_DONE:");
					GvUtils.log("+-------------------------------");	
				}
			}
			
			// The hour limit is checked only while the count still says skip. Once the count
			// reaches DONE, elapsed time is ignored.
			if(skip_hour != 0){ // if need skip hour option
				if(status == SKIP_STATUS_DONE){
					// if it is already done, it is done! 
				}
				else{ // if need to check skip hour
					if(isPassSkipHour(skip_hour)){
						status = SKIP_STATUS_DONE;
					}
					else{
						status = SKIP_STATUS_SKIP;
					}
				}
			}
		}
		return status;
	}
	
	
	
	/**
	 * Shared Preference Editor
	 * @return
	 */
	public SharedPreferences.Editor getSharedPreferencesEditor(){
		return GvDataManager.shared().getSharedPreferenceEditor(mContext, PREFS_NAME);
	}
	
	/**
	 * Check to Pass skip hour 
	 * @param _skip_hour Configured skip hour
	 * @return
	 * 		true :	The time is passed.
	 * 		false : 	The time is not passed
	 */
	public boolean isPassSkipHour(int _skip_hour){
		boolean isPassed = true;
		long first = loadLongData(GV_BANNER_FIRST_EXCUTE_TIME);
		long milicec = System.currentTimeMillis() - first;
		
		if(first != 0 && milicec < (_skip_hour * 60 * 60 * 1000) ){
			isPassed = false;
			GvUtils.log("+-------------------------------");
			GvUtils.log("|isPassSkipHour:");
			GvUtils.log("| " + milicec + " out of  " +  (_skip_hour * 60 * 60 * 1000));
			GvUtils.log("+-------------------------------");
		}
		return isPassed;
	}
	
	/**
	 * Make Connect parameter for server net.
	 * @return
	 * 		make string for connect
	 */
	public String makeConnectParam(){
		if(sb == null){
			sb = new StringBuffer();
		}
		
		int l = sb.length();
		sb.delete(0,l);
		
		sb.append("APP_ID=").append(this.appId);	// String APP_ID Application Id
		sb.append("&APP_VER=").append(this.appVersion); // String APP_VER version 
		sb.append("&UUID=").append(this.uuid); 		// String UUID
		sb.append("&MCC=").append(this.mcc);	 	// String  mcc
		sb.append("&MNC=").append(this.mnc);		// String mnc
		sb.append("&PLATFORM_TYPE=").append(this.platform); //String PLATFORM_TYPE
		sb.append("&PHONE_MODEL=").append(this.model); // String PHONE_MODEL
		sb.append("&LANGUAGE=").append(this.language); 	// String LANGUAGE
		sb.append("&IMPRESSION=").append(this.impression); 
		sb.append("&P_NUMBER=").append(this.phoneNumber);  // number
		sb.append("&UDID=").append(udid);  				// UDID
		sb.append("&TYPE=").append(1); 		// String TYPE connect type
		sb.append("&DEVICE_TYPE=").append(1); // String DEVICE_TYPE
		sb.append("&RESOLUTION=").append(this.resolution);
		sb.append("&LIB_VERSION=").append(this.libVersion);
		sb.append("&SKIP_STATUS=").append(this.skipStatus);

		return sb.toString();
	}
	
	////////////////////////////////////////////////////////////////////
	/**
	 * Make click log parameter for server net.
	 * @return
	 * 		make string for log
	 */
	public String makeClickLogParam(){
		if(sb == null){
			sb = new StringBuffer();
		}
		
		int l = sb.length();
		sb.delete(0,l);
		
		sb.append("APP_ID=").append(GvNewsDataManager.shared().appId);	// String APP_ID Application Id
		sb.append("&UUID=").append(GvNewsDataManager.shared().uuid); 		// String UUID
		sb.append("&MCC=").append(GvNewsDataManager.shared().mcc);	 	// String  mcc
		sb.append("&MNC=").append(GvNewsDataManager.shared().mnc);		// String mnc
		sb.append("&PLATFORM_TYPE=").append(GvNewsDataManager.shared().platform); //String PLATFORM_TYPE
		sb.append("&PHONE_MODEL=").append(GvNewsDataManager.shared().model); // String PHONE_MODEL
		sb.append("&LANGUAGE=").append(GvNewsDataManager.shared().language); 	// String LANGUAGE
		sb.append("&RESOLUTION=").append(GvNewsDataManager.shared().resolution); 	// String RESOLUTION
		sb.append("&P_NUMBER=").append(GvNewsDataManager.shared().phoneNumber);  // number
		sb.append("&UDID=").append(GvNewsDataManager.shared().udid);  				// UDID
		sb.append("&TYPE=").append(2); 	// String TYPE (click Log is 2)
		sb.append("&DEVICE_TYPE=").append(1); // String DEVICE_TYPE
		sb.append("&LIB_VERSION=").append(libVersion);	// String library version
		
		return sb.toString();
	}
	
	/**
	 * Make request parameter for server net.
	 * @return
	 * 		make string for request
	 */
	public String makeRequestParam(){
		if(sb == null){
			sb = new StringBuffer();
		}
		
		int l = sb.length();
		sb.delete(0,l);
		
		sb.append("APP_ID=").append(this.appId);	// String APP_ID Application Id
		sb.append("&APP_VER=").append(this.appVersion); // String APP_VER version 
		sb.append("&UUID=").append(this.uuid); 		// String UUID
		sb.append("&MCC=").append(this.mcc);	 	// String  mcc
		sb.append("&MNC=").append(this.mnc);		// String mnc
		sb.append("&PLATFORM_TYPE=").append(this.platform); //String PLATFORM_TYPE
		sb.append("&PHONE_MODEL=").append(this.model); // String PHONE_MODEL
		sb.append("&LANGUAGE=").append(this.language); 	// String LANGUAGE
		sb.append("&RESOLUTION=").append(this.resolution); 	// String RESOLUTION
		sb.append("&P_NUMBER=").append(this.phoneNumber);  // number
		sb.append("&UDID=").append(udid);  				// UDID
		sb.append("&DEVICE_TYPE=").append(1); // String DEVICE_TYPE
		sb.append("&LIB_VERSION=").append(this.libVersion);
		sb.append("&SKIP_STATUS=").append(this.skipStatus);
		sb.append("&BANNER_IMMEDIATE=").append(this.bannerImmediate);

		return sb.toString();
	}
	
	/**
	 * Save News Data into SharedPreference For Data Saving
	 * @param _data JSON format News Data
	 */
	public void setNewsData(String _data){
		
		String appVersion = "0.0.0";
		
		try {
			
			JSONObject json = null;
			JSONObject saved_json = null;
			String nodataKey = "empty";
			String nodataJson = "{"+nodataKey+":"+nodataKey+"}";
			
			// A null result (network failure) falls back to the last saved banner data. With
			// nothing saved, it falls back to a placeholder object with neither key, which then
			// goes down the banner-data branch.
			if(_data == null){
				_data = loadStringData(GV_NEWS_DATA);
				
				if(_data != null){
					GvUtils.log("+-------------------------------");
					GvUtils.log("|GvNewsDataManager: setNewsData: Net Data is null so load saved JSON Data");
					GvUtils.log("+-------------------------------");
				}
				else{
					_data = nodataJson;
				}
			}
			
			if(_data.equals(nodataKey)  ){
				_data = nodataJson;
			}
			
			json = new JSONObject(_data);
			
			if(json != null ){
				if(json.has(JKEY_IS_UPDATE)){
					
					GvUtils.log("+-------------------------------");
					GvUtils.log("|GvNewsDataManager: onPostExecute: " + json.toString(5));
					GvUtils.log("+-------------------------------");
					
					// The first-execute time is stamped only while no skip status exists, so the
					// hour limit counts from the first connect.
					if(this.skipStatus == SKIP_STATUS_NO){
						saveLongData(GV_BANNER_FIRST_EXCUTE_TIME,  System.currentTimeMillis());
					}
					
					if(json.has(JKEY_BANNER_SKIP_COUNT) && json.has(JKEY_BANNER_SKIP_HOUR)){
						
						skipStatus = checkSkipStatus(json.getInt(JKEY_BANNER_SKIP_COUNT), 
								json.getInt(JKEY_BANNER_SKIP_HOUR));
					}
					else{
						skipStatus = GvNewsDataManager.SKIP_STATUS_DONE;
					}
					
					// Persisted so initialize() and makeConnectParam report the same status on the
					// next launch.
					saveIntData(JKEY_SKIP_STATUS, skipStatus);
					
					
					String lastlang = loadStringData(GV_LAST_LANGUAGE);	// check for language change
					String savedVer = loadStringData(GV_APP_VERSON_FOR_NEWS);
					if(savedVer != null){
						appVersion = savedVer;
					}
						
					// reset last update when language or application version changed
					if(lastlang == null || !lastlang.equals(language)
							|| !GvProfileData.getApp_ver().equals(appVersion)){
						GvUtils.log("+-------------------------------");
						GvUtils.log("|GvNewsDataManager: reset GV_NEWS_LAST_UPDATE: ");
						GvUtils.log("+-------------------------------");
						saveStringData(GV_NEWS_LAST_UPDATE, "0");
					}
					
					
					if(json.getString(JKEY_IS_UPDATE).equals("0")){
						
						String savedLastUpdate = loadStringData(GV_NEWS_LAST_UPDATE);
						// Kept in a field because the later banner-data reply stores it as
						// GV_NEWS_LAST_UPDATE.
						newLastUpdate = json.getString(JKEY_LAST_UPDATE);
						
						if(skipStatus == GvNewsDataManager.SKIP_STATUS_DONE){
							// A matching timestamp means the cached banner data is current, so it
							// is shown without a request.
							if(savedLastUpdate != null && 
									savedLastUpdate.equals(newLastUpdate)){
								// load local data if saved data date equals during server update time
								_data = loadStringData(GV_NEWS_DATA);
							
								if(_data != null){
									saved_json = new JSONObject(_data);
									GvUtils.log("+-------------------------------");
									GvUtils.log("|" +
											"GvNewsDataManager: onPostExecute: Saved Data Loaded" 
											+  saved_json.toString(5));
									GvUtils.log("+-------------------------------");
									GvNewsTask newsTask = new GvNewsTask();
									newsTask.execute(saved_json);
								}
							}
							else{
								// saved data is out of date, request new data
								saveStringData(GV_LAST_LANGUAGE, language);
								
								GvNewsNet newstask = new GvNewsNet();
								newstask.execute(GvNewsNet.NEWS_DATA_REQUEST);
							}
						}
						else{
							
							if (json.has(JKEY_BANNER_IMMEDIATE)) {
								bannerImmediate = json.getInt(JKEY_BANNER_IMMEDIATE);	
							}
							else{
								bannerImmediate = 0;
							}
							
							// A non-zero value from the server asks for banner data even while the
							// banner is being skipped.
							if(bannerImmediate != 0){ // One more request for immediate banner
								GvUtils.log("+-------------------------------");
								GvUtils.log("|GvNewsDataManager: JKEY_BANNER_IMMEDIATE");
								GvUtils.log("+-------------------------------");
								
								saveIntData(JKEY_BANNER_IMMEDIATE, bannerImmediate);
								
								GvNewsNet newstask = new GvNewsNet();
								newstask.execute(GvNewsNet.NEWS_DATA_REQUEST);
							}
							else {
								saveIntData(JKEY_BANNER_IMMEDIATE, bannerImmediate);
							}
						}
						
					}
					else{
						GvUtils.log("+-------------------------------");
						GvUtils.log("| !!! Need Application Update !!!");
						GvUtils.log("+-------------------------------");
		   				// show Interstitial Popup
						
						GvActivity.isForceToClose =true;
						
						Intent intent = new Intent(
		                		mContext,
		                		GvInterstitialActivity.class
		                		); 
						intent.putExtra(JKEY_IS_UPDATE, json.getString(JKEY_IS_UPDATE));
						intent.putExtra(JKEY_NAME, json.getString(JKEY_NAME));
						intent.putExtra(JKEY_DESCRIPTION, json.getString(JKEY_DESCRIPTION));
						intent.putExtra(JKEY_TARGET_RUL, json.getString(JKEY_TARGET_RUL));
						if(GvActivity.myActivity != null){
							GvActivity.myActivity.startActivityForResult(intent, 22229);
						}
					}
					
					
				}
				else{
					
					// newLastUpdate comes from the preceding connect reply. If no connect reply
					// has set it in this process, null is stored.
					saveStringData(GV_NEWS_DATA, json.toString());
					saveStringData(GV_NEWS_LAST_UPDATE, newLastUpdate);
					saveStringData(GV_APP_VERSON_FOR_NEWS, GvProfileData.getApp_ver());
					
					GvUtils.log("+-------------------------------");
					GvUtils.log("|GvNewsDataManager: onPostExecute: New Data Saved"
							+ json.toString(5));
					GvUtils.log("+-------------------------------");
					
					GvNewsTask newsTask = new GvNewsTask();
					newsTask.execute(json);
					
				}
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private String newLastUpdate;
	/**
	 * Shared by all three make*Param builders and cleared at the start of each, so the strings
	 * they return must not overlap in use.
	 */
	private StringBuffer sb;
	
	

	/**
	 * Save Image into Application Storage
	 * @param imgFile bitmap img
	 * @param filename File Name
	 * @return
	 * 		0						: success
	 * 		-99					: FileNotFoundException or IOException
	 */
	public int savePngFile(Bitmap imgFile, String filename) {
		
		int res = 0;
		
		GvUtils.log("+-------------------------------");
		GvUtils.log("|\tsavePngFile\t " + filename);
		GvUtils.log("+-------------------------------");
		
		FileOutputStream fos = null;
		try {
			fos = 	mContext.openFileOutput(filename, Context.MODE_PRIVATE);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			imgFile.compress(Bitmap.CompressFormat.PNG, 90, bos);
			bos.flush();
			bos.close();
			fos.close();
		}
		catch (FileNotFoundException e) {
		   e.printStackTrace();
		   res = -99;
		}
		catch(IOException e) {
		   e.printStackTrace();
		   res = -99;
		}
		finally {
			if (fos != null) try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return res;
	}
	
	
	/**
	 * Load img file from Application Storage
	 * @param filename File Name (must input file name with extension)
	 * @return Bitmap
	 * 				null if no File
	 */
	public Bitmap loadPngFile(String filename) {
		
		Bitmap imgFile = null;
		File innerFile;
		
		File filesDir =  mContext.getFilesDir();
		
		if (filesDir != null) {
		    innerFile = new File(filesDir, filename);
		    
	    	if(innerFile.exists()){
	    		GvUtils.log("+-------------------------------");
	    		GvUtils.log("|\tloadPngFile\t" + filename);
	    		GvUtils.log("+-------------------------------");
	    		imgFile = BitmapFactory.decodeFile(innerFile.getPath());
	    		
	    		if(imgFile == null){
	    			removePngFile(filename);
	    		}
	    	}
		}
		return imgFile;
	}
	
	/**
	 * Check to file existing
	 * @param filename File Name (must input file name with extension)
	 * @return
	 */
	public boolean isPngExist(String filename){
		File innerFile;
		
		File filesDir =  mContext.getFilesDir();
		
		if (filesDir != null) {
		    innerFile = new File(filesDir, filename);
		    return innerFile.exists();
		}
		else{
			return false;
		}
	}
	
	/**
	 * Remove Image File in Application Data Directory
	 * @param filename FIle Name
	 */
	public void removePngFile(String filename){
		
		GvUtils.log("+-------------------------------");
		GvUtils.log("|\tremovePngFile\t " + filename);
		GvUtils.log("+-------------------------------");	
		
		File filesDir =  mContext.getFilesDir();
		if (filesDir != null) {
		    File file = new File(filesDir, filename);
		    if (file.exists()) {
		        file.delete();
		    }
		}
	}
	
	/**
	 * Set String value to server connect result tracking (for Impression Log)
	 * @param _key
	 */
	public void setImpressionLog(String _key){
		GvUtils.log("======================");
		GvUtils.log("|setImpressionLog: "+ _key);
		GvUtils.log("======================");
		
		impression = _key;
		
	}
	
	/**
	 * Load Long Data from Preferences
	 * @param _key
	 * @return
	 */
	public long loadLongData(String _key){
		SharedPreferences settings = 
				GvDataManager.shared().getSharedPreference(mContext, PREFS_NAME);
		
		return settings.getLong(_key, 0);
	}
	
	/**
	 * Load Int Data from Preferences
	 * @param _key
	 * @return
	 */
	public int loadIntData(String _key){
		SharedPreferences settings = 
				GvDataManager.shared().getSharedPreference(mContext, PREFS_NAME);
		
		return settings.getInt(_key, 0);
	}
	
	/**
	 * Load String from preference
	 * @param _key
	 * @return
	 */
	public String loadStringData(String _key){
		SharedPreferences settings = 
				GvDataManager.shared().getSharedPreference(mContext, PREFS_NAME);
		
		// Returns null for a missing key. setNewsData relies on this to detect that no data has
		// been saved.
		return settings.getString(_key, null);
	}
	
	/**
	 * Save Long Data into Preferences
	 * @param _key
	 * @param _value
	 */
	public void saveLongData(String _key, long _value){
		SharedPreferences.Editor editor = GvDataManager.shared()
				.getSharedPreferenceEditor(mContext, PREFS_NAME);
		
		editor.putLong(_key, _value);
		// commit() writes synchronously, so a value saved here is readable by the next load call.
		editor.commit();
	}
	
	/**
	 * Save Int Data into Preferences
	 * @param _key
	 * @param _value
	 */
	public void saveIntData(String _key, int _value){
		SharedPreferences.Editor editor = GvDataManager.shared()
				.getSharedPreferenceEditor(mContext, PREFS_NAME);
		
		editor.putInt(_key, _value);
		editor.commit();
	}
	
	/**
	 * Save String into Preferences
	 * @param _key
	 * @param _value
	 */
	public void saveStringData(String _key, String _value){
		SharedPreferences.Editor editor = GvDataManager.shared()
				.getSharedPreferenceEditor(mContext, PREFS_NAME);
		
		editor.putString(_key, _value);
		editor.commit();
	}
	
	
	/**
	 * Remove Key data from preferences
	 * @param _key
	 */
	public void removeStringData(String _key){
		// Removes the key of any type; removeIntData behaves the same.
		SharedPreferences.Editor editor = GvDataManager.shared()
				.getSharedPreferenceEditor(mContext, PREFS_NAME);
		
		editor.remove(_key);
		editor.commit();
	}
	
	
	/**
	 * Remove Key data from preferences
	 * @param _key
	 */
	public void removeIntData(String _key){
		SharedPreferences.Editor editor = GvDataManager.shared()
				.getSharedPreferenceEditor(mContext, PREFS_NAME);
		
		editor.remove(_key);
		editor.commit();
	}

}
