package com.rentevo.nexus2.live;

import static com.rentevo.TestSupport.findAll;
import static com.rentevo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentevo.TestSupport;
import com.rentevo.TestSupport.Server;
import com.rentevo.TestSupport.UnityMessages;
import com.rentevo.lib.views.GvLiveWelcomBackView;
import com.rentevo.punchhero.glo.R;
import com.rentevo.punchhero.glo.YourGameActivity;

import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Live: the button, the login dialog and the portal's bridge calls, as the game activity joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveTest.PostRecordingWebView.class)
public class LiveTest {

	/** Records WebView.postUrl, which Robolectric's own WebView does not keep. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		static String lastPost;
		static boolean onMainThread;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			lastPost = url + " " + new String(postData);
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}

		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}
	}

	private UnityMessages unity;
	private YourGameActivity game;

	@Before
	public void startGame() {
		unity = new UnityMessages();
		game = Robolectric.buildActivity(YourGameActivity.class, TestSupport.gameIntent()).setup().get();
		game.setUnityListerner("Game");
		RentevoLive.shared().setLoginString(null, null, null, null);
	}

	@After
	public void stop() {
		RentevoLive.shared().hideLoginDialogue();
		unity.close();
	}

	private static LiveWebView.LiveJavaScriptInterface bridge(LiveWebView web) {
		return (LiveWebView.LiveJavaScriptInterface) shadowOf(web).getJavascriptInterface("liveapp");
	}

	private LiveWebView loginDialogWeb() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RentevoLiveLoginDialog && dialog.isShowing());
		return (LiveWebView) dialog.findViewById(R.id.LiveLoginWeb);
	}

	@Test
	public void buttonOpensTheLoginWhenLoggedOutAndThePortalWhenLoggedIn() {
		View button = game.findViewById(R.id.buttonLive);
		button.performClick();
		assertTrue(shadowOf(loginDialogWeb()).getLastLoadedUrl().startsWith("http://live.portal.example/login/?gid=27229"));

		RentevoLive.shared().setLoginString("hero@mail.example", "token-1", "Hero", null);
		button.performClick();
		Intent portal = shadowOf(game).getNextStartedActivity();
		assertEquals(RentevoLiveActivity.class.getName(), portal.getComponent().getClassName());

		RentevoLiveActivity live = Robolectric.buildActivity(RentevoLiveActivity.class, portal).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertEquals(4, ((ViewGroup) live.findViewById(R.id.radioGroupMain)).getChildCount());
		LiveWebView web = (LiveWebView) live.findViewById(R.id.LiveWeb);
		assertTrue(PostRecordingWebView.lastPost.startsWith("http://live.portal.example/ "));
		assertTrue(PostRecordingWebView.lastPost.contains("&id=hero%40mail.example&token=token-1"));

		shadowOf(web).getWebViewClient().onPageFinished(web, "http://live.portal.example/");
		bridge(web).web_current_category(2);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LiveNet.LIVE_LOGIN_URL + "?log=1");
		bridge(web).web_current_category(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(live.findViewById(R.id.buttonB).isSelected());
		assertFalse(live.findViewById(R.id.buttonC).isSelected());
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Close Live?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void loginThroughTheBridgeIsStoredAndToldToTheGame() throws Exception {
		game.findViewById(R.id.buttonLive).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		LiveWebView web = loginDialogWeb();
		// A device runs JavaScript bridge calls on the WebView's own thread.
		Executors.newSingleThreadExecutor().submit(() -> bridge(web).web_container_login_only("http://img.example/p.png", "Hero", "hero@mail.example", "token-1")).get();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		assertEquals(1, findAll(game.getWindow().getDecorView(), GvLiveWelcomBackView.class).size());
		assertTrue(unity.told("Game RentevoLiveOnEvent 32"));
		assertEquals("hero@mail.example", game.getRentevoLiveID());
		assertEquals("token-1", game.getRentevoLivePW());
		assertEquals(1, game.isRentevoLiveLogined());
	}

	@Test
	public void closingRegisteringAndLogoutReachTheGame() {
		game.requestRentevoLiveLogin();
		shadowOf(Looper.getMainLooper()).idle();
		bridge(loginDialogWeb()).login_container_close();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unity.told("Game RentevoLiveOnEvent -2"));

		game.findViewById(R.id.buttonLive).performClick();
		LiveWebView web = loginDialogWeb();
		bridge(web).web_register("Hero", "hero@mail.example", "secret");
		assertTrue(unity.told("Game RentevoLiveOnEvent 1"));
		assertEquals(1, game.isRentevoLiveLogined());

		bridge(web).web_container_logout();
		assertEquals(0, game.isRentevoLiveLogined());
		assertNull(game.getRentevoLiveID());
	}

	@Test
	public void checkLoginOnStartWelcomesTheUserBack() throws Exception {
		try (Server portal = new Server(request -> request.path().equals("/phone_login/check.php")
				? "Hero|0101|issuer|token-9".getBytes() : null)) {
			YourGameActivity started = Robolectric.buildActivity(YourGameActivity.class, TestSupport.gameIntent()).setup().get();
			waitFor(() -> !findAll(started.getWindow().getDecorView(), GvLiveWelcomBackView.class).isEmpty());
			GvLiveWelcomBackView welcome = findAll(started.getWindow().getDecorView(), GvLiveWelcomBackView.class).get(0);
			assertEquals(View.VISIBLE, welcome.getVisibility());
			assertEquals("Welcome back, Hero", ((TextView) welcome.getChildAt(0)).getText().toString());
			assertEquals("Hero", RentevoLive.shared().getLoginId());
		}
	}

	@Test
	public void friendListAndJoinFriendAnswersReachTheGame() throws Exception {
		try (Server api = new Server(request -> "{\"friends\":[\"Hero\",\"Rival\"]}".getBytes())) {
			new LiveNet(game).execute(LiveNet.LIVE_NET_FRIEND_LIST);
			while (api.requests().isEmpty()) {
				Thread.sleep(20);
			}
			new LiveNet(game); // a second task made while the first one's answer is on its way
			waitFor(() -> unity.told("Game RentevoLiveOnEvent " + RentevoLive.EVENT_FRIEND_LIST));
			new LiveNet(game).execute(LiveNet.LIVE_NET_JOIN_FRIEND);
			waitFor(() -> unity.told("Game RentevoLiveOnEvent " + RentevoLive.EVENT_JOIN_FRIEND));
			assertTrue(api.requests().contains("http://liveapi.portal.example/friends_list/"));
		}
	}

	/** The device's contacts, as the contacts provider answers. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			cursor.addRow(new Object[] { "01012345678" });
			cursor.addRow(new Object[] { "01087654321" });
			return cursor;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void phonebookRequestPostsTheContacts() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		game.findViewById(R.id.buttonLive).performClick();
		LiveWebView web = loginDialogWeb();
		// A device runs JavaScript bridge calls on the WebView's own thread; the page work belongs to the main one.
		Executors.newSingleThreadExecutor().submit(() -> bridge(web).web_request_phone_book_list("/phonebook/")).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LiveNet.LIVE_HOME_URL + "/phonebook/ p_book=" + RentevoLive.shared().encrypt("01012345678,01087654321"),
				PostRecordingWebView.lastPost);
		assertTrue(PostRecordingWebView.onMainThread);

		PostRecordingWebView.onMainThread = false;
		Executors.newSingleThreadExecutor().submit(() -> bridge(web).app_error_page()).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("live_sorry_img.png"));
		assertTrue(PostRecordingWebView.onMainThread);
	}

	@Test
	public void outsideLinksLeaveThePortalAndPageDialogsAlwaysAnswer() {
		game.findViewById(R.id.buttonLive).performClick();
		LiveWebView web = loginDialogWeb();
		String portalPage = shadowOf(web).getLastLoadedUrl();
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page"));
		assertEquals(portalPage, shadowOf(web).getLastLoadedUrl());
		Intent outside = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://other.example/page", outside.getDataString());

		// The back key cancels a page's alert or confirm; the page's script gets its answer all the same.
		final Boolean[] answer = new Boolean[1];
		shadowOf(web).getWebChromeClient().onJsAlert(web, portalPage, "Saved", new JsResult(r -> answer[0] = r.getResult()));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Boolean.TRUE, answer[0]);
		JsResult confirm = new JsResult(r -> answer[0] = r.getResult());
		shadowOf(web).getWebChromeClient().onJsConfirm(web, portalPage, "Leave?", confirm);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(confirm).wasCancelled());
	}
}
