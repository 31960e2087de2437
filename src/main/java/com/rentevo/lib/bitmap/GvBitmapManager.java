package com.rentevo.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches push images and scales them to the size the notification asks for.
 */
public class GvBitmapManager {

	private static GvBitmapManager _instance;

	/**
	 * Created on first call and reused by every later call.
	 */
	public static GvBitmapManager shared() {
		if (_instance == null) {
			_instance = new GvBitmapManager();
		}
		return _instance;
	}

	/** A mutable bitmap of the given size, or null for a null URL or on any failure. */
	public Bitmap decodeScaledBitmapFromUrl(String url, int width, int height) {
		if (url == null) {
			return null;
		}
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream returns null for data it cannot decode, such as a response that is not
			// an image.
			if (bitmap == null) {
				return null;
			}
			// Scales to exactly width by height, whatever the source's aspect ratio. The copy
			// makes the result mutable and ARGB_8888 whatever config was decoded.
			return Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
		} catch (Exception e) {
			return null;
		}
	}
}
