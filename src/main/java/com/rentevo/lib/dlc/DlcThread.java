/*
 * Downloads one file over HTTP on its own thread into a local folder, reports each stage as
 * GvMessageManager messages, and unpacks names ending in zip once the download finishes. A first
 * connection only reads the content length; a second streams the body to disk in 2048-byte chunks.
 * pauseWork and resumeWork change a shared request field under the object's lock, and the read
 * loop checks it between chunks. The byte count, or one of DlcUtil's error codes, ends up in
 * DlcUtil.mFileDownRet.
 */
package com.rentevo.lib.dlc;

import android.content.Context;
import android.util.Log;

import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.utils.GvUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DlcThread extends Thread {
	private Context mContext;
	private String mFileUrl;
	private String mFilePath;
	private String mFileName;
	/**
	 * Overwritten in run by the server's content length, so the size passed to the constructor is
	 * not used for the download itself.
	 */
	private int mFileSize;
	private boolean isShowProgress;

	private static final int NORMAL = 0;
	private static final int PAUSE = 1;
	private static final int RESUME = 2;

	/**
	 * Read and written only while holding this object's lock, because pause and resume come from
	 * other threads.
	 */
	private int request = NORMAL;

	public DlcThread(Context context, String fileUrl, String filePath,
			String fileName, int size) {
		mFileUrl = fileUrl;
		mFilePath = filePath;
		mFileName = fileName;
		mFileSize = size;
		mContext = context;
		isShowProgress = true;
	}

	public DlcThread(Context context, String fileUrl, String filePath,
			String fileName, int size, boolean bShowProgress) {
		mFileUrl = fileUrl;
		mFilePath = filePath;
		mFileName = fileName;
		mFileSize = size;
		mContext = context;
		isShowProgress = bShowProgress;
	}

	/**
	 * Used after the download ends: a PAUSE still set at that point marks a user cancel.
	 */
	private boolean GetPauseRequest() throws InterruptedException {
		synchronized (this) {
			return request == PAUSE;
		}
	}

	/**
	 * Does not block; it throws so that the loop in run leaves through its InterruptedException
	 * handler, which removes the partial file.
	 */
	private void waitIfPauseRequest() throws InterruptedException {
		synchronized (this) {
			if (request == PAUSE) {
				throw new InterruptedException();
			}
		}
	}

	/**
	 * A running download stops at the next chunk, because the loop tests for PAUSE after every
	 * read.
	 */
	public synchronized void pauseWork() {
		Log.d("#Native#", "FileDownThread.java > pauseWork()");
		request = PAUSE;
		notify();
	}

	/**
	 * Has an effect only while paused; the loop treats RESUME like NORMAL because it tests only
	 * for PAUSE.
	 */
	public synchronized void resumeWork() {
		Log.d("#Native#", "FileDownThread.java > resumeWork()");
		if (request == PAUSE) {
			Log.d("#Native#", "FileDownThread.java > resumeWork() > RESUME");
			request = RESUME;
			notify();
		}
	}

	@Override
	public void run() {
		// not synchronized as a whole, so that pauseWork and resumeWork reach a running download
		{
			InputStream input = null;
			HttpURLConnection connection = null;
			OutputStream output = null;
			int lengthOfFile = 0;
			int numWritten = 0;
			int x = 0;

			if (isShowProgress) {
				GvMessageManager.shared().sendMessage(
						GvMessageManager.MSG_DLC_SHOW, mFileName, 0, 0);
			}

			try {
				connection = (HttpURLConnection) new URL(mFileUrl)
						.openConnection();
				connection.setConnectTimeout(20000);
				connection.setReadTimeout(20000);
				connection.setDefaultUseCaches(false);
				connection.setUseCaches(false);
				connection.setRequestProperty("Cache-Control", "no-cache");

				// Content length is -1 when the server sends none.
				mFileSize = connection.getContentLength();
			} catch (Exception ex) {
				ex.printStackTrace();
				GvMessageManager.shared().sendMessage(
						GvMessageManager.MSG_DLC_FAILED, mFileName, 0, 0);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}

			boolean bZipFile = false;
			// Decides whether the unzip step runs after the download, e.g. for data.zip.
			if (mFileName.matches(".*.zip")) {
				bZipFile = true;
			}

			// The result is only logged; a folder failure shows up as a FileOutputStream exception
			// below.
			x = DlcUtil.makeFolder(mContext, mFilePath);
			GvUtils.log("GvUtils.makeFolder result x:"+x);
			
			try {
				URL url = new URL(mFileUrl);
				output = new BufferedOutputStream(new FileOutputStream(
						mFilePath + mFileName));

				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(20000);
				connection.setReadTimeout(20000);
				connection.setDefaultUseCaches(false);
				connection.setUseCaches(false);
				connection.setRequestProperty("Cache-Control", "no-cache");

				input = connection.getInputStream();
				lengthOfFile = connection.getContentLength();

				byte data[] = new byte[2048];

				// The total length goes in the first int argument so receivers can scale the
				// progress that follows.
				GvMessageManager.shared().sendMessage(
						GvMessageManager.MSG_DLC_START, null,
						lengthOfFile, 0);

				while (true) {
					int readCount = input.read(data);

					// End of stream; a length mismatch is only logged, not treated as a failure.
					if (readCount == -1) {
						if(lengthOfFile != numWritten){
							GvUtils.log("DlcThread.java > lengthOfFile != numWritten");
							GvUtils.log(">>>>> lengthOfFile = "+String.valueOf(lengthOfFile));
							GvUtils.log(">>>>> numWritten = "+String.valueOf(numWritten));
						}else{
							GvUtils.log("DlcThread.java > lengthOfFile == numWritten");
							GvUtils.log(">>>>> lengthOfFile = "+String.valueOf(lengthOfFile));
							GvUtils.log(">>>>> numWritten = "+String.valueOf(numWritten));
						}
						
						break;
					}

					// Checked after the read but before the write, so the chunk read when a pause
					// arrives is never written.
					waitIfPauseRequest();

					output.write(data, 0, readCount);
					numWritten += readCount;
					GvMessageManager.shared().sendMessage(
							GvMessageManager.MSG_DLC_PROGRESS, null,
							numWritten, 0);
					// Sleep can also throw InterruptedException if the thread is interrupted,
					// which lands in the same handler as a pause.
					Thread.sleep(1);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();

				File f = new File(mFilePath + mFileName);
				if (f.exists()) {
					DlcUtil.renameDeleteFile(f);
				}

				numWritten = DlcUtil.ERROR_DOWNLOAD_FAIL;
				GvMessageManager.shared().sendMessage(
						GvMessageManager.MSG_DLC_FAILED, mFileName, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();

				File f = new File(mFilePath + mFileName);
				if (f.exists()) {
					DlcUtil.renameDeleteFile(f);
				}

				numWritten = DlcUtil.ERROR_DOWNLOAD_FAIL;
				GvMessageManager.shared().sendMessage(
						GvMessageManager.MSG_DLC_FAILED, mFileName, 0, 0);
			} finally {
				try {
					if (input != null) {
						input.close();
					}

					if (output != null) {
						output.close();
					}

					if (connection != null) {
						connection.disconnect();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			GvMessageManager.shared().sendMessage(
					GvMessageManager.MSG_DLC_SUCCEEDED, mFileName, 0, 0);

			// Unpacking needs a positive count, i.e. at least one chunk written and no error code
			// stored by a catch block.
			if (bZipFile && 0 < numWritten) {

				GvMessageManager.shared().sendMessage(
						GvMessageManager.MSG_DLC_UNZIPING, mFileName, 0, 0);

				boolean isUnzipOk = DlcUtil.unZip(mContext, mFileName,
						mFilePath);
				if (!isUnzipOk) {
					numWritten = DlcUtil.ERROR_UNZIP_FAIL;
					GvMessageManager.shared().sendMessage(
							GvMessageManager.MSG_DLC_FAILED, mFileName, 0, 0);
				}

				GvMessageManager.shared().sendMessage(
						GvMessageManager.MSG_DLC_UNZIPING_SUCCEEDED, mFileName, 0, 0);
			}

			try {
				// Overrides the result with ERROR_FAIL even when every byte arrived, if the pause
				// request came after the last chunk.
				if (GetPauseRequest()) { // 다운로드 유저 취소
					numWritten = DlcUtil.ERROR_FAIL;
					GvMessageManager.shared().sendMessage(
							GvMessageManager.MSG_DLC_FAILED, mFileName, 0, 0);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} // try

			// Published in a DlcUtil static field for other code to read once this thread has
			// finished.
			DlcUtil.mFileDownRet = numWritten;
		}
	} // run
}
