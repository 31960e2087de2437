/*
 * Opens the system image chooser as soon as it is created and waits for the pick. onCreate first
 * reads the game object name, method name and maximum size from the launching intent, and
 * onActivityResult uses them later. A picked URI is turned into a file path through the media
 * store. When either side of the image reaches maxSize, the image is rewritten as a PNG in the
 * app's private files. The resulting path is then sent to the named method through UnityPlayer.
 * The activity finishes after any result that carries its request code, whether or not a path was
 * found.
 */
package com.cyterex.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;

public class ImagePickActivity extends Activity 
{

	/**
	 * Resolves the picked URI to a file path through the media store DATA column. Returns null
	 * when the URI is null, or the query gives no cursor, no DATA column or no row.
	 */
	protected String GetSelectedImagePath(Uri selectedImageUri)
    {
    	if (selectedImageUri == null) return null;
    	
        // MEDIA GALLERY
    	String[] filePathColumn = { MediaStore.Images.Media.DATA };
    	// managedQuery hands the cursor to the activity to manage, so it is not closed here.
    	Cursor cursor = managedQuery(selectedImageUri, filePathColumn, null, null, null);    	
        if (cursor != null) 
        {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex < 0 || !cursor.moveToFirst()) return null;
            return cursor.getString(columnIndex);
        }
        else return null;
    }
    
    /**
     * Returns imagePath unchanged when both sides are below targetSize, or targetPath after a
     * smaller PNG has been written. An exception is logged and also yields targetPath.
     */
    protected String Resize(String imagePath, String targetPath, int targetSize)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        
        String resultPath = imagePath;
        
        try
    	{
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // returns null, so bmp holds pixels only after the second decode.
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);
            // An image whose larger side is exactly targetSize still takes this path and is
            // rewritten, though the scaling below is skipped.
            if (options.outWidth >= targetSize || options.outHeight >= targetSize)
            {
            	// This must be cleared before the second decode, or it would again return bounds
            	// only.
            	options.inJustDecodeBounds = false;
            	// find the largest shift that keeps the larger side at or above targetSize
            	int scale = 0;
            	for (int d=Math.max(options.outWidth, options.outHeight);d>>(scale+1)>=targetSize;scale++);
            	// With a larger side of 4000 and targetSize 2048, the loop stops at scale 0,
            	// giving inSampleSize 1. The image then decodes whole and is scaled below.
            	options.inSampleSize = 1<<scale;
            	// A larger side of 8192 with targetSize 2048 gives scale 2 and inSampleSize 4, so
            	// the decode already comes out at 2048 and needs no further scaling.
            	bmp = BitmapFactory.decodeFile(imagePath, options);

            	int s = Math.max(bmp.getWidth(), bmp.getHeight());
               	// The larger side is scaled to targetSize, so a 4000x3000 decode with 2048 becomes
               	// 2048x1536. Odd results are rounded down to even.
               	if (s >  targetSize)
            	{
            		// Multiplying before dividing keeps the aspect ratio as exact as integer math
            		// allows.
            		int w = (bmp.getWidth() * targetSize) / s;
            		int h = (bmp.getHeight() * targetSize) / s;
            		bmp = Bitmap.createScaledBitmap(bmp, w%2==0?w:w-1, h%2==0?h:h-1, true);
            	}            	
        		// The file is opened by resizedFileName in the private files directory, which is
        		// the same place onActivityResult uses to build targetPath.
        		FileOutputStream fileOutputStream = openFileOutput(resizedFileName, Activity.MODE_PRIVATE);
                if(fileOutputStream == null) { Log.d("Cocoa", "openFileOutput failed"); throw new Exception("openFileOutput failed"); }            
                Log.d("Cocoa", targetPath);
            	// PNG is lossless, so the quality value 100 does not change the output.
            	if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream))
            		throw new Exception("Can't compress the image");
                Log.d("Cocoa", bmp.getWidth() + "/" + bmp.getHeight());
                fileOutputStream.flush();
                fileOutputStream.close();
                
                // This is reached only after a successful compress and close.
                resultPath = targetPath;
            }
    	}
    	catch(Exception e)
    	{
    		Log.e("Cocoa", e.toString());
    		resultPath = targetPath;
    	}
    	
    	return resultPath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled or failed pick skips all processing and only closes the activity for this
        // request code.
        if(resultCode == RESULT_OK)
        {
            if(requestCode == REQUEST_CODE)
            {
                Uri selectedImageUri = data.getData();
                String selectedImagePath = GetSelectedImagePath(selectedImageUri);
                
                // The path is null when the URI gives no DATA row. Then nothing is sent to Unity.
                if (selectedImagePath != null)
                {
                	//for unity
                	selectedImagePath = Resize(
                        	selectedImagePath, 
                        	getFilesDir().getPath() + "/" + resizedFileName,
                        	maxSize);
                    
                    System.out.println("selectedImagePath is the right one for you!");
                    Log.d("Unity", gameObjName + " : " + methodName);
                    // The path sent is either the original file, when it was small enough, or the
                    // private PNG.
                    UnityPlayer.UnitySendMessage(gameObjName, methodName, selectedImagePath);
                }
                else System.out.println("filemanagerstring is the right one for you!");
                // Finishing returns control to the launching activity after the message has gone
                // out.
                finish();
            }
        }
        else if(requestCode == REQUEST_CODE) finish();
    }
        
	//-----------------------------------------------------------------------------------
	// consts
	//-----------------------------------------------------------------------------------
	
    protected final static int REQUEST_CODE = 753951;
    
	//-----------------------------------------------------------------------------------
	// parameters
	//-----------------------------------------------------------------------------------

    protected String gameObjName = "";
    /**
     * onCreate replaces these from the intent, and a missing string extra gives null rather than
     * the empty default.
     */
    protected String methodName = "";
	/**
	 * This is the longest side in pixels before Resize rewrites the image. onCreate also falls
	 * back to 2048.
	 */
	protected int maxSize = 2048;
	/**
	 * Every pick reuses this name in MODE_PRIVATE, so each new result overwrites the last one.
	 */
	protected String resizedFileName = "temp.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		gameObjName = intent.getStringExtra("gameObjName");
		methodName = intent.getStringExtra("methodName");
		maxSize = intent.getIntExtra("maxSize", 2048);
		Intent imageIntent = new Intent();
	    imageIntent.setType("image/*");
	    imageIntent.setAction(Intent.ACTION_GET_CONTENT);        
	    // Only a result carrying REQUEST_CODE is handled in onActivityResult.
	    startActivityForResult(
	        Intent.createChooser(imageIntent, "Select Picture"), 
	        REQUEST_CODE);		
		Log.d("OverrideActivity", "PickImage");
	}
}
