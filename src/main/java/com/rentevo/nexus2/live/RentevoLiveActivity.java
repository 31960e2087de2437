/*
 * Full-screen live page: a LiveWebView under a bar of four radio buttons, with a progress dialog
 * shown until the first page load starts. onCreate shows the dialog and starts WebLoadTask, whose
 * short background wait ends in startLoadUrl on the UI thread; that cancels the dialog and posts
 * the RentevoLive header data to the home URL plus the intent's "url" extra. Radio taps and
 * outside callers go through changeCategory, which marks the chosen button and asks the web view
 * for that category. The back key and closeLive ask before finishing, and onActivityResult relays
 * a chosen file of up to 5 MB to the waiting upload callback.
 */
package com.rentevo.nexus2.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore.MediaColumns;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rentevo.punchhero.glo.R;

import java.io.File;

public class RentevoLiveActivity 		extends Activity 
{
	/**
	 * Upload callback waiting for a file chooser result; onActivityResult hands it a Uri or null
	 * once and then clears it. Static, so it is shared by every instance of this activity.
	 */
	public static ValueCallback<Uri> mUploadMessage;

	/**
	 * Request code onActivityResult matches before answering mUploadMessage; PICK_IMAGE and
	 * SELECT_PICTURE carry the same value.
	 */
	public final static int FILECHOOSER_RESULTCODE = 1;

	public static final int PICK_IMAGE = 1;
	public static final int SELECT_PICTURE = 1;
	public static String selectedImagePath;
	public static String filemanagerstring;
	 	 
	    
	private LiveWebView webView;
	/**
	 * Created with the activity on the main thread, so runnables posted here run on the UI thread.
	 */
	Handler mHandler = new Handler();

	RentevoLiveProgressDialog dialog;
	
	/**
	 * Sleeps 80 ms on a background thread and then calls startLoadUrl from onPostExecute, so the
	 * page load begins on a later UI-thread turn, after onCreate has shown the progress dialog.
	 */
	class WebLoadTask extends AsyncTask<Integer, Integer, Integer> 
	{
    	public WebLoadTask()
		{
			
		}
		
	    @Override
	    public Integer doInBackground(Integer... vv) 
	    {
	    	SystemClock.sleep(80);
	    	return 1;
	    }

	    @Override
	    public void onPostExecute(Integer v)
	    {
	    	startLoadUrl();
	    }
	}	
	
	private void startLoadUrl()
	{
		if (dialog != null)
		{
			dialog.cancel();
			dialog = null;
		}		
		
		String loadUrl = getIntent().getStringExtra("url");
		
		// The header data becomes the POST body, encoded with the platform default charset; an
		// extra of "/main" targets LiveNet.LIVE_HOME_URL + "/main".
		String str = RentevoLive.shared().getHeaderData();
		if (webView != null)
			webView.postUrl(LiveNet.LIVE_HOME_URL + loadUrl, str.getBytes() );		
	}
	

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
        
    	System.out.println("+-------------------------------");  	    	
    	System.out.println("|\tRentevoLive Activity  ");
    	System.out.println("+-------------------------------");  	    

        setContentView(R.layout.live_main);
       	RadioGroup rg = (RadioGroup) this.findViewById(R.id.radioGroupMain);
        
        // Each branch clears the group's check before switching category, so the same button can
        // be tapped again and still fire; clearCheck calls this listener again with -1, which
        // matches no branch, and the highlight is kept with setSelected in changeCategory instead.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				if (checkedId == R.id.buttonA)
				{
					if (rg != null)
						rg.clearCheck();
					changeCategory(1);
				}
				else
				if (checkedId == R.id.buttonB)
				{
					if (rg != null)
						rg.clearCheck();
					changeCategory(2);
				}
				else 
				if (checkedId == R.id.buttonC)
				{
					if (rg != null)
						rg.clearCheck();
					changeCategory(3);
				}
				else 
				if (checkedId == R.id.buttonD)
				{				
					if (rg != null)
						rg.clearCheck();
					changeCategory(4);
				}				
			}
        });
        
        webView = (LiveWebView) findViewById(R.id.LiveWeb);  
        
        dialog = new RentevoLiveProgressDialog(this);
        dialog.setCancelable(true);
        dialog.show();      
        
        new WebLoadTask().execute();
    }    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{	        	    	
    	boolean bHandle = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				 // Back is always consumed here; before the page has finished loading it does
				 // nothing, afterwards it asks before closing.
				 if (webView != null && webView.isPageFinished == true)
				 {
					 showCloseDialogue();
				 }
				 break;
				 
			default:
				bHandle = super.onKeyDown(keyCode, event);
				break;
		}
		
		return bHandle;
	}
    
	@Override
	protected void onResume() 
    {      
    	super.onResume();    
    	{
    		try
    		{    			    	
    	    	// Setting the frame's own layout params again requests a fresh layout pass; any
    	    	// failure, such as a missing frame, is ignored.
    	    	FrameLayout fl = (FrameLayout) findViewById(R.id.frameLayout1) ;	
    			fl.setLayoutParams((FrameLayout.LayoutParams) fl.getLayoutParams());
    		}
    		
    		catch (Exception e)
    		{    			
    		}
    	}    			   
	}
    
    
    @Override
    protected void onStart() 
    {
    	super.onStart();
    }
    
    public void changeCategory(int _categoryIndex)
    {    	
    	changeCategory(_categoryIndex, false);
    }
    
	/**
	 * Posts the work through mHandler so the radio buttons and web view are touched on the UI
	 * thread whichever thread calls it; with _isOnlyButton true only the highlight changes and no
	 * page loads.
	 */
	public void changeCategory(final int _categoryIndex, final boolean _isOnlyButton)
    {
    	System.out.println("+-------------------------------");  	    	
    	System.out.println("|\tchangeCategory : \t " + _categoryIndex);
    	System.out.println("+-------------------------------");  	    	
    	
		mHandler.post(new Runnable() 
		{			
			@Override
			public void run() 
			{							
				 RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroupMain);				
				 RadioButton rb;
				 
				 rb = (RadioButton) rg.findViewById(R.id.buttonA);
				 if (rb != null)
					 rb.setSelected(false); 
				 
				 rb = (RadioButton) rg.findViewById(R.id.buttonB);
				 if (rb != null)
					 rb.setSelected(false); 
				 
				 rb = (RadioButton) rg.findViewById(R.id.buttonC);
				 if (rb != null)
					 rb.setSelected(false); 
				 
				 rb = (RadioButton) rg.findViewById(R.id.buttonD);
				 if (rb != null)
					 rb.setSelected(false); 
				 
				 // Indices 1 to 4 highlight their button and load their category, 5 loads a
				 // category with no button, and any other value just leaves all four buttons
				 // unselected.
				 switch (_categoryIndex)
				 {
					 case 1:
						 rb = (RadioButton) rg.findViewById(R.id.buttonA);
						 if (rb != null)
							 rb.setSelected(true);
						 if (_isOnlyButton == false && webView != null)
							 webView.loadCategoryUrl(1);
						 break;
						 
					 case 2:
						 rb = (RadioButton) rg.findViewById(R.id.buttonB);
						 if (rb != null)
							 rb.setSelected(true);
						 if (_isOnlyButton == false && webView != null)
							 webView.loadCategoryUrl(2);
						 break;
						 					 	 
					 case 3:
						 rb = (RadioButton) rg.findViewById(R.id.buttonC);
						 if (rb != null)
							 rb.setSelected(true); 
						 if (_isOnlyButton == false && webView != null)
							 webView.loadCategoryUrl(3);
						 break;
						 
					 case 4:
						 rb = (RadioButton) rg.findViewById(R.id.buttonD);
						 if (rb != null)
							 rb.setSelected(true); 					 
						 if (_isOnlyButton == false && webView != null)
							 webView.loadCategoryUrl(4);
						 break;
						 					 	
					 case 5:
						 if (_isOnlyButton == false && webView != null)
							 webView.loadCategoryUrl(5);
						 break;					 			
				 	}
				} 			
		});        
    } 	 

    /**
     * Confirming finishes the activity; the negative button only dismisses the dialog.
     */
    private void showCloseDialogue() 
	{    	
		new AlertDialog.Builder(this)
   		.setTitle(R.string.live_close_title)
   		.setMessage(R.string.live_close_message)
   		.setPositiveButton(R.string.live_close_yes, new DialogInterface.OnClickListener() 
   		{
   			public void onClick(DialogInterface dialog, int whichButton) 
   			{	
   				RentevoLiveActivity.this.finish();
   		    }
   		}).setNegativeButton(R.string.live_close_no, new DialogInterface.OnClickListener() 
   		{
   			public void onClick(DialogInterface dialog, int whichButton) 
   			{
   				
   		    }
   		}).create().show();
	}
    
    
    public void closeLive()
	{					
		showCloseDialogue();
	} 
    
    public void logoutAndcloseLive()
	{					
		this.finish();
	} 
    
	@Override  
    protected void onActivityResult(int requestCode, int resultCode,  Intent intent)  
    {		
    	System.out.println("+-------------------------------");  	    	
    	System.out.println("|\tonActivityResult : \t " + resultCode);
    	System.out.println("+-------------------------------");  	    
    	    	    	    	
   	        // Only an OK result with the file chooser request code answers the callback; a cancel
   	        // of any request answers it with null.
   	        if (resultCode == RESULT_OK) 
   	        {
   	        	if (requestCode == FILECHOOSER_RESULTCODE)
   	        	{
   	        		if (mUploadMessage == null)
   	        			return;
   	        		Uri result = intent == null || resultCode != RESULT_OK ?
   	                        null         
   	                        : intent.getData();
   	                
   	        		// A null Uri or a file whose path cannot be found makes getPath return null
   	        		// and new File throw, which the catch turns into a null result.
   	        		try
   	        		{
   	                	/* Uri return check limited 5mb */
   	        			long file_size = new File(getPath(result)).length();
   	                	// 5242880 bytes is 5 × 1024 × 1024, so files over 5 MB are refused with a
   	                	// notice and the callback gets null.
   	                	if (file_size > 5242880L ) {
   	                		result = null;

   	                		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
   	                		dlg.setTitle(R.string.live_close_title);
   	                		dlg.setMessage(R.string.live_image_limit);
   	                		dlg.setPositiveButton(android.R.string.ok,
   	                				new DialogInterface.OnClickListener() {
   	                					public void onClick(DialogInterface dialog, int which) {
   	                					}
   	                				});
   	                		dlg.setCancelable(true);
   	                		dlg.create().show();
   	                	} 			
   	        		}
   	        		catch(Exception e)
   	        		{
   	        			result = null;
   	        		}
   	        		
   	                // Answered once and cleared, so a later result cannot reach a callback that
   	                // has already been used.
   	                mUploadMessage.onReceiveValue(result);  
   	                mUploadMessage = null;
   	        	}
   	        	
   	        } 
   	        
   	        else if (resultCode == RESULT_CANCELED)	// Result Decline
   	        {  
   	        	if (mUploadMessage != null)
   	        	{
   	        		mUploadMessage.onReceiveValue(null);  
   	        		mUploadMessage = null;  
   	        	}
   	        }	
    }  
	 
	 /**
	  * Looks up the MediaStore DATA column for the Uri and returns the first row's value, or null
	  * when the query returns no cursor.
	  */
	 public String getPath(Uri uri) 
	 {		 
        String[] projection = {MediaColumns.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        
        String path = null;
        
        if (cursor != null)
        {
	       int column_index = cursor
	       .getColumnIndexOrThrow(MediaColumns.DATA);
	       cursor.moveToFirst();
	       path = cursor.getString(column_index);
        }
        
        return path;
	 }	
}
