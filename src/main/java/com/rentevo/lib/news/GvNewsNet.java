package com.rentevo.lib.news;

import android.os.AsyncTask;

import com.rentevo.lib.security.GvSecurity;
import com.rentevo.lib.utils.GvUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GvNewsNet.java
 * : Server Net Class for Banner System
 */
public class GvNewsNet extends AsyncTask<String, String, String>
{
	
	/**
	 * Command passed as params[0]: NEWS_CONNECT sends the connect request, NEWS_DATA_REQUEST
	 * fetches banner data. Any other value makes the task return null.
	 */
	public static final String NEWS_CONNECT = "NEWS_CONNECT";
	public static final String NEWS_DATA_REQUEST = "NEWS_DATA_REQUEST";
	
    public GvNewsNet()
    {
    	
    }
    
    @Override
    protected String doInBackground(String... params)
    {
    	String result = null;
    	if (params[0].equals(NEWS_CONNECT)) // connect
    	{
    		// make param string
    		GvUtils.log("+-------------------------------");
    		GvUtils.log("|GvNewsNet: Connect ");
    		GvUtils.log("+-------------------------------");
    		
    		
    		result = excuteCmd(GvSecurity.getNetAlive(GvNews.ns_data), 
    				GvNewsDataManager.shared().makeConnectParam());
    		
    		
    		// clear impression count
    		if(result != null){
    			// The impression count is cleared only after a reply arrives, so a failed connect
    			// keeps it for the next attempt.
    			GvNewsDataManager.shared().removeStringData(GvNewsDataManager.GV_TOTAL_IMPRESSION);
    		}
    	}
    	else if (params[0].equals(NEWS_DATA_REQUEST)) //connect & Request
    	{
    		
    		GvUtils.log("+-------------------------------");
    		GvUtils.log("|GvNewsNet: Request Data ");
    		GvUtils.log("+-------------------------------");
    		
    		result = excuteCmd(GvSecurity.getNetAlive(GvNews.nsr_data), 
    				GvNewsDataManager.shared().makeRequestParam());
    	}

    	return result;
    }
    
    /**
     * Excute Connect to Server.
     * @return response text, or null on failure
     */    
    public String excuteCmd(String _urlString, String _params)
    {

    	HttpURLConnection conn = null;
        InputStream is = null;
        
		String retString = null;
		
    	try
    	{
	    	URL url = new URL(GvSecurity.getIMEISV(_urlString));
			
	    	conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
	        conn.setDoOutput(true);
	        conn.setConnectTimeout(30000);
	        conn.setReadTimeout(30000);
	        
	        conn.setRequestMethod("POST");
			    
			BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
			os.write(_params.getBytes("UTF-8"));
			os.flush();
			
			GvUtils.log("+-------------------------------");
			GvUtils.log("|GvNewsNet: _params : " + _params );
			GvUtils.log("+-------------------------------");
			
			
		    // The body must be closed before getResponseCode(), which completes the send.
		    os.close();
			
		    // get response
		    int res = conn.getResponseCode();
		    
			GvUtils.log("+-------------------------------");
			GvUtils.log("|GvNewsNet:HttpURLConnection : " + res);
			GvUtils.log("+-------------------------------");
			
			is = new BufferedInputStream(conn.getInputStream());
			
			BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8192);
			String line;
			StringBuffer response = new StringBuffer();
			while ((line = rd.readLine()) != null)
			{
				// readLine strips line breaks, so "\n" is added back; trim() removes the last one.
				response.append(line + "\n");
			}
			
			retString = response.toString().trim();
			rd.close();
			is.close();
			
 	
    	}
    	catch(Exception e)
    	{
    		retString = null;
    		GvUtils.log("+-------------------------------");
    		GvUtils.log("|GvNewsNet:excutePost Exception\t " + e.toString());
    		GvUtils.log("+-------------------------------");
    		e.printStackTrace();
    	}
    	finally
    	{
			try
			{
				if (is != null)
				{
					is.close();
				}
			}
			catch (IOException ioex)
			{
				ioex.printStackTrace();
			}    	
			
			// Runs on success and on failure, so the connection is always released.
			if(conn != null){
				conn.disconnect();
			}
    	}
    	return retString;
    }
    
    /**
     * Get response from server and save & work for response.
     */
    @Override
	protected void onPostExecute(String result)
    {
    	GvUtils.log("+-------------------------------");
    	GvUtils.log("|GvNewsNet:onPostExecute result: " + result);
    	GvUtils.log("+-------------------------------");
    	
    	// The reply is passed on even when null, letting setNewsData fall back to saved data.
    	GvNewsDataManager.shared().setNewsData(result);
    	
    }


}
