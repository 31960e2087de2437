/*
 * Writes a byte array to a named file in the activity's private files directory and returns the
 * number of bytes written, or 0 on any failure. The file is created if needed and checked for
 * writability. It is then overwritten and synced to storage before its size is reported.
 */
package com.cyterex.util;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;

public class SafeFileWriter {
    public static int Save(Activity activity, String fileName, byte[] data)
    {
        int succeeded = 0;
        
        File dirsPath = activity.getFilesDir();
        File filePath = new File(dirsPath.getAbsolutePath(), fileName);
        
        try
        {
        	if (!filePath.exists() && !filePath.createNewFile())
        	{
        		System.out.println("[COCOA] SafeFileWriter: Can't Create New File");
        		return succeeded;
        	}
        	if (!filePath.canWrite())
        	{
        		System.out.println("[COCOA] SafeFileWriter: Can't Write");
        		return succeeded;
        	}
	    	// MODE_PRIVATE truncates any existing content, so the file ends up holding exactly the
	    	// given data.
	    	FileOutputStream fouts = activity.openFileOutput(fileName, Activity.MODE_PRIVATE);
		    fouts.write(data);
		    fouts.flush();
		    // sync pushes the bytes to the storage device before success is reported.
		    fouts.getFD().sync();
		    fouts.close();
		    // An empty array also succeeds, but it returns 0, the same value as a failure.
		    succeeded = data.length;
		    System.out.println("[COCOA] Saved: " + dirsPath.getAbsolutePath() + "/" + fileName);
        }
        catch(Exception e)
        {
        	System.out.println("[COCOA] SafeFileWriter: Exception while Writing");
        	e.printStackTrace();
        }
        return succeeded;
    }
}
