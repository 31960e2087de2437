/*
 * Titleless dialog in the Transparent style whose LiveWebView loads the login page, passing
 * RentevoLive's login header as the query string. The one-argument constructor wires the page to
 * RentevoLive's shared event listener; the two-argument one uses the caller's listener and puts
 * log=1 first in the query. Both send event -2 to the web view when the dialog is dismissed while
 * RentevoLive still reports no login.
 */
package com.rentevo.nexus2.live;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.rentevo.punchhero.glo.R;

public class RentevoLiveLoginDialog  		
			extends Dialog
{
	public RentevoLiveLoginDialog(Context context) 
	{
		super(context, R.style.Transparent);

    	System.out.println("+-------------------------------");  	    	
    	System.out.println("|\tshowLoginDialogue\t ");
    	System.out.println("+-------------------------------");  	    	    	

    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.live_login);		

		LiveWebView web = (LiveWebView)findViewById(R.id.LiveLoginWeb);
		web.setEventListener(RentevoLive.shared().getLiveEventListener());
		// With a header of "a=1" this loads LiveNet.LIVE_LOGIN_URL + "?a=1".
		web.loadUrl(LiveNet.LIVE_LOGIN_URL + "?" + RentevoLive.shared().getLoginHeader());
		
		this.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{			
			@Override
			public void onDismiss(DialogInterface dialog) 
			{				
		    	// Checked when the dialog closes, so a login finished inside the page suppresses
		    	// the event.
		    	if (RentevoLive.shared().isLogined() == false)
		    	{
		    		web.sendEvent(-2);
		    	}
			}
		});
	}

	
	public RentevoLiveLoginDialog(Context context, RentevoLive.RentevoLiveEventListener listener) 
	{		
		super(context, R.style.Transparent);

    	System.out.println("+-------------------------------");  	    	
    	System.out.println("|\trequestLogin\t ");
    	System.out.println("+-------------------------------");  	    	

    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.live_login);		

		LiveWebView web = (LiveWebView)findViewById(R.id.LiveLoginWeb);        
		web.setEventListener(listener);
		// log=1 comes first, so with header "a=1" the query is "?log=1&a=1".
		web.loadUrl(LiveNet.LIVE_LOGIN_URL + "?log=1&" + RentevoLive.shared().getLoginHeader());

		this.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{			
			@Override
			public void onDismiss(DialogInterface dialog) 
			{				
		    	System.out.println("|\tsetOnDismissListener.  OK");
		    	
		    	if (RentevoLive.shared().isLogined() == false)
		    	{
		    		web.sendEvent(-2);
		    	}
			}
		});
	}
}
