package com.rentevo.lib.news;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvNewsAddressView;
import com.rentevo.lib.views.GvViewController;

/**
 * Rentevo News API.
 *
 */
public class GvNews {

	public static final int NEWS_TYPE_FULL = 1;
	public static final int NEWS_TYPE_NORMAL = 2;
	
	static final char[] ns_data = {};
	static final char[] nsr_data = {}; 
	
	public static final String NEWS_ANDROID = "1";
	private static int currentAddresId;
	
	public static int fullBannerCloseDelay = 100;
	
	public static boolean readyToDisplay = false;
	
	/**
	 * Connect to the server.
	 * @param context
	 */
	public static void connect(Context context, String siteId, String siteKey, String userId, String userKey) { 
		
		readyToDisplay = false;
		
		GvNewsDataManager.shared().initialize(context,siteId, siteKey, userId, userKey);		
		GvNewsDataManager.shared().setImpressionLog(GvNewsDataManager.shared().loadStringData("totalImpressions"));

		new GvNewsNet().execute(new String[]{"NEWS_CONNECT"});
	}
	
	/**
	 * This function must be called at onResume of activity class.
	 */
	public static void onResume(){
	}
	
	/**
	 * This function must be called at onPause or onDestory of activity class.
	 * The impression log data is prepared here.
	 */
	public static void endSession(){
		GvUtils.log("!!!!!!!!!!!!!!!!!!!!!!!!");
		GvUtils.log("!! GvNews endSession ");
		GvUtils.log("!!!!!!!!!!!!!!!!!!!!!!!!");
		
		GvBannerManager.shared().makeImpressionLogData();		
	}
	
	/**
	 * Adjust the news button position.
	 * @param adressId
	 * @param pixel
	 */
	public static void adjustNewsButtonPositionFromLeft(int adressId,int pixel){
		GvNewsAddressView addressView = (GvNewsAddressView)GvViewController.shared().getView(adressId);
		if (addressView != null)
			addressView.changeButtonPosition(pixel);
	}
	
	/**
	 * The Activity is ready to display News banners
	 * @param value
	 */
	public static void readyToDisplay(boolean value){
		GvNews.readyToDisplay = value;
		
		if(currentAddresId != 0){
			GvNewsAddressView view = (GvNewsAddressView)GvViewController.shared().getView(currentAddresId);
			
			if(view != null){
				view.show();
			}
		}
	}

	

	
	/**
	 * In this activity, Display Banner Ad
	 * 
	 * @param adressId
	 * @param bannerType
	 * NEWS_TYPE_FULL = 1
	 * NEWS_TYPE_NORMAL = 2
	 * @param gravity
	 */
	public static void addNewsBannerAddressId(Activity activity, int adressId, int bannerType, int gravity){
	
		GvViewController.shared().addBannerAddressId(activity, adressId, bannerType, gravity);		
		
	}
	
	
	/**
	 * Display a News banner on a specific position.
	 * @param adressId
	 */
	public static void showNewsBanner(int adressId)
	{

		GvUtils.log("!!!!!!!!!!!!!!!!!!!!!!!!");
		GvUtils.log("!! showNewsBanner "+adressId);
		GvUtils.log("!!!!!!!!!!!!!!!!!!!!!!!!");		
		
		currentAddresId = adressId;
		
		GvNewsAddressView view = (GvNewsAddressView)GvViewController.shared().getView(adressId);		
		
		if(view != null){
			view.show();
		}						
		
	}
	
	/**
	 * Hide On-Going News Banner
	 * @param adressId
	 */
	public static void hideNewsBanner(int adressId)
	{
		currentAddresId = 0;
		
		GvNewsAddressView view = (GvNewsAddressView)GvViewController.shared().getView(adressId);
		
		if(view != null){
			view.hide();
		}
	}
	
	/**
	 * Hide On-Going All News Banners
	 */
	public static void hideAllNewsBanners(){
		if(GvBannerManager.shared().bannerAddressIdNames != null){
			int size = GvBannerManager.shared().bannerAddressIdNames.length;

			for(int i=0;i<size;i++){
				int addressId = Integer.parseInt(GvBannerManager.shared().bannerAddressIdNames[i]);
				GvNewsAddressView view = (GvNewsAddressView)GvViewController.shared().getView(addressId);
				
				if(view != null){
					view.hide();
				}				
			}						
		}
	}	
	
	/**
	 * releasing banner resource
	 */
	public static void release(){
		
		if(GvBannerManager.shared().bannerAddressIdNames != null){
			int size = GvBannerManager.shared().bannerAddressIdNames.length;

			for(int i=0;i<size;i++){
				int addressId = Integer.parseInt(GvBannerManager.shared().bannerAddressIdNames[i]);
				GvNewsAddressView view = (GvNewsAddressView)GvViewController.shared().getView(addressId);
				
				if(view != null){
					view.release();
				}				
			}						
		}
		
		GvBannerManager.shared().release();
		
	}
	
	/**
	 * Check if the News banner for a specified address ID is visible.
	 * @param adressId
	 * @return True if the news banner for an ID is shown and visible.
	 */
	public static boolean isNewsBannerVisible(int adressId){
		GvNewsAddressView view = (GvNewsAddressView)GvViewController.shared().getView(adressId);
		
		boolean display = false;
		
		if(view !=null){
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
			
			if(params.bottomMargin == 0 && view.getVisibility() == View.VISIBLE){
				display = true;
			}else{
				display = false;
			}
			
			return display;
			
		}else{
			return false;
		}
		
	}	
}
