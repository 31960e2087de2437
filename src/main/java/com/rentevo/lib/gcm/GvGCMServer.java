/*
 * Reports this device's push registration to a backend, and withdraws it, by posting device and
 * profile fields as a form through GvNetUtils.httpPost. Both methods choose an entry of
 * GvSecureStatic.regData by whether GvProfileData marks a test server. They pass it through
 * GvSecurity.getNetAlive and then GvSecurity.getIMEISV to get the URL, and record the outcome with
 * GCMRegistrar.setRegisteredOnServer. Registration counts as done only on a reply of exactly "0"
 * and may retry after a pause; unregistration posts once. Both block on network I/O, so they run
 * off the Android main thread.
 */
package com.rentevo.lib.gcm;

import android.content.Context;
import android.util.Log;

import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.security.Base64Nexus2;
import com.rentevo.lib.security.GvSecureStatic;
import com.rentevo.lib.security.GvSecurity;
import com.rentevo.lib.utils.GvNetUtils;
import com.rentevo.lib.utils.GvUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GvGCMServer {

	/**
	 * Total posts tried, counting the first; with 2 the loop pauses at most once, after the first
	 * attempt fails by exception.
	 */
	private static final int MAX_ATTEMPTS = 2;
	/**
	 * Base pause before a retry; the code below adds 0 to 999 ms of random jitter, so the first
	 * pause falls between 2000 and 2999 ms.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();
	private static String TAG = "|GCM";
	
	private static final String GVPUSH_UUID = "uuid";
	private static final String GVPUSH_DEVICE_ID = "device_id";
	private static final String GVPUSH_MAC_ADDRESS = "mac_address";
	private static final String GVPUSH_GID = "gid";
	private static final String GVPUSH_SALE_CODE = "sale_code";
	private static final String GVPUSH_DEVICE_MODEL = "device_model";
	private static final String GVPUSH_OS_VERSION = "os_version";
	private static final String GVPUSH_APP_VERSION = "app_version";
	private static final String GVPUSH_CARRIER = "carrier";
	private static final String GVPUSH_LOCALE_LANGUAGE = "locale";
	private static final String GVPUSH_TIMEZONE = "timezone";
	private static final String GVPUSH_REGISTRATION_ID = "device_token";
	private static final String GVPUSH_DATA_TYPE = "type";
	private static final String GVPUSH_C2DM = "c2dm";
	private static final String GVPUSH_GCM = "gcm";
	
	/**
	 * Returns true only after a reply of exactly "0", which also stores the registered-on-server
	 * flag as true. Any other reply, a null reply, running out of attempts or an interrupt returns
	 * false and leaves the flag untouched.
	 */
	public static boolean sendGcmRegistrationId(Context context, String regId) {
		
		GvUtils.log("+-------------------------------");
		GvUtils.log("|GCM sendGcmRegistrationId (regId = "+regId+")");
		GvUtils.log("|GCM Sending Registratin ID to Server");
		GvUtils.log("+-------------------------------");
		
		String serverUrl;
		// Test servers use regData index 2 and live servers index 0; unregistration uses indexes 3
		// and 1 in the same way.
		if (GvProfileData.isTestServer()) 
			serverUrl = GvSecurity.getNetAlive(GvSecureStatic.regData[2]);
		else 
			serverUrl = GvSecurity.getNetAlive(GvSecureStatic.regData[0]);

	    Map<String,String> params = new HashMap<String,String>();
	    
		// The type field follows the profile's push service: "c2dm" for PUSH_C2DM, otherwise
		// "gcm".
		if(GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM)
			params.put(GVPUSH_DATA_TYPE, GvNetUtils.urlEncode(GVPUSH_C2DM));
		else
			params.put(GVPUSH_DATA_TYPE, GvNetUtils.urlEncode(GVPUSH_GCM));
	    
		params.put(GVPUSH_UUID, GvNetUtils.urlEncode(GvUtils.getAndroidID(context)));
		// Device id and MAC address are sent Base64-encoded; uuid is sent as-is.
		params.put(GVPUSH_DEVICE_ID, GvNetUtils.urlEncode(encodeBase64(GvUtils.getDeviceID(context))));
		params.put(GVPUSH_MAC_ADDRESS, GvNetUtils.urlEncode(encodeBase64(GvUtils.getMacAddress(context))));
		// Joining to "" turns each profile value into a String before encoding; a null object
		// would be sent as the text "null".
		params.put(GVPUSH_GID, GvNetUtils.urlEncode(""+GvProfileData.getGid()));
		params.put(GVPUSH_SALE_CODE, GvNetUtils.urlEncode(""+GvProfileData.getSale_cd()));
		params.put(GVPUSH_DEVICE_MODEL, GvNetUtils.urlEncode(GvUtils.getPhoneModel()));
		params.put(GVPUSH_OS_VERSION, GvNetUtils.urlEncode(GvUtils.getOsVersion()));
		params.put(GVPUSH_APP_VERSION, GvNetUtils.urlEncode(GvProfileData.getApp_ver()));
		params.put(GVPUSH_LOCALE_LANGUAGE, GvNetUtils.urlEncode(GvUtils.getLanguage(context)));
		params.put(GVPUSH_CARRIER, GvNetUtils.urlEncode(""+GvProfileData.getCompany()));
		params.put(GVPUSH_TIMEZONE, GvNetUtils.urlEncode(GvUtils.getTimeZone(context)));
		
		params.put(GVPUSH_REGISTRATION_ID, GvNetUtils.urlEncode(regId));
		
		// Jitter is drawn once per call, so for example a draw of 400 gives a 2400 ms pause after
		// a failed first attempt.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
	
	    // Once GCM returns a registration id, we need to register on our server
	    // As the server might be down, we will retry it a couple
	    // times.
		
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			
			GvUtils.log("+-------------------------------");
			GvUtils.log("|GCM Sending Registratin ID to Server Attempt #" + i + " to register");
			GvUtils.log("+-------------------------------");
			
			try {
				// A reply other than "0", including null, logs failure and goes straight to the
				// next attempt with no pause; only an exception leads to the sleep below.
				String result = GvNetUtils.httpPost(GvSecurity.getIMEISV(serverUrl), params, TAG);
				if(result != null && result.equals("0")) {
					GCMRegistrar.setRegisteredOnServer(context, true);
					
					GvUtils.log("+-------------------------------");
					GvUtils.log("|GCM Sending Registratin ID to Server COMPLETED ");
					GvUtils.log("+-------------------------------");
					
					return true;
				}
				else {
					
					GvUtils.log("+-------------------------------");
					GvUtils.log("|GCM Sending Registratin ID to Server FAILED ");
					GvUtils.log("+-------------------------------");
					
				}
					
			} catch (IOException | IllegalArgumentException e) {
				// Here we are simplifying and retrying on any error; in a real
				// application, it should retry only on unrecoverable errors
				// (like HTTP error code 503).
				
				GvUtils.log("+-------------------------------");
				GvUtils.log("|GCM Sending Registratin ID to Server Failed to register on attempt " + i);
				GvUtils.log("+-------------------------------");
				
				e.printStackTrace();
				// On the last attempt there is nothing left to wait for, so the loop ends and
				// falls through to return false.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					
					GvUtils.log("+-------------------------------");
					GvUtils.log("|GCM Sending Registratin ID to Server Sleeping for " + backoff + " ms before retry");
					GvUtils.log("+-------------------------------");
					
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Interrupted - stop retrying.
					Log.d(TAG+":GCM", "Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag that catching InterruptedException cleared, so
					// callers up the stack still see the interrupt.
					Thread.currentThread().interrupt();
					return false;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}

		GvUtils.log("+-------------------------------");
		GvUtils.log("|GCM Sending Registratin ID to Server FAILED ");
		GvUtils.log("+-------------------------------");
		
		return false;
	}

	/**
	 * Posts a smaller field set once, with no retry. Any non-null reply clears the
	 * registered-on-server flag; a null reply or an IOException only logs and leaves the flag as
	 * it was.
	 */
	public static void sendGcmUnregistration(Context context, String regId) {
		
		GvUtils.log("+-------------------------------");
		GvUtils.log("|GCM sendGcmUnregistration (regId = "+regId+")");
		GvUtils.log("+-------------------------------");
		
		String serverUrl;
		if (GvProfileData.isTestServer()) 
			serverUrl = GvSecurity.getNetAlive(GvSecureStatic.regData[3]);
		else 
			serverUrl = GvSecurity.getNetAlive(GvSecureStatic.regData[1]);

	    Map<String,String> params = new HashMap<String,String>();
		
		if(GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM)
			params.put(GVPUSH_DATA_TYPE, GvNetUtils.urlEncode(GVPUSH_C2DM));
		else
			params.put(GVPUSH_DATA_TYPE, GvNetUtils.urlEncode(GVPUSH_GCM));
	    
		// uuid(android_id)
		params.put(GVPUSH_UUID, GvNetUtils.urlEncode(GvUtils.getAndroidID(context)));
		params.put(GVPUSH_DEVICE_ID, GvNetUtils.urlEncode(encodeBase64(GvUtils.getDeviceID(context))));
		params.put(GVPUSH_GID, GvNetUtils.urlEncode(""+GvProfileData.getGid()));
		params.put(GVPUSH_SALE_CODE, GvNetUtils.urlEncode(""+GvProfileData.getSale_cd()));
		params.put(GVPUSH_APP_VERSION, GvNetUtils.urlEncode(GvProfileData.getApp_ver()));
		
	    try {
			String result = GvNetUtils.httpPost(GvSecurity.getIMEISV(serverUrl), params, TAG);
			if(result != null) {
				GCMRegistrar.setRegisteredOnServer(context, false);
				
				GvUtils.log("+-------------------------------");
				GvUtils.log("|GCM Sending Unregistratin ID to Server COMPLETED ");
				GvUtils.log("+-------------------------------");
				
			}
			else
			{
				
				GvUtils.log("+-------------------------------");
				GvUtils.log("|GCM Sending Unregistratin ID to Server FAILED ");
				GvUtils.log("|GCM Server will get a NotRegistered error message and should unregister the device. ");
				GvUtils.log("+-------------------------------");
				
			}
				
		} catch (IOException e1) {
			
			GvUtils.log("+-------------------------------");
			GvUtils.log("|GCM  Sending Unregistratin ID to Server FAILED ");
			GvUtils.log("|GCM Server will get a NotRegistered error message and should unregister the device. ");
			GvUtils.log("+-------------------------------");
			
		}
	    
	}

	// Base64-encodes the value.
	private static String encodeBase64(String usrPw)
	{
		// String.getBytes uses the platform default charset, which is UTF-8 on Android; a null
		// value throws NullPointerException here, before any post is sent.
		byte b[] = usrPw.getBytes();
		return Base64Nexus2.encode(b);
	}
}
