/*
 * Initializes the shared banner manager from the first JSON argument on a background thread, then
 * marks news ready to display back on the UI thread.
 */
package com.rentevo.lib.news;

import android.os.AsyncTask;

import com.rentevo.lib.utils.GvUtils;

import org.json.JSONObject;

public class GvNewsTask extends AsyncTask<JSONObject, String, String>{
	
	JSONObject obj;
	
	@Override
	protected String doInBackground(JSONObject... js) {

		// Only js[0] is read, so at least one JSONObject must be passed to execute().
		GvBannerManager.shared().initialize(js[0]);		
		
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		
		GvNews.readyToDisplay(true);
		
		GvUtils.log("###############################");
		GvUtils.log("# GvNewsTask onPostExecute");
		GvUtils.log("###############################");
	}
}
