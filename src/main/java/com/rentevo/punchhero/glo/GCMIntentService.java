package com.rentevo.punchhero.glo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.rentevo.lib.gcm.GCMBaseIntentService;
import com.rentevo.lib.gcm.GCMRegistrar;
import com.rentevo.lib.gcm.GvGCMServer;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.notification.GvNotificationManager;
import com.rentevo.lib.profile.GvProfileData;

import java.util.Calendar;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	// TODO : you should modify this value for your game resource.
	private static final int ICON_RES_ID = R.drawable.app_icon;
	private static final String NOTI_SOUND_URI = "default"; // if you want, modify this.
	private static final String TAG = "#GvLib##";
	private static int count = 0;

	public GCMIntentService() {
		super("");
	}

	// padding minute or hour
	private String pad(int c) {
		return (c>=10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}



	/**
	 * Builds the custom layout with sender, time and message, and leaves posting to
	 * GvNotificationManager together with the intent.
	 */
	private void generateNotification(Context context, Intent intent) {
		// custom notification made.


		// time 
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		RemoteViews contentView = new RemoteViews (context.getPackageName (), R.layout.custom_notification) ;
		contentView.setImageViewResource(R.id.noti_icon, R.drawable.app_icon);
		contentView.setTextViewText(R.id.noti_sender, intent.getStringExtra("sender"));
		contentView.setTextViewText(R.id.noti_time, pad(hour) + ":" + pad(min));
		contentView.setTextViewText(R.id.noti_message, intent.getStringExtra("msg"));
		String display_type = intent.getStringExtra("display_type");
		// A display_type of "2" is a banner, so the text body is hidden. Any other value, or none,
		// hides the banner instead.
		if (display_type != null && display_type.equals("2")) {// 배너
			contentView.setViewVisibility(R.id.noti_message_body, View.GONE);
		} else {// 일반 메세지
			contentView.setViewVisibility(R.id.noti_image_banner, View.GONE);
		}

		GvNotificationManager.shared().showNotification(context, intent,
				contentView);


	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	/**
	 * 
	 *  C2DM 이면 메시지로, 그 외에는 GCM 서버로 등록 ID 를 전달한다.
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "+========================");
		Log.i(TAG, "| Device registered: regId = " + registrationId);
		Log.i(TAG, "+========================");

		// Only the C2DM type reports through the message manager. Any other type, such as the GCM
		// set in DRMLicensing, sends the id to the server.
		if(GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM) {
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_REPORT_C2DM_REGISTERED, registrationId, 0, 0);
		}
		else{
			GvGCMServer.sendGcmRegistrationId(context, registrationId);
		}
	}


	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "+=======================");
		Log.i(TAG, "| Device unregistered : id = " + registrationId);
		Log.i(TAG, "+=======================");

		if(GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM) {
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_REPORT_C2DM_UNREGISTERED, registrationId, 0, 0);
		}
		else {
			// Unregistration is sent only when a server registration was recorded; otherwise the
			// callback is just logged.
			if (GCMRegistrar.isRegisteredOnServer(context)) {
				GvGCMServer.sendGcmUnregistration(context, registrationId);
			} 
			else {
				Log.i(TAG, "Ignoring onUnregistered callback");
			}
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message" + intent.getExtras().toString());
		// 추가적으로 수정 가능한 내용(resources)ID 정보들을 같이 등록해 준다.
		intent.putExtra("iconId", R.drawable.app_icon);
		intent.putExtra("soundUri", NOTI_SOUND_URI);
		intent.putExtra("iconLayoutId", R.id.noti_icon);
		intent.putExtra("bannerLayoutId", R.id.noti_image_banner);
		intent.putExtra("messageBodylayoutId", R.id.noti_message_body);
		// a tap on the notification opens the app
		intent.setAction(Intent.ACTION_MAIN);
		// A tap opens DRMLicensing rather than the game activity, so the profile data is set again
		// before the game starts.
		intent.setClassName(context, context.getPackageName() + ".DRMLicensing");

		generateNotification(context, intent);

	}
}
