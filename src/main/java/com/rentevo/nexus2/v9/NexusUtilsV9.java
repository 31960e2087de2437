package com.rentevo.nexus2.v9;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rentevo.nexus2.NexusGLActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * <p>
 * 클래스명 : 범용적인 유틸들을 추가해 놓은 클래스.
 * 스트링 관련 기능, 전화번호 정보 얻기, 디바이스 ID 얻기, IP 얻기 등 
 * 범용적으로 사용할 수 있는 메소드들을 추가해 놓은 유틸 클래스.
 * </p>
 * 
 */
public class NexusUtilsV9 {
	
	////////////////////////////////////////////////////////////////////////////////////
	// Load/Save name used for java coding. 
	public static final String PREFS_NAME 		= "MyPrefsFile"; 
	public static final String PREFS_SAVE_NAME 	= "gameSave";
	
	// Use to expire data
	public static final String STR_VERSION 	= "profilVersion";
	public static final String STR_PROFILED = "profiled";
	public static final String STR_PHONE_NUMBER = "phoneNumber";
	public static final String STR_CARRIER		= "carrier";
	public static final String STR_C2DM_CHECKED = "c2dmAccept";
	
	// Use to expired data
	public static final String STR_IS_ROOTING = "isRooting";
	
	// for android only
	public static int ERROR_FAIL = -1;
	public static int ERROR_DOWNLOAD_FAIL = -2;
	public static int ERROR_UNZIP_FAIL = -3;
	public static int ERROR_MAKEFOLDER_FAIL = -4;
	
	/**
	 * <p>
	 * 함수명: getPhoneNumber
	 * 함수용도: 기기의 전화번호 얻기.
	 * </p>
	 * 
	 * @param _context
	 * @return String
	 *  - 기기의 전화번호(String) 리턴.
	 */
	public static String getPhoneNumber( Context _context )
	{
		TelephonyManager tManager = (TelephonyManager)_context.getSystemService( Context.TELEPHONY_SERVICE );
		String phoneNumber = tManager.getLine1Number();
		
		int len 		= 0;
		int lastIdx 	= 0;
		
		if( phoneNumber != null )
			len = phoneNumber.length();
		
		// Only numbers of 10 or more digits that don't already start with "01" are rewritten;
		// shorter ones or ones already starting "01" pass through unchanged, apart from the final
		// "0" check below.
		if(len >= 10 && !phoneNumber.substring(0,2).equals("01"))
		{
			StringBuffer newNum = new StringBuffer();
			// The last 7 digits are kept as-is and only the prefix part is searched, so a match
			// can never cut into the subscriber tail. For example "821012345678" splits into
			// "82101" and "2345678".
			String endStr = phoneNumber.substring( len-7, len );
			
			String last10Str = phoneNumber.substring(0, len-7);
			
			lastIdx = last10Str.indexOf("010");
			
			// The index test is > 0, not >= 0, so a prefix found at position 0 is treated as not
			// found and the search goes on to the next code.
			if(lastIdx > 0){
				newNum.append(last10Str.substring(lastIdx));				
			}else{
				
				lastIdx = last10Str.indexOf("011");
				if(lastIdx > 0){
					newNum.append(last10Str.substring(lastIdx));
				}else{
					lastIdx = last10Str.indexOf("016");
					if(lastIdx > 0){
						newNum.append(last10Str.substring(lastIdx));
					}else{
						lastIdx = last10Str.indexOf("017");
						if(lastIdx > 0){
							newNum.append(last10Str.substring(lastIdx));
						}else{
							lastIdx = last10Str.indexOf("018");
							if(lastIdx > 0){
								newNum.append(last10Str.substring(lastIdx));
							}else{
								lastIdx = last10Str.indexOf("019");
								if(lastIdx > 0){
									newNum.append(last10Str.substring(lastIdx));
								}else{
									// The two-digit searches drop the leading zero seen in
									// international form, so "0" is put back. For example "82101"
									// finds "10" at index 2 and gives "010", and the result is
									// "0102345678".
									lastIdx = last10Str.indexOf("10");
									if(lastIdx > 0){
										newNum.append("0").append(last10Str.substring(lastIdx));
									}else{
										lastIdx = last10Str.indexOf("11");
										if(lastIdx > 0){
											newNum.append("0").append(last10Str.substring(lastIdx));
										}else{
											lastIdx = last10Str.indexOf("16");
											if(lastIdx > 0){
												newNum.append("0").append(last10Str.substring(lastIdx));
											}else{
												lastIdx = last10Str.indexOf("17");
												if(lastIdx > 0){
													newNum.append("0").append(last10Str.substring(lastIdx));
												}else{
													lastIdx = last10Str.indexOf("18");
													if(lastIdx > 0){
														newNum.append("0").append(last10Str.substring(lastIdx));
													}else{
														lastIdx = last10Str.indexOf("19");
														if(lastIdx > 0){
															newNum.append("0").append(last10Str.substring(lastIdx));
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			
			// lastIdx holds the result of the last search tried, so it is > 0 only when one of the
			// branches appended to newNum.
			if(lastIdx > 0){
				phoneNumber =  newNum.append(endStr).toString();
			}else{
				// If no carrier prefix was found, the last 9 digits are kept and "01" is put in
				// front, giving an 11-character string.
				phoneNumber = "01" + phoneNumber.substring( len-9, len );	
			}
		}
		
		// 번호가 없거나 너무 짧거나 국내 통신사 번호가 아닐 때 리턴 값을 "0" 로 만든다.
		if(phoneNumber == null || len < 5 || isDomestic(_context) == false)
			phoneNumber = "0";
		
		return phoneNumber;
	} // End of getPhoneNumber();

	/**
	 * <p>
	 * 함수명: getOldPhoneNumber
	 * 함수용도: 기기의 이전 버전 전화번호 얻기.
	 * </p>
	 * 
	 * @param _context
	 * @return
	 */
	public static String getOldPhoneNumber( Context _context )
	{
		TelephonyManager tManager = (TelephonyManager)_context.getSystemService( Context.TELEPHONY_SERVICE );
		String phoneNumber = tManager.getLine1Number();
		
		int len = 0;
		if( phoneNumber != null )
			len = phoneNumber.length();
		
		// This applies the same 9-digit fallback as getPhoneNumber, with no prefix search and no
		// carrier check.
		if( len >= 10 && !phoneNumber.substring(0,2).equals("01") ){
			phoneNumber = "01" + phoneNumber.substring( len-9, len );
		}
		
		// 번호가 없거나 너무 짧을 때 리턴 값을 "0" 로 만든다.
		if(phoneNumber == null || len < 5){
			phoneNumber = "0";
		}
		
		return phoneNumber;
	} // End of getOldPhoneNumber();

	/**
	 * <p>
	 * 함수명: getPhoneModel
	 * 함수용도: 기기에 대한 모델명 얻기.
	 * </p>
	 * 
	 * @return
	 */
	public static String getPhoneModel()
	{
		String _model = Build.MODEL;
		// Models longer than 20 characters are cut to their first 20.
		if( _model.length() > 20 )
		{
			_model = _model.substring( 0, 20 );
		}
		return _model;
	} // End of getPhoneModel();

	
	/**
	 * <p>
	 * 함수명: getMacAddress
	 * 함수용도: 기기의 Mac Address 얻기.
	 * 만약 잘못된 값일 경우 "0"값을 리턴한다.
	 * </p>
	 * 
	 * @param _context
	 * @return String
	 *  - 기기의 Mac Address(String) 리턴.
	 */
	public static String getMacAddress( Context _context )
	{
		WifiManager wm = (WifiManager)_context.getSystemService(Context.WIFI_SERVICE);
		String macAdd = wm.getConnectionInfo().getMacAddress();
		
		// Values shorter than 5 characters are treated as invalid and replaced with "0", as in the
		// other identifier getters.
		if( macAdd == null || macAdd.length() < 5 ){
			macAdd = "0";
		}
		
		return macAdd;
	} // End of getMacAddress();
	
	
	/**
	 * <p>
	 * 함수명: getDeviceID
	 * 함수용도: 기기의 고유번호 얻기.
	 * 만약 잘못된 값일 경우 "0"값을 리턴한다.
	 * </p>
	 * 
	 * @param _context
	 * @return
	 */
	public static String getDeviceID( Context _context )
	{
		String _imei = ((TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		if(_imei == null || _imei.length() < 5)
			_imei = "0";
		
		return _imei;
	} // End of getDeviceID();
	
	/**
	 * <p>
	 * 함수명: getAndroidID 
	 * 함수용도: Android ID 얻기.
	 * 값이 잘못된 경우 기기의 고유번호를 대신 리턴한다.
	 * </p>
	 * 
	 * @param _context
	 * @return
	 */
	public static String getAndroidID( Context _context ) {
		String _androidID = android.provider.Settings.Secure.getString( _context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		
		// check each error case
		if( _androidID == null || _androidID.length() < 5 ) {
			_androidID = getDeviceID( _context );
		} else if( _androidID.equals("9774d56d682e549c") ) {
			_androidID = getDeviceID( _context );
		}
		
		return _androidID;
	}	// End of getAndroidID();
	
	
	/**
	 * <p>
	 * 함수명: getSimSerialNumber
	 * 함수용도: 기기의 Sim 시리얼 넘버 얻어오기.
	 * 만약 잘못된 값일 경우 "0"값을 리턴한다.
	 * </p>
	 * 
	 * @param _context
	 * @return
	 */
	public static String getSimSerialNumber( Context _context )
	{
		TelephonyManager tManager = (TelephonyManager)_context.getSystemService( Context.TELEPHONY_SERVICE );
		String _serial = tManager.getSimSerialNumber();
		
		if( _serial == null || _serial.length() < 5 )
			_serial = "0";
		
		return _serial;
	} // End of getSimSerialNumber();
	
	

	/**
	 * <p>
	 * 함수명: getOsVersion
	 * 함수용도: OS 버전 얻기
	 * </p>
	 * 
	 * @return
	 */
	public static String getOsVersion()
	{
		// The result is the API level number, for example "AD OS_19", not the release name.
		return "AD OS_" + android.os.Build.VERSION.SDK_INT;
	} // End of getOsVersion();
	
		
	/**
	 * <p>
	 * 함수명: getLanguageCode
	 * 함수용도: 시스템 언어 코드 얻기.
	 * </p>
	 * 
	 * @return
	 */
	public static String getLanguageCode()
	{
		return Locale.getDefault().toString();
	} // End of getLanguageCode();
	
	
	/**
	 * <p>
	 * 함수명: getInetHostAddress
	 * 함수용도: Host 주소의 IP주소 얻어와서 문자열로 리턴.
	 * </p>
	 * 
	 * @param _hostUrl
	 * @return
	 */
	public static String getInetHostAddress( String _hostUrl )
	{
		InetAddress address = null;
		try
		{
			address = InetAddress.getByName( _hostUrl );
		}
		catch( UnknownHostException e )
		{
			e.printStackTrace();
		}
		
		// If the host can't be resolved, address stays null and so does the result.
		return address == null ? null : address.getHostAddress();
	} // End of getInetHostAddress();
	
	
	////////////////////////////////////////////////////////////////////////////////////
	// Nexus V2 Add.
	public static final String mSdcardPath = "/sdcard/rentevo/";
	public static int mFileDownRet;
	
	/**
	 * <p>
	 * 함수명: getAbolueFilePath
	 * 함수용도: 절대 폴더 경로 얻기
	 * </p>
	 * 
	 * @return
	 */
	private static String getAbsolueFilePath() {
		// This depends on NexusGLActivity.myActivity being set; it reads the app's private files
		// directory.
		return NexusGLActivity.myActivity.getFilesDir().getAbsolutePath();
	} // End of getAbolueFilePath();

	/**
	 * <p>
	 * 함수명: GetAbsolutPath
	 * 함수용도: 절대 폴더 경로 얻기.
	 * </p>
	 * 
	 * @return
	 */
	public static String GetAbsolutPath()
	{
		String filepath = getAbsolueFilePath();
		// Callers join relative paths straight onto this, so the trailing slash is needed.
		return filepath + "/";
	} // End of GetAbsolutPath();
	
	/**
	 * <p>
	 * 함수명 : getAvailableInternalMemorySize
	 * 함수용도 : 내부 메모리 여유 사이즈 얻기.
	 * </p>
	 * 
	 * @return (long) - 내부 메모리의 여유 사이즈 값(Byte)
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// The product is taken in long, so large volumes don't overflow int.
		return availableBlocks * blockSize;
	} // End of getAvailableInternalMemorySize();

	
	/**
	 * <p>
	 * 함수명 : getTotalInternalMemorySize
	 * 함수용도 : 내부 메모리 총 사이즈 얻기
	 * </p>
	 * 
	 * @return (long) - 내부 메모리의 총 사이즈 값(Byte)
	 */
	public static long getTotalInternalMemorySize()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	} // End of getTotalInternalMemorySize();
	
	
	/** 
	 * <p>
	 * 함수명 : canUseExternalMemory
	 * 함수용도 : Sd카드 사용 가능 여부 얻기.
	 * </p>
	 * 
	 * @return (boolean) true: Sd 카드 사용 가능(Mouned)
	 * 					 false: Sd 카드 사용 불가(umMouned)
	 */
	public static boolean canUseExternalMemory()
	{
		String state = Environment.getExternalStorageState();
	
		if ( Environment.MEDIA_MOUNTED.equals(state) )
		{
		    return true;
		}
		else 
		{
		    return false;
		}

	} // End of canUseExternalMemory();
	
	
	
	/**
	 * <p>
	 * 함수명: getExteranlMemoryAvailableSize
	 * 함수용도: Sd 카드의 여유 사이즈 얻기.
	 * </p>
	 * 
	 * @return
	 */
	public static long getExteranlMemoryAvailableSize() {
		// The result is -1 when external storage isn't mounted or has no directory.
		long size = -1;

		if (canUseExternalMemory()) {
			File exmemPath = Environment.getExternalStorageDirectory();

			if (exmemPath != null) {
				StatFs fs = new StatFs(exmemPath.getPath());
				long bkSize = fs.getBlockSize();
				long avaBlocks = fs.getAvailableBlocks();
				size = bkSize * avaBlocks;
			}
		}

		return size;
	} // End of getExteranlMemoryAvailableSize();
		
	
	/**
	 * <p>
	 * 함수명: getExteranlMemorySize
	 * 함수용도: Sd 카드의 총 사이즈 얻기.
	 * </p>
	 * 
	 * @return
	 */
	public static long getExteranlMemorySize() {
		long size = -1;

		if (canUseExternalMemory()) {
			File exmemPath = Environment.getExternalStorageDirectory();

			if (exmemPath != null) {
				StatFs fs = new StatFs(exmemPath.getPath());
				long bkSize = fs.getBlockSize();
				long bkCount = fs.getBlockCount();
				size = bkSize * bkCount;
			}
		}

		return size;
	} // End of getExteranlMemorySize();
	
	/**
	 * <p>
	 * 함수명: makeFolder
	 * 함수용도: 폴더 생성.
	 * 이미 존재하면 -1, 새로 만들면 1 을 리턴한다.
	 * </p>
	 * 
	 * @param issdcard
	 * @param path
	 * @return
	 */
	public static int makeFolder(boolean issdcard, String path)
	{
		
		Log.d("#Native#", "makeFolder > issdcard = " + issdcard);
		Log.d("#Native#", "makeFolder > path = " + path);

		// Create folder.
		String makepath;
		if (issdcard)
		{
			// SD CARD
			makepath = mSdcardPath;
		}
		else
		{
			// INTANTAL
			makepath = GetAbsolutPath();
		}		
		

		// The path is joined without a separator, so path must not start with one, though
		// mSdcardPath and GetAbsolutPath both end in "/".
		File f0 = new File(makepath + path);
		
		if( f0.exists() )
		{
			// The result is -1 when the path already exists, even if it is a file; otherwise it is
			// 1, whether or not mkdirs succeeded.
			return -1;
		}		
		
		File dir = new File(makepath, path);
		dir.mkdirs();
		
		Log.d("#Native#", "makeFolder > dir.mkdirs(); " + makepath + path);
		
		return 1;
	} // End of makeFolder();
	
	
	/**
	 * <p>
	 * 함수명: unZip
	 * 함수용도: zip 패키지 압축 해지
	 * </p>
	 * 
	 * @param file
	 * @param path
	 * @return
	 */
	public static boolean unZip(String file, String path) {
		// The archive is opened from the SD card folder first; a FileNotFoundException there makes
		// it try the same relative path under internal storage.
		String locationPath = mSdcardPath + path;
		try {
			System.out.println("| locationPath : " + locationPath);
			FileInputStream fileIn = new FileInputStream(locationPath + file);
			ZipInputStream zipIn = new ZipInputStream(fileIn);
			ZipEntry ze = null;
			try {
				while ((ze = zipIn.getNextEntry()) != null) {
					String entryName = ze.getName();
					// Each entry is resolved and checked against the base folder before anything
					// is written, so a name that escapes through ".." throws IOException, which
					// takes the delete-and-fail path.
					File entryFile = getEntryFile(locationPath, entryName);
					int lastIdx = entryName.lastIndexOf("/");

					// The parent folders are made with mkdirs, however deep the entry lies.
					if (lastIdx > 0) {
						String subDirPath = locationPath
								+ entryName.substring(0, lastIdx);
						File f = new File(subDirPath);
						if (!f.exists())
							f.mkdirs();
					}
					// a folder entry only names a folder, made above
					if (ze.isDirectory())
						continue;

					OutputStream out = new FileOutputStream(entryFile);
					byte[] buf = new byte[128];
					int len;
					while ((len = zipIn.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					zipIn.closeEntry();
					out.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				try { zipIn.close(); } catch (IOException e) { e.printStackTrace(); }
				// On failure the SD card folder that was being extracted is removed.
				DoDeleteFolder(new File(locationPath));
				return false;
			}

			try {
				zipIn.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} catch (FileNotFoundException notFound) {
			// 기기 내부 메모리 경로로 시도.
			locationPath = GetAbsolutPath() + path;
			try {
				System.out.println("| locationPath : " + locationPath);
				FileInputStream fileIn = new FileInputStream(locationPath
						+ file);
				ZipInputStream zipIn = new ZipInputStream(fileIn);
				ZipEntry ze = null;
				try {
					while ((ze = zipIn.getNextEntry()) != null) {
						String entryName = ze.getName();
						// Unlike the SD card branch, this loop doesn't call closeEntry;
						// getNextEntry moves on past the rest of the entry either way.
						File entryFile = getEntryFile(locationPath, entryName);
						int lastIdx = entryName.lastIndexOf("/");

						if (lastIdx > 0) {
							String subDirPath = locationPath
									+ entryName.substring(0, lastIdx);
							File f = new File(subDirPath);

							if (!f.exists())
								f.mkdirs();
						}
						if (ze.isDirectory())
							continue;

						OutputStream out = new FileOutputStream(entryFile);
						byte[] buf = new byte[128];
						int len;
						while ((len = zipIn.read(buf)) > 0) {
							out.write(buf, 0, len);
						}

						out.close();
					}
				} catch (IOException e11) {
					e11.printStackTrace();
					try { zipIn.close(); } catch (IOException e) { e.printStackTrace(); }
					DeleteFolder(path);
					return false;
				}

				try {
					zipIn.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return false;
			}
		}

		// After extraction the archive itself is deleted, SD card copy first. The result is false
		// if no copy is found in either place, even though extraction worked.
		File f0 = new File(mSdcardPath + path + file);
		if (f0.exists()) {
			File dir = new File(mSdcardPath, path + file);
			dir.delete();
			f0.delete();
		} else {
			f0 = new File(GetAbsolutPath() + path + file);
			if (f0.exists()) {
				File dir = new File(GetAbsolutPath(), path + file);
				dir.delete();
				f0.delete();
			} else {
				return false;
			}
		}
		return true;
	} // End of unZip();

	private static File getEntryFile(String basePath, String entryName) throws IOException {
		File prefix = new File(basePath);
		// With no trailing slash, basePath is treated as a prefix whose parent is the containment
		// root. For example "/a/b" checks against "/a/".
		File baseDir = basePath.endsWith("/") ? prefix : prefix.getParentFile();
		String baseCanonical = baseDir.getCanonicalPath();
		// A separator is added so a sibling such as "/a/bc" doesn't pass a prefix check meant for
		// "/a/b".
		if (!baseCanonical.endsWith(File.separator)) {
			baseCanonical += File.separator;
		}
		// Canonicalizing resolves ".." and symlinks before the prefix comparison.
		File target = new File(basePath + entryName).getCanonicalFile();
		if (!target.getPath().startsWith(baseCanonical)) {
			throw new IOException("Zip entry outside of target folder: " + entryName);
		}
		return target;
	}
	

    /**
     * <p>
     * 함수명: DeleteFolder
     * 함수용도: 폴더 삭제.
     * </p>
     * 
     * @param szPath
     * @return
     */
    public static boolean DeleteFolder( String szPath )
    {
		System.out.println( "+-------------------------------" );
		System.out.println( "|\tDeleteFolder: " + szPath );
		System.out.println( "+-------------------------------" );
		
    	// Internal storage is checked before the SD card, and only the first existing path is
    	// deleted. A path that exists in neither place counts as success.
    	File targetFolder = new File( GetAbsolutPath() + szPath );
    	if( targetFolder.exists() == false )
    	{
    		targetFolder = new File( mSdcardPath + szPath );
    		if( targetFolder.exists() == false )
    		{
    			return true;
    		}
    	}
    	return DoDeleteFolder( targetFolder );
    } // End of DeleteFolder();

    /**
     * <p>
     * 함수명: DoDeleteFolder
     * 함수용도: 폴더 실제 삭제 작업 수행.
     * </p>
     * 
     * @param targetFolder : 삭제 대상 폴더 path.
     * @return (boolean) true: 삭제 성공, falsh: 삭제 실패.
     */
    private static boolean DoDeleteFolder( File targetFolder )
    {
    	File[] childFile     = targetFolder.listFiles();
    	// listFiles returns null for a non-directory or on an I/O error: no children then.
    	int    size          = childFile == null ? 0 : childFile.length;

    	if( size > 0 )
    	{
        	for( int i = 0; i < size; i++)
        	{
    			if( childFile[i].isFile() )
    			{
    				childFile[i].delete();
    			}
    			else
    			{
    				// The results of deleting children are ignored; success is judged only by
    				// whether targetFolder is gone.
    				DoDeleteFolder( childFile[i] );
    			}
        	}
    	}
    	targetFolder.delete();
    	
    	return !targetFolder.exists();
    } // End of DoDeleteFolder();

    // End of nexus V2 add.
    //////////////////////////////////////////////////////////////////////////////////////////
    
    //////////////////////////////////////////////////////////////////////////////////////////
    // Nexus V2 Add.
    
    /**
     * <p>
     * 함수명: getStringFromBytes
     * 함수용도: byte 배열을 String 으로 추출
     * </p>
     * 
     * @param _data
     * @return
     */
    public static String getStringFromBytes(byte[] _data){
    	int dataLength = _data.length;
    	StringBuffer sb = new StringBuffer(dataLength);
    	for(int i=0; i<dataLength; i++){
    		// This appends each byte as its signed decimal number, not as a character. For example
    		// {65, -1} gives "65-1".
    		sb.append(_data[i]);
    	}
    	
    	return sb.toString();
    }

	/**
	 * <p>
	 * 함수명: (Local_Push) setLocalPushNotification
	 * 함수용도: 푸시 Notification 설정(로컬용)
	 * </p>
	 * 
	 * @param _context
	 * @param _id
	 * @param _title
	 * @param _sender
	 * @param _message
	 * @param _callbackUrl
	 * @param _seconds
	 */
	public static void setLocalPushNotification(Context _context, int _id, String _title, String _sender, String _message, String _callbackUrl, int _seconds) {
		Intent intent = new Intent("com.rentevo.push.intent.LOCAL");
		intent.addCategory(_context.getPackageName());
		intent.putExtra("title", _title);
		intent.putExtra("sender", _sender);
		intent.putExtra("msg", _message);
		intent.putExtra("callback", _callbackUrl);
		// The request code _id together with the action and category identifies the alarm. Reusing
		// an id replaces the earlier pending extras because of FLAG_UPDATE_CURRENT.
		PendingIntent sender = PendingIntent.getBroadcast(_context, _id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, _seconds);
		AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	} // End of (Local_Push) setLocalPushNotification(); 
	
	
	/**
	 * <p>
	 * 함수명: (Local_Push) cancelLocalPushNotification
	 * 함수용도: 푸시 Notification 취소.
	 * </p>
	 * 
	 * @param _context
	 * @param _id
	 */
	public static void cancelLocalPushNotification(Context _context, int _id) {
		Intent intent = new Intent("com.rentevo.push.intent.LOCAL");
		intent.addCategory(_context.getPackageName());
		// This has to match the action, category and id used in setLocalPushNotification, or the
		// cancel won't find the alarm; extras don't take part in the match.
		PendingIntent sender = PendingIntent.getBroadcast(_context, _id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	} // End of (Local_Push) cancelLocalPushNotification();

	
	/**
	 * <p>
	 * 함수명: setUserAcceptC2dm
	 * 함수용도: 푸시 노티피케이션 설정 옵션 설정하기.
	 * </p>
	 * 
	 * @param _isAccept
	 */
	public static void setUserAcceptC2dm( Context context, boolean _isAccept ) {
		SharedPreferences settings 	= context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor	= settings.edit();
		prefEditor.putBoolean(STR_C2DM_CHECKED, _isAccept);
		prefEditor.commit();
	} // End of setUserAcceptC2dm();
	
	
	/**
	 * <p>
	 * 함수명: isUserAcceptC2dm
	 * 함수용도: 푸시 노티피케이션 사용 유무 얻기.
	 * </p>
	 * 
	 * @return
	 */
	public static boolean isUserAcceptC2dm( Context context ) {
		// With no saved value this defaults to true, meaning accepted.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(STR_C2DM_CHECKED, true);
	} // End of isUserAcceptC2dm();

	
	/**
	 * 
	 * <p>
	 * 함수명 : isAndroidPlayer
	 * 함수용도 : Sim 카드 유무 체크하기.
	 * 아이디 가진 단말기 (피처폰) 체크.
	 * </p>
	 * 
	 * @param _context
	 * @return (boolean) true: Sim 이 빠진 단말기(아이디만 가진 단말기)
	 * 					 false: Sim 을 정상적으로 장착한 단말기
	 */
	public static boolean isAndroidPlayer( Context _context )
	{
		TelephonyManager tManager = (TelephonyManager)_context.getSystemService( Context.TELEPHONY_SERVICE );
		int simState = tManager.getSimState(); 
		
		int phoneType = tManager.getPhoneType();
		
		// A device with no phone radio counts as a player device whatever its SIM state is.
		if( phoneType == TelephonyManager.PHONE_TYPE_NONE )
		{
			return true;
		}
		if( simState == TelephonyManager.SIM_STATE_ABSENT 
				|| simState == TelephonyManager.SIM_STATE_UNKNOWN ){
			return true;
		}
		
		return false;
	} // End of isAndroidPlayer();
	
	
    /**
     * <p>
     * 함수명 : isNetAvailable
     * 함수용도 : 네트워크 상태 체크하는 함수.
     * 
     * </p>
     * 
     * @param _context
     * @return 불가능시 -1 리턴.
     * 			가능시 : Communication Type
     */
    public static int isNetAvailable( Context _context )
    {
    	boolean _reachable = false;
    	
        ConnectivityManager conn_manager =
        	(ConnectivityManager)_context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo network_info = conn_manager.getActiveNetworkInfo();
        if( network_info != null && network_info.isConnected() )
        {
        	_reachable = true;
        }
        
        // The result is a ConnectivityManager type constant when connected, otherwise -1.
        return _reachable ? network_info.getType() : -1;
    } // End of isNetAvailable();
    
	
	/**
	 * 
	 * <p>
	 * 함수명 : getNonCancelableAlertDialog
	 * 함수용도 : 시스템 다이얼로그, 취소 못하는 다이얼로그를 GLThread 에서 요청할 때 UI 쓰레드에서 대응하기 위한 예제들.
	 * </p>
	 * 
	 * @param _context
	 * @param _title
	 * @param _message
	 * @return AlertDialog
	 */
	public static AlertDialog getNonCancelableAlertDialog(
			Context _context, String _title, String _message )
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setCancelable( false );
        builder.setTitle( _title );
        builder.setMessage( _message );
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNeutralButton( "OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) 
            {
                System.out.println( "|\tsetNeutralButton.  OK" );
        		// Pressing OK, or dismissing the dialog any other way, kills the whole process, so
        		// this dialog is only for fatal errors.
        		android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        AlertDialog alert = builder.create();
        // The cast throws ClassCastException unless _context is an Activity.
        alert.setOwnerActivity( (Activity) _context );
        
        alert.setOnDismissListener( new DialogInterface.OnDismissListener()
        {
			@Override
			public void onDismiss( DialogInterface dialog )
			{
                System.out.println( "|\tsetOnDismissListener.  OK" );
        		android.os.Process.killProcess(android.os.Process.myPid());
			}
        });
        return alert;
	} // End of getNonCancelableAlertDialog();

	
	/**
	 * <p>
	 * 함수명: getCarrierName
	 * 함수용도: 통신사 id 얻기
	 * </p>
	 * 
	 * @param _context
	 * @return
	 */
	public static String getCarrierName(Context _context) {
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String rtn = tm.getNetworkOperator();
		if (rtn == null) {
			rtn = "0";
		} else {
			int length = rtn.length();
			// Operator strings of 4 characters or fewer give "0". A non-"450" operator is returned
			// unchanged, not as "0".
			if (length > 4) {
				String mcc = rtn.substring(0, 3); // 450 == Korea Mobile Country Code
				// Only the last two characters are taken as the network code, so for a 6-character
				// operator the middle digit is dropped. For example "450050" gives "45050".
				String mnc = rtn.substring(length - 2, length); // Other Network Code 05, 08, 06 (Carrier Name) 

				// in korea
				if (mcc.equals("450")) {
					rtn = mcc + mnc;
				}
			} else {
				rtn = "0";
			}
		}
		return rtn;
	} // end of getCarrierName();

	
	/**
	 * <p>
	 * 함수명: getLanguage
	 * 함수명: 사용 언어 타입 얻기.
	 * </p>
	 * 
	 * @param _context
	 * @return
	 */
	public static String getLanguage(Context _context) {
		String rtn = Locale.getDefault().toString();
		if (rtn == null) {
			rtn = "0";
		}
		return rtn;
	} // end of getLanguage();
	
 
    /**
     * <p>
     * 함수명: isDomestic
     * 함수용도: 국내 여부 체크하기.
     * </p>
     * 
     * @param _context
     * @return true: 국내 단말, false: 해외 단말
     */
	public static boolean isDomestic(Context _context) {
		String name = getCarrierName(_context);
		System.out.println( "+-------------------------------" );
		System.out.println( "|\tisDomestic\tCarrier Name = " + name );
		System.out.println( "+-------------------------------" );
		// These are the only three codes counted as domestic; getPhoneNumber returns "0" for every
		// other carrier.
		if (name.equals("45005") || name.equals("45008") || name.equals("45006")) {
			return true;
		} else {
			return false;
		}
	} // end of isDomestic();

	
	/**
	 * <p>
	 * 함수명: getTimeZone
	 * 함수용도: 특정 시간대의 문자열 얻기.
	 * </p>
	 * 
	 * @param _context
	 * @return
	 */
	public static String getTimeZone(Context _context) {
		// Calendar takes the time zone from the system default; the display name uses
		// Locale.getDefault().
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		String rtn = tz.getDisplayName(false, TimeZone.SHORT, Locale.getDefault());		
		if (rtn == null) {
			rtn = "0";
		}
		return rtn;
	} // end of getTimeZone();
	
	
	/**
	 * <p>
	 * 함수명: isRooted
	 * 함수용도: 루팅 여부 확인하기.
	 * </p>
	 * 
	 * @return
	 */
	public static boolean isRooted() {
		return false;
	} // end of isRooted();
		
	
	/**
	 * <p>
	 * 함수명: openUrl
	 * 함수용도: 스트링 Url 얻어와서 해당 Url 로 연결 시켜 줌.
	 * </p>
	 * 
	 * @param _context
	 * @param _query
	 */
	public static void openUrl( Context _context, String _query) {
		try {
			// The string is parsed as an intent URI, and then its action is forced to ACTION_VIEW.
			// A malformed URI is logged and nothing is started.
			Intent intent = Intent.getIntent(_query);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			_context.startActivity(intent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	} // end of openUrl();
	
} // end of class NexusUtilsV9;
