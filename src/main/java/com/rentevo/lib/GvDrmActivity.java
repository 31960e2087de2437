/*
 * Gates the launch of the game behind a terms screen. onCreate stores the app version, an optional
 * root-check flag and any news or push parameters in profile data, works out the orientation and
 * the scale base used by getRatioPx, and builds the terms view only when authorisation is needed
 * and the terms are not yet accepted. Other code drives the activity through the shared message
 * manager, whose handler it installs, and the handler's cases show or hide parts of that view, a
 * loading dialog or warning dialogs. Each path to the game runs through callGameActivitIntent,
 * which may first send the profile and fetch an expansion file, then opens the launcher by a
 * custom-scheme URI and finishes.
 */
package com.rentevo.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rentevo.lib.downloader.GvDownloadHelper;
import com.rentevo.lib.downloader.GvDownloadMessgeManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.profile.GvProfileSender;
import com.rentevo.lib.security.GvSecurity;
import com.rentevo.lib.utils.GvLoadingDialog;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.DrmView;

import java.util.Locale;

public class GvDrmActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy, so it refers to the live instance only between
     * those two calls.
     */
    public static GvDrmActivity myActivity;
    public static Display curDisp;

    private DrmView drmView;
    private GvLoadingDialog loading;

    /**
     * These defaults hold only until onCreate replaces them with the display's metrics.
     */
    private static int screenWidth = 400;
    private static int screenHeight = 800;
    private static float scaleBase;
    private static int rotation;
    private boolean armPassed;

    private String android_scheme = "rentevo";

    private String version;
    
    /**
     * Turns a length in reference units into pixels as screenWidth * px / scaleBase. On a 1280x720
     * landscape screen the ratio is 1.78, so scaleBase becomes 853.3 and getRatioPx(100) returns
     * 150.
     */
    static public int getRatioPx(float px) {
	return (int)((float)(screenWidth) * px/scaleBase);
    }

    static public int getScreenWidth() {
	return screenWidth;
    }

    /**
     * Receives the codes that the message manager and the handleException methods post, and runs
     * each case on the looper of the thread that created the activity.
     */
    private final Handler mMessageHandler = new Handler() {
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 18: // MSG_CALL_ACTIVITY
		GvUtils.log("MSG_CALL_ACTIVITY");
		callGameActivitIntent();

		break;
	    case 10: // MSG_AUTH_EXECPTION_BLOCK
		GvUtils.log("+-------------------------------");
		GvUtils.log("|\tMSG_AUTH_EXECPTION_BLOCK\tAlertDialog " + msg.arg1);
		GvUtils.log("+-------------------------------");
		// Clearing the accepted terms makes the terms screen show again on the next start. The
		// dialog can't be cancelled, and its OK button closes the activity.
		GvProfileData.setAcceptTerms(GvDrmActivity.this, false);
		AlertDialog activityState = new AlertDialog.Builder(GvDrmActivity.this).setTitle("경고").setMessage((String) msg.obj).setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			// application close.
			finish();
		    }
		}).create();
		activityState.setCancelable(false);
		activityState.show();
		break;
	    case 11: // MSG_AUTH_EXECPTION_PASS
	    case 12: // MSG_AUTH_EXECPTION_FINISH

		GvUtils.log("+-------------------------------");
		GvUtils.log("|DRM\tMSG_AUTH_EXECPTION_PASS\t " + msg.obj);
		GvUtils.log("+-------------------------------");
		
		// The pass and finish codes both show a warning whose OK button goes on to the game. Only
		// the finish code skips the dialog, and only when the auth option is disabled.
		if(GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH) && msg.what == 12){
		    callGameActivitIntent();
		    break;
		}

		new AlertDialog.Builder(GvDrmActivity.this).setTitle("경고").setMessage((String) msg.obj).setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			callGameActivitIntent();
		    }
		}).create().show();

		break;
	    case 13: // MSG_AUTH_HIDE_TERMS_FRAME
		GvUtils.log("MSG_AUTH_HIDE_TERMS_FRAME");
		if(drmView != null){
		    drmView.findViewById(DrmView.CERTIFIY_SELECT_LAYOUT).setVisibility(View.INVISIBLE);
		    drmView.findViewById(DrmView.CERTIFIY_BUTTOM_LAYOUT).setVisibility(View.INVISIBLE);
		}
		break;
	    case 14: // MSG_AUTH_SHOW_SMS_FRAME
		GvUtils.log("MSG_AUTH_SHOW_SMS_FRAME");
		if(drmView != null){
		    drmView.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT).setVisibility(View.VISIBLE);
		    TextView msgTextView = (TextView)drmView.findViewById(DrmView.CERTIFIY_MESSAGE_SMS_TEXT_VIEW);
		    if(GvProfileData.getCircleMode() == 3){
			msgTextView.setText("각종 혜택이 담긴 푸시 및 SMS 알림 동의를 하시겠습니까?");
		    }
		    else{
			msgTextView.setText("게임빌의 각종 혜택이 담긴 푸시 및 SMS 알림 동의를 하시겠습니까?");
		    }
		    // Setting the same layout params again asks for a new layout, so the changed text is
		    // measured again.
		    msgTextView.setLayoutParams(msgTextView.getLayoutParams());
		}
		break;
	    case 15: // MSG_AUTH_HIDE_SMS_FRAME
		GvUtils.log("MSG_AUTH_HIDE_SMS_FRAME");
		if(drmView != null){
		    drmView.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT).setVisibility(View.INVISIBLE);
		}
		break;
	    case 6: // MSG_LOADING_SHOW
		// Failures to show or cancel the dialog are swallowed, so a late message can't crash the
		// handler.
		if (loading != null) {
		    GvUtils.log("MSG_LOADING_SHOW");
		    try {
			loading.setCancelable(true);
			loading.show();
		    } catch (Exception e) {
		    }
		}
		break;
	    case 7: // MSG_LOADING_HIDE
		if (loading != null) {
		    GvUtils.log("MSG_LOADING_HIDE");
		    try {
			loading.cancel();
		    } catch (Exception e) {
		    }
		}
		break;
	    }
	}
    };
    
    public boolean needsDelayStart = false;
	/**
	 * Delay in milliseconds, used only when needsDelayStart is true.
	 */
	public int timeToWait = 800;
    
	private void startLauncher(){
		if (drmView != null) {
		    drmView.setVisibility(View.INVISIBLE);
		}
		
		if (needsDelayStart) {
			delayStart();
		} else {
			startLauncherActivity();
		}
	}
	
	private void delayStart() {
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startLauncherActivity();
			}
		}, timeToWait);
	}
	
	private void startLauncherActivity() {
		String componentName = GvProfileData.getComponentName();
	
		// The URI is the scheme, then "://", then the component name from profile data. The
		// profile bundle goes with it as an extra.
		Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(android_scheme+"://"+componentName));
		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
				
		startActivity(intent);

		// Finishing means Back from the launched screen doesn't return to this gate.
		finish();
	}
    
    public void callGameActivitIntent() {
	GvUtils.log("+--------------------------");
	GvUtils.log("|callGameActivitIntent()");
	GvUtils.log("+--------------------------");

	// The profile is sent in the background only while it is not yet saved, so later starts skip
	// the send.
	if (!GvProfileData.isProfileSaved(GvDrmActivity.this)) {
	    GvProfileSender sender = new GvProfileSender();
	    sender.setProfileData(GvDrmActivity.this);
	    sender.execute(new String[]{"2"});
	}
	
	// Download the expansion file first when one is configured
	if (GvProfileData.getExpansionUrl() != null) {
	    boolean needExpansionFile = GvDownloadHelper.shared().downloadAdditionalFile(GvDrmActivity.this, GvProfileData.getExpansionUrl(), GvProfileData.getExpansionFileName(), GvProfileData.getExpansionFileSize());
	    
	    // Only a true result starts the launcher here. Otherwise onActivityResult starts it once a
	    // download request reports completion.
	    if(needExpansionFile){
		startLauncher();
	    }
	}
	else{
	    startLauncher();
	}
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	GvUtils.log("+---- GvDrmActivity On Activity Result ------");
	GvUtils.log("| requestCode : " + requestCode);
	GvUtils.log("| resultCode : " + resultCode);
	GvUtils.log("+-----------------------------------------");

	// Result of the expansion file download
	if (requestCode == GvActivity.REQUEST_EXTEND_DOWNLOAD) {
	    GvUtils.log("+---- GvDrmActivity On Activity Result ------");
	    GvUtils.log("| requestCode : " + requestCode);
	    GvUtils.log("| filePaht : " + GvDownloadHelper.shared().getFilePath());
	    GvUtils.log("+-----------------------------------------");
	    // Any result code other than download-complete closes the activity without launching.
	    if (resultCode == GvDownloadMessgeManager.MSG_DOWNLOAD_COMPLETE) {
		startLauncher();
	    } else {
		finish();
	    }
	}
    }

    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	MainActivity.onCreate(this);
	myActivity = this;
	curDisp = getWindowManager().getDefaultDisplay();
	
	// No title bar
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	GvUtils.log("+--------------------");
	GvUtils.log("| GvDrmActivity");
	GvUtils.log("+--------------------");

	armPassed = false;

	// This value stays if the package lookup fails.
	this.version = "1.0.0";
	try {
	    this.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	} catch (android.content.pm.PackageManager.NameNotFoundException e2) {
	}

	GvProfileData.setApp_ver(this.version);

	// The flag is stored as 1 or 0 unless the rooting-check option is disabled.
	if (!GvProfileData.isDisabled(GvProfileData.OPT_ROOTING_CHECK))
	    GvProfileData.setIs_RParam((byte) (GvSecurity.isDLRuntime() ? 1 : 0));

	// getIntent() 키 검색
	Bundle extras = getIntent().getExtras();
	if (extras != null) {
	    System.out.println("+--------------------");
	    System.out.println("| GvDrmActivity addressId => " + extras.getString("addressId"));
	    System.out.println("+--------------------");

	    GvProfileData.setGvNewsParam(extras.getString("addressId"));
	    GvProfileData.setGvEventParam(extras.getString("eventId"));

	    String callBack = extras.getString("callback");
	    GvProfileData.setC2dmCallbackUrl(callBack);
	    // The text after "addressId" plus one more character replaces the news parameter. For
	    // example, "x?addressId=77" yields "77".
	    if(callBack != null && callBack.contains("addressId")){
	    	GvProfileData.setGvNewsParam(callBack.substring(callBack.indexOf("addressId")+10, callBack.length()));
	    	
	    }
	} else {
	    // Without launch extras, the three parameters are set to null, so values from an earlier
	    // launch are not reused.
	    GvProfileData.setGvNewsParam(null);
	    GvProfileData.setGvEventParam(null);
	    GvProfileData.setC2dmCallbackUrl(null);
	}

	DisplayMetrics metrics = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	// Derive rotation from the declared screen orientation of this activity
	try {
	    ComponentName comp = new ComponentName(this.getPackageName(), this.getClass().getName());
	    ActivityInfo activityInfo;
		activityInfo = this.getPackageManager().getActivityInfo(comp, PackageManager.GET_META_DATA); 	    
	    
	    GvUtils.log("+------------------------------");
	    GvUtils.log("| GvActivity.screenOrientation = " + activityInfo.screenOrientation);
	    GvUtils.log("+------------------------------");
	    
	    // Portrait maps to 2 and any other orientation to 1, which the check below reads as
	    // Surface rotation values. If the lookup throws, rotation keeps its earlier static value.
	    if(activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
		rotation = 2;
	    }else{
		rotation = 1;
	    }	    
	} catch (PackageManager.NameNotFoundException e) {
	    GvUtils.log("+------------------------------");
	    GvUtils.log("| GvActivity  NameNotFoundException");
	    GvUtils.log("+------------------------------");
	    e.printStackTrace();
	}

	GvUtils.log("+--------------------");
	GvUtils.log("| GvActivity rotation " + rotation);
	GvUtils.log("| GvActivity metrics.widthPixels " + metrics.widthPixels);
	GvUtils.log("| GvActivity metrics.heightPixels " + metrics.heightPixels);
	GvUtils.log("+--------------------");
	// In landscape the longer side becomes the width. A screen wider than 5:3 scales 480 by the
	// ratio, and any other screen uses 800.
	if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
	    if (metrics.widthPixels > metrics.heightPixels) {
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	    } else {
		screenWidth = metrics.heightPixels;
		screenHeight = metrics.widthPixels;
	    }

	    float ratio = (float) screenWidth / (float) screenHeight;
	    if (ratio > 1.666f)
		scaleBase = 480.0f * ratio;
	    else
		scaleBase = 800.0f;
	} else {
	    // In portrait the shorter side becomes the width. For 1080x1920 the ratio is 1.78, so
	    // scaleBase is 480 and getRatioPx(100) returns 225. A squarer screen gets 800 divided by
	    // the ratio.
	    if (metrics.widthPixels < metrics.heightPixels) {
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	    } else {
		screenWidth = metrics.heightPixels;
		screenHeight = metrics.widthPixels;
	    }

	    float ratio = (float) screenHeight / (float) screenWidth;
	    if (ratio < 1.666f)
		scaleBase = 800.0f / ratio;
	    else
		scaleBase = 480.0f;
	}
	// The view and the loading dialog exist only on this path. Otherwise no content view is set,
	// and each handler case checks them for null.
	if (needsAuth() && !GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH) && GvProfileData.isTermsAccepted(GvDrmActivity.this) != 1) {
	    drmView = new DrmView(this, rotation);
	    loading = new GvLoadingDialog(this);
	}
	if(drmView != null)
	    setContentView(drmView);
	// Installing the handler last routes the manager's messages to this instance.
	GvMessageManager.shared().setMessageHandler(mMessageHandler);
    }

    private void showCertificationFrame() {
	if (drmView != null) {
	    drmView.setVisibility(View.VISIBLE);
	}
    }

    protected void onDestroy() {
	super.onDestroy();
	myActivity = null;

	if (drmView != null) {
	    drmView.removeAllViews();
	    drmView.release();
	}
	drmView = null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// armPassed is set false in onCreate, and while it stays false any key press closes the
	// activity and consumes the event.
	if (!armPassed) {
	    finish();
	    return true;
	} else
	    return super.onKeyDown(keyCode, event);
    }

    protected void onResume(){
	super.onResume();
	if(drmView != null)
	    drmView.init(this);
    }

    public boolean needsAuth() {
	GvUtils.log("+--------------------------");
	GvUtils.log("|needsAuth()");
	GvUtils.log("|getNetworkMcc = " + GvUtils.getNetworkMcc(GvDrmActivity.this));
	GvUtils.log("|Locale.getDefault() = " + Locale.getDefault());
	GvUtils.log("+--------------------------");

	// True when the network country code is 450 (South Korea), or when it reads "0" and the
	// default locale is Korea or Korean.
	return (GvUtils.getNetworkMcc(GvDrmActivity.this).equals("450") ? true : (GvUtils.getNetworkMcc(GvDrmActivity.this).equals("0") && (Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN))) ? true : false);
    }

    public void startGameActivity() {
	GvUtils.log("+--------------------------");
	GvUtils.log("|startGameActivity()");

	// Uses the same conditions as onCreate: when auth isn't needed or the terms are accepted, the
	// game starts, and otherwise the terms view is shown.
	if (!needsAuth() || GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH)) {
	    callGameActivitIntent();
	} else if (GvProfileData.isTermsAccepted(GvDrmActivity.this) == 1) {
	    GvUtils.log("|DRMLicensing TermsAccepted");
	    GvUtils.log("+--------------------------");
	    callGameActivitIntent();
	} else {
	    showCertificationFrame();
	}
    }

    public void handleExceptionMessage(String message) {
	// Posting codes 10, 11 and 12 through the handler means the dialogs are built on the handler's
	// thread, whatever thread calls these methods.
	mMessageHandler.sendMessage(Message.obtain(mMessageHandler, 10, message));
    }

    public void handleExceptionPassMessage(String message) {
	mMessageHandler.sendMessage(Message.obtain(mMessageHandler, 11, message));
    }

    public void handleExceptionErrorMessage(String message) {
	mMessageHandler.sendMessage(Message.obtain(mMessageHandler, 12, message));
    }

    public void setAndroidScheme(String scheme){
	// Only launches made after this call use the new scheme.
	this.android_scheme = scheme;
    }
}
