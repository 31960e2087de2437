/*
 * Hosts a Unity player as the activity's content and lays a native layout over it that holds news
 * banners, an offer button and a live button. It also wires in-app purchases, gift offers, live
 * login and news through their libraries. Most public methods only post a message to
 * customHandler, whose switch then calls the library on the thread that built the activity.
 * Results go back to Unity through UnitySendMessage, mostly to the object name stored by
 * setUnityListerner. Purchase state is rebuilt in onResume and released in onStop and onDestroy,
 * while the static progress dialog is shared across instances.
 */
package com.rentevo.punchhero.glo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.cyterex.iabv3.util.IabResult;
import com.cyterex.iabv3.util.Purchase;
import com.rentevo.lib.GvActivity;
import com.rentevo.lib.gcm.GCMRegistrar;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.news.GvNews;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvViewController;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.nexus2.cpi.RentevoGiftListener;
import com.rentevo.nexus2.cpi.GiftData;
import com.rentevo.nexus2.live.RentevoLive;
import com.rentevo.nexus2.live.RentevoLiveButton;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class YourGameActivity extends GvActivity implements RentevoGiftListener {

	private final String TAG = "PunchHero_GLO";
	private UnityPlayer mUnityPlayer;	
	/**
	 * Fixed at true, so onCreate always builds the Unity player; the else branch of onCreate and
	 * the block at its end run only if this is changed.
	 */
	private boolean isUnityBuild=true; 
		
	/**
	 * Holds the package version name after onCreate, or "1.0.0" when the package lookup fails.
	 */
	public String ver = null;
	public Context con = null;
	
	PurchaseManager pm = null;
	String iapPayCode = "";
	
	
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_BILLING_IN_PROGRESS = 3;
	private static final int DIALOG_BILLING_COMPLETE = 4;

	/**
	 * Static and shared by all instances; OnPurchaseResult dismisses it whoever owns it, while
	 * onDestroy dismisses and clears it only for its owner.
	 */
	public static ProgressDialog dialog = null;

	
	private View inflateLayout;
	private UnlockReceiver unlockReceiver;
	boolean toggle_status = false; 
	
	public void OnToggleBanner(View v)
	{
		toggle_status = false; 
	}
	
	 
	
	/**
	 * Item ids in the order they were added; an id's position here is the code MakeResultCode
	 * reports, so reordering the AddPurchaseItem calls changes what Unity receives.
	 */
	ArrayList<String> purchaseList;
	private void AddPurchaseItem(String sItem) //아이템값 더하는 함수 스트링에 할당한다.
	{
		if(purchaseList==null)
			purchaseList = new ArrayList<String>();
		
		purchaseList.add(sItem);
	}

	private void InitPurchase() //아이템을 초기화하는 데 쓰는 함수 스트링을 집어넣어 초기화 시켜준다.
	{
		// With no items added, nothing is built and pm keeps its previous value; otherwise each
		// call makes a new PurchaseManager from the current list.
		if(purchaseList!=null && purchaseList.size()>0)
		{
			String[] arrList = new String[purchaseList.size()]; //어래이를 생성한다. 구매리스트를 생성하는것그 길이: 받아온 purchaseList의 사이즈값.
			String[] pItem =  purchaseList.toArray(arrList);
					
			pm = new PurchaseManager(this, pItem, purchaseListener); //위에 pItem가져와서 넣는다. 생성(초기화), 구매정보는 purchaseListener에 넣음
		}
	}
	
	/**
	 * Builds "index,response" for Unity: index is the position of the purchase's sku in
	 * purchaseList, or -1 when pu is null or its sku is not listed. For example, a purchase of the
	 * first added item with response 0 gives "0,0", and a null purchase with response 7 gives
	 * "-1,7".
	 */
	private String MakeResultCode(Purchase pu, IabResult re)
	{
		int code = -1;
		
		// Needs purchaseList to be non-null whenever pu is, which holds once onCreate has added an
		// item.
		if(pu!=null)
			code = purchaseList.indexOf(pu.getSku());
		
		return String.format("%d,%d", code, re.getResponse());
	}
	
	String unityListener = null;
	
	/**
	 * Receives results from pm and forwards them to the Unity object whose name setUnityListerner
	 * stored.
	 */
	PurchaseManager.PurchaseListener purchaseListener = new PurchaseManager.PurchaseListener()
	{
		@Override
		public void OnPurchaseResult(Purchase pu, IabResult re) {
			// Only the response code is sent here, without the sku index that consume results
			// carry.
			SafeSendMessage(unityListener, "OnPurchaseItemResult", String.valueOf(re.getResponse()));
			
			// Closes the progress dialog that MSG_IAP opened, on success and failure alike.
			if(dialog != null){
				dialog.dismiss();
			}
		}

		@Override
		public void OnConsumeResult(Purchase pu, IabResult re) {
			SafeSendMessage(unityListener, "OnConsumeResult", MakeResultCode(pu, re));
		}
	};
	
	
	
	
	public boolean GetOfferwallEnabled() //상점 여부확인하는 함수
	{
		return GiftData.isOfferwallEnabled;
	}
	
	public void ShowOfferScreen() //상점 열어 보여주는 함수
	{
		// Posts instead of calling RentevoGift directly, so the offer screen is requested on the
		// handler's thread.
		customHandler.sendEmptyMessage(MSG_CPI_SCREEN);
		
	}
	
	
	public void GameExit()
	{
		finish();
	}
	
	public void ConsumeItem()
	{
		// Only asks pm to query the inventory, and it does so on the handler thread.
		customHandler.sendEmptyMessage(MSG_IAP_CONSUME);
		Log.d("Unity", "Java Call - ConsumeItem()" );
	}

	public void PurchaseItem(String iap_paycode) // 구매 불러주는 함수
	{
		// The code travels through this field rather than the message, so the handler uses
		// whatever value is current when it runs; a second call before then replaces it.
		iapPayCode = iap_paycode;
		
		customHandler.sendEmptyMessage(MSG_IAP); //사고 
		
		Log.d("Unity", "Java Call - popPurchaseDlg() = "+iap_paycode);
		
	}

	/**
	 * Message codes for customHandler's switch; the news codes also carry a banner id in arg1.
	 */
	final int MSG_CPI = 1;
	final int MSG_GVL = 2;
	final int MSG_GVL_VISIBLE = 3;
	final int MSG_GVL_INVISIBLE = 4;
	final int MSG_CPI_VISIBLE = 5;
	final int MSG_CPI_INVISIBLE = 6;
	final int MSG_GVL_OPEN = 7;
	final int MSG_CPI_SCREEN = 8;
	final int MSG_NEWS_VISIBLE = 9;
	final int MSG_NEWS_INVISIBLE = 10;
	final int MSG_NEWS_ALL_INVISIBLE = 11;
	final int MSG_IAP = 12;
	final int MSG_IAP_CONSUME = 13;
	

	/**
	 * Created without a Looper, so it is bound to the thread that constructs the activity, and
	 * every message posted to it from any thread runs there.
	 */
	private Handler customHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_CPI:
				RentevoGift.requestRentevoGift(); // 겜빌 카프라 이벤트 확인할 때 필요한 부분
				break;
			case MSG_CPI_SCREEN:
				RentevoGift.requestOffer();
				break;
			case MSG_GVL:
				reqestRentevoLiveLogin();
				break;
			case MSG_GVL_VISIBLE:
				RentevoLive.shared().showLiveButton();
				break;
			case MSG_GVL_INVISIBLE:
				RentevoLive.shared().hideLiveButton();
				break;
			case MSG_GVL_OPEN:
				RentevoLive.shared().requestRentevoLiveApp();
				break;
			case MSG_CPI_VISIBLE:
				RentevoGift.showOfferButton();
				break;
			case MSG_CPI_INVISIBLE:
				RentevoGift.hideOfferButton();
				break;
			case MSG_NEWS_VISIBLE:
				GvNews.showNewsBanner(msg.arg1);
				break;
			case MSG_NEWS_ALL_INVISIBLE:
				GvNews.hideAllNewsBanners();
				break;
			case MSG_NEWS_INVISIBLE:
				GvNews.hideNewsBanner(msg.arg1);
				break;
			case MSG_IAP:
				// Called directly rather than through showDialog; only the in-progress case shows
				// its own dialog, so it appears before pm starts the purchase.
				onCreateDialog(DIALOG_BILLING_IN_PROGRESS); //프로아래스 다이아로그 시작보여주기용.보낸다.
				// Relies on pm having been built by InitPurchase in onResume.
				pm.Purchase(iapPayCode); //현재 인앱 딕셔너리에 있는 구매코드 가져와 보낸다. 
				break;
			case MSG_IAP_CONSUME:
				pm.QueryInventory();
				break;
			}
		}
	};

	public void showRentevoLive() {
		customHandler.sendEmptyMessage(MSG_GVL_VISIBLE);
	}

	public void hideRentevoLive() {
		customHandler.sendEmptyMessage(MSG_GVL_INVISIBLE);
	}
	
	public void requestRentevoLiveOpen()
	{
		customHandler.sendEmptyMessage(MSG_GVL_OPEN);
	}
	

	public void showOfferButton() {
		customHandler.sendEmptyMessage(MSG_CPI_VISIBLE);
	}

	public void hideOfferButton() {
		customHandler.sendEmptyMessage(MSG_CPI_INVISIBLE);
	}

	public void requestRentevoGift() {
		customHandler.sendEmptyMessage(MSG_CPI);
	}

	public void requestRentevoLiveLogin() {
		customHandler.sendEmptyMessage(MSG_GVL);
	}

	/**
	 * Runs from the handler for MSG_GVL, while requestRentevoLiveLogin is the public method that
	 * posts it; login events are forwarded to Unity as RentevoLiveOnEvent.
	 */
	public void reqestRentevoLiveLogin() {
		RentevoLive.shared().requestLogin(new RentevoLive.RentevoLiveEventListener() {
			@Override
			public void onEvent(int event) {
				SafeSendMessage(unityListener, "RentevoLiveOnEvent", String.valueOf(event));
			}
		});
	}

	/**
	 * Forwards to Unity only when a player exists, and prints any exception instead of throwing,
	 * so a failed send never reaches the caller.
	 */
	public void SafeSendMessage(String object, String method, String param) {
		try {
			Log.d("Unity", "SafeSendMessageCall - "+object+" / "+method+" / "+param);
			
			if (mUnityPlayer != null) {
				mUnityPlayer.UnitySendMessage(object, method, param);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	public void showPrivatePolicy() {
		Uri uri = Uri.parse("http://publisher.example/news.php?m=policy");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}
	

	public void setUserAcceptC2dm(boolean flag) {
		GvDataManager.shared().setUserAcceptC2dm(this, flag);
	}
	

	public String getMacAddress() {
		return GvUtils.getMacAddress(this);
	}// 맥어드레스 확인하는 부분

	public String getPhoneNumber() {
		return GvUtils.getPhoneNumber(this);
	}

	public String getLanguage() {
		return GvUtils.getLanguage(this);
	}

	public boolean isUserAcceptC2dm() {
		return GvDataManager.shared().isUserAcceptC2dm(this);
	}

	public String getRentevoLiveID() {
		return RentevoLive.shared().getLoginId();
	}

	public String getRentevoLivePW() {
		return RentevoLive.shared().getLoginPw();
	}
	
	public String getUDID(){
		return GvUtils.getUDID(this);
	}//디바이스 유니버셜 아이디(UDID) 불러오기
	
	public String getUUID(){
		return GvUtils.getUUID(this);
	}//유니버설 유니크 아이디(UUID) 불러오기
	
	public String getAndroidID(){
		return GvUtils.getAndroidID(this);
	}
	
	/**
	 * Returns 1 or 0 rather than a boolean.
	 */
	public int isRentevoLiveLogined() {
	
		if(RentevoLive.shared().isLogined() == true) return 1;
		else return 0;
			
	}

	public String getDeviceID() {
		return GvUtils.getDeviceID(this);
	}

	public void setLocalPushNotification(int id, String msg, String preview, String sound, String vibrate, int showTime) {
		GvUtils.setLocalPushNotification(myActivity.getBaseContext(), id,msg, preview,sound,vibrate, showTime);
	}

	public void cancelLocalPushNotification(int id) {
		System.out.println("+-------------------------------");
		System.out.println("        JAVA - cancelLocalPushNotification() : ID = " + id);
		System.out.println("+-------------------------------");
		
		GvUtils.cancelLocalPushNotification(myActivity.getBaseContext(), id);
	}

	public void showNewsBanner(int resId) {
		System.out
		.println("+-------------------------------");
		System.out
				.println("        JAVA - showNewsBanner() ");
		System.out
		.println("+-------------------------------");
		// obtainMessage takes a pooled Message already targeted at customHandler; arg1 carries the
		// banner id through to GvNews on the handler thread.
		Message msg = customHandler.obtainMessage();
		msg.what = MSG_NEWS_VISIBLE;
		msg.arg1 = resId;
		GvUtils.log("addressid : " + resId);
				
		customHandler.sendMessage(msg);
	}

	public void hideNewsBanner(int resId){
		System.out
		.println("+-------------------------------");
		System.out
				.println("        JAVA - hideNewsBanner() ");
		System.out
		.println("+-------------------------------");
		Message msg = customHandler.obtainMessage();
		msg.what = MSG_NEWS_INVISIBLE;
		msg.arg1 = resId;
		customHandler.sendMessage(msg);
	}

	public void hideAllNewsBanner() {
		Message msg = customHandler.obtainMessage();
		msg.what = MSG_NEWS_ALL_INVISIBLE;
		customHandler.sendMessage(msg);
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GvUtils.log("+-------------------------------");
		GvUtils.log("|YourActivity for Unity3D		 ");
		GvUtils.log("+-------------------------------");


		// The Unity view becomes the content, and R.layout.main is then added over it at full size
		// so native buttons and banners draw above the game.
		if (isUnityBuild) {
			mUnityPlayer = new UnityPlayer(this);
		     int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
			 mUnityPlayer.init(glesMode, false);
			View playerView = mUnityPlayer.getView();
			setContentView(playerView);
			playerView.requestFocus();

			/*캔버스 강제 오버레이 부분 해상도 적용시 확인할 부분*/
			
			inflateLayout = getLayoutInflater().inflate(R.layout.main, null);
			//캔버스 위에 무엇을 붙힐꺼냐에 대한것임.
			
			addContentView(inflateLayout, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, // Creates layout
															// params with
															// width
					FrameLayout.LayoutParams.FILL_PARENT)); // width -1 and
															// height -1
	
		} else {
			setContentView(R.layout.main);
		}

		//ver 에 앱 버전 이름 적음
		String ver = "1.0.0";

		// Keeps the "1.0.0" default set above when the package name cannot be found; the local ver
		// shadows the field until it is copied below.
		try {
			ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		this.ver = ver;
		con = this;

		// in-app items
		AddPurchaseItem("YOUR_ITEM_ID");
		
		// The item added just above must be in the list before the first onResume runs
		// InitPurchase. GvViewController is bound here and then attached to mainLayout, which
		// comes from R.layout.main in both branches.
		GvViewController.shared().initialize(myActivity);
		
		GvViewController.shared().addToTargetViewGroup((ViewGroup)findViewById(R.id.mainLayout));
		
		// Registers the banner ids that showNewsBanner, hideNewsBanner and the back key refer to;
		// 2480 is registered with different arguments from 2478 and 2479.
		GvNews.addNewsBannerAddressId(myActivity, 2480, 2, 1);
		//===================================================
		
		// 뉴스 이벤트,배너,알림 부분
		GvNews.addNewsBannerAddressId(myActivity, 2478, 1, -1);
		GvNews.addNewsBannerAddressId(myActivity, 2479, 1, -1);
		
		
		
		// Passes the version name found above and the screen resolution when connecting news.
		GvNews.connect(this, "YOUR_GAME_ID",
				ver, "1", getResolution());

		RentevoGift.connect(this, "YOUR_GAME_ID", GvProfileData.getGid(),
				GvProfileData.getSale_cd(), GvProfileData.getCompany());
		
		//상점(게임빌 카프)
		RentevoGift.setOfferwallButton((ImageButton) GvViewController
				.shared().getView(1));
		// This activity receives gift results through onGetGift and onGetGiftFailed.
		RentevoGift.setGiftListener(this);
		RentevoGift.setConfirmType(RentevoGift.CONFIRM_TYPE_LOCAL);

		// Live
		RentevoLive.shared().initialize(this, GvProfileData.getGid(),
				GvProfileData.getSale_cd(), GvProfileData.getCompany());

		RentevoLive.shared().setVerificationInfo(GvUtils.getPhoneNumber(this),
				GvUtils.getUDID(this), 
				GvUtils.getUUID(this),
				GvUtils.getPhoneModel(), GvUtils.getOsVersion(),
				GvUtils.getLanguage(this), GvUtils.getCarrierName(this));
		
		// Events are forwarded only once setUnityListerner has stored a name; this listener calls
		// mUnityPlayer directly, while the login listener goes through SafeSendMessage.
		RentevoLive.shared().setLiveEventListener(new RentevoLive.RentevoLiveEventListener() {
			@Override
			public void onEvent(int event) {
				if (unityListener != null){
					mUnityPlayer.UnitySendMessage(unityListener, "RentevoLiveOnEvent", String.valueOf(event));
				}
			}
		});
		
		//RENTEVO LIVE button connect
		RentevoLiveButton liveButton = (RentevoLiveButton)findViewById(R.id.buttonLive);
		// The button acts as its own click listener and is registered with the live library before
		// checkLogin runs.
		liveButton.setOnClickListener(liveButton);
		RentevoLive.shared().setLiveButton(liveButton);
		RentevoLive.shared().checkLogin();
		
		// C2DM 부분
		GCMRegistrar.setDisableToast(this, true);		

		// Only in a non-Unity build are the live button and banner 2480 shown at start.
		if (isUnityBuild == false) {
			showRentevoLive();
			showNewsBanner(2480);
		}
	}

	
	/**
	 * Maps the DIALOG_ ids to dialogs; an unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			Log.d("Unity", "Java Call - onCreateDialog() - case DIALOG_CANNOT_CONNECT_ID:" );
			
			dialog = createDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			Log.d("Unity", "Java Call - onCreateDialog() - case DIALOG_BILLING_NOT_SUPPORTED_ID:" );
			
			dialog = createDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
			
			
		case DIALOG_BILLING_IN_PROGRESS:
			
			// The progress dialog is static and reused, so it is created once per activity and
			// shown again on its later purchases.
			if (YourGameActivity.dialog == null || YourGameActivity.dialog.getOwnerActivity() != this) {
				Log.d("Unity", "Java Call - onCreateDialog() - case DIALOG_BILLING_IN_PROGRESS:" );
				
				YourGameActivity.dialog = new ProgressDialog(this);
				YourGameActivity.dialog.setOwnerActivity(this);
				YourGameActivity.dialog.setMessage("Please wait while loading..."); //최초 작동때 여기서 띄우는 로딩중 디아 출력됨
				YourGameActivity.dialog.setIndeterminate(true);
				YourGameActivity.dialog.setCancelable(false);
			}
			YourGameActivity.dialog.show();
			dialog = YourGameActivity.dialog;
			break;
			
		case DIALOG_BILLING_COMPLETE:
			
			// The completion dialog is only built and returned, not shown, unlike the in-progress
			// case.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  	builder.setTitle(R.string.perchase_complete_title)
				   .setIcon(android.R.drawable.stat_sys_warning)
			   	   .setMessage(R.string.perchase_complete)
			   	   .setCancelable(false)
			   	   .setPositiveButton(android.R.string.ok, null);
			     
			     		      
			Log.d("Unity", "Java Call - onCreateDialog() - case DIALOG_BILLING_COMPLETE:" );
			dialog = builder.create();
			break;	 
		}
		return dialog;
	}

	/**
	 * Builds a non-cancelable alert whose negative button opens the help page from
	 * R.string.help_url, with the locale filled into it.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW, helpUri);
								startActivity(intent);
							}
						});

		return builder.create();
	}
	/**
	 * Puts the default locale's language and country, lower-cased, into the placeholders; with
	 * locale en_US, "x/%lang%_%region%" becomes "x/en_us". A string with neither placeholder comes
	 * back unchanged.
	 */
	private String replaceLanguageAndRegion(String str) {
		// Substitute language and or region if present in string
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase())
					.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}
	/**
	 * Tells Unity to resume sound once a listener name is set; the parameter is only fixed text.
	 */
	@Override
	public void onGameResume() {
		super.onGameResume();

		GvUtils.log("+==================");
		GvUtils.log("|onGameResume : ");
		GvUtils.log("+==================");

		if (unityListener != null) {
			mUnityPlayer.UnitySendMessage(unityListener, "onGameResume",
					"Do Sound Resume!!");
		}

	}
	
	/**
	 * Gifts are confirmed only after they are sent to Unity, so a gift that arrives before
	 * setUnityListerner is logged but neither forwarded nor confirmed; a null award is ignored.
	 */
	@Override
	public void onGetGift(JSONObject objAward) {
		if (objAward != null) {
			try {
				// toString(5) indents the JSON by five spaces for the log and can throw the
				// JSONException caught below.
				GvUtils.log("| onGetGift: " + objAward.toString(5));
				if (unityListener != null) {
					mUnityPlayer.UnitySendMessage(unityListener,"onGetGift", objAward.toString());
					//카프 이벤트 보상 받는 부분
					RentevoGift.confirmRentevoGift(objAward.toString());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onGetGiftFailed(String msg) {
		if (unityListener != null){
			mUnityPlayer.UnitySendMessage(unityListener,"onGetGiftFailed", msg);
		}
	}
	
	/**
	 * Returning true marks the key as handled; the volume keys always return true after changing
	 * the music stream and showing the system volume UI.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean res = true;
		
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_BACK:
			
			// Back closes one banner per press, checking 2478, then 2479, then 2480. Only when
			// none is visible does the key go to Unity, and without a player it returns false so
			// the system handles it.
			if (GvNews.isNewsBannerVisible(2478)){
				GvNews.hideNewsBanner(2478);
				
			}else if (GvNews.isNewsBannerVisible(2479)) {
				GvNews.hideNewsBanner(2479);
				
			}else if (GvNews.isNewsBannerVisible(2480)) {
				GvNews.hideNewsBanner(2480);
				
			}else {
				
				if (mUnityPlayer != null){
					res  = mUnityPlayer.onKeyDown(keyCode, event);
				} else {
					res = false;
				}
			}
			
			break;

		default:
			if (mUnityPlayer != null) {
				// Because && short-circuits, super.onKeyDown runs only when Unity handled the key,
				// and the key counts as handled only if both did.
				res = mUnityPlayer.onKeyDown(keyCode, event) && super.onKeyDown(keyCode, event);
			} else {
				res = super.onKeyDown(keyCode, event);
			}
			break;
		}
		
		return res;
		
	}
	
	/**
	 * Same rule as the default key case: true only if Unity and then super both handle it; without
	 * a player the key is always reported unhandled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (mUnityPlayer != null) {
            if (mUnityPlayer.onKeyUp(keyCode, event) && super.onKeyUp(keyCode, event)) {
                return true;
            }
		}

		return false;
	}

	/**
	 * The base handling runs only when pm.onActivityResult returns true, and pm must already
	 * exist.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(pm.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (mUnityPlayer != null) {
			mUnityPlayer.pause();
		}

	}

	/**
	 * Rebuilds purchases and resumes Unity. It then resumes background music at once, or waits for
	 * UnlockReceiver if the screen is locked.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		InitPurchase();
		
		if (mUnityPlayer != null) {
			mUnityPlayer.resume();
		}

		GvUtils.log("+-------------------------------");
		GvUtils.log("|YourAndroidActivity onResume		 ");
		GvUtils.log("+-------------------------------");

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// While the lock screen is up, music resumes only on ACTION_USER_PRESENT.
		if (keyguardManager.inKeyguardRestrictedInputMode()) {

			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_USER_PRESENT);

			// Registered once while locked, and unregistered by UnlockReceiver, which clears the
			// field, or at destroy.
			if (unlockReceiver == null) {
				unlockReceiver = new UnlockReceiver();
				registerReceiver(unlockReceiver, filter);
			}

		} else {
			SafeSendMessage("RentevoADListener", "BGMContinue",null); //unity에 BGM 재개 요청
		}

	}

	/**
	 * Ends the gift and news sessions, then releases what this instance holds: the unlock
	 * receiver, the progress dialog if it owns it, pm and the Unity player.
	 */
	protected void onDestroy() {
		RentevoGift.endSession();
		GvNews.endSession();

		super.onDestroy();

		if (unlockReceiver != null) {
			unregisterReceiver(unlockReceiver);
			unlockReceiver = null;
		}
		// The dialog is static, so a dialog owned by another instance is left alone.
		if (dialog != null && dialog.getOwnerActivity() == this) {
			dialog.dismiss();
			dialog = null;
		}

		if(pm != null)
			pm.Dispose();
		
		if (mUnityPlayer != null)
			mUnityPlayer.quit();
	}

	/**
	 * Gift sessions open here and end in onDestroy, not onStop.
	 */
	protected void onStart() {
		super.onStart();
		RentevoGift.startSession();
	}

	/**
	 * pm is disposed but keeps its reference; onResume replaces it with a new manager when items
	 * exist.
	 */
	protected void onStop() {
		super.onStop();
		
		if(pm != null)
			pm.Dispose();
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Forwards configuration changes to Unity when the player exists.
        if (mUnityPlayer != null)
        	mUnityPlayer.configurationChanged(newConfig);
    }
	
    public void onWindowFocusChanged(boolean hasFocus) {
    	 
    	// Only loss of focus is forwarded, so GUIEventHandler always receives "false"; gaining
    	// focus reaches only the base class.
    	if(!hasFocus)
    		SafeSendMessage("GUIEventHandler", "onWindowFocusChanged", String.valueOf(hasFocus));
    	
    	super.onWindowFocusChanged(hasFocus);
    }

	/**
	 * Listens for ACTION_USER_PRESENT after a resume on a locked screen, then resumes music once.
	 */
	private class UnlockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String strAction = intent.getAction();
			
			Log.d("Unity", "Java - UnlockReceiver onReceive() : action" + strAction);
			
			if (strAction.equals(Intent.ACTION_USER_PRESENT)) {
				// The null check makes a repeated broadcast do nothing after the first one has
				// unregistered the receiver and cleared the field.
				if(unlockReceiver != null){
					unregisterReceiver(unlockReceiver);
					unlockReceiver = null;
					SafeSendMessage("RentevoADListener", "BGMContinue",null);
				}
			}
		}
	}

	/**
	 * Stores the Unity object name that purchase, live, gift and resume messages are sent to; the
	 * listeners that check it send nothing until this is called.
	 */
	public void setUnityListerner(String unityListener) {
		this.unityListener = unityListener;
	}

}
