/*
 * Checks the package names of running processes and tasks against a list fetched from a server,
 * then shows a non-cancelable dialog from onPostExecute. doInBackground first asks a timestamp URL
 * whether the list changed (isXmlModified). Only then does it download and parse the XML list and
 * store it Base64-encoded, with its hash, in the "checkerData" preferences. checkTasks then
 * reloads the saved list through loadSavedData, which verifies the hash before splitting it into
 * dataList. The state field carries the outcome from the worker thread to onPostExecute, and
 * resetSaveTime clears the saved timestamp so the next run downloads again.
 */
package com.rentevo.nexus2.xml;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.v9.NexusUtilsV9;
import com.rentevo.punchhero.glo.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NexusTorchwood extends AsyncTask<String, String, String> {
	    
	/**
	 * Outcome codes kept in state; NONE makes onPostExecute show no dialog.
	 */
	private static final int NONE  = 0;

	private static final int NO_SIM = 1;
	private static final int NET_UNAVAILABE = 2;

	private static final int NOT_FOUND_FILE = 3;
	private static final int CHECKED = 4;
	
	/**
	 * Each item element's text is one package name; the TORCH element's text is the hash stored
	 * alongside the list.
	 */
	private static final String ITEM = "item";
	private static final String TORCH = "jhs";
	
	private byte[] sbuffer = {1, 5, 7, 7, 4, 0, 8, 7, 8, 9};
	private int state;
	/**
	 * isRetried is set by the retry button so that dismissing the error dialog does not also
	 * finish the activity.
	 */
	private boolean isRetried, isBackground;
	private Context mContext;
	private String badTaskName;
	private String[] dataList;

	/**
	 * Leaves mContext null, but doInBackground and the check methods all read it, so tasks that
	 * run need one of the other constructors.
	 */
	public NexusTorchwood() {
	}
	
	public NexusTorchwood(Context ctx) {
		mContext = ctx;
		state = NONE;
	}
	
	public NexusTorchwood(Context ctx, boolean isBackground) {
		mContext = ctx;
		this.isBackground = isBackground;
		state = NONE;
	}
	
	public void releaseAll() {
		releaseDataList();
	}
	
	/**
	 * Clears each element before dropping the array itself; safe to call when no list is loaded.
	 */
	private void releaseDataList() {
		if (dataList != null) {
			for (int i = 0, size = dataList.length; i < size; i++) {
				dataList[i] = null;
			}
		}
		dataList = null;
	}
	
	/**
	 * params[0] is the XML list URL and params[1] the timestamp URL, in the order the retry button
	 * passes them; the returned string is not read by onPostExecute.
	 */
	@Override
	protected String doInBackground(String... params) {
		// Check connection 
		if (NexusUtilsV9.isNetAvailable(mContext) < 0) {
			state = NET_UNAVAILABE;
		} else {
			// Parse data XML from server
			if (isXmlModified(params[1])) {
				StringBuffer taskDataStr = new StringBuffer();
				String md5 = "0";
				boolean isItem = false, isMD5 = false, isParsed = false;
				// Casts mContext to Activity, so a plain non-Activity Context throws
				// ClassCastException here.
				SharedPreferences checkerData = ((Activity) mContext).getSharedPreferences("checkerData", Activity.MODE_PRIVATE);
				SharedPreferences.Editor dataEditor = checkerData.edit();
				URL url;				
				InputStream is = null;
				try {
					url = new URL(params[0]);
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					is = url.openConnection().getInputStream();
					xpp.setInput(is, "utf-8");
					// index lets only the first item go in without a leading separator, so items
					// a, b, c build "a;b;c".
					int index = 0;
					for(int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
						switch(eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.END_DOCUMENT:
							break;
						// A flag marks only the next TEXT event as belonging to that tag and is
						// cleared there, so later text between tags is ignored.
						case XmlPullParser.START_TAG:
							xpp.getAttributeCount();
							if (xpp.getName().equals(ITEM)) {
								isItem = true;
							} else if (xpp.getName().equals(TORCH)) {
								isMD5 = true;
							}																					
							break;
						case XmlPullParser.END_TAG:
							break;
						case XmlPullParser.TEXT:
							if(isItem) {
								isItem = false;
								if (index == 0)
									taskDataStr.append(xpp.getText());									
								else {
									taskDataStr.append(";")
										.append(xpp.getText());
								}
								System.out.println("@@@@@@@@> " + xpp.getText());
								index++;
							} else if (isMD5) {
								isMD5 = false;
								md5 = xpp.getText();
							}
							break;
						}
					}
					// Reached only when the whole document was read without an exception, so a
					// partial list is never saved.
					isParsed = true;
				} catch (XmlPullParserException e) {	
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) try { is.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				// a failed download keeps the saved list, and the next check downloads again
				if (isParsed) {
					// loadSavedData decodes both values and recomputes the hash of the list to
					// compare with "task", so these two writes must stay in step.
					dataEditor.putString("taskData", Base64Nexus2.encode(taskDataStr.toString().getBytes()));
					dataEditor.putString("task", Base64Nexus2.encode(md5.getBytes()));
					dataEditor.commit();
				} else {
					resetSaveTime();
				}
			}
			
			// Runs whether or not a new list was downloaded, checking against whatever list is
			// saved.
			checkTasks();			
		}
				
		return "Data";		
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread; each failure state shows a dialog that ends the activity, and
		// only NOT_FOUND_FILE offers another attempt.
		if (state == NET_UNAVAILABE) {
			((NexusGLActivity)mContext).handleMessage();
			Dialog alert = new AlertDialog.Builder(mContext)
	    		.setTitle(R.string.txt_label_net)
	    		.setMessage(R.string.txt_info_net)
	            .setPositiveButton(R.string.txt_confirm, 
	            	new DialogInterface.OnClickListener() {
	            		public void onClick(DialogInterface dialog, int whichButton) {
	            			((Activity)mContext).finish();
	            		}
	            }).create();
			alert.setCancelable(false);
			// Dismissal by any path finishes the activity, since the dialog cannot be cancelled
			// but can still be dismissed.
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Activity)mContext).finish();
				}
			});
			alert.show();
		} else if (state == NOT_FOUND_FILE) {
			// Reset so the dismiss listener below finishes the activity unless the retry button
			// set it.
			isRetried = false;
			Dialog alert = new AlertDialog.Builder(mContext)
    		.setTitle(R.string.txt_label_error)
    		.setMessage(R.string.txt_info_error)
    		.setPositiveButton(R.string.txt_retry, new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int whichButton) {
            		isRetried = true;
            		// A new task is needed because an AsyncTask instance can be executed only
            		// once.
            		NexusTorchwood torchwood = new NexusTorchwood(mContext);
        			torchwood.execute(
        					new String[]{
        						"http://checker.example/plugin/cih/getXml.php",
        						"http://checker.example/plugin/cih/getTime.php"
        					}
        					);
            	}
            })
            .setNegativeButton(R.string.txt_confirm, 
            	new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int whichButton) {
            			((Activity)mContext).finish();
            		}
            }).create();
			alert.setCancelable(false);
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!isRetried)
						((Activity)mContext).finish();
				}
			});
			alert.show();
		} else if (state == NO_SIM) {
			((NexusGLActivity)mContext).handleMessage();
			Dialog alert = new AlertDialog.Builder(mContext)
    		.setTitle(R.string.txt_sim_error_label)
    		.setMessage(R.string.txt_sim_error)
            .setPositiveButton(R.string.txt_confirm, 
            	new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int whichButton) {
            			((Activity)mContext).finish();
            		}
            }).create();
			alert.setCancelable(false);
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Activity)mContext).finish();
				}
			});
			alert.show();
		} else if (state == CHECKED) {
			((NexusGLActivity)mContext).handleMessage();
			String mes = mContext.getString(R.string.txt_info);
			Dialog alert = new AlertDialog.Builder(mContext)
    		.setTitle(R.string.txt_label)
    		.setMessage(mes)
            .setPositiveButton(R.string.txt_confirm, 
            	new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int whichButton) {
            			((Activity)mContext).finish();
            		}
            }).create();
			alert.setCancelable(false);
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Activity)mContext).finish();
				}
			});
			alert.show();
		}
	}
	
	/**
	 * Outcomes: both keys present and the hash matching fill dataList; a decode failure or
	 * mismatch sets CHECKED and clears the timestamp; a missing key sets NOT_FOUND_FILE.
	 */
	public void loadSavedData() {
		// Load saved data
		SharedPreferences checkerData = mContext.getSharedPreferences("checkerData", Activity.MODE_PRIVATE);
		String data = checkerData.getString("taskData", null);		
		String torchData = checkerData.getString("task", null);
		
		if (data != null && torchData != null) {
			String taskData = null, torch = null, md5 = null;
			try {
				taskData = new String(Base64Nexus2.decode(data));
				torch = new String(Base64Nexus2.decode(torchData));
				md5 = Base64Nexus2.calcMD5(taskData);				
			} catch (Exception e) {
				resetSaveTime();
				state = CHECKED;
				System.out.println("@@@@@@@@ Task is attacked @@@@@@@");
				return;
			}
			
			// The stored hash must match the MD5 of the task list
			if (!torch.equals(md5)) {
				resetSaveTime();
				state = CHECKED;
				System.out.println("@@@@@@@@ Task is not match @@@@@@@");
			} else {
				releaseDataList();
				// Reverses the ";" join done when saving; an empty saved list yields one empty
				// element.
				dataList = taskData.split(";");
			}			
		} else {
			resetSaveTime();
			state = NOT_FOUND_FILE;
			System.out.println("@@@@@@@@ Task data is null @@@@@@@");
		}		
	}
	
	/**
	 * On a fresh instance a hash mismatch leaves dataList null, so the CHECKED set by
	 * loadSavedData is replaced here by NOT_FOUND_FILE.
	 */
	public void checkTasks() {
		loadSavedData();
		if (dataList != null) {
			// Check Processes
			ActivityManager actManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = actManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// A process can host several packages, so each of them is compared with every
				// listed name.
				for (int i = 0, sizePkg = process.pkgList.length; i < sizePkg; i++) {
					if (process.pkgList[i] != null) {
						for (int j = 0, sizej = dataList.length; j < sizej; j++) {
							if (process.pkgList[i].equals(dataList[j])) {
								state = CHECKED;	
								return ;
							}
						}
					}
				}
			}
		
			// Check Tasks
			List< ActivityManager.RunningTaskInfo> info = actManager.getRunningTasks(20);
			for (ActivityManager.RunningTaskInfo runningTaskInfo : info) {
				String taskName = runningTaskInfo.topActivity.getPackageName();

				if (dataList != null) {
					for (int i = 0, size = dataList.length; i < size; i++) {
						if (taskName.equals(dataList[i])) {
							state = CHECKED;	
							return ;
						}
					}
				}
			}				
		} else {
			state = NOT_FOUND_FILE;
		}
	}
	
	/**
	 * Returns true only when the server's trimmed timestamp differs from the saved one or none is
	 * saved, and stores the new value before the download happens. A network or URL failure
	 * returns false, so no download is tried and the saved list is used.
	 */
	public boolean isXmlModified(String link) {
		boolean isModified = false;
		URL url;
		SharedPreferences checkerData = mContext.getSharedPreferences("checkerData", Activity.MODE_PRIVATE);
		try {
			url = new URL(link);
			InputStream inputStream = url.openStream();
			// Reads at most 64 bytes in one read call; unused buffer bytes are zero, and trim()
			// removes them because it strips every character up to U+0020.
			byte[] buffer = new byte[64];
			inputStream.read(buffer);
			inputStream.close();
			String response = new String(buffer);			
			if (response != null) {
				String xmlSaveTime = response.trim();
				String savedTime = checkerData.getString("xmlDataModifed", null);
				if (savedTime == null || !xmlSaveTime.equals(savedTime)) {
					SharedPreferences.Editor prefEditor = checkerData.edit();
					prefEditor.putString ("xmlDataModifed", xmlSaveTime);
					prefEditor.commit();
					isModified = true;
				}
			} 				
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return isModified;
	}
	
	/**
	 * Storing null under the key removes it, so the next isXmlModified call sees no saved time and
	 * reports the list as modified.
	 */
	private void resetSaveTime() {
		SharedPreferences checkerData = ((Activity) mContext).getSharedPreferences("checkerData", Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = checkerData.edit();
		prefEditor.putString("xmlDataModifed", null);
		prefEditor.commit();
	}
}
