/*
 * Static helpers that read device, SIM, network and locale details from Android system services,
 * show a dialog that ends the process, open URLs, and read and write files in the app's private
 * files directory. They also schedule and cancel local push broadcasts through AlarmManager. Many
 * identity getters return the string "0" instead of null or too-short values, and several build on
 * each other: getAndroidID falls back to getDeviceID, isDomestic uses getCarrierName, isAsiaClient
 * uses getNetworkMcc, and getPhoneNumber uses isDomestic. Logging goes through log, which stays
 * silent until setDebugLogEnable(true) is called.
 */
package com.rentevo.lib.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rentevo.lib.profile.GvProfileData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GvUtils {

	public final static String LIB_VERSION = "";

	/**
	 * Public, mutable shared array that the static block sets to an empty array; nothing in this
	 * class reads it.
	 */
	public static char[][] mapData;
	/**
	 * Gate for log; false by default and changed only through setDebugLogEnable.
	 */
	private static boolean isLogOn = false;

	/**
	 * Prefix written before ">> " in every log line; if it is never assigned, the prefix prints as
	 * "null".
	 */
	public static String tail;

	static {
		mapData = new char[][] {};
	}

	/**
	 * Cancels an alarm scheduled by setLocalPushNotification with the same notiID. The
	 * PendingIntent is rebuilt with the same action, package category and request code, so
	 * AlarmManager matches it even though the extras differ, because intent matching ignores
	 * extras.
	 */
	public static void cancelLocalPushNotification(Context context, int notiID) {
		Intent intent = new Intent("com.rentevo.push.intent.LOCAL");
		intent.addCategory(context.getPackageName());
		PendingIntent pid = PendingIntent.getBroadcast(context, notiID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pid);
	}

	/**
	 * Uses the secure ANDROID_ID setting and falls back to getDeviceID, and so possibly "0", when
	 * that value is null or shorter than 5 characters.
	 */
	public static String getAndroidID(Context context) {
		String ret = "";

		if ((ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)) == null
				|| ret.length() < 5 || ret.equals("")) {
			ret = getDeviceID(context);
		}

		return ret;
	}

	/**
	 * Takes the network operator string, which is MCC followed by MNC. When it is longer than 4
	 * characters and the MCC is "450", only the last two digits are kept as the MNC, so "450005"
	 * becomes "45005". Any other MCC returns the operator unchanged, and a null or short operator
	 * returns "0". isDomestic compares against this result.
	 */
	public static String getCarrierName(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getNetworkOperator();
		String returnOperator = "";

		if (operator == null) {
			returnOperator = "0";
		} else {
			int opLength = operator.length();
			if (opLength > 4) {
				String MCC = operator.substring(0, 3);
				String MNC = operator.substring(opLength - 2, opLength);

				if (MCC.equals("450")) {
					returnOperator = MCC + MNC;
				} else {
					returnOperator = operator;
				}
			} else {
				returnOperator = "0";
			}
		}

		return returnOperator;
	}

	/**
	 * Returns the telephony device id, or "0" when it is null or shorter than 5 characters.
	 */
	public static String getDeviceID(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String ret = telManager.getDeviceId();

		if (ret == null || ret.length() < 5) {
			ret = "0";
		}

		return ret;
	}

	/**
	 * Returns the name of the first account of type "com.google", or null when there is none.
	 */
	public static String getGoogleAccount(Context context) {
		String googleAccount = null;
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType("com.google");
		int googleAccSize = accounts.length;

		if (googleAccSize > 0) {
			googleAccount = accounts[0].name;
		}
		return googleAccount;
	}

	/**
	 * Resolves the host name through InetAddress and returns its textual IP. On
	 * UnknownHostException the trace is printed and null is returned.
	 */
	public static String getInetHostAddress(String hostName) {
		InetAddress inetAddr = null;
		try {
			inetAddr = InetAddress.getByName(hostName);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		return inetAddr == null ? null : inetAddr.getHostAddress();
	}

	/**
	 * Locale.toString form of the default locale, for example "en_US".
	 */
	public static String getLanguage(Context context) {
		String ret = Locale.getDefault().toString();

		if (ret == null) {
			ret = "0";
		}

		return ret;
	}

	public static String getLanguageCode() {
		return Locale.getDefault().toString();
	}

	/**
	 * Reads the MCC from the resource configuration rather than from telephony; 0 means undefined.
	 */
	public static int getMCC(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return config.mcc;
	}

	public static int getMNC(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return config.mnc;
	}

	/**
	 * Returns the Wi-Fi connection's MAC address string, or "0" when it is null or shorter than 5
	 * characters.
	 */
	public static String getMacAddress(Context context) {

		WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wManager.getConnectionInfo();

		String ret = wInfo.getMacAddress();

		if (ret == null || ret.length() < 5) {
			ret = "0";
		}

		return ret;
	}

	/**
	 * Returns the first three characters of the network operator, which are the MCC, or "0" when
	 * the operator is null or 4 characters or fewer. isAsiaClient treats "0" as not Asian.
	 */
	public static String getNetworkMcc(Context context) {
		String ret = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();

		if (operator == null) {
			ret = "0";
		} else {
			int opLength = operator.length();
			if (opLength > 4) {
				ret = operator.substring(0, 3);
			} else {
				ret = "0";
			}
		}

		return ret;
	}

	/**
	 * 종료만 가능한 메시지 박스.
	 */
	public static AlertDialog getNonCancelableAlertDialog(Context context, String title, String msg) {
		// The builder itself cannot be cancelled, and both the OK button and any dismissal end the
		// whole process.
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setCancelable(false);
		ad.setTitle(title);
		ad.setMessage(msg);
		ad.setIcon(android.R.drawable.ic_dialog_alert);
		ad.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				log("|\tsetNeutralButton.  OK");
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		AlertDialog alert = ad.create();

		// The cast requires context to be an Activity; any other Context throws ClassCastException
		// here.
		alert.setOwnerActivity((Activity) context);
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				log("|\tsetOnDismissListener.  OK");
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		return alert;
	}

	/**
	 * Reformats a line-1 number of at least 10 characters that does not start with "01" as "01"
	 * plus its last 9 characters. For example, "+821012345678" gives "01012345678". Null or
	 * numbers shorter than 5 characters yield "0", as does a disabled phone-number option in
	 * GvProfileData.
	 */
	public static String getOldPhoneNumber(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String ret = telManager.getLine1Number();
		int retLength = ret == null ? 0 : ret.length();
		String retString = "";

		if (retLength >= 10 && !ret.substring(0, 2).equals("01")) {
			retString = "01" + ret.substring((retLength - 10) + 1, retLength);
		} else {
			retString = ret;
		}

		if (retString == null || retLength < 5) {
			retString = "0";
		}

		if (GvProfileData.isDisabled(GvProfileData.OPT_PHONE_NUMBER)) {
			retString = "0";
		}

		return retString;
	}

	/**
	 * android OS version 을 반환
	 */
	public static String getOsVersion() {
		return Build.VERSION.SDK_INT + "";
	}

	/**
	 * android build 에 명시된 model명 (최대 20자)
	 */
	public static String getPhoneModel() {
		String currentVersion = Build.MODEL;
		if (currentVersion.length() > 20) {
			currentVersion = currentVersion.substring(0, 20);
		}
		return currentVersion;
	}

	/**
	 * Normalizes the line-1 number to a local form, returning "0" when the number is null or
	 * shorter than 5 characters, when isDomestic is false, or when GvProfileData disables the
	 * phone-number option.
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String ret = telManager.getLine1Number();
		int retLength = ret == null ? 0 : ret.length();
		String retString = "";

		if (retLength >= 10 && !ret.substring(0, 2).equals("01")) {

			// 앞자리에서 국내 이동통신 번호를 찾아 정규화
			StringBuffer sb = new StringBuffer();
			// The last 7 digits are kept as they are; only the head is searched for a prefix.
			String endNum = ret.substring(retLength - 7, retLength);
			String headNum = ret.substring(0, retLength - 7);
			int findIndex = 0;

			// Three-digit prefixes are tried first and then two-digit ones, which get a leading
			// "0". Only matches after index 0 count, because the check is "> 0". Trace for
			// "+821012345678": head "+82101" has no three-digit match, and "10" is found at index
			// 3. That gives "0" + "101" + "2345678" = "01012345678".
			if ((findIndex = headNum.indexOf("010")) > 0) {
				sb.append(headNum.substring(findIndex));
			} else if ((findIndex = headNum.indexOf("011")) > 0) {
				sb.append(headNum.substring(findIndex));
			} else if ((findIndex = headNum.indexOf("016")) > 0) {
				sb.append(headNum.substring(findIndex));
			} else if ((findIndex = headNum.indexOf("017")) > 0) {
				sb.append(headNum.substring(findIndex));
			} else if ((findIndex = headNum.indexOf("018")) > 0) {
				sb.append(headNum.substring(findIndex));
			} else if ((findIndex = headNum.indexOf("019")) > 0) {
				sb.append(headNum.substring(findIndex));

			} else if ((findIndex = headNum.indexOf("10")) > 0) {
				sb.append("0").append(headNum.substring(findIndex));
			} else if ((findIndex = headNum.indexOf("11")) > 0) {
				sb.append("0").append(headNum.substring(findIndex));
			} else if ((findIndex = headNum.indexOf("16")) > 0) {
				sb.append("0").append(headNum.substring(findIndex));
			} else if ((findIndex = headNum.indexOf("17")) > 0) {
				sb.append("0").append(headNum.substring(findIndex));
			} else if ((findIndex = headNum.indexOf("18")) > 0) {
				sb.append("0").append(headNum.substring(findIndex));
			} else if ((findIndex = headNum.indexOf("19")) > 0) {
				sb.append("0").append(headNum.substring(findIndex));
			}

			if (findIndex > 0) {
				retString = sb.append(endNum).toString();
			} else {
				// If no prefix matched after index 0, the result is "01" plus the last 9
				// characters, as in getOldPhoneNumber.
				retString = "01" + ret.substring((retLength - 10) + 1, retLength);
			}

		} else {
			retString = ret;
		}

		if (retString == null || retLength < 5 || !isDomestic(context)) {
			retString = "0";
		}

		if (GvProfileData.isDisabled(GvProfileData.OPT_PHONE_NUMBER)) {
			retString = "0";
		}

		return retString;
	}

	/**
	 * Returns the SIM serial, or "0" when it is null or shorter than 5 characters.
	 */
	public static String getSimSerialNumber(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String ret = telManager.getSimSerialNumber();

		if (ret == null || ret.length() < 5) {
			ret = "0";
		}

		return ret;
	}

	/**
	 * Appends each byte as its signed decimal value with no separator, so {1, -2, 30} becomes
	 * "1-230"; the result cannot be split back into bytes.
	 */
	public static String getStringFromBytes(byte[] bytes) {
		int length = bytes.length;
		StringBuffer sb = new StringBuffer(length);

		for (int i = 0; i < length; i++) {
			sb.append(bytes[i]);
		}

		return sb.toString();
	}

	public static String getTimeString(long time) {
		SimpleDateFormat simpleDate = null;

		if (time > 3600000) {
			simpleDate = new SimpleDateFormat("", Locale.getDefault());
		} else {
			simpleDate = new SimpleDateFormat("", Locale.getDefault());
		}

		return simpleDate.format(new Date(time));
	}

	/**
	 * Short, non-daylight display name of the default time zone in the default locale.
	 */
	public static String getTimeZone(Context context) {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		TimeZone tz = calendar.getTimeZone();
		String ret = tz.getDisplayName(false, TimeZone.SHORT, Locale.getDefault());

		if (ret == null) {
			ret = "0";
		}

		return ret;
	}

	public static String getUDID(Context context) {
		return GvUtils.getDeviceID(context);
	}

	public static String getUUID(Context context) {
		return GvUtils.getAndroidID(context);
	}

	/**
	 * Returns true when the device has no usable SIM: phone type NONE, or SIM
	 * state ABSENT or UNKNOWN.
	 */
	public static boolean isAndroidPlayer(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		boolean bFlag = false;
		int simState = telManager.getSimState();
		int phoneType = telManager.getPhoneType();

		if (phoneType == TelephonyManager.PHONE_TYPE_NONE || simState == TelephonyManager.SIM_STATE_UNKNOWN
				|| simState == TelephonyManager.SIM_STATE_ABSENT) {
			bFlag = true;
		}

		return bFlag;
	}

	/**
	 * Looks only at the single top running task and returns true when its top activity belongs to
	 * this app's package.
	 */
	public static boolean isApplicationForeground(Context context) {
		boolean isForeground = false;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(1);

		if (!taskList.isEmpty()) {
			ComponentName topActivity = taskList.get(0).topActivity;
			if (topActivity.getPackageName().equals(context.getPackageName())) {
				isForeground = true;
			}
		}

		return isForeground;
	}

	/**
	 * Returns true for asian countries mcc : Republic of Korea 450, China 460,
	 * 461, Japan 440, 441, Taiwan 466
	 */
	public static boolean isAsiaClient(Context context) {
		String mcc = GvUtils.getNetworkMcc(context);
		if (mcc.equals("0")) {
			return false;
		} else if (mcc.equals("450") || mcc.equals("441") || mcc.equals("440") || mcc.equals("461")
				|| mcc.equals("460") || mcc.equals("466")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true only for the carrier codes "45005", "45008" and "45006" as produced by
	 * getCarrierName; getPhoneNumber returns "0" whenever this is false.
	 */
	public static boolean isDomestic(Context context) {
		boolean bFlag = false;
		String carrierName = GvUtils.getCarrierName(context);
		log("");
		log("|\tisDomestic\tCarrier Name = " + carrierName);
		log("");

		if (carrierName.equals("45005") || carrierName.equals("45008") || carrierName.equals("45006")) {
			bFlag = true;
		}

		return bFlag;
	}

	/**
	 * Returns the active network's ConnectivityManager type constant when it is connected,
	 * otherwise -1. Callers must test against -1, not 0, because the mobile type constant is 0.
	 */
	public static int isNetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		boolean isAvailable = info != null && info.isConnected();

		return (isAvailable) ? info.getType() : -1;
	}

	/**
	 * Sends a normal system broadcast whose action is the package name plus ".MESSAGE_ACTION",
	 * with the text under the extra "testMessage".
	 */
	public static void localBroadcastMessage(Context context, String message) {
		Intent intent = new Intent(context.getPackageName() + ".MESSAGE_ACTION");
		intent.putExtra("testMessage", message);
		context.sendBroadcast(intent);
	}

	public static void log(String message) {
		if (isLogOn) {
			Log.i("#GvLib##", tail + ">> " + message);
		}
	}

	/**
	 * Parses url with Intent.getIntent and forces ACTION_VIEW; a parse failure only prints the
	 * trace and starts nothing.
	 */
	public static void openUrl(Context context, String url) {
		try {
			Intent intent = Intent.getIntent(url);
			intent.setAction(Intent.ACTION_VIEW);
			context.startActivity(intent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole file from the app files directory in one read call. The buffer is returned
	 * only when that call filled it completely, and null is returned when the file is missing,
	 * unreadable, partly read or throws. An empty file gives an empty array.
	 */
	public static byte[] readDataFromFile(Context context, String fileName) {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		byte[] data = null;
		int readBytes;

		File dir = context.getFilesDir();
		File file = new File(dir.getAbsolutePath(), fileName);

		if (file.exists() && file.canRead()) {
			try {
				fis = new FileInputStream(file);
				byte[] buffer = new byte[(int) file.length()];
				bis = new BufferedInputStream(fis);
				readBytes = bis.read(buffer);

				bis.close();

				if (buffer.length == readBytes) {
					data = buffer;
				}
			} catch (Exception e) {
				System.out.println("readDataFromFile exception occur");
				e.printStackTrace();
			} finally {
				if (fis != null) try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}

		return data;
	}

	/**
	 * Writes src to the private files directory, replacing any previous content. It returns
	 * src.length on success and 0 on any failure; an empty src also returns 0.
	 */
	public static int saveDataToFile(Context context, String fileName, byte[] src) {
		FileOutputStream fos = null;
		int savedBytes = 0;

		File dir = context.getFilesDir();
		File file = new File(dir.getAbsolutePath(), fileName);

		try {
			// The file is created first so canWrite can be checked before openFileOutput truncates
			// and writes it.
			if (file.exists() || file.createNewFile()) {
				if (file.canWrite()) {
					fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
					fos.write(src);
					fos.flush();
					// sync forces the bytes to storage before success is reported.
					fos.getFD().sync();
					fos.close();
				} else {
					return savedBytes;
				}
			} else {
				return savedBytes;
			}
		} catch (Exception e) {
			System.out.println("saveDataToFile exception occur");
			e.printStackTrace();
			return savedBytes;
		} finally {
			if (fos != null) try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		savedBytes = src.length;

		return savedBytes;
	}

	public static void setDebugLogEnable(boolean isDebug) {
		isLogOn = isDebug;
	}

	/**
	 * Short form that uses push type "1" and no button extras.
	 */
	public static void setLocalPushNotification(Context context, int gvNotiID, String title, String sender,
			String message, String callback, int time) {

		setLocalPushNotification(context, gvNotiID, title, sender, message, callback, "1", null,
				null, time);
	}

	/**
	 * pushType must not be null, since equals is called on it. Button labels are attached only for
	 * type "2". Using gvNotiID as the request code with FLAG_UPDATE_CURRENT means a later call
	 * with the same id replaces the earlier extras and alarm.
	 */
	public static void setLocalPushNotification(Context context, int gvNotiID, String title, String sender,
			String message, String callback, String pushType, String extra1, String extra2, int time) {
		Intent intent = new Intent("com.rentevo.push.intent.LOCAL");

		intent.addCategory(context.getPackageName());
		intent.putExtra("title", title);
		intent.putExtra("sender", sender);
		intent.putExtra("msg", message);
		intent.putExtra("callback", callback);
		intent.putExtra("gvNotificationId", String.valueOf(gvNotiID));

		if (pushType.equals("2")) {
			intent.putExtra("pushtype", pushType);
			intent.putExtra("leftbtn", extra1);
			intent.putExtra("rightbtn", extra2);
		}

		PendingIntent pid = PendingIntent.getBroadcast(context, gvNotiID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// time is in seconds from now; for example, 60 schedules the broadcast about one minute
		// ahead.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.SECOND, time);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake a sleeping device; the broadcast is delivered when the device is next
		// awake.
		am.set(AlarmManager.RTC, cal.getTimeInMillis(), pid);
	}

}
