package com.cyterex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.rentevo.TestSupport.UnityMessages;
import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

/** The cyterex calls the game makes. */
@RunWith(RobolectricTestRunner.class)
public class CyterexUtilTest {

	@Test
	public void saveWritesTheBytesToThePrivateFile() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Save's result here equals the length of the array written, 3.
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
		// Notify and Cancel are checked only after the main looper has run its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ticker", shadowOf(manager).getNotification(7).tickerText);

		NotificationBuilder.Cancel(7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void pickOpensTheImagePickerWithTheCallback() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// 256 is the most either side may be; the 600x300 test below expects 256x128.
		ImagePicker.Pick(activity, "Player", "OnImage", 256);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePickActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("OnImage", started.getStringExtra("methodName"));
		assertEquals(256, started.getIntExtra("maxSize", 0));
	}

	/** Opens the picker as the game does, and answers its chooser as the system and media store would. */
	private ImagePickActivity pickAndAnswer(int resultCode, Intent data, RoboCursor media) {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		ImagePicker.Pick(game, "Player", "OnImage", 256);
		ImagePickActivity picker = Robolectric.buildActivity(ImagePickActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// Null media leaves no cursor set for the picked URI, as for a cancelled pick with no
		// data.
		if (media != null) {
			shadowOf(picker.getContentResolver()).setCursor(data.getData(), media);
		}
		// Answers the chooser the picker itself started, so the result reaches the picker through
		// onActivityResult.
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, resultCode, data);
		return picker;
	}

	@Test
	public void pickedImageComesBackAtTheAskedSize() throws Exception {
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// 600x300 scaled so its longer side is 256 keeps the 2:1 ratio, giving 256x128.
		ImageIO.write(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB), "png", image);
		RoboCursor media = new RoboCursor();
		// The media store answers the query with the file's path in its DATA column.
		media.setColumnNames(List.of(MediaStore.Images.Media.DATA));
		media.setResults(new Object[][] { { image.getPath() } });

		try (UnityMessages unity = new UnityMessages()) {
			ImagePickActivity picker = pickAndAnswer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/images/1")), media);
			// The scaled image is written to temp.png in the picker's files directory, and that
			// path is what the game is sent.
			String resized = picker.getFilesDir().getPath() + "/temp.png";
			assertTrue(unity.told("Player OnImage " + resized));
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(resized, bounds);
			assertEquals(256, bounds.outWidth);
			assertEquals(128, bounds.outHeight);
			assertTrue(picker.isFinishing());
		}
	}

	@Test
	public void cancelledPickClosesThePickerAndTellsTheGameNothing() {
		try (UnityMessages unity = new UnityMessages()) {
			assertTrue(pickAndAnswer(Activity.RESULT_CANCELED, null, null).isFinishing());
			assertEquals(0, unity.count("OnImage"));
		}
	}

	@Test
	public void pickFromAProviderWithNoFilePathClosesThePicker() {
		// A provider row with a name but no DATA column, then a media store answer with no rows:
		// neither gives a file path.
		RoboCursor cloud = new RoboCursor();
		cloud.setColumnNames(List.of(OpenableColumns.DISPLAY_NAME));
		cloud.setResults(new Object[][] { { "photo.png" } });
		RoboCursor empty = new RoboCursor();
		empty.setColumnNames(List.of(MediaStore.Images.Media.DATA));
		empty.setResults(new Object[0][]);
		try (UnityMessages unity = new UnityMessages()) {
			for (RoboCursor answer : new RoboCursor[] { cloud, empty }) {
				assertTrue(pickAndAnswer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs.example/document/1")), answer).isFinishing());
			}
			assertEquals(0, unity.count("OnImage"));
		}
	}
}
