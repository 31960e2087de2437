/*
 * Receives push-message broadcasts, logs each one and sorts them by action. A registration
 * broadcast passes a successful registration id to the shared message manager. A received or local
 * push is turned into a callback intent and handed to the subclass's onNotification, but only when
 * the data manager reports that the user accepted push messages.
 */
package com.rentevo.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;

abstract public class GvC2dmReceiver extends BroadcastReceiver {

	public boolean disableToast = false;
	public static int notifyCount;

	@Override
	public void onReceive(Context context, Intent intent) {

		System.out.println("+-------------------------------");
		System.out.println("|C2DM \tGvC2dmReceiver intent :" + intent.getAction());
		System.out.println("|C2DM- \tclass :" + context.getPackageName());
		System.out.println("|C2DM \txxxstate :" + context.getApplicationInfo().flags);
		System.out.println("+-------------------------------");

		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {

			System.out.println("+-------------------------------");
			System.out.println("|C2DM \tcom.google.android.c2dm.intent.REGISTRATION ");
			System.out.println("+-------------------------------");

			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") 
				|| intent.getAction().equals("com.rentevo.push.intent.LOCAL")) {

			System.out.println("+-------------------------------");
			System.out.println("|C2DM \tGvDataManager.shared().isUserAcceptC2dm(context) " + GvDataManager.shared().isUserAcceptC2dm(context));
			System.out.println("+-------------------------------");

			if(GvDataManager.shared().isUserAcceptC2dm(context)){

				showNotification(context, intent);
			}
		}

	}

	/**
	 * An extra that is missing reads as null, so a broadcast that carries only an error or an
	 * unregistered extra forwards nothing.
	 */
	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		System.out.println("|C2DM \tregistrationId\t " + registrationId);
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");

		// Forward the new registration id only when registration succeeded
		if (error == null && unregistered == null && registrationId != null) {
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_REPORT_C2DM_REGISTERED, registrationId, 0, 0);
		}
	}

	/**
	 * Receives the intent built by showNotification, which carries every push extra plus a copy of
	 * msg under the key message.
	 */
	abstract public void onNotification(Context context, Intent intent);

	private void showNotification(Context context, Intent intent){
		String message;
		Intent callback;
		Bundle extras = intent.getExtras();
		boolean isIntentOpen = false;

		String _callback = extras.getString("callback");
		System.out.println("_callback = "+_callback);
		// A callback of eight or more characters is opened as a URI with ACTION_VIEW. A shorter or
		// missing one falls back to the package's DRMLicensing activity, so a seven-character
		// callback takes the fallback.
		if(_callback != null && _callback.length() >= 8){
			isIntentOpen = true;
		}

		if(isIntentOpen){
			callback = new Intent(Intent.ACTION_VIEW, Uri.parse(_callback));
		}else{
			callback = new Intent(Intent.ACTION_MAIN);
			callback.setClassName(context, context.getPackageName() + ".DRMLicensing");
		}
		message = extras.getString("msg");
		// Copying msg under the key message lets the callback's receiver read the text under
		// either key.
		extras.putString("message", message);

		callback.putExtras(extras);

		onNotification(context, callback);
	}
}
