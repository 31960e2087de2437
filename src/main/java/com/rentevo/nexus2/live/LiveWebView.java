package com.rentevo.nexus2.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.rentevo.punchhero.glo.R;

public class LiveWebView extends WebView {
	Context mContext;
	private Handler mHandler = new Handler();
	private RentevoLiveProgressDialog dialog;
	/**
	 * Becomes false when a page starts loading and true when it finishes or the error page is
	 * shown.
	 */
	public boolean isPageFinished ;
	/**
	 * Set by shouldOverrideUrlLoading when the last navigation went to a URL containing the login
	 * address. While it is set, category changes reported by the page are ignored.
	 */
	private boolean isLoginDialogue;
	
	String error = "<html><body> <table height='100%' width='100%'><tr><td valign='middle' align='center'><img src = 'live_sorry_img.png' /></td></tr></table></body></html>";

	public LiveWebView(Context context) {
		super(context);
		mContext = context;
		setWebViewClient();
	}

	public LiveWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setWebViewClient();
	}

	
	/**
	 * 
	 * LiveWebView 에서 오류가 발생하였을 때 로드되는 에러 페이지입니다.
	 * 
	 */
	private void goErrorPage() {
		isPageFinished = true;
		// The asset folder is the base URL, so the relative image path in the error HTML resolves.
		loadDataWithBaseURL("file:///android_asset/", error, "text/html", "utf-8", null);
	}

	/**
	 * 
	 * 원하는 카테고리로 바로 이동하는 메소드입니다.
	 */
	public void loadCategoryUrl(int _category) {
		
		System.out.println("+-------------------------------");
		System.out.println("|	loadCategoryUrl(int _category)	 " + _category);
		System.out.println("+-------------------------------");
		
		// Only categories 1 to 4 call the page's web_location; any other value does nothing.
		switch (_category) {
		case 1:
			loadUrl("javascript:web_location(1)");
			break;
		case 2:
			loadUrl("javascript:web_location(2)");
			break;
		case 3:
			loadUrl("javascript:web_location(3)");
			break;
		case 4:
			loadUrl("javascript:web_location(4)");
			break;
		}
	}

	
	RentevoLive.RentevoLiveEventListener eventListener;

	/**
	 * Events are dropped while no listener is set.
	 */
	public void sendEvent(int event) {
		if(eventListener != null)
			eventListener.onEvent(event);
	}

	public void setEventListener(RentevoLive.RentevoLiveEventListener eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Page script calls these methods through the name "liveapp", so the names must match what the
	 * pages call. Calls arrive off the UI thread, which is why methods that touch the view or
	 * activity post to mHandler.
	 */
	final class LiveJavaScriptInterface {

		/**
		 * 
		 * 로그인 화면에서 호출됩니다. 로그인 성공 시 로그인 정보를 게임에 전달합니다.
		 */
		public void web_container_login_only(String _profileImgUrl, String _nickName, String _id, String _token) {
			RentevoLive.shared().hideLoginDialogue();
			RentevoLive.shared()
					.setLoginString(_id, _token, _nickName, _profileImgUrl);
			sendEvent(32);
			RentevoLive.shared().showWelcomBack(_id);
		}

		/**
		 * 
		 * 추가 정보 입력 화면에서 호출됩니다. 로그인 성공 시 로그인 정보를 게임에 전달합니다.(추가 정보 입력 여부와 관계 없이)
		 */
		public void web_container(String _profileImgUrl, String _nickName, String _id, String _token) {
			RentevoLive.shared().hideLoginDialogue();
			RentevoLive.shared()
					.setLoginString(_id, _token, _nickName, _profileImgUrl);
			RentevoLive.shared().openRentevoLive(_profileImgUrl);
			sendEvent(32);
		}

		/**
		 * 
		 * 회원 가입 완료 시 호출됩니다. 회원 가입한 ID, 패스워드, Nick Name을 게임에 전달합니다.
		 */

		public void web_register(String nickname, String email, String pw) {
			RentevoLive.shared().hideLoginDialogue();

			RentevoLive.shared().setRegisterString(email, pw, nickname);
			sendEvent(1);
		}

		/**
		 * 
		 * 탈퇴 로직 후 호출됩니다.
		 */
		public void web_container_logout() {
			RentevoLive.shared().setLoginString(null, null, null, null);
			// The cast fails when mContext is not a RentevoLiveActivity, and the close is then
			// silently skipped.
			try {
				((RentevoLiveActivity) mContext).logoutAndcloseLive();
			} catch (Exception e) {

			}

		}

		/**
		 * 
		 * 폰블럭 조회 완료 시 호출됩니다.
		 */
		public void web_phonebook_success() {
			RentevoLive.shared().phonebookUploadSuccess();
			sendEvent(32);
		}

		/**
		 * 
		 * 닉네임 중복 확인 로직 도중 호출되며, 닉네임 중복 시 error가 true로 리턴됩니다. 닉네임 중복조회 완료 후
		 * error가 true일 경우 웹 자체적으로 메시지가 나오고입력 화면으로 돌아오게 됩니다.
		 */

		public void web_change_str(String _nicName) {
			RentevoLive.shared().setLoginString(_nicName);
		}

		/**
		 * 
		 * 로그인/회원가입창에서 Cancel/Sign-in Btn Click, 회원 정보 입력 화면에서 Later Btn
		 * Click
		 */
		public void login_container_close() {
			RentevoLive.shared().hideLoginDialogue();
			sendEvent(-2);
		}

		/**
		 * 
		 * 폰블럭 조회 후 성공/취소버튼 클릭 시
		 */
		public void web_container_close() {
			mHandler.post(new Runnable() {
				public void run() {
					try {
						((RentevoLiveActivity) mContext).closeLive();
					} catch (Exception e) {

					}
				}
			});
		}

		/**
		 * 
		 * 어플리케이션 에러가 났을 때 호출됩니다. 폰의 기본브라우저를 띄우지 않고, 공통적으로 에러 메시지를 웹뷰로 띄웁니다.
		 */
		public void app_error_page() {
			mHandler.post(new Runnable() {
				public void run() {
					goErrorPage();
				}
			});
		}

		/**
		 * 
		 * 웹에서 외부로 링크이동이 필요할 때 해당 함수로 이동 가능한 링크가 들어옵니다. 플레이 스토어 혹은 웹사이트로 이동시켜주시면 됩니다.
		 */
		public void external_link_url(String packageName) {
			try {
				// The component, selector and flags carried by the URI are cleared, so it resolves
				// as a plain browsable view of the link.
				Intent intent = Intent.parseUri(packageName, 0);
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				intent.setFlags(0);
				// An unparsable URI or a link no app can open throws; it is printed and dropped.
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * 
		 * 메뉴 탭이 클릭되었을 때 해당 탭의 index 값이 세팅됩니다. 현재 뷰에 해당하는 Tab을 계산 하는데 필요합니다.
		 * 
		 */
		public void web_current_category(int i) {
			if(isLoginDialogue)
				return;
			try {
				((RentevoLiveActivity) mContext).changeCategory(i, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * POST 방식으로 주소록을 가져간다.
		 */
		public void web_request_phone_book_list(final String url) {
			String pb = null;
			try {
				// A failure reading or encrypting the phone book leaves pb null. It is then
				// replaced by a single space, so a body is still posted.
				pb = "p_book="+RentevoLive.shared().encrypt(FriendDataManager.shared(mContext).getPhonebookStringOnly());
			} catch (Exception e) {

			}
			if (pb == null)
				pb = " ";
			final String postData = pb;
			mHandler.post(new Runnable() {
				public void run() {
					// url is relative to LIVE_HOME_URL. getBytes uses the platform default
					// charset, which is UTF-8 on Android.
					postUrl(LiveNet.LIVE_HOME_URL + url, postData.getBytes());
				}
			});
		}

		/**
		 * 
		 * 로딩 다이얼로그를 닫습니다.
		 */
		public void hideLoadingDialog() {
			
			System.out.println("+-------------------------------");
			System.out.println("|	hideLoadingDialog	 ");
			System.out.println("+-------------------------------");
			
			mHandler.post(new Runnable() {
				public void run() {
					if (dialog != null) {
						try {
							dialog.cancel();

						} catch (Exception e) {

						}
					}
				}
			});
		}

		/**
		 * This one-argument form only opens the view. It stores no login and sends no event.
		 */
		public void web_container(String _nickName) {
			RentevoLive.shared().hideLoginDialogue();
			RentevoLive.shared().openRentevoLive(_nickName);
		}
	}

	boolean setWebViewClient() {
		// A single dialog is reused. It is shown on every page start and cancelled on page finish
		// or by hideLoadingDialog.
		dialog = new RentevoLiveProgressDialog(mContext);

		this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus(View.FOCUS_DOWN);
		this.setBackgroundColor(Color.TRANSPARENT);

		WebSettings ws = this.getSettings();
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);
		ws.setBuiltInZoomControls(false);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

		this.addJavascriptInterface(new LiveJavaScriptInterface(), "liveapp");

		// Focus is requested on touch so fields in the page can take keyboard input. Returning
		// false lets the WebView still handle the touch.
		this.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!view.hasFocus()) {
						view.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		this.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				if(dialog != null){
					try{
						dialog.cancel();	
					} catch(Exception e){
					}
				}
				isPageFinished = true;
			};
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(dialog != null){
					try{
						// Cancelable, so the user can dismiss the spinner without waiting for the
						// page.
						dialog.setCancelable(true);
						dialog.show();
					} catch(Exception e){	
					}
				}
				isPageFinished = false;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A network error shows a toast and then replaces the content with the local error
				// page.
				Toast.makeText(mContext, R.string.live_info_net,
						Toast.LENGTH_SHORT).show();
				goErrorPage();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				System.out.println("+-------------------------------");
				System.out.println("|	shouldOverrideUrlLoading : url:  "+ url);
				System.out.println("+-------------------------------");
			
				if(url.contains(LiveNet.LIVE_LOGIN_URL)){
					isLoginDialogue = true;
				} else {
					isLoginDialogue = false;
				}
				
				// only the portal's own pages are loaded here, beside the bridge; other sites open outside
				if (!Uri.parse(LiveNet.LIVE_HOME_URL).getHost().equals(Uri.parse(url).getHost())) {
					new LiveJavaScriptInterface().external_link_url(url);
					return true;
				}
				// Loading here and returning true keeps the portal's navigation inside this view.
				loadUrl(url);
				return true;
			}
			
		});

		this.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				// Returning true means the app shows the dialog itself. Both OK and cancel confirm
				// the result so the page script can continue.
				try {
					new AlertDialog.Builder(view.getContext())
							.setTitle(R.string.live_close_title)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok,
									new AlertDialog.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											result.confirm();
										}
									}).setCancelable(true)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									result.confirm();
								}
							}).create().show();
				} catch (Exception e) {

				}
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {

				// OK confirms and Cancel or back cancels, so the page's confirm() returns true or
				// false.
				try {
					new AlertDialog.Builder(view.getContext())
							.setTitle(R.string.live_close_title)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok,
									new AlertDialog.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											result.confirm();
										}
									})
							.setNegativeButton(android.R.string.cancel,
									new AlertDialog.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											result.cancel();
										}
									})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									result.cancel();
								}
							}).create().show();

				} catch (Exception e) {

				}
				return true;
			}

			// These overloads are not public WebChromeClient API. Older WebView versions find them
			// by name, so the signatures must stay exactly as they are.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {

				openFileChooser(uploadMsg, "");

			}

			public void openFileChooser(ValueCallback<Uri> mUploadMessage,
					String acceptType) {

				// Stored where the hosting activity can reach it when the chooser returns with
				// FILECHOOSER_RESULTCODE. acceptType is ignored and only images are offered.
				RentevoLiveActivity.mUploadMessage = mUploadMessage;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");

				((Activity) mContext).startActivityForResult(
						Intent.createChooser(i, "Image Browser"), RentevoLiveActivity.FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> mUploadMessage,
					String acceptType, String capture) {

				RentevoLiveActivity.mUploadMessage = mUploadMessage;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);

				i.setType("image/*");

				((Activity) mContext).startActivityForResult(
						Intent.createChooser(i, "Image Browser"), RentevoLiveActivity.FILECHOOSER_RESULTCODE);

			}

		});

		return true;
	}

}
