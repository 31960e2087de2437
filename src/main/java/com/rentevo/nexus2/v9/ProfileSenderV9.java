/*
 * Runs the client side of a device authentication exchange and a push-registration exchange over
 * raw TCP as an Android AsyncTask. A caller fills the sender with setProfileData (and
 * setAdditionalC2dmInfo for the push types) and then executes it with one type string.
 * doInBackground checks connectivity, opens a socket, builds a little-endian packet through
 * GVOutputPacket, sends it with flush or c2DmFlush, parses the reply through GVInputPacket in
 * readPacket or readC2dmPacket, and closes the socket. Reply data is left in shared fields
 * (ack_value, isSms, force_kill, exceptionMessage, profileState), which onPostExecute reads on the
 * UI thread to choose a view or an activity callback. An authentication reply with an ack of -50
 * or lower triggers a second request on the same socket to fetch a server message, and the show
 * and hide methods post their view changes through a Handler.
 */
package com.rentevo.nexus2.v9;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.lib.security.Base64Nexus2;
import com.rentevo.punchhero.glo.DRMLicensing;
import com.rentevo.punchhero.glo.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * All three type parameters are String, but only the first element of the params array is read and
 * doInBackground always returns null; outcomes reach onPostExecute through instance fields
 * instead.
 */
public class ProfileSenderV9 extends AsyncTask<String, String, String> {

	// Server Information
	private String ServerIP = ProfileDataV9.getServerIP();

	/**
	 * Port table; of these, setProfileData selects only SERVER_AD_PORT or ENCRYPT_SERVER_AD_PORT,
	 * and the push exchange uses C2dmServerPort instead.
	 */
	public static final int SERVER_SKVM_PORT 			= 32010;
	public static final int SERVER_KTF_WIPI_PORT		= 32015;
	public static final int SERVER_LGT_WIPI_PORT		= 32016;
	public static final int SERVER_GNEX_PORT			= 32017;
	
	/**
	 * Each encrypted port is its plain counterpart plus 300, e.g. 32010 and 32310, or 32011 and
	 * 32311.
	 */
	public static final int ENCRYPT_SERVER_SKVM_PORT 		= 32310;
	public static final int ENCRYPT_SERVER_KTF_WIPI_PORT 	= 32315;
	public static final int ENCRYPT_SERVER_LGT_WIPI_PORT 	= 32316;
	public static final int ENCRYPT_SERVER_AD_PORT 			= 32311;
	public static final int ENCRYPT_SERVER_GNEX_PORT		= 32317;

	public static final int SERVER_AD_PORT = 32011;
	public static final int SERVER_AD_KTF_PORT = 32012;
	public static final int SERVER_AD_LGT_PORT = 32013;
	public static final int SERVER_AD_SKT_PORT = 32014;
	public static final int ENCRYPT_SERVER_AD_KTF_PORT = 32312;
	public static final int ENCRYPT_SERVER_AD_LGT_PORT = 32313;
	public static final int ENCRYPT_SERVER_AD_SKT_PORT = 32314;

	// SK Battle
	public static final int SERVER_SKT_NET_BATTLE_PORT = 32018;
	public static final int ENCRYPT_SERVER_SKT_NET_BATTLE_PORT = 32318;
	
	/**
	 * Target port for the authentication socket; it stays 0 until setProfileData runs, so that
	 * call must come before execute.
	 */
	private int ServerPort;

	// Node Information
	private int gid;
	private String phone_number;
	private String uuid;
	private String device_id;
	/**
	 * Sent as single raw bytes in the authentication packet; the push packets widen sale_cd to a
	 * four-byte int and send the company as a two-byte short taken fresh from ProfileDataV9.
	 */
	private byte company, sale_cd;
	private String app_ver;
	private String phone_model;
	private String device_os_ver;
	private String language;
	private String locale;
	private String carrier;
	private String gmt;
	private String reserved;
	/**
	 * One byte in the packet and stored as an int preference by saveProfileStatus; the constructor
	 * sets 0 before setProfileData overwrites it.
	 */
	private byte is_rooting;
	private byte accept_terms;

	// Task Types
	public static final String TYPE_AUTHENTICATION				="0";
	/**
	 * Each type string is compared with equals against types[0] in doInBackground; an unmatched
	 * value runs no branch and the task just returns, while an empty params array throws on
	 * types[0].
	 */
	public static final String TYPE_SMS_AGREE					="1";
	
	/**
	 * The background authentication type hides the progress bar and shows an error view only for a
	 * missing network; the two push types show nothing for a missing network or a failed connect.
	 */
	public static final String TYPE_AUTHENTICATION_BACKGROUND	="2";
	public static final String TYPE_C2DM_REGISTER_BACKGROUND	="3";
	public static final String TYPE_C2DM_UNREGISTER_BACKGROUND	="4";
	
	// Server Return
	private int isSms;
	/**
	 * Ack from the most recent reply, read as a signed byte (a short in the push reply); e.g. a
	 * wire byte 0xCE becomes -50, which sends the authentication path into the exception-message
	 * request.
	 */
	private int ack_value;
	/**
	 * Filled only by an AU_SC_GET_EXCEPTION_MESSAGE reply whose ack is exactly 1, then passed
	 * unchanged to the activity handlers in onPostExecute.
	 */
	private String exceptionMessage;
	/**
	 * Zero selects handleExceptionPassMessage in onPostExecute; any other value selects
	 * handleExceptionMessage.
	 */
	private byte force_kill;

	// Error Value
	int errorCode;
	/**
	 * Local error codes; showNetError1 switches on errorCode and has a text for these three and
	 * for ACK_DB_ERROR and ACK_ERROR, so any other code leaves the message text as it was.
	 */
	private static final int ERROR_NET_NOT_AVAILABLE = -99;
	private static final int ERROR_NET_TIMEOUT = -999;
	private static final int ERROR_NET = -9999;
	private static final int ACK_OK = 1;
	private static final int ACK_ERROR = -1;
	private static final int ACK_DB_ERROR = -2;
	private static final int ACK_AUTH_FAIL = -3;

	// Position of readPacket
	private static final int POS_COMMAND = 0;
	/**
	 * Reply body offsets: the command is a little-endian short at 0 and the ack byte sits at 2,
	 * with any extra byte such as isSms or force_kill at 3.
	 */
	private static final int POS_ACK = 2;
	/**
	 * Command ids travel as little-endian shorts, and each server reply id is its request id plus
	 * one, e.g. 276 is answered by 277 and 7004 by 7005.
	 */
	private static final int AU_CS_APP_AUTH_V9 = 276;
	private static final int AU_SC_APP_AUTH_V9 = 277;
	private static final int AU_CS_SMS_AGREE = 512;
	private static final int AU_SC_SMS_AGREE = 513;
	private static final int AU_CS_GET_EXCEPTION_MESSAGE = 1280;
	private static final int AU_SC_GET_EXCEPTION_MESSAGE = 1281;
	private static final int CS_REGISTER_AD = 7004;
	private static final int SC_REGISTER_AD = 7005;
	private static final int CS_UNREGISTER_AD = 7010;
	private static final int SC_UNREGISTER_AD = 7011;

	/**
	 * Set by the worker to record which exchange ran (0 foreground auth, 1 SMS agree, 2 background
	 * auth, 3 or 4 exception fetch after a foreground or background auth) and read by
	 * onPostExecute to choose the UI reaction; state 2 has no branch there.
	 */
	private int profileState;
	
	// Size Value
	private static final int SIZE_OF_DEVICE_ID = 64;
	private static final int SIZE_OF_PHONE_NUMBER = 64;
	private static final int SIZE_OF_UUID = 64;
	private static final int SIZE_OF_PHONE_MODEL = 30;
	private static final int SIZE_OF_APP_VERSION = 10;
	private static final int SIZE_OF_OS_VERSION = 10;
	private static final int SIZE_OF_LOCALE = 10;
	private static final int SIZE_OF_LANGUAGE = 10;
	private static final int SIZE_OF_CARRIER = 20;
	private static final int SIZE_OF_GMT = 20;
	private static final int SIZE_OF_RESERVED = 20;
	private static final int SIZE_OF_SERVER_ADDR = 16;

	/***
	 * Actual Contact Objects
	 */
	private GVOutputPacket outputPacket; // Output Packet
	private GVInputPacket inputPacket; // Input Packet
	/**
	 * Static, so every ProfileSenderV9 instance shares it; flush and c2DmFlush fill it from the
	 * output packet and set it back to null after writing.
	 */
	private static byte[] buffer; // Temporary buffer

	private DataOutputStream dataOutputStream; // Output Stream
	private DataInputStream dataInputStream; // Input Stream
	/**
	 * Non-null means a connection is open; the open methods reuse it, and closeTCPConnection
	 * resets it to null together with both streams.
	 */
	private Socket socketConnection = null;

	/**
	 * Must be an Activity: isNetAvailable and saveProfileStatus use it as a Context, and the
	 * posted view runnables cast it to Activity.
	 */
	private Context mContext;

	/***
	 * Constructor
	 */
	public ProfileSenderV9() {
		// Default OS string from the SDK level, e.g. "AD OS_19" on level 19; setProfileData
		// replaces it with NexusUtilsV9.getOsVersion().
		device_os_ver = "AD OS_" + Build.VERSION.SDK_INT;
		is_rooting = 0;
	}
	
	/***
	 * Set Profile Data
	 * @param _context
	 */
	public void setProfileData(Context _context)
	{
		// Stores the context the worker and the posted runnables use later; it has to be set
		// before execute because doInBackground reaches isNetAvailable right away.
		mContext = _context;
		
		/**
		 *  Collect Device Info.
		 */
		phone_number = NexusUtilsV9.getPhoneNumber(_context);
		// Identifiers are read from NexusUtilsV9 and ProfileDataV9 once here; the send methods use
		// these stored copies, so later changes are not seen unless this is called again.
		uuid = NexusUtilsV9.getAndroidID(_context);
		device_id = NexusUtilsV9.getDeviceID(_context);
		carrier = NexusUtilsV9.getCarrierName(_context);
		gmt = NexusUtilsV9.getTimeZone(_context);
		language = NexusUtilsV9.getLanguage(_context);
		phone_model = NexusUtilsV9.getPhoneModel();
		device_os_ver = NexusUtilsV9.getOsVersion();
		gid = ProfileDataV9.getGid();
		company = ProfileDataV9.getCompany();
		sale_cd = ProfileDataV9.getSale_cd();
		app_ver = ProfileDataV9.getApp_ver();
		is_rooting = ProfileDataV9.getIs_rooting();
		// Narrowed to one byte to fit the val_term field of the authentication packet.
		accept_terms = (byte) ProfileDataV9.isTermsAccepted(_context);
		// locale and reserved go out as the literal "0" followed by zero padding up to their field
		// widths.
		locale = "0";
		reserved = "0";

		// The same flag is read again in flush to decide whether the body is encoded with
		// Base64Nexus2, so the port and the packet format both follow it.
		if (ProfileDataV9.isUsingNetworkEncryption())
		{
			ServerPort = ENCRYPT_SERVER_AD_PORT;	
		}
		else
		{
			ServerPort = SERVER_AD_PORT;
		}
	}

	/***
	 * Background Task .. 중요
	 */
	@Override
	protected String doInBackground(String... types) {

		/*
		 *  Start ProfieldSender
		 *  Check Network is available
		 */
		System.out.println("=========================");
		System.out.println("|Start doInBackground() ");
		System.out.println("=========================");
		
		// Posts to the UI thread; isNetAvailable below runs immediately on this worker thread
		// without waiting for the progress bar.
		showLoadingDialog();
		// Holds the ConnectivityManager type of the connected active network or -1, and a
		// connected network can have type 0, which is why the branches test >= 0 and not > 0.
		int netType = isNetAvailable();
		
		System.out.println("=========================");
		System.out.println("|isNetAvailable ");
		System.out.println("|netType = " + netType);
		System.out.println("=========================");
		
		// Foreground authentication sends only while ProfileDataV9.isProfileSaved reports false;
		// otherwise the branch just hides the selection view.
		if(types[0].equals(TYPE_AUTHENTICATION))
		{
			hideCertifiDialog();

			if (!ProfileDataV9.isProfileSaved(mContext))
			{
				if (netType >= 0) // Network is Available
				{
					// Both failure catches in openTCPConnection close the socket and post the
					// error view before returning false.
					if (openTCPConnection())
					{
						profileState = 0;
						sendPutProfile();
					}
					// Closed whether the open or the send succeeded, so no socket or stream
					// outlives this branch.
					closeTCPConnection();
				}
				else
				{
					errorCode = ERROR_NET_NOT_AVAILABLE;
					showNetError1();
				}
			}
		}
		else if(types[0].equals(TYPE_SMS_AGREE))
		{
			System.out.println("=========================");
			System.out.println("|SMS Agree ");
			System.out.println("=========================");
			
			// Hides the SMS choice view before sending the consent packet; unlike the
			// authentication branch there is no saved-profile check here.
			hideSmsDialog();

			if (netType >= 0) // Network is Available
			{
				if (openTCPConnection())
				{
					// Once the socket is open, onPostExecute shows the thank-you view for state 1
					// whatever sendPutSmsAgree returns.
					profileState = 1;
					sendPutSmsAgree();
				}
				closeTCPConnection();
			}
			else
			{
				errorCode = ERROR_NET_NOT_AVAILABLE;
				showNetError1();
			}
		}
		
		// Background
		if(types[0].equals(TYPE_AUTHENTICATION_BACKGROUND))
		{
			// Cancels the progress bar posted at the top of the method; both runnables go through
			// the same Handler and run in posting order, so the bar ends hidden.
			hideLoadingDialog();
			hideCertifiDialog();

			if (!ProfileDataV9.isProfileSaved(mContext))
			{
				if (netType >= 0) // Network is Available
				{
					if (openTCPConnectionBackground())
					{
						// sendPutProfileBackground changes this to 4 when the reply leads into the
						// exception-message request.
						profileState = 2;
						sendPutProfileBackground();
					}
					closeTCPConnection();
				}
				else
				{
					errorCode = ERROR_NET_NOT_AVAILABLE;
					showNetError1();
				}
			}
		}
		
		// Push registration uses its own server address and port (C2dmServerIP, C2dmServerPort)
		// and needs setAdditionalC2dmInfo to have run for the registration id and MAC address.
		if(types[0].equals(TYPE_C2DM_REGISTER_BACKGROUND))
		{
			System.out.println("=========================");
			System.out.println("|C2DM ProfielSender TYPE_C2DM_REGISTER_BACKGROUND ");
			System.out.println("=========================");

			if (netType >= 0) // Network is Available
			{
				if (openTCPConnectionForC2DM())
				{
					sendPutRegistration();
				}
				closeTCPConnection();
			}
			else
			{
				// Only records the code; no error view is posted for the push types.
				errorCode = ERROR_NET_NOT_AVAILABLE;
			}
			
		}
		
		if(types[0].equals(TYPE_C2DM_UNREGISTER_BACKGROUND))
		{
			System.out.println("=========================");
			System.out.println("|C2DM ProfielSender TYPE_C2DM_UNREGISTER_BACKGROUND ");
			System.out.println("=========================");
			
			if (netType >= 0) // Network is Available
			{
				if (openTCPConnectionForC2DM())
				{
					sendPutUnregistration();
				}
				closeTCPConnection();
			}
			else
			{
				errorCode = ERROR_NET_NOT_AVAILABLE;
			}
			
		}
		
		System.out.println("=========================");
		System.out.println("|End doInBackground() ");
		System.out.println("=========================");
		
		// Results are carried in fields that onPostExecute reads, not in this return value.
		return null;
	}

	protected void onProgressUpdate(Integer... progress) {
	}

	/***
	 * Post Execute Callbacks
	 * 
	 */
	@Override
	protected void onPostExecute(String result)
	{
		System.out.println("[ProfileData][DEBUG] onPostExecute ###################");
		System.out.println("profileState "+profileState);
		System.out.println("ack_value "+ack_value);
		
		// onPostExecute runs on the UI thread after doInBackground has returned, so the fields
		// written by the worker are final by this point.
		hideLoadingDialog();
		
		// Foreground authentication: a positive ack with isSms 0 asks for SMS consent and any
		// other isSms shows the thank-you view; a non-positive ack adds nothing here because the
		// worker already posted the error view.
		if(profileState == 0)
		{
			if(ack_value > 0)
			{
				if(isSms == 0)
				{
					showSmsDialog();
				}
				else
					showThankyou();
			}
		}
		else if(profileState == 1)
		{
			showThankyou();
		}
		else if(profileState == 3)// exception message
		{
			// DRMLicensing
			if(DRMLicensing.myActivity != null)
			{
				// When the second reply was an AU_SC_GET_EXCEPTION_MESSAGE, ack_value holds its
				// ack; otherwise it still holds the authentication ack of -50 or lower, which
				// takes the fixed error-text branch.
				if (ack_value > 0 )
				{
					if(force_kill == 0)
					{
						((DRMLicensing)DRMLicensing.myActivity).handleExceptionPassMessage(exceptionMessage);
					}
					else
					{
						((DRMLicensing)DRMLicensing.myActivity).handleExceptionMessage(exceptionMessage);
					}
				}
				else
				{
					((DRMLicensing)DRMLicensing.myActivity).handleExceptionErrorMessage("인증 에러가 발생하였습니다.\n다음에 다시 시도하세요.");
				}
			}
			else
			{
				// Fallback when no DRMLicensing activity is registered; if neither static activity
				// reference is set, nothing is shown.
				if(NexusGLActivity.myActivity != null)
				{
					System.out.println("+-------------------------------");
					System.out.println("| onPostExecute\t\tprofileState==3 ");
					System.out.println("| ack_value\t\t " + ack_value);
					System.out.println("| force_kill\t " + force_kill);
					System.out.println("+-------------------------------");
					if (ack_value > 0 )
					{
						if(force_kill == 0)
						{
							NexusGLActivity.myActivity.handleExceptionPassMessage(exceptionMessage);
						}
						else
						{
							NexusGLActivity.myActivity.handleExceptionMessage(exceptionMessage);
						}
					}
					else
					{
						NexusGLActivity.myActivity.handleExceptionErrorMessage("인증 에러가 발생하였습니다.\n다음에 다시 시도하세요.");
					}
				}
			}
		}
		else if(profileState == 4)// exception message
		{
			// The background exception path reports only to NexusGLActivity, using the same ack
			// and force_kill rules as state 3.
			if(NexusGLActivity.myActivity != null)
			{
				System.out.println("+-------------------------------");
				System.out.println("| onPostExecute\t\tprofileState==4 ");
				System.out.println("| ack_value\t\t " + ack_value);
				System.out.println("| force_kill\t " + force_kill);
				System.out.println("+-------------------------------");
				if (ack_value > 0 )
				{
					if(force_kill == 0)
					{
						NexusGLActivity.myActivity.handleExceptionPassMessage(exceptionMessage);
					}
					else
					{
						NexusGLActivity.myActivity.handleExceptionMessage(exceptionMessage);
					}
				}
				else
				{
					NexusGLActivity.myActivity.handleExceptionErrorMessage("인증 에러가 발생하였습니다.\n다음에 다시 시도하세요.");
				}
			}
		}
	}

	/***
	 * Network Connection Check 사용 가능하면 netType 반환, 아니면 음수
	 */
	private int isNetAvailable() {

		// Returns the active network's type only when that network reports connected, and -1
		// otherwise, including when there is no active network at all.
		boolean _reachable = false;
		ConnectivityManager conn_manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network_info = conn_manager.getActiveNetworkInfo();

		if (network_info != null) {
			_reachable = network_info.isConnected();
		}

		// network_info is dereferenced only when _reachable is true, which can only happen after
		// the non-null check above.
		return (_reachable ? network_info.getType() : -1);
	}

	/***
	 * Profile Sender TCP Open Connection
	 */
	public boolean openTCPConnection() {
		// Returns true without opening anything when socketConnection is already set, so callers
		// reuse an existing connection.
		boolean result = true;

		// Check Connection Object is released
		if (socketConnection == null) {
			try {
		        
				System.out.println("=========================");
				System.out.println("|openTCPConnection ");
				System.out.println("|ServerIP = " + ServerIP);
				System.out.println("|ServerPort = " + ServerPort);
				System.out.println("=========================");

				/*
				 * 
				 * Open socket
				 */
				
				InetAddress serverAddr = InetAddress.getByName(ServerIP);
				socketConnection = new Socket(serverAddr, ServerPort);
				// The read timeout is 1000*50 = 50 000 ms and applies to blocking reads such as
				// readFully in readPacket, not to the connect above.
				socketConnection.setSoTimeout(1000*50);

				if (socketConnection != null) {
					System.out.println("[ProfileData][DEBUG] openTCPConnection Connected");
					result = true;
				} else {
					result = false;
				}
			} catch (SocketTimeoutException e) {
				// This catch has to stay before the generic one: SocketTimeoutException is a
				// subclass of Exception, and swapping the two would not compile.
				e.printStackTrace();
				// Resetting streams and socket lets a later open start clean; errorCode is set
				// before showNetError1 posts, and the runnable reads it only when it runs on the
				// UI thread.
				closeTCPConnection();
				errorCode = ERROR_NET_TIMEOUT;
				showNetError1();
				result = false;
			} catch (Exception e) {
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET;
				showNetError1();
				result = false;
			}
		}

		return result;
	}

	/***
	 * Send Profile to Server
	 */
	public boolean sendPutProfile() {
		// Sends the 332-byte AU_CS_APP_AUTH_V9 packet (2 command bytes, 4 for gid, then
		// fixed-width fields totalling 326) and reads one reply; success saves the profile status,
		// and an ack of -50 or lower switches to profileState 3 and asks the same socket for the
		// exception message.
		boolean result = false;

		// Reached only after a successful open in doInBackground; the output stream is created
		// once per socket and reused until closeTCPConnection clears it.
		try {
			// Alloc Output
			outputPacket = new GVOutputPacket();

			// Alloc DataOutputStream
			if (dataOutputStream == null)
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());

			/***************************************************************************
			 *** Packet Format Start ***
			 ***************************************************************************/
			// command
			outputPacket.initCommand(AU_CS_APP_AUTH_V9);

			// gid
			outputPacket.writeInt(gid);

			// phone number
			outputPacket.writeString(phone_number, SIZE_OF_PHONE_NUMBER);

			// uuid
			outputPacket.writeString(uuid, SIZE_OF_UUID);

			// did
			outputPacket.writeString(device_id, SIZE_OF_DEVICE_ID);

			// company
			outputPacket.writeByte(company);

			// sale_cd
			outputPacket.writeByte(sale_cd);

			// version
			outputPacket.writeString(app_ver, SIZE_OF_APP_VERSION);

			// model
			outputPacket.writeString(phone_model, SIZE_OF_PHONE_MODEL);

			// os
			outputPacket.writeString(device_os_ver, SIZE_OF_OS_VERSION);

			// rooting
			outputPacket.writeByte(is_rooting);

			// language
			outputPacket.writeString(language, SIZE_OF_LANGUAGE);

			// val_term
			outputPacket.writeByte(accept_terms);

			// locale
			outputPacket.writeString(locale, SIZE_OF_LOCALE);

			// carrier
			outputPacket.writeString(carrier, SIZE_OF_CARRIER);

			// GMT
			outputPacket.writeString(gmt, SIZE_OF_GMT);
			
			// reserved
			outputPacket.writeString(reserved, SIZE_OF_RESERVED);
			
			/***************************************************************************
			 *** Packet Format End ***
			 ***************************************************************************/

			buffer = null;
			// flush prepends the two-byte length and may encode the body; it swallows write
			// failures, so a broken connection shows up in readPacket below instead.
			this.flush();

			// Created after sending; the reply is read from the same socket.
			if (dataInputStream == null)
				dataInputStream = new DataInputStream(socketConnection.getInputStream());

			// True here when the reply is AU_SC_APP_AUTH_V9 with a positive ack, which also sets
			// isSms; readPacket returns true as well for the two other reply ids it knows.
			if (readPacket()) {
				saveProfileStatus();
				result = true;
			} else {
				// The ack is a signed byte, so -50 through -128 take this branch; e.g. -60 leads
				// to a second request on the still-open socket, while 0 and -1 through -49 fall to
				// the ACK_ERROR text.
				if(ack_value <= -50)
				{
					System.out.println("=========================");
					System.out.println("| AU_SC_APP_AUTH_V8 exception -50");
					System.out.println("=========================");
					
					profileState = 3;
					sendPutExceptinMessage();
				}
				else
				{
					// errorCode becomes ACK_ERROR whatever ack arrived, so e.g. -2 still shows the
					// ACK_ERROR text rather than the ACK_DB_ERROR one.
					errorCode = ACK_ERROR;
					showNetError1();
					result = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
			showNetError1();
			result = false;
		}

		return result;
	}

	/***
	 * Send Sms Agree Information to Server
	 */
	public boolean sendPutSmsAgree() {
		// Sends AU_CS_SMS_AGREE with the phone number in a 12-byte field (64 / 5 by integer
		// division) followed by the little-endian gid, 18 bytes before framing.
		boolean result = false;

		try {
			// Alloc Output
			outputPacket = new GVOutputPacket();

			// Alloc DataOutputStream
			if (dataOutputStream == null)
				dataOutputStream = new DataOutputStream(
						socketConnection.getOutputStream());

			/***************************************************************************
			 *** Packet Format Start ***
			 ***************************************************************************/
			// command
			outputPacket.initCommand(AU_CS_SMS_AGREE);

			// phone number
			outputPacket.writeString(phone_number, SIZE_OF_PHONE_NUMBER / 5);

			// gid
			outputPacket.writeInt(gid);
			/***************************************************************************
			 *** Packet Format End ***
			 ***************************************************************************/

			buffer = null;
			this.flush();

			if (dataInputStream == null)
				dataInputStream = new DataInputStream(
						socketConnection.getInputStream());

			// Saves the profile status whenever readPacket accepts the reply; an AU_SC_SMS_AGREE
			// reply is accepted without inspecting its body.
			if (readPacket()) {
				this.saveProfileStatus();
			}

			// True whenever no exception was thrown, even when readPacket rejected the reply.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
			showNetError1();
			result = false;
		}

		return result;
	}

	/***
	 *  exception massage
	 *  
	 */
		
	public boolean sendPutExceptinMessage()
	{
		// Sends AU_CS_GET_EXCEPTION_MESSAGE with the failing ack as one byte (e.g. -50 goes out as
		// 0xCE) on the socket still open from the authentication request, then reads the reply
		// into ack_value, force_kill and exceptionMessage.
		System.out.println("[ProfileData][DEBUG] sendPutExceptinMessage ##############");
		boolean result = false;

		try {
			// Alloc Output
			outputPacket = new GVOutputPacket();

			// Alloc DataOutputStream
			if (dataOutputStream == null)
				dataOutputStream = new DataOutputStream(
						socketConnection.getOutputStream());

			/***************************************************************************
			 *** Packet Format Start ***
			 ***************************************************************************/
			// command
			outputPacket.initCommand(AU_CS_GET_EXCEPTION_MESSAGE);

			// ack
			outputPacket.writeByte((byte) ack_value);

			buffer = null;
			System.out.println("+-------------------------------");
			System.out.println("|\tSend AU_CS_GET_EXCEPTION_MESSAGE\t ");
			System.out.println("|\texcept_ack\t " + ack_value);
			System.out.println("+-------------------------------");
			
			this.flush();

			if (dataInputStream == null)
				dataInputStream = new DataInputStream(
						socketConnection.getInputStream());

			// A rejected reply sets ACK_ERROR but posts no view; onPostExecute decides what to
			// show from ack_value.
			if (!readPacket()) {
				errorCode = ACK_ERROR;
			}

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
			result = false;
		}

		return result;
	}

	/***
	 *  Backgroudn Mode -----------------------------------------------------------------------------------------------
	 *  
	 */
	
	public boolean openTCPConnectionBackground() {
		// Same as openTCPConnection except that failures post no error view and leave errorCode
		// unchanged, so background authentication fails without anything on screen.
		boolean result = true;

		if (socketConnection == null) {
			try {
				
				System.out.println("=========================");
				System.out.println("|openTCPConnection ");
				System.out.println("|ServerIP = " + ServerIP);
				System.out.println("|ServerPort = " + ServerPort);
				System.out.println("=========================");

				InetAddress serverAddr = InetAddress.getByName(ServerIP);
				socketConnection = new Socket(serverAddr, ServerPort);
				socketConnection.setSoTimeout(1000*50);

				if (socketConnection != null) {
					System.out.println("[ProfileData][DEBUG] openTCPConnection Connected");
					result = true;
				} else {
					result = false;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				closeTCPConnection();
				result = false;
			} catch (Exception e) {
				e.printStackTrace();
				closeTCPConnection();
				result = false;
			}
		}

		return result;
	}
	
	/**
	 * Builds the same 332-byte authentication packet as sendPutProfile and logs every field;
	 * failures only set errorCode, and the exception case moves to profileState 4, which
	 * onPostExecute routes only to NexusGLActivity.
	 */
	public boolean sendPutProfileBackground() {
		boolean result = false;

		try {
			// Alloc Output
			outputPacket = new GVOutputPacket();

			// Alloc DataOutputStream
			if (dataOutputStream == null)
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());

			/***************************************************************************
			 *** Packet Format Start ***
			 ***************************************************************************/
			// command
			outputPacket.initCommand(AU_CS_APP_AUTH_V9);

			// gid
			outputPacket.writeInt(gid);

			// phone number
			outputPacket.writeString(phone_number, SIZE_OF_PHONE_NUMBER);

			// uuid
			outputPacket.writeString(uuid, SIZE_OF_UUID);

			// did
			outputPacket.writeString(device_id, SIZE_OF_DEVICE_ID);

			// company
			outputPacket.writeByte(company);

			// sale_cd
			outputPacket.writeByte(sale_cd);

			// version
			outputPacket.writeString(app_ver, SIZE_OF_APP_VERSION);

			// model
			outputPacket.writeString(phone_model, SIZE_OF_PHONE_MODEL);

			// os
			outputPacket.writeString(device_os_ver, SIZE_OF_OS_VERSION);

			// rooting
			outputPacket.writeByte(is_rooting);

			// language
			outputPacket.writeString(language, SIZE_OF_LANGUAGE);

			// val_term
			outputPacket.writeByte(accept_terms);

			// locale
			outputPacket.writeString(locale, SIZE_OF_LOCALE);

			// carrier
			outputPacket.writeString(carrier, SIZE_OF_CARRIER);

			// GMT
			outputPacket.writeString(gmt, SIZE_OF_GMT);
			
			// reserved
			outputPacket.writeString(reserved, SIZE_OF_RESERVED);
			
			
			// Logs the collected identifiers to standard output after the packet is built; nothing
			// reaches the socket until flush below.
			System.out.println("=========================");
			System.out.println("|sendPutProfile V9");
			System.out.println("|gid = " + gid);
			System.out.println("|phone_number = " + phone_number);
			System.out.println("|uuid = " + uuid);
			System.out.println("|device_id = " + device_id);
			System.out.println("|company = " + company);
			System.out.println("|sale_cd = " + sale_cd);
			System.out.println("|app_ver = " + app_ver);
			System.out.println("|phone_model = " + phone_model);
			System.out.println("|device_os_ver = " + device_os_ver);
			System.out.println("|is_rooting = " + is_rooting);
			System.out.println("|language = " + language);
			System.out.println("|accept_terms = " + accept_terms);
			System.out.println("|locale = " + locale);
			System.out.println("|carrier = " + carrier);
			System.out.println("|gmt = " + gmt);
			System.out.println("|reserved = " + reserved);
			System.out.println("=========================");
			
			
			
			/***************************************************************************
			 *** Packet Format End ***
			 ***************************************************************************/

			buffer = null;
			this.flush();

			if (dataInputStream == null)
				dataInputStream = new DataInputStream(socketConnection.getInputStream());

			if (readPacket()) {
				saveProfileStatus();
				result = true;
			} else {
				if(ack_value <= -50)
				{
					System.out.println("=========================");
					System.out.println("| AU_SC_APP_AUTH_V8 2 exception -50");
					System.out.println("=========================");
					
					profileState = 4;
					sendPutExceptinMessage();
				}
				else
				{
					errorCode = ACK_ERROR;
					result = false;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
			result = false;
		}

		return result;
	}

	/***
	 * the basic method of sending packet
	 */
	public void flush() {
		// Frames the packet built in outputPacket as a two-byte little-endian total length that
		// counts itself, followed by the data; every exception inside is caught and dropped, so
		// callers learn of a failed write only from the read that follows.
		try
		{
			// Takes the bytes and then empties the builder so the same GVOutputPacket can start
			// the next packet.
			buffer = outputPacket.toByteArray();
			outputPacket.reset();

			byte[] outputData = null;
			int totalLength = 0;

			// Base64 Encoded
			if(ProfileDataV9.isUsingNetworkEncryption())
			{
				// Encrypted mode keeps the two command bytes as they are and encodes only the body
				// after them.
				System.out.println("[Base64] buffer :" + new String(buffer));
				System.out.println("[Base64] buffer length :" + buffer.length);

				int testLength = buffer.length;
				// The body is everything after the two command bytes; e.g. the 332-byte
				// authentication buffer gives a 330-byte body.
				byte[] bodyData = new byte[testLength-2];

				System.arraycopy(buffer, 2, bodyData, 0, buffer.length - 2);
				
				String enStr = Base64Nexus2.encode(bodyData);

				System.out.println("[Base64] Encoded :" + enStr);

				byte[] enStrBodyData = enStr.getBytes();

				int enBodyLength = enStrBodyData.length;
				// The total counts the 2 length bytes, the 2 command bytes and the encoded text;
				// e.g. if the encoder returns 440 bytes, the frame is 444 long.
				totalLength = enBodyLength + 4;

				outputData = new byte[totalLength];

				// add total length
				outputData[0] = (byte) ((totalLength >>> 0) & 0xFF);
				// Low byte first, then high byte, so the header holds totals up to 65 535.
				outputData[1] = (byte) ((totalLength >>> 8) & 0xFF);

				// add command id
				outputData[2] = buffer[0];
				// Command id copied unchanged from buffer[0] and buffer[1] into bytes 2 and 3.
				outputData[3] = buffer[1];

				// add encoded body
				System.arraycopy(enStrBodyData, 0, outputData, 4, enBodyLength);

				System.out.println("[Base64] output Data :" + new String(outputData));
			}
			else
			{
				// add total length
				totalLength = buffer.length + 2;
				// Plain mode: e.g. the 18-byte SMS agree buffer becomes a 20-byte frame starting
				// 0x14 0x00, followed by the command bytes 0x00 0x02 (512 little-endian).
				outputData = new byte[totalLength];

				outputData[0] = (byte) ((totalLength >>> 0) & 0xFF);
				outputData[1] = (byte) ((totalLength >>> 8) & 0xFF);

				System.arraycopy(buffer, 0, outputData, 2, buffer.length);
			}

			// write to socket
			dataOutputStream.write(outputData, 0, totalLength);
			// Writes the whole frame at once and flushes it to the socket before the caller starts
			// reading the reply.
			dataOutputStream.flush();

			buffer = null;
		}
		catch (Exception ex)
		{
		}
	}

	/***
	 * the basic method of receiving packet
	 */
	private boolean readPacket() {
		// Reads one length-prefixed reply (two little-endian length bytes that count themselves,
		// then length - 2 body bytes), blocking up to the 50-second read timeout; any exception
		// sets ERROR_NET, posts the error view and returns false.
		boolean result = false;

		try
		{
			// Every caller shown creates dataInputStream just before calling, so this wait ends at
			// once on those paths.
			while (dataInputStream == null)
			{
				Thread.sleep(200);
			}

			int len = 0;
			byte readTemp[] = new byte[1024];

			// total size
			int HEADER_LENGTH = 2;
			
			// read header
			len += HEADER_LENGTH;
			dataInputStream.readFully(readTemp, 0, HEADER_LENGTH);

			// e.g. header bytes 0x08 0x00 give length 8 and a 6-byte body, and 0x4E 0x01 give 334.
			int length = (readTemp[0] & 0xFF) << 0 | (readTemp[1] & 0xFF) << 8;

			// Totals under 4 cannot hold the two-byte command, so they are rejected and the
			// IOException goes to the catch below.
			if (length < HEADER_LENGTH + 2)
			{
				throw new IOException("Invalid packet length: " + length);
			}
			
			// body
			byte inputData[] = new byte[length - HEADER_LENGTH];

			for (int i = 0; i < inputData.length; i++)
			{
				inputData[i] = 0;
			}

			// readFully blocks until the whole body has arrived or throws EOFException if the
			// stream ends first, so a partial body is never parsed.
			dataInputStream.readFully(inputData, 0, length - HEADER_LENGTH);

			inputPacket = new GVInputPacket(inputData);
			// e.g. body bytes 0x15 0x01 decode to 0x0115 = 277, which is AU_SC_APP_AUTH_V9.
			int command = inputPacket.readShort(POS_COMMAND);
			
			System.out.println("=========================");
		    System.out.println("|readPacket() ");
		    System.out.println("|command = " + command);
		    System.out.println("=========================");
		    
			// Replies with any other command id leave result false and every reply field
			// unchanged.
			if (command == AU_SC_APP_AUTH_V9)
			{
				ack_value = inputPacket.readByte(POS_ACK);
				if(ack_value > 0)
				{
					// isSms is read only on a positive ack; otherwise it keeps its previous value.
					isSms = inputPacket.readByte(POS_ACK+1);
					
					System.out.println("=========================");
				    System.out.println("| AU_SC_APP_AUTH_V9 ");
				    System.out.println("| isSms = " + isSms);
				    System.out.println("=========================");
				    
					result = true;
				}
				else
				{
					result = false;
				}
			}
			else if (command == AU_SC_SMS_AGREE)
			{
				// Nothing past the command is read; any AU_SC_SMS_AGREE reply counts as success,
				// and the ack_value logged is the one left from earlier.
				System.out.println("=========================");
			    System.out.println("|AU_SC_SMS_AGREE ");
			    System.out.println("|ack_value = " + ack_value);
			    System.out.println("=========================");
			    
				result = true;
			}
			else if (command == AU_SC_GET_EXCEPTION_MESSAGE)
			{
				ack_value = inputPacket.readByte(POS_ACK);
				
				System.out.println("=========================");
				System.out.println("| AU_SC_GET_EXCEPTION_MESSAGE 500 ");
				System.out.println("| ack_value = " + ack_value);
				
				// Only an ack of exactly 1 carries a message; other values leave exceptionMessage
				// and force_kill as they were.
				if(ack_value == 1)
				{
					force_kill = inputPacket.readByte(POS_ACK+1);
					// Decodes from body offset 0 up to 504 bytes, capped at the body length so a
					// short body is not overrun, using the default charset; readString's trim also
					// strips NUL padding.
					exceptionMessage = inputPacket.readString(0, Math.min(504, inputData.length));
					System.out.println("| AU_SC_GET_EXCEPTION_MESSAGE ");
					System.out.println("| force_kill = " + force_kill);
					System.out.println("| exceptionMessage = " + exceptionMessage);
					
					result = true;
				}
				else
				{
					result = false;
				}
				
				System.out.println("=========================");
			}
			
		} catch (Exception e) {
			// Also covers read timeouts and end of stream; result stays false in every such case.
			e.printStackTrace();
			System.out.println("readPacket() : Exception " + e);	
			errorCode = ERROR_NET;
			
			showNetError1();
		}

		return result;
	}
	
	/***
	 * closeTCP
	 */
	public boolean closeTCPConnection() {
		// Closes output, input and socket in that order and nulls each so the open and send
		// methods create fresh ones; if closing throws, all three are nulled anyway, ERROR_NET is
		// set and the error view is posted.
		boolean result = true;
		try {
			if (dataOutputStream != null) {
				dataOutputStream.close();
				dataOutputStream = null;
			}
			if (dataInputStream != null) { 
				dataInputStream.close();
				dataInputStream = null;
			}
			if (socketConnection != null) { 
				socketConnection.close();
				socketConnection = null;
			}

			result = true;

		} catch (Exception e) {
			e.printStackTrace();
			dataOutputStream = null;
			dataInputStream = null;
			socketConnection = null;
			errorCode = ERROR_NET;
			showNetError1();
			result = false;
		}
		return result;
	}

	/***
	 * Profile Status Save
	 */
	private void saveProfileStatus() {
		
		System.out.println("+-------------------------------");
		System.out.println("| ProfileSender\tsaveProfileStatus()\t ");
		System.out.println("+-------------------------------");

		// Marks the profile as saved and stores the version, rooting flag and carrier that were
		// sent; commit writes synchronously on the worker thread.
		SharedPreferences settings = mContext
				.getSharedPreferences(NexusUtilsV9.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean(NexusUtilsV9.STR_PROFILED, true);
		prefEditor.putString(NexusUtilsV9.STR_VERSION, app_ver);
		// is_rooting is a byte widened to int for putInt.
		prefEditor.putInt(NexusUtilsV9.STR_IS_ROOTING, is_rooting);
		prefEditor.putString(NexusUtilsV9.STR_CARRIER, carrier);
		prefEditor.commit();
	}

	/***********************************************************************************
	 *** Views
	 ***********************************************************************************/
	private Handler mHandler = new Handler();
	
	/**
	 * Show Loading Dialog
	 */
	public void showLoadingDialog() {

		// mHandler is created by its field initializer with the no-argument constructor, so it
		// binds to the Looper of the thread that constructs this task (and throws if that thread
		// has none); the view runnables run there, not on the worker.
		mHandler.post(new Runnable() {

			public void run() {
				// The lookup uses android.R.attr.theme as a view id; when no view matches,
				// findViewById returns null and the null check turns this into a no-op.
				ProgressBar progessbar = (ProgressBar) ((Activity) mContext)
						.findViewById(android.R.attr.theme);

				if (progessbar != null) {
					progessbar.setVisibility(View.VISIBLE);
				} 
			}
		});
	}

	/**
	 * Hide Loading Dialog
	 */
	public void hideLoadingDialog() {

		// Mirror of showLoadingDialog; INVISIBLE keeps the bar's space in the layout.
		mHandler.post(new Runnable() {

			public void run() {
				ProgressBar progessbar = (ProgressBar) ((Activity) mContext)
						.findViewById(android.R.attr.theme);

				if (progessbar != null) {
					progessbar.setVisibility(View.INVISIBLE);
				} 
			}
		});
	}

	/**
	 * Show certification Selection  Dialog
	 */
	public void showCertifiDialog() {

		mHandler.post(new Runnable() {

			public void run() {
				LinearLayout certifiLayout = (LinearLayout) ((Activity) mContext)
						.findViewById(R.id.certifiSelectLayout);

				certifiLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Hide Certify Selection Dialog 
	 */
	public void hideCertifiDialog() {

		// Hides both the selection layout and its top image; each lookup is null-checked, so the
		// activity does not have to contain both.
		mHandler.post(new Runnable() {

			public void run() {
				LinearLayout certifiLayout = (LinearLayout) ((Activity) mContext)
						.findViewById(R.id.certifiSelectLayout);

				if (certifiLayout != null) {
					certifiLayout.setVisibility(View.INVISIBLE);
				} 

				ImageView certiTopLayout = (ImageView) ((Activity) mContext)
						.findViewById(R.id.certiTop);

				if (certiTopLayout != null) {
					certiTopLayout.setVisibility(View.INVISIBLE);
				} 
			}
		});
	}

	public void showCloseDialog() {

		mHandler.post(new Runnable() {

			public void run() {
				LinearLayout certifiLayout = (LinearLayout) ((Activity) mContext)
						.findViewById(R.id.gameCloseLayout);

				if (certifiLayout != null) {
					certifiLayout.setVisibility(View.VISIBLE);
				} 
			}
		});
	}
	
	/**
	 * Hide Game Close Dialog 
	 */
	public void hideCloseDialog() {

		mHandler.post(new Runnable() {

			public void run() {
				LinearLayout certifiLayout = (LinearLayout) ((Activity) mContext)
						.findViewById(R.id.gameCloseLayout);

				if (certifiLayout != null) {
					certifiLayout.setVisibility(View.INVISIBLE);
				} 
			}
		});
	}

	/**
	 * Show SMS Agree Dialog 
	 */
	public void showSmsDialog() {

		// Shown by onPostExecute when the server's isSms byte is 0; hideSmsDialog undoes it at the
		// start of the SMS agree branch.
		mHandler.post(new Runnable() {

			public void run() {
				LinearLayout certifiLayout = (LinearLayout) ((Activity) mContext)
						.findViewById(R.id.smsSelectLayout);

				if (certifiLayout != null) {
					certifiLayout.setVisibility(View.VISIBLE);
				} 
			}
		});
	}

	/**
	 * Hide SMS Agree Dialog 
	 */
	public void hideSmsDialog() {

		mHandler.post(new Runnable() {

			public void run() {
				LinearLayout certifiLayout = (LinearLayout) ((Activity) mContext)
						.findViewById(R.id.smsSelectLayout);

				if (certifiLayout != null) {
					certifiLayout.setVisibility(View.INVISIBLE);
				} 
			}
		});
	}

	/**
	 * Show certify confirm dialog
	 */
	public void showConfirmDialog() {

		mHandler.post(new Runnable() {

			public void run() {
				LinearLayout certifiLayout = (LinearLayout) ((Activity) mContext)
						.findViewById(R.id.certifiConfirmLayout);

				if (certifiLayout != null) {
					certifiLayout.setVisibility(View.VISIBLE);
				} 

				TextView text = (TextView) ((Activity) mContext)
						.findViewById(R.id.certifiConfirmText);
			}
		});
	}

	/**
	 *  Show Network Error Meesage(for users)
	 */
	public void showNetError1() {

		// Uses the certifiConfirm layout that showThankyou also uses, so an error text and the
		// thank-you text replace each other.
		mHandler.post(new Runnable() {

			public void run() {
				LinearLayout certifiLayout = (LinearLayout) ((Activity) mContext)
						.findViewById(R.id.certifiConfirmLayout);

				if (certifiLayout != null) {
					certifiLayout.setVisibility(View.VISIBLE);
				} 

				TextView message = (TextView) ((Activity) mContext).findViewById(R.id.certifiConfirmText);
				if (message != null) {

					// errorCode is read when this runnable runs on the UI thread, not when it is
					// posted, and codes without a case leave the current text in place.
					switch (errorCode) {
						case ERROR_NET:
							message.setText("네트워크 에러.\n네트워크 연결 상태 확인 후 다시 실행하여 주세요");
							break;
						case ERROR_NET_TIMEOUT:
							message.setText("네트워크 연결에 실패 하였습니다.\n네트워크 연결 상태 확인 후 다시 실행하여 주세요");
							break;
						case ERROR_NET_NOT_AVAILABLE:
							message.setText("네트워크 상태가 원활하지 않습니다.\nWIFI 또는 3G 허용 여부 확인바랍니다.\n네트워크 접속 가능 상태에서 좀더 원활한 게임 진행이 가능합니다.");
							break;
						case ACK_DB_ERROR:
							message.setText("인증 데이터 에러가 발생하였습니다.\n다음에 다시 시도하세요.");
							break;
						case ACK_ERROR:
							message.setText("인증 에러가 발생하였습니다.\n다음에 다시 시도하세요.");
							break;
					}
				} 
			}
		});
	}
	
	/**
	 *  Show auth exception message (does nothing)
	 */
	public void showAuthExecptionMessage() 
	{
		
		mHandler.post(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Show thank-you message
	 */
	public void showThankyou() {

		// Writes a fixed thank-you text into the same confirm view the error messages use; if an
		// error runnable was posted earlier, this text replaces it.
		mHandler.post(new Runnable() {

			public void run() {
				LinearLayout certifiLayout = (LinearLayout) ((Activity) mContext)
						.findViewById(R.id.certifiConfirmLayout);

				if (certifiLayout != null) {
					certifiLayout.setVisibility(View.VISIBLE);
				}

				TextView text = (TextView) ((Activity) mContext)
						.findViewById(R.id.certifiConfirmText);

				// Show Profile State to user
				if (text != null) {
					text.setText("감사합니다.\n게임을 시작합니다.");
				}
			}
		});
	}
	
	
	/***************************************************************************
	 *** Packet Format Start C2DM 인증 서버 관련
	 ***************************************************************************/
	String registrationId = "NONE";
	/**
	 * The push exchange uses this port and an address read from ProfileDataV9 when the object is
	 * constructed, independent of ServerIP and ServerPort.
	 */
	private int C2dmServerPort = 33444;
	private String C2dmServerIP = ProfileDataV9.getC2dmServerIP();
	
	private String macAddress;
	
	/**
	 * Stores the registration id and the identifiers the push packets need; a null id makes both
	 * push senders return false without sending, and phone_number, phone_model, app_ver, gid and
	 * sale_cd still come from setProfileData.
	 */
	public void setAdditionalC2dmInfo(Context _context, String _regiId)
	{
		registrationId = _regiId;
		device_id = NexusUtilsV9.getDeviceID(_context);
		uuid= NexusUtilsV9.getAndroidID(_context);
		language = NexusUtilsV9.getLanguage(_context);
		macAddress = NexusUtilsV9.getMacAddress(_context);
		gmt = NexusUtilsV9.getTimeZone(_context);
	}
	
	
	/**
	 * C2DM Server Socket
	 */
	public boolean openTCPConnectionForC2DM() {
		// Same reuse rule as openTCPConnection but for C2dmServerIP and C2dmServerPort, and
		// failures only set errorCode without posting a view.
		boolean result = true;

		System.out.println("|C2DM [ProfileData][DEBUG] openTCPConnectionForC2DM");
		
		// Check Connection Object is released
		if (socketConnection == null) {
			try {
				InetAddress serverAddr = InetAddress.getByName(C2dmServerIP);
				socketConnection = new Socket(serverAddr, C2dmServerPort);
				socketConnection.setSoTimeout(1000 * 50);

				if (socketConnection != null) {
					System.out.println("|C2DM [ProfileData][DEBUG] openTCPConnectionForC2DM Connected");
					result = true;
				} else {
					result = false;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET_TIMEOUT;

				System.out.println("|C2DM [ProfileData][DEBUG] SocketTimeout openTCPConnectionForC2DM Failed");
				result = false;
			} catch (Exception e) {
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET;

				System.out.println("|C2DM [ProfileData][DEBUG] Exception openTCPConnectionForC2DM Failed");
				result = false;
			}
		}

		return result;
	}

	/**
	 * Base 64 Encoding
	 * @param s1
	 * @return
	 */
	public static String encodeBase64(String s1){
		// Encodes the string's default-charset bytes with Base64Nexus2; a null argument throws
		// NullPointerException from getBytes.
		return Base64Nexus2.encode(s1.getBytes());
	}
	
	/**
	 * the basic method of sending packet
	 */
	public void c2DmFlush() {
		// Writes the packet exactly as built, with no extra length prefix or encoding, because the
		// push packet already carries its length in bytes 1 and 2; exceptions are dropped as in
		// flush.
		try {

			this.buffer = outputPacket.toByteArray();
			
			outputPacket.reset();

			int totalLength = this.buffer.length;
			byte[] outputData = new byte[totalLength];
		
			System.arraycopy(this.buffer, 0, outputData, 0, this.buffer.length);

			dataOutputStream.write(outputData, 0, totalLength);
			dataOutputStream.flush();

			buffer = null;
		} catch (Exception ex) {}
	}
	
	/**
	 * the basic method of receiving packet
	 */
	private boolean readC2dmPacket() 
	{
		// Reads four-byte records until one carries SC_REGISTER_AD or SC_UNREGISTER_AD and returns
		// whether its ack is positive; end of stream returns false, and exceptions, the 50-second
		// read timeout included, set ERROR_NET and return false.
		boolean result = false;

		try
		{
			while (true)
			{
				if (dataInputStream != null)
				{
					int inputSize = 4;
					byte inputData[] = new byte[inputSize];
					
					for (int i = 0; i < inputData.length; i++)
					{
						inputData[i] = 0;
					}

					// Stop once the stream has ended
					if (dataInputStream.read(inputData, 0, inputSize) < 0)
						return false;

					// read can fill fewer than four bytes; the slots it leaves stay zero and are
					// decoded as zeros.
					inputPacket = new GVInputPacket(inputData);
					// e.g. bytes 0x5D 0x1B 0x01 0x00 give command 0x1B5D = 7005 (SC_REGISTER_AD)
					// and, below, ack 1, so the method returns true.
					int command = inputPacket.readShort(POS_COMMAND);

					System.out.println("=========================");
				    System.out.println("|C2DM readC2dmPacket() ");
				    System.out.println("|C2DM command = " + command);

					// Keep reading until a register/unregister response arrives
					if (command != SC_REGISTER_AD && command != SC_UNREGISTER_AD)
						continue;

					// Here the ack is a little-endian short at offset 2, not the single byte
					// readPacket uses.
					ack_value = inputPacket.readShort(POS_COMMAND + 2);
					System.out.println("|C2DM ack_value = " + ack_value);
					System.out.println("=========================");
					
					return ack_value > 0;
				}
				// Reached only while dataInputStream is null; the send methods create it before
				// calling, so reading normally starts at once.
				Thread.sleep(200);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("readPacket() : Exception " + e);	
			errorCode = ERROR_NET;
		}

		return result;
	}
	
	/**
	 * C2DM 등록하기 패킷
	 * @return
	 */
	public boolean sendPutRegistration()
	{
		// Builds a CS_REGISTER_AD packet with its own length header, with the phone number and MAC
		// address passed through encodeBase64, sends it with c2DmFlush and, when readC2dmPacket
		// sees a positive ack, tells NexusGLActivity.myActivity the upload finished.
		boolean result = false;

		if(registrationId == null)
		{
			return false;
		}
		
		System.out.println("+-------------------------------");
		System.out.println("|C2DM ProfielSender sendPutRegistration\t\t ");
		System.out.println("|C2DM _regiId " + registrationId);
		System.out.println("+-------------------------------");
		
		try
		{
			// Alloc Output
			outputPacket = new GVOutputPacket();

			// Alloc DataOutputStream
			if (dataOutputStream == null)
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());

			
			/***************************************************************************
			 *** Packet Format Start ***
			 ***************************************************************************/
			String encPhoneNumber = encodeBase64(phone_number);
			// macAddress is set only by setAdditionalC2dmInfo; if it is null, encodeBase64 throws
			// and the catch turns that into ERROR_NET.
			String encMacAddress = encodeBase64(macAddress);
			
			int buffLength = 0;

			// Byte counts use the same default charset as writeString2, so each prefix matches the
			// bytes it precedes.
			int strLen_1 = encPhoneNumber.getBytes().length;
			int strLen_2 = device_id.getBytes().length;
			int strLen_3 = uuid.getBytes().length;
			int strLen_4 = phone_model.getBytes().length;
			int strLen_5 = device_os_ver.getBytes().length;
			int strLen_6 = app_ver.getBytes().length;
			int strLen_7 = encMacAddress.getBytes().length;
			int strLen_8 = gmt.getBytes().length;
			int strLen_9 = language.getBytes().length;
			int strLen_10 = registrationId.getBytes().length;
			int strLen_12 = 2; // Carrier

			// Equals the exact packet size: the ten strings plus 8 header bytes, ten 2-byte
			// prefixes, two 4-byte ints and one 2-byte short, i.e. 8 + 20 + 8 + 2 = 38 = 16 + 2 +
			// 20; e.g. strings totalling 200 bytes give 238.
			buffLength = strLen_1 + 16
					+ strLen_2
					+ strLen_3
					+ strLen_4
					+ strLen_5
					+ strLen_6
					+ strLen_9
					+ strLen_10
					+ strLen_12
					+ strLen_7
					+ strLen_8
					+ 20;

			// Clears the new builder; the push packet does not go through initCommand.
			outputPacket.reset();

			// Header: a 0xFF byte, the 16-bit total length, a zero byte, the command id and the
			// fixed short 6, 8 bytes in all.
			outputPacket.writeByte((byte)-1);
			outputPacket.writeShort((short)buffLength);
			outputPacket.writeByte((byte)0);
			outputPacket.writeShort((short)CS_REGISTER_AD);
			outputPacket.writeShort((short)6);

			// Array Length
			outputPacket.writeString2(encPhoneNumber, strLen_1);
			outputPacket.writeString2(device_id, strLen_2);
			outputPacket.writeString2(encMacAddress, strLen_7);
			outputPacket.writeString2(registrationId, strLen_10);// RegiId	
			outputPacket.writeString2(phone_model, strLen_4);
			outputPacket.writeString2(device_os_ver, strLen_5);
			outputPacket.writeString2(app_ver, strLen_6);
			// gid and sale_cd go out as 4-byte ints; sale_cd is a byte, widened with sign
			// extension.
			outputPacket.writeInt(gid);
			outputPacket.writeInt(sale_cd);
			outputPacket.writeString2(language, strLen_9);
			// getCompany returns the byte also sent in the authentication packet, widened to a
			// short here.
			outputPacket.writeShort(ProfileDataV9.getCompany());
			outputPacket.writeString2(uuid, strLen_3);
			outputPacket.writeString2(gmt, strLen_8);
			
			/***************************************************************************
			 *** Packet Format End ***
			 ***************************************************************************/

			buffer = null;
			this.c2DmFlush();

			if (dataInputStream == null)
				dataInputStream = new DataInputStream( socketConnection.getInputStream());

			// On success the activity callback is invoked from this worker thread, not the UI
			// thread.
			if (readC2dmPacket())
			{
				NexusGLActivity.myActivity.reportC2dmRegistrationIdUploadComplet();
				result = true;
			}
			else {
				
				System.out.println("+-------------------------------");
				System.out.println("|C2DM\tsendPutRegistration Failed\t ");
				System.out.println("+-------------------------------");
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
			result = false;
		}
		
		return result;
	}
	
	/**
	 * C2DM 해지하기
	 * @return
	 */
	public boolean sendPutUnregistration()
	{
		// Sends CS_UNREGISTER_AD carrying only the encoded phone number, device id, gid, sale_cd
		// and uuid, and reports success through the same completion callback as registration.
		boolean result = false;
		
		if(registrationId == null)
		{
			return false;
		}
		
		System.out.println("+-------------------------------");
		System.out.println("|C2DM ProfielSender sendPutUnRegistration\t\t ");
		System.out.println("+-------------------------------");
		
		try
		{
			// Alloc Output
			outputPacket = new GVOutputPacket();

			// Alloc DataOutputStream
			if (dataOutputStream == null)
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());

			
			/***************************************************************************
			 *** Packet Format Start ***
			 ***************************************************************************/
			String encPhoneNumber = encodeBase64(phone_number);

			int buffLength = 0;

			int strLen_1 = encPhoneNumber.getBytes().length;
			int strLen_2 = device_id.getBytes().length;
			int strLen_3 = uuid.getBytes().length;
			
			// Strings plus 8 header bytes, three 2-byte prefixes and two 4-byte ints: 8 + 6 + 8 =
			// 22 = 16 + 6.
			buffLength = strLen_1 + 16
					+ strLen_2
					+ strLen_3
					+ 6;

			outputPacket.reset();

			outputPacket.writeByte((byte)-1);
			outputPacket.writeShort((short)buffLength);
			outputPacket.writeByte((byte)0);
			outputPacket.writeShort((short)CS_UNREGISTER_AD);
			outputPacket.writeShort((short)6);

			// Array Length
			outputPacket.writeString2(encPhoneNumber, strLen_1);
			outputPacket.writeString2(device_id, strLen_2);
			outputPacket.writeInt(gid);
			outputPacket.writeInt(sale_cd);
			outputPacket.writeString2(uuid, strLen_3);
			
			/***************************************************************************
			 *** Packet Format End ***
			 ***************************************************************************/
			
			buffer = null;
			this.c2DmFlush();

			if (dataInputStream == null)
				dataInputStream = new DataInputStream( socketConnection.getInputStream());

			if (readC2dmPacket())
			{
				NexusGLActivity.myActivity.reportC2dmRegistrationIdUploadComplet();
				
				result = true;
			}
			else {
				System.out.println("+-------------------------------");
				System.out.println("|C2DM\tsendPutUnRegistration Failed\t ");
				System.out.println("+-------------------------------");
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
			result = false;
		}
		
		return result;
	}
	
	/***************************************************************************
	 *** Packet Format End C2DM 인증 서버 관련
	 ***************************************************************************/

	/***********************************************************************************
	 *** GVOutputPacket
	 *** GVInputPacket
	 ***********************************************************************************/

	class GVInputPacket {
		/**
		 * Keeps a reference to the received body; the next methods read in sequence from
		 * curPosition and advance it, while the read methods take an absolute offset and leave
		 * curPosition alone, all little-endian except readBigInt.
		 */
		public byte[] data;
		public int curPosition = 0;

		public GVInputPacket(byte[] data) {
			this.data = data;
		}

		public boolean nextBoolean() {
			// Only the value 1 counts as true; any other byte, 2 included, is false.
			return data[curPosition++] == 1;
		}

		public byte nextByte() {
			return data[curPosition++];
		}

		public short nextShort() {
			short b1 = data[curPosition++];
			short b2 = data[curPosition++];

			// Both bytes are masked before combining, so 0xFF 0xFF gives (short) 0xFFFF = -1.
			return (short) ((b1 & 0xFF) << 0 | (b2 & 0xFF) << 8);
		}

		public int nextInt() {
			int b1 = data[curPosition++];
			int b2 = data[curPosition++];
			int b3 = data[curPosition++];
			int b4 = data[curPosition++];

			return (b1 & 0xFF) << 0 | (b2 & 0xFF) << 8 | (b3 & 0xFF) << 16
					| (b4 & 0xFF) << 24;
		}

		public long nextLong() {
			long v1 = nextInt();
			long v2 = nextInt();

			// The first int read is the low half, e.g. ints 1 then 2 give 0x0000000200000001.
			return (v2 & 0xFFFFFFFFL) << 32 | (v1 & 0xFFFFFFFFL);
		}

		public String nextString() {
			// Length-prefixed string: a 4-byte little-endian count, then that many bytes; if the
			// String constructor throws, null is returned but curPosition still advances by len.
			int len = nextInt();

			String str = null;
			try {
				str = new String(data, curPosition, len);
			} catch (Exception ex) {
			}

			curPosition += len;

			return str;
		}

		public String nextString(int len) {
			String str = null;
			try {
				str = new String(data, curPosition, len);
			} catch (Exception ex) {
			}

			curPosition += len;

			// If decoding failed, str is still null and trim() throws NullPointerException;
			// otherwise surrounding whitespace and NUL padding are removed.
			return str.trim();
		}

		public byte[] nextData(int size) {
			byte ret[] = new byte[size];
			// System.arraycopy throws IndexOutOfBoundsException when fewer than size bytes remain,
			// before curPosition moves.
			System.arraycopy(data, curPosition, ret, 0, size);

			curPosition += size;

			return ret;
		}

		public boolean readBoolean(int pos) {
			return data[pos] == 1;
		}

		public byte readByte(int pos) {
			return data[pos];
		}

		public short readShort(int pos) {
			// e.g. bytes 0x15 0x01 at pos give 277.
			int s1 = data[pos];
			int s2 = data[pos + 1];

			return (short) ((s1 & 0xFF) << 0 | (s2 & 0xFF) << 8);
		}

		public int readInt(int pos) {
			int ch1 = data[pos];
			int ch2 = data[pos + 1];
			int ch3 = data[pos + 2];
			int ch4 = data[pos + 3];

			return (ch1 & 0xFF) << 0 | (ch2 & 0xFF) << 8 | (ch3 & 0xFF) << 16
					| (ch4 & 0xFF) << 24;
		}

		// Big-endian int read
		public int readBigInt(int pos) {
			// Big-endian: the first byte is the most significant, e.g. 0x00 0x00 0x01 0x00 gives
			// 256.
			int ch4 = data[pos];
			int ch3 = data[pos + 1];
			int ch2 = data[pos + 2];
			int ch1 = data[pos + 3];

			return (ch1 & 0xFF) << 0 | (ch2 & 0xFF) << 8 | (ch3 & 0xFF) << 16
			| (ch4 & 0xFF) << 24;
		}
		
		public long readLong(int pos) {
			long v1 = readInt(pos);
			long v2 = readInt(pos + 4);

			// Same layout as nextLong: the int at pos is the low half and the one at pos + 4 the
			// high half.
			return (v1 & 0xFFFFFFFFL) | ((v2 & 0xFFFFFFFFL) << 32);
		}

		public String readString(int pos, int len) {
			String str = null;
			try {
				str = new String(data, pos, len);
			} catch (Exception ex) {
			}

			// trim strips every char up to U+0020 from both ends, so the NUL padding of
			// fixed-width fields goes too; a failed decode throws NullPointerException here.
			return str.trim();
		}

		public void printPacket() {
			for (int i = 0; i < data.length; i++) {
			}
		}
	}

	class GVOutputPacket {
		/**
		 * Builds one outgoing packet in memory; nothing reaches the socket until flush or
		 * c2DmFlush takes toByteArray().
		 */
		private ByteArrayOutputStream baos = new ByteArrayOutputStream();

		public GVOutputPacket() {
		}

		/**
		 * Reset buffer
		 */
		public void reset() {
			baos.reset();
		}

		/**
		 *  Returns ByteArray
		 */
		public byte[] toByteArray() {
			return baos.toByteArray();
		}

		/**
		 * Init command(header)
		 * @param command
		 */
		public void initCommand(int command) {
			// Resetting first discards bytes from any earlier packet, so the command always
			// occupies bytes 0 and 1, where flush expects it when it splits off the body.
			baos.reset();

			// e.g. 276 is written as 0x14 0x01.
			baos.write((byte) ((command >>> 0) & 0xFF));
			baos.write((byte) ((command >>> 8) & 0xFF));
		}

		/**
		 * Write Boolean
		 * @param v
		 */
		public void writeBoolean(boolean v) {
			// Writes 1 or 0, which GVInputPacket.nextBoolean reads back as true or false.
			baos.write((byte) (v ? 1 : 0));
		}

		/**
		 * Write Byte
		 * @param v
		 */
		public void writeByte(byte v) {
			baos.write(v);
		}

		/**
		 * Write Short
		 * @param v
		 */
		public void writeShort(short v) {
			// Low byte first, the same little-endian order GVInputPacket reads.
			baos.write((byte) ((v >>> 0) & 0xFF));
			baos.write((byte) ((v >>> 8) & 0xFF));
		}

		/**
		 * Write Integers
		 * @param v
		 */
		public void writeInt(int v) {
			// e.g. a gid of 1000 becomes 0xE8 0x03 0x00 0x00.
			baos.write((byte) ((v >>> 0) & 0xFF));
			baos.write((byte) ((v >>> 8) & 0xFF));
			baos.write((byte) ((v >>> 16) & 0xFF));
			baos.write((byte) ((v >>> 24) & 0xFF));
		}

		/**
		 * Write Long
		 * @param v
		 */
		public void writeLong(long v) {
			baos.write((byte) ((v >>> 0) & 0xFF));
			baos.write((byte) ((v >>> 8) & 0xFF));
			baos.write((byte) ((v >>> 16) & 0xFF));
			baos.write((byte) ((v >>> 24) & 0xFF));
			baos.write((byte) ((v >>> 32) & 0xFF));
			baos.write((byte) ((v >>> 40) & 0xFF));
			baos.write((byte) ((v >>> 48) & 0xFF));
			baos.write((byte) ((v >>> 56) & 0xFF));
		}

		/**
		 * Write String (unbounded)
		 * @param str
		 */
		public void writeString(String str) {
			// Length-prefixed form matching GVInputPacket.nextString: a 4-byte count, then the raw
			// bytes.
			byte temp[] = str.getBytes();
			this.writeInt(temp.length);
			for (int i = 0; i < temp.length; i++) {
				baos.write(temp[i]);
			}
		}

		/**
		 * Writes String
		 * @param str
		 * @param len
		 */
		public void writeString(String str, int len) {
			// Fixed-width form: exactly len bytes are written, e.g. "1.0" in a 10-byte field gives
			// its 3 bytes then 7 zeros, and a 12-byte value is cut to its first 10; a null str
			// throws NullPointerException.
			byte temp[] = str.getBytes();
			for (int i = 0; i < len; i++) {
				if (i < temp.length)
					baos.write(temp[i]);
				else
					baos.write(0);
			}
		}

		/** Writes a short length prefix followed by the string bytes (C2DM packets)
		 * @param str String Value
		 * @param len Array size
		 */
		public void writeString2(String str, int len) {
			// Writes len as a 2-byte prefix and then all of str's bytes, so the prefix matches the
			// content only when len equals str.getBytes().length, which is what the push builders
			// pass.
			byte temp[] = str.getBytes();
			this.writeShort((short)len);
			for (int i = 0; i < temp.length; i++) {
				baos.write(temp[i]);
			}
		}
		
		
		/**
		 * Writes Data
		 * @param src
		 */
		public void writeData(byte[] src) {
			// Appends the whole array with no length prefix.
			int len = src.length;
			baos.write(src, 0, src.length);
		}

		/**
		 * Writes Data
		 * @param src
		 * @param off
		 * @param len
		 */
		public void writeData(byte[] src, int off, int len) {
			baos.write(src, off, len);
		}

		/**
		 * Print Debug Information
		 */
		public void printPacket() {
			byte data[] = baos.toByteArray();
			for (int i = 0; i < data.length; i++) {
			}
		}
	}
}
