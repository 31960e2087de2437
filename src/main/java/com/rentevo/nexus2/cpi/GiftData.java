/*
 * Holds the device and app identifiers as static fields shared across the package, and turns them
 * into server payloads or an Android Bundle. getJsonData wraps the command name and
 * RentevoGift.version together with a one-element JSONArray built by the private builder for that
 * command. The builders differ only in which fields they copy. makeBundleData snapshots the fields
 * into the Bundle that getGiftBundle returns, and setBundleData reads the same keys back, so the
 * key strings in those two methods must stay identical.
 */
package com.rentevo.nexus2.cpi;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftData {

	/**
	 * GiftNet.doInBackground and getJsonData both dispatch on these exact strings with equals, so
	 * callers must pass the constants rather than retyped text.
	 */
	public static final String CMD_CONNECT = "CPI_CONNECT_INFO";
	public static final String CMD_REQUEST_OFFER = "CPI_REQEST_OFFER";
	public static final String CMD_REQUEST_GIFT = "CPI_REQUEST_GIFT";
	public static final String CMD_RESULT_GIFT = "CPI_RESULT_GIFT";

	/**
	 * RentevoGift.connect fills these from device queries and its own arguments. Every payload
	 * builder and both Bundle methods read them, so they must be set before either runs.
	 */
	public static String uuid; // ANDROID_ID
	public static String mdn;
	public static String udid; // Device ID
	public static String macAdd;
	public static String carriorCode;
	public static String platform;
	public static String locale;
	public static String gmt;
	public static String model;
	public static String startTime;
	public static String playTime;
	public static int duration;
	public static String packageName;
	public static String appKey;

	public static String gid;
	public static String saleCode;
	public static String marketCode;
	public static String appVersion;
	/**
	 * Stays null until makeBundleData first runs, and getGiftBundle returns that null.
	 */
	private static Bundle giftBundleData = null;

	/**
	 * connect seeds this from preferences and a connect reply in GiftNet overwrites it.
	 * showOfferButton only reveals the button while it is true.
	 */
	public static boolean isOfferwallEnabled = false;

	/**
	 * [INTERNAL]
	 * 
	 * @return
	 */
	private static JSONArray getConnectJson() {
		JSONObject json;
		// The array exists before any put, so on JSONException the caller gets an empty array
		// rather than null, and getJsonData still attaches it.
		JSONArray array = null;

		try {
			json = new JSONObject();
			array = new JSONArray();

			// These wire keys differ from the field names (macadd, carrier, os_version, package),
			// and they are what the server receives.
			json.put("uuid", uuid);
			json.put("mdn", mdn);
			json.put("udid", udid);
			json.put("macadd", macAdd);
			json.put("carrier", carriorCode);
			json.put("os_version", platform);
						
			// startTime is connect's millisecond timestamp, and playTime is the duration read from
			// preferences in getPlayTime.
			json.put("start_time", startTime);
			json.put("play_time", playTime);
			json.put("locale", locale);
			json.put("gmt", gmt);

			json.put("model", model);
			json.put("package", packageName);

			json.put("app_key", appKey);
			json.put("gid", gid);
			json.put("sale_code", saleCode);
			json.put("market_code", marketCode);
			json.put("app_version", appVersion);

			// Each builder returns the single object wrapped in an array.
			array.put(json);
		} catch (JSONException e) {
			System.out.println("+-------------------------------");
			System.out.println("|makeJson Exception\t ");
			System.out.println("+-------------------------------");
			e.printStackTrace();
		}

		return array;
	}

	/**
	 * [INTERNAL]
	 * 
	 * @return
	 */
	private static JSONArray getRequestGiftJson() {
		JSONObject json;
		JSONArray array = null;

		try {
			json = new JSONObject();
			array = new JSONArray();

			// The gift request sends only the identity fields plus app_key.
			json.put("uuid", uuid);
			json.put("mdn", mdn);
			json.put("udid", udid);
			json.put("macadd", macAdd);
			json.put("carrier", carriorCode);

			json.put("app_key", appKey);

			array.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return array;
	}

	/**
	 * [INTERNAL]
	 * 
	 * @return
	 */
	private static JSONArray getRequestOfferJson() {
		JSONObject json;
		JSONArray array = null;

		try {
			json = new JSONObject();
			array = new JSONArray();

			// The offer payload carries the same six keys as the gift request.
			json.put("uuid", uuid);
			json.put("mdn", mdn);
			json.put("udid", udid);
			json.put("macadd", macAdd);
			json.put("carrier", carriorCode);
			json.put("app_key", appKey);

			array.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return array;
	}

	/**
	 * [INTERNAL]
	 * 
	 * @return
	 */
	private static JSONArray getResultGiftJson() {
		JSONObject json;
		JSONArray array = null;

		try {
			json = new JSONObject();
			array = new JSONArray();

			// A gift result carries nothing but uuid.
			json.put("uuid", uuid);

			array.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return array;
	}

	/**
	 * [INTERNAL] get JSON data for the given command
	 * 
	 * @param command
	 * @return
	 */
	public static JSONObject getJsonData(String command) {
		// For CMD_RESULT_GIFT the object becomes
		// {"command":"CPI_RESULT_GIFT","connect_version":version,"gift_result":[{"uuid":...}]}.
		JSONObject json = new JSONObject();

		try {
			json.put("command", command);
			json.put("connect_version", RentevoGift.version);
			
			// A null command throws NullPointerException here. An unrecognised one yields only
			// command and connect_version.
			if (command.equals(CMD_CONNECT)) {
				json.put("connect", getConnectJson());

			} else if (command.equals(CMD_REQUEST_OFFER)) {
				json.put("offer", getRequestOfferJson());

			} else if (command.equals(CMD_REQUEST_GIFT)) {
				json.put("gift_request", getRequestGiftJson());

			} else if (command.equals(CMD_RESULT_GIFT)) {
				json.put("gift_result", getResultGiftJson());

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * [INTERNAL]
	 */
	public static void releaseGiftData() {
		// model, packageName and duration are not reset, so they keep their values after this
		// call.
		uuid = null;
		mdn = null;
		udid = null;
		macAdd = null;
		carriorCode = null;
		platform = null;
		locale = null;
		gmt = null;
		startTime = null;
		playTime = null;
		appKey = null;
		gid = null;
		saleCode = null;
		marketCode = null;
		appVersion = null;
	}

	/**
	 * [INTERNAL] make Bundle from GiftData
	 */
	public static void makeBundleData() {

		// The Bundle is rebuilt on each call, so it reflects the fields only as they stood at that
		// moment.
		if (giftBundleData != null) {
			giftBundleData.clear();
			giftBundleData = null;
		}

		giftBundleData = new Bundle();

		// The Bundle keys are the field names, not the JSON wire keys. model is not stored, so
		// setBundleData leaves model unchanged.
		giftBundleData.putString("uuid", uuid);
		giftBundleData.putString("mdn", mdn);
		giftBundleData.putString("udid", udid);
		giftBundleData.putString("macAdd", macAdd);
		giftBundleData.putString("carriorCode", carriorCode);
		giftBundleData.putString("platform", platform);
		giftBundleData.putString("locale", locale);
		giftBundleData.putString("gmt", gmt);
		giftBundleData.putString("startTime", startTime);
		giftBundleData.putString("playTime", playTime);
		giftBundleData.putString("appKey", appKey);
		giftBundleData.putString("gid", gid);
		giftBundleData.putString("saleCode", saleCode);
		giftBundleData.putString("marketCode", marketCode);
		giftBundleData.putString("appVersion", appVersion);
		giftBundleData.putString("packageName", packageName);
	}

	/**
	 * requestOffer attaches this Bundle to its Intent as extras only when it is non-null.
	 */
	public static Bundle getGiftBundle() {
		return giftBundleData;
	}

	/**
	 * [INTERNAL] set GiftData from Bundle
	 * 
	 * @param pBundle
	 */
	public static void setBundleData(Bundle pBundle) {

		// A null Bundle leaves every field untouched. A missing key sets its field to null,
		// because Bundle.getString returns null for absent keys.
		if (pBundle != null) {
			try {
				GiftData.uuid = pBundle.getString("uuid");
				GiftData.mdn = pBundle.getString("mdn");
				GiftData.udid = pBundle.getString("udid");
				GiftData.macAdd = pBundle.getString("macAdd");
				GiftData.carriorCode = pBundle.getString("carriorCode");
				GiftData.platform = pBundle.getString("platform");
				GiftData.locale = pBundle.getString("locale");
				GiftData.gmt = pBundle.getString("gmt");
				GiftData.startTime = pBundle.getString("startTime");
				GiftData.playTime = pBundle.getString("playTime");
				GiftData.appKey = pBundle.getString("appKey");
				GiftData.gid = pBundle.getString("gid");
				GiftData.saleCode = pBundle.getString("saleCode");
				GiftData.marketCode = pBundle.getString("marketCode");
				GiftData.appVersion = pBundle.getString("appVersion");
				GiftData.packageName = pBundle.getString("packageName");

				System.out.println("+Rentevo CPI ================");
				System.out.println("|Set Bundle packageName :" + packageName);
				System.out.println("+=============================");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
