package com.rentevo.nexus2.xml;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fetches the ad feed: the feed's XML is read again only when its time stamp changes, and the
 * ad's image and link are kept for NewsViewTask.
 */
public class NexusXmlChecker extends AsyncTask<String, String, String> {

	private static final String IMAGE = "image";
	private static final String LINK = "link";

	/**
	 * Static so NewsViewTask can read them. They are written on the worker thread.
	 */
	static Bitmap newsImage;
	static String newsLink;

	private Context mContext;

	public NexusXmlChecker(Context ctx) {
		mContext = ctx;
	}

	public void releaseAll() {
		newsImage = null;
		newsLink = null;
	}

	/**
	 * params[0] is the feed URL and params[1] the time stamp URL.
	 */
	@Override
	protected String doInBackground(String... params) {
		SharedPreferences feed = mContext.getSharedPreferences("nexusXml", Activity.MODE_PRIVATE);
		try {
			if (isXmlModified(feed, params[1])) {
				// The old image and link are dropped only when the stamp changes, so a new feed
				// without them clears the ad.
				SharedPreferences.Editor editor = feed.edit().remove(IMAGE).remove(LINK);
				XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
				xpp.setInput(new URL(params[0]).openConnection().getInputStream(), "utf-8");
				String tag = null;
				for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
					if (eventType == XmlPullParser.START_TAG) {
						// Text is taken only directly inside image or link tags. Any end tag
						// resets the current tag.
						tag = xpp.getName();
					} else if (eventType == XmlPullParser.END_TAG) {
						tag = null;
					} else if (eventType == XmlPullParser.TEXT && (IMAGE.equals(tag) || LINK.equals(tag))) {
						// If a tag repeats, the last value is kept.
						editor.putString(tag, xpp.getText().trim());
					}
				}
				// If parsing throws, nothing is committed. The new stamp is already saved, though,
				// so the feed is not read again until the stamp changes.
				editor.commit();
			}
			newsLink = feed.getString(LINK, null);
			String image = feed.getString(IMAGE, null);
			// The image is downloaded on every run, even when the feed is unchanged.
			if (image != null) {
				InputStream in = new URL(image).openStream();
				newsImage = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean isXmlModified(SharedPreferences feed, String link) throws Exception {
		InputStream inputStream = new URL(link).openStream();
		byte[] buffer = new byte[64];
		// Only a single read of at most 64 bytes. A longer stamp, or one that arrives in parts, is
		// compared only in part.
		int read = inputStream.read(buffer);
		inputStream.close();
		// read is -1 on an empty stream, which gives an empty stamp.
		String xmlSaveTime = new String(buffer, 0, Math.max(read, 0)).trim();
		if (xmlSaveTime.equals(feed.getString("xmlDataModifed", null))) {
			return false;
		}
		// The stamp is saved before the feed is read.
		feed.edit().putString("xmlDataModifed", xmlSaveTime).commit();
		return true;
	}
}
