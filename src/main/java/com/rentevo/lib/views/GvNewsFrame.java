package com.rentevo.lib.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.rentevo.lib.GvActivity;

/**
 * Banner container; bannerType 2 gives a strip 160dip high, and any other value fills the parent.
 */
public class GvNewsFrame extends FrameLayout {
	public boolean needToDisplay;
	public int bannerType;
	
	/**
	 * Constructor 
	 * setType : 2 - Text&Image (160dip high), otherwise full screen
	 * @param c
	 * @param setType
	 */
	public GvNewsFrame(Context c, int setType) {
		super(c);
		
		/*********************
		* init view
		**********************/
		bannerType = setType;
		FrameLayout.LayoutParams prm = null;
		
		if (bannerType == 2){
			prm = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, 
					getPxFromDip(160.0f));
		} else {
			prm = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, 
					FrameLayout.LayoutParams.FILL_PARENT);
		}

		/*********************
		* drawable & layout setup
		**********************/		
		this.setLayoutParams(prm);
		this.setVisibility(View.INVISIBLE);
		this.setBackgroundColor(0xFF0000);
	}
	
	/************************************************
	 * Converts DIP (Density Independent Pixel) to PX
	 * @param dip
	 * @return
	 */
	public int getPxFromDip(float dip) {
		// Uses the activity's ratio conversion rather than display density, unlike the button
		// views.
		return GvActivity.getRatioPx(dip);
	}	
}
