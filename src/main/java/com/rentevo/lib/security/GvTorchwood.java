/*
 * Runs a background check that fetches a list of package names, keeps it in the PREFS_TORCHWOOD
 * preferences and compares it with the packages of running processes and tasks, then shows a
 * dialog on the UI thread that depends on the outcome. doInBackground first asks isTimeChanged
 * whether the stamp on the data servers differs from the stored one. Only then does downloadData
 * walk the list servers, starting from the index compass that isTimeChanged left, and it can fall
 * back to loadLocalData. checkTasks then reads the stored list through loadSavedData, which
 * verifies it against a stored check value. The int field state carries the result between these
 * steps and onPostExecute.
 */
package com.rentevo.lib.security;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Takes one String argument through execute; doInBackground explains the values it reacts to.
 */
public class GvTorchwood extends AsyncTask<String, String, String> {
	/**
	 * Result codes kept in state. onPostExecute shows a dialog for NO_SIM, NET_UNAVAILABLE,
	 * NOT_FOUND_FILE and CHECKED, and shows nothing for NONE or NET_PASS.
	 */
	private static final int NONE = 0;
	private static final int NO_SIM = 1;
	private static final int NET_UNAVAILABLE = 2;
	private static final int NOT_FOUND_FILE = 3;
	private static final int CHECKED = 4;
	private static final int NET_PASS = 5;
	
	/**
	 * Element names read by both XML parsers. The text of each item element becomes one list
	 * entry, and the text of the jhs element becomes the check value.
	 */
	private static final String ITEM = "item";
	private static final String TORCH = "jhs";
	/**
	 * Its decimal digits followed by ".omg" form the name of the asset that loadLocalData reads.
	 */
	private static final int DATE = 20130906;
	
	/**
	 * Indexes into each of the five message arrays below. Every array holds its ten texts in this
	 * same order, so a new text needs an entry in all five arrays.
	 */
	private static final byte txt_label_net = 0;
	private static final byte txt_info_net = 1;
	private static final byte txt_label_error = 2;
	private static final byte txt_info_error = 3;
	private static final byte txt_label = 4;
	private static final byte txt_info = 5;
	private static final byte txt_confirm = 6;
	private static final byte txt_retry = 7;
	private static final byte txt_sim_error_label = 8;
	private static final byte txt_sim_error = 9;
	
	/**
	 * The outcome passed from doInBackground to onPostExecute, and later steps may overwrite
	 * earlier ones. For example, NET_PASS from the network test is replaced by NOT_FOUND_FILE when
	 * no list is stored.
	 */
	private int state;
	/**
	 * Package names split from the stored list. It stays null until loadSavedData accepts the
	 * stored data.
	 */
	private String[] dataList;
	private Context mContext;
	/**
	 * Index into the server lists where the next download starts. isTimeChanged sets it to the
	 * last server it reached, so downloadData begins there instead of at 0.
	 */
	private int compass;
	
	/**
	 * Set when the retry button is pressed, so the dismiss listener of the NOT_FOUND_FILE dialog
	 * does not finish the Activity that the new task still uses.
	 */
	private boolean isRetried;
	
	/**
	 * Leaves mContext null and state at NONE, while the methods that read preferences or system
	 * services need the Context constructor.
	 */
	public GvTorchwood() {
		
	}
	
	public GvTorchwood(Context context) {
		mContext	= context;
		state		= NONE;
		compass		= 0;
	}
	
	/**
	 * Korean texts, chosen when the language code equals Locale.KOREA.toString(), which is
	 * "ko_KR".
	 */
	private static final String[] kt_message = {
		"Network Not Available",  
		"네트워크 접속이 원활하지 못하여 실행 정보를 찾지 못하였습니다.\n접속 가능한 Wi-Fi를 찾아서 연결하시거나 3G/4G로 연결하시고 다시 실행해주세요.",
		"Network Error",
		"실행 정보를 찾지 못하였습니다.\n접속 가능한 Wi-Fi를 찾아서 연결하시거나 3G/4G로 연결하시고 다시 실행해주세요.",
		"경고 : 법적 책임 안내",
		"데이터변경 프로그램 실행은 민형사상 책임이 부과될 수 있으니 삭제 후 게임을 이용하세요.",
		"종료",
		"재시도",
		"안내",
		"게임정보를 정상적으로 호출하지 못하였습니다.\n종료 후 다시 실행 하세요.\n*정상적인 게임실행을 위한 확인사항\n  1.[비행모드]설정이 되어 있는 경우는 해당 모드를 해제\n  2.[해외로밍]상태에서는 게임을 구동할 수 없습니다.\n 어플 재실행 후에도 현재 페이지의 오류가 해결되지 않을 경우 게임빌 홈페이지 고객센터 문의하기를 이용해 주시기 바랍니다."
	};
	
	/**
	 * Fallback texts for any language code that getString does not match.
	 */
	private static final String[] en_message = {
		"Network Not Available",  
		"Cannot run the program due to bad network connection.\nPlease find and use available Wi-Fi or 3G/4G connection and try again.",
		"Network Error",
		"Cannot run the program.\nPlease find and use available Wi-Fi or 3G/4G connection and try again.",
		"Warning: Unlawful activity",
		"Modifying program information will result in legal prosecution. Please delete the program and try again.",
		"End",
		"Retry",
		"Notice",
		"Game did not load properly.\nPlease terminate the application and load again.\n*Please check the following:\n  1. Turned OFF [Airplane Mode]\n  2. The game will not load in [Roaming] status.\n Please contact RENTEVO customer contact center if none of the above resolves the problem."
	};

	private static final String[] ja_message = {
		"ネットワークが使用できません。" ,
		"ネットワーク状況がよくないため実行情報を検索出来ませんでした。\n接続可能なWi-Fiを探して接続するか,または3G/4Gに接続してから再度実行してください。",
		"ネットワークエラー",
		"実行情報を検索できませんでした。\n接続可能なWi-Fiを探して接続するか,または3G/4Gに接続してから再度実行してください。",
		"注意",
		"データ及びプログラムの改竄は処罰の対象になる可能性があります。削除後ゲームをご利用ください。",
		"終了",
		"リトライ",
		"エラー",
		"ゲーム情報が読み込めませんでした。\n終了後再度実行してください。\n*確認事項\n1.USIMカードが正常に挿入されているか\n2.[機内モード]が設定されていないか\n3.[海外ローミング]利用状態ではないか\nアプリ再実行後も解決されない場合、ゲームヴィルのユーザー問い合わせをご利用ください。"
	};
	
	private static final String[] rCN_message = {
		"无法连接网络",
		"网络不稳定找不到实行信息。\n请先连接到可用的WIFI或3G/4G网络后，重新运行。",
		"网络错误",
		"找不到实行信息。\n请先连接到可用的WIFI或3G/4G网络后，重新运行。",
		"警告：法律责任",
		"运行修改程序将收到法律起诉。请删除恶意程序后再运行游戏。",
		"结束",
		"重试",
		"通知",
		"游戏未加载成功。\n请结束应用程序重新加载。 \n*请检查一下内容\n 1. 是否正确插入USIM卡\n 2. 关闭飞行模式\n 3. 本游戏无法在漫游状态下使用\n如果检查之后还是无法解决问题，请联系GAMEVIL客服中心。"
	};
	
	private static final String[] rTW_message = {
		"無法連接網絡",
		"網絡不穩定找不到實行信息。\n請先連接到可用的WIFI或3G/4G網路後，再次啟動。",
		"網絡錯誤",
		"找不到實行信息。\n請先連接到可用的WIFI或3G/4G網路後，再次啟動。",
		"警告：法律責任",
		"運行修改程序將收到法律起訴。請刪除惡意程序後再運行遊戲。",
		"結束",
		"重試",
		"通知",
		"遊戲未加載成功。\n請結束應用程序重新加載。\n*請檢查一下內容\n 1. 是否正確插入USIM卡\n 2. 關閉飛行模式\n 3. 本遊戲無法在漫游狀態下使用\n 如果檢查之後還是無法解決問題，請聯繫GAMEVIL客服中心。"
	};
	
	/**
	 * Picks the array by comparing GvUtils.getLanguageCode() with the toString of four locales.
	 * For example, "ja_JP" selects ja_message and "zh_TW" selects rTW_message, while a bare "ko"
	 * falls through to English. flag must be one of the txt_* indexes 0 to 9, or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getString(byte flag) {
		String result = "";
		
		if(GvUtils.getLanguageCode().equals(Locale.KOREA.toString())) 
			result = kt_message[flag];
		else if(GvUtils.getLanguageCode().equals(Locale.JAPAN.toString()))
			result = ja_message[flag];
		else if(GvUtils.getLanguageCode().equals(Locale.PRC.toString()))
			result = rCN_message[flag];
		else if(GvUtils.getLanguageCode().equals(Locale.TAIWAN.toString()))
			result = rTW_message[flag];
		else 
			result = en_message[flag];
		
		return result;
	}
	
	/*
	 * xml data file download
	 * */
	private void downloadData() {
		// Starts at compass, so servers that isTimeChanged could not reach are skipped. The loop
		// covers indexes up to 4 of GvSecureStatic.loadstar.
		int i			=	compass;
		
		StringBuffer bufferString 	= new StringBuffer();
		// Holds the jhs text, and stays "0" when a response has no jhs element.
		String dataToCheck 			= "0";

		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		int event 			= 0;
		int itemCount 		= 0;
		boolean isItem 		= false;
		boolean isCheck 	= false;
		
		SharedPreferences prefs 			= GvDataManager.shared().getSharedPreference(mContext, GvDataManager.PREFS_TORCHWOOD);
        SharedPreferences.Editor editor 	= GvDataManager.shared().getSharedPreferenceEditor(mContext, GvDataManager.PREFS_TORCHWOOD);
        
		// Tries one server per pass and stops at the first that yields two or more items.
		while (i < 5) {
			String url_str = GvSecurity.getNetAlive(GvSecureStatic.loadstar[i]);
			
			conn = getConnectionEm(url_str);
			
			if (conn != null) {
				try {
					// Clears text left from a previous server, so part of a failed response does
					// not mix into the next one.
					if (bufferString != null) bufferString.delete(0, bufferString.length());
					dataToCheck = "0";
					
					factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					parser = factory.newPullParser();
					is = conn.getInputStream();
					parser.setInput(is, "utf-8");
					
					itemCount = 0;
					
					event = parser.getEventType();
					
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_DOCUMENT:
						case XmlPullParser.END_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							parser.getAttributeCount();
							
							// Each flag marks that the next TEXT event belongs to an item or a jhs
							// element, and it is cleared once that text is consumed.
							if (parser.getName().equals(ITEM)) {
								isItem = true;
							} else if (parser.getName().equals(TORCH)) {
								isCheck = true;
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						case XmlPullParser.TEXT:
							if (isItem) {
								isItem = false;
								
								// Joins entries with ';', so items "a", "b" and "c" give "a;b;c",
								// which loadSavedData later splits back.
								if (itemCount == 0)
									bufferString.append(parser.getText());
								else
									bufferString.append(";").append(parser.getText());
								itemCount = itemCount + 1;
							} else if (isCheck) {
								isCheck = false;
								dataToCheck = parser.getText();
							}
							break;
						}
						
						event = parser.next();
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					
					if (is != null) {
						try {
							is.close();
							is = null;
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					
					if (conn != null)
						conn.disconnect();
					
					i = i + 1;
					continue;
				}  catch (Exception e) {
					e.printStackTrace();
					
					if (is != null) {
						try {
							is.close();
							is = null;
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					
					if (conn != null)
						conn.disconnect();
					
					i = i + 1;
					continue;
				}
				
				// Fewer than two items, such as a single item, is treated as an unusable list, and
				// the next server is tried. With two or more items the loop breaks with i below 5.
				if (itemCount < 2) {
					if (is != null) {
						try {
							is.close();
							is = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if (conn != null)
						conn.disconnect();
					
					i = i + 1;
					continue;
				} else {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if (conn != null)
						conn.disconnect();
					
					break;
				}
			} else {
				i = i + 1;
				continue;
			}
		}
		
		// If every server failed, the buffer is emptied, its encoding is empty, and dataToCheck
		// is "0". The length checks below reject this case.
		if (i >= 5) {
			bufferString.delete(0, bufferString.length());
			dataToCheck = "0";
		}
		String _data_ = Base64Nexus2.encode(bufferString.toString().getBytes());
		String _torch_ = Base64Nexus2.encode(dataToCheck.getBytes());
		
		// When the profile reports OPT_CIH_NETCHECK_PASS disabled, short results set both values
		// to null. putString with null removes the stored keys, so loadSavedData then reports
		// NOT_FOUND_FILE.
		if(GvProfileData.isDisabled(GvProfileData.OPT_CIH_NETCHECK_PASS)) {
			if(_data_ == null || _data_.length() < 10 || dataToCheck == null || dataToCheck.length() < 10) {
				_data_ = null;
				_torch_ = null;
				resetSaveTime();
			}
		} else {
			// Otherwise short results keep any list already stored, seed it from the asset only
			// when none exists, and clear the stamp so the next run downloads again.
			if (_data_ == null || _data_.length() < 20 || _torch_ == null || _torch_.length() < 10) {
				if (prefs.getString("taskData", null) == null) {
					loadLocalData();
				}
				
				resetSaveTime();
				return;
			}
		}
		
		// Stores the encoded list and check value that loadSavedData later compares.
		editor.putString("taskData", _data_);
		editor.putString("task", _torch_);
		editor.commit();
	}
	
	/**
	 * Opens the URL that GvSecurity.getIMEISV builds from the given string and returns it only for
	 * HTTP 200, 202 or 206. Any other code, or a URL or I/O error, disconnects and returns null.
	 * getResponseCode already sends the request, so callers read the body directly. Timeouts are
	 * 10 s to connect and 20 s to read.
	 */
	private HttpURLConnection getConnection(String url) {
		HttpURLConnection conn = null;
		
		try {
			URL url1 = new URL(GvSecurity.getIMEISV(url));
			conn = (HttpURLConnection) url1.openConnection();
			
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			
			int httpCode = conn.getResponseCode();
			
			if (httpCode != HttpURLConnection.HTTP_ACCEPTED
					&& httpCode != HttpURLConnection.HTTP_OK
					&& httpCode != HttpURLConnection.HTTP_PARTIAL) {
				if (conn != null)
					conn.disconnect();
				
				conn = null;
			}
		} catch (MalformedURLException e) {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
			e.printStackTrace();
		} catch (IOException e) {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
			e.printStackTrace();
		}
		
		return conn;
	}

	/**
	 * Same as getConnection, except that GvProfileData.getCihEmbers() is appended to the built URL
	 * before it is opened.
	 */
	private HttpURLConnection getConnectionEm(String url) {
		HttpURLConnection conn = null;
		
		try {
			url = GvSecurity.getIMEISV(url)+ GvProfileData.getCihEmbers();
			
			URL url1 = new URL(url);
			conn = (HttpURLConnection) url1.openConnection();
			
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			
			int httpCode = conn.getResponseCode();
			
			if (httpCode != HttpURLConnection.HTTP_ACCEPTED
					&& httpCode != HttpURLConnection.HTTP_OK
					&& httpCode != HttpURLConnection.HTTP_PARTIAL) {
				if (conn != null)
					conn.disconnect();
				
				conn = null;
			}
		} catch (MalformedURLException e) {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
			e.printStackTrace();
		} catch (IOException e) {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
			e.printStackTrace();
		}
		
		return conn;
	}
	
	/**
	 * Asks the data servers in order 0 to 4 and answers from the first one that responds. It
	 * returns true, and saves the new stamp, when the server's stamp differs from the stored
	 * xmlDataModifed value or none is stored, and false when they match. A read error also gives
	 * true, as does finding no reachable server, so a download is tried whenever the stamp cannot
	 * be confirmed.
	 */
	private boolean isTimeChanged() {
		int i = 0;
		InputStream is = null;
		SharedPreferences prefs = GvDataManager.shared().getSharedPreference(mContext, GvDataManager.PREFS_TORCHWOOD);
		
		while (i < 5) {
			byte[] ret;
			String mServerData = null;
			String mClientData = null;
			
			HttpURLConnection conn = getConnection(GvSecurity.getNetAlive(GvSecureStatic.data[i]));
			
			if (conn != null) {
				try {
					is = conn.getInputStream();
					// Reads a single chunk of at most 64 bytes. A shorter read leaves zero bytes
					// at the end, which become NUL characters that trim removes before the
					// compare.
					ret = new byte[64];
					is.read(ret);
					mServerData = new String(ret);
					
					if (mServerData != null) {
						mServerData = mServerData.trim();
						mClientData = prefs.getString("xmlDataModifed", null);
						
						if (mClientData == null || !mServerData.equals(mClientData)) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("xmlDataModifed", mServerData);
							editor.commit();
							
							return true;
						}
						
						return false;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return true;
				} finally {
				    // Runs on every return from this block, so compass records the server that
				    // answered and downloadData starts there.
				    compass = i;
        
				    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
			
					if (conn != null) 
						conn.disconnect();
				}
				
				i = i + 1;
				continue;
			} else {
				i = i + 1;
				continue;
			}
		}
		
		return true;
	}
	
	/**
	 * Fills the stored list from the bundled asset. It reads the whole file, decodes it with
	 * Base64Nexus2.decode and parses the same item and jhs elements as downloadData. The result is
	 * stored even when parsing fails or the asset is missing, so the keys then hold the encoded
	 * empty list and the encoded "0".
	 */
	private void loadLocalData() {
		StringBuffer bufferString = new StringBuffer();
		String data = "0";
		
		InputStream is = null;
		
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		
		boolean isItem = false;
		boolean isCheck = false;
		int event = 0;
		int itemCount = 0;
        
        SharedPreferences.Editor editor = GvDataManager.shared().getSharedPreferenceEditor(mContext, GvDataManager.PREFS_TORCHWOOD);
		
		try {         
            if (bufferString != null) bufferString.delete(0, bufferString.length());
            
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            is = mContext.getAssets().open(DATE+".omg");
            
            // 스트림으로부터 문자열을 바이트 단위로 읽어온다. 
            int read;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            while ((read = is.read(buffer)) != -1) {              
                os.write(buffer, 0, read);      
            }
            
            // Base64로 인코딩된 내용을 디코딩
            String encString = new String(os.toByteArray());
            byte[] decData = Base64Nexus2.decode(encString);
            
            InputStream decStream = new ByteArrayInputStream(decData);
            
            parser.setInput(decStream, "utf-8");
            
            event = parser.getEventType();
            
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_DOCUMENT:
                case XmlPullParser.END_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    parser.getAttributeCount();
                    
                    if (parser.getName().equals(ITEM)) {
                        isItem = true;
                    } else if (parser.getName().equals(TORCH)) {
                        isCheck = true;
                    }
                    break;
                    
                case XmlPullParser.END_TAG:
                    break;
                    
                case XmlPullParser.TEXT:
                    if (isItem) {
                        isItem = false;
                        if (itemCount == 0)
                            bufferString.append(parser.getText());
                        else
                            bufferString.append(";").append(parser.getText());
                        itemCount = itemCount + 1;
                    } else if (isCheck) {
                        isCheck = false;
                        data = parser.getText();
                    }
                    break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            // a missing asset leaves the defaults to be stored
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String _data_ = Base64Nexus2.encode(bufferString.toString().getBytes());
        String _check_ = Base64Nexus2.encode(data.getBytes());
		
		editor.putString("taskData", _data_);
		editor.putString("task", _check_);
		editor.commit();
    }
	
	/**
	 * Nulls each entry and then the array itself. loadSavedData calls it before it replaces the
	 * list.
	 */
	private void releaseDataList() {
		if (dataList != null) {
			int len = dataList.length;
			int i = 0;
			
			while (i < len) {
				dataList[i] = null;
				i = i + 1;
			}
		}
		dataList = null;
	}
	
	/**
	 * Removes the saved stamp, so the next isTimeChanged call returns true and a download is
	 * forced.
	 */
	private void resetSaveTime() {
		SharedPreferences.Editor editor = GvDataManager.shared().getSharedPreferenceEditor(mContext, GvDataManager.PREFS_TORCHWOOD);
		editor.putString("xmlDataModifed", null);
		editor.commit();
	}
	
	/**
	 * Loads the verified list, then sets state to CHECKED and returns at the first match between
	 * an entry and either a package of a running process or the top-activity package of up to 20
	 * running tasks. With no match, state keeps its value. When no list was loaded, state becomes
	 * NOT_FOUND_FILE unless loadSavedData already set CHECKED for data that failed verification.
	 */
	public void checkTasks() {
		loadSavedData();
		
		if (dataList != null) {
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			
			List<RunningAppProcessInfo> infoAppList = am.getRunningAppProcesses(); 
			
			int processIndex = 0;
			int processCount = infoAppList.size();
			
			while (processIndex < processCount) {
				int packageIndex = 0;
				int packageCount;
				
				RunningAppProcessInfo ap = infoAppList.get(processIndex);
				// A process can host several packages, so each of them is compared with every list
				// entry.
				packageCount = ap.pkgList.length;
				
				while (packageIndex < packageCount) {
					
					if (ap.pkgList[packageIndex] != null) {
						int listIndex = 0;
						int listCount = dataList.length;
						
						while (listIndex < listCount) {
							if (ap.pkgList[packageIndex].equals(dataList[listIndex])) {
								state = CHECKED;
								return;
							}
							
							listIndex = listIndex + 1;
						}
					}
					
					packageIndex = packageIndex + 1;
				}
				
				processIndex = processIndex + 1;
			}
		
      		// A second pass over running tasks compares only the package of each task's top
      		// activity.
      		List<RunningTaskInfo> taskList = am.getRunningTasks(20);
      
      		int task_size = taskList.size();
      
      		for (int i = 0; i < task_size; i++) {
      			RunningTaskInfo task = taskList.get(i);
      			
      			String temp = task.topActivity.getPackageName();
      
      			if (dataList != null) {
      
      				for (int j = 0; j < dataList.length; j++) {
      
      					if (temp.equals(dataList[j])) {
      						state = CHECKED;
      						return;
      					}
      				}
      			}
      		}
      		
		} else if (state != CHECKED) {
			state = NOT_FOUND_FILE;
		}
	}
	
	/**
	 * Runs off the UI thread, and androids[0] selects the mode. "froyo" sets NET_PASS, "jellybeen"
	 * skips isTimeChanged and downloadData so only the stored list is checked, and any other value
	 * checks the stamp and downloads when it changed. When GvProfileData.isNeedToCheckSIM() is
	 * true and the SIM serial is "0", only NO_SIM is set and nothing else runs.
	 */
	@Override
	protected String doInBackground(String... androids) {
		if (GvProfileData.isNeedToCheckSIM() && GvUtils.getSimSerialNumber(mContext).equals("0")) {
			state = NO_SIM;
		} else {
			// A negative result still lets the checks run. It only sets NET_PASS, which checkTasks
			// may replace.
			if (GvUtils.isNetAvailable(mContext) < 0) {
				state = NET_PASS;
			}
			
			if (androids[0].equals("froyo")) state = NET_PASS;
			
			if (!androids[0].equals("jellybeen"))
				if (isTimeChanged())
					downloadData();
			
			checkTasks();
		}

		return "Data";
	}
	
	/**
	 * Public variant of isTimeChanged for a single URL. Unlike that method, it returns false on
	 * errors.
	 */
	public boolean isXmlModified(String strUrl) {
        SharedPreferences prefs = GvDataManager.shared().getSharedPreference(mContext, GvDataManager.PREFS_TORCHWOOD);

		byte[] ret;
		String mServerData = null;
		String mClientData = null;
        
		InputStream is = null;
		try {
			URL url = new URL(strUrl);
			is = url.openStream();
		
			ret = new byte[64];
			is.read(ret);
			
			mServerData = new String(ret);
			
			if (mServerData != null) {
				mServerData = mServerData.trim();
				mClientData = prefs.getString("xmlDataModifed", null);
				
				// Same trimmed 64-byte compare as isTimeChanged, but a matching stamp falls
				// through to false.
				if (mClientData == null || !mServerData.equals(mClientData)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("xmlDataModifed", mServerData);
					editor.commit();
					return true;
				}
			}
		} catch (MalformedURLException e) { 
            e.printStackTrace(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return false; 
	}
	
	/**
	 * Decodes both stored values and accepts the list only when the decoded check value equals
	 * Base64Nexus2.calcMD5 of the decoded list. The list is then split on ';', so "a;b" gives two
	 * entries. A decode failure or a mismatch clears the stamp and sets CHECKED, while missing
	 * keys clear the stamp and set NOT_FOUND_FILE. In both failure cases dataList keeps its
	 * previous value.
	 */
	public void loadSavedData() {
        SharedPreferences prefs = GvDataManager.shared().getSharedPreference(mContext, GvDataManager.PREFS_TORCHWOOD);
   		String sData = prefs.getString("taskData", null);
   		String sCheck = prefs.getString("task", null);
   		
		if (sData != null && sCheck != null) {
			String timebuf = null;
			String data = null;
			String checkdata = null;
			
			try {
				data = new String(Base64Nexus2.decode(sData));
				checkdata = new String(Base64Nexus2.decode(sCheck));
				
				timebuf = Base64Nexus2.calcMD5(data);
			} catch (Exception e) {
				resetSaveTime();
				state = CHECKED;
			}
			
			if (checkdata == null || !checkdata.equals(timebuf)) {
				resetSaveTime();
				state = CHECKED;
			} else {
				releaseDataList();
				
				dataList = data.split(";");
			}
		} else {
			resetSaveTime();
			state = NOT_FOUND_FILE;
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// Clears the shared flag before any dialog, whatever the state.
		GvActivity.pend = false;
		
		AlertDialog dialog = null;
		
		if (state == NET_UNAVAILABLE) {
			dialog = new AlertDialog.Builder(mContext).setTitle(getString(txt_label_net))
					.setMessage(getString(txt_info_net))
					.setPositiveButton(getString(txt_confirm),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((Activity)mContext).finish();
						}
					}).create();
			
			dialog.setCancelable(false);
			
			dialog.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					((Activity)mContext).finish();
				}
			});
			dialog.show();
		} else if (state == NOT_FOUND_FILE) {
			isRetried = false;
			
			dialog = new AlertDialog.Builder(mContext).setTitle(getString(txt_label_error))
					.setMessage(getString(txt_info_error))
					.setPositiveButton(getString(txt_retry),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							isRetried = true;
							// Starts a new task with "froyo", which repeats the stamp check,
							// download and package scan. The button press also dismisses this
							// dialog, and isRetried keeps that dismissal from finishing the
							// Activity.
							new GvTorchwood(mContext).execute("froyo");
						}
					})
					.setNegativeButton(getString(txt_confirm),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((Activity)mContext).finish();
						}
					})
					.create();
			
			dialog.setCancelable(false);
			dialog.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface arg0) {
					if (!isRetried)
						((Activity)mContext).finish();
				}
			});
			dialog.show();
		} else if (state == NO_SIM) {
			dialog = new AlertDialog.Builder(mContext).setTitle(getString(txt_sim_error_label))
					.setMessage(getString(txt_sim_error))
					.setPositiveButton(getString(txt_confirm),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((Activity)mContext).finish();
						}
					}).create();
			
			dialog.setCancelable(false);
			
			dialog.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					((Activity)mContext).finish();
				}
			});
			dialog.show();
		} else if (state == CHECKED) {
			dialog = new AlertDialog.Builder(mContext).setTitle(getString(txt_label))
					.setMessage(getString(txt_info))
					.setPositiveButton(getString(txt_confirm),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((Activity)mContext).finish();
						}
					}).create();
			
			dialog.setCancelable(false);
			
			dialog.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					((Activity)mContext).finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Drops the loaded list, and the next checkTasks call reloads it from preferences.
	 */
	public void releaseAll() {
		releaseDataList();
	}
}
