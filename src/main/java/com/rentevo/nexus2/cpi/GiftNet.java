/*
 * Runs one gift-server command per AsyncTask execution, with params[0] choosing connect, gift
 * request or gift result. executePost builds the request URL with makeRequestUrl, performs a GET
 * and returns the trimmed body. makeRequestUrl URL-encodes the JSON, AES-encrypts it and appends
 * the hex ciphertext together with its key and iv. A connect reply is parsed into the offerwall
 * flag and a refresh interval in hours, both saved through RentevoGift.saveEnableAndDuration. A
 * gift reply is decrypted by executeGift, and onPostExecute hands the result to the listener.
 */
package com.rentevo.nexus2.cpi;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftNet extends AsyncTask<String, String, String> {
	/**
	 * Each URL ends in "put=" so that makeRequestUrl can append the hex ciphertext directly.
	 */
	public static final String CPI_GIFT_REQUEST_URL = "http://gift-service.example/gv_request_gift?put=";
	public static final String CPI_GIFT_RESULT_URL = "http://gift-service.example/gv_confirm?put=";
	public static final String CPI_OFFER_REQUEST_URL = "http://gift-service.example/gv_offerwall?put=";
	private static final String CPI_CONNECT_URL = "http://gift-service.example/gv_connect?put=";
	/**
	 * The no-argument constructor leaves this null, and onPostExecute then reports nothing.
	 */
	private RentevoGiftListener giftListener = null;

	public GiftNet() {

	}

	public GiftNet(RentevoGiftListener pListener) {
		giftListener = pListener;
	}

	/**
	 * [INTERNAL]
	 */
	@Override
	protected String doInBackground(String... params) {
		// An unrecognised command does no work and returns "END".
		if (params[0].equals(GiftData.CMD_CONNECT)) {

			String response = executePost(CPI_CONNECT_URL, GiftData.getJsonData(GiftData.CMD_CONNECT));

			if (response == null) {
				return "FAILE";
			}

			int duration = 0;
			boolean enabled = false;
			String strEnabled;
			String strDuration;
			// A reply of "1|24" gives strEnabled "1" and strDuration "24", meaning enabled with a
			// 24-hour refresh. Replies shorter than two characters make substring throw, which
			// returns "FAILE".
			try {
				// response : "<enabled>|<duration>", enabled is "1" or "0"
				strEnabled = response.substring(0, "1".length());
				strDuration = response.substring("1|".length(), response.length());
			} catch (Exception e) {
				return "FAILE";
			}

			// check if wall is enabled
			if (strEnabled.equals("1")) {
				enabled = true;
			} else {
				enabled = false;
			}

			GiftData.isOfferwallEnabled = enabled;

			duration = 0;
			try {
				// A non-numeric duration such as "1|abc" saves 0. needToRefresh then never blocks
				// the next connect, because the elapsed time is never below zero.
				duration = Integer.parseInt(strDuration);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				duration = 0;
			}

			RentevoGift.saveEnableAndDuration(enabled, duration);
		} else if (params[0].equals(GiftData.CMD_REQUEST_GIFT)) {
			return executeGift();
		} else if (params[0].equals(GiftData.CMD_RESULT_GIFT)) {
			try {
				// params[1] must be JSON text, otherwise this returns CONFIRM_ERROR. The server's
				// reply is discarded, and even a null response ends in "END".
				executePost(CPI_GIFT_RESULT_URL, new JSONObject(params[1]));
			} catch (JSONException e) {
				e.printStackTrace();
				return "CONFIRM_ERROR";
			}
		}

		return "END";
	}

	/**
	 * [INTERNAL] : request gift data and decrypt the response
	 * 
	 * @return
	 */
	public static String executeGift() {
		String token = null;

		// The reply is expected as "cipher|key|iv". Fewer than three tokens makes nextToken throw,
		// and the method returns null.
		String sResult = executePost(CPI_GIFT_REQUEST_URL, GiftData.getJsonData(GiftData.CMD_REQUEST_GIFT));

		if (sResult == null) {
			return null;
		}

		// decrypt recieved data.
		try {
			String[] tokenArr = new String[3];
			StringTokenizer st = new StringTokenizer(sResult, "|");

			tokenArr[0] = st.nextToken();
			tokenArr[1] = st.nextToken();
			tokenArr[2] = st.nextToken();

			AES aes = new AES(tokenArr[1], tokenArr[2]);
			// The decrypted bytes are decoded with the platform default charset and trimmed before
			// being returned.
			token = new String(aes.decrypt(tokenArr[0])).trim();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return token;
	}

	/**
	 * [INTERNAL] : the request URL with the encrypted JSON and its key and iv
	 * 
	 * @param pURL
	 * @param json
	 * @return
	 */
	public static String makeRequestUrl(String pURL, JSONObject json) {
		String strUrl = "";
		StringBuffer buf = new StringBuffer();

		String key = "";
		String iv = "";
		String rslt = "";
		AES aes;

		try {
			String strJSON = json.toString();
			// Encoding happens before encryption, so the ciphertext covers the URL-encoded text.
			strJSON = URLEncoder.encode(strJSON, "UTF-8");

			// cert key & iv make
			long time = System.currentTimeMillis();

			MessageDigest md = MessageDigest.getInstance("MD5");

			// The key is the hex MD5 of the current millisecond time, so it changes per request,
			// while the iv is fixed per package. A null packageName throws NullPointerException
			// here, and the method returns null.
			key = AES.bytesToHex(md.digest(String.valueOf(time).getBytes("UTF-8")));
			iv = AES.bytesToHex(md.digest(GiftData.packageName.getBytes("UTF-8")));

			// encrypt
			aes = new AES(key, iv);
			rslt = AES.bytesToHex(aes.encrypt(strJSON));

			// The result is pURL + hex ciphertext + "&k=" + key + "|" + iv.
			buf.append(pURL);
			buf.append(rslt);
			buf.append("&k=");
			buf.append(key).append("|").append(iv);
			strUrl = buf.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return strUrl;
	}

	/**
	 * [INTERNAL] : send request message to Rentevo Gift Server
	 * 
	 * @param pURL
	 * @param json
	 * @return
	 */
	public static String executePost(String pURL, JSONObject json) {
		InputStream inputStream = null;
		String strUrl = makeRequestUrl(pURL, json);
		URL obtUrl;
		HttpURLConnection con = null;

		if (strUrl == null) {
			return null;
		}

		try {
			// The body is read in 3072-byte chunks into a growing buffer, so replies of any length
			// are kept whole.
			int bufLength = 3072;

			obtUrl = new URL(strUrl);
			con = (HttpURLConnection) obtUrl.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			// The whole payload travels in the query string, so no request body is written.
			con.setRequestMethod("GET");
			con.connect();

			// The status code is read but not compared. An error status makes getInputStream
			// throw, and the method then returns null.
			con.getResponseCode();
			inputStream = new BufferedInputStream(con.getInputStream());
			byte buffer[] = new byte[bufLength];
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			for (int read; (read = inputStream.read(buffer)) != -1;) {
				received.write(buffer, 0, read);
			}

			// strUrl is reused to hold the response body.
			strUrl = new String(received.toByteArray()).trim();
			inputStream.close();
			inputStream = null;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This close only runs if reading threw, because the normal path has already closed
			// the stream and set it to null.
			if (inputStream != null) {

				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (con != null) {
				con.disconnect();
			}
		}

		return strUrl;
	}

	/**
	 * [INTERNAL] pass received gift data to the listener
	 */
	@Override
	protected void onPostExecute(String result) {

		// null reports "ERROR" and a CONFIRM_ERROR marker reports its own failure. An END marker
		// is silent. Any other text, such as a decrypted token, is parsed as JSON and either
		// delivered to onGetGift or reported as "JSONException".
		if (result != null) {
			if (giftListener != null) {
				if (!result.endsWith("END") && !result.endsWith("CONFIRM_ERROR")) {

					try {
						JSONObject giftJson = new JSONObject(result);
						giftListener.onGetGift(giftJson);
					} catch (JSONException e) {
						giftListener.onGetGiftFailed("JSONException");
						e.printStackTrace();
					}

				} else if (result.endsWith("CONFIRM_ERROR")) {
					giftListener.onGetGiftFailed("CONFIRM_ERROR : JSONException");
				}
			}
		} else {
			if (giftListener != null) {
				giftListener.onGetGiftFailed("ERROR");
			}
		}
	}

}
