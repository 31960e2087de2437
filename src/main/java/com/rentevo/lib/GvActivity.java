/*
 * Base activity that sets up shared screen metrics, push registration, expansion file paths and
 * GvTorchwood checks, then leaves hooks for subclasses. onCreate stores itself in the static
 * myActivity and reads the manifest orientation and display size into screenWidth, screenHeight
 * and scaleBase. It then points GvMessageManager at mHandler and starts C2DM or GCM setup,
 * depending on the profile. Background work posts messages to mHandler. mHandler shows auth
 * dialogs, drives a single ProgressDialog for downloads and unzipping, and forwards events to the
 * empty onDlcStatus and onNewsClickEvent hooks. onResume runs GvTorchwood checks and calls
 * onGameResume, waiting for unlock while the keyguard is up; onDestroy unregisters receivers and
 * may kill the process.
 */
package com.rentevo.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;

import com.rentevo.lib.downloader.GvDownloadHelper;
import com.rentevo.lib.gcm.GCMRegistrar;
import com.rentevo.lib.gcm.GvGCMServer;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.profile.GvProfileSender;
import com.rentevo.lib.security.GvTorchwood;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvViewController;

import java.io.File;
import java.util.Locale;

public class GvActivity extends Activity {

	/**
	 * Public request and result codes for callers; onActivityResult here only logs the codes it
	 * receives.
	 */
	public final static int REQUEST_TO_UPDATE = 22229;
	public final static int RESULT_TO_CLOSE = 11119;
	public final static int REQUEST_EXTEND_DOWNLOAD = 33339;

	private boolean isFirst = false;
	/**
	 * Static and public, so it outlives any one activity instance. On the first resume this class
	 * sets it to true before doTorchwood. Later resumes call doJellyBeen only while it is false.
	 */
	public static boolean pend = false;
	public String resolution;

	/**
	 * Set in onCreate and cleared in onDestroy. mHandler ignores every message while it is null,
	 * and requestAuthAndFinish needs it non-null.
	 */
	public static GvActivity myActivity;

	/**
	 * Defaults hold until onCreate runs. After that, screenWidth is the long side in landscape and
	 * the short side in portrait, whatever way the display reports them.
	 */
	public static float screenWidth = 400f;
	public static float screenHeight = 800f;
	/**
	 * Stays 0 until onCreate sets it.
	 */
	private static float scaleBase;

	private static int rotation;

	private BroadcastReceiver airplanModeReceiver;
	/**
	 * True from onPause until the next onResume.
	 */
	public static boolean mPause = false;

	private UnlockReceiver unlockReceiver;

	ProgressDialog mProgressDialog;

	/**
	 * When set, the next onResume finishes the activity at once; onCreate resets it to false.
	 */
	public static boolean isForceToClose;

	/**
	 * doNotKillProcess lets requestAuthAndFinish skip the process kill in onDestroy.
	 * isAlreadyCalled makes requestAuthAndFinish run only once per instance.
	 */
	private boolean doNotKillProcess, isAlreadyCalled;

	/**
	 * Holds the GCM upload task while it runs; onPostExecute clears it.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;

	/**
	 * 
	 * @param what
	 *            DLC message id
	 * @param obj
	 *            message object
	 */
	public void onDlcStatus(final int what, final String obj) {

	}

	public void onNewsClickEvent(final String url) {

	}

	public void onRentevoLogoEnd() {

	}

	/**
	 * Scales a size given in a base layout to pixels as screenWidth * value / scaleBase. It needs
	 * onCreate to have set scaleBase first. For example, portrait 1080x1920 gives scaleBase 480,
	 * so 100 becomes 225. Landscape 1280x720 gives scaleBase about 853.3, so 100 becomes 150.
	 */
	public static int getRatioPx(final float value) {
		return (int) (screenWidth * value / scaleBase);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content view is set, which is why this
		// comes right after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		GvUtils.log("+--------------------");
		GvUtils.log("| GvActivity");
		GvUtils.log("+--------------------");

		this.doNotKillProcess = false;
		GvActivity.isForceToClose = false;

		GvActivity.myActivity = this;

		this.isAlreadyCalled = false;

		final Intent intent = this.getIntent();
		final Bundle bundle = intent.getBundleExtra("profileBundle");

		// The profile has to be loaded first, because every later step reads options from
		// GvProfileData.
		GvProfileData.setProfileWithBundle(bundle);

		final DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		try {
			final ComponentName comp = new ComponentName(this.getPackageName(), this.getClass().getName());
			final ActivityInfo activityInfo = this.getPackageManager().getActivityInfo(comp, PackageManager.GET_META_DATA);

			GvUtils.log("+------------------------------");
			GvUtils.log("| GvActivity.screenOrientation = " + activityInfo.screenOrientation);
			GvUtils.log("+------------------------------");

			// Only a manifest set to portrait gives rotation 2; any other setting counts as
			// landscape (1). If the lookup fails, rotation keeps its old value, which is 0 on
			// first launch and takes the portrait branch below.
			if (activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				GvActivity.rotation = 2;
			}
			else {
				GvActivity.rotation = 1;
			}
		}
		catch (final PackageManager.NameNotFoundException e) {
			GvUtils.log("+------------------------------");
			GvUtils.log("| GvActivity  NameNotFoundException");
			GvUtils.log("+------------------------------");
			e.printStackTrace();
		}

		GvUtils.log("+--------------------");
		GvUtils.log("| GvActivity rotation " + GvActivity.rotation);
		GvUtils.log("| GvActivity metrics.widthPixels " + metrics.widthPixels);
		GvUtils.log("| GvActivity metrics.heightPixels " + metrics.heightPixels);
		GvUtils.log("+--------------------");
		// The display may report width and height either way round, so each branch swaps them to
		// match the orientation. For a wide landscape screen, such as 1280x720 with ratio 1.78,
		// scaleBase becomes 480 * ratio. For a narrower one, such as 1024x768, it stays 800.
		if ((GvActivity.rotation == 1) || (GvActivity.rotation == 3)) {
			// landscape mode
			if (metrics.widthPixels > metrics.heightPixels) {
				GvActivity.screenWidth = metrics.widthPixels;
				GvActivity.screenHeight = metrics.heightPixels;

			}
			else {
				GvActivity.screenWidth = metrics.heightPixels;
				GvActivity.screenHeight = metrics.widthPixels;
			}

			final float wh_ratio = GvActivity.screenWidth / GvActivity.screenHeight;
			if (wh_ratio > 1.666f) {
				GvActivity.scaleBase = 480.0f * wh_ratio;
			}
			else {
				GvActivity.scaleBase = 800.0f;
			}

		}
		else {

			// portrait mode
			if (metrics.widthPixels < metrics.heightPixels) {
				GvActivity.screenWidth = metrics.widthPixels;
				GvActivity.screenHeight = metrics.heightPixels;

			}
			else {
				GvActivity.screenWidth = metrics.heightPixels;
				GvActivity.screenHeight = metrics.widthPixels;
			}

			final float hw_ratio = GvActivity.screenHeight / GvActivity.screenWidth;
			// A short portrait screen such as 768x1024 (ratio 1.33) gets scaleBase 800 / 1.33 =
			// 600, so getRatioPx(100) gives 128. Taller screens use 480.
			if (hw_ratio < 1.666f) {
				GvActivity.scaleBase = 800.0f / hw_ratio;
			}
			else {
				GvActivity.scaleBase = 480.0f;
			}
		}

		// The handler is set before push setup, so registration results posted by that setup reach
		// mHandler.
		GvMessageManager.shared().setMessageHandler(this.mHandler);

		if (!GvProfileData.isDisabled(GvProfileData.OPT_SERVER_PUSH_MESSAGE)) {

			if (GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM) {
				this.initializeC2dm();
			}
			else {
				this.initializeGcm();
			}

		}

		if (GvProfileData.getExpansionUrl() != null) {

			// The storage location is restored before getFilePath is read, because the zip path is
			// built from it.
			GvDownloadHelper.shared().restoreExpansionStorageLocation(this, GvProfileData.getExpansionFileName());

			GvDownloadHelper.shared()
					.setExtZipPathName(
							GvDownloadHelper.shared().getFilePath() + File.separator + GvProfileData.getExpansionFileName());

		}

		this.isFirst = false;

		final IntentFilter filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		this.airplanModeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// The "state" extra is true when airplane mode turns on; only that transition runs
				// doFroyo, and only while the CIH option is enabled.
				final boolean isAirplanMode = intent.getExtras().getBoolean("state");

				if (isAirplanMode == true) {
					if (!GvProfileData.isDisabled(GvProfileData.OPT_CIH_CHECK)) {
						GvActivity.this.doFroyo();
					}
				}
			}
		};
		this.registerReceiver(this.airplanModeReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Receivers registered in onCreate and onResume are released here. unlockReceiver may
		// already be null if the unlock broadcast arrived and it removed itself.
		GCMRegistrar.onDestroy(this);

		GvViewController.shared().releaseAll();

		this.unregisterReceiver(this.airplanModeReceiver);
		this.airplanModeReceiver = null;
		if (this.unlockReceiver != null) {
			this.unregisterReceiver(this.unlockReceiver);
			this.unlockReceiver = null;
		}

		GvActivity.myActivity = null;

		// The process is killed unless the profile disables it or requestAuthAndFinish set
		// doNotKillProcess, which keeps the process alive for the activity it just started.
		if (!GvProfileData.isDisabled(GvProfileData.OPT_PROCESS_KILL) && (this.doNotKillProcess == false)) {
			GvUtils.log("+---- GvActivity onDestroy ------");
			GvUtils.log("| Process end");
			GvUtils.log("+--------------------------------");

			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		GvActivity.mPause = true;

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (GvActivity.isForceToClose) {
			this.finish();
			return;
		}

		if (!GvProfileData.isDisabled(GvProfileData.OPT_CIH_CHECK)) {

			// isFirst is an instance field reset in onCreate, so each new activity instance runs
			// doTorchwood on its first resume. Later resumes use doJellyBeen.
			if (this.isFirst == false) {
				GvActivity.pend = true;
				this.doTorchwood();
				this.isFirst = true;
			}
			else {
				if (GvActivity.pend == false) {
					this.doJellyBeen();
				}
			}

		}

		GvActivity.mPause = false;

		final KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
		// While the screen is locked, onGameResume is put off until ACTION_USER_PRESENT arrives,
		// when UnlockReceiver calls it.
		if (km.inKeyguardRestrictedInputMode()) {

			final IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_USER_PRESENT);
			// one receiver while locked, however often the activity resumes
			if (this.unlockReceiver == null) {
				this.unlockReceiver = new UnlockReceiver();
				this.registerReceiver(this.unlockReceiver, filter);
			}
		}
		else {
			this.onGameResume();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		GvUtils.log("+---- GvActivity On Activity Result ------");
		GvUtils.log("| requestCode : " + requestCode);
		GvUtils.log("| resultCode : " + resultCode);
		GvUtils.log("+-----------------------------------------");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Runs on the thread that created the activity, since the Handler is built during
	 * construction. Every case is skipped once onDestroy has cleared myActivity.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			if (GvActivity.myActivity != null) {

				switch (msg.what) {

					case GvMessageManager.MSG_REPORT_C2DM_REGISTERED:

						GvUtils.log("+--------------------");
						GvUtils.log("|PUSH\tMSG_REPORT_C2DM_REGISTERED");
						GvUtils.log("|\tmsg 1 " + msg.obj);
						GvUtils.log("+--------------------");

						// The registration id arrives as msg.obj.
						GvActivity.this.sendRegistrationID((String) msg.obj);

						break;
					case GvMessageManager.MSG_REPORT_C2DM_UNREGISTERED:

						GvUtils.log("+--------------------");
						GvUtils.log("|PUSH\tMSG_REPORT_C2DM_UNREGISTERED");
						GvUtils.log("|\tmsg 1 " + msg.obj);
						GvUtils.log("+--------------------");

						GvActivity.this.sendUnregistration((String) msg.obj);

						break;
					case GvMessageManager.MSG_REPORT_C2DM_REGISTER_ID_UPLOAD_COMPLET:

					{
						GvUtils.log("+-------------------------------");
						GvUtils.log("|PUSH\tMSG_REPORT_REGISTER_ID_UPLOAD_COMPLET\t ");
						GvUtils.log("+-------------------------------");

						// Marks the id as uploaded, so initializeC2dm won't send it again, and
						// clears the unregistration flag, so a later opt-out sends an
						// unregistration again.
						GvDataManager.shared().setUnregistrationSent(GvActivity.this, false);
						GvDataManager.shared().setRegistrationIdSent(GvActivity.this, true);

					}

						break;
					case GvMessageManager.MSG_REPORT_C2DM_UNREGISTER_UPLOAD_COMPLET:
						GvUtils.log("+-------------------------------");
						GvUtils.log("|PUSH MSG_REPORT_UNREGISTER_UPLOAD_COMPLET\t ");
						GvUtils.log("+-------------------------------");

						GvDataManager.shared().setUnregistrationSent(GvActivity.this, true);

						break;

					case GvMessageManager.MSG_AUTH_EXECPTION_ERROR:
					case GvMessageManager.MSG_AUTH_EXECPTION_PASS:

						// MSG_AUTH_EXECPTION_ERROR shares the dialog with MSG_AUTH_EXECPTION_PASS but is suppressed when the auth
						// option is disabled.
						if ((msg.what == GvMessageManager.MSG_AUTH_EXECPTION_ERROR) && (GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH))) {
							return;
						}

						String title = "Warning";
						// Locale.KOREA.toString() is "ko_KR", so the Korean title needs the full
						// language and country code to match.
						if (GvUtils.getLanguageCode().equals(Locale.KOREA.toString())) {
							title = "경고";
						}

						// The OK listener is empty; the button only dismisses the dialog.
						final AlertDialog alert = new AlertDialog.Builder(GvActivity.this).setTitle(title)
								.setMessage((String) msg.obj).setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int whichButton) {
									}
								}).create();

						alert.show();

						break;

					case GvMessageManager.MSG_AUTH_EXECPTION_BLOCK:
						String title_e = "Warning";
						if (GvUtils.getLanguageCode().equals(Locale.KOREA.toString())) {
							title_e = "경고";
						}

						// This dialog cannot be dismissed by the back key, unlike the one for MSG_AUTH_EXECPTION_PASS
						// and MSG_AUTH_EXECPTION_ERROR.
						final Dialog dialog_e = GvUtils.getNonCancelableAlertDialog(GvActivity.this, title_e, (String) msg.obj);

						dialog_e.setCancelable(false);
						dialog_e.show();

						break;

					case GvMessageManager.MSG_DLC_SHOW: {

						GvUtils.log("+-------------------------------");
						GvUtils.log("|DLC\tMSG_DLC_SHOW ###");
						GvUtils.log("+-------------------------------");

						// Each MSG_DLC_SHOW builds a new dialog in the shared field. A horizontal
						// bar gets its maximum from MSG_DLC_START and its progress from
						// MSG_DLC_PROGRESS, both in arg1.
						GvActivity.this.mProgressDialog = new ProgressDialog(GvActivity.this);
						GvActivity.this.mProgressDialog.setTitle("File Downloading..");
						GvActivity.this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						GvActivity.this.mProgressDialog.setCancelable(false);
						GvActivity.this.mProgressDialog.setIndeterminate(false);
						GvActivity.this.mProgressDialog.show();

					}

						break;

					case GvMessageManager.MSG_DLC_START:

						GvUtils.log("+-------------------------------");
						GvUtils.log("|DLC\tMSG_DLC_START obj " + msg.obj);
						GvUtils.log("|DLC\tMSG_DLC_START arg1 " + msg.arg1);
						GvUtils.log("|DLC\tMSG_DLC_START arg2 " + msg.arg2);
						GvUtils.log("+-------------------------------");

						// Progress updates (MSG_DLC_START, MSG_DLC_PROGRESS) are ignored unless MSG_DLC_SHOW created the dialog
						// first.
						if (GvActivity.this.mProgressDialog != null) {
							GvActivity.this.mProgressDialog.setMax(msg.arg1);

						}

						break;

					case GvMessageManager.MSG_DLC_SUCCEEDED:
						GvUtils.log("+-------------------------------");
						GvUtils.log("|DLC\tMSG_DLC_SUCCEEDED");
						GvUtils.log("+-------------------------------");

						if (GvActivity.this.mProgressDialog != null) {
							GvActivity.this.mProgressDialog.dismiss();
						}
						break;

					case GvMessageManager.MSG_DLC_FAILED:
						GvUtils.log("+-------------------------------");
						GvUtils.log("|DLC\tMSG_DLC_FAILED");
						GvUtils.log("+-------------------------------");

						if (GvActivity.this.mProgressDialog != null) {
							GvActivity.this.mProgressDialog.dismiss();
						}

						break;
					case GvMessageManager.MSG_DLC_PROGRESS:

						if (GvActivity.this.mProgressDialog != null) {
							GvActivity.this.mProgressDialog.setProgress(msg.arg1);
						}

						break;

					case GvMessageManager.MSG_NEWS_CLICK_EVENT:

						GvUtils.log("+--------------------");
						GvUtils.log("|News\tMSG_NEWS_CLICK_EVENT");
						GvUtils.log("|News\tmsg 1 " + msg.obj);
						GvUtils.log("+--------------------");

						GvActivity.this.onNewsClickEvent((String) msg.obj);
						break;

					case GvMessageManager.MSG_DLC_UNZIPING:
					{
						// Reuses the download dialog when there is one, and turns it into an
						// indeterminate spinner for the unzip step.
						if (GvActivity.this.mProgressDialog == null) {
							GvActivity.this.mProgressDialog = new ProgressDialog(GvActivity.this);
						}

						if (GvActivity.this.mProgressDialog != null) {
							GvActivity.this.mProgressDialog.setTitle("Unzipping...");
							GvActivity.this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							GvActivity.this.mProgressDialog.setIndeterminate(true);
							GvActivity.this.mProgressDialog.show();
						}

					}
						break;
					case GvMessageManager.MSG_DLC_UNZIPING_SUCCEEDED:
						GvUtils.log("+-------------------------------");
						GvUtils.log("|DLC\tMSG_DLC_UNZIPING_SUCCEEDED");
						GvUtils.log("+-------------------------------");

						if (GvActivity.this.mProgressDialog != null) {
							GvActivity.this.mProgressDialog.dismiss();
						}

						break;

				}

				// report DLC status changes, except plain progress updates
				if ((msg.what >= GvMessageManager.MSG_DLC_SHOW) && (msg.what <= GvMessageManager.MSG_DLC_UNZIPING_SUCCEEDED)
						&& (msg.what != GvMessageManager.MSG_DLC_PROGRESS)) {

					GvActivity.this.onDlcStatus(msg.what, (String) msg.obj);

				}
			}
		}
	};

	/**
	 * Asks for a C2DM registration through the REGISTER service intent. The "app" extra is a
	 * broadcast PendingIntent of an empty Intent, and "sender" names the push sender account. Runs
	 * from C2dmRegisterTask off the UI thread.
	 */
	private void registerC2DM() {

		/**
		 * C2DM Registration
		 */

		GvUtils.log("@@@@ registerC2DM Intent !!!");

		final Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		final PendingIntent pe = PendingIntent.getBroadcast(GvActivity.myActivity, 0, new Intent(), 0);

		intent.putExtra("app", pe); // boilerplate
		intent.putExtra("sender", "push.sender@mail.example");

		this.startService(intent);

	}

	/**
	 * Picks the action from the first string parameter: "REGISTER" or "UNREGISTER". Any other
	 * value does nothing, and a missing parameter throws.
	 */
	private class C2dmRegisterTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(final Object... params) {

			if (params[0].equals("REGISTER")) {
				GvActivity.this.registerC2DM();
			}
			else if (params[0].equals("UNREGISTER")) {
				GvActivity.this.unregisterC2DM();
			}
			return null;
		}

	}

	private void unregisterC2DM() {
		/**
		 * C2DM Unregistration
		 */

		final Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		final PendingIntent pe = PendingIntent.getBroadcast(GvActivity.myActivity, 0, new Intent(), 0);

		intent.putExtra("app", pe); // boilerplate

		this.startService(intent);

	}

	/**
	 * Acts only for the C2DM push type and a non-null id. The upload result comes back to mHandler
	 * as MSG_REPORT_C2DM_REGISTER_ID_UPLOAD_COMPLET.
	 */
	private void sendRegistrationID(final String _regId) {

		if (GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM) {

			GvUtils.log("+-------------------------------");
			GvUtils.log("|C2DM sendRegistrationID\t\t ");
			GvUtils.log("|C2DM _regiId " + _regId);
			GvUtils.log("+-------------------------------");

			if (_regId != null) {
				final GvProfileSender sender = new GvProfileSender();
				sender.setProfileData(this);
				sender.setAdditionalC2dmInfo(this, _regId);
				sender.execute("3");
			}

		}

	}

	/**
	 * Same guards as sendRegistrationID, but sends the unregistration request, which is confirmed
	 * through MSG_REPORT_C2DM_UNREGISTER_UPLOAD_COMPLET.
	 */
	private void sendUnregistration(final String _regId) {

		if (GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM) {

			GvUtils.log("+-------------------------------");
			GvUtils.log("|C2DM sendUnregistrationID\t\t ");
			GvUtils.log("|C2DM _regiId " + _regId);
			GvUtils.log("+-------------------------------");

			if (_regId != null) {
				final GvProfileSender sender = new GvProfileSender();
				sender.setProfileData(this);
				sender.setAdditionalC2dmInfo(this, _regId);
				sender.execute("4", "0");
			}

		}

	}

	/**
	 * Four cases. Opted in with no stored id: register in the background. Opted in with an id:
	 * upload it unless already sent. Opted out with an id: unregister. Opted out with no id:
	 * report the unregistration unless it was already sent.
	 */
	public void initializeC2dm() {

		if (GvDataManager.shared().isUserAcceptC2dm(GvActivity.this) == true) {

			final String regiID = GCMRegistrar.getRegistrationId(this);

			GvUtils.log("+-------------------------------");
			GvUtils.log("|C2DM initializeC2dm ");
			GvUtils.log("|C2DM regiID " + regiID);
			GvUtils.log("+-------------------------------");

			if (regiID.equals("")) {
				new C2dmRegisterTask().execute("REGISTER");
			}
			else {
				if (GvDataManager.shared().isRegistrationIdSent(this) == false) {
					this.sendRegistrationID(regiID);
				}
			}

		}
		else {

			final String regiID = GCMRegistrar.getRegistrationId(this);

			if (regiID.equals("")) {
				if (GvDataManager.shared().isUnregistrationSent(GvActivity.this) == false) {
					this.sendUnregistration(regiID);
				}
			}
			else {
				new C2dmRegisterTask().execute("UNREGISTER");
			}

		}

	}

	/**
	 * GCM methods
	 */
	public void initializeGcm() {

		if (GvDataManager.shared().isUserAcceptC2dm(GvActivity.this) == true) {

			final String regId = GCMRegistrar.getRegistrationId(this);

			GvUtils.log("+-------------------------------");
			GvUtils.log("|GCM  initializeGcm ");
			GvUtils.log("|GCM  regiID " + regId);
			GvUtils.log("+-------------------------------");

			if (regId.equals("")) {

				GvUtils.log("+-------------------------------");
				GvUtils.log("|GCM  GCMRegistrar.register ");
				GvUtils.log("+-------------------------------");

				GCMRegistrar.register(this, GvProfileData.getGcmSenderIds());
			}
			else {

				GvUtils.log("+-------------------------------");
				GvUtils.log("|GCM Already registered.");
				GvUtils.log("+-------------------------------");

				if (!GCMRegistrar.isRegisteredOnServer(this)) {
					this.sendGcmRegistrationId(regId);
				}
			}

		}
		else {
			GCMRegistrar.unregister(this);
		}

	}

	private void sendGcmRegistrationId(final String _regId) {

		// Checked again here, so the upload is skipped when the server already has the id.
		if (GCMRegistrar.isRegisteredOnServer(this)) {

			// Skips registration.
			GvUtils.log("+-------------------------------");
			GvUtils.log("|GCM sendGcmRegistrationId\t\t ");
			GvUtils.log("|GCM Already registered Id " + _regId);
			GvUtils.log("+-------------------------------");

		}
		else {

			// Send the id to the server off the UI thread.
			final Context _context = this;

			mRegisterTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(final Void... params) {
					// Runs on a background thread. If the upload fails, GCMRegistrar.unregister is
					// called with the same context.
					final boolean registered = GvGCMServer.sendGcmRegistrationId(_context, _regId);

					if (!registered) {
						GvUtils.log("+-------------------------------");
						GvUtils.log("|GCM sending GCM RegistrationId FAILED ");
						GvUtils.log("|GCM Call GCMRegistrar.unregister ");
						GvUtils.log("+-------------------------------");

						GCMRegistrar.unregister(_context);
					}
					return null;
				}

				@Override
				protected void onPostExecute(final Void result) {
					mRegisterTask = null;
				}

			};

			mRegisterTask.execute(null, null, null);

		}
	}

	public String getResolution() {

		// Joins the values with "|", and the floats keep their decimals. For example, portrait
		// 1080x1920 gives "2|1080.0|1920.0".
		return GvActivity.rotation + "|" + GvActivity.screenWidth + "|" + GvActivity.screenHeight;
	}

	public static int getRotation() {

		return GvActivity.rotation;
	}

	/**
	 * Empty hook called on resume, or after unlock if the screen was locked.
	 */
	public void onGameResume() {

	}

	/**
	 * Calls onGameResume when the user unlocks, then unregisters itself, so it fires at most once
	 * per registration.
	 */
	private class UnlockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

				GvActivity.this.onGameResume();

				if (GvActivity.this.unlockReceiver != null) {
					GvActivity.this.unregisterReceiver(GvActivity.this.unlockReceiver);
					GvActivity.this.unlockReceiver = null;
				}
			}
		}

	}

	/**
	 * doTorchwood, doFroyo and doJellyBeen each build a new GvTorchwood task and run it with a
	 * different mode string.
	 */
	public void doTorchwood() {
		final GvTorchwood cpu = new GvTorchwood(this);
		cpu.execute("ics");
	}

	public void doFroyo() {
		final GvTorchwood cpu = new GvTorchwood(this);
		cpu.execute("froyo");
	}

	public void doJellyBeen() {
		final GvTorchwood cpu = new GvTorchwood(this);
		cpu.execute("jellybeen");
	}

	public void sendCertificationData() {

		// Sends the profile only while it is not yet marked as saved.
		if (GvProfileData.isProfileSaved(this) == false) {

			final GvProfileSender sender = new GvProfileSender();
			sender.setProfileData(this);
			sender.execute("2");
		}

	}

	public void requestAuthAndFinish() {

		// isAlreadyCalled keeps repeated calls from starting the licensing screen twice.
		if (!this.isAlreadyCalled && (myActivity != null)) {
			this.isAlreadyCalled = true;

			final SharedPreferences.Editor ed = GvDataManager.shared().getSharedPreferenceEditor(myActivity, GvDataManager.PREFS_NAME);

			// Clears the profiled and accepted-terms flags. commit writes synchronously, so they
			// are stored before the activity finishes.
			ed.putBoolean(GvDataManager.STR_PROFILED, false);
			ed.putBoolean(GvDataManager.STR_ACCEPT_TERMS, false);
			ed.commit();

			final Intent i = new Intent(Intent.ACTION_MAIN);
			// The target class is the app's package name plus ".DRMLicensing"; for example,
			// package com.x gives com.x.DRMLicensing.
			i.setClassName(myActivity, myActivity.getPackageName() + ".DRMLicensing");
			this.startActivity(i);

			this.doNotKillProcess = true;
			this.finish();
		}

	}
}
