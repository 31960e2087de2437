package com.rentevo.lib.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.utils.GvUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton holding state for expansion-file downloads and reading resources from the expansion
 * zip or assets. The cc* methods share one open stream, so only one resource can be open at a
 * time.
 */
public class GvDownloadHelper 
{ 
	public static final String EXPANSION_FOLDER		= File.separator+"expansion";
	public static final String DLC_SO_FOLDER		= File.separator+"dlcSO";
	
	public static final String KEY_DOWNLOAD_URL		= "download_url";
	public static final String KEY_FILE_NAME		= "file_name";
	public static final String KEY_FILE_PATH		= "file_path";
	public static final String KEY_FILE_SIZE		= "file_size";
	public static final String KEY_STORAGE_PATH		= "storage_path";

	public static final int NONE_STORAGE = 0;
	public static final int EXTERNAL_STORAGE = 1;
	public static final int INTERNAL_STORAGE = 2;

	private static GvDownloadHelper _instance = null;
	
	
	public String expansionStorageLocation;
	public String soStorageLocation;
	public int locationId;
	public boolean isSdCardMounted;
	public boolean isSoDlc;
	
	private static GvZipResource mExZipResource = null;
	private static InputStream assetInputStream = null;
	private static String ExZipModuleName = "";
	

	
	// cocos2d 전용 함수들...
	public int ccGetFileSizeFromExpansion()
	{
		return ccGetFileSizeFromExpansion(false);
	}
	
	public byte[] ccGetFileDataFromExpansion(int fileSize) 
	{
		return ccGetFileDataFromExpansion(fileSize, false);
	}
	
	public boolean ccOpenFileFromExpansion(Context ctx, String filePath)
	{
		return ccOpenFileFromExpansion(ctx, filePath, false);
	}
	
	public void ccCloseFileFromExpansion()
	{
		ExZipModuleName = "";
		if (assetInputStream != null) 
		{
			try
			{
				assetInputStream.close();
				assetInputStream = null;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * <p>
	 * cocos2d-x에서 지정 경로에 있는 리소스(JavaScript, Lua script 등)들의 buffer 사이즈를 구한다.
	 * </p>
	 * @param   force  ( true : assets로부터 리소스를 취득, false : 익스팬션으로 부터 취득)
	 */
	public int ccGetFileSizeFromExpansion(boolean force) 
	{
 		if (assetInputStream == null) 
			return 0;
		// An empty ExZipModuleName means the open stream came from assets, not the expansion zip.
		if(force || (ExZipModuleName.length() <= 0))
		{
			try {
					int nFileSize = assetInputStream.available();
					// The stream is rewound after measuring so the following read starts at byte
					// 0.
					assetInputStream.reset();
					return nFileSize;
				} catch (IOException e) 
				{ 
				}	
		}
	   	else
	   	{
		   	try {
		   		// A fresh stream is opened for the zip entry. available() is taken as the entry
		   		// size, then the stream is closed.
		   		InputStream is = mExZipResource.getInputStream(ExZipModuleName);
	   			int nFileSize = is.available();
	   			is.close();
	   			return nFileSize;
			   	} catch (IOException e) {
			   		
			   	}  		
	   	}
		
		return 0;
	}
	
	
	/**
	 * <p>
	 * cocos2d-x에서 지정 경로에 있는 리소스(JavaScript, Lua script 등)들의 이미지 등의 리소스를 읽기 위해서 byte array 형태로 얻기 위해서 사용.
	 * </p>
	 * @param  nBufferSize : buffer size, force : true : assets로부터 리소스를 취득, false : 익스팬션으로 부터 취득)
	 */
	public byte[] ccGetFileDataFromExpansion(int nBufferSize, boolean force)
    {
        byte[] data = null;

		if(force || (ExZipModuleName.length() <= 0))
		{
	        try {
	        	int readsize = 0;

	        	// A size of 0 or less means "use available()", and only on the assets path.
	        	if(nBufferSize <= 0)
	        	{
	        		nBufferSize = assetInputStream.available();
	        		assetInputStream.reset();
	        	}
	        	
	        	byte[] buffer = new byte[nBufferSize];
	        	readsize = assetInputStream.read(buffer, 0, nBufferSize);
	        	data = buffer;
	
	          		// A short read is treated as failure and gives null, so callers never get a
	          		// partly filled buffer.
	          		if(readsize == -1){
	          			data = null;
	          		}else if(readsize != nBufferSize){
	          			data = null;
	          		}
	        } catch (IOException e) 
			{
	        	GvUtils.log("JniHelper# ccGetAssetFileData Exception");
			}
		}
		else
		{
			try {
				InputStream is = mExZipResource.getInputStream(ExZipModuleName);
	        	byte[] buffer = new byte[nBufferSize];
	        	// Read until the buffer is full; a shorter entry gives null, as on the assets path.
	        	int readsize = 0;
	        	for (int read; readsize < nBufferSize && (read = is.read(buffer, readsize, nBufferSize - readsize)) != -1;)
	        		readsize += read;
	        	is.close();
	        	data = readsize == nBufferSize ? buffer : null;
				} catch (IOException e) 
				{
					GvUtils.log("JniHelper# ccGetAssetFileData Exception");
				}  		
		}        

        return data;
    }	
	
	/**
	 * <p>
	 * cocos2d-x에서 지정 경로에 있는 리소스(JavaScript, Lua script 등)들을 읽기 위해 FileStream을 이용(Read모드)
	 * </p>
	 * @param  filePath : 리소스 파일 경로, force : true : assets로부터 리소스를 취득, false : 익스팬션으로 부터 취득)
	 */
	public boolean ccOpenFileFromExpansion(Context ctx, String filePath, boolean force)
	{	
		// Any previously open stream is closed first, because every cc* call works on the single
		// static stream.
		ccCloseFileFromExpansion();		
		
		// The expansion zip is tried first unless force is set. Only if it has no such entry does
		// the code fall back to the APK assets.
		if(!force && (mExZipResource != null))
		{
			try {
				assetInputStream = mExZipResource.getInputStream(filePath);
				if(assetInputStream != null)
				{
					ExZipModuleName = filePath;					
					return true;
				}
			} catch (IOException e) 
			{
				ExZipModuleName = "";
			}
		}
		
		ExZipModuleName = "";
		
	    AssetManager am = ctx.getAssets();
	    
	    try {
	    	assetInputStream = am.open(filePath);
			if (assetInputStream == null)
		    	{
		    		return false;
		    	}
			
	    } catch (IOException e) 
	    	{
	    		try {
	    			if(assetInputStream != null) assetInputStream.close();
	    		} catch (IOException e1) {
	    			return false;
	    		}
	    		return false;
	    	}
		return true;
	}  
	
	
	/**
	 * <p>
	 * external 또는 internal(EXTERNAL_STROAGE, INTERNAL_STORAGE)에 생성한 지정된 폴더를 삭제한다.
	 * </p>
	 * @param  folder		삭제할 폴더(or 파일)명을  File.separator와 함께 지정해 준다.[ex:/filename]
	 */
	public boolean deleteFolder(Context context, String folder)
	{
		boolean bResult = false;
		// The external location is checked before the internal one. getExternalFileDir can return
		// null, which would make the path start with "null".
		File dir = new File(getExternalFileDir(context)+folder);
		
		if(dir.exists() == false)
		{
			dir = new File(getInteralFileDir(context)+folder);
			if(dir.exists() == false) return true;
		}
		
		File[] fileArray = dir.listFiles();
		int arraySize = fileArray.length;
		
		if(arraySize > 0)
		{
			// Only files directly inside are deleted. A remaining subdirectory makes dir.delete
			// fail and the result false.
			for(int i=0 ; i < arraySize; i++)
			{
				if(fileArray[i].isFile() == true)
				{
					fileArray[i].delete();
				}
			}
		}
		
		dir.delete();		
		if(dir.exists() == false) bResult = true;
		return bResult;
	}

	
	/**
	 * <p>
	 * 지정된 파일이 체크한다.	 
	 * 존재하는 경우 : 지정한 파일의 사이즈 체크..
	 * </p>
	 * @param  activity		:	현재 실행중인 activity(download성공후 resultCode로 결과값을 받기 위함)
	 * @param  downloadUrl	:	다운로드할 파일의 주소
	 * @param  fileName		:	파일명(expansion폴더 아래 의 같은 이름의 파일이 생성된다.)
	 * @param  fileSize		:	원격서버에 있는 DLC 파일의 용량 (Byte단위로 입력)
	 * @return true : 다운로드할 파일이 expansion resource의 파일과 일치하는 경우, false : 파일이 없거나 용량 오류인 경우
	 * </p>
	 */
	public boolean downloadAdditionalFile(Activity activity, String downloadUrl, String fileName, long fileSize)
	{
		return downloadAdditionalFile(activity, downloadUrl, fileName, fileSize, false);
	}
	
	/**
	 * <p>
	 * 지정된 파일이 체크한다.		 
	 * </p>
	 * @param  activity :	현재 실행중인 activity(download성공후 resultCode로 결과값을 받기 위함)
	 * @param  downloadUrl  :  다운로드할 파일의 주소
	 * @param  fileName :  파일명(expansion폴더 아래 의 같은 이름의 파일이 생성된다.)
	 * @param  fileSize :  원격서버에 있는 DLC 파일의 용량 (Byte단위로 입력)
	 * @param  isSoFile  : SO 파일인지 체크 ( true : SO파일, false : SO파일이 아닌일))
	 * @return true : 다운로드할 파일이 expansion resource의 파일과 일치하거나 SO 파일인 경우, false : 파일이 없거나 용량 오류인 경우
	 * </p>
	 */
	public boolean downloadAdditionalFile(Activity activity, String downloadUrl, String fileName, long fileSize, boolean isSoFile) 	
	{
		isSoDlc = isSoFile;
		
		isSdCardMounted = isExternalStroageMouted();
		
		// SO downloads skip every check and always report completion.
		if(!isSoDlc)
		{
			long existFileSize = 0;
			expansionStorageLocation = getExistExpansionFileLocation(activity, fileName);
			
			GvUtils.log("+---------------------------");
			GvUtils.log("|downloadAdditionalFile ");
			GvUtils.log("|isSdCardMounted "+isSdCardMounted);
			GvUtils.log("+---------------------------");
			
			if(expansionStorageLocation == null)
			{
				locationId = NONE_STORAGE;
				
				GvUtils.log("+---------------------------");
				GvUtils.log("|downloadAdditionalFile New Start");
				GvUtils.log("+---------------------------");
				
				// No existing file anywhere: stale expansion content is cleared and the download
				// starts fresh.
				deleteFolder(activity, EXPANSION_FOLDER);
				startDownloadActivity(activity, downloadUrl, fileName, fileSize);
				
				return false;
			}		
			
			existFileSize = getFileSize(activity, getFilePath() + File.separator + fileName);
			
			// A local file larger than expected cannot be a partial download of this file, so it
			// is wiped and downloaded again. A smaller one is resumed.
			if(fileSize < existFileSize)
			{
				GvUtils.log("+---------------------------");
				GvUtils.log("|downloadAdditionalFile Reset & Start");
				GvUtils.log("+---------------------------");
				
				deleteFolder(activity, EXPANSION_FOLDER);
				startDownloadActivity(activity, downloadUrl, fileName, fileSize);
				
				return false;
			}
			else if(fileSize > existFileSize)
			{
				GvUtils.log("+---------------------------");
				GvUtils.log("|downloadAdditionalFile Resume");
				GvUtils.log("+---------------------------");
				
				startDownloadActivity(activity, downloadUrl, fileName, fileSize);
				
				return false;
			}
		}
		
		GvUtils.log("+---------------------------");		
		GvUtils.log("|downloadAdditionalFile Complete file is Existed");
		GvUtils.log("+---------------------------");
		
		return true;
	}
	
	/**
	 * <p>
	 * 익스팬션 zip 리소스에 있는 파일의 AssetFileDescriptor를 얻는다.
	 * </p>
	 * @param  ctx		현재 실행중인 activity
	 * @param  filePath	:	리소스 파일 경로
	 * @return AssetFileDescriptor 리소스 파일의 AssetFileDescriptor, 익스팬션 zip이 설정되지 않았으면 null
	 * </p>
	 */
	public AssetFileDescriptor getAssetFileDescriptor(Context ctx, String filePath)
	{
		if(mExZipResource != null)
			return mExZipResource.getAssetFileDescriptor(filePath);
		
		return null;
	}
	
	
	public long getAvailableExteranlMemorySize()
	{
		if (isExternalStroageMouted()) 
		{
			File path = Environment.getExternalStorageDirectory();
			if (path != null) 
			{
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				// Four blocks are held back as a margin. With 4096-byte blocks, 100 free blocks
				// are reported as 96 * 4096 = 393,216 bytes. The result goes negative when fewer
				// than 4 blocks are free.
				long availableBlocks = stat.getAvailableBlocks() - 4;
				return availableBlocks * blockSize;
	        } 
		} 
		return -1;
	}
	
	public long getAvailableInternalMemorySize()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks() - 4;
	    return availableBlocks * blockSize;
	}
	
	
	public String getExistExpansionFileLocation(Context context, String fileName)
	{
        String fileSavePath = getExternalFileDir(context);
        String targetPath = EXPANSION_FOLDER+File.separator+fileName;
        
        locationId = EXTERNAL_STORAGE;
        // Also sets locationId as a side effect. It relies on isSdCardMounted already being set by
        // the caller; external is preferred when a file exists there.
        if(!isSdCardMounted || (getFileSize(context, fileSavePath+targetPath) < 0))
        {
        	fileSavePath = getInteralFileDir(context);
        	locationId = INTERNAL_STORAGE;
        	
        	if(getFileSize(context, fileSavePath+targetPath) < 0)
        	{
        		fileSavePath = null;
        		locationId = NONE_STORAGE;
        	}
        }
        
        return fileSavePath;      
	}	
	
	
	public String getExternalFileDir(Context context)
	{
		final File ROOT_FOLDER = context.getExternalFilesDir(null);
		
		if(ROOT_FOLDER != null)
		{
			return ROOT_FOLDER.toString();
		}
		
		return null;
	}
	
	
	public String getFilePath()
	{
		if(expansionStorageLocation == null) return null;
		else return expansionStorageLocation + EXPANSION_FOLDER;		
	}
	
	public String getInteralFileDir(Context context)
	{
		return context.getFilesDir().getAbsolutePath();
	}

	
	public String getSoFilePath()
	{
		if(soStorageLocation == null) return null;
		else return soStorageLocation + DLC_SO_FOLDER;		
	}

	
	public String getTimeString(long elapsedTime)
	{
		SimpleDateFormat sdf;
		
		// Above one hour the output shows hours and minutes, otherwise minutes and seconds. The
		// elapsed time is formatted as a Date in the default time zone, so HH can be shifted by
		// the zone offset.
		if(elapsedTime > (60*60*1000))
		{
			sdf = new SimpleDateFormat("HH:mm", Locale.getDefault()); 
		}
		else
		{
			sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
		}
		
		return sdf.format(new Date(elapsedTime));
	}
	
	
	public long getTotalExteranlMemorySize()
	{
		if (isExternalStroageMouted()) 
		{
			File path = Environment.getExternalStorageDirectory();
			
			if (path != null) 
			{
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				return totalBlocks * blockSize;
			}
		}
		
		return -1;
	}
	
	
	public long getTotalInternalMemorySize()
	{
	    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
	    long blockSize = stat.getBlockSize();
	    long totalBlocks = stat.getBlockCount();
	    
	    return totalBlocks * blockSize;
	}
		

	public boolean isExternalStroageMouted()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	
	public int isNetAvailable(Context context)
	{
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			
		boolean isAvailable = false;
			
		if(networkInfo != null && networkInfo.isConnected())
		{
			isAvailable = true;
		}		
		
		if(isAvailable)
		{
			// Returns the ConnectivityManager network type when connected, or -1 when there is no
			// connected network.
			return networkInfo.getType(); 
		}
		else
		{
			return -1; 
		}
	}
	
	
	public int makeFolder(Context context, String folderPath, String folder)
	{
		int existFlag = -1;
		File dir = new File(folderPath+folder);
		
		if(dir.exists())
		{
			return existFlag;
		}
		
		new File(folderPath, folder).mkdirs();
		
		return 1;		
	}
	
	public byte[] readFileFromExpansion(Context ctx, String filePath)
	{
		return readFileFromExpansion(ctx, filePath, false);
	}
	
	public byte[] readFileFromExpansion(Context ctx, String filePath, boolean force)
	{
		byte[] buffer = null;
		
		if(ccOpenFileFromExpansion(ctx, filePath, force))
		{
			// The size has to come from the same source chosen by force, so the same flag is
			// passed to every step.
			int nFileSize = ccGetFileSizeFromExpansion(force);
			
			buffer = ccGetFileDataFromExpansion(nFileSize, force);
			ccCloseFileFromExpansion();
		}
		
		return buffer;
	}
	
	/**
	 * <p>
	 * 익스팬션 파일이 저장된 위치가 설정되지 않은 경우 다시 찾아서 설정한다.
	 * </p>
	 * @param   context  :	현재 실행중인 context
	 * @param   fileName :	익스팬션 파일명
	 * </p>
	 */
	public void restoreExpansionStorageLocation(Context context, String fileName)
	{
		if(expansionStorageLocation == null)
		{
			isSdCardMounted = isExternalStroageMouted();
			expansionStorageLocation = getExistExpansionFileLocation(context, fileName);			
		}
	}
	
	/**
	 * <p>
	 * 리소스를 읽어 올 익스팬션 zip 파일을 설정한다. 열 수 없으면 설정이 해제된다.
	 * </p>
	 * @param   srcPath : 익스팬션 zip 파일 경로
	 * </p>
	 */
	public void setExtZipPathName(String srcPath)
	{	
		try {
			// A path that cannot be opened clears the zip, so the cc* reads fall back to assets.
			mExZipResource = new GvZipResource(srcPath);
		} catch (IOException e) {

			mExZipResource = null;
		}
	}
	private long getFileSize(Context activity, final String filePath) 
	{
		File file = new File(filePath);
		
		if(file.exists())
		{
			return file.length();
		}
		
		return -1;
	}	
	
	public static GvDownloadHelper shared()
	{
		if(_instance == null)
		{
			_instance = new GvDownloadHelper();			
		}
		
		return _instance;
	}
	
	private void startDownloadActivity(Activity activity, String downloadUrl, String fileName, long dlcSize)
	{
		Intent realIntent = new Intent(activity, GvDownloaderActivity.class);
		
		realIntent.putExtra(KEY_DOWNLOAD_URL, downloadUrl);
		realIntent.putExtra(KEY_FILE_NAME, fileName);
		
		if(expansionStorageLocation == null)
		{
			// The literal string "null" is sent, not a null extra, so the receiving activity must
			// compare against that text.
			realIntent.putExtra(KEY_FILE_PATH, "null");
		}
		else
		{
			realIntent.putExtra(KEY_FILE_PATH, getFilePath());
		}

		realIntent.putExtra(KEY_FILE_SIZE, dlcSize);
	
		activity.startActivityForResult(realIntent, GvActivity.REQUEST_EXTEND_DOWNLOAD);
	}
}
