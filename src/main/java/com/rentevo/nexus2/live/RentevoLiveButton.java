/*
 * Click handler for entering the live service: when RentevoLive reports a login it opens the live
 * page at the login startup URL, otherwise it shows the login dialog.
 */
package com.rentevo.nexus2.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class RentevoLiveButton				extends Button 
											implements View.OnClickListener
{
	private Context myContext;	
	
	public RentevoLiveButton(Context _context, AttributeSet attrs)
	{
		super(_context, attrs);
		
		myContext = _context;
		
    	System.out.println("+-------------------------------");  	
    	System.out.println("|Create\tRentevoLiveButton\t ");
    	System.out.println("+-------------------------------");  		
	}
	
	@Override
	public void onClick(View view) 
	{									
		// The login state is read on every click, so a login finished elsewhere takes effect on
		// the next tap.
		if (RentevoLive.shared().isLogined() == true)
		{
			RentevoLive.shared().openRentevoLive(RentevoLive.shared().getLoginStartupUrl());
		}
		else
		{
			RentevoLive.shared().showLoginDialogue();
		}	
	}	
}
