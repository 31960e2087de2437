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
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.nexus2.cpi.RentevoGiftListener;
import com.rentevo.nexus2.cpi.GiftData;
import com.rentevo.nexus2.live.RentevoLive;
import com.rentevo.nexus2.v9.NexusUtilsV9;
import com.rentevo.nexus2.v9.ProfileDataV9;
import com.rentevo.nexus2.v9.ProfileSenderV9;
import com.rentevo.lib.security.Base64Nexus2;
import com.rentevo.nexus2.xml.NewsViewTask;
import com.rentevo.nexus2.xml.NexusXmlChecker;
import com.rentevo.punchhero.glo.BillingService.RequestPurchase;
import com.rentevo.punchhero.glo.BillingService.RestoreTransactions;
import com.rentevo.punchhero.glo.Consts.ResponseCode;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SkeletonLauncher extends NexusGLActivity implements RentevoGiftListener{
	
	NexusXmlChecker updateChecker;

	final int		MSG_IAP					= 0x00;
	final int   	MSG_CPI					= 0x01;
	final int		MSG_GVL					= 0x02;
	final int		MSG_GVL_VISIBLE			= 0x03;
	final int		MSG_GVL_INVISIBLE		= 0x04;
	final int		MSG_CPI_VISIBLE			= 0x05;
	final int		MSG_CPI_INVISIBLE		= 0x06;
	final int		MSG_GVL_OPEN			= 0x07;
	final int		MSG_CPI_SCREEN			= 0x08;
	
	private static final String DB_INITIALIZED = "db_initialized";
	public static ProgressDialog dialog;
	private static RelativeLayout newsFrame;
	private static FrameLayout.LayoutParams newsLayoutParams;
	private String _cpiListener;
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_BILLING_IN_PROGRESS = 3;
	private static final int DIALOG_BILLING_COMPLETE = 4;
	private static final String TAG = "Nexus2Billing";	
	private Handler mBillingHandler;	
	private PurchaseDatabase mPurchaseDatabase;	
	private BillingService mBillingService;	
	private Nexus2PurchaseObserver mNexus2PurchaseObserver;	
	private String _iapListener;
	private String _glListener;
	private View inflateLayout;
	private UnityPlayer mUnityPlayer;
	private Button m_LiveButton;
	private ImageButton m_CPIButton;
	private String mPayloadContents = null;

	/**
	 * Calls from Unity arrive off the UI thread, so view and SDK work is posted here as a message
	 * and runs on the thread that created this handler.
	 */
	private Handler customHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_IAP:
					requestPurchaceIAP();
					break;
				case MSG_CPI:
					RentevoGift.requestRentevoGift();
					break;
				case MSG_GVL:
				    reqestRentevoLiveLogin();
				  	break;
				case MSG_GVL_VISIBLE:
					m_LiveButton.setVisibility(View.VISIBLE);
					// The news frame's own layout params are set back on it to trigger a fresh
					// layout pass after the button becomes visible.
					newsLayoutParams = (FrameLayout.LayoutParams)newsFrame.getLayoutParams();
					newsFrame.setLayoutParams(newsLayoutParams);
					break;
				case MSG_GVL_INVISIBLE:	
					m_LiveButton.setVisibility(View.INVISIBLE);
					break;
				case MSG_CPI_VISIBLE:
					m_CPIButton.setVisibility(View.VISIBLE);
					newsLayoutParams = (FrameLayout.LayoutParams)newsFrame.getLayoutParams();
					newsFrame.setLayoutParams(newsLayoutParams);
					break;
				case MSG_CPI_INVISIBLE:	
					m_CPIButton.setVisibility(View.INVISIBLE);		
					break;
				case MSG_GVL_OPEN:
				    RentevoLive.shared().hideLiveButton();
				  	RentevoLive.shared().requestRentevoLiveApp();
				  	break;
				case MSG_CPI_SCREEN:
				  	RentevoGift.requestOffer();
				  	break;
			}
		}
	};
	
	private enum Managed { MANAGED, UNMANAGED };
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
    	System.out.println("+----------------------------------------+");
    	System.out.println("|---------- SkeletonLauncher ------------|");
    	System.out.println("+----------------------------------------+");
        
        // Remove Title 
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen) ;
        // Window features must be requested before setContentView, which follows below; requesting
        // them later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        // Change full screen  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
		mUnityPlayer = new UnityPlayer(this);
		// The GLES mode comes from the player settings and defaults to 1 when the key is absent.
		mUnityPlayer.init(mUnityPlayer.getSettings().getInt("gles_mode", 1), false);
		View playerView = mUnityPlayer.getView();
		setContentView(playerView);

		playerView.requestFocus();
		
		ProfileDataV9.setProfileWithBundle(getIntent().getBundleExtra("profileBundle"));		
		
		// RentevoGift(CPI) 초기화.
		RentevoGift.connect(SkeletonLauncher.this,"YOUR_GIFT_APP_ID",ProfileDataV9.getGid(),ProfileDataV9.getSale_cd(),ProfileDataV9.getCompany());
		
		// Initialize Views.		
		inflateLayout = getLayoutInflater().inflate(R.layout.main, null);
		// The inflated overlay is added on top of the Unity view, so its buttons and news frame
		// draw above the game.
		addContentView(inflateLayout, new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT, 
							FrameLayout.LayoutParams.FILL_PARENT));    
		
		setImgTitle((ImageView)inflateLayout.findViewById(R.id.titleImg));
		setVerionView((TextView)inflateLayout.findViewById(R.id.versionTxt));		
		
		try 
		{
	         PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	         version = pInfo.versionName;	         
	         // If the version TextView is missing the version string is still stored but not
	         // shown.
	         if(txtVersion!=null)
	        	 txtVersion.setText(version);
	         
		} catch (PackageManager.NameNotFoundException e) {
			// Fallback version used only when the package's own info cannot be found.
			version = "1.0.0";
		}
		
		// Initialize Version Checker Thread.
		updateChecker = new NexusXmlChecker(this);		
		// Korean locales fetch the Korean ad feed; every other language falls back to the English
		// feed.
		if(NexusUtilsV9.getLanguageCode().equals(Locale.KOREA.toString()))
		{
			updateChecker.execute(new String[]{
				"http://appad.publisher.example/preload/ad.php?area=kr&pc=GLOBAL",
				"http://appad.publisher.example/preload/ad_time.php?area=kr"
				});
		}
		else 
		{
			updateChecker.execute(new String[]{
					"http://appad.publisher.example/preload/ad.php?area=en",
					"http://appad.publisher.example/preload/ad_time.php?area=en"
			});
		}
		
		// Initialize IAP.
		// 1. Create a new Handler.
		// 2. Set up the BillingService object.
		// 3. Open the PurchaseDatabase.
		// 4. Check to see if in-app billing is supported.
		mBillingHandler = new Handler();
		mNexus2PurchaseObserver = new Nexus2PurchaseObserver(mBillingHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		mPurchaseDatabase = new PurchaseDatabase(this);
		ResponseHandler.register(mNexus2PurchaseObserver);
		// When billing cannot be checked at all, a connect-failure dialog is shown, but the rest
		// of startup continues.
		if (!mBillingService.checkBillingSupported()) 
		{
		    showDialog(DIALOG_CANNOT_CONNECT_ID);
		}
		
		// RentevoLive 초기화.
		RentevoLive.shared().initialize(
			this, 
			ProfileDataV9.getGid(), 
			ProfileDataV9.getSale_cd(),
			ProfileDataV9.getCompany());	
		RentevoLive.shared().setVerificationInfo(
			NexusUtilsV9.getPhoneNumber(this),
			NexusUtilsV9.getDeviceID(this),
			NexusUtilsV9.getAndroidID(this),
		    NexusUtilsV9.getPhoneModel(),
		    NexusUtilsV9.getOsVersion(),
		    NexusUtilsV9.getLanguageCode(),
		    NexusUtilsV9.getCarrierName(this));
		
		m_LiveButton = (Button)inflateLayout.findViewById(R.id.buttonLive);
		// The button is cast to its own click listener, so its class must implement
		// View.OnClickListener or this throws ClassCastException.
		m_LiveButton.setOnClickListener((View.OnClickListener) m_LiveButton);
		m_LiveButton.setVisibility(View.INVISIBLE);
		
		// RentevoLiveLogin Check.
		RentevoLive.shared().checkLogin();
		
		// Set cert Data.
		sendCertificationData();
		// C2DM Initialize Code.
		initializeC2dm();
		
		m_CPIButton = (ImageButton) inflateLayout.findViewById(R.id.offer);		
		RentevoGift.setOfferwallButton(m_CPIButton);
		RentevoGift.setGiftListener(this);
		
	    try {
	      newsFrame = (RelativeLayout)myActivity.findViewById(R.id.FrameNews);
	      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)newsFrame.getLayoutParams();    
		    // The news frame height is set to a third of the display height, e.g. a
		    // 1280-pixel-high display gives a 426-pixel frame; integer division drops the
		    // remainder. Any exception here, such as a missing view or a null display, is
		    // swallowed so onCreate still completes.
		    layoutParams.height = DRMLicensing.curDisp.getHeight() / 3;  // 뉴스 영역은 화면 높이의 1/3
	      newsFrame.setLayoutParams(layoutParams);
	    } catch (Exception e) {
	    }
	}

	@Override  
	protected void onStart() {  
		super.onStart();   	
		
		System.out.println("+-----------------------------");
		System.out.println("| onStart()");
		System.out.println("+-----------------------------");
		
		RentevoGift.startSession();  
	}
	@Override  
	protected void onStop() {  
		super.onStop();
		
		System.out.println("+-----------------------------");
		System.out.println("| onStop()");
		System.out.println("+-----------------------------");
		  
		// The purchase database is closed and the billing service unbound on every stop; both are
		// created only in onCreate.
		mPurchaseDatabase.close();  
		mBillingService.unbind();
		RentevoGift.endSession(); 

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 버젼 체크를 위해 사용하는 쓰레드 종료.
		if(updateChecker != null)
		{
			updateChecker.releaseAll();
			updateChecker = null;
		}
		
		if (unlockReceiver != null) {
			unregisterReceiver(unlockReceiver);
			unlockReceiver = null;
		}
		if (dialog != null && dialog.getOwnerActivity() == this) {
			dialog.dismiss();
			dialog = null;
		}
		
		mUnityPlayer.quit();
	}

	@Override protected void onPause() {
		super.onPause();
		
		mUnityPlayer.pause();
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		// Unity is told only when focus is lost; regaining focus sends nothing.
		if(!hasFocus)
			SafeSendMessage("GUIEventHandler", "onWindowFocusChanged", String.valueOf(hasFocus));
		super.onWindowFocusChanged(hasFocus);
	}
	
	public void showPrivatePolicy()
	{
		Uri uriUrl = Uri.parse("http://us.publisher.example/news.php?m=policy");
		Intent viewIntent = new Intent(Intent.ACTION_VIEW,uriUrl);
		startActivity(viewIntent);
	}
	
	private UnlockReceiver unlockReceiver;
	@Override protected void onResume() {
		super.onResume();
		
		mUnityPlayer.resume();
		
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);		    
	    // While the keyguard is showing, music resumption waits for ACTION_USER_PRESENT; otherwise
	    // it resumes right away.
	    if (keyguardManager.inKeyguardRestrictedInputMode())
	    {
		    IntentFilter unlockReceiverfilter = new IntentFilter();
		    unlockReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
		    // A receiver is registered once while locked, and unregistered on unlock or at destroy.
		    if (unlockReceiver == null) {
		    	unlockReceiver = new UnlockReceiver();
		    	this.registerReceiver(unlockReceiver, unlockReceiverfilter);
		    }
	    }
	    else
	    	SafeSendMessage("RentevoADListener", "BGMContinue", null);
	}

	private class UnlockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("Unity", "Java - UnlockReceiver onReceive() : action" + action);
			// The null check prevents a second unregister if the broadcast arrives again after the
			// receiver was cleared.
			if(action.equals(Intent.ACTION_USER_PRESENT) && unlockReceiver!=null)
			{
				unregisterReceiver(unlockReceiver);
				unlockReceiver = null;					
				SafeSendMessage("RentevoADListener", "BGMContinue", null);
			}
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	mUnityPlayer.configurationChanged(newConfig);
    }

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
	    AudioManager audio = (AudioManager)getSystemService(AUDIO_SERVICE);	
	    switch (keyCode)  
	    {		
        	case KeyEvent.KEYCODE_VOLUME_UP :  
        		// Volume keys are handled here and always consumed, so Unity never sees them.
        		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);	
        		result = true;
        		break;
        	case KeyEvent.KEYCODE_VOLUME_DOWN:  
        		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        		result = true;
				break;  
        	case KeyEvent.KEYCODE_BACK :  
        		result = mUnityPlayer.onKeyDown(keyCode, event);
        		break;
        	default :
        		// Other keys are reported as handled only when both Unity and the base activity
        		// return true; the base call is skipped if Unity returns false.
        		result = mUnityPlayer.onKeyDown(keyCode, event) && super.onKeyDown(keyCode, event);
        		break;
	    } 

        return result;
    }

    @Override 
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.onKeyUp(keyCode, event) && super.onKeyUp(keyCode, event);
    }
	
	public void sendCertificationData()
	{	       
		// The profile is sent only once; after it is saved, later launches skip the upload.
		if(!ProfileDataV9.isProfileSaved(this)) 
		{		
			ProfileSenderV9 sendProfile = new ProfileSenderV9();
			sendProfile.setProfileData(this);
			sendProfile.execute(ProfileSenderV9.TYPE_AUTHENTICATION_BACKGROUND);
		}
	}
	

    // Native Native Native Native Native Native Native Native Native Native Native Native Native Native
    // Native Native Native Native Native Native Native Native Native Native Native Native Native Native

	public void showNewsBanner() 
	{	
		NewsViewTask.showNewsView();
	}
	
	public void hideNewsBanner() 
	{
		NewsViewTask.hideNewsView();
	}
    

    // Profile Native Native Native Native Native Native Native Native Native Native Native Native Native
    // Profile Native Native Native Native Native Native Native Native Native Native Native Native Native
    
	public String getPhoneNumber() {
		return NexusUtilsV9.getPhoneNumber(SkeletonLauncher.this);
	}	
	
	public String getAndroidID() {
		return NexusUtilsV9.getAndroidID(SkeletonLauncher.this);
	}
	
	public String getDeviceID() {
		return NexusUtilsV9.getDeviceID(SkeletonLauncher.this);
	}

	public String getLanguage() {
		return NexusUtilsV9.getLanguage(SkeletonLauncher.this);
	}

	public String getMacAddress() {
		return NexusUtilsV9.getMacAddress(SkeletonLauncher.this);
	}
	
	
    // RentevoGift Native Native Native Native Native Native Native Native Native Native Native Native Native
    // RentevoGift Native Native Native Native Native Native Native Native Native Native Native Native Native
	
    public void showOfferButton()
    {
    	customHandler.sendEmptyMessage(MSG_CPI_VISIBLE);
    }
	
	public void hideOfferButton()
	{
		customHandler.sendEmptyMessage(MSG_CPI_INVISIBLE);
	}
	
	public boolean GetOfferwallEnabled()
	{
	    return GiftData.isOfferwallEnabled ;
	}

	public void ShowOfferScreen()
	{
	    Log.d("tstore","Java Call - ShowOfferScreen()");
	    
	    customHandler.sendEmptyMessage(MSG_CPI_SCREEN);	    
	}
	
	public void requestRentevoGift(String listener) 
	{
		_cpiListener = listener;
		customHandler.sendEmptyMessage(MSG_CPI);
	}
	
	
	public String CPIValueToEncodeBase64(String strValue)
	{
		Log.d("tstore","Java Call - CPIValueToEncodeBase64() = " +strValue);
		
		return Base64Nexus2.doubleEncrypt(strValue + "");
	}
	
	
	public String CPIValueToDecodeBase64(String strValue)
	{
		Log.d("tstore","Java Call - CPIValueToDecodeBase64() = " +strValue);
	
		return Base64Nexus2.doubleDecrypt(strValue + "");
	}
	
	 @Override
    public void onGetGiftFailed(String failure) { Log.v("SkeletonLauncher","onGetGiftFailed()" + failure );
	     SafeSendMessage(_cpiListener, "OnGetGiftFailed", failure);    
    }
 
    @Override
    public void onGetGift(JSONArray gifts) { Log.v("SkeletonLauncher","onGetGift()" + gifts );
    	// A null gift list is ignored without notifying the listener.
    	if(gifts == null )
    		return;
    	
        StringBuffer message = new StringBuffer();
        StringBuffer strData = new StringBuffer();
        try {
            System.out.println("| onGetGift: "+ gifts.toString(5)     );
 
            int nLength = gifts.length();
            
            message.append("보상 받았습니다.\n");
            
            for(int i=0;i<nLength;i++)
            {
                String name = gifts.getJSONObject(i).getString("name");
                String value = gifts.getJSONObject(i).getString("value");
                
                // Gift entries are joined as "name=value" pairs separated by "|", e.g. two entries
                // give "gold=100|gem=5"; a JSON error stops the loop and sends the pairs collected
                // so far.
                if(i==0)
                    strData.append(name+"="+value);
                else
                    strData.append("|"+name+"="+value);
            }
    
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        RentevoGift.setGiftString(strData.toString());
        SafeSendMessage(_cpiListener, "onGetGift", strData.toString());
        
        Log.d("tstore",strData.toString());
        
        Toast toast = Toast.makeText(this, message.toString(), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,150);
        toast.show();
    }
    
    // RentevoGift Native Native Native Native Native Native Native Native Native Native Native Native Native
    // RentevoGift Native Native Native Native Native Native Native Native Native Native Native Native Native
    
	
    // RentevoLive Native Native Native Native Native Native Native Native Native Native Native Native Native
    // RentevoLive Native Native Native Native Native Native Native Native Native Native Native Native Native
	
    @Override
    public byte[] getRentevoLiveID(){ 
        String rtn = RentevoLive.shared().getLoginId();
        // A missing login id or password is returned as the bytes of "none" rather than null.
        if (rtn == null) rtn = "none";
        return rtn.getBytes(); 
    }
	
    @Override 
	public byte[] getRentevoLivePW(){ 
		String rtn = RentevoLive.shared().getLoginPw();
		if (rtn == null) rtn = "none";
		
		Log.d("tstore","+++++++++++++++++++++++++++++++++++++++");
		Log.d("tstore","Password = ****");
		Log.d("tstore","+++++++++++++++++++++++++++++++++++++++");
		
		return rtn.getBytes(); 
	}
	
    @Override
    public int isRentevoLiveLogined() {		
		boolean bLogin = RentevoLive.shared().isLogined();
		// The login state is returned as 1 for logged in and 0 otherwise.
		return bLogin == false ? 0 : 1;
	}
	
	public void requestRentevoLiveLogin(String listener) 
	{
		_glListener = listener;
		customHandler.sendEmptyMessage(MSG_GVL);
	}
	
	Handler handler = new Handler();
	@Override
	public void reqestRentevoLiveLogin() {
		// RentevoLive Login Request.
		System.out.println("+-------------------------------");
		System.out.println("|\trequesRentevoLiveLogin \t");
		System.out.println("+-------------------------------");
		SafeSendMessage(_glListener, "RentevoLiveShowLoadingDialog", null);
		// The login request is posted to run after the current message, so the loading dialog
		// message is sent to Unity first.
		handler.post(new Runnable() {
			@Override
			public void run() {
			RentevoLive.shared().requestLogin(new RentevoLive.RentevoLiveEventListener(){
			    @Override
			    public void onEvent(int _eventParam) 
			    {
			    	// The loading dialog is hidden before the event is forwarded, for every event
			    	// value.
			    	SafeSendMessage(_glListener, "RentevoLiveHideLoadingDialog", null);
			  		SafeSendMessage(_glListener, "RentevoLiveOnEvent", String.valueOf(_eventParam));
			    }
			});
			}
		});
	}

	public void showRentevoLive() {
		customHandler.sendEmptyMessage(MSG_GVL_VISIBLE);
	}
	
	public void hideRentevoLive() {
		customHandler.sendEmptyMessage(MSG_GVL_INVISIBLE);	
	}

	public void requestRentevoLiveOpen() {
		// Open the RentevoLive app.
		customHandler.sendEmptyMessage(MSG_GVL_OPEN);	
	}
	
    // RentevoLive Native Native Native Native Native Native Native Native Native Native Native Native Native
    // RentevoLive Native Native Native Native Native Native Native Native Native Native Native Native Native
	
    
    // C2DM Native Native Native Native Native Native Native Native Native Native Native Native Native Native
    // C2DM Native Native Native Native Native Native Native Native Native Native Native Native Native Native
	
	public boolean isUserAcceptC2dm() {
		return GvDataManager.shared().isUserAcceptC2dm(SkeletonLauncher.this);
	}	

	public void setUserAcceptC2dm(boolean isAccept) 
	{
		GvDataManager.shared().setUserAcceptC2dm(SkeletonLauncher.this, isAccept);
	}
	
	public void setLocalPushNotification( int iPushID, String strTitle, String strSender, String strMessage, String strCallBackURL, int iSeconds)
	{		
		System.out.println("+-------------------------------");
		System.out.println("        JAVA - setLocalPushNotification() ID=" + iPushID);
		System.out.println("+-------------------------------");
		NexusUtilsV9.setLocalPushNotification(myActivity.getBaseContext(), iPushID, strTitle, strSender, strMessage, strCallBackURL, iSeconds);
	}
	
	public void cancelLocalPushNotification(final int iPushID)
	{
		System.out.println("+-------------------------------");
		System.out.println("        JAVA - cancelLocalPushNotification() : ID = " + iPushID);
		System.out.println("+-------------------------------");
		NexusUtilsV9.cancelLocalPushNotification(myActivity.getBaseContext(), iPushID);
	}
	
	
    // C2DM Native Native Native Native Native Native Native Native Native Native Native Native Native Native
    // C2DM Native Native Native Native Native Native Native Native Native Native Native Native Native Native
    
	
    // Google IAP Native Native Native Native Native Native Native Native Native Native Native Native Native
    // Google IAP Native Native Native Native Native Native Native Native Native Native Native Native Native
	
	public void popPurchaseDlg(String listener, String payCode)
	{
		_iapListener = listener;
		// The item id and listener are stored before the message is posted, since
		// requestPurchaceIAP reads them later on the handler thread.
		pID = payCode;
		pIdIndex = 0;
		customHandler.sendEmptyMessage(MSG_IAP);
		Log.d("Unity", "Java Call - popPurchaseDlg() = " + payCode);
	}
	
	private class Nexus2PurchaseObserver extends PurchaseObserver {  
		public Nexus2PurchaseObserver(Handler handler) {  
			super(SkeletonLauncher.this, handler);  
		}  

		@Override  
    	public void onSupported(boolean supported) {
			Log.d("Unity","Java - onSupported() : supported="+ supported);
    		// 일단은 false일 때만 에러 메시지를 보여주게 함.
    		if (!supported) {
    			showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
    		}
    	}          

		@Override  
		public void onPurchaseChange(Consts.PurchaseState purchaseState, String pID, int quantity, long purchaseTime, String developerPayload) 
		{  
			Log.d("Unity","Java - onPurchaseChange() : itemID="+ pID);
			
			if (purchaseState == Consts.PurchaseState.PURCHASED) 
			{
				// [IAP] 결재 완료를 사용자에게 알린다.
				showDialog(DIALOG_BILLING_COMPLETE);				
			}
			
			// The progress dialog is cancelled for every purchase state, not only PURCHASED, so a
			// refunded or cancelled state also closes it.
			if (SkeletonLauncher.dialog != null) 
			{
				SkeletonLauncher.dialog.cancel();
			}
			
			// Setting bit 29 marks that a purchase change has arrived for the current request;
			// popPurchaseDlg resets pIdIndex to 0, so the flag only reflects the latest request.
			// The value is passed on unchanged as the second field of onRequestPurchaseCallback
			// messages.
			pIdIndex |= 0x20000000;
				
			if (purchaseState == Consts.PurchaseState.PURCHASED) 
			{
				// Only a PURCHASED state is reported to Unity, as "1,<item id>"; other states
				// reach the game only through the request callback.
				SafeSendMessage(_iapListener, "onPurchaseChange", String.format("%d,%s", 1, pID));
			}
		}  

		@Override  
		public void onRequestPurchaseCallback(RequestPurchase request, ResponseCode responseCode) 
		{
			Log.d("Unity","Java - onRequestPurchaseCallback() : responseCode="+ responseCode);
			
			// A null response code is ignored entirely, so the progress dialog stays open and no
			// message reaches the listener.
			if (responseCode == null)  
				return;
			
			if (responseCode == ResponseCode.RESULT_OK) 
			{  
				// The message to the Unity listener is "status,pIdIndex", where status is 1 for
				// success, -1 for user cancel and -2 for any other response code; e.g. a cancel
				// after a purchase change was seen sends "-1,536870912".
				SafeSendMessage(_iapListener, "onRequestPurchaseCallback", String.format("%d,%d", 1, pIdIndex));
			}  
			else
			{
				if (SkeletonLauncher.dialog != null) 
				{
					SkeletonLauncher.dialog.cancel();
				}
				
				if(responseCode == ResponseCode.RESULT_USER_CANCELED)
					SafeSendMessage(_iapListener, "onRequestPurchaseCallback", String.format("%d,%d", -1, pIdIndex));
				else	
					SafeSendMessage(_iapListener, "onRequestPurchaseCallback", String.format("%d,%d", -2, pIdIndex));
			}
		} 

		@Override  
		public void onRestoreTransactionsCallback(RestoreTransactions request, ResponseCode responseCode) 
		{  
			Log.d("Unity", "Java - onRestoreTransactionsCallback()");

			if (responseCode == Consts.ResponseCode.RESULT_OK) 
			{        
				// The flag marks the restore as done so restoreDatabase does not request
				// transactions again.
				SharedPreferences prefs = getPreferences(MODE_PRIVATE);  
				SharedPreferences.Editor edit = prefs.edit();  
				edit.putBoolean(DB_INITIALIZED, true);  
				edit.commit();  
			}
		}
	}

	private void restoreDatabase() 
	{  	
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);  
		boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);  

		// Transactions are restored only until a successful restore has set the flag.
		if (!initialized) 
		{  
			mBillingService.restoreTransactions();  
		}  
	}

	@Override
	public void requestPurchaceIAP() 
	{
		Log.d("Unity", "Java Call - requestPurchaceIAP()");	
		
		// The progress dialog is shown before the request and is cancelled by the purchase
		// callbacks.
		showDialog(DIALOG_BILLING_IN_PROGRESS);
		// mPayloadContents is never assigned in this class, so the request is sent with its
		// initial null payload.
		boolean success = mBillingService.requestPurchase(pID, mPayloadContents);
		if (!success) 
		{
			showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		}
	}

	/**
	 * Builds a warning dialog with a button that opens the help page.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		Uri helpUri = Uri.parse(helpUrl);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
		.setIcon(android.R.drawable.stat_sys_warning)
		.setMessage(messageId)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, null)
		.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
				startActivity(intent);
			}
		}
	    );
		return builder.create();
	}

	private String replaceLanguageAndRegion(String str) 
	{
		// Substitute language and or region if present in string 
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}
	
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog = null;
        
        switch (id) 
        {
	        case DIALOG_BILLING_NOT_SUPPORTED_ID:
	        	Log.d("Unity", "Java Call - onCreateDialog() - case DIALOG_BILLING_NOT_SUPPORTED_ID:");
	        	dialog = createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
	        	break;
	        	
	        case DIALOG_CANNOT_CONNECT_ID:
	        	Log.d("Unity", "Java Call - onCreateDialog() - case DIALOG_CANNOT_CONNECT_ID:");
	        	dialog = createDialog(R.string.cannot_connect_title,	R.string.cannot_connect_message);
	        	break;
	        	
	        case DIALOG_BILLING_IN_PROGRESS:
	        	// The ProgressDialog is kept in a static field and built once per activity, so later
	        	// requests reuse the same instance; show() is called here because onCreateDialog is
	        	// invoked only the first time this id is shown.
	        	if (SkeletonLauncher.dialog == null || SkeletonLauncher.dialog.getOwnerActivity() != this)
	        	{
	        		Log.d("Unity", "Java Call - onCreateDialog() - case DIALOG_BILLING_IN_PROGRESS:");
	        		
	        		SkeletonLauncher.dialog = new ProgressDialog(this);
	        		SkeletonLauncher.dialog.setOwnerActivity(this);
	        		SkeletonLauncher.dialog.setMessage("Please wait while loading...");
	        		SkeletonLauncher.dialog.setIndeterminate(true);
	        		SkeletonLauncher.dialog.setCancelable(false);
	        	}
	        	SkeletonLauncher.dialog.show();
	        	dialog = SkeletonLauncher.dialog;
	        	break;
	        	
	        case DIALOG_BILLING_COMPLETE:
	        { // 결재 완료을 사용자에게 알린다.      
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		        builder.setTitle(R.string.perchase_complete_title)  
		        .setIcon(android.R.drawable.stat_sys_warning)  
		        .setMessage(R.string.perchase_complete)  
		        .setCancelable(false)  
		        .setPositiveButton(android.R.string.ok, null);
	        	
		        Log.d("Unity", "Java Call - onCreateDialog() - case DIALOG_BILLING_COMPLETE:");
		        
		        dialog = builder.create();
		        break;
	        }
        }
        return dialog;
    }
	
    // Google IAP Native Native Native Native Native Native Native Native Native Native Native Native Native
    // Google IAP Native Native Native Native Native Native Native Native Native Native Native Native Native
	
    
    // Other Native Native Native Native Native Native Native Native Native Native Native Native Native Native
    // Other Native Native Native Native Native Native Native Native Native Native Native Native Native Native
	
	public void ShowToast(Context _context, String _message)
	{
		Toast toast = Toast.makeText(_context, _message, Toast.LENGTH_LONG);
		toast.show();
	}
	
    // Other Native Native Native Native Native Native Native Native Native Native Native Native Native Native
    // Other Native Native Native Native Native Native Native Native Native Native Native Native Native Native
	
    
    // GameExit Native Native Native Native Native Native Native Native Native Native Native Native Native Native
    // GameExit Native Native Native Native Native Native Native Native Native Native Native Native Native Native
	
	public void GameExit() 
	{
		SkeletonLauncher.this.finish();
	}
	
	public void SafeSendMessage(String targetComp, String targetFunc, String param)
	{
		// Send failures from Unity are caught and printed so a bad target never crashes the
		// calling Java code.
		try { UnityPlayer.UnitySendMessage(targetComp, targetFunc, param); } catch(Exception e) { e.printStackTrace(); }
	}
	
    // GameExit Native Native Native Native Native Native Native Native Native Native Native Native Native Native
    // GameExit Native Native Native Native Native Native Native Native Native Native Native Native Native Native

}
