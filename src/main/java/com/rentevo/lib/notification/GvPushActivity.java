/*
 * Shows a push message as a full-screen popup that can appear over the lock screen and turn the
 * screen on. initializeActivity reads the launching intent's extras, measures the screen and
 * builds the target intent. It must run before modifyNotificationUI and setMessages, because it
 * sets the fields they read. The set*(id) methods bind views by id, and views left unbound are
 * skipped. setScreenSize stores screen size and a design base width in static fields, which
 * getRatioPx uses to scale fixed design sizes. The popup closes through a timer, the close button
 * or either text button, and the left button also starts targetIntent; isFinished keeps finish()
 * from running twice.
 */
package com.rentevo.lib.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevo.lib.utils.GvUtils;

public class GvPushActivity extends Activity
{
    public static final String TAG = "#GvLib##";
    
    private boolean needsResize;
    /**
     * Static defaults used until setScreenSize overwrites them; as statics they are shared by
     * every instance through getRatioPx.
     */
    private static int screenWidth = 400;
    private static int screenHeight = 800;
    
    
    /**
     * The design width that layout sizes are measured against; it stays 0 until setScreenSize
     * runs. rotation is set to 2 for a portrait-locked activity and 1 otherwise.
     */
    private static float scaleBase;
    private static int rotation;
    
    /**
     * Scales a design size to the screen: 720 px wide with scaleBase 480 turns 350 into
     * 720*350/480 = 525.
     */
    public static int getRatioPx( float origin ){
    	return (int)(screenWidth*origin/scaleBase);
    }
    
    /**
     * Set by the first finishAct call, so the timer and a button click together still call
     * finish() only once.
     */
    private boolean isFinished = false;

    /**
     * Created with the activity and used to post the auto-close timer.
     */
    private Handler handler = new Handler();
    
    
    public Activity context;
    
    AlertDialog alert;
    
    public TextView messageTitle;
    public TextView messageContent;
    
    public ImageView messageTitleIcon;
    public ImageButton optionBtn;
    public ImageButton closeBtn;
    public ImageView fullNotificationBackgroundImage;
    
    public FrameLayout fullNotificationBackgroundFrame;
    public FrameLayout messageFrame;
    
    
    public Button btnLeft;
    public Button btnRight;
    
    PendingIntent pendingIntent;
    
    String lbtn;
    String rbtn;
    
    String sender;
    String message;
    
    private boolean _isImagePush = false;
    
    public void finishAct(){
    	
    	System.out.println("******* PushActivity finishAct ");
    	
    	if( isFinished == false ){
    		isFinished = true;
    		finish();
    	}
    }
    
    /**
     * Sets needsResize, rotation, screenWidth, screenHeight and scaleBase, which
     * modifyNotificationUI and getRatioPx depend on.
     */
    private void setScreenSize(){
    	
    	needsResize = false;
    		
	    DisplayMetrics metrics = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		try {
		
			ComponentName cn = new ComponentName(this, getClass());
			ActivityInfo activityInfo = getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
			
			// If the lookup fails, rotation keeps its previous static value, initially 0, which
			// takes the portrait branch below.
			if(activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				rotation = 2;
			else
				rotation = 1;
			
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		if( rotation != 1 && rotation !=3 ){
			
			// In portrait the short side always becomes screenWidth, whatever way the device is
			// currently held.
			if(metrics.widthPixels < metrics.heightPixels){
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			}
			else{	
				screenWidth = metrics.heightPixels;
				screenHeight = metrics.widthPixels;
			}
			
			float ratio = (float)screenHeight / screenWidth;
			
			// A 480x800 screen gives a ratio of about 1.667, not below 1.666, so scaleBase is 480;
			// a 480x720 screen gives 1.5, so scaleBase is 800/1.5, about 533.
			if( ratio < 1.666F )

			{
				scaleBase = 800/ratio;
			}
			else{
				
				scaleBase = 480;
			}
			
			// Only portrait screens 500 px wide or narrower get their views resized.
			if( screenWidth <= 500 ){
				needsResize = true;
			}
				
		}else{
			
			// In landscape the long side becomes screenWidth.
			if(metrics.widthPixels > metrics.heightPixels){
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			}
			else{	
				screenWidth = metrics.heightPixels;
				screenHeight = metrics.widthPixels;
			}
			
			float ratio = (float)screenWidth / screenHeight;
			
			// For 1280x720 the ratio is about 1.778, so scaleBase is about 853; for 1024x768 the
			// ratio is about 1.333, so scaleBase is 800.
			if( ratio > 1.666F )
				scaleBase = 480*ratio;
			else{
				
				scaleBase = 800;
			}
			
			// Landscape screens 860 px wide or narrower get their views resized.
			if( screenWidth <= 860 ){
				needsResize = true;
			}
		}
	
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		isFinished = false;
		
		Log.v( TAG, "========================" );
        Log.v( TAG, "| GvPushActivity 4" );
        Log.v( TAG, "========================" );
        
        
		// requestWindowFeature must be called before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// Lets the popup show over the keyguard, wake the screen and hide the status bar.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
    }
    
    /**
     * Built in initializeActivity and launched by start().
     */
    Intent targetIntent;
    
    public void initializeActivity(){
    	
    	setScreenSize();
    	
		// Assumes the launching intent carries extras, since every read below dereferences the
		// bundle.
		Bundle extras = getIntent().getExtras();
		
		sender = extras.getString(GvNotificationManager.KEY_CONTENT_TITLE);
		message = extras.getString(GvNotificationManager.KEY_CONTENT_TEXT);				
		lbtn = extras.getString(GvNotificationManager.KEY_LEFT_BUTTON_TEXT);
		rbtn = extras.getString(GvNotificationManager.KEY_RIGHT_BUTTON_TEXT);
		
		iconID = extras.getInt(GvNotificationManager.KEY_ICON_ID);
		
		// Empty or missing button labels default to "OK" and "CANCEL".
		if( (lbtn == null) || (lbtn.length() < 1) ){			
			lbtn = "OK";
		}
		
		if( (rbtn == null) || (rbtn.length() < 1) ){
			rbtn = "CANCEL";
		}
		
		String key_popup_time = extras.getString(GvNotificationManager.KEY_POPUP_TIME);
		String key_display_type = extras.getString(GvNotificationManager.KEY_DISPLAY_TYPE);
		
		// The value is in seconds, so "5" closes the popup after 5000 ms; "0" or no value leaves
		// it open until dismissed.
		if( (key_popup_time != null) && !key_popup_time.equals("0") ){
			
			int popupTime = Integer.parseInt(key_popup_time);
			
			handler.postDelayed(new Runnable(){
				
				@Override
				public void run() {
					
					finishAct();
					
				}
			}, popupTime*1000);
		}
		
	    // Only "2" marks an image push, which keeps the full background image visible in
	    // modifyNotificationUI.
	    if (key_display_type != null && key_display_type.equals("2")) {	    	
	    	_isImagePush = true;
	    }
		
		String callbackIntent = extras.getString( GvNotificationManager.KEY_INTENT_URI );
		
		// A callback of at least 8 characters is opened as a VIEW intent on that URI; otherwise
		// the package's DRMLicensing activity is targeted, which relies on the public context
		// field having been set.
		if( (callbackIntent != null) &&  (callbackIntent.length() >= 8) ){
			
			targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(callbackIntent));
			
		}else{
			
			String pack = context.getPackageName();
			
			targetIntent = new Intent(Intent.ACTION_MAIN);
			targetIntent.setClassName(context, pack+".DRMLicensing");
			GvUtils.log("### make intent for " + pack+".DRMLicensing");
		}
		
		// All push extras are passed on to whatever the left button opens.
		targetIntent.putExtras(extras);
    }
    
    /**
     * For a non-image push it hides the background image and centres the message frame; when
     * needsResize is set it scales the views to design sizes and also fills in the texts.
     */
    public void modifyNotificationUI(){

		if( ( _isImagePush == false) && (fullNotificationBackgroundImage != null) ){
			fullNotificationBackgroundImage.setVisibility(View.GONE);
			
			if( messageFrame != null ){
								
				FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams)messageFrame.getLayoutParams();
				layout.gravity = Gravity.CENTER;				
				
				messageFrame.setLayoutParams(layout);
			}
		}
		
    	if(needsResize){
   		
			if( fullNotificationBackgroundFrame != null ){
				
				ViewGroup.LayoutParams frameLayout = fullNotificationBackgroundFrame.getLayoutParams();
				
				// Design sizes in base pixels: 480 for the background frame, 350 for the message
				// frame, 72 for the icon and 150x75 for each button, each passed through
				// getRatioPx.
				frameLayout.width = getRatioPx(480);
				frameLayout.height = getRatioPx(480);
				
				fullNotificationBackgroundFrame.setLayoutParams( frameLayout );
				
			}
			
			if( messageFrame != null ){
				
				ViewGroup.LayoutParams frameLayout = messageFrame.getLayoutParams();
				
				frameLayout.width = getRatioPx(350);
				frameLayout.height = getRatioPx(350);
				
				messageFrame.setLayoutParams( frameLayout );
				
			}
			
			
			if( messageTitleIcon != null ){
				
				ViewGroup.LayoutParams iconLayout = messageTitleIcon.getLayoutParams();
								
				iconLayout.width = getRatioPx(72);
				iconLayout.height = getRatioPx(72);

				messageTitleIcon.setLayoutParams( iconLayout );
			}
			
			if( messageTitle != null ){
				messageTitle.setText(sender);
			}
			
			if( messageContent != null ){
				messageContent.setText(message);
			}	
			
			if( btnLeft  != null ){
				
				ViewGroup.LayoutParams buttonLayout = btnLeft.getLayoutParams();
				
				buttonLayout.width = getRatioPx(150);
				buttonLayout.height = getRatioPx(75);
				
				btnLeft.setLayoutParams( buttonLayout );
				
			}
			
			if( btnRight != null ){
				
				ViewGroup.LayoutParams buttonLayout = btnRight.getLayoutParams();
				
				buttonLayout.width = getRatioPx(150);
				buttonLayout.height = getRatioPx(75);
				
				btnRight.setLayoutParams( buttonLayout );
				
			}
		}
    }
        
    @Override
    protected void onDestroy() {
    	super.onDestroy();    
    	// Drops a pending auto-close callback so finishAct cannot run on a destroyed activity.
    	handler.removeCallbacksAndMessages(null);
    	
    	
    }
    
    /**
     * Read from the extras in initializeActivity.
     */
    int iconID;
    
    /**
     * Each set*(id) method looks the view up in the current content view, so the layout must be
     * set first; an id not found leaves the field null, and those views are skipped later.
     */
    public void setCloseBtn(int id){    	
    	closeBtn = (ImageButton)findViewById( id );
    }
    
    public void setFullNotificationBackgroundFrame(int id){    	
    	fullNotificationBackgroundFrame = (FrameLayout)findViewById( id );
    }
    
    public void setFullNotificationBackgroundImage(int id){    	
    	fullNotificationBackgroundImage = (ImageView)findViewById( id );
    }
    
    public void setLeftBtn(int id){    	
    	btnLeft = (Button)findViewById( id );
    }
    
    public void setMessageContent(int id){    	
    	messageContent = (TextView)findViewById( id );
    }
    
    public void setMessageFrame(int id){    	
    	messageFrame = (FrameLayout)findViewById( id );
    }
    
    public void setMessageTitle(int id){    	
    	messageTitle = (TextView)findViewById( id );
    }
    
    public void setMessageTitleIcon(int id){    	
    	messageTitleIcon = (ImageView)findViewById( id );
    }
    
    /**
     * Fills in the texts and wires the buttons; it reads the sender, message and labels set by
     * initializeActivity.
     */
    public void setMessages(){
    	
    	if( messageTitle != null ){
    		messageTitle.setText( sender );
    	}
    	
    	if( messageContent != null ){
    		messageContent.setText( message );
    	}    	
    	
    	
    	if( optionBtn != null ){
    		optionBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

				}
			});
    	}
    	
    	if( closeBtn != null ){
    		closeBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finishAct();
				}
			});
    	}
        
    	if( btnLeft != null ){
    		
    		// Opaque red normally, translucent red when pressed; the pressed state is added first
    		// because StateListDrawable uses the first matching state, and the empty set matches
    		// every state.
    		ColorDrawable commonColor = new ColorDrawable(0xffff0000);
    		ColorDrawable pressedColor  = new ColorDrawable(0x55FF0000);
    		
    		StateListDrawable bd = new StateListDrawable();		
    		bd.addState(new int[] { android.R.attr.state_pressed }, pressedColor);
    		bd.addState(new int[] { }, commonColor);
    		
    		// setBackground exists only from API 16, so older devices use the deprecated
    		// setBackgroundDrawable.
    		if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN) {
    			btnLeft.setBackgroundDrawable(bd);
    		}else{
    			btnLeft.setBackground(bd);
    		}
    		    		
    		btnLeft.setText(lbtn);
    		
    		btnLeft.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {

    				// Opens targetIntent and then closes the popup.
    				start();
    				finishAct();
    			}
    		});
    	}
    	
    	if( btnRight != null ){
    		
    		ColorDrawable commonColor = new ColorDrawable(0xffff0000);
    		ColorDrawable pressedColor  = new ColorDrawable(0x55FF0000);
    		
    		StateListDrawable bd = new StateListDrawable();
    		bd.addState(new int[] { android.R.attr.state_pressed }, pressedColor);
    		bd.addState(new int[] { }, commonColor);
    		
    		if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN) {
    			btnRight.setBackgroundDrawable(bd);
    		}else{
    			btnRight.setBackground(bd);
    		}
    		
    		btnRight.setText(rbtn);
    		
    		// The right button only closes the popup.
    		btnRight.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				finishAct();
    			}
    		});
    	}
    	
    }
    
    public void setOptionBtn(int id){    	
    	optionBtn = (ImageButton)findViewById( id );
    }
    
    public void setRightBtn(int id){    	
    	btnRight = (Button)findViewById( id );
    }
               
    @Override
    protected void onResume()
    {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	
    }
    
    /**
     * Starts the intent through the public context field, not through this activity.
     */
    public final void start()
    {
    	context.startActivity(targetIntent);
    }    
    
}
