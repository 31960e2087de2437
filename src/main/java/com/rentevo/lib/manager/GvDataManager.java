/*
 * Gives one shared access point for loading PNG images bundled on the class path and for reading
 * and writing small app settings. Flags for sent registration and unregistration are stored as
 * booleans in the "MyPrefsFile" preferences and committed at once. The push-consent choice is kept
 * as a two-byte file written through GvUtils, which GCMBroadcastReceiver checks before handling an
 * incoming push.
 */
package com.rentevo.lib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.rentevo.lib.utils.GvUtils;

import java.io.IOException;
import java.io.InputStream;

public class GvDataManager {
	
	/**
	 * Preference file names for use with getSharedPreference and getSharedPreferenceEditor;
	 * PREFS_NAME is also where the sent flags below are stored.
	 */
	public static final String	PREFS_SAVE_NAME = "gameSave";
	
	public static final String	PREFS_TORCHWOOD = "checkerData";
	
	public static final String    PREFS_NAME = "MyPrefsFile";
	
	public static final String	STR_ACCEPT_TERMS = "accept_terms";
	public static final String 	STR_CARRIER = "carrier";
	public static final String	STR_IS_ROOTING = "isRooting";
	public static final String	STR_PHONE_NUMBER = "phoneNumber";
	public static final String	STR_PROFILED = "profiled";
	public static final String	STR_VERSION = "profilVersion";
	public static final String	STR_C2DM_CHECKED = "c2dmAccept";
	
	private static GvDataManager _instance;
	private static String RES_FILE_PATH = "/assets/";

	/**
	 * Created lazily on the first call; after release() the next call builds a fresh instance,
	 * which acts the same because the class keeps no per-instance state.
	 */
	public static GvDataManager shared() {
		if(_instance == null) {
			_instance = new GvDataManager();
		}
		
		return _instance;
	}
	
	public GvDataManager() {
		
	}

	public void release() {
		_instance = null;
	}
	
	public Drawable getDrawable(String strFileName) {
		// The path is "/assets/" + name + ".png", resolved by the class loader, so the name goes
		// without an extension: "bg" loads "/assets/bg.png". The stream is closed once decoding is
		// done.
		InputStream ims = getClass().getResourceAsStream(RES_FILE_PATH + strFileName + ".png");
		Drawable d = Drawable.createFromStream(ims, strFileName);
		try { if (ims != null) ims.close(); } catch (IOException e) { e.printStackTrace(); }
		return d;
	}
	
	public Drawable getNinePatchDrawable(Context context, String strFileName) {
		InputStream ims = getClass().getResourceAsStream(RES_FILE_PATH + strFileName + ".png");
		Bitmap bitmap = BitmapFactory.decodeStream(ims);
		try { if (ims != null) ims.close(); } catch (IOException e) { e.printStackTrace(); }

		// The chunk is the nine-patch data stored in the PNG; the empty Rect passed below gives
		// zero padding.
		byte[] chunk = bitmap.getNinePatchChunk();
		NinePatch.isNinePatchChunk(chunk);

		Resources res = context.getResources();

		return new NinePatchDrawable(res,bitmap, chunk, new Rect(), null);
	}
	
	public SharedPreferences getSharedPreference(Context context, String fileName) {

		return context.getSharedPreferences(
				fileName
				, Context.MODE_PRIVATE);
	}
	
	public SharedPreferences.Editor getSharedPreferenceEditor(Context context, String fileName) {

		return context.getSharedPreferences(
				fileName
				, Context.MODE_PRIVATE).edit();
	}
	
	public void setRegistrationIdSent(Context context, boolean sent) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("regiSent", sent);
		// commit() writes synchronously, so a following isRegistrationIdSent sees the new value;
		// both sent flags read as false until first set.
		editor.commit();
		
	}
	
	public boolean isRegistrationIdSent(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean("regiSent", false);		
	}
	
	public void setUnregistrationSent(Context context, boolean sent) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("unregiSent", sent);
		editor.commit();
		
	}
	public boolean isUnregistrationSent(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean("unregiSent", false);
		
	}
	
	public void setUserAcceptC2dm(Context context, boolean isAccept) {
		byte[] accept = new byte[2];
		if(isAccept) {
			accept[0] = 0x01;
			accept[1] = 0x01;
		}
		else {
			accept[0] = 0x00;
			accept[1] = 0x00;
		}
		
		// Both bytes are set alike, but isUserAcceptC2dm reads only the first.
		GvUtils.saveDataToFile(context, "cdm", accept);
	}
	
	/**
	 * A missing file counts as consent: it returns true and writes the accepting value so later
	 * calls find it. An existing file means consent only when its first byte is 0x01.
	 */
	public boolean isUserAcceptC2dm(Context context) {
		boolean isAccept = true;
		
		byte[] data = GvUtils.readDataFromFile(context, "cdm");
		if(data != null) {
			if(data[0] != 0x01) {
				isAccept = false;
			}
		}
		else {
			setUserAcceptC2dm(context, true);
		}
		
		return isAccept;
	}
	
}
