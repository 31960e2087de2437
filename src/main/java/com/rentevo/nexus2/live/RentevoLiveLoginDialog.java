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
		web.loadUrl("http://live.portal.example/login/?" + RentevoLive.shared().getLoginHeader());
		
		final LiveWebView _web = web;

		
		this.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{			
			@Override
			public void onDismiss(DialogInterface dialog) 
			{				
		    	if (RentevoLive.shared().isLogined() == false)
		    	{
		    		_web.sendEvent(-2);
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
		web.loadUrl("http://live.portal.example/login/?log=1&" + RentevoLive.shared().getLoginHeader());

		final LiveWebView _web = web;
		
		this.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{			
			@Override
			public void onDismiss(DialogInterface dialog) 
			{				
		    	System.out.println("|\tsetOnDismissListener.  OK");
		    	
		    	if (RentevoLive.shared().isLogined() == false)
		    	{
		    		_web.sendEvent(-2);
		    	}
			}
		});
	}
}
