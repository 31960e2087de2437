/*
 * Stand-in for outside code that GvDrmActivity calls first thing in onCreate; nothing in the tree
 * shows more of it, so it does nothing.
 */
package com.rentevo.lib;

import android.app.Activity;

public class MainActivity {
	public static void onCreate(Activity activity) {
	}
}
