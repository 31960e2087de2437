/*
 * Builds a clickable image button, 169 by 46 dip, at the top-right of a FrameLayout parent with
 * the "bi_button" drawable from GvDataManager as background. Unlike the offer button it is visible
 * from construction.
 */
package com.rentevo.lib.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.rentevo.lib.manager.GvDataManager;

public class GvLiveButton extends ImageButton {
	
	/**
	 * Constructor
	 * @param c
	 */
	public GvLiveButton(Context c) {
		super(c);

		/*********************
		* init view
		**********************/			
		FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(getPxFromDip(169),getPxFromDip(46));
		btnParams.gravity = Gravity.RIGHT|Gravity.TOP;
		// The margin applies on the right side, the same side as the gravity, so it keeps the
		// button 20 dip in from the parent's right edge.
		btnParams.rightMargin = getPxFromDip(20);
		
		/*********************
		* drawable & layout setup
		**********************/		
		this.setLayoutParams(btnParams);
		this.setBackgroundDrawable(GvDataManager.shared().getDrawable("bi_button"));
		this.setClickable(true);
	}
	
	/************************************************
	 * Converts DIP (Density Independent Pixel) to PX
	 * @param dip
	 * @return
	 */	
	public int getPxFromDip(int dip) {
		DisplayMetrics dMetrics =getResources().getDisplayMetrics();
		// The float from applyDimension is truncated toward zero, e.g. 46 dip at density 2.625
		// gives 120.75, stored as 120 px.
		int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, dMetrics);
		return px;
	}
}
