package com.rentevo.lib.gcm;

import static com.rentevo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentevo.TestSupport;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.punchhero.glo.C2dmBroadcastReceiver;
import com.rentevo.punchhero.glo.DRMLicensing;
import com.rentevo.punchhero.glo.GCMIntentService;
import com.rentevo.punchhero.glo.PushActivity;
import com.rentevo.punchhero.glo.R;
import com.rentevo.punchhero.glo.YourGameActivity;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: registration, server and local pushes, PushActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Some tests switch to C2DM; GCM is set back after every test.
	 */
	@After
	public void gcmMode() {
		GvProfileData.setPushServiceType(GvProfileData.PUSH_GCM);
	}

	private Intent push(String action, String id, String pushtype) {
		// The package name as category, as the platform addresses push broadcasts to an app.
		Intent intent = new Intent(action).addCategory(app.getPackageName());
		intent.putExtra("title", "Title").putExtra("sender", "Game News").putExtra("msg", "Come back!");
		// gvNotificationId becomes the notification id, so push "21" is read back as notification
		// 21. pushtype "1" posts a notification and "2" opens PushActivity.
		intent.putExtra("gvNotificationId", id).putExtra("pushtype", pushtype);
		return intent;
	}

	/** Broadcasts as the platform would and runs each push service start the receivers make. */
	private int deliver(Intent broadcast) {
		// Robolectric only records service starts. Each start is built and handled here, and the
		// number of starts is returned: 0 when the receivers started none.
		app.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		int started = 0;
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; started++) {
			assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
			// The intent is handled on this thread, so any notification already exists when
			// deliver returns.
			GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class, service).create().get();
			((GCMBaseIntentService) gcm).onHandleIntent(service);
		}
		return started;
	}

	private String text(Notification notification, int id) {
		// The remote view is inflated into a throwaway parent only to read one of its text views.
		FrameLayout parent = new FrameLayout(app);
		return ((TextView) notification.contentView.apply(app, parent).findViewById(id)).getText().toString();
	}

	@Test
	public void consentRegistersWithThePushService() {
		Robolectric.buildActivity(YourGameActivity.class, TestSupport.gameIntent()).setup();
		// Starting the game with consent is enough to send the register request with the sender
		// id.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
	}

	@Test
	public void registrationBroadcastRunsTheUpload() throws Exception {
		GvProfileData.setPushServiceType(GvProfileData.PUSH_C2DM);
		GvProfileData.makeProfileBundleData();
		try (ServerSocket c2dmServer = new ServerSocket(33444)) {
			Robolectric.buildActivity(YourGameActivity.class, new Intent().putExtra("profileBundle", GvProfileData.getProfileBundle())).setup();
			// Service starts from setup are dropped, because deliver asserts that every start it
			// sees is GCMIntentService.
			shadowOf(app).clearStartedServices();

			deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
					.putExtra("registration_id", "reg-4711"));
			assertEquals("reg-4711", GCMRegistrar.getRegistrationId(app));

			// Both timeouts limit the wait, for the connection and for each read, to 10 s.
			c2dmServer.setSoTimeout(10000);
			shadowOf(Looper.getMainLooper()).idle();
			try (Socket upload = c2dmServer.accept()) {
				upload.setSoTimeout(10000);
				InputStream in = upload.getInputStream();
				StringBuilder packet = new StringBuilder();
				while (!packet.toString().contains("reg-4711")) {
					packet.append((char) in.read());
				}
			}
		}
	}

	@Test
	public void refusedIdUploadEndsInUnregistering() throws Exception {
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
				.putExtra("registration_id", "reg-4711"));
		// Registered with the push service, but not yet on the server.
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));

		Robolectric.buildActivity(YourGameActivity.class, TestSupport.gameIntent()).setup();
		List<String> started = new ArrayList<String>();
		// The unregister comes only after the upload is refused, so starts are gathered over
		// several rounds until it appears.
		waitFor(() -> {
			for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
				started.add(service.getAction());
			}
			return started.contains("com.google.android.c2dm.intent.UNREGISTER");
		});
	}

	@Test
	public void withoutConsentTheDeviceIsUnregisteredAndGetsNoNotification() {
		// Consent off: starting the game unregisters, and a later push starts no service and posts
		// nothing.
		GvDataManager.shared().setUserAcceptC2dm(app, false);
		Robolectric.buildActivity(YourGameActivity.class).setup();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());

		assertEquals(0, deliver(push("com.google.android.c2dm.intent.RECEIVE", "11", "1")));
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void gcmPushPostsANotificationThatOpensTheApp() throws Exception {
		assertEquals(1, deliver(push("com.google.android.c2dm.intent.RECEIVE", "21", "1")));
		Notification notification = shadowOf(notifications).getNotification(21);
		assertEquals(R.drawable.app_icon, notification.icon);
		assertEquals("Game News", text(notification, R.id.noti_sender));
		assertEquals("Come back!", text(notification, R.id.noti_message));
		// A tap opens the launcher, DRMLicensing, not the game activity directly.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DRMLicensing.class.getName(), tap.getComponent().getClassName());

		// a second push's notification opens with its own extras
		deliver(push("com.google.android.c2dm.intent.RECEIVE", "22", "1").putExtra("msg", "New stage"));
		assertEquals("New stage", shadowOf(shadowOf(notifications).getNotification(22).contentIntent).getSavedIntent().getStringExtra("msg"));
		// The first pending intent keeps its own msg; the second push did not overwrite it.
		assertEquals("Come back!", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("msg"));
	}

	@Test
	public void c2dmPushPostsANotification() {
		// Sent straight to the C2DM receiver; the notification appears with no service run by the
		// test.
		app.sendBroadcast(push("com.google.android.c2dm.intent.RECEIVE", "31", "1").setClass(app, C2dmBroadcastReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(R.drawable.app_icon, notification.icon);
		assertEquals("Game News", text(notification, R.id.noti_sender));
		assertEquals("Come back!", text(notification, R.id.noti_message));

		Intent noMessage = push("com.google.android.c2dm.intent.RECEIVE", "32", "1").setClass(app, C2dmBroadcastReceiver.class);
		// A push without msg still posts a notification.
		noMessage.removeExtra("msg");
		app.sendBroadcast(noMessage);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(notifications).size());
	}

	@Test
	public void repeatedNotificationIdIsShownOnce() {
		assertEquals(1, deliver(push("com.google.android.c2dm.intent.RECEIVE", "41", "1")));
		// A second push with the same id starts no service and adds no notification.
		assertEquals(0, deliver(push("com.google.android.c2dm.intent.RECEIVE", "41", "1")));
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void popupPushOpensPushActivityWithItsButtons() {
		deliver(push("com.google.android.c2dm.intent.RECEIVE", "51", "2").putExtra("leftbtn", "Play"));
		Intent popup = shadowOf(app).getNextStartedActivity();
		// PushActivity is addressed by the package name plus ".PushActivity".
		assertEquals(app.getPackageName() + ".PushActivity", popup.getComponent().getClassName());

		PushActivity activity = Robolectric.buildActivity(PushActivity.class, popup).setup().get();
		assertEquals("Game News", activity.messageTitle.getText().toString());
		assertEquals("Come back!", activity.messageContent.getText().toString());
		assertEquals("Play", activity.btnLeft.getText().toString());
		// With no rightbtn extra the right button reads CANCEL.
		assertEquals("CANCEL", activity.btnRight.getText().toString());

		activity.btnLeft.performClick();
		// The left button opens the launcher and closes the popup.
		assertEquals(DRMLicensing.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void popupClosesByItsButtonOrByItself() {
		deliver(push("com.google.android.c2dm.intent.RECEIVE", "61", "2").putExtra("popup_time", "5"));
		PushActivity closed = Robolectric.buildActivity(PushActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		closed.closeBtn.performClick();
		assertTrue(closed.isFinishing());
		// the next popup still closes by its button after the first one's time has run out
		deliver(push("com.google.android.c2dm.intent.RECEIVE", "63", "2"));
		PushActivity next = Robolectric.buildActivity(PushActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		next.closeBtn.performClick();
		assertTrue(next.isFinishing());

		deliver(push("com.google.android.c2dm.intent.RECEIVE", "62", "2").putExtra("popup_time", "5"));
		PushActivity timed = Robolectric.buildActivity(PushActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Still open at 4 s and closed by 6 s, so popup_time "5" is in seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(!timed.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(timed.isFinishing());
	}

	@Test
	public void localPushFiresAtItsTimeOnceAndCancelRemovesIt() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		YourGameActivity game = Robolectric.buildActivity(YourGameActivity.class, TestSupport.gameIntent()).setup().get();
		// Drops setup's service starts, so deliver later sees only the one the alarm causes.
		shadowOf(app).clearStartedServices();

		long before = System.currentTimeMillis();
		// The last argument is in seconds: 60 puts the alarm 60000 ms ahead, checked against the
		// times before and after the call.
		game.setLocalPushNotification(71, "Title", "Game News", "Come back!", null, 60);
		long at = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
		assertTrue(at >= before + 60000 && at <= System.currentTimeMillis() + 60000);

		// Sending the alarm's intent stands in for the alarm going off. The broadcast given to
		// deliver reaches no receiver, so deliver only runs the service start that the alarm
		// caused.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		assertEquals(1, deliver(new Intent("none.action")));
		assertEquals("Come back!", text(shadowOf(notifications).getNotification(71), R.id.noti_message));

		game.setLocalPushNotification(72, "Title", "Game News", "Later", null, 60);
		game.cancelLocalPushNotification(72);
		// Once 71's alarm has been taken, 72's is the only one left, and cancelling removes it.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}
}
