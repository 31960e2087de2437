package com.cyterex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cyterex calls the game makes. */
@RunWith(RobolectricTestRunner.class)
public class CyterexUtilTest {

	@Test
	public void saveWritesTheBytesToThePrivateFile() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(3, SafeFileWriter.Save(activity, "save.dat", new byte[] { 1, 2, 3 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(activity.getFilesDir(), "save.dat").toPath()));
	}

	@Test
	public void notifyPostsAndCancelRemovesTheNotification() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer player = new UnityPlayer(activity);
		activity.setContentView(player.getView());
		shadowOf(activity).setCurrentFocus(player.getView());
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationBuilder.Notify(7, "Title", "Content", "Ticker", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ticker", shadowOf(manager).getNotification(7).tickerText);

		NotificationBuilder.Cancel(7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void pickOpensTheImagePickerWithTheCallback() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImagePicker.Pick(activity, "Player", "OnImage", 256);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePickActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("OnImage", started.getStringExtra("methodName"));
		assertEquals(256, started.getIntExtra("maxSize", 0));
	}
}
