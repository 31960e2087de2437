/*
 * Shows a full-screen notice or update popup whose title, body text, mode and link come from the
 * launching intent's extras. onCreate measures the display and stores an orientation-dependent
 * screen width and reference width (scaleBase), then builds the whole view tree once. onStart
 * attaches that view as the content. Every size passes through getRatioPx, so the layout scales
 * with the current screen width. Each button ends the activity through closeActivity, and the
 * update button also opens the target URL.
 */
package com.rentevo.lib.news;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.utils.GvUtils;

public class GvInterstitialActivity extends Activity{
	GvFullScreenView popview;
	FrameLayout backgroundImageLayout;

	private String isUpdate; // "1" 인 경우 확인 버튼만 표시, 그 외에는 업데이트/취소 버튼 표시
	private String name;
	private String description;
	private String targetUrl;
	
	FrameLayout.LayoutParams backGroundParam;
	
	private int rotation; 
	/**
	 * Reference width in design units: 800 in landscape and 480 otherwise, set in onCreate.
	 * getRatioPx divides by it, so it must be assigned before any view is sized; its default of 0
	 * would make that integer division throw.
	 */
	private static int scaleBase;
	
	
	/**
	 * Public static defaults that onCreate overwrites with measured pixels; screenWidth is the
	 * numerator of every scaled size.
	 */
	public static int screenWidth = 400;
	public static int screenHeight = 240;

	private final String POPUP_TYPE1 = "1";
	private final String POPUP_TYPE2 = "2";

	/**
	 * Every button in the popup ends here, so the caller always sees result code 11119 whichever
	 * button was pressed.
	 */
	public void closeActivity(){
		setResult(11119);
		finish();
	}

	/**
	 * Converts a design-unit size to pixels in proportion to the screen width, truncating toward
	 * zero; for example a 1080-pixel-wide portrait screen with scaleBase 480 turns 92 into
	 * 92*1080/480 = 207 px.
	 */
	public int getRatioPx(float size){
		return (int)((size * screenWidth)/ scaleBase);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The launcher must supply extras; a null bundle would fail on the first getString, and
		// IS_UPDATE is later compared with equals, so it must not be null either.
		Bundle b = getIntent().getExtras();
		isUpdate = b.getString("IS_UPDATE");
		name = b.getString("NAME");
		description = b.getString("DESCRIPTION");
		targetUrl = b.getString("TARGET_URL");

		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		rotation= this.getWindowManager().getDefaultDisplay().getRotation();
		
		
		// Rotation 90 or 270 takes the larger dimension as the width; otherwise the smaller one is
		// used. For example, 1920x1080 reported at ROTATION_90 gives width 1920, height 1080 and
		// scaleBase 800, while a 1080x1920 portrait report gives width 1080 and scaleBase 480.
		if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 ){
			if(displayMetrics.widthPixels > displayMetrics.heightPixels){
				screenWidth = displayMetrics.widthPixels;
				screenHeight = displayMetrics.heightPixels;		
			}else{
				screenWidth = displayMetrics.heightPixels;
				screenHeight = displayMetrics.widthPixels;
			} 
			scaleBase = 800;
		}else{
			if(displayMetrics.widthPixels < displayMetrics.heightPixels){
				screenWidth = displayMetrics.widthPixels;
				screenHeight = displayMetrics.heightPixels;		
			}else{
				screenWidth = displayMetrics.heightPixels;
				screenHeight = displayMetrics.widthPixels;
			} 
			
			scaleBase = 480;
		}
		
		 
		// Built last because its constructor reads the scaled sizes and the extras stored above.
		popview = new GvFullScreenView(this);
	}

	/**
	 * Returning true for both volume keys consumes them, so they do not reach the superclass
	 * handling while the popup is shown; all other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result = false;

		switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_DOWN : result = true; break;
		case KeyEvent.KEYCODE_VOLUME_UP : result = true; break;

		default : result = super.onKeyDown(keyCode, event);
		}		
		return result;
	}

	@Override
	protected void onStart(){
		super.onStart();
		// Runs on every start, but it reattaches the single view built in onCreate rather than
		// building a new one.
		setContentView(popview);
	}



	/**
	 * White frame holding a vertical column: a header band 92 units tall with a 186x66 logo, then
	 * the message area, then the button bar added by setMessageView.
	 */
	class GvFullScreenView extends FrameLayout{
		private LinearLayout fullPopupLayout;

		public GvFullScreenView(Context cxt) {
			super(cxt);			
			LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			param.gravity = Gravity.TOP | Gravity.LEFT;
			this.setPadding(0,0 ,0,0);
			this.setBackgroundColor(Color.WHITE);


			fullPopupLayout = new LinearLayout(cxt);			
			param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			param.gravity = Gravity.CENTER;
			fullPopupLayout.setOrientation(LinearLayout.VERTICAL);
			fullPopupLayout.setBackgroundColor(Color.TRANSPARENT);

			FrameLayout topDescBorder = new FrameLayout(cxt);					
			FrameLayout.LayoutParams cntLayoutparam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			topDescBorder.setLayoutParams(cntLayoutparam);
			ImageView topBorder = new ImageView(cxt);
			// Like every size here, 92 is a design unit scaled by screen width through
			// getPxFromDip, not a density-independent pixel.
			FrameLayout.LayoutParams borderParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(92));
			borderParam.gravity = Gravity.TOP | Gravity.LEFT;
			topBorder.setLayoutParams(borderParam);
			topBorder.setBackgroundDrawable(GvDataManager.shared().getDrawable("auth_bg"));
			topDescBorder.addView(topBorder);

			ImageView logo = new ImageView(cxt);			
			FrameLayout.LayoutParams logoParam = new FrameLayout.LayoutParams(getPxFromDip(186)
					,getPxFromDip(66));
			logoParam.topMargin = getPxFromDip(8);
			logo.setLayoutParams(logoParam);			
			logo.setBackgroundDrawable(GvDataManager.shared().getDrawable("auth_ci"));
			topDescBorder.addView(logo);

			fullPopupLayout.addView(topDescBorder);
			addView(fullPopupLayout);			 

			// Must run after the header is added, because children of the vertical column stack in
			// insertion order.
			setMessageView(cxt);
		}

		/**
		 * 메시지 영역과 버튼 영역 생성
		 * 
		 */
		private void setMessageView(Context cxt){

			FrameLayout descBorder = new FrameLayout(cxt);				
			LinearLayout.LayoutParams descBorderParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Weight 1 lets the message area take all height left between the header and the fixed
			// 118-unit button bar.
			descBorderParam.weight = 1;			
			LinearLayout middleDescLayout;

			descBorder.setLayoutParams(descBorderParam);
			descBorder.setBackgroundColor(Color.TRANSPARENT);

			middleDescLayout = new LinearLayout(cxt);					
			FrameLayout.LayoutParams cntLayoutparam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cntLayoutparam.gravity = Gravity.CENTER; 
			cntLayoutparam.topMargin = getPxFromDip(20);
			cntLayoutparam.bottomMargin = getPxFromDip(20);
			cntLayoutparam.leftMargin = getPxFromDip(40);
			cntLayoutparam.rightMargin = getPxFromDip(40);

			middleDescLayout.setOrientation(LinearLayout.VERTICAL);
			middleDescLayout.setBackgroundColor(Color.TRANSPARENT);

			FrameLayout updateDescBorder = new FrameLayout(cxt);					
			FrameLayout.LayoutParams updateDescBorderParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			updateDescBorder.setBackgroundColor(Color.TRANSPARENT);
			updateDescBorder.setLayoutParams(updateDescBorderParam);
			updateDescBorder.setPadding(0, 0, 0, getPxFromDip(8));

			TextView title = new TextView(cxt);
			FrameLayout.LayoutParams updatetitleParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			updatetitleParam.gravity = Gravity.CENTER;
			title.setLayoutParams(updatetitleParam);
			title.setText(name);
			title.setTextColor(Color.BLACK);
			title.setTextSize(21);

			updateDescBorder.addView(title);
			middleDescLayout.addView(updateDescBorder);

			ScrollView scorllview = new ScrollView(cxt);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The weighted ScrollView lets a long description scroll while the title above it
			// stays in place.
			param.weight = 1;
			scorllview.setLayoutParams(param);

			FrameLayout messageContainer = new FrameLayout(cxt);	
			messageContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			messageContainer.setBackgroundColor(Color.TRANSPARENT);

			TextView descTextView = new TextView(cxt);
			FrameLayout.LayoutParams descTextViewParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			descTextViewParam.gravity = Gravity.CENTER; 
			descTextView.setLayoutParams(descTextViewParam);
			descTextView.setTextColor(0xFF616161);
			descTextView.setTextSize(13); 
			descTextView.setBackgroundColor(Color.TRANSPARENT);			
			descTextView.setPadding(getPxFromDip(8), getPxFromDip(10), getPxFromDip(5), 0);
			descTextView.setGravity(Gravity.CENTER);
			descTextView.setText(description);

			messageContainer.addView(descTextView);			
			scorllview.addView(messageContainer);		

			middleDescLayout.addView(scorllview, param);
			descBorder.addView(middleDescLayout, cntLayoutparam);			 
			fullPopupLayout.addView(descBorder, descBorderParam);

			FrameLayout buttonlayout = new FrameLayout(cxt);				
			FrameLayout.LayoutParams buttonlayoutParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(118));
			buttonlayoutParam.gravity = Gravity.CENTER;
			buttonlayout.setLayoutParams(buttonlayoutParam);

			//공지일 경우
			if(isUpdate.equals(POPUP_TYPE1)){
				Drawable confirm = GvDataManager.shared().getDrawable("popup_b_ok");
				Drawable confirmOver = GvDataManager.shared().getDrawable("popup_b_ok_over");
				StateListDrawable popupButtonState = new StateListDrawable();
				// The pressed state is added first because a StateListDrawable uses the first
				// matching entry, and the empty state set matches everything.
				popupButtonState.addState(new int[] { android.R.attr.state_pressed }, confirmOver);
				popupButtonState.addState(new int[] {}, confirm);

				Button confirmButton = new Button(cxt);
				FrameLayout.LayoutParams confirmButtonParam = new FrameLayout.LayoutParams(getPxFromDip(246),getPxFromDip(65));
				confirmButtonParam.gravity = Gravity.CENTER;
				confirmButton.setLayoutParams(confirmButtonParam);
				confirmButton.setBackgroundDrawable(popupButtonState);
				confirmButton.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						closeActivity();
					}
				});

				buttonlayout.addView(confirmButton, confirmButton.getLayoutParams());
				fullPopupLayout.addView(buttonlayout);
			} else {	//업데이트인경우			 
				Drawable update = GvDataManager.shared().getDrawable("popup_b_update");
				Drawable updateOver = GvDataManager.shared().getDrawable("popup_b_update_over");
				StateListDrawable popupButtonState = new StateListDrawable();
				popupButtonState.addState(new int[] { android.R.attr.state_pressed }, updateOver);
				popupButtonState.addState(new int[] {}, update);

				Button updateButton = new Button(cxt);
				FrameLayout.LayoutParams updateButtonParam = new FrameLayout.LayoutParams(getPxFromDip(246),getPxFromDip(65));
				updateButtonParam.gravity = Gravity.CENTER;
				// With centered gravity, FrameLayout adds leftMargin and subtracts rightMargin
				// from the centered position. The 246-wide update button moves 77 units right and
				// spans roughly -46 to +200 from center, while the 135-wide cancel button moves
				// 123 left and spans about -190 to -56, so they sit side by side.
				updateButtonParam.leftMargin = getPxFromDip(77);
				updateButton.setLayoutParams(updateButtonParam);
				updateButton.setBackgroundDrawable(popupButtonState);
				updateButton.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// finish only schedules teardown, so the URL is still opened with this
						// view's context after closeActivity returns.
						closeActivity();
						GvUtils.openUrl(getContext(),targetUrl);
					}
				});

				Drawable cancle = GvDataManager.shared().getDrawable("popup_b_cancle");
				Drawable cancleOver = GvDataManager.shared().getDrawable("popup_b_cancle_over");
				StateListDrawable cancleButtonState = new StateListDrawable();
				cancleButtonState.addState(new int[] { android.R.attr.state_pressed }, cancleOver);
				cancleButtonState.addState(new int[] {}, cancle);

				Button cancleButton = new Button(cxt);
				FrameLayout.LayoutParams cancleButtonParam = new FrameLayout.LayoutParams(getPxFromDip(135),getPxFromDip(65));
				cancleButtonParam.gravity = Gravity.CENTER;
				cancleButtonParam.rightMargin = getPxFromDip(123);
				cancleButton.setLayoutParams(cancleButtonParam);
				cancleButton.setBackgroundDrawable(cancleButtonState);
				cancleButton.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						closeActivity();
					}
				});


				buttonlayout.addView(updateButton, updateButton.getLayoutParams());
				buttonlayout.addView(cancleButton, cancleButton.getLayoutParams());
				fullPopupLayout.addView(buttonlayout);
			}
		}

		/**
		 * Multiplies by display density and rounds half up, so 10 at density 2.0 gives 20.
		 */
		public float convertPixelsToDp(float px) {
			Resources resources = getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			float dp = (int)(px * metrics.density + 0.5f);		
			return dp;		 
		}

		/**
		 * Delegates to the outer getRatioPx, so the result depends on screen width and scaleBase,
		 * not on display density.
		 */
		public int getPxFromDip(float dip){   
			return  getRatioPx(dip);
		}
	}
}
