package com.rentevo.punchhero.glo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app as Android would, from the manifest's LAUNCHER activity, and
 * follows each activity the running app starts. Prints the screens it reaches; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent next = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The cap of 10 stops a chain of activities that keep starting each other.
		for (int screens = 0; next != null && screens < 10; screens++) {
			ActivityInfo info = pm.resolveActivity(next, 0).activityInfo;
			System.out.println("START screen " + info.name + " <- " + next);
			Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), next).setup().get();
			// About two seconds of sleeps and idles let background threads post their work before
			// the next started activity is read.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// This is null when nothing was started, which ends the loop.
			next = shadowOf(activity).getNextStartedActivity();
		}
	}
}
