/*
 * Creates a 400 by 50 dip frame, centred horizontally at the top of a FrameLayout parent and
 * backed by the "live_login_base" drawable from GvDataManager. It starts INVISIBLE, so it keeps
 * its layout space but draws nothing until a caller makes it visible.
 */
package com.rentevo.lib.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.rentevo.lib.manager.GvDataManager;

public class GvLiveWelcomBackView extends FrameLayout {

	public GvLiveWelcomBackView(Context c) {
		super(c);

		/*********************
		 * init view
		 **********************/
		FrameLayout.LayoutParams prm = new FrameLayout.LayoutParams(getPxFromDip(400), getPxFromDip(50));
		prm.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;

		/*********************
		 * drawable & layout setup
		 **********************/
		this.setLayoutParams(prm);
		this.setVisibility(View.INVISIBLE);
		this.setBackgroundDrawable(GvDataManager.shared().getDrawable("live_login_base"));
	}

	/************************************************
	 * Converts DIP (Density Independent Pixel) to PX
	 * 
	 * @param dip
	 * @return
	 */
	public int getPxFromDip(int dip) {
		DisplayMetrics dMetrics = getResources().getDisplayMetrics();
		// Works inside the constructor because super(c) has already supplied the resources, e.g.
		// 400 dip at density 3.0 gives 1200 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, dMetrics);
		return px;
	}
}
