package com.rentevo.punchhero.glo;

import static com.rentevo.TestSupport.findAll;
import static com.rentevo.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.rentevo.TestSupport.Server;
import com.rentevo.lib.dlc.DlcUtil;
import com.rentevo.lib.downloader.GvDownloadHelper;
import com.rentevo.lib.downloader.GvDownloaderActivity;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.DrmView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The launcher: terms screen, profile send, expansion download, DLC and expansion reads. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private Context context;

	@Before
	public void onWifi() {
		context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void noExpansion() {
		GvProfileData.setExpansionFileData(null, null, 0);
		GvDownloadHelper.shared().expansionStorageLocation = null;
	}

	static Intent assertGameStarted(Intent started) {
		assertEquals(YourGameActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0).activityInfo.name);
		assertEquals(27229, started.getBundleExtra("profileBundle").getInt("gameID"));
		return started;
	}

	@Test
	public void outsideKoreaSendsTheProfileAndStartsTheGame() throws Exception {
		try (ServerSocket profileServer = new ServerSocket(11041)) {
			profileServer.setSoTimeout(10000);
			DRMLicensing launcher = Robolectric.buildActivity(DRMLicensing.class).setup().get();

			assertGameStarted(shadowOf(launcher).getNextStartedActivity());
			assertTrue(launcher.isFinishing());
			try (Socket profile = profileServer.accept()) {
				profile.setSoTimeout(10000);
				assertTrue(profile.getInputStream().read() >= 0);
			}
		}
	}

	@Test
	public void koreanNetworkShowsTheTermsAndYesWithBothBoxesAccepts() throws Exception {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperator("45005");
		DRMLicensing launcher = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		View terms = launcher.findViewById(DrmView.CERTIFIY_MAIN_LAYOUT);
		assertEquals(View.VISIBLE, terms.getVisibility());
		assertEquals(null, shadowOf(launcher).getNextStartedActivity());

		List<ImageButton> boxes = new ArrayList<ImageButton>(findAll(launcher.findViewById(DrmView.CERTIFIY_SUB_LAYOUT_1), ImageButton.class));
		boxes.addAll(findAll(launcher.findViewById(DrmView.CERTIFIY_SUB_LAYOUT_2), ImageButton.class));
		assertEquals(2, boxes.size());
		boxes.get(0).performClick();
		boxes.get(1).performClick();
		((ViewGroup) launcher.findViewById(DrmView.CERTIFIY_BUTTOM_LAYOUT)).getChildAt(0).performClick();
		assertEquals(1, GvProfileData.isTermsAccepted(launcher));

		// no auth server answers here: the code's dialog, then the game
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cannot run the program.\nPlease try again after checking your network settings", shadowOf(refused).getMessage().toString());
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertGameStarted(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void expansionFileIsDownloadedBeforeTheGame() throws Exception {
		byte[] expansion = new byte[50000];
		expansion[49999] = 7;
		try (Server server = new Server(request -> expansion)) {
			GvProfileData.setExpansionFileData(server.url("/main.obb"), "main.obb", expansion.length);
			ActivityController<DRMLicensing> controller = Robolectric.buildActivity(DRMLicensing.class).setup();
			DRMLicensing launcher = controller.get();
			Intent download = shadowOf(launcher).getNextStartedActivityForResult().intent;

			GvDownloaderActivity downloader = Robolectric.buildActivity(GvDownloaderActivity.class, download).setup().get();
			waitFor(() -> downloader.isFinishing());
			assertEquals(2, shadowOf(downloader).getResultCode());
			assertArrayEquals(expansion, Files.readAllBytes(new File(GvDownloadHelper.shared().getFilePath(), "main.obb").toPath()));

			shadowOf(launcher).receiveResult(download, 2, new Intent());
			assertGameStarted(shadowOf(launcher).getNextStartedActivity());
		}
	}

	@Test
	public void missingExpansionFileIsReported() throws Exception {
		try (Server server = new Server(request -> null)) {
			GvProfileData.setExpansionFileData(server.url("/gone.obb"), "gone.obb", 100);
			DRMLicensing launcher = Robolectric.buildActivity(DRMLicensing.class).setup().get();
			Intent download = shadowOf(launcher).getNextStartedActivityForResult().intent;
			GvDownloaderActivity downloader = Robolectric.buildActivity(GvDownloaderActivity.class, download).setup().get();

			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("The file not found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(8, shadowOf(downloader).getResultCode());
		}
	}

	static byte[] zip(String entry, byte[] data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// the entry's folder first, as most zips have it
			zip.putNextEntry(new ZipEntry(entry.substring(0, entry.lastIndexOf('/') + 1)));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(data);
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	@Test
	public void dlcIsDownloadedAndUnzippedIntoTheGivenFolder() throws Exception {
		byte[] pack = zip("level1/map.dat", "map".getBytes());
		try (Server server = new Server(request -> pack)) {
			File folder = new File(context.getFilesDir(), "dlc");
			DlcUtil.enableNonBlock(false);
			int result = DlcUtil.GetDlcFileFromServer(context, server.url("/pack.zip"), "pack.zip", folder.getPath() + "/", pack.length);
			assertEquals(pack.length, result);
			assertEquals("map", new String(Files.readAllBytes(new File(folder, "level1/map.dat").toPath())));
		}
		File plain = new File(context.getFilesDir(), "dlc/level1/map.dat");
		assertTrue(DlcUtil.DeleteFolder(context, plain.getPath()));
		assertFalse(plain.exists());
	}

	@Test
	public void pausingARunningDlcDownloadStopsIt() throws Exception {
		CountDownLatch downloading = new CountDownLatch(2);
		CountDownLatch paused = new CountDownLatch(1);
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			Thread serving = new Thread(() -> {
				try {
					for (int i = 0; i < 2; i++) {
						try (Socket client = server.accept()) {
							BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
							for (String line; (line = request.readLine()) != null && !line.isEmpty();) {
							}
							client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n".getBytes());
							client.getOutputStream().write(new byte[2048]);
							client.getOutputStream().flush();
							downloading.countDown();
							if (i == 1) {
								paused.await(10, TimeUnit.SECONDS);
								client.getOutputStream().write(new byte[2048]);
							}
						}
					}
				} catch (Exception e) {
					// closed
				}
			});
			serving.start();
			File folder = new File(context.getFilesDir(), "dlc");
			DlcUtil.enableNonBlock(true);
			try {
				DlcUtil.GetDlcFileFromServer(context, "http://127.0.0.1:" + server.getLocalPort() + "/pack.zip", "pack.zip", folder.getPath() + "/", 4096);
				assertTrue(downloading.await(10, TimeUnit.SECONDS));
				// the game's pause returns at once, while the download runs
				Executors.newSingleThreadExecutor().submit(() -> DlcUtil.mThread.pauseWork()).get(2, TimeUnit.SECONDS);
			} finally {
				paused.countDown();
				DlcUtil.enableNonBlock(false);
			}
			DlcUtil.mThread.join(10000);
			assertEquals(DlcUtil.ERROR_FAIL, DlcUtil.mFileDownRet);
			assertFalse(new File(folder, "pack.zip").exists());
		}
	}

	@Test
	public void aNewerVersionOfTheAppSendsTheProfileAgain() {
		context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("profiled", true)
				.putString("profilVersion", "1.9.0").putString("carrier", GvUtils.getCarrierName(context)).commit();
		GvProfileData.setApp_ver("1.10.0");
		assertFalse(GvProfileData.isProfileSaved(context));
		GvProfileData.setApp_ver("1.9.0");
		assertTrue(GvProfileData.isProfileSaved(context));
	}

	@Test
	public void entryIsReadFromTheExpansionZip() throws Exception {
		File zipFile = new File(context.getFilesDir(), "expansion.zip");
		try (FileOutputStream out = new FileOutputStream(zipFile)) {
			out.write(zip("data/text.txt", "hello expansion".getBytes()));
		}
		GvDownloadHelper.shared().setExtZipPathName(zipFile.getPath());
		assertEquals("hello expansion", new String(GvDownloadHelper.shared().readFileFromExpansion(context, "data/text.txt")));
		assertEquals(null, GvDownloadHelper.shared().getAssetFileDescriptor(context, "missing.txt"));
	}
}
