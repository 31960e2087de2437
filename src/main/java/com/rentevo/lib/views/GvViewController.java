package com.rentevo.lib.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Singleton holding the main overlay frame; views added here are later found by the ids below
 * through findViewById.
 */
public class GvViewController {
	
	public static  final	int	CPI_OFFER_BUTTON	=1;
	public static  final	int	GV_LOGO				= 301;

	public static  final	int	NEWS_TEXT_IMAGE		= 202;

	public static  final	int	NEWS_POS_FULL		= -1;
	public static  final	int	NEWS_POS_TOPDOWN	= 0;
	public static  final	int	NEWS_POS_BOTTOMUP	= 1;
	
	// body
	private static GvViewController _instance = null;
	private GvMainFrame mainViewGroup = null;

	// Singleton
	public static GvViewController shared() {
		if( _instance == null) {
			_instance = new GvViewController();			
		}
		return _instance;
	}
	
	/**
	 * initialize
	 */
	public void initialize(Activity pActivity){
		// Everything else needs this first; until it runs, mainViewGroup is null and
		// addBannerAddressId or addToTargetViewGroup would throw.
		mainViewGroup = new GvMainFrame(pActivity);
		
		GvCpiOfferButton offerButton = new GvCpiOfferButton(pActivity);
		offerButton.setId(CPI_OFFER_BUTTON);
		mainViewGroup.addView(offerButton,offerButton.getLayoutParams()); // for CPI OFFER BUTTON
		
		// Added after the offer button, so the logo draws above it within the frame.
		GvLogoFrame gvLogoFrame = new GvLogoFrame(pActivity);
		gvLogoFrame.setId(GV_LOGO);
		mainViewGroup.addView(gvLogoFrame, gvLogoFrame.getLayoutParams());
	}

	/**
	 * Add a view of associated Address Id.
	 * @param pActivity
	 * @param piPosition
	 * @param pType
	 * @param piAddrId
	 *  Address Id가 존재하는 경우
	 */
	public void addBannerAddressId(Activity pActivity, int piPosition, int pType, int piAddrId) {
		GvNewsAddressView 	addressBanner 	= null;

		addressBanner = new GvNewsAddressView(pActivity, piPosition, pType, piAddrId);

		// register as child
		mainViewGroup.addView(addressBanner, addressBanner.getLayoutParams());
	}
	
	public void addToTargetViewGroup(ViewGroup paTargetViewGroup) {
		paTargetViewGroup.addView(mainViewGroup, mainViewGroup.getLayoutParams());
	}

	/**
	 * Add view on main frame
	 * @param proot unused
	 * @param paView
	 */
	public void addView(int proot, View paView) {		
		if(mainViewGroup != null){
			mainViewGroup.addView(paView , paView.getLayoutParams());
		}		
	}
	
	/**
	 * Get View
	 * @param piId
	 * @return
	 */
	public View getView(int piId) {
		if( mainViewGroup == null)
			return null;
		
		return mainViewGroup.findViewById(piId);
	}
	
	/**
	 * rentevo logo 화면을 종료한다.
	 */
	public void hideRentevoLogo() {
		// The view with id GV_LOGO must be a GvLogoFrame, or this cast throws.
		GvLogoFrame logo = (GvLogoFrame) getView(GV_LOGO);
		if(logo != null) {
			logo.hide();
		}
	}
	
	public void hideViewById(int paViewID) {
		View view = getView(paViewID);
		if( view != null) {
			view.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * reset All Variable.
	 */
	public void releaseAll(){
		// Only drops the singleton; the next shared() call returns a controller with no main frame
		// until initialize runs again.
		_instance = null;
	}
	
	/**
	 * rentevo Logo 화면을 show 해줌
	 */
	public void showRentevoLogo(int resId) {
		GvLogoFrame logo = (GvLogoFrame) getView(GV_LOGO);
		if(logo != null) {
			logo.show(resId);
		}
	}
	
	public void showViewById(int paViewID) {
		View view = getView(paViewID);
		if( view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	// inner class

	class GvMainFrame extends FrameLayout{
		public GvMainFrame(Context c) {
			super(c);
			/*********************
			 * init view
			 **********************/
			FrameLayout.LayoutParams prmLayout = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			/*********************
			 * drawable & layout setup
			 **********************/		
			this.setLayoutParams(prmLayout);
			this.setVisibility(View.VISIBLE);
			this.setBackgroundColor(Color.TRANSPARENT);			
		}
		
		/************************************************
		 * Converts DIP (Density Independent Pixel) to PX
		 * @param dip
		 * @return
		 */
		public int getPxFromDip(int dip) {
			DisplayMetrics dMetrics =getResources().getDisplayMetrics();
			int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, dMetrics);
			return px;
		}
	}
}
