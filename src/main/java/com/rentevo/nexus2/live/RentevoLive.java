package com.rentevo.nexus2.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentevo.lib.security.Base64Nexus2;
import com.rentevo.lib.views.GvLiveWelcomBackView;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The Live portal's client: login state (kept across launches), the login dialog, the portal
 * screen and the request data the portal's pages and LiveNet send.
 */
public class RentevoLive {

	public interface RentevoLiveEventListener {
		void onEvent(int event);
	}

	public static final int EVENT_FRIEND_LIST = 64;
	public static final int EVENT_JOIN_FRIEND = 65;

	private static final String PREFS = "RentevoLive";

	private static RentevoLive _instance;

	private Context mContext;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whoever calls.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String gid, saleCode, company;
	private String phone, udid, uuid, model, os, language, carrier;
	private RentevoLiveButton liveButton;
	private RentevoLiveEventListener eventListener;
	private RentevoLiveLoginDialog loginDialog;

	public static RentevoLive shared() {
		if (_instance == null) {
			_instance = new RentevoLive();
		}
		return _instance;
	}

	/**
	 * Must run before any other call, because preferences, dialogs and screens all use mContext.
	 */
	public void initialize(Context context, int gid, int saleCode, int company) {
		mContext = context;
		this.gid = String.valueOf(gid);
		this.saleCode = String.valueOf(saleCode);
		this.company = String.valueOf(company);
	}

	public void setVerificationInfo(String phone, String udid, String uuid, String model, String os, String language, String carrier) {
		this.phone = phone;
		this.udid = udid;
		this.uuid = uuid;
		this.model = model;
		this.os = os;
		this.language = language;
		this.carrier = carrier;
	}

	public void setLiveButton(RentevoLiveButton button) {
		liveButton = button;
	}

	public void setLiveEventListener(RentevoLiveEventListener listener) {
		eventListener = listener;
	}

	public RentevoLiveEventListener getLiveEventListener() {
		return eventListener;
	}

	// Login state ==========================================================

	public void checkLogin() {
		new LiveNet(mContext).execute("none");
	}

	public boolean isLogined() {
		// Logged in means both id and token are stored. A saved nickname alone does not count.
		return getLoginId() != null && getLoginPw() != null;
	}

	public String getLoginId() {
		return prefs().getString("id", null);
	}

	public String getLoginPw() {
		return prefs().getString("pw", null);
	}

	/** id, token, nickname and profile image; nulls log out. */
	public void setLoginString(String id, String pw, String nickname, String imageUrl) {
		// putString with a null value removes the key, which is how null arguments log out. commit
		// writes synchronously.
		prefs().edit().putString("id", id).putString("pw", pw).putString("nickname", nickname)
				.putString("image", imageUrl).commit();
	}

	public void setLoginString(String nickname) {
		prefs().edit().putString("nickname", nickname).commit();
	}

	public void setRegisterString(String email, String pw, String nickname) {
		// Passes the stored profile image back in, so registering does not clear it.
		setLoginString(email, pw, nickname, prefs().getString("image", null));
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// Screens ==============================================================

	public void requestLogin(RentevoLiveEventListener listener) {
		// Any open dialog is closed first, so at most one exists at a time.
		hideLoginDialogue();
		loginDialog = new RentevoLiveLoginDialog(mContext, listener);
		loginDialog.show();
	}

	public void showLoginDialogue() {
		hideLoginDialogue();
		loginDialog = new RentevoLiveLoginDialog(mContext);
		loginDialog.show();
	}

	/** Closes the dialog without its dismiss event: the page has already told the game. */
	public void hideLoginDialogue() {
		if (loginDialog != null) {
			loginDialog.setOnDismissListener(null);
			loginDialog.dismiss();
			loginDialog = null;
		}
	}

	public void openRentevoLive(String url) {
		Intent intent = new Intent(mContext, RentevoLiveActivity.class);
		intent.putExtra("url", url);
		mContext.startActivity(intent);
	}

	public void requestRentevoLiveApp() {
		if (isLogined()) {
			openRentevoLive(getLoginStartupUrl());
		} else {
			showLoginDialogue();
		}
	}

	public String getLoginStartupUrl() {
		return "/";
	}

	public void showLiveButton() {
		if (liveButton != null) {
			liveButton.setVisibility(View.VISIBLE);
		}
	}

	public void hideLiveButton() {
		if (liveButton != null) {
			// INVISIBLE keeps the button's space in the layout.
			liveButton.setVisibility(View.INVISIBLE);
		}
	}

	/** Shows the welcome-back banner with the user's name for a few seconds, on the main thread. */
	public void showWelcomBack(final String name) {
		// Posted to the main thread, so it can be called from any thread.
		mHandler.post(new Runnable() {
			public void run() {
				final GvLiveWelcomBackView view = new GvLiveWelcomBackView(mContext);
				TextView text = new TextView(mContext);
				text.setText("Welcome back, " + name);
				text.setTextColor(Color.WHITE);
				text.setGravity(Gravity.CENTER);
				view.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				((Activity) mContext).addContentView(view, view.getLayoutParams());
				view.setVisibility(View.VISIBLE);
				// The banner is hidden, not removed, after 3000 ms. Each call adds another view.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						view.setVisibility(View.GONE);
					}
				}, 3000);
			}
		});
	}

	// Request data =========================================================

	public String getLoginHeader() {
		// Each value is URL-encoded, and a null goes out as an empty value. For example, an unset
		// phone gives "&phone=&udid=...".
		return "gid=" + encode(gid) + "&sale_cd=" + encode(saleCode) + "&company=" + encode(company)
				+ "&phone=" + encode(phone) + "&udid=" + encode(udid) + "&uuid=" + encode(uuid)
				+ "&model=" + encode(model) + "&os=" + encode(os) + "&language=" + encode(language)
				+ "&carrier=" + encode(carrier);
	}

	public String getHeaderData() {
		// Adds the stored login id and token to the device fields. Both are empty when logged out.
		return getLoginHeader() + "&id=" + encode(getLoginId()) + "&token=" + encode(getLoginPw());
	}

	public String getConnectHeader() {
		return getHeaderData();
	}

	public String getRequestFriendListParam() {
		return getHeaderData();
	}

	public String getRequestJoinFriendParam() {
		return getHeaderData();
	}

	/** LiveNet's friend list answer reaches the game's listener as EVENT_FRIEND_LIST. */
	public void sendFriendList(JSONObject list) {
		// The list itself is only logged. The listener receives just the event code.
		System.out.println("|\tRentevoLive friend list " + list);
		if (eventListener != null) {
			eventListener.onEvent(EVENT_FRIEND_LIST);
		}
	}

	public void sendJoinFriendResult(JSONObject result) {
		System.out.println("|\tRentevoLive join friend " + result);
		if (eventListener != null) {
			eventListener.onEvent(EVENT_JOIN_FRIEND);
		}
	}

	public void phonebookUploadSuccess() {
		System.out.println("|\tRentevoLive phonebook uploaded");
	}

	public String encrypt(String value) throws Exception {
		// Base64 of the UTF-8 bytes, then URL-encoded, because Base64 output can contain '+', '/'
		// and '='.
		return URLEncoder.encode(Base64Nexus2.encode(value.getBytes("UTF-8")), "UTF-8");
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
