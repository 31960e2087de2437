package com.rentevo.lib.dlc;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.utils.GvUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers for fetching, unpacking and deleting DLC folders. All state is static, so one
 * download runs at a time per process.
 */
public class DlcUtil 
{
	public static int ERROR_FAIL = -1;						/// 다른 요인으로 실패된 경우..
	public static int ERROR_DOWNLOAD_FAIL = -2;			/// DLC 파일을 다운로드 받는데 실패한 경우입니다.
	public static int ERROR_UNZIP_FAIL = -3;				/// DLC 파일을 압축 해제하는데 실패 한 경우입니다. 
	public static int ERROR_MAKEFOLDER_FAIL = -4;		/// DLC 디렉토리를 만드는데 실패 한 경우입니다.

	public static int mFileDownRet;
	public static DlcThread mThread = null;
	private static String mCurrentDlcPath = null;
			
	private static boolean isNonBlock = false;
	
	//==== API
	/**
	 * <p>
	 * 파라미터로 넘겨준 path 양식의 디렉토리 및 파일이 존재 하는지 체크한다.<br>
	 * 존재하 면 삭제하고 없으면 true를 return한다.<br>
	 * 예) /data/data/패지키네임/[디렉토리] 가 존재 하면 삭제하고 true를 return하고 없으면 바로 true를 return한다.<br>
	 * => final String SOUND_FOLDER_NAME = "sound"; <br>
	 * => String path = DlcUtil.getAbsolueFilePath(LjfMainActivity.this) + SOUND_FOLDER_NAME + "/"; 입력<br>
	 * </p>
	 * @param context  context
	 * @param path	(ex) /data/data/패지키네임/[디렉토리]
	 * @return 삭제에 성공하면 true 아니면 false를 return한다.
	 */
	public static boolean DeleteFolder(Context context, String path)
	{
		File file = new File(path);
		if(!file.exists()) return true;
		return DoDeleteFolder(file);
	}

	/**
	 * <p>
	 * 원격 서버에 있는 DLC 파일들을 다운로드 받아서 대상 폴더에 압축을 해제합니다.
	 * </p>
	 * @param context		context
	 * @param url				원격 서버의 주소
	 * @param targetFile		원격서버주소에 있는 다운로드 받아야하는 파일 이름(.zip을 포함하지 않는다.)
	 * @param targetPath	다운로드 받은 파일을 해제해야 하는 대상 폴더
	 * @param remoteFileSize 원격서버에 있는 DLC 파일의 용량 (Byte단위로 입력) 용량 체크를 하지 않으려면 -1로 가능
	 * @return 에러시 보통 음수 리턴 (ERROR_ ...)으로 로그를 참고 할 수있습니다.
	 */
	public static int GetDlcFileFromServer(Context context, String url, String targetFile, String targetPath, int remoteFileSize)
	{
		return GetDlcFileFromServer(context, url, targetFile, targetPath, remoteFileSize, true);
	}
	
	/**
	 * <p>
	 * @param bNonBlock : DlcThread에 그대로 전달된다.
	 * enableNonBlock(true)로 설정하지 않았으면 GetDlcFileFromServer()를 호출한 스레드는 다운로드가 끝날 때까지 block된다.
	 * Non-block 으로 동작하는 경우 DLC를 다운받은 시간 동안을 polling하며 기다려야한다.
	 * </p>
	 */
	public static int GetDlcFileFromServer(Context context, String url, String targetFile, String targetPath, int remoteFileSize, boolean bNonBlock)
	{
		// Reset before every call so a stale result from an earlier download is never returned;
		// DlcThread is expected to overwrite it.
		mFileDownRet = ERROR_FAIL;
		
		// While the activity is paused no thread is started and ERROR_FAIL comes back at once.
		if(GvActivity.mPause == true) return mFileDownRet;
		
		GvUtils.log("+-------------------------------");
		GvUtils.log ("|\tFileDownThread create\t ");
		GvUtils.log("+-------------------------------");
		mThread = new DlcThread(context, url, targetPath, targetFile, remoteFileSize, bNonBlock);
		mThread.start();
		// Blocking depends on the static flag set by enableNonBlock, not on bNonBlock. In
		// non-blocking mode the caller gets ERROR_FAIL here and must poll mFileDownRet or mThread.
		if(isNonBlock == false)
		{
			// If the wait is interrupted, whatever mFileDownRet holds at that moment is returned,
			// possibly still ERROR_FAIL.
			try {mThread.join();}
			catch (InterruptedException e) {e.printStackTrace();}
		}
		return mFileDownRet;
	}

	/**
	 * <p>
	 * FileDownThread를 Non-Block으로 할 것인지 셋팅
	 * </p>
	 */
	public static void enableNonBlock(boolean value)
	{
		isNonBlock = value;
	}
	
	//Zip 파일의 수정된 시간.
	public static long getListModified(String remoteFileUrl)
	{
		// Stays 0 when the URL is malformed or the connection fails, the same value
		// HttpURLConnection gives when the server sends no Last-Modified header.
		long date = 0;
		
		try 
		{
	        URL url = new URL(remoteFileUrl);
	        
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// Caches are turned off so the date reflects the server's current file and not a
			// stored response.
			urlConnection.setDefaultUseCaches(false);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Cache-Control", "no-cache");
	
			//Getting the date from the server.
			date = urlConnection.getLastModified();
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
	    return date;
	}
	
	//==== API
	/**
	 * <p>
	 * APK의 실행파일이 존재하는 절대경로를 리턴한다
	 * </p>
	 */
	public static String getAbsolueFilePath(Context context)
	{
		return context.getFilesDir().getAbsolutePath()+"/";
	}	
	
	public static long getAvailableExternalMemorySize() 
	{
		// -1 means no mounted external storage. Callers must check for it before comparing sizes.
		long availableSize = -1L;
		
		if (isExternalStorageMounted()) 
		{
			File path = Environment.getExternalStorageDirectory(); 
			
			if (path != null) 
			{
				StatFs stat = new StatFs(path.getPath()); 
				long blockSize = stat.getBlockSize(); 
				long availableBlocks = stat.getAvailableBlocks(); 
				
				// Multiplied as longs, so large volumes do not overflow. For example 1,000,000
				// blocks of 4096 bytes gives 4,096,000,000 bytes.
				availableSize = availableBlocks * blockSize; 
				// size can now be returned in a pre-defined unit
			}
		}
		
		return availableSize; 
	}
	
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// size can now be returned in a pre-defined unit
		return availableBlocks * blockSize;
	} 	
	
	//==== API
	/**
	 * <p>
	 * DLC가 다운된 위치와 상관 없이 공통적으로 접근할 수 있는 폴더의 절대경로를 리턴하다.
	 * DLC 라이브러리를 접근하는 모든 JAVA 함수는 이 함수를 통해서 얻은 현재의 DLC 폴더 절대경로가 필요함.
	 * </p>
	 * @return	현재 설정된 DLC 폴더 절대경로(String 마지막에 / 포함)
	 */
	public static String getDlcPath()
	{
		// Null until setDlcPath is called. The value is returned exactly as stored, so the
		// trailing "/" is the setter's responsibility.
		return mCurrentDlcPath;
	}	
	
	public static long getExternalMemorySize() 
	{
		long totalSize = -1L;
		if (isExternalStorageMounted()) 
		{
			File path = Environment.getExternalStorageDirectory(); 
			
			if (path != null) 
			{
				StatFs stat = new StatFs(path.getPath()); 
				long blockSize = stat.getBlockSize(); 
				long totalBlocks = stat.getBlockCount(); 
				
				totalSize = totalBlocks * blockSize; 
				// size can now be returned in a pre-defined unit
			}
		}
		return totalSize; 
	}	
	
	//==== API
	/**
	 * <p>
	 * 실행파일이 존재하는 External Storage 절대경로를 리턴한다
	 * </p>
	 */
	public static String getExternalStorageFilePath(Context context)
	{
		final File ROOT_FOLDER = context.getExternalFilesDir(null);
		
		if(ROOT_FOLDER != null)
		{
			return ROOT_FOLDER.toString()+"/";
		}
		
		// Null when external storage is unavailable; otherwise the path ends with "/".
		return null;
	}	

	public static long getTotalInternalMemorySize() 
	{		
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		// size can now be returned in a pre-defined unit
		return totalBlocks * blockSize;
	}
	
	public static boolean isExternalStorageMounted() 
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}	
	
	public static int makeFolder(Context context, String path)
	{
		File dir = null;
		
		GvUtils.log("makeFolder > path = " + path);
		
		// An existing path is reported as -1 without checking that it is a directory. 1 is
		// returned even if mkdirs fails.
		if(new File(path).exists() == true)	return -1;

		GvUtils.log("makeFolder2 > path = " + path);
		
		// File Path는 폴더까지만 작성
		// - 예시) ___/__/duke
		dir = new File(path);
		dir.mkdirs();
		
		return 1;
	}

	public static boolean renameDeleteFile(File oldFile)
	{
		long time = System.currentTimeMillis();
		// The file is renamed to a unique name (path plus current millis) before deleting. The old
		// name then disappears at once and can be reused right away.
		File newFile = new File(oldFile.getPath()+time);
		oldFile.renameTo(newFile);
		return newFile.delete();
	}

	/**
	 * <p>
	 * 다운로드된 DLC 폴더 위치를 설정한다.
	 * </p>
	 * @param path		다운로드된 DLC 폴더 절대경로
	 */
	public static void setDlcPath(String path)
	{
		mCurrentDlcPath = path;
	}

	/**
	 * zipFile is a name inside targetPath, and targetPath must end with a separator because both
	 * are joined by plain concatenation. On any entry error the whole targetPath is deleted.
	 */
	public static boolean unZip(Context context, String zipFile, String targetPath)  
	{  
		ZipInputStream inputStream = null;
		
		try 
		{  
			GvUtils.log("| Unzip locationPath : " + targetPath);
			
			inputStream = new ZipInputStream(new FileInputStream(targetPath + zipFile));   
			
			try
			{
				ZipEntry zEntry = null;   
				
				while ((zEntry = inputStream.getNextEntry()) != null) 
				{               
					String szName = zEntry.getName();   
					int startPos = 0;
					
					while (true) 
					{
						// Each "/" in the entry name yields one parent directory to create, from
						// the outermost inward. For "a/b/c.png" the loop creates "a" and then
						// "a/b".
						int find = szName.indexOf("/", startPos);
						
						// A leading "/" (find == 0) also stops the loop, so absolute-style names
						// create no parent directories here. They are still checked by
						// isInsideFolder below.
						if (find <= 0) break;   
						
						String subDir = targetPath + szName.substring(0, find);	
						GvUtils.log("| subDirPath : " + subDir);
						
						File file = new File(subDir);   
						// Canonical-path check: names containing ".." must not create directories
						// outside targetPath.
						if (!isInsideFolder(targetPath, file))
						{
							throw new IOException("Zip entry outside target folder: " + szName);
						}
						
						if (!file.exists())
						{  
							file.mkdir(); 
							// A ".nomedia" entry is created as a directory in each new folder,
							// which keeps the media scanner away from its contents.
							File noMedia = new File(subDir, ".nomedia");      // nomedia
							if( !noMedia.exists())  noMedia.mkdir(); 
						}
						
						startPos = find + 1;
					}   
					
					// a folder entry only names a folder, made by the loop above
					if (zEntry.isDirectory()) continue;

					File outFile = new File(targetPath + zEntry.getName());
					// The same containment check is applied to the file itself before it is opened
					// for writing.
					if (!isInsideFolder(targetPath, outFile))
					{
						throw new IOException("Zip entry outside target folder: " + szName);
					}
					
					OutputStream outputStream = new FileOutputStream(outFile);   
					byte[] buf = new byte[128];   
					int len;   
					
					while ((len = inputStream.read(buf)) > 0) 
					{   
						outputStream.write(buf, 0, len);   
					}   
					
					inputStream.closeEntry();   
					outputStream.close();   
				}   
			}
			catch (IOException e)
			{
				GvUtils.log("| Unzip IOException : ");
				e.printStackTrace();
				
				DeleteFolder(context, targetPath);
				return false;
			}  
			finally
			{
				try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		} 
		catch (FileNotFoundException e)
		{  
			GvUtils.log("| Unzip FileNotFoundException : ");
			e.printStackTrace();   
			
			try 
			{
				if (inputStream != null) inputStream.close();
			} 
			catch (IOException e1) 
			{
				GvUtils.log("| Unzip IOException close: ");
				e1.printStackTrace();
				return false;
			}
		} 
		
		// The downloaded archive is removed after extraction. The FileNotFoundException path also
		// reaches here and returns true.
		File zFile = new File(targetPath + zipFile);
		if(zFile.exists())
		{
			renameDeleteFile(zFile);
		}
		
		return true;
  }

	private static boolean isInsideFolder(String basePath, File file) throws IOException
	{
		String base = new File(basePath).getCanonicalPath();
		String path = file.getCanonicalPath();
		// The separator is appended before the prefix test, so a sibling like "/x/dlc2" does not
		// pass as inside "/x/dlc".
		return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * <p>
	 * 파라미터로 넘겨준 디렉토리 및 파일을 삭제한다.
	 * </p>
	 * @param file	삭제 시킬 디렉토리 또는 파일
	 */	
	private static boolean DoDeleteFolder(File file)
	{
		File[] subFiles;
		int subFileSize;
		
		subFiles = file.listFiles();
		// listFiles returns null for a plain file or an unreadable directory: no children then.
		subFileSize = subFiles == null ? 0 : subFiles.length;
		
		if(subFileSize > 0)
		{
			int i;
			
			for(i=0; i<subFileSize; i++)
			{
				if(subFiles[i].isFile() == true) renameDeleteFile(subFiles[i]);
				else DoDeleteFolder(subFiles[i]);
			}
		}
		renameDeleteFile(file);
		
		// Success is judged only by whether the top-level path is gone; failures on children are
		// not reported separately.
		if(file.exists() != true)	return true;

		return false;
	}	
}
