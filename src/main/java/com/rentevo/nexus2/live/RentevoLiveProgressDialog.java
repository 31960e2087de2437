/*
 * Titleless dialog in the Transparent style that shows only the progressbar layout;
 * RentevoLiveActivity shows it in onCreate and cancels it when startLoadUrl runs.
 */
package com.rentevo.nexus2.live;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.rentevo.punchhero.glo.R;

public class RentevoLiveProgressDialog  		
			extends Dialog
{
	public RentevoLiveProgressDialog(Context context) 
	{
		super(context, R.style.Transparent);

    	System.out.println("+-------------------------------");  	    	
    	System.out.println("|\tshowLoginDialogue\t ");
    	System.out.println("+-------------------------------");  	    	    	

    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progressbar);		
	}

}
