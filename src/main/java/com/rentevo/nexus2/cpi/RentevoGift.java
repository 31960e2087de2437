package com.rentevo.nexus2.cpi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import java.io.UnsupportedEncodingException;

/**
 * connect must run first. It stores the context every other call uses, and that context must be an
 * Activity because of the casts.
 */
public class RentevoGift {
	public final static String version = "1.0.7";
	private static final int ONE_HOUR_IN_SECOND = 3600;
	private static Context mContext = null;
	private static int confirmType = RentevoGift.CONFIRM_TYPE_LOCAL;
	private static RentevoGiftListener giftListener = null;
	private static String giftString;
	private static ImageButton offerButton = null;
	/**
	 * Created on the thread that first loads this class, which needs a Looper. The button
	 * runnables run on that thread.
	 */
	private static Handler mHandler = new Handler();

	private static final String GIFT_CHECK_TIME = "gift_check_time";
	private static final String GIFT_REFRESH_TIME = "gift_refresh_time";
	private static final String GIFT_WALL_ENABLED = "gift_wall_enabled";

	public static final int CONFIRM_TYPE_LOCAL = 0;
	public static final int CONFIRM_TYPE_SERVER = 1;

	private static long timeStamp = 0;

	/**
	 * [PUBLIC] : connect Rentevo Gift API
	 *
	 * @param context
	 *            : pass current context. the context should be Activity.
	 * @param appKey
	 *            : String rentevo app key
	 * @param gid
	 *            : game id
	 * @param saleCode
	 *            : app marketing code
	 * @param marketCode
	 *            : market code
	 */
	public static void connect(Context context, String appKey, int gid, int saleCode, int marketCode) {

		mContext = context;

		// Activity preferences are scoped to the calling Activity, and saveEnableAndDuration reads
		// through the same mContext.
		SharedPreferences prefs = ((Activity) mContext).getPreferences(Activity.MODE_PRIVATE);
		timeStamp = System.currentTimeMillis();

		// The flag cached from the last connect reply lets the button show before a new reply
		// arrives.
		GiftData.isOfferwallEnabled = prefs.getBoolean(GIFT_WALL_ENABLED, false);
		GiftData.uuid = CpiUtils.getAndroidID(mContext);
		GiftData.mdn = CpiUtils.getMdn(mContext);
		GiftData.udid = CpiUtils.getDeviceID(mContext);
		GiftData.macAdd = CpiUtils.getMacAddress(mContext);
		GiftData.carriorCode = CpiUtils.getTelephonyOperator(mContext);
		GiftData.platform = CpiUtils.getOsVersion();
		GiftData.locale = CpiUtils.getLocaleID();
		GiftData.gmt = CpiUtils.getTimeZone(mContext);
		GiftData.model = CpiUtils.getPhoneModel();
		GiftData.appKey = appKey;
		GiftData.packageName = mContext.getPackageName();
		GiftData.gid = gid + "";
		GiftData.saleCode = saleCode + "";
		GiftData.marketCode = marketCode + "";
		GiftData.appVersion = CpiUtils.getAppVersion(mContext);
		GiftData.startTime = String.valueOf(timeStamp);

		try {
			// Reading clears the stored total, whether or not the request below is sent.
			GiftData.playTime = getPlayTime();
		} catch (UnsupportedEncodingException e) {
			GiftData.playTime = "0";
			e.printStackTrace();
		}

		// A connect request is sent at most once per server-given interval.
		if (needToRefresh(prefs)) {
			new GiftNet().execute(GiftData.CMD_CONNECT); // send connect information to rentevo server.
		}

		GiftData.makeBundleData();
		
	}
	
	/**
	 * [PUBLIC] : endSession container capture User-Play-TImeStemp and calculate User-Play-Time
	 */
	public static void endSession ()	{
		// Milliseconds since the last startSession or connect. The int cast wraps after about 24.8
		// days.
		int duration = (int) (System.currentTimeMillis() - timeStamp);
		try {
			setPlayTime(duration);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * [PUBLIC] : startSession container capture User-Play-TImeStemp
	 */
	public static void startSession ()	{
		timeStamp = System.currentTimeMillis();
	}
	/**
	 * [PRIVATE]
	 *
	 * @param prefs
	 * @return
	 */
	private static boolean needToRefresh(SharedPreferences prefs) {
		// For example, refreshHour 24 blocks for 86,400,000 ms after the last save. Never having
		// saved (checkTime 0) or a refreshHour of 0 always refreshes.
		long checkTime = prefs.getLong(GIFT_CHECK_TIME, 0);
		int refreshHour = prefs.getInt(GIFT_REFRESH_TIME, 0);

		if (checkTime != 0) {
			long timePassed = System.currentTimeMillis() - checkTime;
			if (timePassed < (refreshHour * ONE_HOUR_IN_SECOND * 1000L)) {
				System.out.println("+------------------------------");
				System.out.println("| RentevoGift Refresh Time block");
				System.out.println("| " + timePassed + " out of  " + refreshHour * ONE_HOUR_IN_SECOND * 1000L);
				System.out.println("+------------------------------");
				return false;
			}
		}

		return true;
	}

	/**
	 * [PUBLIC] : save confirm type
	 *
	 * @param type
	 *            : Server or Local
	 */
	public static void setConfirmType(int type) {
		confirmType = type;
	}

	/**
	 * [INTERNAL] : getConfirmType
	 *
	 * @return : confirm Type
	 */
	public static int getConfirmType() {
		return confirmType;
	}

	/**
	 * [PUBLIC] : set RentevoGiftListner to receive gift data
	 *
	 * @param listener
	 *            : Rentevo Gift Listener implemented class
	 */
	public static void setGiftListener(RentevoGiftListener listener) {
		giftListener = listener;
	}

	/**
	 * [INTERNAL] : get gift listener : to notify when gift data come
	 *
	 * @return : gift Data listener
	 */
	public static RentevoGiftListener getGiftListener() {
		return giftListener;
	}

	/**
	 * [INTERNAL] : set the originl gift string data.
	 *
	 * @param pValue
	 */
	public static void setGiftString(String pValue) {
		giftString = pValue;
	}

	/**
	 * [INTERNAL] : get Original Gift String value
	 *
	 * @return :gift data string
	 */
	public static String getGiftString() {
		return giftString;
	}

	/**
	 * [INTERNAL] : send result data to Rentevo CPI server
	 *
	 * @param resultData
	 */
	public static void confirmRentevoGift(String resultData) {

		// No listener is passed, so the outcome of the confirm is not reported.
		new GiftNet().execute(GiftData.CMD_RESULT_GIFT, resultData);
	}

	/**
	 * [PUBLIC] : request gift data to Rentevo CPI Server
	 */
	public static void requestRentevoGift() {
		// The listener is captured now, so a later setGiftListener does not reach a request in
		// flight.
		new GiftNet(giftListener).execute(GiftData.CMD_REQUEST_GIFT);
	}

	/**
	 * [PUBLIC] : request Offer wall Data to Rentevo CPI Server
	 */
	public static void requestOffer() {

		Intent intent = new Intent(mContext, RentevoGiftActivity.class);
		Bundle giftBundle = GiftData.getGiftBundle();
		if (giftBundle != null) {
			// The extras use the keys setBundleData reads.
			intent.putExtras(giftBundle);
		}

		mContext.startActivity(intent);
	}

	/**
	 * [INTERNAL] : setting user run time.
	 *
	 * @param addDuration
	 * @throws UnsupportedEncodingException
	 */
	private static void setPlayTime(int addDuration) throws UnsupportedEncodingException {
		// The total is stored as base64 of decimal milliseconds, for example encode64("1500"). A
		// non-numeric value throws NumberFormatException to the caller.
		SharedPreferences shPref = mContext.getSharedPreferences("gift", Context.MODE_PRIVATE);
		String strDuration;
		int duration;

		strDuration = AES.decode64(shPref.getString("duration", "0"));

		duration = Integer.parseInt(strDuration) + addDuration;

		SharedPreferences.Editor editor = shPref.edit();
		editor.putString("duration", AES.encode64(duration + ""));
		editor.commit();
	}

	/**
	 * [INTERNAL] : get run time
	 *
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private static String getPlayTime() throws UnsupportedEncodingException {
		SharedPreferences shPref = mContext.getSharedPreferences("gift", Context.MODE_PRIVATE);
		String strDuration = AES.decode64(shPref.getString("duration", AES.encode64("0")));

		SharedPreferences.Editor editor = shPref.edit();
		editor.putString("duration", AES.encode64("0"));
		editor.commit();

		return strDuration;
	}

	/**
	 * [INTERNAL] : internally save enable & duration
	 *
	 * @param enabled
	 * @param duration
	 */
	public static void saveEnableAndDuration(boolean enabled, int duration) {
		System.out.println("+------------------------------");
		System.out.println("| RentevoGift saveEnableAndDuration");
		System.out.println("| enabled " + enabled);
		System.out.println("| duration " + duration);
		System.out.println("+------------------------------");

		// Called from GiftNet's background thread. commit writes synchronously.
		SharedPreferences prefs = ((Activity) mContext).getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putLong(GIFT_CHECK_TIME, System.currentTimeMillis());
		// needToRefresh reads this value as hours.
		editor.putInt(GIFT_REFRESH_TIME, duration);
		editor.putBoolean(GIFT_WALL_ENABLED, enabled);

		editor.commit();
	}

	/**
	 * [PUBLIC] : set button for user to access Rentevo Offer Wall
	 *
	 * @param button
	 */
	public static void setOfferwallButton(ImageButton button) {

		offerButton = button;

		// A null button throws here.
		offerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pView) {
				RentevoGift.requestOffer();
			}
		});
	}

	/**
	 * [PUBLIC] : show button for access Rentevo offer Wall
	 */
	public static void showOfferButton() {

		if (offerButton != null) {
			// The flag is checked at call time, not when the runnable runs.
			if (GiftData.isOfferwallEnabled) {
				mHandler.post(new Runnable() {
					public void run() {
						offerButton.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

	/**
	 * [PUBLIC] : hide button for access Rentevo Offer Wall
	 */
	public static void hideOfferButton() {
		if (offerButton != null) {
			mHandler.post(new Runnable() {
				public void run() {
					// INVISIBLE keeps the button's layout space.
					offerButton.setVisibility(View.INVISIBLE);
				}
			});

		}
	}

}
