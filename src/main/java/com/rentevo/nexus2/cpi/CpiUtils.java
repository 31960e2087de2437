/*
 * Collects device and environment identifiers as strings, substituting "0" or a default whenever
 * the platform returns nothing usable, and opens URLs through a view intent. The methods are
 * static and independent, except that getAndroidID falls back to getDeviceID. The telephony and
 * Wi-Fi getters depend on the system services and permissions available to the passed Context.
 */
package com.rentevo.nexus2.cpi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CpiUtils {

	public static String getAndroidID(Context c) {
		String androidId = Settings.Secure.getString(c.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// An Android ID that is missing, shorter than 5 characters, or equal to the fixed value
		// below is replaced by the telephony device ID, which may itself be "0".
		if ((androidId == null) || (androidId.length() < 5)) {
			androidId = getDeviceID(c);
		} else if (androidId.equals("9774d56d682e549c")) {
			androidId = getDeviceID(c);
		}
		return androidId;
	}

	/**
	 * @param pContext
	 * @return
	 */
	public static String getAppVersion(Context pContext) {
		// Kept when the package lookup throws NameNotFoundException.
		String version = "1.0.0";
		try {
			version = pContext.getPackageManager().getPackageInfo(
					pContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static String getDeviceID(Context c) {
		TelephonyManager tManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceID = tManager.getDeviceId();

		if (deviceID == null || deviceID.length() < 5)
			deviceID = "0";
		return deviceID;
	}
	
	public static String getLocaleID() {
		Locale locale = Locale.getDefault();
		// e.g. "en_US" for language en and country US.
		String strLocale = locale.toString();
		if (strLocale == null)
			strLocale = "0";
		return strLocale;
	}
	
	public static String getMacAddress(Context c) {
		WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		String macAddress = info.getMacAddress();
		if(macAddress == null || macAddress.length() < 5){
			macAddress = "0";
		}
		return macAddress;
	}

	public static String getMdn(Context c) {
		TelephonyManager tManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

		String mdn = tManager.getLine1Number();
		if ((mdn == null) || (mdn.length() < 5)) {
			mdn = "0";
		}
		return mdn;
	}

	public static String getOsVersion() {
		// e.g. SDK level 19 gives "AD OS_19".
		return "AD OS_" + Build.VERSION.SDK_INT;
	}
	
	public static String getPhoneModel() {
		String mPhoneModel = Build.MODEL;
		if( mPhoneModel.length() > 20){
			mPhoneModel = mPhoneModel.substring(0, 20);
		}
		return mPhoneModel;
	}

	public static String getTelephonyOperator(Context c) {
		TelephonyManager tManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

		String operatorCode = tManager.getNetworkOperator();
		
		if(operatorCode == null)
		{
			operatorCode = "0";	
		}
		else if(operatorCode.length() > 4)
		{
			// The MCC is the first three digits and the MNC here is taken as the last two, so
			// "450005" becomes "45005" while "45008" stays as it is. Strings of 4 or fewer
			// characters, including "", are returned unchanged.
			String mccCode = operatorCode.substring(0,3);
			String mncCode = operatorCode.substring(operatorCode.length()-2,operatorCode.length());
			
			// only MCC 450 is reduced to MCC + last two digits
			if(mccCode.equals("450"))
			{
				operatorCode = mccCode + mncCode;
			}
		}	

		return operatorCode;
	}

	public static String getTimeZone(Context c) {
		String timeZoneInfo = null;

		Configuration config = new Configuration();
		Settings.System.getConfiguration(c.getContentResolver(), config);
		
		
		if( config.locale == null) {
			timeZoneInfo = "0";
		}
		else {
			Calendar calendar = Calendar.getInstance(config.locale);
			
			if(calendar != null){
				TimeZone tz = calendar.getTimeZone();
				
				// Short-style (0), non-daylight name of the time zone of a Calendar built for the
				// system configuration's locale, rendered in the default locale.
				timeZoneInfo = tz.getDisplayName(false, 0, Locale.getDefault());
			}
			if( timeZoneInfo == null )
				timeZoneInfo = "0";
		}

		return timeZoneInfo;
	}

	public static void openUrl(Context c, String pUrl) {
		try {
			// Intent.getIntent parses the URL into an intent; on a URISyntaxException the error is
			// printed and nothing is started.
			Intent myInnerBrowser = Intent.getIntent(pUrl).setAction(
					Intent.ACTION_VIEW);
			c.startActivity(myInnerBrowser);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

}
