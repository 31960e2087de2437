package com.rentevo.punchhero.glo;

import static com.rentevo.TestSupport.findAll;
import static com.rentevo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.cyterex.iabv3.util.IabHelper;
import com.cyterex.iabv3.util.Purchase;
import com.rentevo.TestSupport;
import com.rentevo.TestSupport.Server;
import com.rentevo.TestSupport.UnityMessages;
import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.news.GvInterstitialActivity;
import com.rentevo.lib.security.Base64Nexus2;
import com.rentevo.lib.news.GvNews;
import com.rentevo.lib.news.GvNewsDataManager;
import com.rentevo.lib.views.GvNewsAddressView;
import com.rentevo.lib.views.GvViewController;
import com.rentevo.nexus2.live.RentevoLive;
import com.rentevo.nexus2.live.RentevoLiveLoginDialog;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The game activity: its start, bridge calls, purchases, news banners and the cheat check. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private UnityMessages unity;
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		unity = new UnityMessages();
	}

	@After
	public void stop() {
		RentevoLive.shared().hideLoginDialogue();
		unity.close();
	}

	private YourGameActivity start() {
		YourGameActivity game = Robolectric.buildActivity(YourGameActivity.class, TestSupport.gameIntent()).setup().get();
		game.setUnityListerner("Game");
		return game;
	}

	@Test
	public void startsFromTheLauncherWithTheUnityViewAndTheOverlay() {
		YourGameActivity game = start();
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		assertEquals(2, content.getChildCount());
		assertEquals(UnityPlayer.currentActivity, game);
		assertNotNull(game.findViewById(R.id.buttonLive));
		assertNotNull(((ViewGroup) game.findViewById(R.id.mainLayout)).findViewById(GvViewController.CPI_OFFER_BUTTON));
		assertTrue(unity.told("RentevoADListener BGMContinue null"));
	}

	@Test
	public void purchaseEndsInTheStoresUnpaidAnswerAndClosesTheProgress() {
		ActivityController<YourGameActivity> first = Robolectric.buildActivity(YourGameActivity.class, TestSupport.gameIntent()).setup();
		first.get().setUnityListerner("Game");
		first.get().PurchaseItem("YOUR_ITEM_ID");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unity.told("Game OnPurchaseItemResult " + IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED));
		assertFalse(YourGameActivity.dialog.isShowing());

		// the game relaunched: its progress belongs to the new activity
		ProgressDialog earlier = YourGameActivity.dialog;
		first.pause().stop().destroy();
		start().PurchaseItem("YOUR_ITEM_ID");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(earlier, YourGameActivity.dialog);
		assertEquals(2, unity.count("OnPurchaseItemResult"));
	}

	@Test
	public void consumeReportsTheOwnedItem() {
		IabHelper.addOwnedPurchase(new Purchase("YOUR_ITEM_ID", ""));
		YourGameActivity game = start();
		game.ConsumeItem();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unity.told("Game OnConsumeResult 0,0"));
		game.ConsumeItem();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, unity.count("OnConsumeResult"));
	}

	private static String banner(String id, String type, String url, String logUrl) {
		return "\"" + id + "\":{\"AUTO_ROLLING\":0,\"REDISPLAY_RATE\":0,\"BANNER_TYPE\":\"" + type + "\",\"LAST_UPDATE\":1,"
				+ "\"BANNERS\":[{\"BANNER_ID\":\"b" + id + "\",\"PUSH_RESPONSE_CD\":\"0\",\"LOG_URL\":\"" + logUrl
				+ "\",\"URL\":\"" + url + "\",\"PRIORITY\":1,\"DISPLAY_VOLUME\":5}]}";
	}

	@Test
	public void savedBannersShowOpenTheirLinkAndYieldToBack() throws Exception {
		byte[] png = getClass().getResourceAsStream("/assets/auth_bg.png").readAllBytes();
		try (Server images = new Server(request -> request.path().equals("/b2480.png") ? png : null)) {
			String news = "{\"BANNER_ADDR_ID\":[\"2478\",\"2479\",\"2480\"],"
					+ banner("2478", "1", "http://news.example/full1", "http://news.example/log1") + ","
					+ banner("2479", "1", "http://news.example/full2", "http://news.example/log2") + ","
					+ banner("2480", "2", "http://news-image.example/b2480.png", "http://news.example/event") + "}";
			app.getSharedPreferences(GvNewsDataManager.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(GvNewsDataManager.GV_NEWS_DATA, news).commit();
			GvNews.readyToDisplay = false;
			YourGameActivity game = start();
			waitFor(() -> GvNews.readyToDisplay);
			assertTrue(images.requests().contains("http://news-image.example/b2480.png"));

			game.showNewsBanner(2478);
			game.showNewsBanner(2479);
			game.showNewsBanner(2480);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(GvNews.isNewsBannerVisible(2478) && GvNews.isNewsBannerVisible(2479) && GvNews.isNewsBannerVisible(2480));

			ViewFlipper strip = (ViewFlipper) GvViewController.shared().getView(2480).findViewById(565);
			strip.getCurrentView().performClick();
			Intent opened = shadowOf(game).getNextStartedActivity();
			assertTrue(opened.getDataString().startsWith("http://news.example/event?"));

			KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			List<Integer> hidden = new ArrayList<Integer>();
			for (int press = 0; press < 3; press++) {
				game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
				shadowOf(Looper.getMainLooper()).idle();
				for (int id : new int[] { 2478, 2479, 2480 }) {
					if (!GvNews.isNewsBannerVisible(id) && !hidden.contains(id)) {
						hidden.add(id);
					}
				}
			}
			assertEquals(List.of(2478, 2479, 2480), hidden);
		}
	}

	@Test
	public void bannersShowTheStripTabAndTheFullBannersButtonsInEachLocale() {
		YourGameActivity game = start();
		for (int position = 0; position < 2; position++) {
			assertNotNull(new GvNewsAddressView(game, 1, 2, position).findViewById(202).getBackground().getCurrent());
		}
		Locale before = Locale.getDefault();
		try {
			for (Locale locale : new Locale[] { Locale.KOREA, Locale.TAIWAN, Locale.CHINA, Locale.JAPAN }) {
				Locale.setDefault(locale);
				ViewGroup buttons = (ViewGroup) ((ViewGroup) new GvNewsAddressView(game, 1, 1, 0).findViewById(5006)).getChildAt(0);
				assertNotNull(locale.toString(), buttons.getChildAt(0).getBackground().getCurrent());
				assertNotNull(locale.toString(), buttons.getChildAt(1).getBackground().getCurrent());
			}
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void updateAnswerOpensTheInterstitialWithItsButtons() {
		YourGameActivity game = start();
		GvNewsDataManager.shared().setNewsData("{\"IS_UPDATE\":\"2\",\"NAME\":\"Game\",\"DESCRIPTION\":\"A new version is out.\",\"TARGET_URL\":\"market://details?id=com.rentevo.punchhero.glo\"}");
		Intent update = shadowOf(game).getNextStartedActivityForResult().intent;
		GvInterstitialActivity popup = Robolectric.buildActivity(GvInterstitialActivity.class, update).setup().get();
		assertEquals(2, findAll(popup.getWindow().getDecorView(), Button.class).size());
	}

	@Test
	public void cheatCheckLetsACleanDevicePlay() throws Exception {
		YourGameActivity game = start();
		waitFor(() -> !GvActivity.pend);
		assertFalse(game.isFinishing());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cheatCheckClosesTheGameWhenAListedToolRuns() throws Exception {
		ActivityManager.RunningAppProcessInfo tool = new ActivityManager.RunningAppProcessInfo("com.cih.game_cih", 4242, new String[] { "com.cih.game_cih" });
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(tool));
		YourGameActivity game = start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning: Unlawful activity", shadowOf(warning).getTitle().toString());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void cheatCheckWarnsWhenTheSavedListWasAltered() throws Exception {
		app.getSharedPreferences("checkerData", Context.MODE_PRIVATE).edit()
				.putString("taskData", Base64Nexus2.encode("com.cih.game_cih;com.other.tool".getBytes()))
				.putString("task", Base64Nexus2.encode("not the list's digest".getBytes())).commit();
		start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Warning: Unlawful activity", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void bridgeCallsReachTheirResults() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		YourGameActivity game = start();

		assertEquals("356938035643809", game.getDeviceID());
		assertEquals("356938035643809", game.getUDID());
		assertEquals("a1b2c3d4e5f60718", game.getAndroidID());
		assertEquals("a1b2c3d4e5f60718", game.getUUID());
		assertEquals("en_US", game.getLanguage());
		assertEquals("0", game.getPhoneNumber());
		assertNotNull(game.getMacAddress());

		View live = game.findViewById(R.id.buttonLive);
		game.showRentevoLive();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, live.getVisibility());
		game.hideRentevoLive();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, live.getVisibility());

		game.requestRentevoLiveOpen();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RentevoLiveLoginDialog);

		assertTrue(game.isUserAcceptC2dm());
		game.setUserAcceptC2dm(false);
		assertFalse(game.isUserAcceptC2dm());

		game.showPrivatePolicy();
		assertEquals("http://publisher.example/news.php?m=policy", shadowOf(game).getNextStartedActivity().getDataString());

		game.onWindowFocusChanged(false);
		assertTrue(unity.told("GUIEventHandler onWindowFocusChanged false"));

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		game.GameExit();
		assertTrue(game.isFinishing());
	}

	@Test
	public void resumeWaitsForUnlockWhileTheKeyguardIsUp() {
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		ActivityController<YourGameActivity> game = Robolectric.buildActivity(YourGameActivity.class, TestSupport.gameIntent()).setup();
		game.get().setUnityListerner("Game");
		game.pause().resume();
		assertFalse(unity.told("RentevoADListener BGMContinue null"));
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, unity.count("BGMContinue"));
		assertEquals(1, unity.count("onGameResume"));
		assertTrue(shadowOf((Application) app).getReceiversForIntent(new Intent(Intent.ACTION_USER_PRESENT)).isEmpty());

		game.pause().resume();
		game.pause().stop().destroy();
		assertTrue(shadowOf((Application) app).getReceiversForIntent(new Intent(Intent.ACTION_USER_PRESENT)).isEmpty());
	}

	@Test
	public void logoShowsAndEnds() {
		start();
		View logo = GvViewController.shared().getView(GvViewController.GV_LOGO);
		GvViewController.shared().showRentevoLogo(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, logo.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		assertEquals(View.GONE, logo.getVisibility());
	}

	@Test
	public void handlerShowsTheAppsDialogsAndDlcProgress() {
		start();
		GvMessageManager.shared().sendMessage(11, "Server notice", 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Server notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		GvMessageManager.shared().sendMessage(10, "Blocked", 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", blocked.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertFalse(shadowOf(blocked).isCancelable());

		GvMessageManager.shared().sendMessage(30, "pack.zip", 0, 0);
		GvMessageManager.shared().sendMessage(31, null, 1000, 0);
		GvMessageManager.shared().sendMessage(34, null, 400, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(400, progress.getProgress());
		assertEquals(1000, progress.getMax());
		GvMessageManager.shared().sendMessage(32, "pack.zip", 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
	}
}
