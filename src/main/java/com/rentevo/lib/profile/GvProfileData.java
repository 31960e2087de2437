/*
 * Keeps the library's profile settings in static fields, so every caller in the process shares one
 * copy and no instance is ever made. Values come in one by one through the setters, or all at once
 * through setProfileWithBundle. makeProfileBundleData packs the current fields back into a Bundle
 * under the same keys, and getProfileBundle hands that Bundle out. Both bundle paths also set
 * GvUtils.tail from the circle mode. The disableOptions bit mask turns features off through
 * isDisabled, and isProfileSaved checks the current version, rooting flag and carrier against
 * values kept in shared preferences.
 */
package com.rentevo.lib.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.security.GvSecurity;
import com.rentevo.lib.utils.GvUtils;

public class GvProfileData {
	
	public static final int RENTEVO_DEFAULT = 0;
	public static final int RENTEVO_LIVELITE = 1;
	public static final int RENTEVO_LIVEFULL = 2;
	public static final int RENTEVO_KAKAO = 3;
	
	
	// Profile ====

	public static final byte AUTH_AWS = 0; 
	public static final byte AUTH_IDC = 1;

	public static final byte RENTEVO_USA = 0;
	public static final byte RENTEVO_KR = 1;

	
	public static final byte SALE_CODE_ANDROID_PLUS 		= 10;
	
	public static final byte SALE_CODE_ANDROID_FREE 		= 14;
	
	public static final byte SALE_CODE_LINE_FREE 			= 35;
	
	public static final byte SALE_CODE_CACAO_FREE 			= 37;
	
	public static final byte SALE_CODE_FACEBOOK_FREE 		= 39;
	
	
	/**
	 * Carrier codes kept in company; when a bundle has no carrierId, setProfileWithBundle falls
	 * back to 1, which is CARRIER_SKT.
	 */
	public static final byte CARRIER_SKT 					= (byte)0x01;
	public static final byte CARRIER_KT 					= (byte)0x02;			
	public static final byte CARRIER_LGU 					= (byte)0x03;	
	
	public static final byte CARRIER_IOS 					= (byte)0x04; 				// iOS
	public static final byte CARRIER_ANDROID 				= (byte)0x05;
	
	public static final byte CARRIER_AMAZON 				= (byte)0x06; 				// amazon
	public static final byte CARRIER_QIIP					= (byte)0x07; 				// qiip
	
	public static final byte CARRIER_IDREAMSKY				= (byte)0x08;				// idreamsky
	public static final byte CARRIER_CHINA_MOBILE			= (byte)0x09;				// China Mobile
	public static final byte CARRIER_TENCENT				= (byte)0x0A;				// Tencent
	public static final byte CARRIER_NSTORE					= (byte)0x0B;
	public static final byte CARRIER_SAMSUNG				= (byte)0x0C;				// Samsung
	
	/**
	 * Modes kept in circleMode. LINE_MODE and N_ACTIVITY_MODE each pick their own GvUtils.tail
	 * suffix, and every other value, CACAO_MODE included, gets a single space.
	 */
	public static final byte NORMAL_MODE = 0;
	public static final byte LINE_MODE = 1;
	public static final byte N_ACTIVITY_MODE = 2;
	public static final byte CACAO_MODE = 3;
	
	public static final String mStrF = "";
	
	/**
	 * Single-bit flags for the disableOptions mask: combine them with | and test them with
	 * isDisabled. A set bit turns the feature off, so a mask of 0x14 disables OPT_ROOTING_CHECK
	 * and OPT_CIH_CHECK.
	 */
	public static int OPT_GV_AUTH = 0x00000001;
	public static int OPT_GV_AUTH_SMS = 0x00000002;
	public static int OPT_ROOTING_CHECK = 0x00000004;
	public static int OPT_PHONE_NUMBER = 0x00000008;
	public static int OPT_CIH_CHECK = 0x00000010;
	public static int OPT_SERVER_PUSH_MESSAGE = 0x00000020;
	public static int OPT_LOCAL_PUSH_MESSAGE = 0x00000040;
	public static int OPT_PROCESS_KILL = 0x00000080;
	public static int OPT_GV_COMMON_AUTH = 0x00000100;
	public static int OPT_CIH_NETCHECK_PASS = 0x00000200;

	// Android default push service
	public static int PUSH_GCM = 0;
	public static int PUSH_C2DM = 1;

	
	private static int gid;
	private static byte company;
	private static boolean isTestServer = false;
	private static byte sale_cd;
	private static String sktAID;
	private static String ktCID;
	private static String ktAID;
	private static String lguAppID;
	private static String lguARMID;
	
	private static String c2dmCallbackUrl;
	
	private static boolean isProfileSent = false;
	private static boolean isUseingKillProcess = false;
	
	private static byte serverType = 0;
	private static int pushServiceType = PUSH_GCM;
	
	private static byte is_rooting = 0;

	/**
	 * Stays null until makeProfileBundleData first runs, and is replaced by each later call.
	 */
	private static Bundle profileBundle;
	public static char[] bundleData = {}; 
	
	public static final char[][] rManage = {};
	
	static final char[] tdmData = {}; 
	static final char[] rdmData = {};
	
	static final char[] iAuthT = {};
	static final char[] iAuthR = {};
	static final char[] aAuthT = {};
	static final char[] aAuthR = {};
	
	
	private static String app_ver;

	/**
	 * When the rooting check is disabled, this writes 0 into the stored field, not just into its
	 * result. The flag then stays 0 even if the option is enabled again, until setIs_RParam or
	 * setProfileWithBundle sets it. isProfileSaved compares this value with the saved one.
	 */
	public static byte getIs_rooting() {
			if(GvProfileData.isDisabled(GvProfileData.OPT_ROOTING_CHECK))
				GvProfileData.is_rooting = 0;
		return is_rooting;
	}

	private static String componentName;
	//Flurry API key
	private static String flurryApiKey;
	
	private static boolean isUsingBase64 = false; 
	
	private static byte circleMode = NORMAL_MODE;
	
	private static String gvEmbers;
	
	private static String gvNewsParam;
	
	private static String gvEventParam;
	
	private static String expansionUrl;
	private static String expansionFileName;
	private static long expansionFileSize = 0;
	
	/**
	 * Bit mask of OPT_* flags; 0 means no option is disabled.
	 */
	private static int disableOptions = 0;
	
	private static boolean needToCheckSIM = false;
	
	private static byte corporationCode = 0;
	
	private static int membershipCode = 0;
	private static String[] gcmSenderIds;
	
	/**
	 * Keys written here must match the ones setProfileWithBundle reads, so that a bundle made here
	 * and passed back restores the same fields.
	 */
	public static void makeProfileBundleData() {
		if (profileBundle != null) {
			// The old Bundle is emptied before it is dropped, so a caller still holding it from
			// getProfileBundle sees an empty Bundle, not the new values.
			profileBundle.clear();
			profileBundle = null;
		}

		profileBundle = new Bundle();

		profileBundle.putBoolean("isTestServer", isTestServer); // server flag
		profileBundle.putString("activityUri", componentName);
		profileBundle.putInt("gameID", gid);

		profileBundle.putByte("carrierId", company);
		profileBundle.putByte("saleCode", sale_cd);

		profileBundle.putString("appVersion", app_ver);
		profileBundle.putByte("isRooted", is_rooting);

		profileBundle.putString("flurryApiKey", flurryApiKey);
		profileBundle.putString(mStrF, sktAID);
		profileBundle.putString(mStrF, ktCID);
		profileBundle.putString(mStrF, ktAID);
		profileBundle.putString("lguARMID", lguARMID);
		profileBundle.putString(mStrF, lguAppID);

		profileBundle.putBoolean("isUsingBase64", isUsingBase64);
		profileBundle.putBoolean("isProfileSent", isProfileSent);
		profileBundle.putString("gvEmvers", gvEmbers);
		profileBundle.putString("gvNewsParam", gvNewsParam);
		profileBundle.putString("gvEventParam", gvEventParam);
		profileBundle.putString(mStrF, c2dmCallbackUrl);

		profileBundle.putBoolean("isUseingKillProcess", isUseingKillProcess);

		profileBundle.putByte("serverType", serverType);

		profileBundle.putByte("circleMode", circleMode);

		profileBundle.putString("expansionUrl", expansionUrl);
		profileBundle.putString("expansionFileName", expansionFileName);
		profileBundle.putLong("expansionFileSize", expansionFileSize);

		profileBundle.putInt("disableOptions", disableOptions);

		profileBundle.putInt("pushServiceType", pushServiceType);
		profileBundle.putStringArray("gcmSenderIds", gcmSenderIds);

		profileBundle.putByte("corporationCode", corporationCode);

		// The tail below is chosen with the same rule as in setProfileWithBundle; change both
		// together.
		profileBundle.putInt("membershipCode", membershipCode);

		// set tail through circle mode
		if (circleMode == LINE_MODE) {
			GvUtils.tail = "_line";
		} else if (circleMode == N_ACTIVITY_MODE) {
			GvUtils.tail = "_N_Activity";
		} else {
			GvUtils.tail = " ";
		}

	}
	
	
	//=============================
	
	/**
	 * Profile 값을 설정한다.
	 * @return void
	 */
	public static void setProfileWithBundle(Bundle data) {

		// A null bundle leaves every field as it was, but the current values are still logged
		// below.
		if (data != null) {
			isTestServer = data.getBoolean("isTestServer");
			componentName = data.getString("activityUri");
			// When a key is missing, the defaults apply: gameID becomes 13464, carrierId becomes 1
			// (CARRIER_SKT) and saleCode becomes 0, which matches none of the SALE_CODE constants.
			gid = data.getInt("gameID", 13464);
			company = data.getByte("carrierId", (byte) 1); // default CARRIER_SKT
			sale_cd = data.getByte("saleCode", (byte) 0); // default.

			app_ver = data.getString("appVersion");
			is_rooting = data.getByte("isRooted", (byte) 0);	// default 0

			flurryApiKey = data.getString("flurryApiKey");
			
			sktAID = data.getString(mStrF); 
			ktCID = data.getString(mStrF); 
			ktAID = data.getString(mStrF); 
			lguARMID = data.getString("lguARMID");
			lguAppID = data.getString(mStrF); 

			// basic
			isUsingBase64 = data.getBoolean("isUsingBase64");
			isProfileSent = data.getBoolean("isProfileSent");
			gvEmbers = data.getString("gvEmvers");
			gvNewsParam = data.getString("gvNewsParam");
			gvEventParam = data.getString("gvEventParam");
			c2dmCallbackUrl = data.getString(mStrF); 
			isUseingKillProcess = data.getBoolean("isUseingKillProcess");
			serverType = data.getByte("serverType", (byte) 0);
			// Unlike setCircleMode, this assignment does not touch disableOptions; the mask comes
			// from its own bundle key a few lines below.
			circleMode = data.getByte("circleMode", (byte) 0);
			expansionUrl = data.getString("expansionUrl");
			expansionFileName = data.getString("expansionFileName");
			// Getters called without a default give 0 or false for a missing key, and
			// getStringArray gives null, so absent values overwrite earlier settings rather than
			// keeping them.
			expansionFileSize = data.getLong("expansionFileSize");
			disableOptions = data.getInt("disableOptions");
			corporationCode = data.getByte("corporationCode");
			membershipCode = data.getInt("membershipCode");
			pushServiceType = data.getInt("pushServiceType");
			gcmSenderIds = data.getStringArray("gcmSenderIds");

			// set tail through circle mode
			if (circleMode == LINE_MODE) {
				GvUtils.tail = "_line";
			} else if (circleMode == N_ACTIVITY_MODE) {
				GvUtils.tail = "_N_Activity";
			} else {
				GvUtils.tail = " ";
			}

		}

		// print
		GvUtils.log(mStrF);
		GvUtils.log("|	setProfileWithBundle	 ");
		GvUtils.log("|	componentName	 " + componentName);
		GvUtils.log("|	gameID	 " + gid);
		GvUtils.log("|	saleCode	 " + sale_cd);
		GvUtils.log("|	company	 " + company);
		GvUtils.log(mStrF + app_ver);
		GvUtils.log("|	flurryApiKey	 " + flurryApiKey);
		GvUtils.log(mStrF + sktAID);
		GvUtils.log(mStrF + ktCID);
		GvUtils.log(mStrF + ktAID);
		GvUtils.log(mStrF + lguARMID);
		GvUtils.log(mStrF + lguAppID);
		GvUtils.log("|	isUsingBase64	 " + isUsingBase64);
		GvUtils.log("|	isProfileSent	 " + isProfileSent);
		GvUtils.log("|	chiEmvers	 " + gvEmbers);
		GvUtils.log("|	gvNewsParam	 " + gvNewsParam);
		GvUtils.log("|	gvEventParam " + gvEventParam);
		GvUtils.log(mStrF + c2dmCallbackUrl);
		GvUtils.log("|	useKillProcess " + isUseingKillProcess);
		GvUtils.log("|	serverType " + serverType);
		GvUtils.log("|	circleMode " + circleMode);
		GvUtils.log("|	expansionUrl " + expansionUrl);
		GvUtils.log("|	expansionFileName " + expansionFileName);
		GvUtils.log("|	expansionFileSize " + expansionFileSize);
		GvUtils.log("|	disableOptions " + disableOptions);
		GvUtils.log("|	corporationCode " + corporationCode);
		GvUtils.log("|	membershipCode " + membershipCode);
		GvUtils.log(mStrF);
	}
	
	/**
	 * Holds the fields as they were when makeProfileBundleData last ran; later setter calls don't
	 * show up here until it runs again.
	 */
	public static Bundle getProfileBundle() {
		return profileBundle;
	}
	
	public static String getComponentName() {
		return componentName;
	}

	public static void setComponentName(String name) {
		componentName = name;
	}

	public static void setNeedToCheckSIM(boolean needCheckSIM) {
		needToCheckSIM = needCheckSIM;
	}
	
	public static boolean isNeedToCheckSIM() {
		return needToCheckSIM;
	}
	

	//----------------------------------------------
	
	public static void setIs_RParam(byte is_rParam) {
		is_rooting = is_rParam;
	}
	
	public static void setGid(int id) {
		gid = id;
	}
	
	public static byte getCompany() {
		return company;
	}

	public static void setCompany(byte comp) {
		company = comp;
	}

	public static boolean isTestServer() {
		return isTestServer;
	}

	public static void setUseTestServer(boolean use) {
		isTestServer = use;
	}

	public static byte getSale_cd() {
		return sale_cd;
	}

	public static void setSale_cd(byte sale_cd) {
		GvProfileData.sale_cd = sale_cd;
	}

	public static String getKtCID() {
		return ktCID;
	}

	public static void setKtCID(String ktCID) {
		GvProfileData.ktCID = ktCID;
	}

	public static String getKtAID() {
		return ktAID;
	}

	public static void setKtAID(String ktAID) {
		GvProfileData.ktAID = ktAID;
	}

	
	public static String getApp_ver() {
		return app_ver;
	}

	public static void setApp_ver(String app_ver) {
		GvProfileData.app_ver = app_ver;
	}

	public static String getFlurryApiKey() {
		return flurryApiKey;
	}

	public static void setFlurryApiKey(String flurryApiKey) {
		GvProfileData.flurryApiKey = flurryApiKey;
	}


	public static int getGid() {
		return gid;
	}

	public static String getSktAID() {
		return sktAID;
	}

	public static void setSktAID(String sktAID) {
		GvProfileData.sktAID = sktAID;
	}

	/**
	 * Reads the same flag that the bundle stores under "isUsingBase64".
	 */
	public static boolean isUsingNetworkEncryption() {
		return isUsingBase64;
	}

	public static void setUsingNetworkEncryption(boolean usingEncrypy) {
		GvProfileData.isUsingBase64 = usingEncrypy;
	}

	/**
	 * Backed by gvEmbers, which the bundle methods store under the key "gvEmvers".
	 */
	public static String getCihEmbers() {
		return gvEmbers;
	}

	public static void setCihEmbers(String chiEmbers) {
		GvProfileData.gvEmbers = chiEmbers;
	}

	public static String getGvNewsParam() {
		return gvNewsParam;
	}

	public static void setGvNewsParam(String gvNewsParam) {
		GvProfileData.gvNewsParam = gvNewsParam;
	}

	public static String getGvEventParam() {
		return gvEventParam;
	}

	public static void setGvEventParam(String gvEventParam) {
		GvProfileData.gvEventParam = gvEventParam;
	}

	public static String getC2dmCallbackUrl() {
		return c2dmCallbackUrl;
	}

	public static void setC2dmCallbackUrl(String c2dmCallbackUrl) {
		GvProfileData.c2dmCallbackUrl = c2dmCallbackUrl;
	}

	public static boolean isUseingKillProcess() {
		return isUseingKillProcess;
	}

	public static void setUseingKillProcess(boolean isKillProcess) {
		GvProfileData.isUseingKillProcess = isKillProcess;
	}

	public static byte getServerType() {
		return serverType;
	}

	public static void setServerType(byte sType) {
		GvProfileData.serverType = sType;
	}



	/**
	 * @return the circleMode
	 */
	public static byte getCircleMode() {
		return circleMode;
	}



	/**
	 * @param circleMode the circleMode to set
	 */
	public static void setCircleMode(byte circleMode) {
		// GvUtils.tail is not updated here; it changes only in makeProfileBundleData and
		// setProfileWithBundle.
		GvProfileData.circleMode = circleMode;
		if (circleMode == LINE_MODE) {
			// LINE_MODE replaces the whole mask rather than OR-ing into it, so any other bits set
			// earlier are lost. Other modes leave the mask alone, so switching away from LINE_MODE
			// doesn't re-enable these options.
			setDisableOptions(OPT_ROOTING_CHECK | OPT_PHONE_NUMBER | OPT_SERVER_PUSH_MESSAGE| OPT_CIH_CHECK | OPT_GV_AUTH);
		} 
	}

	/**
	 * Picks mapData[0] for Asia clients and mapData[1] otherwise, passes it through GvSecurity,
	 * and then appends "add/" and the game id, so gameId 42 gives a URL ending in "add/42". The
	 * result is stored through setExpansionFileData.
	 */
	public static void setGvExpansionData(Context context, int gameId, String expansionFileName, long expansionFileSize) {
		String baseurl;
		
		GvUtils.log("=====================");
		if(GvUtils.isAsiaClient(context)) {
			baseurl = GvSecurity.getNetAlive(GvUtils.mapData[0]);
			GvUtils.log("|Expansion Asia");
		}else {
			baseurl = GvSecurity.getNetAlive(GvUtils.mapData[1]);
			GvUtils.log("|Expansion Global");
		}
		GvUtils.log("=====================");
		
		setExpansionFileData(GvSecurity.getIMEISV(baseurl)+"add/"+gameId, expansionFileName, expansionFileSize);
	}
	
	/**
	 * Only the static fields change; profileBundle keeps the old expansion values until
	 * makeProfileBundleData runs again.
	 */
	public static void setExpansionFileData(String expansionUrl, String expansionFileName, long expansionFileSize) {
		GvProfileData.expansionUrl = expansionUrl;
		GvProfileData.expansionFileName = expansionFileName;
		GvProfileData.expansionFileSize = expansionFileSize;
	}
	
	public static String getExpansionUrl() {
		return expansionUrl;
	}

	public static String getExpansionFileName() {
		return expansionFileName;
	}

	public static long getExpansionFileSize() {
		return expansionFileSize;
	}
	
	
	
		
	/**
	 * @param disableOptions the disableOptions to set
	 */
	public static void setDisableOptions(int disableOptions) {
		GvProfileData.disableOptions = disableOptions;
	}
	
	/**
	 * True when any bit of option is set in the mask, so a combined argument such as OPT_GV_AUTH |
	 * OPT_CIH_CHECK returns true if just one of them is disabled. With a mask of 0, every call
	 * returns false.
	 */
	public static boolean isDisabled(int option) {
		return (disableOptions & option) != 0;
	}

	/**
	 * @return the lguAppID
	 */
	public static String getLguAppID() {
		return lguAppID;
	}

	/**
	 * @param lguAppID the lguAppID to set
	 */
	public static void setLguAppID(String lguAppID) {
		GvProfileData.lguAppID = lguAppID;
	}

	/**
	 * @return the lguARMID
	 */
	public static String getLguARMID() {
		return lguARMID;
	}

	/**
	 * @param lguARMID the lguARMID to set
	 */
	public static void setLguARMID(String lguARMID) {
		GvProfileData.lguARMID = lguARMID;
	}

	/**
	 * @return the corporationCode
	 */
	public static byte getCorporationCode() {
		return corporationCode;
	}
	/**
	 * @param corporationCode the corporationCode to set
	 */
	public static void setCorporationCode(byte corporationCode) {
		GvProfileData.corporationCode = corporationCode;
	}
	
	public static int getMembershipCode() {
		return membershipCode;
	}
	
	public static void setMembershipCode(int code) {
		GvProfileData.membershipCode = code;
	}
	
	public static void setPushServiceType(int serviceType) {
		GvProfileData.pushServiceType = serviceType;
	}
	
	public static int getPushServiceType() {
		return pushServiceType;
	}
	
	/**
	 * Keeps the array it is given; a call with no arguments stores an empty array, not null.
	 */
	public static void setGcmSenderIds(String... senderIds) {
		GvProfileData.gcmSenderIds = senderIds;
	}
	
	public static String[] getGcmSenderIds() {
		return gcmSenderIds;
	}
	
	/**
	 * True only when all four checks pass: the profiled flag is set; app_ver is not newer than the
	 * saved version, which defaults to "0.0.0"; the rooting flag equals the saved one, which
	 * defaults to 0; and the carrier name equals the saved one, which defaults to "0". app_ver
	 * must be non-null because compareVersion splits it.
	 */
	public static boolean isProfileSaved(Context context) {
		SharedPreferences pref = GvDataManager.shared().getSharedPreference(context, GvDataManager.PREFS_NAME);
		String savedVersion = pref.getString(GvDataManager.STR_VERSION, "0.0.0");
		int isRooting = pref.getInt(GvDataManager.STR_IS_ROOTING, 0);
		String carrier = pref.getString(GvDataManager.STR_CARRIER, "0");
				
		boolean isRequestProfile = !pref.getBoolean(GvDataManager.STR_PROFILED, false); 
		
		// compareVersion may return any negative or positive int, so < 1 means "same or older".
		// For example, app_ver "1.2.0" against a saved "1.10.0" gives a negative result and
		// passes, while "1.10.0" against a saved "1.2.0" fails and asks for a new profile.
		// getIs_rooting here may also reset the stored rooting flag to 0.
		boolean result = !isRequestProfile
				&& compareVersion(app_ver, savedVersion) < 1
				&& GvProfileData.getIs_rooting() == isRooting
				&& GvUtils.getCarrierName(context).equals(carrier); 
		
		GvUtils.log(mStrF);
		GvUtils.log("|	isProfileSaved STR_PROFILED = " + pref.getBoolean(GvDataManager.STR_PROFILED, false));
		GvUtils.log("|	version	 " + app_ver + " : " + savedVersion);
		GvUtils.log("|	Carrier	 " + GvUtils.getCarrierName(context) + " : " + carrier);
		GvUtils.log(mStrF);
		
		return result;
	}
	
	/** Compares dotted versions part by part, numbers as numbers, so "1.10.0" is newer than "1.9.0". */
	public static int compareVersion(String version, String other) {
		// The split is on a literal dot, since a bare "." would be a regex matching any character.
		String[] parts = version.split("\\."), others = other.split("\\.");
		for (int i = 0; i < parts.length && i < others.length; i++) {
			// All-digit parts are compared as numbers and anything else as text. "10" against "9"
			// gives a positive result, while "2a" against "10" compares '2' with '1' as
			// characters, which is also positive.
			int order = parts[i].matches("\\d+") && others[i].matches("\\d+")
					? Long.compare(Long.parseLong(parts[i]), Long.parseLong(others[i])) : parts[i].compareTo(others[i]);
			if (order != 0) return order;
		}
		return parts.length - others.length;
	}

	/**
	 * Returns 1 or 0 rather than a boolean, and 0 when terms were never stored.
	 */
	public static int isTermsAccepted(Context context) {
		SharedPreferences pref = GvDataManager.shared().getSharedPreference(context, GvDataManager.PREFS_NAME);
		return (pref.getBoolean(GvDataManager.STR_ACCEPT_TERMS, false)) ? 1 : 0;
	}
	
	public static void setAcceptTerms(Context context, boolean accept) {
		SharedPreferences.Editor pEdit = GvDataManager.shared().getSharedPreferenceEditor(context, GvDataManager.PREFS_NAME);
		pEdit.putBoolean(GvDataManager.STR_ACCEPT_TERMS, accept);
		// commit writes synchronously before it returns, so a following isTermsAccepted call
		// already sees the new value.
		pEdit.commit();
	}
}
