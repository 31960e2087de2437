/*
 * Runs one device-profile exchange per execution as an AsyncTask. setProfileData, and
 * setAdditionalC2dmInfo for push registration, must fill the fields and choose the servers before
 * execute. The TYPE_ value passed to execute then picks the branch in doInBackground. Each branch
 * opens a socket and builds a request in a GVOutputPacket, then sends it with flush
 * (length-prefixed, optionally with a Base64 body) or c2DmFlush (raw bytes). readPacket or
 * readC2dmPacket parses the reply into shared fields such as ack_value, isSms and force_kill, and
 * onPostExecute turns profileState and those fields into GvMessageManager messages, while failures
 * set errorCode for showNetError1.
 */
package com.rentevo.lib.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.rentevo.lib.downloader.GvDownloadHelper;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.security.Base64Nexus2;
import com.rentevo.lib.security.GvSecurity;
import com.rentevo.lib.utils.GvUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Locale;

/**
 * Client Profile Data Sender
 */
public class GvProfileSender extends AsyncTask<String, String, String> {

	/**
	 * Request kinds passed as the first execute argument; doInBackground compares values[0] to
	 * these strings with equals, so any other value runs no branch and returns null.
	 */
	public static final String TYPE_AUTHENTICATION =  "0";
	public static final String TYPE_SMS_AGREE = "1";
	public static final String TYPE_AUTHENTICATION_BACKGROUND = "2";
	public static final String TYPE_C2DM_REGISTER_BACKGROUND = "3";
	public static final String TYPE_C2DM_UNREGISTER_BACKGROUND="4";

	/**
	 * Created from socketConnection by each send method only when null, and reused until
	 * closeTCPConnection clears it.
	 */
	private DataOutputStream dataOutputStream;
	private DataInputStream dataInputStream;

	/**
	 * Holds the last reply body; readPacket and readC2dmPacket replace it on every read.
	 */
	private GVInputPacket	inputPacket;
	/**
	 * Built fresh by each send method; flush and c2DmFlush take its bytes and reset it.
	 */
	private GVOutputPacket	outputPacket;

	/**
	 * Reply ack codes; ACK_ERROR and ACK_DB_ERROR also serve as errorCode values that
	 * showNetError1 maps to messages.
	 */
	private final static int ACK_OK = 1;
	private final static int ACK_ERROR = -1;
	private final static int ACK_DB_ERROR = -2;
	private final static int ACK_AUTH_FAIL = -3;

	/* Server Info */
	private String ServerIP;
	private int 	ServerPort;

	/**
	 * Passed through GvSecurity.getIMEISV before name resolution; setProfileData sets it from test
	 * or release data.
	 */
	private String C2dmServerIP;
	/**
	 * Port used when openTCPConnectionForC2DM connects.
	 */
	private int		C2dmServerPort = 33444;

	/**
	 * Auth ports for server type 0; setProfileData picks one by GvProfileData.getCompany(): 1
	 * takes the SKT port, 2 the KT port, 3 the LGT port, any other value the plain AD port.
	 */
	private static final int AWS_SERVER_AD_PORT = 26381;
	private static final int AWS_SERVER_AD_KT_PORT = 26382;
	private static final int AWS_SERVER_AD_LGT_PORT = 26383;
	private static final int AWS_SERVER_AD_SKT_PORT = 26384;

	/**
	 * Same carrier mapping as the AWS ports, used when the server type is not 0.
	 */
	private static final int IDC_SERVER_AD_PORT = 11041;
	private static final int IDC_SERVER_AD_KT_PORT = 11042;
	private static final int IDC_SERVER_AD_LGT_PORT = 11043;
	private static final int IDC_SERVER_AD_SKT_PORT = 11044;

	/**
	 * Default only; setProfileData replaces it with GvUtils.getOsVersion(). In the fixed 10-byte
	 * field, a value like "AD OS_23" (8 bytes) is padded with two zero bytes.
	 */
	private String device_os_ver = "AD OS_"+android.os.Build.VERSION.SDK_INT;

	private int gid;
	private String phone_number;
	private String uuid;
	private String device_id;
	private byte company;
	private byte sale_cd;
	private String app_ver;
	private String phone_model;
	/**
	 * Sent as one byte in the auth request and stored in preferences after a successful reply.
	 */
	private byte is_rooting = 0;
	private byte accept_terms;
	private String language;
	/**
	 * Signed value from the last reply: readPacket reads a byte for auth replies and
	 * readC2dmPacket a short. Above zero means success, and an auth reply of -50 or lower makes
	 * sendPutProfile request the exception message.
	 */
	private int ack_value;
	/**
	 * Byte after the ack in a successful auth reply; onPostExecute shows the SMS frame only when
	 * it is 0.
	 */
	private int isSms;

	private String locale;
	private String carrier;
	private String gmt;
	private String reserved;

	/**
	 * Nonzero in an exception-message reply makes onPostExecute send the block message instead of
	 * the pass message.
	 */
	private byte force_kill;
	private String exceptionMessage;

	/**
	 * One socket per instance; each open method skips connecting when this is already set and
	 * reports success.
	 */
	private Socket socketConnection = null;

	/**
	 * new Handler() binds to the Looper of the thread that constructs this object.
	 */
	private Handler mHandler;

	/**
	 * Holds either an ERROR_ code below or an ACK_ code; showNetError1 picks its text from it.
	 */
	int errorCode;
	private static final int ERROR_NET_TIMEOUT = -999;
	private static final int ERROR_NET = -9999;
	private static final int ERROR_NET_NOT_AVAILABLE = -99;

	/* AUTH COMMAND */
	private final static int AU_CS_APP_AUTH_V9 = 0x114;
	private final static int AU_SC_APP_AUTH_V9 = 0x115;
	private final static int AU_CS_SMS_AGREE_V2 = 0x202;
	private final static int AU_SC_SMS_AGREE_V2 = 0x203;
	private final static int AU_CS_GET_EXCEPTION_MESSAGE = 0x500;
	private final static int AU_SC_GET_EXCEPTION_MESSAGE = 0x501;

	/**
	 * Push-server command ids written as shorts; readC2dmPacket stops on 7005 or 7011.
	 */
	private final static int CS_REGISTER_AD=7004;
	private final static int SC_REGISTER_AD=7005;
	private final static int CS_UNREGISTER_AD=7010;
	private final static int SC_UNREGISTER_AD=7011;

	/**
	 * Byte widths for GVOutputPacket.writeString, which pads shorter text with zeros and cuts
	 * longer text.
	 */
	private static final int SIZE_OF_SERVER_ADDR 	= 16;

	private static final int SIZE_OF_PHONE_NUMBER 	= 64;
	private static final int SIZE_OF_UUID 			= 64;
	private static final int SIZE_OF_DEVICE_ID 	= 64;
	private static final int SIZE_OF_APP_VERSION 	= 10;
	private static final int SIZE_OF_PHONE_MODEL 	= 30;
	private static final int SIZE_OF_OS_VERSION 	= 10;
	private static final int SIZE_OF_LANGUAGE 		= 10;
	private static final int SIZE_OF_LOCALE 		= 10;
	private static final int SIZE_OF_CARRIER 		= 20;
	private static final int SIZE_OF_GMT 			= 20;
	private static final int SIZE_OF_RESERVED		= 20;

	/**
	 * Offsets inside a reply body once the two size bytes are stripped: command at 0 and 1, ack
	 * from 2.
	 */
	private static final int POS_COMMAND = 0;
	private static final int POS_ACK = 2;

	/**
	 * Static, so every instance of this class shares it; flush and c2DmFlush fill it from
	 * outputPacket and set it back to null afterwards.
	 */
	private static byte[] buffer = null;

	/**
	 * Selector read by onPostExecute: 0 foreground auth, 1 SMS agreement, 2 background auth, 3
	 * exception-message follow-up.
	 */
	private int profileState;

	private Context mContext;

	public GvProfileSender() {
		mHandler = new Handler();
	}

	/**
	 * 네트워크가 연결되있는지 확인후 타입 가져옴
	 * 연결되있지 않다면 -1 리턴
	 * @return int
	 */
	private int isNetAvailable() {
		// Returns the ConnectivityManager type of the active network, or -1 when none is
		// connected. doInBackground treats any value of 0 or more as online, so the type itself
		// only reaches the log. Needs mContext from setProfileData.
		ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		boolean isConnected = false;
		if(networkInfo!=null)
			isConnected = networkInfo.isConnected();

		if(isConnected) {
			return networkInfo.getType();
		}else {
			return -1;
		}

	}


	/**
	 * Read Packet from C2DM Server
	 */
	private boolean readC2dmPacket() {
		// Reads four-byte push-server replies (command short, ack short) until a register or
		// unregister reply or a zero command arrives. It returns true only when that ack is above
		// zero, and other commands are skipped by looping. While dataInputStream is null it polls
		// every 200 ms.
		boolean ret = false;

		short command = 0;
		try {
			while(true) {
				if (dataInputStream != null) {

					byte[] bytePacket = new byte[4];
					for (int i=0; i<bytePacket.length ; ++i)
						bytePacket[i] = 0;

					// The array starts zeroed, so if read delivers nothing the command reads as 0
					// and the loop ends with false.
					dataInputStream.read(bytePacket, 0, 4);
					inputPacket = new GVInputPacket(bytePacket);

					command = inputPacket.readShort(POS_COMMAND);
					GvUtils.log("=========================");
					GvUtils.log("|C2DM readC2dmPacket() ");
					GvUtils.log("|C2DM command = "+command);

					// Example: bytes 0x5D 0x1B 0x01 0x00 give command 0x1B5D = 7005 and ack 1, so
					// ret becomes true.
					if(command==SC_REGISTER_AD || command==SC_UNREGISTER_AD) {
						ack_value = inputPacket.readShort(POS_ACK);
						GvUtils.log("|C2DM ack_value = "+ack_value);
						GvUtils.log("=========================");

						if(ack_value>0)
							ret = true;
						else
							ret = false;
						break;
					}else if(command==0) {
						ret  = false;
						break;
					}
				}else {
					Thread.sleep(200);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			GvUtils.log("readPacket() : Exception " + e);
			errorCode = ERROR_NET;
		}
		return ret;
	}

	/**
	 * Read Packet from Server
	 */
	private boolean readPacket() {
		// Reads one length-prefixed reply from the auth server and, depending on the command, sets
		// ack_value, isSms, force_kill and exceptionMessage. It returns true on success. An
		// unrecognised command leaves ret false without setting an error.
		boolean ret = false;

		short command = 0;
		int packetSize = 0;
		try {
			while(dataInputStream==null) {
				Thread.sleep(200);
			}
				
			byte[] sizeBuffer = new byte[1024];
			dataInputStream.readFully(sizeBuffer, 0, 2);
			// The size is little-endian and counts its own two bytes: 0x06 0x00 gives 6, so a
			// 4-byte body follows with the 2-byte command and 2 more bytes.
			packetSize |= (sizeBuffer[0] & 0xff) <<  0;
			packetSize |= (sizeBuffer[1] & 0xff) <<  8;

			// Anything under 4 cannot hold the size plus a command, so it is rejected before
			// allocating packetSize - 2 bytes.
			if (packetSize < 2 + 2) {
				throw new IOException("Invalid packet size: " + packetSize);
			}

			byte[] bytePacket = new byte[packetSize - 2];
			for (int i=0; i<bytePacket.length ; ++i)
				bytePacket[i] = 0;

			// readFully blocks until the whole body arrives or the 50-second socket timeout
			// throws, which the catch turns into ERROR_NET.
			dataInputStream.readFully(bytePacket, 0, packetSize - 2);
			inputPacket = new GVInputPacket(bytePacket);

			// Example: body bytes 0x15 0x01 read as 0x0115, the AU_SC_APP_AUTH_V9 reply.
			command = inputPacket.readShort(POS_COMMAND);

			GvUtils.log("=========================");
			GvUtils.log("|readPacket() ");
			GvUtils.log("|command = "+command);
			GvUtils.log("=========================");

			if(command==AU_SC_APP_AUTH_V9) {
				// readByte is signed, so a reply byte 0xCE reads as -50, which sendPutProfile
				// handles as the exception case.
				ack_value = inputPacket.readByte(POS_ACK);

				if(ack_value > 0) {
					isSms = inputPacket.readByte(POS_ACK+1);

					GvUtils.log("=========================");
					GvUtils.log("| AU_SC_APP_AUTH_V9 ");
					GvUtils.log("| isSms = "+isSms);
					GvUtils.log("=========================");
					ret = true;
				}
				else {
					ret = false;
				}
			}else if(command==AU_SC_SMS_AGREE_V2) {
				GvUtils.log("=========================");
				GvUtils.log("|AU_SC_SMS_AGREE ");
				GvUtils.log("|ack_value = "+ack_value);
				GvUtils.log("=========================");
				ret = true;

			}else if(command==AU_SC_GET_EXCEPTION_MESSAGE) {
				ack_value = inputPacket.readByte(POS_ACK);

				GvUtils.log("=========================");
				GvUtils.log("| AU_SC_GET_EXCEPTION_MESSAGE 500 ");
				GvUtils.log("| ack_value = "+ack_value);

				// Only ack 1 fills force_kill and the message; any other ack value returns false
				// here.
				if(ack_value == 1) {
					force_kill			= inputPacket.readByte(POS_ACK+1);

					// Takes 504 bytes from the start of the body, command bytes included, and
					// trims them. A shorter body makes the read fail and lands in the catch with
					// ERROR_NET.
					exceptionMessage 	= inputPacket.readString(0, 504);
					GvUtils.log("| AU_SC_GET_EXCEPTION_MESSAGE ");
					GvUtils.log("| force_kill = "+force_kill);
					GvUtils.log("| exceptionMessage = "+exceptionMessage);

					ret = true;
				}else {
					ret = false;
				}

				GvUtils.log("=========================");
			}
		} catch (Exception e) {
			e.printStackTrace();
			GvUtils.log("readPacket() : Exception " + e);
			errorCode = ERROR_NET;
			showNetError1();
		}
		return ret;
	}

	/**
	 * Records that the profile was sent, with the app version, rooting flag and carrier, under
	 * PREFS_NAME; commit writes synchronously before returning.
	 */
	private void saveProfileStatus() {
		GvUtils.log("+-------------------------------");
		GvUtils.log("| ProfileSender\tsaveProfileStatus()\t ");
		GvUtils.log("+-------------------------------");

		SharedPreferences.Editor prefsEditor = GvDataManager
				.shared().getSharedPreferenceEditor(mContext, GvDataManager.PREFS_NAME);
		prefsEditor.putBoolean(GvDataManager.STR_PROFILED, true);
		prefsEditor.putString(GvDataManager.STR_VERSION, app_ver);
		prefsEditor.putInt(GvDataManager.STR_IS_ROOTING, is_rooting);
		prefsEditor.putString(GvDataManager.STR_CARRIER, carrier);
		prefsEditor.commit();

	}

	/**
	 * Converts with the platform default charset; value must not be null.
	 */
	public static String encodeBase64(String value) {
		return Base64Nexus2.encode(value.getBytes());
	}

	/**
	 * Flush packet to Server(C2DM)
	 */
	public void c2DmFlush() {
		// Writes the packet bytes unchanged, with no size prefix or encoding, because the
		// push-server packets build their own header. Exceptions are swallowed, so a failed write
		// only appears later as a failed or timed-out read.
		try {
			// Get output packet
			buffer = outputPacket.toByteArray();
			outputPacket.reset();

			// Flush data to network
			int len = buffer.length;
			byte[] tmpBuffer = new byte[len];
			System.arraycopy(buffer, 0, tmpBuffer, 0, buffer.length);
			dataOutputStream.write(tmpBuffer, 0, len);
			dataOutputStream.flush();

			// Clean up
			buffer = null;

		} catch (Exception e) {
		}
	}

	/**
	 * Close Connection
	 */
	public boolean closeTCPConnection() {
		// Closes output, input and socket in that order and nulls each, so the next open call
		// makes a new socket. If any close throws, all three are still nulled, ERROR_NET is set
		// and shown, and false is returned.
		try {
			if(dataOutputStream!=null){
				dataOutputStream.close();
				dataOutputStream = null;
			}
			if(dataInputStream != null) {
				dataInputStream.close();
				dataInputStream = null;
			}

			if(socketConnection!=null) {
				socketConnection.close();
				socketConnection = null;
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			dataOutputStream = null;
			dataInputStream = null;
			socketConnection = null;

			errorCode = ERROR_NET;
			showNetError1();
		}
		return false;
	}

	/**
	 * Runs on the worker thread; values[0] picks one request, and the TYPE_ strings differ, so at
	 * most one branch runs. Each path checks connectivity, opens the matching socket, sends, then
	 * closes even when the send failed. Returns null; results reach onPostExecute through fields.
	 */
	@Override
	protected String doInBackground(String... values) {

		GvUtils.log("=========================");
		GvUtils.log("|Start doInBackground() ");
		GvUtils.log("=========================");

		// Shown for every type; the background type hides it again at once, and onPostExecute
		// hides it at the end.
		GvMessageManager.shared().sendMessage(GvMessageManager.MSG_LOADING_SHOW, null, 0, 0);

		int netType = isNetAvailable();

		GvUtils.log("=========================");
		GvUtils.log("|isNetAvailable ");
		GvUtils.log("|netType = "+netType);
		GvUtils.log("=========================");

		if (values[0].equals(TYPE_AUTHENTICATION)) {
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_AUTH_HIDE_TERMS_FRAME, null, 0, 0);

			// When the profile is already saved no request goes out, so on a fresh instance
			// ack_value stays 0 and onPostExecute sends no navigation message.
			if(!GvProfileData.isProfileSaved(mContext)) {
				if(netType>=0) {
					if (openTCPConnection()) {
						profileState = 0;
						sendPutProfile();
					}
					// Called even when opening failed; with all fields null it simply returns
					// true.
					closeTCPConnection();
				} else {
					errorCode = ERROR_NET_NOT_AVAILABLE;
					showNetError1();
				}
			}

		} else if (values[0].equals(TYPE_SMS_AGREE)) {
			GvUtils.log("=========================");
			GvUtils.log("|SMS Agree ");
			GvUtils.log("=========================");

			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_AUTH_HIDE_SMS_FRAME, null, 0, 0);

			if(netType>=0) {
				if (openTCPConnection()) {
					profileState = 1;
					sendPutSmsAgree();
				}
				closeTCPConnection();
			} else {
				errorCode = ERROR_NET_NOT_AVAILABLE;
				showNetError1();
			}
		}

		// Background variant: uses the silent open method, and neither a failed connect nor a bad
		// ack shows a message; only an offline device reaches showNetError1.
		if (values[0].equals(TYPE_AUTHENTICATION_BACKGROUND)) {

			GvUtils.log("=========================");
			GvUtils.log("|TYPE_AUTHENTICATION_BACKGROUND ");
			GvUtils.log("=========================");

			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_LOADING_HIDE, null, 0, 0);

			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_AUTH_HIDE_TERMS_FRAME, null, 0, 0);

			if(!GvProfileData.isProfileSaved(mContext)) {
				if(netType>=0) {
					if (openTCPConnectionBackground()) {
						profileState = 2;
						sendPutProfileBackground();
					}
					closeTCPConnection();
				} else {
					errorCode = ERROR_NET_NOT_AVAILABLE;
					showNetError1();
				}
			}

		}
		if(values[0].equals(TYPE_C2DM_REGISTER_BACKGROUND)) {
			GvUtils.log("=========================");
			GvUtils.log("|C2DM ProfielSender TYPE_C2DM_REGISTER_BACKGROUND ");
			GvUtils.log("=========================");

			// The push paths set errorCode but never call showNetError1, so their failures show
			// nothing.
			if(netType>=0) {
				if (openTCPConnectionForC2DM()) {
					sendPutRegistration();
				}
				closeTCPConnection();
			} else {
				errorCode = ERROR_NET_NOT_AVAILABLE;
			}
		}
		if(values[0].equals(TYPE_C2DM_UNREGISTER_BACKGROUND)) {
			GvUtils.log("=========================");
			GvUtils.log("|C2DM ProfielSender TYPE_C2DM_UNREGISTER_BACKGROUND ");
			GvUtils.log("=========================");

			if(netType>=0) {
				if (openTCPConnectionForC2DM()) {
					sendPutUnregistration();
				}
				closeTCPConnection();
			} else {
				errorCode = ERROR_NET_NOT_AVAILABLE;
			}
		}

		GvUtils.log("=========================");
		GvUtils.log("|End doInBackground() ");
		GvUtils.log("=========================");

		return null;
	}

	/**
	 * Flush packet to Server, Base64 encoding the data if network encryption is on
	 */
	public void flush() {
		// Frames outputPacket for the auth server. Plain mode puts the total length first as 2
		// little-endian bytes, a count that includes those 2 bytes. Encrypted mode sends 0x2, the
		// Base64 length, the two command bytes in clear, the Base64 of the bytes after them, and
		// then 0x3 0x3 0x4. Write failures are swallowed, so the following readPacket reports
		// them.
		try {
			//* Get output packet *//
			buffer = outputPacket.toByteArray();
			outputPacket.reset();

			byte[] tmpBuffer = null;
			int len = 0;

			if(GvProfileData.isUsingNetworkEncryption()){
				GvUtils.log("| Encrypt Flush ======");

				//* Make data excepting size data then encode Base64 *//
				byte[] cmdData = new byte[buffer.length-2];
				// buffer[0] and buffer[1] hold the command from initCommand; only the bytes after
				// it are encoded.
				System.arraycopy(buffer, 2, cmdData, 0, buffer.length-2);
				cmdData = Base64Nexus2.encode(cmdData).getBytes();

				//* Make Encrypt Packet *//
				len = cmdData.length + 4 + 4;
			
				// The header is 5 bytes (marker, two length bytes, two command bytes) and the
				// trailer 3, hence the +8: a 10-byte body encodes to 16 Base64 characters, giving
				// 24 bytes with the trailer at 21 to 23.
				tmpBuffer = new byte[len];

				//* Start Encrypt by putting 0x2 at Packet start *//
				int index = 0;
				tmpBuffer[index++] = 0x2;

				//* Size of encoded data *//
				tmpBuffer[index++] = (byte)((cmdData.length >>> 0) & 0xff);
				tmpBuffer[index++] = (byte)((cmdData.length >>> 8) & 0xff);

				//* Insert Original Command *//
				tmpBuffer[index++] = buffer[0];
				tmpBuffer[index++] = buffer[1];

				//* Copy Encoded Data *//
				System.arraycopy(cmdData, 0, tmpBuffer, index, cmdData.length);

				//* End Encrypt Packet by putting 0x3 0x3 0x4 *//
				tmpBuffer[len-3] = 0x3;
				tmpBuffer[len-2] = 0x3;
				tmpBuffer[len-1] = 0x4;
			}
			else {
				//* Make Normal Packet *//
				len = buffer.length+2;
				// Example: the SMS agreement request is 84 bytes (2 command, 12 phone, 4 gid, 1,
				// 1, 64 uuid), so len is 86 and the prefix bytes are 0x56 0x00.
				tmpBuffer = new byte[len];

				//* Put Size of Packet at start 2 byte *//
				tmpBuffer[0] = (byte)((len >>> 0) & 0xff);
				tmpBuffer[1] = (byte)((len >>> 8) & 0xff);

				//* Copy rest data *//
				System.arraycopy(buffer, 0, tmpBuffer, 2, buffer.length);
			}

			//* Flush data to network *//
			dataOutputStream.write(tmpBuffer, 0, len);
			dataOutputStream.flush();

			//* Clean up *//
			buffer = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the UI thread after doInBackground and maps profileState to a message. State 0 needs
	 * ack_value above zero, then picks the SMS frame when isSms is 0 and the next activity
	 * otherwise. State 1 always continues. State 3 passes or blocks by force_kill, or reports an
	 * error when the ack is not positive. State 2 only hides the loading view.
	 */
	@Override
	protected void onPostExecute(String result) {

		GvUtils.log("[ProfileData][DEBUG] onPostExecute ###################");
		GvUtils.log("profileState " + profileState);
		GvUtils.log("ack_value " + ack_value);
		GvMessageManager.shared().sendMessage(GvMessageManager.MSG_LOADING_HIDE, null, 0, 0);

		if (profileState == 0) {
			if (ack_value > 0) {
				// Disabling the SMS option forces isSms to -1, so the SMS frame is not shown.
				if(GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH_SMS))
					isSms = -1;

				if (isSms == 0) {
					GvMessageManager.shared().sendMessage(GvMessageManager.MSG_AUTH_SHOW_SMS_FRAME, null, 0, 0);
				} else {
					GvMessageManager.shared().sendMessage(GvMessageManager.MSG_CALL_ACTIVITY, null, 0, 0);
				}
			} 
		} else if (profileState == 1) {
			// resumeGame
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_CALL_ACTIVITY, null, 0, 0);
		} else if (profileState == 3) {

			GvUtils.log("+-------------------------------");
			GvUtils.log("| onPostExecute\t\tprofileState==3 ");
			GvUtils.log("| ack_value\t\t "+ack_value);
			GvUtils.log("| force_kill\t "+force_kill);
			GvUtils.log("+-------------------------------");

			if(ack_value > 0) {

				if(force_kill == 0){
					// GAME CONTINUE
					GvMessageManager.shared().sendMessage(GvMessageManager.MSG_AUTH_EXECPTION_PASS,
							exceptionMessage, 0, 0);
				}else {
					GvMessageManager.shared().sendMessage(GvMessageManager.MSG_AUTH_EXECPTION_BLOCK,
							exceptionMessage, 0, 0);
				}
			} else {
				GvMessageManager.shared().sendMessage(
						GvMessageManager.MSG_AUTH_EXECPTION_ERROR,
						"인증에러 발생\n다음에 시도하세요", 0, 0);
			}
		}
	}


	protected void onProgressUpdate(Integer... values) {
	}

	
	/**
	 * Open TCP Connection to Server
	 */
	public boolean openTCPConnection() {
		// Connects to ServerIP:ServerPort with a 50-second read timeout, resolving the value
		// returned by GvSecurity.getIMEISV. Returns true at once when a socket already exists. On
		// failure it closes, records ERROR_NET_TIMEOUT or ERROR_NET and shows the message.
		boolean ret = true;

		if (socketConnection == null) {
			try {
				GvUtils.log("=========================");
				GvUtils.log("|openTCPConnection ");
				GvUtils.log("=========================");
				
				java.net.InetAddress serverAddr = java.net.InetAddress.getByName(GvSecurity.getIMEISV(ServerIP));
				socketConnection = new java.net.Socket(serverAddr, ServerPort);
				socketConnection.setSoTimeout(50000);

				if (socketConnection != null) {
					GvUtils.log("[ProfileData][DEBUG] openTCPConnection Connected");
				} else {
					ret = false;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET_TIMEOUT;
				showNetError1();
				GvUtils.log("[ProfileData][DEBUG] SocketTimeout openTCPConnection Failed");
				ret = false;
			} catch (Exception e) {
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET;
				showNetError1();
				GvUtils.log("[ProfileData][DEBUG] Exception openTCPConnection Failed");
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Same connection as openTCPConnection, but failures only close and return false, with no
	 * errorCode and no message; used by the background auth path.
	 */
	public boolean openTCPConnectionBackground(){
		boolean ret = true;

		if (socketConnection == null) {
			try {
				GvUtils.log("=========================");
				GvUtils.log("|openTCPConnectionBack ");
				GvUtils.log("=========================");

				java.net.InetAddress serverAddr = java.net.InetAddress.getByName(GvSecurity.getIMEISV(ServerIP));
				socketConnection = new java.net.Socket(serverAddr, ServerPort);
				socketConnection.setSoTimeout(50000);

				if (socketConnection != null) {
					GvUtils.log("[ProfileData][DEBUG] openTCPConnection Connected");
				} else {
					ret = false;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				closeTCPConnection();
				
				ret = false;
			} catch (Exception e) {
				e.printStackTrace();
				closeTCPConnection();
				
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Open Connection to (C2DM Server)
	 */
	public boolean openTCPConnectionForC2DM() {
		// Connects to C2dmServerIP:C2dmServerPort with the same 50-second read timeout; failures
		// set errorCode but show no message. An existing socket is reused as it is, so a previous
		// connection on this instance has to be closed first.
		boolean ret = true;
		GvUtils.log("|C2DM [ProfileData][DEBUG] openTCPConnectionForC2DM");

		if (socketConnection == null) {
			try {
				java.net.InetAddress serverAddr = java.net.InetAddress.getByName(GvSecurity.getIMEISV(C2dmServerIP));
				socketConnection = new java.net.Socket(serverAddr, C2dmServerPort);
				socketConnection.setSoTimeout(50000);

				if (socketConnection != null) {
					GvUtils.log("|C2DM [ProfileData][DEBUG] openTCPConnectionForC2DM Connected:"+serverAddr.getHostName()+C2dmServerPort);
					
				} else {
					ret = false;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET_TIMEOUT;
				GvUtils.log("|C2DM [ProfileData][DEBUG] SocketTimeout openTCPConnectionForC2DM Failed");
				ret = false;
			} catch (Exception e) {
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET;
				GvUtils.log("|C2DM [ProfileData][DEBUG] Exception openTCPConnectionForC2DM Failed");
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Send Exception Message to Server
	 */
	public boolean sendPutExceptinMessage() {

		// Follow-up after an auth reply of -50 or lower: sends AU_CS_GET_EXCEPTION_MESSAGE on the
		// open connection with that ack as one byte. It reads the reply into ack_value, force_kill
		// and exceptionMessage for onPostExecute state 3, and returns true whenever no exception
		// escapes, even when the reply was not a success.
		GvUtils.log("[ProfileData][DEBUG] sendPutExceptinMessage ##############");

		boolean ret = false;

		try {
			// Create output packet
			outputPacket = new GVOutputPacket();

			// Create data output stream
			if (dataOutputStream == null) {
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
			}
			// Init command
			outputPacket.initCommand(AU_CS_GET_EXCEPTION_MESSAGE);
			// The cast keeps the low byte: -50 goes out as 0xCE.
			outputPacket.writeByte((byte)ack_value);

			// Flush
			buffer = null;

			GvUtils.log("+-------------------------------");
			GvUtils.log("|\tSend AU_CS_GET_EXCEPTION_MESSAGE\t ");
			GvUtils.log("|\texcept_ack\t "+ack_value);
			GvUtils.log("+-------------------------------");

			flush();


			if (dataInputStream == null) {
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			}

			if (!readPacket()) {
				errorCode = ACK_ERROR;
			}

			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
		}

		return ret;
	}

	/**
	 * Send Profile to Server(TCP)
	 */
	public boolean sendPutProfile() {
		// Sends the full profile as AU_CS_APP_AUTH_V9 and reads the reply; success saves the
		// profile status and returns true. An ack of -50 or lower switches profileState to 3 and
		// fetches the exception message on the same socket, and any other failure shows the auth
		// error. Needs a successful openTCPConnection and the fields from setProfileData, since a
		// null string throws in writeString and ends as ERROR_NET.
		boolean ret = false;

		try {
			// Create output packet
			outputPacket = new GVOutputPacket();

			// Create data output stream
			if (dataOutputStream == null) {
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
			}

			// Init command
			outputPacket.initCommand(AU_CS_APP_AUTH_V9);
			// After the 2-byte command come gid as 4 little-endian bytes and the fixed-width
			// fields, 332 bytes in all before flush adds framing (334 bytes unencrypted).
			outputPacket.writeInt(gid);
			outputPacket.writeString(phone_number, SIZE_OF_PHONE_NUMBER);
			outputPacket.writeString(uuid, SIZE_OF_UUID);
			outputPacket.writeString(device_id, SIZE_OF_DEVICE_ID);

			outputPacket.writeByte(company);
			outputPacket.writeByte(sale_cd);

			outputPacket.writeString(app_ver, SIZE_OF_APP_VERSION);
			outputPacket.writeString(phone_model, SIZE_OF_PHONE_MODEL);
			outputPacket.writeString(device_os_ver, SIZE_OF_OS_VERSION);
			outputPacket.writeByte(is_rooting);
			outputPacket.writeString(language, SIZE_OF_LANGUAGE);
			outputPacket.writeByte(accept_terms);

			outputPacket.writeString(locale, SIZE_OF_LOCALE);
			outputPacket.writeString(carrier, SIZE_OF_CARRIER);
			outputPacket.writeString(gmt, SIZE_OF_GMT);
			outputPacket.writeString(reserved, SIZE_OF_RESERVED);

			buffer = null;

			flush();

			if (dataInputStream == null) {
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			}

			if (!readPacket()) {
				if (ack_value <= -50) {

					GvUtils.log("=========================");
					GvUtils.log("| AU_SC_APP_AUTH_V8 exception -50");
					GvUtils.log("=========================");

					profileState = 3;
					sendPutExceptinMessage();
				}
				else {
					errorCode = ACK_ERROR;
					showNetError1();
				}
			} else {
				saveProfileStatus();
				ret = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
			showNetError1();
			
		}
		return ret;
	}
	
	/**
	 * Same request and reply handling as sendPutProfile, plus field logging, but a rejected ack
	 * only sets ACK_ERROR and a network failure only ERROR_NET, with no message shown. The
	 * exception-message follow-up still runs for acks of -50 or lower.
	 */
	public boolean sendPutProfileBackground(){
		boolean ret = false;

		try {
			// Create output packet
			outputPacket = new GVOutputPacket();

			// Create data output stream
			if (dataOutputStream == null) {
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
			}

			// Init command
			outputPacket.initCommand(AU_CS_APP_AUTH_V9);
			outputPacket.writeInt(gid);
			outputPacket.writeString(phone_number, SIZE_OF_PHONE_NUMBER);
			outputPacket.writeString(uuid, SIZE_OF_UUID);
			outputPacket.writeString(device_id, SIZE_OF_DEVICE_ID);

			outputPacket.writeByte(company);
			outputPacket.writeByte(sale_cd);

			outputPacket.writeString(app_ver, SIZE_OF_APP_VERSION);
			outputPacket.writeString(phone_model, SIZE_OF_PHONE_MODEL);
			outputPacket.writeString(device_os_ver, SIZE_OF_OS_VERSION);
			outputPacket.writeByte(is_rooting);
			outputPacket.writeString(language, SIZE_OF_LANGUAGE);
			outputPacket.writeByte(accept_terms);

			outputPacket.writeString(locale, SIZE_OF_LOCALE);
			outputPacket.writeString(carrier, SIZE_OF_CARRIER);
			outputPacket.writeString(gmt, SIZE_OF_GMT);
			outputPacket.writeString(reserved, SIZE_OF_RESERVED);

			GvUtils.log("=========================");
			GvUtils.log("|sendPutProfile V9");
			GvUtils.log("|gid = "+gid);
			GvUtils.log("|phone_number = "+phone_number);
			GvUtils.log("|uuid = "+uuid);
			GvUtils.log("|device_id = "+device_id);
			GvUtils.log("|company = "+company);
			GvUtils.log("|sale_cd = "+sale_cd);
			GvUtils.log("|app_ver = "+app_ver);
			GvUtils.log("|phone_model = "+phone_model);
			GvUtils.log("|device_os_ver = "+device_os_ver);
			GvUtils.log("|language = "+language);
			GvUtils.log("|accept_terms = "+accept_terms);
			GvUtils.log("|locale = "+locale);
			GvUtils.log("|carrier = "+carrier);
			GvUtils.log("|gmt = "+gmt);
			GvUtils.log("|reserved = "+reserved);
			GvUtils.log("=========================");

			buffer = null;

			flush();

			if (dataInputStream == null) {
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			}

			if (!readPacket()) {
				if (ack_value <= -50) {

					GvUtils.log("=========================");
					GvUtils.log("| AU_SC_APP_AUTH_V8 2 exception -50");
					GvUtils.log("=========================");

					profileState = 3;
					sendPutExceptinMessage();
				}else {
					errorCode = ACK_ERROR;
				}

			} else {
				saveProfileStatus();
				ret = true;
			}


		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
		}

		return ret;
	}

	/**
	 * Send Registration packet to (C2DM Server)
	 */
	public boolean sendPutRegistration() {
		// Registers the push id with the push server and, on a positive ack, sends the
		// upload-complete message. A null registrationId sends nothing and returns false.
		// setAdditionalC2dmInfo supplies the id, MAC address and some device fields, while
		// phone_number, phone_model, app_ver and gid come from setProfileData.
		boolean ret = false;
		
		if(registrationId==null) {
		}else {
			GvUtils.log("+-------------------------------");
			GvUtils.log("|C2DM ProfielSender sendPutRegistration\t\t ");
			GvUtils.log("|C2DM _regiId "+registrationId);
			GvUtils.log("|C2DM gid "+gid);
			GvUtils.log("+-------------------------------");

			try {
				// Create output packet
				outputPacket = new GVOutputPacket();

				// Create data output stream
				if (dataOutputStream == null) {
					dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
				}

				// Phone number, device id and MAC address go out Base64-encoded; the other strings
				// are sent as they are.
				String encPhoneNumber = encodeBase64(phone_number);
				String encMacAddress = encodeBase64(macAddress);
				String encDeviceID = encodeBase64(device_id);

				int lenPhoneNumber = encPhoneNumber.getBytes().length;
				int lenDeviceID = encDeviceID.getBytes().length;
				int lenUUID = uuid.getBytes().length;
				int lenPhoneModel = phone_model.getBytes().length;
				int lenOSVersion = device_os_ver.getBytes().length;
				int lenAppVersion = app_ver.getBytes().length;
				int lenMacAddress = encMacAddress.getBytes().length;
				int lenGmt = gmt.getBytes().length;
				int lenLanguage = language.getBytes().length;
				int lenRegiId = registrationId.getBytes().length;

				// Init command
				outputPacket.reset();
				// Header: 0xFF, the total length as a little-endian short, a 0 byte, command 7004,
				// then the constant 8; each string follows as a 2-byte length and its bytes.
				outputPacket.writeByte((byte)0xFF);
				// The total covers the whole packet: 4 * 4 is the 8 header bytes plus the two
				// ints, 2 is the company short, 20 the ten string length prefixes. Example:
				// strings totalling 150 bytes give 16 + 150 + 2 + 20 = 188.
				int len = 4 * 4 + lenPhoneNumber + lenDeviceID + lenUUID
						+ lenPhoneModel + lenOSVersion + lenAppVersion
						+ lenLanguage + lenRegiId + 2 + lenMacAddress
						+ lenGmt + 20;
				outputPacket.writeShort((short)len);
				outputPacket.writeByte((byte)0);
				int nCmd = CS_REGISTER_AD; // 7004
				outputPacket.writeShort((short)nCmd);
				outputPacket.writeShort((short)8);

				outputPacket.writeString2(encPhoneNumber, lenPhoneNumber);
				outputPacket.writeString2(encDeviceID, lenDeviceID);
				outputPacket.writeString2(encMacAddress, lenMacAddress);
				outputPacket.writeString2(registrationId, lenRegiId);
				outputPacket.writeString2(phone_model, lenPhoneModel);
				outputPacket.writeString2(device_os_ver, lenOSVersion);
				outputPacket.writeString2(app_ver, lenAppVersion);
				outputPacket.writeInt(gid);
				// sale_cd is widened to a 4-byte int here, unlike the one-byte field in the auth
				// request.
				outputPacket.writeInt(sale_cd);
				outputPacket.writeString2(language, lenLanguage);
				outputPacket.writeShort((short)GvProfileData.getCompany());
				outputPacket.writeString2(uuid, lenUUID);
				outputPacket.writeString2(gmt, lenGmt);

				// Flush
				buffer = null;

				c2DmFlush();

				if (dataInputStream == null) {
					dataInputStream = new DataInputStream(socketConnection.getInputStream());
				}

				if (!readC2dmPacket()) {
					GvUtils.log("+-------------------------------");
					GvUtils.log("|C2DM\tsendPutRegistration Failed\t ");
					GvUtils.log("+-------------------------------");

				} else {
					GvMessageManager.shared().sendMessage(GvMessageManager.MSG_REPORT_C2DM_REGISTER_ID_UPLOAD_COMPLET, null, 0, 0);
					ret = true;
				}


			} catch (Exception e) {
				e.printStackTrace();
				errorCode = ERROR_NET;
			}
		}
		return ret;
	}

	/**
	 * Send Unregister packet to (C2DM Server)
	 */
	public boolean sendPutUnregistration() {
		// Counterpart of sendPutRegistration for command 7010 with fewer fields; neither the MAC
		// address nor the registration id goes in the body, though a null registrationId still
		// skips the request.
		boolean ret = false;
		
		if(registrationId==null) {

		}else {
			GvUtils.log("+-------------------------------");
			GvUtils.log("|C2DM ProfielSender sendPutUnRegistration\t\t ");
			GvUtils.log("+-------------------------------");

			try {
				// Create output packet
				outputPacket = new GVOutputPacket();

				// Create data output stream
				if (dataOutputStream == null) {
					dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
				}

				String encPhoneNumber = encodeBase64(phone_number);
				String encDeviceID = encodeBase64(device_id);

				int lenPhoneNumber = encPhoneNumber.getBytes().length;
				int lenDeviceID = encDeviceID.getBytes().length;
				int lenUUID = uuid.getBytes().length;
				int lenAppVersion = app_ver.getBytes().length;

				// Init command
				outputPacket.reset();
				// Same 8-byte header layout as registration: 0xFF, length short, 0 byte, command,
				// constant 8.
				outputPacket.writeByte((byte)0xFF);
				int len = 4 * 4 + lenPhoneNumber + lenDeviceID + lenUUID + 16;
				outputPacket.writeShort((short)len);
				outputPacket.writeByte((byte)0);
				int nCmd = CS_UNREGISTER_AD; // 7010
				outputPacket.writeShort((short)nCmd);
				outputPacket.writeShort((short)8);

				outputPacket.writeString2(encPhoneNumber, lenPhoneNumber);
				outputPacket.writeString2(encDeviceID, lenDeviceID);
				outputPacket.writeInt(gid);
				outputPacket.writeInt(sale_cd);
				outputPacket.writeString2(uuid, lenUUID);
				outputPacket.writeString2(app_ver, lenAppVersion);

				// Flush
				buffer = null;

				c2DmFlush();

				if (dataInputStream == null) {
					dataInputStream = new DataInputStream(socketConnection.getInputStream());
				}

				if (!readC2dmPacket()) {
					GvUtils.log("+-------------------------------");
					GvUtils.log("|C2DM\tsendPutUnRegistration Failed\t ");
					GvUtils.log("+-------------------------------");

				} else {
					GvMessageManager.shared().sendMessage(GvMessageManager.MSG_REPORT_C2DM_UNREGISTER_UPLOAD_COMPLET, null, 0, 0);
					ret = true;
				}


			} catch (Exception e) {
				e.printStackTrace();
				errorCode = ERROR_NET;
			}
		}
		return ret;
	}

	/**
	 * Sends the SMS agreement: phone number in a 12-byte field, then gid, sale_cd, company and the
	 * 64-byte uuid. A reply that readPacket accepts saves the profile status. The method returns
	 * true once the exchange finishes without an exception, whatever the reply said.
	 */
	public boolean sendPutSmsAgree() {
		boolean ret = false;

		try {
			// Create output packet
			outputPacket = new GVOutputPacket();

			// Create data output stream
			if (dataOutputStream == null) {
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
			}

			// Init command
			outputPacket.initCommand(AU_CS_SMS_AGREE_V2);
			// A phone number longer than 12 bytes is cut to 12; shorter ones are zero-padded.
			outputPacket.writeString(phone_number, 12);
			outputPacket.writeInt(gid);
			outputPacket.writeByte(sale_cd);
			outputPacket.writeByte(company);
			outputPacket.writeString(uuid, SIZE_OF_UUID);

			// Flush
			buffer = null;

			flush();

			if (dataInputStream == null) {
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			}

			if (!readPacket()) {

			} else {
				saveProfileStatus();
			}

			ret = true;

		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
			showNetError1();
		}

		return ret;
	}

	/**
	 * Set by setAdditionalC2dmInfo and sent Base64-encoded in the registration packet.
	 */
	private String macAddress;
	/**
	 * Starts as "NONE", and only a null value makes the push send methods skip their request.
	 */
	String registrationId = "NONE";

	/**
	 * C2DM Register Set additional data (REGISTERATION ID)
	 */
	public void setAdditionalC2dmInfo(Context mContext, String regiId) {
		// Fills the fields the push requests need beyond setProfileData. The Context parameter
		// shadows the field and is not stored, so mContext still has to come from setProfileData.
		registrationId = regiId;

		device_id = GvUtils.getDeviceID(mContext);
		uuid = GvUtils.getAndroidID(mContext);
		language = GvUtils.getLanguage(mContext);
		macAddress = GvUtils.getMacAddress(mContext);

		gmt = GvUtils.getTimeZone(mContext);
	}

	/**
	 * Set Profile Data
	 */
	public void setProfileData(Context mContext) {
		// Must run before execute. It stores the Context used for connectivity checks, preferences
		// and toasts, gathers device and profile values, and chooses the auth and push hosts and
		// the auth port. On a test server it also shows a warning toast.
		this.mContext = mContext;
		phone_number = GvUtils.getPhoneNumber(mContext);
		uuid = GvUtils.getAndroidID(mContext);
		device_id = GvUtils.getDeviceID(mContext);
		carrier = GvUtils.getCarrierName(mContext);
		gmt = GvUtils.getTimeZone(mContext);
		language = GvUtils.getLanguage(mContext);

		phone_model = GvUtils.getPhoneModel();
		device_os_ver = GvUtils.getOsVersion();

		gid = GvProfileData.getGid();
		company = GvProfileData.getCompany();
		sale_cd = GvProfileData.getSale_cd();
		app_ver = GvProfileData.getApp_ver();
		is_rooting = GvProfileData.getIs_rooting();

		// With the auth option disabled, terms are sent as not accepted (0).
		if(GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH))
			accept_terms = 0;
		else
			accept_terms = (byte)GvProfileData.isTermsAccepted(mContext);

		locale = "0";

		// Free space in whole megabytes: bytes divided by 1048576, truncated toward zero.
		int extSize = (int)(GvDownloadHelper.shared().getAvailableExteranlMemorySize()/(1024f*1024f));
		int intSize = (int)(GvDownloadHelper.shared().getAvailableInternalMemorySize()/(1024f*1024f));
		if(GvDownloadHelper.shared().isExternalStroageMouted()) {
			// Example: mounted storage with 512 MB internal and 2048 MB external free gives
			// "1-512/2048", and the suffix below makes "1-512/2048/v219"; writeString cuts
			// anything past 20 bytes.
			reserved = "1-" + intSize + "/" + extSize;
		}else {
			reserved = "0-" + intSize + "/" + extSize;
		}
		String tempAppVer = "v2.1.9".replace(".", "");
		reserved += "/"+tempAppVer;


		// Server type 0 selects the AWS port set and any other value the IDC set, for both test
		// and release; only the host data differs.
		if (GvProfileData.isTestServer()) {
			if (GvProfileData.getServerType() == 0) {
				ServerIP = GvSecurity.getNetAlive(GvProfileData.aAuthT);
				switch (GvProfileData.getCompany()) {
				case 1:
					ServerPort = AWS_SERVER_AD_SKT_PORT;
					break;
				case 2:
					ServerPort = AWS_SERVER_AD_KT_PORT;
					break;
				case 3:
					ServerPort = AWS_SERVER_AD_LGT_PORT;
					break;
				default:
					ServerPort = AWS_SERVER_AD_PORT;
					break;
				}
			}
			else {
				ServerIP = GvSecurity.getNetAlive(GvProfileData.iAuthT);
				switch (GvProfileData.getCompany()) {
				case 1:
					ServerPort = IDC_SERVER_AD_SKT_PORT;
					break;
				case 2:
					ServerPort = IDC_SERVER_AD_KT_PORT;
					break;
				case 3:
					ServerPort = IDC_SERVER_AD_LGT_PORT;
					break;
				default:
					ServerPort = IDC_SERVER_AD_PORT;
					break;
				}
			}

			C2dmServerIP		= GvSecurity.getNetAlive(GvProfileData.tdmData);
			// Mode 1 adds an extra line to the warning text.
			int IDC_Mode = GvProfileData.getCircleMode();
			String IDC_String;
			if(IDC_Mode == 1) {
				IDC_String = "!!Warning!!\n Only For Naver Line\nIT IS TEST SERVER!!";
			}else{
				IDC_String = "!!Warning!!\n IT IS TEST SERVER!!";
			}
			Toast toast = Toast.makeText(mContext, IDC_String, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();

		} else {
			if (GvProfileData.getServerType() == 0) {
				ServerIP = GvSecurity.getNetAlive(GvProfileData.aAuthR);
			}
			else {
				ServerIP = GvSecurity.getNetAlive(GvProfileData.iAuthR);
			}

			C2dmServerIP		= GvSecurity.getNetAlive(GvProfileData.rdmData);

			if (GvProfileData.getServerType() == 0) {
				switch (GvProfileData.getCompany()) {
				case 1:
					ServerPort = AWS_SERVER_AD_SKT_PORT;
					break;
				case 2:
					ServerPort = AWS_SERVER_AD_KT_PORT;
					break;
				case 3:
					ServerPort = AWS_SERVER_AD_LGT_PORT;
					break;
				default:
					ServerPort = AWS_SERVER_AD_PORT;
					break;
				}
			} else {
				switch (GvProfileData.getCompany()) {
				case 1:
					ServerPort = IDC_SERVER_AD_SKT_PORT;
					break;
				case 2:
					ServerPort = IDC_SERVER_AD_KT_PORT;
					break;
				case 3:
					ServerPort = IDC_SERVER_AD_LGT_PORT;
					break;
				default:
					ServerPort = IDC_SERVER_AD_PORT;
					break;
				}
			}
		}
	}

	/**
	 * Chooses Korean text when the language code equals Locale.KOREA's string form ("ko_KR") and
	 * English otherwise, then posts it as MSG_AUTH_EXECPTION_ERROR. Codes without a case, such as
	 * ACK_AUTH_FAIL or 0, post an empty string.
	 */
	public void showNetError1(){
		String ment = "";
		if(GvUtils.getLanguageCode().equals(Locale.KOREA.toString())) {
			switch(errorCode) {
				case ERROR_NET_NOT_AVAILABLE:
					ment = "네트워크 상태가 원활하지 않습니다.\nWIFI 또는 3G 허용 여부 확인바랍니다.\n네트워크 접속 가능 상태에서 좀더 원활한 게임 진행이 가능합니다.";
					break;
				case ERROR_NET_TIMEOUT:
					ment = "네트워크 연결에 실패 하였습니다.\n네트워크 연결 상태 확인 후 다시 실행하여 주세요";
					break;
				case ERROR_NET:
					ment = "네트워크 에러.\n네트워크 연결 상태 확인 후 다시 실행하여 주세요";
					break;
				case ACK_DB_ERROR:
					ment = "인증 데이터 에러가 발생하였습니다.\n다음에 다시 시도하세요.";
					break;
				case ACK_ERROR:
					ment = "인증 에러가 발생하였습니다.\n다음에 다시 시도하세요.";
					break;
			}
		}else {
			switch(errorCode) {
				case ERROR_NET_NOT_AVAILABLE:
					ment = "Cannot run the program due to bad network connection.\nPlease try again after checking your network settings.";
					break;
				case ERROR_NET_TIMEOUT:
					ment = "Cannot run the program.\nPlease try again after checking your network settings";
					break;
				case ERROR_NET:
					ment = "Cannot run the program.\nPlease try again after checking your network settings";
					break;
				case ACK_DB_ERROR:
					ment = "Cannot run the program due to bad network connection.\nPlease try again later";
					break;
				case ACK_ERROR:
					ment = "Cannot run the program due to bad network connection.\nPlease try again later";
					break;
			}
		}
		GvMessageManager.shared().sendMessage(
				GvMessageManager.MSG_AUTH_EXECPTION_ERROR,
				ment, 0, 0);
	}

	/**
	 * AWS Protocol Data 전송 Class
	 */
	class GVOutputPacket {

		/**
		 * Little-endian writer over an in-memory stream; nothing reaches the network until flush
		 * or c2DmFlush takes toByteArray.
		 */
		private ByteArrayOutputStream	baos;

		public GVOutputPacket() {
			baos = new ByteArrayOutputStream();
		}

		/**
		 * Resets first, so the two command bytes always start the packet. Example: 0x114 writes
		 * 0x14 0x01.
		 */
		public void initCommand(int command) {
			baos.reset();
			baos.write((byte)((command >>> 0) & 0xff));
			baos.write((byte)((command >>> 8) & 0xff));
		}

		public void printPacket() {
			byte[] tmp = baos.toByteArray();

			for(int i=0;i< tmp.length;i++)
			{
			}
		}

		public void reset(){
			baos.reset();
		}

		public byte[] toByteArray() {
			return baos.toByteArray();
		}

		public void writeBoolean(boolean value) {
			baos.write((byte)(value ? 1 : 0));
		}

		public void writeByte(byte value) {
			baos.write(value);
		}

		public void writeData(byte[] data) {
			int len = data.length;
			baos.write(data, 0, data.length);
		}

		public void writeData(byte[] data, int offset, int length) {
			baos.write(data, offset, length);
		}

		public void writeInt(int value) {
			baos.write((byte)((value >>>  0) & 0xff));
			baos.write((byte)((value >>>  8) & 0xff));
			baos.write((byte)((value >>> 16) & 0xff));
			baos.write((byte)((value >>> 24) & 0xff));
		}

		public void writeLong(long value) {
			baos.write((byte)(value >>>  0));
			baos.write((byte)(value >>>  8));
			baos.write((byte)(value >>> 16));
			baos.write((byte)(value >>> 24));
			baos.write((byte)(value >>> 32));
			baos.write((byte)(value >>> 40));
			baos.write((byte)(value >>> 48));
			baos.write((byte)(value >>> 56));
		}

		public void writeShort(short value) {
			baos.write((byte)((value >>> 0) & 0xff));
			baos.write((byte)((value >>> 8) & 0xff));
		}

		/**
		 * Variable-length string: a 4-byte length, then the bytes in the default charset.
		 */
		public void writeString(String value) {
			byte[] buffer = value.getBytes();
			writeInt(buffer.length);
			for(int i= 0 ; i < buffer.length ; i++) {
				baos.write(buffer[i]);
			}
		}

		/**
		 * size is only written as the prefix; every byte of value is written whatever size says,
		 * so callers pass the byte length of the same string.
		 */
		public void writeString2(String value, int size) {
			byte[] buffer = value.getBytes();
			writeShort((short)size);
			for(int i= 0 ; i < buffer.length ; i++) {
				baos.write(buffer[i]);
			}
		}

		/**
		 * Fixed width: "abc" with size 5 writes 61 62 63 00 00, and longer text is cut after size
		 * bytes, which can split a multibyte character.
		 */
		public void writeString(String value, int size) {
			int len = size;
			byte[] buffer = value.getBytes();

			for(int i= 0 ; i < len ; i++) {
				if( i < buffer.length ) {
					baos.write(buffer[i]);
				}
				else {
					baos.write(0);
				}
			}
		}
	}

	/**
	 * AWS Protocol Data 수신 Class
	 */
	class GVInputPacket {

		/**
		 * Two reading styles: next methods advance curPosition, while read methods take an
		 * absolute offset and leave it alone. All are little-endian except readBigInt.
		 */
		public int		curPosition;
		public byte[]	data;

		public GVInputPacket(byte[] data) {
			this.curPosition = 0;
			this.data = data;
		}

		public boolean nextBoolean() {
			return (data[curPosition++] == 1);
		}

		public byte nextByte() {
			return data[curPosition++];
		}

		public byte[] nextData(int size) {
			byte[] buffer = new byte[size];
			System.arraycopy(data, curPosition, buffer, 0, size);
			curPosition += size;
			return buffer;
		}

		public int nextInt() {
			int	value = 0;

			value |= (data[curPosition++] & 0xff) << 0;
			value |= (data[curPosition++] & 0xff) << 8;
			value |= (data[curPosition++] & 0xff) << 16;
			value |= (data[curPosition++] & 0xff) << 24;
			return value;
		}

		public long nextLong() {
			long	lValue = 0L;

			// The low four bytes come first.
			lValue |= nextInt() & 0xffffffffL;
			lValue |= (nextInt() & 0xffffffffL) << 32;
			return lValue;
		}

		public short nextShort() {
			short	value = 0;

			value |= (data[curPosition++] & 0xff) << 0;
			value |= (data[curPosition++] & 0xff) << 8;
			return value;
		}

		public String nextString() {
			// The length comes from a 4-byte prefix; a failed decode yields null but still
			// advances by len.
			int		len = nextInt();
			String	temp = null;

			try {
				temp = new String(data, curPosition, len);
			} catch(Exception ex) {}

			curPosition += len;
			return temp;
		}

		public String nextString(int len) {
			String	temp = null;

			try {
				temp = new String(data, curPosition, len);
			} catch(Exception ex) {}

			curPosition += len;

			// trim removes characters up to U+0020, so the zero padding of fixed fields
			// disappears.
			return temp.trim();
		}

		public void printPacket() {
		}

		public int readBigInt(int position) {
			int	value = 0;

			// Big-endian: bytes 00 00 01 15 give 0x115.
			value |= (data[position] & 0xff) << 24;
			position++;
			value |= (data[position] & 0xff) << 16;
			position++;
			value |= (data[position] & 0xff) << 8;
			position++;
			value |= (data[position] & 0xff) << 0;
			return value;
		}

		public boolean readBoolean(int position) {
			return (data[position] == 1);
		}

		public byte readByte(int position) {
			return data[position];
		}

		public int readInt(int position) {
			int	value = 0;

			value |= (data[position] & 0xff) << 0;
			position++;
			value |= (data[position] & 0xff) << 8;
			position++;
			value |= (data[position] & 0xff) << 16;
			position++;
			value |= (data[position] & 0xff) << 24;
			return value;
		}

		public long readLong(int position) {
			long	lValue = 0L;

			lValue |= readInt(position) & 0xffffffffL;
			lValue |= (readInt(position + 4) & 0xffffffffL) << 32;
			return lValue;
		}

		/**
		 * Example: bytes 0x5D 0x1B give 0x1B5D = 7005; a high byte of 0x80 or more yields a
		 * negative short.
		 */
		public short readShort(int position) {
			short	value = 0;

			value = (short)((data[position] & 0xff) << 0);
			value |= (short)((data[position + 1] & 0xff) << 8);
			return value;
		}

		public String readString(int offset, int len) {
			String	temp = null;
			try {
				temp = new String(data, offset, len);
			} catch(Exception ex) {}

			// trim also drops the trailing zero padding.
			return temp.trim();
		}
	}
}
