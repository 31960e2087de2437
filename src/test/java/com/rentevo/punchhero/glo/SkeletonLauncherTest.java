package com.rentevo.punchhero.glo;

import static com.rentevo.TestSupport.giftAnswer;
import static com.rentevo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentevo.TestSupport.Server;
import com.rentevo.TestSupport.UnityMessages;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.nexus2.live.LiveWebView;
import com.rentevo.nexus2.live.RentevoLive;
import com.rentevo.nexus2.v9.NexusUtilsV9;
import com.rentevo.nexus2.v9.ProfileDataV9;
import com.rentevo.nexus2.v9.ProfileSenderV9;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The older SDK's game activity, with stand-in ad-feed, gift and profile servers on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SkeletonLauncherTest {

	private UnityMessages unity;
	private Server server;
	/**
	 * The lambda in setUp reads this field on each request, so a test may change it after setUp.
	 */
	private String gift = "END";
	/**
	 * The lambda in setUp reads this field on each request, so a test may replace the feed before
	 * start().
	 */
	private String feed = "<ad><image>http://appad.publisher.example/ad.png</image><link>http://appad.publisher.example/go</link></ad>";

	@Before
	public void setUp() throws Exception {
		unity = new UnityMessages();
		byte[] png = getClass().getResourceAsStream("/assets/auth_bg.png").readAllBytes();
		server = new Server(request -> {
			switch (request.path()) {
				// This differs from the value that changedFeedWithoutAnImageDropsTheEarlierOne
				// stores, so that test sees a changed feed.
				case "/preload/ad_time.php": return "20261212".getBytes();
				case "/preload/ad.php": return feed.getBytes();
				case "/ad.png": return png;
				case "/gv_connect": return "1|24".getBytes();
				case "/gv_request_gift": return giftAnswer(gift);
				default: return null;
			}
		});
		// Points the profile and C2DM senders at the loopback, where the tests' ServerSockets
		// listen.
		ProfileDataV9.setServerIP("127.0.0.1");
		ProfileDataV9.setC2dmServerIP("127.0.0.1");
	}

	@After
	public void stop() throws Exception {
		// Closes a login dialog that a test may have left open on RentevoLive.shared().
		RentevoLive.shared().hideLoginDialogue();
		server.close();
		unity.close();
	}

	/**
	 * Gid and version must be set before makeProfileBundleData so the bundle carries them; the
	 * version is what versionTxt shows.
	 */
	private SkeletonLauncher start() {
		ProfileDataV9.setGid(27229);
		ProfileDataV9.setApp_ver("1.0.0");
		ProfileDataV9.makeProfileBundleData();
		return Robolectric.buildActivity(SkeletonLauncher.class, new Intent().putExtra("profileBundle", ProfileDataV9.getProfileBundle())).setup().get();
	}

	@Test
	public void startsWithTheUnityViewTheOverlayTheVersionAndTheChecker() throws Exception {
		// Bound before start() so the profile the launcher sends has a listener; the timeout makes
		// accept fail after 10 s instead of hanging.
		try (ServerSocket profileServer = new ServerSocket(ProfileSenderV9.SERVER_AD_PORT, 50, InetAddress.getByName("127.0.0.1"))) {
			profileServer.setSoTimeout(10000);
			SkeletonLauncher game = start();
			assertEquals("1.0.0", ((TextView) game.findViewById(R.id.versionTxt)).getText().toString());
			assertEquals(View.INVISIBLE, game.findViewById(R.id.buttonLive).getVisibility());
			try (Socket profile = profileServer.accept()) {
				// Proves at least one byte arrived rather than an immediate end of stream.
				assertTrue(profile.getInputStream().read() >= 0);
			}
			checkerAndNews(game);
		}
	}

	private void checkerAndNews(SkeletonLauncher game) throws Exception {
		// Fetching the image shows the checker read the feed; idling then runs what it posted to
		// the main thread.
		waitFor(() -> server.requests().contains("http://appad.publisher.example/ad.png"));
		shadowOf(Looper.getMainLooper()).idle();

		game.showNewsBanner();
		shadowOf(Looper.getMainLooper()).idle();
		RelativeLayout news = (RelativeLayout) game.findViewById(R.id.FrameNews);
		assertEquals(View.VISIBLE, news.getVisibility());
		((ImageView) news.getChildAt(0)).performClick();
		// Clicking the banner opens the feed's link.
		assertEquals("http://appad.publisher.example/go", shadowOf(game).getNextStartedActivity().getDataString());
		game.hideNewsBanner();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, news.getVisibility());
	}

	@Test
	public void changedFeedWithoutAnImageDropsTheEarlierOne() throws Exception {
		// Simulates an earlier run that saved an image and link. The new feed has no image, so the
		// old one must not be fetched again.
		RuntimeEnvironment.getApplication().getSharedPreferences("nexusXml", Context.MODE_PRIVATE).edit().putString("xmlDataModifed", "20261211")
				.putString("image", "http://appad.publisher.example/ad.png").putString("link", "http://appad.publisher.example/go").commit();
		feed = "<ad><link>http://appad.publisher.example/new</link></ad>";
		SkeletonLauncher game = start();
		// Asserting only after the checker finishes means a late download cannot slip past.
		waitFor(() -> game.updateChecker.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(server.requests().contains("http://appad.publisher.example/ad.png"));
	}

	@Test
	public void purchaseEndsInTheStoresUnpaidAnswerUnlessATestPays() {
		SkeletonLauncher game = start();
		game.popPurchaseDlg("Shop", "gem_pack");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unity.told("Shop onRequestPurchaseCallback -1,0"));
		assertFalse(SkeletonLauncher.dialog.isShowing());

		// Only the next request is paid; BillingService clears the flag on use.
		BillingService.payNextPurchase();
		game.popPurchaseDlg("Shop", "gem_pack");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unity.told("Shop onRequestPurchaseCallback 1,0"));
		assertTrue(unity.told("Shop onPurchaseChange 1,gem_pack"));
		assertFalse(SkeletonLauncher.dialog.isShowing());

		// the game relaunched: its progress belongs to the new activity
		ProgressDialog earlier = SkeletonLauncher.dialog;
		game.finish();
		// The dialog is static, so a relaunch must replace it instead of reusing the finished
		// activity's.
		start().popPurchaseDlg("Shop", "gem_pack");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(earlier, SkeletonLauncher.dialog);
	}

	@Test
	public void giftArrivesAsNameValuePairs() throws Exception {
		SkeletonLauncher game = start();
		gift = "{\"gold\":\"100\"}";
		game.requestRentevoGift("Gifts");
		waitFor(() -> unity.told("Gifts onGetGift gold=100"));

		// With the server closed, the next request fails and must be reported as OnGetGiftFailed.
		server.close();
		game.requestRentevoGift("Gifts");
		waitFor(() -> unity.told("Gifts OnGetGiftFailed ERROR"));
	}

	@Test
	public void cpiValuesEncodeAndDecode() {
		SkeletonLauncher game = start();
		String encoded = game.CPIValueToEncodeBase64("1200");
		// The value is Base64 applied twice: "1200" gives "MTIwMA==", which gives "TVRJd01BPT0=".
		assertEquals("TVRJd01BPT0=", encoded);
		assertEquals("1200", game.CPIValueToDecodeBase64(encoded));
	}

	@Test
	public void liveLoginAndButtonsReachTheirResults() throws Exception {
		SkeletonLauncher game = start();
		game.showRentevoLive();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, game.findViewById(R.id.buttonLive).getVisibility());
		game.hideRentevoLive();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, game.findViewById(R.id.buttonLive).getVisibility());

		game.requestRentevoLiveLogin("Live");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unity.told("Live RentevoLiveShowLoadingDialog null"));
		LiveWebView web = (LiveWebView) ShadowDialog.getLatestDialog().findViewById(R.id.LiveLoginWeb);
		// Calls the login the way page script would, through the interface named "liveapp".
		// setAccessible is needed when the bridge's class is not public.
		Object bridge = shadowOf(web).getJavascriptInterface("liveapp");
		Method login = bridge.getClass().getMethod("web_container_login_only", String.class, String.class, String.class, String.class);
		login.setAccessible(true);
		login.invoke(bridge, null, "Hero", "hero@mail.example", "token-1");
		assertTrue(unity.told("Live RentevoLiveOnEvent 32"));
		// The ID comes back as an array, hence new String.
		assertEquals("hero@mail.example", new String(game.getRentevoLiveID()));
		assertEquals(1, game.isRentevoLiveLogined());

		game.requestRentevoLiveOpen();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.rentevo.nexus2.live.RentevoLiveActivity", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void consentLocalPushAndDeviceGettersReachTheirResults() {
		SkeletonLauncher game = start();
		Context app = RuntimeEnvironment.getApplication();
		game.setUserAcceptC2dm(false);
		assertFalse(GvDataManager.shared().isUserAcceptC2dm(app));
		assertFalse(game.isUserAcceptC2dm());

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		game.setLocalPushNotification(81, "Title", "Game News", "Come back!", null, 30);
		assertEquals("Come back!", shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("msg"));
		game.cancelLocalPushNotification(81);
		// Cancelling with the same id 81 removes the only scheduled alarm.
		assertEquals(null, shadowOf(alarms).peekNextScheduledAlarm());

		// Set on the shadow before getDeviceID reads it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", game.getDeviceID());
		// en_US is Robolectric's default locale.
		assertEquals("en_US", game.getLanguage());
	}

	@Test
	public void unZipMakesEachFolderOfTheArchive() throws Exception {
		start();
		File folder = new File(NexusUtilsV9.GetAbsolutPath() + "pack/");
		folder.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "pack.zip")))) {
			// An explicit folder entry, then a file in maps/deep/, which has no entry of its own.
			// unZip must create that folder from the file's path.
			zip.putNextEntry(new ZipEntry("maps/"));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("maps/deep/level.dat"));
			zip.write("level".getBytes());
			zip.closeEntry();
		}
		assertTrue(NexusUtilsV9.unZip("pack.zip", "pack/"));
		assertEquals("level", new String(Files.readAllBytes(new File(folder, "maps/deep/level.dat").toPath())));
	}

	@Test
	public void aNewerVersionOfTheAppIsNotTheSavedProfile() {
		Context app = RuntimeEnvironment.getApplication();
		// The carrier stored is the current one, so only the version differs between the two
		// checks.
		app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("profiled", true)
				.putString("profilVersion", "1.9.0").putString("carrier", NexusUtilsV9.getCarrierName(app)).commit();
		// 1.10.0 is newer than 1.9.0 but sorts before it as text.
		ProfileDataV9.setApp_ver("1.10.0");
		assertFalse(ProfileDataV9.isProfileSaved(app));
		ProfileDataV9.setApp_ver("1.9.0");
		assertTrue(ProfileDataV9.isProfileSaved(app));
	}

	@Test
	public void unregistrationPacketIsAsLongAsItSays() throws Exception {
		SkeletonLauncher game = start();
		// Bound before execute so the sender finds a listener on the loopback.
		try (ServerSocket c2dm = new ServerSocket(33444, 50, InetAddress.getByName("127.0.0.1"))) {
			ProfileSenderV9 sender = new ProfileSenderV9();
			sender.setProfileData(game);
			sender.setAdditionalC2dmInfo(game, "registration-1");
			sender.execute(ProfileSenderV9.TYPE_C2DM_UNREGISTER_BACKGROUND);
			c2dm.setSoTimeout(10000);
			try (Socket client = c2dm.accept()) {
				client.setSoTimeout(5000);
				DataInputStream in = new DataInputStream(client.getInputStream());
				in.readByte();
				// The length is little-endian, low byte first. It counts the three header bytes
				// already read, so 0x10 0x00 means 16, leaving 13.
				int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
				byte[] rest = new byte[length - 3];
				// Throws EOFException if the packet is shorter than its stated length.
				in.readFully(rest);
				assertEquals(7010, (rest[1] & 0xff) | (rest[2] & 0xff) << 8);
			}
		}
	}
}
