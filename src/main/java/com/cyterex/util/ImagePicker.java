/*
 * Starts ImagePickActivity from the given activity, passing the game object name, callback method
 * name and maximum size as the extras that the picker reads in onCreate.
 */
package com.cyterex.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class ImagePicker {
    protected static boolean isProcessing = false;
    public static void Pick(Activity activity, String gameObjName, String methodName, int maxSize)
    {
		Intent intent = new Intent(activity, ImagePickActivity.class);
		intent.putExtra("gameObjName", gameObjName);
		intent.putExtra("methodName", methodName);
		intent.putExtra("maxSize", maxSize);
		activity.startActivity(intent);   
		Log.d("Cocoa", "PickImage");
    }
}
