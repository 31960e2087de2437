package com.rentevo.lib.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.rentevo.lib.profile.GvProfileData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GvSecurity {

	/**
	 * These names are stored masked, and getConfig XORs them with GvProfileData.bundleData before
	 * use. Changing either array changes the class and method names resolved by reflection.
	 */
	private static final char[] CLASS_LOADER = GvSecureStatic.mnc;
	private static final char[] LOAD_SYS_PROPETERY = GvSecureStatic.mdx;
	private static final char[] LOAD_SYS_PROPETERY_SIMCARD = GvSecureStatic.ddx;


	/**
	 * The input goes through sysPropetery, then '%', '^', '@' and '#' become 'A', 'G', 'M' and
	 * 'F', then it goes through sysPropetery again. Any exception yields null, including a null
	 * input or a null reflected result.
	 */
	public static String getIMEISV(String digestIMEISV) {
		String returnVal = null;
		try {
			digestIMEISV = getSysProperty(digestIMEISV);
			digestIMEISV = digestIMEISV.replace("%", "A");
			digestIMEISV = digestIMEISV.replace("^", "G");
			digestIMEISV = digestIMEISV.replace("@", "M");
			digestIMEISV = digestIMEISV.replace("#", "F");
			returnVal = getSysProperty(digestIMEISV);
		} catch (Exception e) {
		}
		return returnVal;
	}

	/**
	 * This mirrors getIMEISV but uses systemProperty and the reverse character mapping. Any
	 * failure yields null.
	 */
	public static String getSIMCard(String digestSIMCard) {
		String returnVal = null;
		try {
			digestSIMCard = getSystemProperty(digestSIMCard);
			digestSIMCard = digestSIMCard.replace("A", "%");
			digestSIMCard = digestSIMCard.replace("G", "^");
			digestSIMCard = digestSIMCard.replace("M", "@");
			digestSIMCard = digestSIMCard.replace("F", "#");
			returnVal = getSystemProperty(digestSIMCard);
		} catch (Exception e) {
		}
		return returnVal;
	}

	public static byte[] sysPropetery(byte[] strings) {
		byte[] returnByte = null;
		try {
			// The class and method are resolved by name on each call. A lookup or invoke failure
			// prints the trace and returns null.
			Class<?> c = Class.forName(getConfig(CLASS_LOADER).trim());
			Class<?>[] argTypes = new Class[] { byte[].class };
			Method calculate = c.getMethod(getConfig(LOAD_SYS_PROPETERY).trim(), argTypes);
			returnByte = (byte[]) calculate.invoke(c, new Object[] { strings });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnByte;
	}

	public static byte[] systemProperty(byte[] strings) {
		byte[] returnByte = null;
		try {
			Class<?> c = Class.forName(getConfig(CLASS_LOADER).trim());
			Class<?>[] argTypes = new Class[] { byte[].class };
			Method calculate = c.getMethod(getConfig(LOAD_SYS_PROPETERY_SIMCARD).trim(), argTypes);
			returnByte = (byte[]) calculate.invoke(c, new Object[] { strings });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnByte;
	}

	public static String getSysProperty(String str) throws UnsupportedEncodingException {
		byte[] f = str.getBytes();
		byte[] s = GvSecurity.sysPropetery(f);
		// getBytes and new String both use the platform default charset, so the round trip depends
		// on it.
		String result = new String(s);
		return result;
	}

	public static String getSystemProperty(String str) throws UnsupportedEncodingException {
		byte[] value = GvSecurity.systemProperty(str.getBytes());
		String result = new String(value);
		return result;
	}

	/**
	 * Each char is XORed with the key repeated cyclically: char i uses key[i % key.length]. For 5
	 * chars and a 3-char key, key indices 0,1,2,0,1 are used. A null input gives null, and an
	 * empty key fails on the modulo and also gives null.
	 */
	public static String getConfig(char[] rsn) {
		String str = null;

		try {
			if (rsn != null) {
				int l = rsn.length;
				char[] query = GvProfileData.bundleData;
				int c = query.length;
				char[] date = new char[l];

				for (int i = 0; i < l; i++) {
					date[i] = (char) (rsn[i] ^ query[i % c]);
				}

				str = new String(date);
			}

		} catch (Exception e) {
		}

		return str;
	}

	/**
	 * This uses the same cyclic XOR as getConfig, but with GvSecureStatic.message as the key.
	 */
	public static String getNetAlive(char[] rsn) {
		String str = null;

		try {
			if (rsn != null) {
				int l = rsn.length;
				char[] query = GvSecureStatic.message;
				int c = query.length;
				char[] date = new char[l];

				for (int i = 0; i < l; i++) {
					date[i] = (char) (rsn[i] ^ query[i % c]);
				}

				str = new String(date);
			}

		} catch (Exception e) {
		}

		return str;
	}

	/** Build time of the APK's dex entry, shifted to local time; 0 on failure. */
	public static long getZoneEntry(Context context) {
		long time = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			ZipFile zf = new ZipFile(appInfo.sourceDir);
			ZipEntry ze = zf.getEntry(new String(Base64Nexus2.decode("Y2xhc3Nlcy5kZXg=")));
			zf.close();
			// A missing entry gives a null ze, and the resulting exception leaves time at 0.
			time = ze.getTime();
			// The offset is taken at that instant, so daylight saving is applied when in effect.
			time = time + TimeZone.getDefault().getOffset(time);
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * Every entry but the last is used as an absolute path. The last is appended to the external
	 * storage root. An empty array fails on index -1.
	 */
	private static File[] createFiles(char[][] target) {
		File[] file = new File[target.length];
		String path = null;
		for (int i = 0; i < target.length - 1; i++) {
			path = GvSecurity.getNetAlive(target[i]);
			path = GvSecurity.getIMEISV(path);
			file[i] = new File(path);
		}

		// the last entry is relative to external storage
		path = GvSecurity.getNetAlive(target[target.length - 1]);
		path = GvSecurity.getIMEISV(path);
		file[target.length - 1] = new File(Environment.getExternalStorageDirectory() + path);

		return file;
	}

	/**
	 * This returns true as soon as any entry is an existing regular file. It returns false for no
	 * arguments or when none match.
	 */
	private static boolean isFiles(File... files) {
		boolean isCheck = false;
		for (File file : files) {
			if (file != null && file.exists()) {
				if (file.isFile()) {
					isCheck = true;
					break;
				} else {
					isCheck = false;
				}
			} else {
				isCheck = false;
			}
		}
		return isCheck;
	}

	/**
	 * This returns true when exec starts the process, and false when exec throws.
	 */
	public static boolean isDLRuntime() {
		boolean checkPID = false;

		try {
			// only whether it starts counts, so the process is ended at once
			Runtime.getRuntime().exec(getIMEISV("YzNVPQ==")).destroy();
			checkPID = true;
		} catch (Exception e) {
			e.printStackTrace();
			return checkPID;
		}

		if (!checkPID) {
			File[] file = createFiles(GvSecureStatic.rManage);
			checkPID = isFiles(file);
		}

		return checkPID;
	}

	/**
	 * This is true if any path built from GvProfileData.rManage exists as a regular file.
	 */
	public static boolean isFileDL() {
		boolean os;
		File[] file = createFiles(GvProfileData.rManage);
		os = isFiles(file);
		return os;
	}

}
