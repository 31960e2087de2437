package com.rentevo.lib.downloader;

import android.os.AsyncTask;
import android.os.Bundle;

import com.rentevo.lib.utils.GvUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the expansion file to file_path/file_name, resuming a partial file, and reports
 * through GvDownloadMessgeManager: 1 progress percent, 2 done, 3 failed, 8 not found, 99 size
 * differs.
 */
public class GvDownloader extends AsyncTask<Bundle, Integer, Integer> {

	/**
	 * Read by the download loop on the worker thread. Setting it ends the loop after the current
	 * buffer is written.
	 */
	public boolean isStoped = false;

	public void stopDownload() {
		isStoped = true;
	}

	@Override
	protected Integer doInBackground(Bundle... params) {
		Bundle bundle = params[0];
		long fileSize = bundle.getLong(GvDownloadHelper.KEY_FILE_SIZE);
		File file = new File(bundle.getString(GvDownloadHelper.KEY_FILE_PATH), bundle.getString(GvDownloadHelper.KEY_FILE_NAME));
		try {
			file.getParentFile().mkdirs();
			// Bytes already on disk from an earlier run. The download resumes from here.
			long done = file.exists() ? file.length() : 0;

			HttpURLConnection conn = (HttpURLConnection) new URL(bundle.getString(GvDownloadHelper.KEY_DOWNLOAD_URL)).openConnection();
			if (done > 0) {
				// Asks only for the remaining bytes. For example, 1000 bytes on disk sends
				// "bytes=1000-".
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				return GvDownloadMessgeManager.MSG_FILE_NOT_FOUND;
			}
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				return GvDownloadMessgeManager.MSG_DOWNLOAD_FAIL;
			}
			// A 200 means the server ignored the range and is sending the whole file. The count
			// restarts, and the file is overwritten instead of appended to.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			}

			InputStream in = conn.getInputStream();
			// Appends only when a partial file is being resumed with a 206 answer.
			FileOutputStream out = new FileOutputStream(file, done > 0);
			byte[] buffer = new byte[8192];
			int read;
			int lastPercent = -1;
			while (!isStoped && (read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				done += read;
				// Percent of the expected size, counting resumed bytes. For example, 50 MB done of
				// 200 MB gives 25. A size of zero or less reports 0 throughout.
				int percent = fileSize > 0 ? (int) (done * 100 / fileSize) : 0;
				// Publishes only when the whole percent changes, so there are at most about 101
				// updates per run.
				if (percent != lastPercent) {
					lastPercent = percent;
					publishProgress(percent);
				}
			}
			out.close();
			in.close();
			conn.disconnect();

			if (isStoped) {
				return GvDownloadMessgeManager.MSG_DOWNLOAD_STOP;
			}
			// Checks the length of the file on disk, not the bytes read in this run, so a resumed
			// file counts in full.
			if (file.length() != fileSize) {
				return GvDownloadMessgeManager.MSG_FILESIZE_MISMATCH;
			}
			return GvDownloadMessgeManager.MSG_DOWNLOAD_COMPLETE;
		} catch (Exception e) {
			GvUtils.log("|GvDownloader " + e);
			return GvDownloadMessgeManager.MSG_DOWNLOAD_FAIL;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the UI thread, so messages are sent from there.
		GvDownloadMessgeManager.shared().sendMessage(GvDownloadMessgeManager.MSG_DOWNLOAD_PROGRESS, null, values[0], 0);
	}

	@Override
	protected void onPostExecute(Integer result) {
		GvDownloadMessgeManager.shared().sendMessage(result, null, 0, 0);
	}
}
