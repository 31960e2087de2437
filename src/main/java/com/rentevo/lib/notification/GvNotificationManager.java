/*
 * Builds and posts a system notification from a push Intent's string and int extras.
 * showNotification reads those extras, settles on a notification id and a view style, and fetches
 * the large-icon and banner bitmaps by URL through GvBitmapManager. With a caller-supplied
 * RemoteViews it fills that layout into a legacy Notification. Otherwise it switches on the style
 * to one of the get*Style builders, which fall back to getDefaultNotification when their extra
 * content is missing. The result is posted under the chosen id with a tap intent, a vibration
 * pattern, a sound and auto-cancel, and a push type of 2 also starts the app's PushActivity with
 * the same extras. shared() lazily creates one instance and dispose() drops it, while notiCount is
 * static and shared by every call.
 */
package com.rentevo.lib.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.rentevo.lib.bitmap.GvBitmapManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class GvNotificationManager 
{
	/**
	 * Lazily created by shared(); after dispose() the next shared() call builds a fresh instance.
	 */
	private static GvNotificationManager mInstance;
	private static final String TAG = "#GvLib##";
	/**
	 * Starts at 0 and is incremented exactly once per showNotification call; it supplies ids when
	 * the push gives none or an unusable one.
	 */
	private static int notiCount;
	
	/**
	 * Matched against the parsed viewStyle extra in showNotification's switch; VIEW_STYLE_OLD has
	 * no case of its own and so reaches the default branch.
	 */
	public static final int VIEW_STYLE_DEFAULT = 1;
	public static final int VIEW_STYLE_BIG_PICTURE = 2;
	public static final int VIEW_STYLE_BIG_TEXT = 3;
	public static final int VIEW_STYLE_INBOX = 4;
	public static final int VIEW_STYLE_OLD = 5;
	
	/**
	 * Width and height in pixels passed to the bitmap decoder for the large icon.
	 */
	public static final int LARGE_ICON_SIZE = 82;
	
	
	/**
	 * Extra keys shared with GvPushActivity; the string values are the names the push payload must
	 * use, not the constant names.
	 */
	public static final String KEY_NOTIFICATION_TYPE = "pushtype";
	public static final String KEY_NOTIFICATION_ID = "gvNotificationId";
	public static final String KEY_ICON_ID = "iconId";
	public static final String KEY_CONTENT_TITLE = "sender";
	public static final String KEY_CONTENT_TEXT = "msg";
	
	public static final String KEY_BIG_CONTENT_TITLE = "bigContentTitle";
	public static final String KEY_BIG_SUMMARY_TEXT = "bigSummaryText";
	
	public static final String KEY_BIG_TEXT = "bigContentText";
	
	public static final String KEY_BIG_IMAGE_URL = "bigImageUrl";
		
	public static final String KEY_BIG_INBOX_JSON = "bigInboxJson";
	
	public static final String KEY_LARGE_ICON_URL = "largeIconUrl";
	public static final String KEY_CONTENT_INFO = "contentInfo";
	public static final String KEY_NOTI_VIEW_STYLE = "viewStyle";
	public static final String KEY_NOTI_SOUND_URI = "soundUri";
	
	public static final String KEY_ICON_LAYOUT_ID = "iconLayoutId";
	public static final String KEY_TICKER = "title";
	
	public static final String KEY_LEFT_BUTTON_TEXT = "leftbtn";
	public static final String KEY_RIGHT_BUTTON_TEXT = "rightbtn";
	
	public static final String KEY_POPUP_TIME = "popup_time";
	public static final String KEY_DISPLAY_TYPE = "display_type";
	public static final String KEY_INTENT_URI = "callback";
	
	public static final String KEY_NEWS_ADDRESS_ID = "addressId";
	public static final String KEY_ADDITIONAL_DATA = "addtionalData";
	
	public static final String KEY_BANNER_IMG = "banner_img";
    public static final String KEY_BANNER_LAYOUT_ID = "bannerLayoutId";
    public static final String KEY_MESSAGEBODY_LAYOUT_ID = "messageBodylayoutId";
    
    
	/**
	 * Only clears the static reference; the next shared() call creates a new instance.
	 */
	public static void dispose()
	{
		if( mInstance != null ){
			mInstance = null;
		}
	}
	
	public static GvNotificationManager shared(){
		
		if( mInstance == null ){
			mInstance = new GvNotificationManager();
		}		
		
		return mInstance;
	}
	
	/**
	 * Sets the common fields on the builder first; with no bigPicture it delegates to
	 * getDefaultNotification, which sets them again and also stamps the current time.
	 */
	public Notification getBigPictureStyle(Builder n, Bitmap largeIcon,  int smallIcon, String title, String contentText, String contentInfo, Bitmap bigPicture, String bigContentTitle, String summaryText){
		
		n.setSmallIcon(smallIcon);
		n.setLargeIcon(largeIcon);
		n.setContentTitle(title);
		n.setContentText(contentText);
		n.setContentInfo(contentInfo);
		
		if(bigPicture == null)	
			return getDefaultNotification(n, largeIcon, smallIcon, title, contentText, contentInfo);
		else{
			
			// BigPictureStyle and build() are API 16 calls; the class-level NewApi suppression
			// silences lint for them.
			Notification noti = new Notification.BigPictureStyle(n)
				.bigPicture(bigPicture)
				.setBigContentTitle(bigContentTitle)
				.setSummaryText(summaryText)
				.build();
			
			return noti;
		}
	}
	
	public Notification getBigTextStyle(Builder n, Bitmap largeIcon,  int smallIcon, String title, String contentText, String contentInfo, String bigText, String bigContentTitle, String summaryText){
		
		n.setSmallIcon(smallIcon);
		n.setLargeIcon(largeIcon);
		n.setContentTitle(title);
		n.setContentText(contentText);
		n.setContentInfo(contentInfo);
				
		String temp = contentText;
		
		// The expanded text replaces contentText only when it has at least 10 characters: "Short
		// news" (10) is used, while "Hi there" (8) leaves contentText as the expanded text.
		if( (bigText!=null) && ( bigText.length() >= 10)){
			temp = bigText;
		}
		
		Notification noti = new Notification.BigTextStyle(n)
			.bigText(temp)
			.setBigContentTitle(bigContentTitle)
			.setSummaryText(summaryText)
			.build();
	
		return noti;
	}
	
	/**
	 * The only builder path that sets the timestamp, and the only one that checks the SDK level:
	 * below API 16 it uses the deprecated getNotification() instead of build().
	 */
	public Notification getDefaultNotification(Builder n, Bitmap largeIcon,  int smallIcon, String title, String contentText, String contentInfo){
		
		n.setSmallIcon(smallIcon);
		n.setLargeIcon(largeIcon);
		n.setWhen(System.currentTimeMillis());
		
		n.setContentTitle(title);
		n.setContentText(contentText);
		n.setContentInfo(contentInfo);
		
		Notification noti = null;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			noti = n.getNotification(); 
		}else {
			noti = n.build();
		} 
		
		return noti;
	}
	
	
	/**
	 * A null list falls back to the default style; an empty list still yields an inbox
	 * notification with no lines.
	 */
	public Notification getInboxStyle(Builder n, Bitmap largeIcon,  int smallIcon, String title, String contentText, String contentInfo, List<String> bigInboxList, String bigContentTitle, String summaryText){
		
		n.setSmallIcon(smallIcon);
		n.setLargeIcon(largeIcon);
		n.setContentTitle(title);
		n.setContentText(contentText);
		n.setContentInfo(contentInfo);
		
		Notification noti = null;
		
		if( bigInboxList != null ){
			
			Notification.InboxStyle inboxStyle = new Notification.InboxStyle(n)
				.setBigContentTitle(bigContentTitle)
				.setSummaryText(summaryText)
				;
			
			for( String temp : bigInboxList ){
				inboxStyle.addLine(temp);
			}
			
			noti = inboxStyle.build();
		}else{
			noti = getDefaultNotification(n, largeIcon, smallIcon, title, contentText, contentInfo);
		}
		
		return noti;
	}
	
	/**
	 * Creates a notification through the legacy constructor with an empty ticker and the current
	 * time.
	 */
	public Notification getOldDefaultNotification(Bitmap largeIcon,  int smallIcon ){
		
		@SuppressWarnings("deprecation")
		Notification notif = new Notification(smallIcon, "", System.currentTimeMillis());
		
		Log.v( TAG, "+-------------------------------" );
		Log.v( TAG, "| GvNotificationResourceTask  getOldDefaultNotification" );
		Log.v( TAG, "| Notification is created " );
		Log.v( TAG, "+-------------------------------" );		
		
		return notif;
	}
	
	/**
	 * With a non-null resource the notification shows that custom layout; with null it is
	 * assembled through Notification.Builder according to the viewStyle extra.
	 */
	public void showNotification(Context context, Intent global, RemoteViews resource) {		

		String pushIcon = global.getStringExtra(KEY_LARGE_ICON_URL);
		String pushImage = global.getStringExtra(KEY_BIG_IMAGE_URL);
		String bannerImgUrl = global.getStringExtra(KEY_BANNER_IMG);
		
		boolean isBannerPush = false;
		String displayType = global.getStringExtra(KEY_DISPLAY_TYPE);
	    // Only the exact string "2" marks a banner push; any other value, or none, leaves it off.
	    if (displayType != null && displayType.equals("2")) {
	    	isBannerPush = true;
	    }
		
		// Missing int extras default to 0, which is then passed on as the icon or view id.
		int iconID = global.getIntExtra(KEY_ICON_ID, 0);
		int iconLayoutID = global.getIntExtra(KEY_ICON_LAYOUT_ID, 0);
		int bannerLayoutID = global.getIntExtra(KEY_BANNER_LAYOUT_ID, 0);
		
		
		Bitmap largeIcon = null;

		String key_viewStyle = global.getStringExtra(KEY_NOTI_VIEW_STYLE);
		String key_pushType = global.getStringExtra(KEY_NOTIFICATION_TYPE);
		String gvNotificationId = global.getStringExtra(KEY_NOTIFICATION_ID);
		
		// Without a usable id from the push, fall back to the running counter
		int _noitificationId = notiCount;
		notiCount += 1;
		
		// Trace: with notiCount at 5, an id of "42" gives 42; an id of "abc" first takes 5, the
		// counter becomes 6, and the parse failure takes 6.
		if( gvNotificationId != null ){
			try{
				_noitificationId = Integer.parseInt(gvNotificationId);
			}catch(NumberFormatException e) {			
				_noitificationId = notiCount;
				e.printStackTrace();
			}
		}
		
		// Catches a parsed "0" and an absent id while the counter was still 0: absent at count 0
		// gives id 0, the counter becomes 1, and 1 is used.
		if(_noitificationId == 0){
			_noitificationId = notiCount;
		}
		
		
		// The style is BIG_TEXT when the extra is absent or not a number.
		int pushType = VIEW_STYLE_BIG_TEXT;
		
		try{
			if( key_viewStyle != null ){
				pushType = Integer.parseInt(key_viewStyle);
			}else{
				pushType = VIEW_STYLE_BIG_TEXT;
			}
		}catch(NumberFormatException e) {
			pushType = VIEW_STYLE_BIG_TEXT;
			e.printStackTrace();
		}
		
		// The type is 0 when absent and 1 when unparsable; only 2 changes behaviour, by launching
		// PushActivity after posting.
		int notificationType = 0;
		
		try{
			if( key_pushType != null ){
				notificationType = Integer.parseInt(key_pushType);
			}else{
				notificationType = 0;
			}
		}catch(NumberFormatException e) {
			notificationType = 1;
			e.printStackTrace();
		}
					
		
		// URLs of 10 characters or fewer are treated as absent; the icon is decoded scaled to
		// 82x82.
		if( pushIcon != null  ){
			if( pushIcon.length() > 10 ){
				largeIcon = GvBitmapManager.shared().decodeScaledBitmapFromUrl(pushIcon, LARGE_ICON_SIZE, LARGE_ICON_SIZE);
			}
		}
		
		Bitmap bannerImgResource = null;	
		// Decoded at 800x120 for the banner slot of a custom layout; it is fetched even when the
		// push is not a banner push.
		if(bannerImgUrl != null && bannerImgUrl.length() > 10){
			bannerImgResource = GvBitmapManager.shared().decodeScaledBitmapFromUrl(bannerImgUrl, 800, 120);
		}
		
		// one pending intent a notification id, holding this push's extras
		PendingIntent contentIntent = PendingIntent.getActivity(context, _noitificationId, global, PendingIntent.FLAG_UPDATE_CURRENT);
	    Notification notif = null;
	    
	    // A supplied custom layout is shown through a legacy notification
	    if( resource != null ){

			Log.v( TAG, "+-------------------------------" );
			Log.v( TAG, "| showNotification Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN :" );
			Log.v( TAG, "+-------------------------------" );		
			
			// The iconID extra serves as the small icon, and the ticker is empty.
			notif = new Notification(iconID, "", System.currentTimeMillis());
			
			if( (resource != null) ){
				
				// A bitmap is written into the layout only when it is mutable; otherwise the
				// layout keeps its own image.
				if( (largeIcon != null) && (largeIcon.isMutable()) ){
				    resource.setImageViewBitmap(iconLayoutID, largeIcon);
				}
				
				// For a banner push with no usable banner bitmap, the banner view is hidden and
				// the message-body view shown in its place, rather than leaving an empty banner.
				if( isBannerPush ){
					if( (bannerImgResource != null) && (bannerImgResource.isMutable()) ){
						resource.setImageViewBitmap(bannerLayoutID, bannerImgResource);
					}else{
						Log.v( TAG, "+-------------------------------" );
						Log.v( TAG, "| Notification Banner Image is null" );
						Log.v( TAG, "+-------------------------------" );
						
						int bodyLayoutID = global.getIntExtra(KEY_MESSAGEBODY_LAYOUT_ID, 0);
						
						resource.setViewVisibility(bannerLayoutID, View.GONE);
						resource.setViewVisibility(bodyLayoutID, View.VISIBLE);
					}
				}
				 
				notif.contentView = resource;
			}	
			
		}else{
			
			Builder builder; 
								
			builder = new Notification.Builder(context); 
			
			String contentInfo = global.getStringExtra(KEY_CONTENT_INFO);
			
			String contentTitle = global.getStringExtra(KEY_CONTENT_TITLE);
			String contentText = global.getStringExtra(KEY_CONTENT_TEXT);
			
			
			String _bigContentTitle = global.getStringExtra(KEY_BIG_CONTENT_TITLE);
			String _bigContentText = global.getStringExtra(KEY_BIG_TEXT);
			String _summaryText = global.getStringExtra(KEY_BIG_SUMMARY_TEXT);
			
		    
			switch(pushType){
			case VIEW_STYLE_BIG_PICTURE:
				// The big image is decoded at 500x256 only for this style; a null result makes
				// getBigPictureStyle fall back to the default style.
				Bitmap pushBigImage = GvBitmapManager.shared().decodeScaledBitmapFromUrl(pushImage, 500, 256);
				notif = shared().getBigPictureStyle(builder, largeIcon, iconID, contentTitle, contentText, contentInfo, pushBigImage, _bigContentTitle, _summaryText);
				break;
				
			case VIEW_STYLE_BIG_TEXT:
				notif = shared().getBigTextStyle(builder, largeIcon, iconID, contentTitle, contentText, contentInfo, _bigContentText, _bigContentTitle, _summaryText);
				break;
				
			case VIEW_STYLE_INBOX:
				
				try {
					
					String inboxJson = global.getStringExtra(KEY_BIG_INBOX_JSON);
					// A missing extra goes through the same catch as malformed JSON, so either one
					// yields the default style.
					if (inboxJson == null) throw new JSONException("no inbox list");
					JSONArray array = new JSONArray( inboxJson );
					int length = array.length();
					List<String> inbox = new ArrayList<String>();
					
					for( int i=0; i<length; i++ )
					{
						inbox.add(array.getString(i));
					}	
					
					notif = shared().getInboxStyle(builder, largeIcon, iconID, contentTitle, contentText, contentInfo, inbox, _bigContentTitle, _summaryText);
					
				} catch (JSONException e) {
					
					notif = shared().getDefaultNotification(builder, largeIcon, iconID, contentTitle, contentText, contentInfo);
				}
				
				break;
			case VIEW_STYLE_DEFAULT:
			default:
				notif = shared().getDefaultNotification(builder, largeIcon, iconID, contentTitle, contentText, contentInfo);
				break;
			}
		}
	   
		// When no notification was produced, nothing is posted and PushActivity is not launched.
		if( notif == null ){
			Log.v( TAG, "+-------------------------------" );
			Log.v( TAG, "| GvNotificationResourceTask doInBackground" );
			Log.v( TAG, "| Notification notif is null" );
			Log.v( TAG, "+-------------------------------" );
		}else{
			
			notif.contentIntent = contentIntent;
		    // The pattern waits 100 ms, vibrates 250 ms, pauses 100 ms, then vibrates 500 ms.
		    notif.vibrate = new long[]{ 100,250,100,500 }; 
		    
		    String soundFile = global.getStringExtra(KEY_NOTI_SOUND_URI);
		    
		    // A sound URI longer than 15 characters is played; a shorter or absent one switches on
		    // the system default sound instead.
		    if( (soundFile != null) && (soundFile.length() > 15) )
		    	notif.sound = Uri.parse(soundFile);
		    else
		    	notif.defaults |= Notification.DEFAULT_SOUND;
		    
		    // The notification is dismissed when the user taps it.
		    notif.flags |= Notification.FLAG_AUTO_CANCEL;
		    
		    
			NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting under an id that is already shown replaces that notification.
			notifManager.notify(_noitificationId, notif);	
			
			Log.v( TAG, "+-------------------------------" );
			Log.v( TAG, "| showNotification Notification Type = " + notificationType );
			Log.v( TAG, "| showNotification notificationViewStyle = " + pushType );
			Log.v( TAG, "| showNotification _noitificationId  = " + _noitificationId );
			Log.v( TAG, "+-------------------------------" );			
			
			// The activity class name is built from the package, e.g.
			// com.example.app.PushActivity; FLAG_ACTIVITY_NEW_TASK is required when starting an
			// activity from a non-Activity context.
			if( notificationType == 2 ){
				
				String pack = context.getPackageName();
				Intent mainIntent;
				
				mainIntent = new Intent(Intent.ACTION_MAIN);
				mainIntent.setClassName(context, pack+".PushActivity");
				// All extras are forwarded, so the popup reads the same keys used here.
				mainIntent.putExtras(global.getExtras());
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								
				context.startActivity(mainIntent);
			}
			
		}
	
	} 
	
}
