package com.rentevo.nexus2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevo.lib.gcm.GCMRegistrar;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.nexus2.v9.ProfileSenderV9;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the older SDK's game activity: the C2DM registration, the auth exception dialogs and
 * the calls the game makes, which the game activity overrides.
 */
public class NexusGLActivity extends Activity {

	/**
	 * Holds the last created instance. It is cleared only by that same instance, so an older
	 * activity's onDestroy leaves a newer one's reference in place.
	 */
	public static NexusGLActivity myActivity;

	public String version;
	public TextView txtVersion;
	public ImageView imgTitle;

	public String pID;
	public int pIdIndex;

	/**
	 * Bound to the thread that creates the activity, so GvMessageManager reports are handled
	 * there.
	 */
	private final Handler mC2dmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GvMessageManager.MSG_REPORT_C2DM_REGISTERED:
					// msg.obj carries the id. A null id is dropped by sendC2dmInfo.
					sendC2dmInfo(ProfileSenderV9.TYPE_C2DM_REGISTER_BACKGROUND, (String) msg.obj);
					break;
				case GvMessageManager.MSG_REPORT_C2DM_UNREGISTERED:
					sendC2dmInfo(ProfileSenderV9.TYPE_C2DM_UNREGISTER_BACKGROUND, (String) msg.obj);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myActivity == this) {
			myActivity = null;
		}
	}

	public void setImgTitle(ImageView imageView) {
		imgTitle = imageView;
	}

	public void setVerionView(TextView textView) {
		txtVersion = textView;
	}

	/**
	 * Registers with the push service while the user accepts pushes, and uploads the id once;
	 * an opted-out user is unregistered.
	 */
	public void initializeC2dm() {
		// Registration reports sent through GvMessageManager reach mC2dmHandler from here on.
		GvMessageManager.shared().setMessageHandler(mC2dmHandler);

		String regId = GCMRegistrar.getRegistrationId(this);
		if (GvDataManager.shared().isUserAcceptC2dm(this)) {
			// An empty id means not registered yet. An existing id is uploaded again on each call
			// until reportC2dmRegistrationIdUploadComplet marks it sent.
			if (regId.equals("")) {
				GCMRegistrar.register(this, "push.sender@mail.example");
			} else if (!GvDataManager.shared().isRegistrationIdSent(this)) {
				sendC2dmInfo(ProfileSenderV9.TYPE_C2DM_REGISTER_BACKGROUND, regId);
			}
		} else if (!regId.equals("")) {
			// Opting out drops an existing registration. With no stored id there is nothing to
			// undo.
			GCMRegistrar.unregister(this);
		}
	}

	private void sendC2dmInfo(String type, String regId) {
		if (regId == null) {
			return;
		}
		ProfileSenderV9 sender = new ProfileSenderV9();
		sender.setProfileData(this);
		sender.setAdditionalC2dmInfo(this, regId);
		sender.execute(type);
	}

	public void reportC2dmRegistrationIdUploadComplet() {
		GvDataManager.shared().setRegistrationIdSent(this, true);
	}

	// Auth exception dialogs ===============================================

	public void handleExceptionPassMessage(final String message) {
		// May be called from any thread, so the dialog is built on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// The warning can be dismissed, and the activity keeps running.
				new AlertDialog.Builder(NexusGLActivity.this).setTitle("경고").setMessage(message)
						.setPositiveButton("OK", null).create().show();
			}
		});
	}

	public void handleExceptionMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The dialog cannot be cancelled, so OK is the only way out, and OK finishes the
				// activity.
				AlertDialog dialog = new AlertDialog.Builder(NexusGLActivity.this).setTitle("경고").setMessage(message)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create();
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}

	public void handleExceptionErrorMessage(String message) {
		handleExceptionPassMessage(message);
	}

	// Calls the game makes =================================================

	public void requestPurchaceIAP() {
	}

	/**
	 * Defaults for a game activity that does not override these: no id, no password, not logged
	 * in.
	 */
	public byte[] getRentevoLiveID() {
		return null;
	}

	public byte[] getRentevoLivePW() {
		return null;
	}

	public int isRentevoLiveLogined() {
		return 0;
	}

	public void reqestRentevoLiveLogin() {
	}

	/** The gift server's object, handed on as name/value entries. */
	public void onGetGift(JSONObject gift) {
		// Each key becomes {"name": key, "value": value}. For example, {"gold":100} gives
		// [{"name":"gold","value":100}]. The order follows the object's key iterator.
		JSONArray gifts = new JSONArray();
		try {
			for (Iterator<String> keys = gift.keys(); keys.hasNext();) {
				String name = keys.next();
				gifts.put(new JSONObject().put("name", name).put("value", gift.get(name)));
			}
		} catch (JSONException e) {
			// On a JSON error, the entries built so far are still passed on.
			e.printStackTrace();
		}
		onGetGift(gifts);
	}

	public void onGetGift(JSONArray gifts) {
	}
}
