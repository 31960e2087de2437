/*
 * Shows the banners of one banner address inside a GvNewsFrame, in one of two modes picked by
 * bannerType. Type 2 builds a strip that slides in from the bottom edge (position 1) or the top
 * edge, holding a ViewFlipper of BannerIdView image buttons, a tab that toggles it and a close
 * area; closing it starts a timer that reopens it later. Any other type builds a
 * FullBannerBackground overlay whose BannerIdFullBannerView shows either one web banner in a
 * WebView or image banners in a second flipper, with a "don't show today" toggle and a close
 * button. Callers hand over data with setBannerAddressData before show(), which checks readiness,
 * adds the child views and opens the strip when the address is flagged as new. Each flip or
 * finished page load counts an impression and stores the banner id under addressId+"lastBannerId",
 * so the next opening starts at the banner after it.
 */
package com.rentevo.lib.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.news.GvBannerAddress;
import com.rentevo.lib.news.GvBannerId;
import com.rentevo.lib.news.GvNews;
import com.rentevo.lib.news.GvNewsDataManager;
import com.rentevo.lib.utils.GvUtils;

public class GvNewsAddressView extends GvNewsFrame
{
	/**
	 * Used as this view's id, as the id of its banner children and as the prefix of the stored
	 * keys "lastBannerId" and "isNewNews".
	 */
	private int addressId;
	/**
	 * 1 anchors the strip to the bottom edge; any other value anchors it to the top edge.
	 */
	private int position;	
	/**
	 * Set by setBannerAddressData when a type 1 address holds a BANNER_TYPE_FULL_WEB id; load then
	 * uses the WebView instead of the image flipper.
	 */
	private boolean isFullBannerContainWeb;
	/**
	 * Number of ids in addressObj.bannerIdStr, or 0 when no data was given; bounds every loop over
	 * the ids.
	 */
	private int bannerIdsSize;
	private StringBuffer sb;
	/**
	 * Created once in setRedisplayTimer and reused, so removeRedisplayTimer can cancel it by
	 * identity.
	 */
	private Runnable timerExecute;

	/**
	 * Built only for type 2; which one opens and which closes depends on position.
	 */
	private TranslateAnimation slideDown;
	private TranslateAnimation slideUp;
	
	private GvBannerAddress addressObj;
	private Context mContext;
	
	private ImageButton buttonNewsTxt;
	private Button buttonNewsCancel;
	/**
	 * Points at this instance so anonymous and inner classes can reach it and lock on it.
	 */
	public GvNewsAddressView mViewFrame;
	
	private ViewFlipper flipper;
	private FullBannerBackground fullBanner;
	
	/**
	 * Strip height in dip, and also the size of the negative margin that parks the strip just
	 * outside the screen.
	 */
	private final int ANI_HEIGHT = 120;
	/**
	 * Fixed ids let addBannerIdViews tell through findViewById whether the flipper is already
	 * attached.
	 */
	private final int FLIPPER_ID = 565;
	private final int FULL_FLIPPER_ID = 566;
	/**
	 * Written when a slide finishes fading in and read when the next flip fades it out, so the
	 * fade-out listener knows which child is leaving.
	 */
	private int currentFlipperViewIndex = 0;
	private int currentFullFlipperViewIndex = 0;
	/**
	 * Start child for the next opening, shared by openNewsBanner and the full banner's load.
	 */
	private int firstIdx = 0;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the view; UI changes are
	 * posted here so callers on other threads reach it safely.
	 */
	Handler mHandler = new Handler();
	/**
	 * Kept apart from mHandler so removeCallbacks on it only cancels the redisplay timer.
	 */
	private Handler timer = new Handler();
	
	/**
	 * Creates the view for one banner address.
	 *  
	 * @param context
	 * @param addressId
	 * @param type
	 * @param position
	 */
	public GvNewsAddressView(Context context, int addressId, int type, int position){
		super(context, type);
		mContext = context;
		this.position = position;
		this.addressId = addressId;
		// The view id is the address id, so the owner can look this view up by address.
		setId(this.addressId);
		
		addressObj = null;
		isFullBannerContainWeb = false;
		mViewFrame = this;
		
		GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++");
		GvUtils.log("|Create GvNewsAddressView");
		GvUtils.log("|addressId : "+this.addressId);
		GvUtils.log("|position : "+this.position);
		GvUtils.log("|type : "+this.bannerType);
		GvUtils.log("+-------------------");
		
		/**
		 * Full Banner 
		 */
		if (bannerType != 2){
			fullBanner = new FullBannerBackground(getContext());
			addView(fullBanner, fullBanner.getLayoutParams());
			
		}else{
			flipper = new ViewFlipper(mContext);
			flipper.setId(FLIPPER_ID);
			//make animation
			AlphaAnimation fadeIn = new AlphaAnimation(0.5f, 1.0f);
			fadeIn.setDuration(500);
			fadeIn.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					//store the last bannerId displayed
					
					View tempView = flipper.getCurrentView();
					
					String  tempLastBannerId = ((BannerIdView)tempView).bannerIdObj.bannerId;	
					GvUtils.log("|flipper.on In AnimationEnd() : "+tempLastBannerId);
					// Remembered so the fade-out listener of the next flip removes the right
					// child.
					currentFlipperViewIndex = flipper.getDisplayedChild();
					
					if (tempView instanceof BannerIdView){
						((BannerIdView)tempView).bannerIdObj.increaseImpression();
						// Counts one impression and stores the id so openNewsBanner can resume
						// after it.
						GvNewsDataManager.shared().saveStringData(addressId+"lastBannerId",  tempLastBannerId);
					}
				}
			});
			flipper.setInAnimation(fadeIn);
			
			AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.5f);
			// Fade-out lasts only 50 ms, so the leaving slide barely overlaps the incoming one.
			fadeOut.setDuration(50);
			fadeOut.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {

				    // The child at the remembered index is the one leaving. If it has no image or
				    // its volumeCount reached 0 it is removed, but only while other children
				    // remain, so this path never empties the flipper. Example: three children,
				    // child 1 leaves with volumeCount 0; 800 ms later it is removed, two stay, and
				    // flipping stops.
				    final View view = flipper.getChildAt(currentFlipperViewIndex);
					final int removeIndex = currentFlipperViewIndex;
					GvUtils.log("|flipper.on Out AnimationEnd() : "+((BannerIdView)view).bannerIdObj.bannerId);
					if((((BannerIdView)view).getDrawable() == null) ||
					   ((BannerIdView)view).bannerIdObj.volumeCount == 0){
						int viewCount = flipper.getChildCount();
						GvUtils.log("|flipper.on Out .getChildCount() : "+viewCount);
						if (viewCount > 1){
							String removeBannerId = ((BannerIdView)view).bannerIdObj.bannerId;
							GvUtils.log("|flipper.on Out removeView delay 800: "+removeBannerId);
							// The delay lets the transition finish before the child list changes
							// under the flipper.
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									flipper.removeViewAt(removeIndex);
									flipper.stopFlipping();
								}
							}, 800);
						}
					}
				}
			});
			flipper.setOutAnimation(fadeOut);			

			//flipper layoutParam
	    	FrameLayout.LayoutParams thisLayoutParam = (FrameLayout.LayoutParams)getLayoutParams();
	    	
	    	if(this.position == 1){
	    		thisLayoutParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
	    		thisLayoutParam.bottomMargin = getPxFromDip(-ANI_HEIGHT);
	    	}else{
	    		thisLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;
	    		thisLayoutParam.topMargin = getPxFromDip(-ANI_HEIGHT);
	    	}

	    	setLayoutParams(thisLayoutParam);
	    	
			//buttonNewsTxt
			buttonNewsTxt = new ImageButton(context);
			// The 113x40 dip tab sits on the strip's inner edge, the side facing into the screen,
			// 15 dip from the left.
			FrameLayout.LayoutParams textLayoutParam = new FrameLayout.LayoutParams(getPxFromDip(113), getPxFromDip(40));
			if(position == 1){
				textLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;
				textLayoutParam.bottomMargin = getPxFromDip(0);
			}else{
				textLayoutParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
				textLayoutParam.topMargin = getPxFromDip(0);
			}
			
			textLayoutParam.leftMargin = getPxFromDip(15);
			buttonNewsTxt.setId(202);
			buttonNewsTxt.setLayoutParams(textLayoutParam);
			buttonNewsTxt.setScaleType(ScaleType.FIT_XY);
			
			// StateListDrawable uses the first matching state, so the pressed image must be added
			// before the empty fallback set.
			if(position == 1){
				Drawable normal = GvDataManager.shared().getDrawable("news_b_bottom");
				Drawable over = GvDataManager.shared().getDrawable("news_b_bottom_over");
				
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] {android.R.attr.state_pressed}, over);
				states.addState(new int[] { }, normal);
				buttonNewsTxt.setBackgroundDrawable(states);
			}else{
			    Drawable normal = GvDataManager.shared().getDrawable("news_b_top");
			    Drawable over = GvDataManager.shared().getDrawable("news_b_top_over");
			    
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] {android.R.attr.state_pressed}, over);
				states.addState(new int[] { }, normal);
				buttonNewsTxt.setBackgroundDrawable(states);
			}	
			buttonNewsTxt.setClickable(true);
			// A non-zero margin on the anchored edge means the strip is parked, so a tap opens it;
			// a zero margin means it is shown, so the tap closes it.
			buttonNewsTxt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("Click buttonNewsTxt");
					FrameLayout.LayoutParams thisLayoutParam = (FrameLayout.LayoutParams)getLayoutParams();
					
					if(position == 1){
						if(thisLayoutParam.bottomMargin != 0){
							openNewsBanner();
						}else{
							closeNewsBanner();
						}
					}else{
						if(thisLayoutParam.topMargin != 0){
							openNewsBanner();
						}else{
							closeNewsBanner();
						}
					}
				}
			});
			addView(buttonNewsTxt);
			
			//Cancel button
			buttonNewsCancel = new Button(context);
			// An 80x80 dip touch area at the top right closes the strip; for the bottom position
			// it is moved 30 dip down.
			FrameLayout.LayoutParams cancelLayoutParam = new FrameLayout.LayoutParams(getPxFromDip(80), getPxFromDip(80));
			cancelLayoutParam.gravity = Gravity.RIGHT | Gravity.TOP;
			
			if(position == 1){	
				cancelLayoutParam.topMargin = getPxFromDip(30);
			}
			
			buttonNewsCancel.setLayoutParams(cancelLayoutParam);
			buttonNewsCancel.setBackgroundColor(0x00ff);
			buttonNewsCancel.setClickable(true);
			buttonNewsCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeNewsBanner();
				}
			});
			addView(buttonNewsCancel);	
			
			
			// One interpolator drives both slides; a tension of 1.5 pulls back slightly before
			// moving and overshoots at the end.
			final AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator(1.5f);
			interpolator.getInterpolation(0.0f);
			
			//make animation
		
			if(position != 1){
				slideUp = new TranslateAnimation(0, 0, 0, getPxFromDip(-ANI_HEIGHT));
			}else{
				slideUp = new TranslateAnimation(0, 0, getPxFromDip(ANI_HEIGHT), 0);
			}
			
			slideUp.setDuration(700);
			slideUp.setInterpolator(interpolator);
			slideUp.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				// Acts only where slideUp was the closing slide (top position): it parks the
				// frame, then hides the whole view if nothing is left to show, or brings the tab
				// back after 500 ms since opening had hidden it.
				@Override
				public void onAnimationEnd(Animation animation) {

					if(position != 1){
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
						params.topMargin = getPxFromDip(-ANI_HEIGHT);
						setLayoutParams(params);
						
						if(!isThereAnyBannerIdToDisplay()){
							hide();
						}else{
							//show the text button again
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									buttonNewsTxt.setVisibility(View.VISIBLE);
								}
							}, 500);
						}
					}
				}
			});
			
			if(position != 1){
				slideDown = new TranslateAnimation(0, 0, getPxFromDip(-ANI_HEIGHT), 0);
			}else{
				slideDown = new TranslateAnimation(0, 0, 0, getPxFromDip(ANI_HEIGHT));
			}
			slideDown.setDuration(700);
			slideDown.setInterpolator(interpolator);
			slideDown.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				// Mirror of slideUp's end for the bottom position, where slideDown is the closing
				// slide.
				@Override
				public void onAnimationEnd(Animation animation) {

					if(position == 1){
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
						params.bottomMargin = getPxFromDip(-ANI_HEIGHT);
						setLayoutParams(params);
						
						if(!isThereAnyBannerIdToDisplay()){
							hide();
						}else{
							//show the text button again
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									buttonNewsTxt.setVisibility(View.VISIBLE);
								}
							}, 500);
						}
					}
				}
			});			
		}
	}
	
	/**
	 * Posted so it may be called from any thread. The margin is reset by the closing slide's end
	 * listener, not here. For type 2 it stops rolling and schedules a reopen after redisplayPeriod
	 * seconds, so addressObj must be set.
	 */
	private void closeNewsBanner(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				FrameLayout.LayoutParams thisLayoutParam = (FrameLayout.LayoutParams)getLayoutParams();
				if(position == 1){
					startAnimation(slideDown);
				}else{
					startAnimation(slideUp);
				}

				if (bannerType == 2){
					flipper.stopFlipping();
					setRedisplayTimer(addressObj.redisplayPeriod);	
				}	
				System.out.println("closeNewsBanner");
			}
		});
	}
	
	/**
	 * Does nothing when isThereAnyBannerIdToDisplay is false. The margin goes to 0 before the
	 * opening slide starts, so the animation ends with the view already at rest on screen.
	 */
	private void openNewsBanner(){
		if(isThereAnyBannerIdToDisplay()){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					System.out.println("openNewsBanner");
					FrameLayout.LayoutParams thisLayoutParam = (FrameLayout.LayoutParams)getLayoutParams();
					
					if(position == 1){
						thisLayoutParam.bottomMargin = 0;
						setLayoutParams(thisLayoutParam);
						startAnimation(slideUp);
					}else{
						thisLayoutParam.topMargin = 0;
						setLayoutParams(thisLayoutParam);
						startAnimation(slideDown);
					}
					
					buttonNewsTxt.setVisibility(View.INVISIBLE);
					firstIdx = 0;

					// Starts at the child after the last stored id, wrapping around. Example with
					// three children: last id is child 2, so firstIdx 0; child 0 gives 1; no
					// stored or matching id gives 0. The loop reads children 0 to bannerIdsSize-1,
					// so it expects one child per id, as addBannerIdViews leaves the flipper.
					String tempLastBannerId = GvNewsDataManager.shared().loadStringData(addressId+"lastBannerId");
					for (int i=0;i<bannerIdsSize;i++){
						GvBannerId tempBannerIdObj=((BannerIdView)flipper.getChildAt(i)).bannerIdObj;
						if((tempLastBannerId != null) && 
						   (tempLastBannerId.equals(tempBannerIdObj.bannerId))){
							firstIdx = (i < (bannerIdsSize-1) ? (i+1) : 0);
							break;
						}
					}
					
					if (bannerType == 2){
						flipper.setDisplayedChild(firstIdx);
						GvUtils.log("openNewsBanner");
						GvUtils.log("firstIdx = " + firstIdx);
						GvUtils.log("idSize = " + bannerIdsSize);
						GvUtils.log("addressObj.autoRollingPeriod = " + addressObj.autoRollingPeriod);
						// Rolls only with more than one child and a period of at least 5 seconds.
						// Example: 8 gives an 8000 ms interval; 3 leaves the first banner still.
						if (flipper.getChildCount() > 1 && 
								(addressObj.autoRollingPeriod >= 5)){						
							flipper.setFlipInterval(addressObj.autoRollingPeriod * 1000);
							flipper.startFlipping();
						}
						GvUtils.log("addressObj.autoRollingPeriod = " + addressObj.autoRollingPeriod);	
						// The strip is open again, so any pending reopen is cancelled.
						removeRedisplayTimer();
					}
				}
			});
		}
	}

	private void removeRedisplayTimer(){
		timer.removeCallbacks(timerExecute);
	}
	
	/**
	 * The period is raised to at least 60 seconds: 30 becomes 60, 90 stays 90.
	 */
	private void setRedisplayTimer(int periodSec){
		if (periodSec < 60){
			periodSec = 60;
		}
		
		if (timerExecute== null){
			timerExecute = new Runnable() {
				
				@Override
				public void run() {
					// If show() is still wanted the strip reopens; otherwise the address is marked
					// new, so the next show() opens it.
					if (needToDisplay == true){						
						openNewsBanner();
					}else{
						GvNewsDataManager.shared().saveIntData(addressId+"isNewNews", 1);
					}
				}
			};
		}

		timer.postDelayed(timerExecute,periodSec*1000);
	}
	
	/**
	 * Type 2 adds one BannerIdView per id in bannerIdStr order, then posts the attach step. The
	 * flipper is attached only when FLIPPER_ID is not found, so repeated calls do not add it
	 * twice.
	 */
	public void addBannerIdViews(){
		if (bannerType == 2){
			GvUtils.log("@@@@@@##### flipper.addView ==========================");
			
			for(int i=0; i<bannerIdsSize; i++){
				flipper.addView(new BannerIdView(getContext(), addressObj.bannerIdObjMap.get(addressObj.bannerIdStr.get(i))));
			}

			GvUtils.log("@@@@@@##### flipper.addView End ==========================");
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (findViewById(FLIPPER_ID) == null){
						addView(flipper);					
					}
					
					// Keeps the close area above the flipper so it still receives taps.
					buttonNewsCancel.bringToFront();	
				}
			});
		}else{
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// Other types only load the overlay, which fills it and brings it on screen.
					fullBanner.load();
				}
			});
		}
	}
	
	/**
	 * This is for layout
	 * @param x
	 */
	public void changeButtonPosition(int x){
		FrameLayout.LayoutParams textLayoutParam = (FrameLayout.LayoutParams)buttonNewsTxt.getLayoutParams();
		textLayoutParam.leftMargin = getPxFromDip(x);
		buttonNewsTxt.setLayoutParams(textLayoutParam);
	}
	
	/**
	 * Parks the strip at once with no animation, unlike closeNewsBanner.
	 */
	public void closeNewsViewFrame(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				FrameLayout.LayoutParams thisLayoutParam = (FrameLayout.LayoutParams)getLayoutParams();
				
				if(position == 1){
					thisLayoutParam.bottomMargin = getPxFromDip(-ANI_HEIGHT);
				}else{
					thisLayoutParam.topMargin = getPxFromDip(-ANI_HEIGHT);
				}
				setLayoutParams(thisLayoutParam);
			}
		});
	}
	
	
	/**
	 * Clearing needToDisplay makes a pending redisplay timer mark the address new instead of
	 * reopening. Type 2 also drops the flipper and its children, so a later show() must add them
	 * again, which it does through addBannerIdViews.
	 */
	public void hide(){
		needToDisplay = false;
		
		if ( bannerType == 2){
			flipper.stopFlipping();
			removeBannerIdViews();	
		}else if(bannerType == 1){
			fullBanner.stopFullFlipper();
		}
		
		// Only the visibility change is posted; the flags and flipper changes above apply at once
		// on the calling thread.
		synchronized (mViewFrame) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if( mViewFrame.getVisibility() == View.VISIBLE){		
						mViewFrame.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}
	
	/**
	 * The overlay is moved down by its height plus 10 px rather than made invisible. Example:
	 * height 800 gives bottomMargin 810. It only acts while the margin is 0, as load leaves it, so
	 * repeat calls do not stack.
	 */
	public void hideFullBanner(){
		FrameLayout.LayoutParams thisLayoutParam = (FrameLayout.LayoutParams)mViewFrame.getLayoutParams();
		if (thisLayoutParam.bottomMargin == 0){
			thisLayoutParam.bottomMargin = (mViewFrame.getHeight() + 10);
			mViewFrame.setLayoutParams(thisLayoutParam);
		}
		fullBanner.stopFullFlipper();
	}
	
	/**
	 * True only when both hold: some id is displayable (for type 1 not muted for today, for other
	 * types any id) and some id has volumeCount above 0. The two may be met by different ids: id A
	 * muted with volume 5 and id B unmuted with volume 0 still give true. No ids give false.
	 */
	public boolean isThereAnyBannerIdToDisplay(){
		GvUtils.log("+-isThereAnyBannerIdToDisplay ---------------");
		
		boolean	flag = false;
		boolean pass = false;
		if (bannerIdsSize == 0){
			GvUtils.log("+-isThereAnyBannerIdToDisplay  return = "+flag);
			return flag;
		}
		
		for (int i=0; i<bannerIdsSize;i++){			
			
			GvBannerId tempBannerIdObj = addressObj.bannerIdObjMap.get(addressObj.bannerIdStr.get(i));
			
			if(bannerType == 1){
				// isNoMoreForToday also clears a mute left from an earlier day as a side effect.
				if (!fullBanner.banner.isNoMoreForToday(tempBannerIdObj)){
					flag = true;
				}
				
				if ((tempBannerIdObj.volumeCount > 0)  && (pass == false )){
					pass = true;
				}				
			}else{	
				flag = true;
				if ((tempBannerIdObj.volumeCount > 0)  && (pass == false )){
					pass = true;
				}
			}	
			
			GvUtils.log("| banner Id  = "+ addressObj.bannerIdStr.get(i));
			GvUtils.log("| noMoreForToday = "+ tempBannerIdObj.noMoreForToday);
			GvUtils.log("| volumeCount  = "+ tempBannerIdObj.volumeCount);
		}
			
		flag = (flag && pass);
		GvUtils.log("+-isThereAnyBannerIdToDisplay  return = "+flag);
		return flag;
	}
	
	public void openNewsViewFrame(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				FrameLayout.LayoutParams thisLayoutParam = (FrameLayout.LayoutParams)getLayoutParams();
				
				if(position == 1){
					thisLayoutParam.bottomMargin = 0;
				}else{
					thisLayoutParam.topMargin = 0;	
				}		
			
				setLayoutParams(thisLayoutParam);
			}
		});
	}

	/**
	 * Drops the flipper and the overlay; methods that use them should not be called afterwards.
	 */
	public void release(){
		if(flipper != null){
			flipper.removeAllViews();
			removeView(flipper);
			flipper = null;
		}
		
		if(fullBanner != null){
			fullBanner.release();
			fullBanner = null;
		}
	}
	
	/**
	 * Valid only for type 2, the only type with a flipper.
	 */
	public void removeBannerIdViews(){
		flipper.removeAllViews();
		removeView(flipper);
	}
	
	/**
	 * A null argument sets the count to 0, so show() and the display check return early.
	 */
	public void setBannerAddressData(GvBannerAddress arr){
		GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++");
		GvUtils.log("|GvNewsAddressView.setBannerAddressData");
		GvUtils.log("|addressId : "+this.addressId);
		addressObj = arr;
		
		if (addressObj != null){
			bannerIdsSize = addressObj.bannerIdStr.size();
			GvUtils.log("|bannerIdsSize : "+bannerIdsSize);
			GvUtils.log("+-------------------");
			for (int i=0; i<bannerIdsSize; i++){
				// Only type 1 ids are scanned for web banners; one such id switches the whole
				// overlay to the WebView.
				if (bannerType == 1){
					GvBannerId tempBannerIdObj = addressObj.bannerIdObjMap.get(addressObj.bannerIdStr.get(i));
					int fullBannerType = tempBannerIdObj.fullBannerType;
					if ((fullBannerType == GvBannerId.BANNER_TYPE_FULL_WEB)){
						GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++");
						GvUtils.log("|GvNewsAddressView.setBannerAddressData");
						GvUtils.log("|bannerIds : "+addressObj.bannerIdStr.get(i));
						GvUtils.log("|fullBannerType : "+fullBannerType);
						GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++");
						isFullBannerContainWeb = true;
					}
				}
			}
			
			//Make isNewNews 1
			GvNewsDataManager.shared().saveIntData(addressId+"isNewNews", 1);
		}else{
			bannerIdsSize = 0;
		}
	}
	
	public void setNomoreForTodayFullBanner(){
		final SharedPreferences.Editor ed = GvNewsDataManager.shared().getSharedPreferencesEditor();
		// Muting applies to every banner id of a full-banner address at once, with the same
		// timestamp. Each is stored under the banner id plus NO_MORE_TODAY.
		for (int i=0;i<bannerIdsSize;i++){
			if (bannerType == 1){
				long time = System.currentTimeMillis();
				GvBannerId tempBannerIdObj=addressObj.bannerIdObjMap.get(addressObj.bannerIdStr.get(i));
				tempBannerIdObj.noMoreForToday = time;
				ed.putLong(addressObj.bannerIdStr.get(i)+GvBannerId.NO_MORE_TODAY, time);
			}
		}
		// commit writes synchronously, so the mutes are stored before the overlay closes.
		ed.commit();	
	}
	
	/**
	 * needToDisplay is set before the early returns, so a later redisplay timer can still reopen.
	 * Returns when GvNews.readyToDisplay is false, no data is set, or nothing is left to display.
	 */
	public void show(){
		GvUtils.log("#######>>>> GvNewsFrame show() "+this.addressId);
		needToDisplay = true;
		
		if (GvNews.readyToDisplay == false){
			return;
		}
		
		if( addressObj == null){
			GvUtils.log("#######>>>> No Address Object of id "+this.addressId);
			return;
		}

		if (isThereAnyBannerIdToDisplay() == false){
			return;
		}
		
		addBannerIdViews();
			
		// Type 1 is made visible only when GvUtils.isNetAvailable returns 0 or more; type 2 always
		// is.
		if((bannerType == 2) ||
		   ((bannerType == 1) &&
				(GvUtils.isNetAvailable(mContext)>=0) )){	
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					setVisibility(View.VISIBLE);
				}
			});
		}

		// The flag is read and cleared in one step, so the strip opens itself once per new data or
		// expired timer. Type 1 is not opened here, since its load already sets the margin to 0.
		int isNew = GvNewsDataManager.shared().loadIntData(addressId+"isNewNews");
		if (isNew == 1){
			GvNewsDataManager.shared().saveIntData(addressId+"isNewNews", 0);
			if (bannerType == 2){
				openNewsBanner();
			}
		}
	}
	
	
	/**
	 * BANNER ID FULL BANNER VIEW 
	 *
	 */
	class BannerIdFullBannerView extends FrameLayout{
		public static final int OUTERFRAME_TOP	   = 5000;
		public static final int OUTERFRAME_BOTTOM  = 5001;
		public static final int OUTERFRAME_LEFT	   = 5002;
		public static final int OUTERFRAME_RIGHT   = 5003;
		private Context mContext;
		BannerIdWebView webView;
		ViewFlipper fullFlipper;
		private ProgressBar bar;
		private GvBannerId[] bannerIdObjs;
		
		public BannerIdFullBannerView(Context context){
			super(context);
			mContext = context;
			FrameLayout.LayoutParams param = null;
			FrameLayout.LayoutParams paramWebview = null;
			int rotation = GvActivity.getRotation();
			if(rotation == 1 || rotation == 3){				
				//full screen width 
				GvUtils.log("################ WebView landscape");
				param = new FrameLayout.LayoutParams(getPxFromDip(703), getPxFromDip(415));
				paramWebview = new FrameLayout.LayoutParams(getPxFromDip(703), getPxFromDip(394));
				
			}else{
				GvUtils.log("################ WebView portrait ");
				param = new FrameLayout.LayoutParams(getPxFromDip(378), getPxFromDip(715));
				paramWebview = new FrameLayout.LayoutParams(getPxFromDip(378), getPxFromDip(694));
			}
			param.gravity = Gravity.CENTER;
			setLayoutParams(param);	
    		setBackgroundColor(0xffffff);
			
			if (webView == null){
				GvUtils.log("################ Web view added ");
				webView = new BannerIdWebView(context);
				webView.setLayoutParams(paramWebview);				
				webView.setBackgroundColor(0x00000000);
				addView(webView, webView.getLayoutParams());
			}
			
			// full banner flipper
			if (fullFlipper == null){
				GvUtils.log("################ fullFlipper added ");
				fullFlipper = new ViewFlipper(mContext);
				fullFlipper.setId(FULL_FLIPPER_ID);
				
				AlphaAnimation fadeIn = new AlphaAnimation(0.5f, 1.0f);
				fadeIn.setDuration(500);
				// Same impression bookkeeping as the strip flipper, but it returns early on a
				// missing view or banner object.
				fadeIn.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						fullFlipper.getCurrentView();
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
					
						View view = fullFlipper.getCurrentView();
						if (view == null)
							return;
						
						if (((BannerIdFullImageView)view).bannerIdObj == null)
							return;
						
						String bannerId = ((BannerIdFullImageView)view).bannerIdObj.bannerId;
						currentFullFlipperViewIndex =fullFlipper.getDisplayedChild();
						if (view instanceof BannerIdFullImageView){
							((BannerIdFullImageView)view).bannerIdObj.increaseImpression();
							GvNewsDataManager.shared().saveStringData(addressId+"lastBannerId",  bannerId);
						}
					}
				});
				fullFlipper.setInAnimation(fadeIn);
				
				AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.5f);
				fadeOut.setDuration(50);
				fadeOut.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						fullFlipper.getChildAt(currentFullFlipperViewIndex);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {

					    // Same removal rule as the strip: an imageless or spent child is removed
					    // 800 ms later, but only while others remain.
					    final View view = fullFlipper.getChildAt(currentFullFlipperViewIndex);
						final int removeIndex = currentFullFlipperViewIndex;
						
						if((((BannerIdFullImageView)view).getDrawable() == null) ||
							   ((BannerIdFullImageView)view).bannerIdObj.volumeCount == 0){
							int viewCount = fullFlipper.getChildCount();
							GvUtils.log("|fullFlipper.on Out .getChildCount() : "+viewCount);
							if (viewCount > 1){
								String removeBannerId = ((BannerIdFullImageView)view).bannerIdObj.bannerId;
								GvUtils.log("|fullFlipper.on Out removeView delay 800 : "+removeBannerId);
								mHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										fullFlipper.removeViewAt(removeIndex);
										fullFlipper.stopFlipping();
									}
								}, 800);
							}
						}
					}
				});
				fullFlipper.setOutAnimation(fadeOut);
				fullFlipper.setBackgroundColor(0x0f0f0000);;
				addView(fullFlipper, paramWebview);
			}
						
			if(bar == null){
				bar = new ProgressBar(getContext());
				FrameLayout.LayoutParams paramBar = new FrameLayout.LayoutParams(getPxFromDip(60), getPxFromDip(60));
				paramBar.gravity = Gravity.CENTER;
				bar.setLayoutParams(paramBar);
				bar.setVisibility(View.INVISIBLE);
				addView(bar, bar.getLayoutParams());
			}
			
			FrameLayout outerFrame = getFullBannerFrameUI();
			addView(outerFrame, outerFrame.getLayoutParams());	
			FrameLayout bottomFrame = getFullBannerBottomUI();
			addView(bottomFrame, bottomFrame.getLayoutParams());		
		}

		/**
		 * Builds a border of the content size: 9 dip strips along top and bottom filling the
		 * width, 8 dip strips on left and right filling the height. "w_" images are used in
		 * landscape, "h_" in portrait.
		 */
		private FrameLayout getFullBannerFrameUI(){
			int topId = 0;
			int bottomId = 0;
			int leftId = 0;
			int rightId = 0;
			FrameLayout frame = null;
			ImageView topView= null;
			ImageView	bottomView = null;
			ImageView	leftView = null;
			ImageView	rightView = null;
			FrameLayout.LayoutParams topParam = null;
			FrameLayout.LayoutParams bottomParam = null;
			FrameLayout.LayoutParams leftParam = null; 
			FrameLayout.LayoutParams rightParam = null;
			
			int rotation = GvActivity.getRotation();
			String _top;
			String _bottom;
			String _left;
			String _right;
			int widthPx;
			int heightPx;
			if(rotation == 1 || rotation == 3){
				_top = "w_top";
				_bottom = "w_bottom";
				_left = "w_left";
				_right = "w_right";
				widthPx = 703;
				heightPx  = 394;
			}	
			else{
				_top = "h_top";
				_bottom = "h_bottom";
				_left = "h_left";
				_right = "h_right";
				widthPx = 378;
				heightPx  = 694;
			}
			
			GvUtils.log("rotation = " + rotation);
			GvUtils.log("_top = " + _top);
			
			frame = new FrameLayout(mContext);
			frame.setLayoutParams(new FrameLayout.LayoutParams(getPxFromDip(widthPx), getPxFromDip(heightPx)));
			
			topView = new ImageView(mContext);
			topView.setImageDrawable(GvDataManager.shared().getDrawable(_top));
			topParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(9));
			topParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			topId = OUTERFRAME_TOP;
			topView.setId(topId);
			topView.setPadding(0, 0, 0, 0);
			topView.setLayoutParams(topParam);
			topView.setScaleType(ScaleType.FIT_XY);
			frame.addView(topView);
			
			bottomView = new ImageView(mContext);
			bottomView.setImageDrawable(GvDataManager.shared().getDrawable(_bottom));
			bottomParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(9));
			bottomParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			bottomId = OUTERFRAME_BOTTOM;
			bottomView.setId(bottomId);
			bottomView.setPadding(0, 0, 0, 0);
			bottomView.setLayoutParams(bottomParam);
			bottomView.setScaleType(ScaleType.FIT_XY);
			frame.addView(bottomView);
			
			leftView = new ImageView(mContext);
			leftView.setImageDrawable(GvDataManager.shared().getDrawable(_left));
			leftParam = new FrameLayout.LayoutParams(getPxFromDip(8), LayoutParams.FILL_PARENT);
			leftParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			leftId = OUTERFRAME_LEFT;
			leftView.setId(leftId);
			leftView.setPadding(0, 0, 0, 0);
			leftView.setLayoutParams(leftParam);
			leftView.setScaleType(ScaleType.FIT_XY);
			frame.addView(leftView);
			
			rightView = new ImageView(mContext);
			rightView.setImageDrawable(GvDataManager.shared().getDrawable(_right));
			rightParam = new FrameLayout.LayoutParams(getPxFromDip(8), LayoutParams.FILL_PARENT);
			rightParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			rightId = OUTERFRAME_RIGHT;
			rightView.setId(rightId);
			rightView.setPadding(0, 0, 0, 0);
			rightView.setLayoutParams(rightParam);
			rightView.setScaleType(ScaleType.FIT_XY);
			frame.addView(rightView);
			
			return frame;
		}
		
		/**
		 * Image names are picked by locale: ko_KR, zh_TW or zh_SG for the traditional set, zh_CN,
		 * zh_HK or zh_MO for the simplified set, ja_JP, and English for anything else. The first
		 * matching branch wins.
		 */
		private FrameLayout getFullBannerBottomUI(){
			String txtImg = "Text_eng";
			String txtClick = "Text_eng_click";
			String bgImg = "B_eng";
			String bgClick = "B_eng_click";
			String currentLocale = GvUtils.getLanguage(mContext);

			if(currentLocale.contains("ko_KR")){
				txtImg = "Text_kr";
				txtClick = "Text_kr_click";
				bgImg = "B_kr";
				bgClick = "B_kr_click";
			}else if(currentLocale.contains("zh_TW") ||
					 currentLocale.contains("zh_SG")){	
				txtImg = "Text_ch_T";
				txtClick = "Text_ch_T_click";
				bgImg = "B_ch_T";
				bgClick = "B_ch_T_click";
			}else if(currentLocale.contains("zh_CN") ||
					 currentLocale.contains("zh_HK") ||
					 currentLocale.contains("zh_MO")){	
				txtImg = "Text_ch_S";
				txtClick = "Text_ch_S_click";
				bgImg = "B_ch_s";
				bgClick = "B_ch_s_click";
			}else if(currentLocale.contains("ja_JP")){	
				txtImg = "Text_jp";
				txtClick = "Text_jp_click";
				bgImg = "B_jp";
				bgClick = "B_jp_click";
			}

			FrameLayout.LayoutParams param = null;
			StateListDrawable states = null;
			
			FrameLayout.LayoutParams fNoTimerBtnParam = null;
			LinearLayout linearLayout = null;
			Drawable drawNoTimerImg = null;
			Drawable drawNoTimerImgOver = null;
			
			int rotation = GvActivity.getRotation();
			
			FrameLayout bottomFrame = new FrameLayout(mContext);
			// 302x52 dip bar at the bottom center: a 217 dip toggle on the left and an 85 dip
			// close button on the right.
			param = new FrameLayout.LayoutParams(getPxFromDip(302), getPxFromDip(52));
			param.gravity = Gravity.BOTTOM | Gravity.CENTER;
			bottomFrame.setLayoutParams(param);
			bottomFrame.setBackgroundDrawable(GvDataManager.shared().getDrawable("w_B_bg"));
			bottomFrame.setId(5006);
			
			linearLayout = new LinearLayout(mContext);
			linearLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			/**
			 * No Timer Btn Area
			 *=================== */
			fNoTimerBtnParam = new FrameLayout.LayoutParams(getPxFromDip(217), getPxFromDip(52));
			fNoTimerBtnParam.gravity = Gravity.LEFT | Gravity.TOP;
			final ImageButton btnTimerDontShow = new ImageButton(mContext);
			drawNoTimerImg = GvDataManager.shared().getDrawable(txtImg);
			drawNoTimerImgOver = GvDataManager.shared().getDrawable(txtClick);
			states = new StateListDrawable();
			states.addState(View.ENABLED_SELECTED_STATE_SET, drawNoTimerImgOver);
			states.addState(new int[] { }, drawNoTimerImg);
			btnTimerDontShow.setBackgroundDrawable(states);
			btnTimerDontShow.setLayoutParams(fNoTimerBtnParam);
			// A tap only flips the selected state, which ENABLED_SELECTED_STATE_SET shows; nothing
			// is stored until close is tapped.
			btnTimerDontShow.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					if(btnTimerDontShow.isSelected()){
						btnTimerDontShow.setSelected(false);
					}else{
						btnTimerDontShow.setSelected(true);
					}
				}
			});
			linearLayout.addView(btnTimerDontShow);
			
			/**
			 * Close Btn Area
			 *=================== */
			fNoTimerBtnParam = new FrameLayout.LayoutParams(getPxFromDip(85), getPxFromDip(52));
			fNoTimerBtnParam.gravity = Gravity.LEFT | Gravity.TOP;
			ImageButton btnClose = new ImageButton(mContext);
			drawNoTimerImg = GvDataManager.shared().getDrawable(bgImg);
			drawNoTimerImgOver = GvDataManager.shared().getDrawable(bgClick);
			states = new StateListDrawable();
			states.addState(View.ENABLED_SELECTED_STATE_SET, drawNoTimerImgOver);
			states.addState(new int[] { }, drawNoTimerImg);
			btnClose.setBackgroundDrawable(states);
			btnClose.setLayoutParams(fNoTimerBtnParam);
			btnClose.setOnClickListener(new OnClickListener() {
				
				// With the toggle selected, every id of the address is muted for today before the
				// overlay slides out.
				public void onClick(View v) {
					if(btnTimerDontShow.isSelected()){
						setNomoreForTodayFullBanner();
					}
					hideFullBanner();
				}
			});
			linearLayout.addView(btnClose);
			bottomFrame.addView(linearLayout);
			return bottomFrame;
		}		
				
		public  void hideProgress(){
			bar.setVisibility(View.INVISIBLE);
		}		

		/**
		 * 0 means not muted. A stored time counts only if DateUtils.isToday holds for it in the
		 * device's time zone; otherwise the stale mute is reset to 0 in memory and in storage.
		 * Example: muted yesterday at 22:00, so false today and cleared.
		 */
		public boolean isNoMoreForToday(GvBannerId bannerIdObj){
			long saveTime = bannerIdObj.noMoreForToday;
			GvUtils.log("+-isNomoreForToday ---------------------");
			GvUtils.log("| bannerId = "+bannerIdObj.bannerId);
			GvUtils.log("| saveTime = "+bannerIdObj.noMoreForToday);
			GvUtils.log("| DateUtils.isToday(saveTime) = "+  DateUtils.isToday(saveTime));
			GvUtils.log("+--------------------------------------");
			if (saveTime != 0){
				if(DateUtils.isToday(saveTime)){
					return true;
				}else{
					bannerIdObj.noMoreForToday = 0;
					GvNewsDataManager.shared().saveLongData(bannerIdObj.bannerId+GvBannerId.NO_MORE_TODAY, 0L);
				}
			}
			return false;
		}
		
		/**
		 * Setting the margin to 0 brings the overlay into view; hideFullBanner relies on 0 meaning
		 * shown. Ids are sorted by priority before any list is read.
		 */
		public void load(){
			FrameLayout.LayoutParams thisLayoutParam = (FrameLayout.LayoutParams)mViewFrame.getLayoutParams();
			thisLayoutParam.bottomMargin = 0;
			mViewFrame.setLayoutParams(thisLayoutParam);
			
			addressObj.sortBannerIdByPriority();
			
			bannerIdObjs = new GvBannerId[bannerIdsSize];
			
			if (isFullBannerContainWeb){
				String tempLastBannerId = GvNewsDataManager.shared().loadStringData(addressId+"lastBannerId");
				int tempIdx = 0;
				int webViewIdx = 0; 
				SparseArray<String> tempArr = new SparseArray<String>();
				
				// Eligible ids, not muted and with volume left, are packed under keys 0..n-1 in
				// list order.
				for (int i=0;i<bannerIdsSize;i++){
					GvBannerId tempBannerIdObj = addressObj.bannerIdObjMap.get(addressObj.bannerIdStr.get(i));					
					if ((isNoMoreForToday(tempBannerIdObj) == false) && (tempBannerIdObj.volumeCount > 0)){
						tempArr.put(tempIdx, tempBannerIdObj.bannerId);
						tempIdx++;
					}
				}
						
				int tempArrSize = tempArr.size();	
				// With more than one eligible id, the one after the last shown is chosen, wrapping
				// around. Example: eligible A, B, C and last shown B gives C; last C gives A. With
				// one, or no match, index 0 is used.
				if (tempArrSize > 1){
					for(int i=0; i<tempArrSize; i++){
						if((tempLastBannerId != null) && 
						   (tempLastBannerId.equals(tempArr.get(i)))){
							webViewIdx = (i < (tempArrSize-1) ? (i+1) : 0);
						}
					}
				}

				GvBannerId temp;
				temp = addressObj.bannerIdObjMap.get(tempArr.get(webViewIdx));
				// none may be left to show, though the show check passed on two different banners
				if (temp != null)
					webView.loadFullBanner(temp);
			}else{
				GvUtils.log("# Adding fullFlipper");
				// bannerIdObjs is filled only here, in the image path.
				for (int i=0;i<bannerIdsSize;i++){
					bannerIdObjs[i] = addressObj.bannerIdObjMap.get(addressObj.bannerIdStr.get(i));
					// The image flipper takes only BANNER_TYPE_FULL_IMAGE banners that still have volume
					// and are not muted for today.
					if((bannerIdObjs[i].fullBannerType == GvBannerId.BANNER_TYPE_FULL_IMAGE) &&
					   (bannerIdObjs[i].volumeCount != 0) &&
					   (isNoMoreForToday(bannerIdObjs[i]) == false) ){
						// full banner flipper			
						fullFlipper.addView(new  BannerIdFullImageView(getContext(), bannerIdObjs[i]));
					}
				}
				
				// Same start rule as the strip: the child after the last stored id, or 0.
				firstIdx = 0;
				int viewCnt = 0;
				String tempLastBannerId = GvNewsDataManager.shared().loadStringData(addressId+"lastBannerId");
				viewCnt=fullFlipper.getChildCount();
				for (int i=0; i<viewCnt;i++){
					GvBannerId tempBannerIdObj=((BannerIdFullImageView)fullFlipper.getChildAt(i)).bannerIdObj;
					if((tempLastBannerId != null) && 
					   (tempLastBannerId.equals(tempBannerIdObj.bannerId))){
						firstIdx = (i < (viewCnt-1) ? (i+1) : 0);
						break;
					}
				}
				fullFlipper.setDisplayedChild(firstIdx);
				
				GvUtils.log("showFullNewsBanner");
				GvUtils.log("firstIdx = " + firstIdx);
				GvUtils.log("idSize = " + bannerIdsSize);
				GvUtils.log("addressObj.autoRollingPeriod = " + addressObj.autoRollingPeriod);
				// Rolls only with more than one image and a period of at least 5 seconds.
				if (fullFlipper.getChildCount() > 1 && 
						(addressObj.autoRollingPeriod >= 5)){						
					fullFlipper.setFlipInterval(addressObj.autoRollingPeriod * 1000);
					fullFlipper.startFlipping();
				}
			}
		}
		
		public void release(){
			webView = null;
			bannerIdObjs = null;
			if(fullFlipper != null){
				fullFlipper.removeAllViews();
				removeView(fullFlipper);
			}
			fullFlipper = null;
		}	
		
		public void showProgress(){
			bar.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * BANNER ID FULL BANNER IMAGE VIEW 
	 *
	 */
	class BannerIdFullImageView extends ImageButton{
		private GvBannerId bannerIdObj;
		public BannerIdFullImageView(Context context, GvBannerId bannerIdObject){
			super(context);
			bannerIdObj = bannerIdObject;
			GvUtils.log("|======================");
			GvUtils.log("|BannerIdFullImageView !!!!!");
			GvUtils.log("|Banner Id: "+ bannerIdObj.bannerId);
			GvUtils.log("|priority: "+ bannerIdObj.priority);
			GvUtils.log("|displayVolume: "+ bannerIdObj.displayVolume);
			GvUtils.log("|pushResponseCode: "+ bannerIdObj.pushResponseCode);
			GvUtils.log("|logUrl: "+ bannerIdObj.logUrl);
			GvUtils.log("|Url: "+ bannerIdObj.url);
			GvUtils.log("|======================");
			
			
			Bitmap bmp = GvNewsDataManager.shared().loadPngFile(bannerIdObj.bannerId);
			
			setId(addressId);
			setPadding(0, 0, 0, 0);
			setClickable(true);
			setScaleType(ScaleType.FIT_XY);
			setBackgroundColor(0x0000000);
			setImageBitmap(bmp);
			
			if(bmp == null){
				GvNews.readyToDisplay = false;
			}else{					
				final GvBannerId newBannerIdObj = bannerIdObj;
				this.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Context ctx = getContext();
						String url = newBannerIdObj.logUrl;
						
						if(url != null){
							GvUtils.log("Full Banner Click : "+url);
							
							// A logUrl holding "close-pass" slides the overlay out and reports the
							// click. Any other URL opens as url+"?"+click log
							// params+"&BANNER_ID="+id. A null logUrl does nothing.
							if( url.contains("close-pass")){
								hideFullBanner();
								GvMessageManager.shared().sendMessage(GvMessageManager.MSG_NEWS_CLICK_EVENT, url, 0, 0);
							}else{
								GvUtils.openUrl(ctx,url+"?"+
										        GvNewsDataManager.shared().makeClickLogParam()+"&"+
										        "BANNER_ID="+newBannerIdObj.bannerId);
							}	
						}							
					}
				});
			}	
		}
	}
	
	/**
	 * BANNER ID VIEW 
	 * 
	 *
	 */
	class BannerIdView extends ImageButton{
		private GvBannerId bannerIdObj;
		public BannerIdView(Context context, GvBannerId bannerIdObject){
			super(context);
			bannerIdObj = bannerIdObject;
			GvUtils.log("|======================");
			GvUtils.log("|BannerIdView !!!!!");
			GvUtils.log("|Banner Id: "+ bannerIdObj.bannerId);
			GvUtils.log("|priority: "+ bannerIdObj.priority);
			GvUtils.log("|displayVolume: "+ bannerIdObj.displayVolume);
			GvUtils.log("|pushResponseCode: "+ bannerIdObj.pushResponseCode);
			GvUtils.log("|logUrl: "+ bannerIdObj.logUrl);
			GvUtils.log("|Url: "+ bannerIdObj.url);
			GvUtils.log("|======================");
			
			Bitmap bmp = GvNewsDataManager.shared().loadPngFile(bannerIdObj.bannerId);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(ANI_HEIGHT));
			
            if(position == 1){
            	flp.gravity = Gravity.BOTTOM | Gravity.LEFT;	
            }
            
			setId(addressId);
			setPadding(0, 0, 0, 0);	
			setLayoutParams(flp);
			setClickable(true);
			setScaleType(ScaleType.FIT_XY);
			setBackgroundColor(0x5500);
			setImageBitmap(bmp);
			setLayoutParams((FrameLayout.LayoutParams)getLayoutParams());			
			
			if(bmp == null){
				GvNews.readyToDisplay = false;		
			}else{					
				final GvBannerId newBannerIdObj = bannerIdObj;
				this.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Context ctx = getContext();
						String url = newBannerIdObj.logUrl;
						if(url != null){
							GvUtils.log("Banner Click : "+url);
							
							// Here "close-pass" closes the strip with its slide rather than hiding
							// an overlay.
							if( url.contains("close-pass")){
								closeNewsBanner();
								GvMessageManager.shared().sendMessage(GvMessageManager.MSG_NEWS_CLICK_EVENT, url, 0, 0);
							}else{
								 GvUtils.openUrl(ctx,url+"?"+
										             GvNewsDataManager.shared().makeClickLogParam()+"&"+
										             "BANNER_ID="+newBannerIdObj.bannerId);
							}	
						}							
					}
				});
			}	
		}
	}
	

	/**
	 * FULL BACKGROUND
	 * 
	 *
	 */
	class FullBannerBackground extends FrameLayout{
		private BannerIdFullBannerView banner;
		public FullBannerBackground(Context context) {
			super(context);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			setBackgroundColor(0x99000000);
			setFocusableInTouchMode(true);
			setLayoutParams(flp);
			banner = new BannerIdFullBannerView(getContext());
			banner.setBackgroundColor(Color.TRANSPARENT);
			addView(banner, banner.getLayoutParams());
		}

		public void load(){
			banner.load();
		}

		/**
		 * Consumes every touch that reaches it, so taps outside the panel do not pass to views
		 * underneath.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return true;
		}

		public void release(){
			if(banner != null){
				banner.release();
				banner = null;
			}
		}

		/**
		 * Also removes the image children, so a later load must add them again, which it does.
		 */
		public void stopFullFlipper() {
			if(banner != null && banner.fullFlipper != null){
				banner.fullFlipper.stopFlipping();
				banner.fullFlipper.removeAllViews();
			}
		}
	}
		
		
	/**
	 * BANNER ID WEB VIEW 
	 * 
	 *
	 */
	
	class BannerIdWebView extends WebView {
		private GvBannerId currentBannerIdObj;
		private int idSize;
		private static final String ENPERCENT = "&";
		private StringBuffer sbuffer;
		private Context mContext;
		private static final String KEY_BANNERID = "BANNER_ID=";
		
		public BannerIdWebView(Context context){
			super(context);
			mContext = context;
			getSettings().setJavaScriptEnabled(true);
			setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
			setWebViewClient();
			setBackgroundColor(0x00000000);
			setId(addressId);
			this.setOnTouchListener(new  View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}

					return false;
				}
			});
		}
		
		/**
		 * Remembers the banner so page-finished and link handlers can tag it.
		 */
		public void loadFullBanner(GvBannerId bannerIdObj){
			currentBannerIdObj = bannerIdObj;
			loadUrl(currentBannerIdObj.url);
		}
				
		/**
		 * Page start shows the parent panel's spinner and page finish hides it, then counts an
		 * impression and stores the id. Both cast getParent(), so the view must sit directly in a
		 * BannerIdFullBannerView.
		 */
		boolean setWebViewClient(){
			setWebViewClient(new WebViewClient(){
				ProgressDialog dialog = new ProgressDialog(getContext());
				@Override
				public void onPageFinished(WebView view, String url) {
					((BannerIdFullBannerView)(getParent())).hideProgress();
					if(currentBannerIdObj != null){
						currentBannerIdObj.increaseImpression();
						GvNewsDataManager.shared().saveStringData(addressId+"lastBannerId",  currentBannerIdObj.bannerId);
					}
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					System.out.println("+-------------------------------");
					System.out.println("|\t"+"onPageStarted  url: "+ " "+url);
					System.out.println("+-------------------------------");

					if(dialog != null){
						((BannerIdFullBannerView)(getParent())).showProgress();
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Handle the error
					Toast.makeText(mContext, "Oh no! " + description, Toast.LENGTH_SHORT).show();
					// A load error hides the whole address view, not just the overlay.
					hide();
				}

				// Returns true for every link, so none loads inside the WebView. "close-pass"
				// reports the click and hides the overlay after GvNews.fullBannerCloseDelay ms;
				// other links open outside with "&BANNER_ID="+id and the click log params
				// appended, using a buffer cleared before each use.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					if( url.contains("close-pass")){
						GvMessageManager.shared().sendMessage(GvMessageManager.MSG_NEWS_CLICK_EVENT, url, 0, 0);
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								hideFullBanner();
							}
						}, GvNews.fullBannerCloseDelay);
					}else if(currentBannerIdObj != null){
						if (sbuffer == null)
							sbuffer = new StringBuffer();
						
						sbuffer.length();
						sbuffer.delete(0, sbuffer.length());
						sbuffer.append(url);
						sbuffer.append(ENPERCENT).append(KEY_BANNERID).append(currentBannerIdObj.bannerId);
						sbuffer.append(ENPERCENT).append(GvNewsDataManager.shared().makeClickLogParam());
						
						GvUtils.openUrl(getContext(),sbuffer.toString());
					}            
					return true;
				}
			});

			setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
				}
			});
			return true;
		}
	}
}
