package com.rentevo.lib.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.utils.GvUtils;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "#GvLib##";

	/**
	 * Gets the class name of the intent service that will handle GCM events.
	 */
	static final String getDefaultIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
	
    private void showToast(final Context context, final Intent intent) {
    	String sender = intent.getStringExtra("sender");
    	String msg = intent.getStringExtra("msg");
    	// Both extras must be present; otherwise nothing is shown.
    	if(sender != null && msg != null) {
    		Toast t = Toast.makeText(context, "\n" +sender +"\n"+msg+"\n", Toast.LENGTH_LONG);
    		// Shown near the top, 150 pixels down, centred horizontally.
    		t.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
    		t.show();
    	}
    }

    /**
	 * Gets the GCMIntentService class name, which is used to determine the name of the
	 * intent service to be launched.
	 * <p>
	 * By default it calls {@link #getDefaultIntentServiceClassName(Context)},
	 * but subclasses can override it to provide a different value.
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return getDefaultIntentServiceClassName(context);
	}

	/**
	 * Hands the intent to the GCM intent service and shows a toast when
	 * needed.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		
		// If the user has opted out of push, the intent is dropped before the service sees it and
		// no result is set.
		if(GvDataManager.shared().isUserAcceptC2dm(context) == false) {
			return;
		}
		
		String gvNotificationId = intent.getStringExtra("gvNotificationId");
		byte[] prevNotID = GvUtils.readDataFromFile(context, "gvNotificationId");
		
		// The last id is stored, so the same notification arriving again is dropped.
		if(gvNotificationId != null) {
			// A repeated id ends handling entirely: the service is not started and no toast is
			// shown.
			if(prevNotID != null && new String(prevNotID).equals(gvNotificationId)) {
				return;
			} else {
				GvUtils.saveDataToFile(context, "gvNotificationId", gvNotificationId.getBytes());
			}		
		}

		Log.v(TAG, "onReceive: " + intent.getAction());
		final String className = getClass().getName();
		// Only a subclass records its own name as the retry receiver; the base class leaves the
		// registrar setting alone.
		if (!className.equals(GCMBroadcastReceiver.class.getName())) {
			GCMRegistrar.setRetryReceiverClassName(className);
		}
		
		final String gcmIntentServiceClassName = getGCMIntentServiceClassName(context);
		Log.v(TAG, "GCM IntentService class: " + gcmIntentServiceClassName);
		// The service is started before the toast logic, so a bad pushtype or toast setting never
		// stops delivery.
		GCMBaseIntentService.runIntentInService(context, intent, gcmIntentServiceClassName);
		setResult(Activity.RESULT_OK, null /* data */, null /* extra */);

		// A missing or unparsable pushtype falls back to 1, so such messages still toast.
		int pushtype = 1;
		try{
			String str = intent.getStringExtra("pushtype");
			if(str != null) {
				pushtype = Integer.parseInt(str);
			}
		}
		catch(NumberFormatException e) {
			pushtype = 1;
			e.printStackTrace();
		}
		
		// pushtype 2 shows no toast
		if(pushtype != 2)
		{
			if(!GCMRegistrar.isDisableToast(context))
			{
			
				// getAction() is dereferenced here; an intent without an action would throw at
				// this point, after the service was already started.
				if(intent.getAction().equals("com.rentevo.push.intent.LOCAL"))
				{
					//Local이면 foreground가 아닐 때만 intent로 넘어온 정보를 Toast로 displayed한다.
					boolean isForegroundFlag = GvUtils.isApplicationForeground(context);

					// Local notifications toast only while the app is in the background.
					if(!isForegroundFlag){
						showToast(context, intent);
					}
				}
				else
				{
					showToast(context, intent);
				}
			}
		}
	}
}
