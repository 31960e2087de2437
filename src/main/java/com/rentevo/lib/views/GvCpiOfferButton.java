/*
 * Builds a clickable image button, 138 by 49 dip, pinned to the top-right corner of a FrameLayout
 * parent and 100 dip below its top edge. Its background is the "more_zen_points" drawable
 * requested from GvDataManager, and sizes become pixels through getPxFromDip before the layout
 * params are built.
 */
package com.rentevo.lib.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.rentevo.lib.manager.GvDataManager;

public class GvCpiOfferButton extends ImageButton {
	
	/**
	 * Constructor
	 * @param c
	 */
	public GvCpiOfferButton(Context c) {
		super(c);
		/*********************
		* init view
		**********************/		
		FrameLayout.LayoutParams prm = new FrameLayout.LayoutParams(getPxFromDip(138),getPxFromDip(49));
		prm.gravity = Gravity.RIGHT|Gravity.TOP;
		prm.topMargin = getPxFromDip(100);
		/*********************
		* drawable & layout setup
		**********************/		
		this.setLayoutParams(prm);		
		this.setBackgroundDrawable(GvDataManager.shared().getDrawable("more_zen_points"));
		this.setClickable(true);
		// Starts hidden, so the code that adds it must make it visible later.
		this.setVisibility(View.INVISIBLE);
	}
	
	/************************************************
	 * Converts DIP (Density Independent Pixel) to PX
	 * @param dip
	 * @return
	 */
	public int getPxFromDip(int dip) {
		DisplayMetrics dMetrics =getResources().getDisplayMetrics();
		// applyDimension multiplies by the screen density and the cast truncates, e.g. 138 dip at
		// density 1.5 gives 207 px.
		int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, dMetrics);
		return px;
	}
}
