package com.rentevo.nexus2.v9;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.rentevo.lib.profile.GvProfileData;

/**
 * All state is static and unsynchronized, so it is shared process-wide and is the last value
 * written by any caller.
 */
public class ProfileDataV9 {

	/**
	 * 통신사 코드
	 */
	public static final byte CARRIER_SKT = 1;
	public static final byte CARRIER_KT = 2;	
	public static final byte CARRIER_LGU = 3;
	public static final byte CARRIER_IOS = 4;
	public static final byte CARRIER_ANDROID = 5;
	
	/**
	 * PLUS 프로필 코드
	 */
	public static final byte SALE_CODE_ANDROID_PLUS = 10;
	public static final byte SALE_CODE_ANDROID_FREE = 14;
	
	private static int gid;			// 게임 ID
	private static byte company;	// 프로필 회사 코드
	private static byte sale_cd;	// 프로필 판매 코드
	private static String app_ver;	// 게임 버전
	/**
	 * Starts at 0 and is compared as an int against the "isRooting" preference in isProfileSaved.
	 */
	private static byte is_rooting = 0; // 1이면 루팅, 0이면 비루팅
	private static String flurryApiKey; //flurry api key
	
	private static String sktAID;
	private static String ktCID;
	private static String ktAID;
	private static String lguARMID;
	private static String lguAppID;
	
	private static String serverIP = "203.0.113.10";		// 프로필 서버 주소
	private static String c2dmServerIP = "203.0.113.11";	// C2DM 등록 서버 주소
	
	/** 프로파일 정보를 가지고 있는 Bundle 객체 */
	private static Bundle profileBundle;
	
	
	/**
	 * 프로파일 데이터를 Bundle로 생성한다.
	 */
	public static void makeProfileBundleData() {
		// The old bundle is cleared before it is replaced, so a caller still holding it from
		// getProfileBundle sees it emptied rather than keeping stale values.
		if ( profileBundle != null ) {
			profileBundle.clear();
			profileBundle = null;
		}
		profileBundle = new Bundle();
		
		// The key names here must match the ones read in setProfileWithBundle, or a round trip
		// through a Bundle silently drops values to their defaults.
		profileBundle.putInt("gameID", ProfileDataV9.gid);
		profileBundle.putByte("carrierId", ProfileDataV9.company);
		profileBundle.putByte("saleCode", ProfileDataV9.sale_cd);
		profileBundle.putString("appVersion", ProfileDataV9.app_ver);
		profileBundle.putByte("isRooted", ProfileDataV9.is_rooting);
		profileBundle.putString("flurryApiKey", ProfileDataV9.flurryApiKey);
		
		profileBundle.putString("sktAID", ProfileDataV9.sktAID);
		profileBundle.putString("ktCID", ProfileDataV9.ktCID);
		profileBundle.putString("ktAID", ProfileDataV9.ktAID);
		profileBundle.putString("lguARMID", ProfileDataV9.lguARMID);
		profileBundle.putString("lguAppID", ProfileDataV9.lguAppID);
		
		// These two flags are declared further down the class but are carried in the bundle the
		// same way as the profile fields.
		profileBundle.putBoolean("isUsingBase64", ProfileDataV9.isUsingBase64);
		profileBundle.putBoolean("isProfileSent", ProfileDataV9.isProfileSent);
		
	}
	
	/**
	 * 프로파일 정보를 가지고 있는 Bundle 객체를 리턴한다.
	 * @return Profile Data를 가진 Bundle 객체
	 */
	public static Bundle getProfileBundle() {
		// Returns null until makeProfileBundleData has run at least once. This is a snapshot and
		// does not track later setter calls.
		return profileBundle;
	}
	
	/**
	 * Bundle 객체를 이용하여 프로파일 정보를 설정한다.
	 * @param _bundle : 프로파일 정보가 들어있는 Bundle 객체
	 */
	public static void setProfileWithBundle(Bundle _bundle) {
		// A null bundle leaves all fields unchanged, but the dump below still runs and prints the
		// current values.
		if ( _bundle != null ) {
			// Absent keys fall back to these defaults, so a partial bundle still overwrites every
			// field. String keys become null and the boolean keys become false.
			ProfileDataV9.gid = _bundle.getInt("gameID", 27229);
			ProfileDataV9.company = _bundle.getByte("carrierId", CARRIER_SKT);
			ProfileDataV9.sale_cd = _bundle.getByte("saleCode", (byte)0);
			ProfileDataV9.app_ver = _bundle.getString("appVersion");
			ProfileDataV9.is_rooting = _bundle.getByte("isRooted", (byte)0);
			ProfileDataV9.flurryApiKey = _bundle.getString("flurryApiKey");
			
			ProfileDataV9.sktAID = _bundle.getString("sktAID");
			ProfileDataV9.ktCID = _bundle.getString("ktCID");
			ProfileDataV9.ktAID = _bundle.getString("ktAID");
			ProfileDataV9.lguARMID = _bundle.getString("lguARMID");
			ProfileDataV9.lguAppID = _bundle.getString("lguAppID");
			
			ProfileDataV9.isUsingBase64 = _bundle.getBoolean("isUsingBase64");
			ProfileDataV9.isProfileSent = _bundle.getBoolean("isProfileSent");
			
		}
		
        System.out.println("+-------------------------------");
        System.out.println("|\tsetProfileWithBundle\t ");
        System.out.println("|\tgameID\t " + gid);
        System.out.println("|\tsaleCode\t " + (int) sale_cd);
        System.out.println("|\tcompany\t " + (int) company);
        System.out.println("|\tapp_ver\t " + app_ver);
        System.out.println("|\tis_rooting\t " + (int) is_rooting);
        // API 키 값 자체는 로그에 남기지 않는다
        System.out.println("|\tflurryApiKey\t " + (flurryApiKey != null ? "****" : null));
        
        System.out.println("|\tsktAID\t " + sktAID);
        System.out.println("|\tktCID\t " + ktCID);
        System.out.println("|\tktAID\t " + ktAID);
        System.out.println("|\tlguARMID\t " + lguARMID);
        System.out.println("|\tlguAppID\t " + lguAppID);
        
        System.out.println("|\tisUsingBase64\t " + isUsingBase64);
        System.out.println("|\tisProfileSent\t " + isProfileSent);
        System.out.println("+-------------------------------");
				
	}
	
	/** 네트워크 패킷 Base64 사용여부 */
	private static boolean isUsingBase64;
	/**
	 * 네트워크 패킷에  Base64를 이용한 인코딩 사용 여부를 설정한다.
	 * @param _useEncryption 사용 여부
	 */
	public static void setUsingNetworkEncryption(boolean _useEncryption) {
		// Only the flag is stored here; encoding itself is done wherever isUsingNetworkEncryption
		// is read.
		isUsingBase64 = _useEncryption;
	}
	
	/**
	 * 네트워크 패킷에 Base64를 이용한 인코딩이 사용되었는지 여부를 리턴한다.
	 * @return 패킷 인코딩 설정여부 True / False
	 */
	public static boolean isUsingNetworkEncryption() {
		return isUsingBase64;
	}
	
	/**
	 * 플러스 프로파일 전송여부
	 */
	private static boolean isProfileSent;
	
	/**
	 * 약관 동의 여부를 저장한다.
	 * @param _context 현재 Activity의 context
	 * @param _accepted 약관 동의 여부
	 */
	public static void setAcceptTerms(Context _context, boolean _accepted) {
    	// PREFS_NAME is the same preferences file read by isTermsAccepted and isProfileSaved.
    	// commit writes synchronously, so the value is on disk before this returns.
    	SharedPreferences settings = _context.getSharedPreferences(NexusUtilsV9.PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean("accept_terms", _accepted);
    	editor.commit();
	}
	
	/**
	 * 약관 동의 여부를 검색한다.
	 * @param _context 현재 Activity의 context
	 * @return 동의했으면 1, 아니면 0
	 */
	public static int isTermsAccepted(Context _context) {
    	SharedPreferences settings = _context.getSharedPreferences(NexusUtilsV9.PREFS_NAME, Context.MODE_PRIVATE);
    	// Reports the stored boolean as 1 or 0. It is 0 when nothing has been stored yet.
    	return (settings.getBoolean("accept_terms", false) == true) ? 1 : 0 ;
	}

	/**
	 * 저장된 프로파일이 현재 버전, 루팅 여부, 통신사와 일치하는지 확인한다.
	 * @param _context 현재 Activity의 context
	 * @return  저장된 프로파일 유효 여부 True / False
	 */
	public static boolean isProfileSaved(Context _context) {
		SharedPreferences settingsLicense = _context.getSharedPreferences(NexusUtilsV9.PREFS_NAME, Context.MODE_PRIVATE);
		String _savedAppVersion = settingsLicense.getString(NexusUtilsV9.STR_VERSION, "0.0.0");
		// A missing entry reads as 0, which equals the default non-rooted value. Without a saved
		// entry, only the "profiled" flag and the carrier test can make the result false.
		int savedIsRooted = settingsLicense.getInt(NexusUtilsV9.STR_IS_ROOTING, 0);
		String _savedCarrier = settingsLicense.getString(NexusUtilsV9.STR_CARRIER, "0");

		// Valid only if the "profiled" flag is set and the root flag and carrier name match what
		// was saved. Versions compare part by part as numbers, so "1.10.0" is newer than "1.9.0". A
		// missing saved version falls back to "0.0.0". app_ver must be set first, or this throws
		// NullPointerException.
		boolean result = settingsLicense.getBoolean(NexusUtilsV9.STR_PROFILED, false) && (GvProfileData.compareVersion(app_ver, _savedAppVersion)<1) &&
		     	(ProfileDataV9.getIs_rooting() == savedIsRooted) && (NexusUtilsV9.getCarrierName(_context).equals(_savedCarrier));
        
        System.out.println("+-------------------------------");
        System.out.println("|\tisProfileSaved STR_PROFILED = " + settingsLicense.getBoolean(NexusUtilsV9.STR_PROFILED, false));
        System.out.println("|\tversion\t " + app_ver + " : " + _savedAppVersion);
        System.out.println("|\trooing\t " + (int) ProfileDataV9.getIs_rooting() + " : " + savedIsRooted);
        // getCarrierName is called again here apart from the check above, so the logged carrier
        // may differ from the one that was tested.
        System.out.println("|\tCarrier\t " + NexusUtilsV9.getCarrierName(_context) + " : " + _savedCarrier);
        System.out.println("+-------------------------------");		

	 	return result;	
	}
	
	/**
	 * 게임 ID 값을 리턴한다.
	 * @return 게임ID 값
	 */
	public static int getGid() {
		return gid;
	}
	
	/**
	 * 게임 ID 값을 설정한다.
	 * @param _gid 게임ID 값
	 */
	public static void setGid(int _gid) {
		ProfileDataV9.gid = _gid;
	}

	/**
	 * 통신사 코드를 리턴한다.
	 * @return 통신사 코드
	 */
	public static byte getCompany() {
		return company;
	}
	
	/**
	 * 통신사 코드를 설정한다.
	 * @param company 통신사 코드
	 */
	public static void setCompany(byte company) {
		ProfileDataV9.company = company;
	}

	/**
	 * 프로파일 판매 코드를 리턴한다.
	 * @return 프로파일 판매 코드
	 */
	public static byte getSale_cd() {
		return sale_cd;
	}

	/**
	 * 프로파일 판매 코드를 설정한다.
	 * @param _saleCd 프로파일 판매 코드
	 */
	public static void setSale_cd(byte _saleCd) {
		ProfileDataV9.sale_cd = _saleCd;
	}
	
	/**
	 * 게임 버전을 리턴한다.
	 * @return 게임버전
	 */
	public static String getApp_ver() {
		return app_ver;
	}

	/**
	 * 게임 버전을 설정한다.
	 * @param app_ver 게임버전
	 */
	public static void setApp_ver(String app_ver) {
		ProfileDataV9.app_ver = app_ver;
	}
	
	public static byte getIs_rooting() {
		return is_rooting;
	}

	public static void setIs_rooting(byte _isRooting) {
		ProfileDataV9.is_rooting = _isRooting;
	}
	
	public static String getSktAID() {
		return sktAID;
	}

	public static void setSktAID(String _sktAID) {
		ProfileDataV9.sktAID = _sktAID;
	}

	public static String getKtCID() {
		return ktCID;
	}

	public static void setKtCID(String _ktCID) {
		ProfileDataV9.ktCID = _ktCID;
	}

	public static String getKtAID() {
		return ktAID;
	}

	public static void setKtAID(String _ktAID) {
		ProfileDataV9.ktAID = _ktAID;
	}

	public static String getLguARMID() {
		return lguARMID;
	}

	public static void setLguARMID(String _lguARMID) {
		ProfileDataV9.lguARMID = _lguARMID;
	}

	public static String getLguAppID() {
		return lguAppID;
	}

	public static void setLguAppID(String _lguAppID) {
		ProfileDataV9.lguAppID = _lguAppID;
	}
	
	/**
	 * Flurry API Key를 설정한다.
	 * @param _apiKey Flurry API Key String
	 */
	public static void setFlurryApiKey(String _apiKey) {
		ProfileDataV9.flurryApiKey = _apiKey;
	}
	
	/**
	 * Flurry API Key를 리턴한다.
	 * @return Flurry API Key
	 */
	public static String getFlurryApiKey() {
		return ProfileDataV9.flurryApiKey;
	}

	public static String getServerIP() {
		return ProfileDataV9.serverIP;
	}
	
	public static void setServerIP(String _serverIP) {
		ProfileDataV9.serverIP = _serverIP;
	}
	
	public static String getC2dmServerIP() {
		return ProfileDataV9.c2dmServerIP;
	}
	
	public static void setC2dmServerIP(String _serverIP) {
		ProfileDataV9.c2dmServerIP = _serverIP;
	}
}
