/*
 * Stand-in for the Unity engine's player (not rebuilt here): it keeps the current activity, gives a
 * plain View where the engine would render, and prints each UnitySendMessage so a run shows what
 * the game was told.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class UnityPlayer {
	public static Activity currentActivity;

	private final View view;
	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity) {
		currentActivity = activity;
		view = new View(activity);
		view.setFocusable(true);
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor) {
	}

	public View getView() {
		return view;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void quit() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	public static void UnitySendMessage(String object, String method, String param) {
		System.out.println("UnitySendMessage " + object + " " + method + " " + param);
	}
}
