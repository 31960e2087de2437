package com.rentevo.nexus2.cpi;

import static com.rentevo.TestSupport.giftAnswer;
import static com.rentevo.TestSupport.giftRequest;
import static com.rentevo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rentevo.TestSupport;
import com.rentevo.TestSupport.Server;
import com.rentevo.TestSupport.UnityMessages;
import com.rentevo.lib.views.GvViewController;
import com.rentevo.punchhero.glo.YourGameActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Gifts and the offerwall, against a stand-in gift server speaking the code's protocol. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	private final List<String> gifts = new ArrayList<String>();
	private UnityMessages unity;
	private Server server;
	private ActivityController<YourGameActivity> controller;
	private YourGameActivity game;

	/** Stands in for the end of the process: keeps the play time stored at that moment. */
	@Implements(Process.class)
	public static class ProcessEnd {
		/**
		 * Holds the stored preference as it is when killProcess is called; it stays null if the
		 * process is never ended.
		 */
		static String durationAtEnd;

		@Implementation
		protected static void killProcess(int pid) {
			durationAtEnd = RuntimeEnvironment.getApplication().getSharedPreferences("gift", Context.MODE_PRIVATE).getString("duration", null);
		}
	}

	@Before
	public void startGame() throws Exception {
		unity = new UnityMessages();
		// Answers "1|24" to a connect, the next queued gift or END to a gift request, and "0" to a
		// confirm. Any other path gets a 404.
		server = new Server(request -> {
			String path = request.path();
			if (path.equals("/gv_connect")) {
				return "1|24".getBytes();
			} else if (path.equals("/gv_request_gift")) {
				// Each queued gift is served once, then END.
				return gifts.isEmpty() ? giftAnswer("END") : giftAnswer(gifts.remove(0));
			}
			return path.equals("/gv_confirm") ? "0".getBytes() : null;
		});
		controller = Robolectric.buildActivity(YourGameActivity.class, TestSupport.gameIntent()).setup();
		game = controller.get();
		// Game messages from here on name the object "Game", as in "Game onGetGift ...".
		game.setUnityListerner("Game");
	}

	@After
	public void stop() throws Exception {
		server.close();
		unity.close();
	}

	@Test
	public void connectOnStartSendsTheAppDataAndThePlayTime() throws Exception {
		// The connect runs in the background after setup, and the offerwall is enabled only once
		// its answer arrives.
		waitFor(() -> GiftData.isOfferwallEnabled);
		JSONObject connect = giftRequest(server.requests().get(0)).getJSONArray("connect").getJSONObject(0);
		assertEquals("com.rentevo.punchhero.glo", connect.getString("package"));
		assertEquals("YOUR_GAME_ID", connect.getString("app_key"));
		assertEquals("27229", connect.getString("gid"));
		assertEquals("0", connect.getString("play_time"));
		assertTrue(game.GetOfferwallEnabled());
	}

	@Test
	@Config(shadows = ProcessEnd.class)
	public void playTimeIsStoredBeforeTheProcessEnds() throws Exception {
		// A short wait, so the stored duration is above 0.
		Thread.sleep(10);
		controller.pause().stop().destroy();
		// The stored duration is decoded with AES.decode64 and must be a positive integer.
		assertTrue(Integer.parseInt(AES.decode64(ProcessEnd.durationAtEnd)) > 0);
	}

	@Test
	public void giftReachesTheGameAndIsConfirmed() throws Exception {
		gifts.add("{\"gold\":\"100\"}");
		game.requestRentevoGift();
		waitFor(() -> unity.told("Game onGetGift {\"gold\":\"100\"}"));
		// The confirm is sent after the game is told, so it is waited for separately. It carries
		// the gift's JSON back.
		waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("/gv_confirm?")));
		String confirm = server.requests().stream().filter(r -> r.contains("/gv_confirm?")).findFirst().get();
		assertEquals("100", giftRequest(confirm).getString("gold"));

		game.requestRentevoGift();
		// With the queue empty the server answers END, which must not be reported to the game as a
		// failure.
		waitFor(() -> server.requests().stream().filter(r -> r.contains("/gv_request_gift?")).count() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(unity.told("Game onGetGiftFailed ERROR"));
	}

	@Test
	public void failedGiftRequestIsReported() throws Exception {
		// With no server to answer, the request fails and the game is told.
		server.close();
		game.requestRentevoGift();
		waitFor(() -> unity.told("Game onGetGiftFailed ERROR"));
	}

	@Test
	public void offerScreenShowsThisAppsOfferPage() throws Exception {
		game.ShowOfferScreen();
		shadowOf(Looper.getMainLooper()).idle();
		Intent offer = shadowOf(game).getNextStartedActivity();
		RentevoGiftActivity wall = Robolectric.buildActivity(RentevoGiftActivity.class, offer).setup().get();
		// The offer page is the WebView set as the activity's content. Its URL carries the same
		// put and k query as a gift request.
		String url = shadowOf((WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
		assertTrue(url.startsWith(GiftNet.CPI_OFFER_REQUEST_URL));
		JSONObject request = giftRequest(url);
		assertEquals(GiftData.CMD_REQUEST_OFFER, request.getString("command"));
		assertEquals("YOUR_GAME_ID", request.getJSONArray("offer").getJSONObject(0).getString("app_key"));
	}

	@Test
	public void offerButtonFollowsTheOfferwallSetting() throws Exception {
		View button = GvViewController.shared().getView(GvViewController.CPI_OFFER_BUTTON);
		// The flag is static and set directly; the button follows whatever it holds when shown.
		GiftData.isOfferwallEnabled = false;
		game.showOfferButton();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, button.getVisibility());
		assertFalse(game.GetOfferwallEnabled());

		GiftData.isOfferwallEnabled = true;
		game.showOfferButton();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, button.getVisibility());

		game.hideOfferButton();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, button.getVisibility());
	}
}
