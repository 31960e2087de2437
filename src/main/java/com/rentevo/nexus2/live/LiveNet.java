/*
 * Runs one HTTP POST per task off the UI thread and hands the reply to the RentevoLive singleton
 * on the UI thread. The first execute argument picks the request: "none" posts the connect header
 * to the connect URL, while the friend-list and join-friend types post their own request
 * parameters to their own endpoints. For the login check, doInBackground splits a pipe-separated
 * reply into four fields, stores them with setLoginString and returns the user name, which
 * onPostExecute shows as a welcome-back message. For the other two types the raw reply goes to
 * onPostExecute, which parses it as JSON and forwards it. The netType field carries the choice
 * from doInBackground into executePost and onPostExecute.
 */
package com.rentevo.nexus2.live;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveNet 		extends AsyncTask<String, String, String>
{
	// NET type
	public static final String LIVE_NET_FRIEND_LIST		= "FRIEND_LIST";
	public static final String LIVE_NET_JOIN_FRIEND		= "JOIN_FRIEND";
	
	
	//Home
	public static final String LIVE_HOME_URL			= "http://live.portal.example";

	// Connect URL
	public static final String LIVE_CONNECT_URL			= LIVE_HOME_URL + "/phone_login/check.php";

	// Login URL
	public static final String LIVE_LOGIN_URL			= LIVE_HOME_URL + "/login/";

	// Friend LIST URL
	public static final String LIVE_FRIEND_LIST_URL		= "http://liveapi.portal.example/friends_list/";
	
	// Join Friend URL
	public static final String LIVE_JOIN_FRIEND_URL		= "http://liveapi.portal.example/join_friend/";
		
	
    private Context mContext;
    /**
     * Request kind for this run, compared against "none" and the two NET type constants; set from
     * the first execute argument in doInBackground and read again in executePost and
     * onPostExecute.
     */
    private String netType;

	public LiveNet(Context _context) 
    {
    	mContext = _context;
    	netType = "none";
    } 
	
    
    protected String doInBackground(String... v)
    {
    	System.out.println("+-------------------------------");  	    	
    	System.out.println("|\tLive Net  ");
    	System.out.println("+-------------------------------");  			
    	
    	String loginResult = null;
    	
    	String userName = null;
    	String subNumber = null;
    	String issuerName = null;
    	String loginType = null;
    	
    	// Read before the try block, so execute must be given at least one argument or the task
    	// fails outside the exception handler.
    	netType = v[0];
    	
    	try
		{
    		loginResult = executePost();
    		
    		// Only the login check parses the reply, and only when a body came back; a null reply
    		// leaves all four fields null.
    		if ((netType == null || netType.equals("none")) && loginResult != null )
    		{    			
    			if (loginResult.length() > 3)
    			{
    				int valueStart;
    				int valueEnd;
    				
    				int startPos;
    				int endPos = loginResult.length();

    				// Fields are split on "|": for "alice|42|Bank|A" this gives userName "alice",
    				// subNumber "42", issuerName "Bank" and loginType "A"; with fewer than three
    				// pipes indexOf returns -1, substring throws, and the catch below clears the
    				// fields.
    				valueStart = 0;
    				valueEnd = loginResult.indexOf( "|" );
    				userName = loginResult.substring( valueStart, valueEnd );

    				startPos = valueEnd + 1;
    				valueEnd = loginResult.indexOf( "|", startPos );
    				subNumber = loginResult.substring( startPos, valueEnd );

    				startPos = valueEnd + 1;
    				valueEnd = loginResult.indexOf( "|", startPos );
    				issuerName = loginResult.substring( startPos, valueEnd );

    				loginType = loginResult.substring( valueEnd + 1, endPos );
    			}
    		}
		}
		catch (Exception e) 
		{
			// Clears everything so a partly parsed reply is never stored.
			userName = null;
			subNumber = null;
			issuerName = null;
			loginType = null;
			
			e.printStackTrace();
		}

    	if (netType != null && !netType.equals("none"))
    	{    	
    		System.out.println("+-------------------------------");  	    	
    		System.out.println("|\tlive Net check\t result  ");
    		System.out.println("+-------------------------------");  		

    		return loginResult;
    	}
    	    	    	    	
    	// Stored even when the fields are null, for example after a failed request or a reply of
    	// three characters or fewer.
    	RentevoLive.shared().setLoginString(userName, loginType, subNumber, issuerName);
    	
    	System.out.println("+-------------------------------");  	    	
    	System.out.println("|\tlive Net check\t name  " + userName);
    	System.out.println("+-------------------------------");  			
    	
    	return userName;    	    	
    }

    
    protected void onPostExecute(String v)
    {
    	if (netType != null && !netType.equals("none"))
    	{
    		System.out.println("+-------------------------------");  	    	
    		System.out.println("|\tlive Net onPostExecute\t result  ");
    		System.out.println("+-------------------------------");  		    		    		
    		
    		// Null replies and replies under ten characters are replaced with a minimal object
    		// literal, so the JSON callbacks still receive a JSONObject.
    		if (v == null || v.length() < 10)
    			v = "{empty:empty}";
    		
    		// A reply that is not valid JSON is only logged, and neither callback runs.
    		try 
    		{
				if (netType.equals(LIVE_NET_FRIEND_LIST))
				{
					RentevoLive.shared().sendFriendList( new JSONObject(v) );
				}
				else if (netType.equals(LIVE_NET_JOIN_FRIEND))
				{		
					RentevoLive.shared().sendJoinFriendResult( new JSONObject(v) );
				}
			} 
    		catch (JSONException e) 
			{
				e.printStackTrace();
			}
    		
		}
    	else
    	{
			// The welcome-back message needs a name of at least two characters; a null name from a
			// failed login shows nothing.
			if (v != null && v.length() > 1)
			{
				RentevoLive.shared().showWelcomBack(v);
			}
    	}
    }     
    
	
    /**
     * Chooses the endpoint from netType, posts the matching UTF-8 body, and returns the whole
     * reply trimmed of surrounding whitespace, or null when anything in the exchange throws.
     */
    public String executePost()
    {    	    	    	    	    	    	

    	String url = LIVE_CONNECT_URL;
    	
    	if (netType.equals(LIVE_NET_FRIEND_LIST))
    	{
    		url = LIVE_FRIEND_LIST_URL;
    	}
    	else if (netType.equals(LIVE_NET_JOIN_FRIEND))
    	{
    		url = LIVE_JOIN_FRIEND_URL;
    	}
    	
        HttpURLConnection conn = null;         
        InputStream ins = null; 
         
        try 
        {                	        	        	        
        	conn = (HttpURLConnection) new URL(url).openConnection();
            
            conn.setDoInput(true);
        	conn.setDoOutput(true);
        	
             // Both waits are capped at 30 seconds, so a stalled server ends in the catch block
             // and a null result.
             conn.setConnectTimeout(30000);
             conn.setReadTimeout(30000);
             
             conn.setRequestMethod("POST");    
             
             OutputStream os = new BufferedOutputStream( conn.getOutputStream() );                                         
             
             if (netType.equals(LIVE_NET_FRIEND_LIST))
             {             
            	 os.write( RentevoLive.shared().getRequestFriendListParam().getBytes( "UTF-8" ) );
             }
             else if (netType.equals(LIVE_NET_JOIN_FRIEND))
             {             
            	 os.write( RentevoLive.shared().getRequestJoinFriendParam().getBytes( "UTF-8" ) );
             }
             else
             {
            	 os.write( RentevoLive.shared().getConnectHeader().getBytes( "UTF-8" ) );
             }
             
             os.flush();               
             os.close();
                 
             // The status code is only logged; for error statuses getInputStream throws, so the
             // method returns null.
             int code = conn.getResponseCode();
             
             System.out.println("+-------------------------------");  	    	             
             System.out.println("|Live Net:HttpURLConnection : "  + code );
             System.out.println("+-------------------------------");  			
             
             ins = new BufferedInputStream( conn.getInputStream() );
             
             BufferedReader reader = new BufferedReader(new InputStreamReader(ins), 8192 );
             StringBuffer buffer = new StringBuffer();
             
             String line = null;
             
             while ((line = reader.readLine()) != null) 
             {
                 // readLine drops line endings, so each line is rejoined with "\n"; the trim below
                 // removes the final one, turning lines "a" and "b" into "a\nb".
                 buffer.append(line + "\n");
             }
             
             String result = buffer.toString();
             result = result.trim();
             
             reader.close(); reader = null;                    
             ins.close(); ins = null;                 
             
             return result;
                
        }                                        
        
        catch ( Exception e )
        {
       	 System.out.println("+-------------------------------");  	    	
       	 System.out.println("|Live Net:executePost Exception\t " + e.toString() );
       	 System.out.println("+-------------------------------");  			
           e.printStackTrace();                                
        }
            
        finally
        { 
           // On success ins was already closed and set to null, so this only closes a stream left
           // open by an exception; the connection is released on both paths.
           if ( ins != null )
           {
              try { ins.close(); } catch (IOException e) { e.printStackTrace(); }
           }    
         
           if ( conn != null )
           {
              conn.disconnect();
           }
        }
         
        return null;
    }   
}
