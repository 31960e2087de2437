package com.rentevo.lib.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public final class GvNetUtils
{	
	/**
	 * TAG is static. A tag passed to httpPost replaces it for every later call from any caller,
	 * not just the current one.
	 */
	private static String TAG = "GvNetUtils";
	
	/**
     * Milliseconds before the client times out if it cannot connect to the server.
     */
    private static final int CONNECT_TIMEOUT = 3000;
    
    /**
     * Milliseconds the client will wait to receive data.
     */
    private static final int READ_TIMEOUT = 3000;
	
	/**
	 * If encoding fails, the input is returned unchanged.
	 */
	public static String urlEncode(String url)
	{
		String result = url;
		try 
		{
			result = URLEncoder.encode(url, "UTF-8");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Issue a POST request to the server.
	 * @param endpoint POST address.
	 * @param params request parameters.
	 * @param tag log tag to use, or null to keep the current one.
	 * @return the trimmed response body, or null on failure.
	 */
	public static String httpPost(String endpoint, Map<String, String> params, String tag)
			throws IOException
	{
		if(tag != null)
			TAG = tag;

		URL url;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			// This is thrown before the try, so a bad URL reaches the caller as an unchecked
			// exception instead of a null result.
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			// Keys and values are appended as given. Callers must encode them, for example with
			// urlEncode. Empty params send an empty body.
			bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		byte[] bytes = body.getBytes();
		String result = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		
		try {
			
			//Setup connection
			conn = (HttpURLConnection) url.openConnection();
			
			//Setup Default values
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			
			//Write To Server
			OutputStream out = new BufferedOutputStream(conn.getOutputStream());
			out.write(bytes);
			out.flush();
			
			GvUtils.log("+-------------------------------");
			// The whole request body is logged, parameter values included.
			GvUtils.log(TAG + " httpPost _params : " + body);
			GvUtils.log("+-------------------------------");
			
			out.close();
			
			//Setup Response
			int responseCode = conn.getResponseCode();
			
			GvUtils.log("+-------------------------------");
			GvUtils.log(TAG + " HttpURLConnection : " + responseCode);
			GvUtils.log("+-------------------------------");
				
			// This exception is caught below like every other failure after URL parsing, so the
			// caller gets null instead of an exception.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("httpPost failed with error code " + responseCode);
			}
			is = new BufferedInputStream(conn.getInputStream());
			
			//Get result.
			BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8192);
			String line;
			StringBuffer response = new StringBuffer();
			
			while ((line = rd.readLine()) != null) 
			{
				// Every line gets a trailing newline, and trim then removes the last one. For
				// example, lines "a" and "b" become "a\nb".
				response.append(line + "\n");
			}
			
			result = response.toString().trim();
			
			//clean
			rd.close();
			is.close();
			
			GvUtils.log("+-------------------------------");
			GvUtils.log(TAG + " result : " + result);
			GvUtils.log("+-------------------------------");
			
			if(result != null )
			{
				// A body of exactly "404" counts as failure even when the HTTP status was 200.
				if(result.equals("404"))
					throw new IOException("httpPost failed with error code 404");
			}
		} 
		catch(Exception e)
		{
			GvUtils.log("+-------------------------------");
			GvUtils.log(TAG + " excutePost Exception	 " + e.toString());
			GvUtils.log("+-------------------------------");
			result = null;
			
			e.printStackTrace();
		}
		finally
		{
			// This covers exceptions thrown before the in-try close. After success the stream is
			// closed a second time, which streams allow.
			if (is != null) 
            {
                try 
                {
                    is.close();
                } catch (IOException e1) 
                {
                    e1.printStackTrace();
                }
            }

            if (conn != null)
            {
            	conn.disconnect();
            }
            
            GvUtils.log("+-------------------------------");
            GvUtils.log(TAG + " disconnected ");
            GvUtils.log("+-------------------------------");
		}
		
		return result;

	}
}
