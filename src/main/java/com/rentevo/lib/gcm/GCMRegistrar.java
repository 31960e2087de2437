package com.rentevo.lib.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Registration with the platform's push service. The service answers with the
 * com.google.android.c2dm.intent.REGISTRATION broadcast, which GCMBaseIntentService stores here.
 */
public final class GCMRegistrar {

	/**
	 * The file and key names must stay as they are, or stored ids and flags are lost after an
	 * update.
	 */
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";
	private static final String PROPERTY_DISABLE_TOAST = "disableToast";
	private static final String GSF_PACKAGE = "com.google.android.gsf";

	private static String retryReceiverClassName;

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		// Joins sender ids with commas. For example, "a" and "b" become "a,b".
		StringBuilder senders = new StringBuilder();
		for (String id : senderIds) {
			if (senders.length() > 0) {
				senders.append(',');
			}
			senders.append(id);
		}
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// Limits the intent to the platform's services package.
		intent.setPackage(GSF_PACKAGE);
		// The pending intent identifies this app to the push service.
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", senders.toString());
		context.startService(intent);
	}

	public static void unregister(Context context) {
		Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		// Returns an empty string, never null, when no id is stored. Callers compare against "".
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		// commit writes synchronously, so the id is on disk before the registered callback runs.
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	public static void setRetryReceiverClassName(String className) {
		retryReceiverClassName = className;
	}

	public static void setDisableToast(Context context, boolean disable) {
		getPreferences(context).edit().putBoolean(PROPERTY_DISABLE_TOAST, disable).commit();
	}

	public static boolean isDisableToast(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_DISABLE_TOAST, false);
	}

	public static void onDestroy(Context context) {
		// Clears only the retry receiver name. The stored preferences are kept.
		retryReceiverClassName = null;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
