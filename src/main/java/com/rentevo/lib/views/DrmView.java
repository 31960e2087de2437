/*
 * Builds a full-screen white agreement screen that shows two documents in embedded web views, each
 * with a spinner and a check box, plus an accept button strip and a hidden yes/no message panel.
 * The constructor assembles every child view but leaves the screen invisible, and init must then
 * be called to load both remote pages and set the version label. Each web view swaps to a bundled
 * asset page when loading reports an error, when a remote page has not finished within ten
 * seconds, or when the page's script calls app_error_page. Both check buttons update the shared
 * checkCount field, and it decides whether the accept button is covered by its disabled twin.
 */
package com.rentevo.lib.views;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentevo.lib.GvDrmActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.profile.GvProfileSender;
import com.rentevo.lib.utils.GvUtils;

public class DrmView extends android.widget.FrameLayout {
	/**
	 * Remote pages for the first and second web view; loadAuthPage appends the same profile query
	 * string to each.
	 */
	private static final String	URL1					= "http://live.vendor.example/auth_term.php";
	private static final String	URL2					= "http://live.vendor.example/auth_privacy.php";

	/**
	 * View ids passed to setId; the two web view values, 110 and 111, also choose which spinner a
	 * DrmWebView toggles and which bundled page it falls back to.
	 */
	public static int			CERTIFIY_MAIN_LAYOUT	= 100;
	public static int			CERTIFIY_SELECT_LAYOUT	= 101;
	public static int			CERTIFIY_MESSAGE_OK_LAYOUT	= 102;
	public static int			CERTIFIY_MESSAGE_YES_NO_LAYOUT	= 103;
	public static int			CERTIFIY_MESSAGE_INFO_TEXT_VIEW	= 105;
	public static int			CERTIFIY_MESSAGE_SMS_TEXT_VIEW	= 106;
	public static int			CERTIFIY_SUB_LAYOUT_1	= 107;
	public static int			CERTIFIY_SUB_LAYOUT_2	= 108;
	public static int			CERTIFIY_BUTTOM_LAYOUT	= 109;
	public static int			CERTIFIY_WEBVIEW1		= 110;
	public static int			CERTIFIY_WEBVIEW2		= 111;

	/**
	 * One spinner per web view, created in getCertifiSelectLayout, so showPrograss and
	 * hidePrograss rely on that method having built both sections.
	 */
	private ProgressBar			prograss1, prograss2;
	private DrmWebView			webView1, webView2;
	private TextView			version;


	/**
	 * Timeout runnables are posted here and run on the looper of the thread that constructed this
	 * view.
	 */
	private final Handler		mHandler				= new Handler();
	/**
	 * Dip sizes set by getDrmBaseView from the rotation; webViewHeight is read when sizing each
	 * web view frame, so getDrmBaseView has to run before getCertifiSelectLayout.
	 */
	int							webViewWith, webViewHeight;
	int							rotation;
	int							rentevoInternalAccount;
	/**
	 * Count of check buttons currently selected, kept in 0..2 by the toggle logic in each check
	 * listener.
	 */
	int							checkCount;
	/**
	 * The disabled button is placed over the real accept button with the same layout and catches
	 * taps until both boxes are checked.
	 */
	ImageButton					certiButtonYes;
	ImageButton					certiButtonYesDisable;

	/**
	 * _rotation is expected to be a Surface.ROTATION_* value; it picks the landscape or portrait
	 * size in getDrmBaseView.
	 */
	public DrmView(Context context, int _rotation) {
		super(context);
		rotation = _rotation;
		checkCount = 0;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		setLayoutParams(params);
		setId(CERTIFIY_MAIN_LAYOUT);

		// Starts invisible, and this class never makes itself visible.
		setVisibility(View.INVISIBLE);
		// A clickable, focusable full-screen view consumes touches, so views beneath it do not
		// receive them.
		setClickable(true);
		setFocusableInTouchMode(true);
		setPadding(0, 0, 0, 0);
		setBackgroundColor(0xffffffff);

		ImageView logoimageView = new ImageView(context);
		FrameLayout.LayoutParams logoLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, getPxFromDip(76));
		logoimageView.setLayoutParams(logoLayout);
		logoimageView.setBackgroundDrawable(GvDataManager.shared().getDrawable(
				"auth_bg"));

		ImageView logoTextView = new ImageView(context);
		FrameLayout.LayoutParams logoTextLayout = new FrameLayout.LayoutParams(
				getPxFromDip(186), getPxFromDip(66));
		logoTextLayout.gravity = Gravity.TOP | Gravity.LEFT;
		logoTextLayout.topMargin = getPxFromDip(8);
		logoTextLayout.leftMargin = getPxFromDip(20);
		logoTextView.setLayoutParams(logoTextLayout);
		logoTextView.setImageDrawable(GvDataManager.shared().getDrawable(
				"rentevo_logo"));

		// In a FrameLayout later children draw on top, so the yes/no panel added first lies under
		// the agreement sections, button strip, logo images and version label.
		setSmsMessageView(context);
		setDrmView2(context);

		addView(logoimageView);
		addView(logoTextView);
		
		version = new TextView(context);
		// Placeholder text; init replaces it with a label naming the server type.
		version.setText("V9");
		version.setTextSize(7);
		version.setTextColor(0xff444444);
		FrameLayout.LayoutParams verLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		verLayout.gravity = Gravity.BOTTOM | Gravity.LEFT;
		version.setLayoutParams(verLayout);
		
		addView(version);
	}

	/**
	 * Inner class so it can use the outer handler and the showPrograss/hidePrograss methods;
	 * layoutId must be set to CERTIFIY_WEBVIEW1 or CERTIFIY_WEBVIEW2 before any page loads,
	 * because spinners and fallback pages key off it.
	 */
	public class DrmWebView extends WebView {
		public boolean		isLoadComplet;
		public boolean		isTimeOut;
		private boolean		isLoginDialogue;
		public int			layoutId;
		Context				mContext;
		/**
		 * Milliseconds a remote page may take before the bundled page replaces it.
		 */
		private final static int TIMEOUT = 10000;

		public DrmWebView(Context context) {
			super(context);
			mContext = context;
			setWebViewClient();
		}

		public DrmWebView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mContext = context;
			setWebViewClient();
		}

		/**
		 * For the first view the corporation code picks the terms page: 1 gives the first file,
		 * any other code the second. For the second view membership code 2 gives the full page, 3
		 * its own page, and 1 or any other value the lite page; for example code 0 loads
		 * auth_privacy_lite.html.
		 */
		private void goToLocalPage() {
			if (layoutId == CERTIFIY_WEBVIEW1) {
				int loginType = GvProfileData.getCorporationCode();
				if (loginType == 1) {
					loadUrl("file:///android_asset/auth_terms_1.html");
				} else {
					loadUrl("file:///android_asset/auth_terms_1_usa.html");
				}
			} else {
				int membershipType = GvProfileData.getMembershipCode();
				if (membershipType == 2) {
					loadUrl("file:///android_asset/auth_privacy_full.html");
				} else if (membershipType == 3) {
					loadUrl("file:///android_asset/auth_privacy_kakao.html");
				} else if (membershipType == 1) {
					loadUrl("file:///android_asset/auth_privacy_lite.html");
				} else {
					loadUrl("file:///android_asset/auth_privacy_lite.html");
				}
			}
		}

		/**
		 * Named like WebView.setWebViewClient but takes no argument; both constructors call it to
		 * configure scrolling, focus, JavaScript, the bridge object and both clients, and it
		 * returns true.
		 */
		boolean setWebViewClient() {
			isTimeOut = false;
			setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
			setFocusable(true);
			setFocusableInTouchMode(true);
			getSettings().setJavaScriptEnabled(true);
			// Pages can reach TermsJavaScriptInterface through the global name liveapp.
			addJavascriptInterface(new TermsJavaScriptInterface(), "liveapp");

			// Requesting focus on press and release lets form fields in the page get keyboard
			// input; returning false leaves normal WebView touch handling in place.
			setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});

			setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// The spinner appears for every page start, bundled pages included.
					showPrograss(layoutId);

					if (url.contains("http://")) {
						isLoadComplet = false;

						// Fall back to the bundled page if the remote one doesn't finish in time
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The runnable is not removed when loading ends, it checks the
								// flag when it fires: a page finishing at 4 s has set
								// isLoadComplet so nothing happens at 10 s, while one still
								// loading at 10 s sets isTimeOut and loads the bundled page.
								if (!isLoadComplet) {
									isTimeOut = true;
									goToLocalPage();
								}
							}
						}, TIMEOUT);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					hidePrograss(layoutId);
					// isTimeOut is only cleared in setWebViewClient, so after one timeout a late
					// remote finish on this view does not mark it complete.
					if (url.contains("http://")) {
						if (!isTimeOut) {
							isLoadComplet = true;
						}
					} else {
						// A finished bundled page counts as complete, which also stops a pending
						// timeout from reloading it.
						isLoadComplet = true;
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true tells WebView the URL was handled, so link navigations are
					// not loaded in this view.
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// A reported load error replaces the page with the bundled fallback.
					goToLocalPage();
				}
			});

			setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
				}

				// A page's alert blocks until its JsResult is resolved, so both the OK button and
				// a back-key cancel confirm it; returning true keeps WebView from showing its own
				// dialog.
				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, final JsResult result) {
					try {
						new Builder(view.getContext())
								.setMessage(message)
								.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												result.confirm();
											}
										}).setCancelable(true)
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										result.confirm();
									}
								}).create().show();
					} catch (Exception e) {
					}
					return true;
				}

				// OK confirms, making the page's confirm() return true; the negative button and a
				// cancel both call cancel so it returns false.
				@Override
				public boolean onJsConfirm(WebView view, String url,
						String message, final JsResult result) {
					try {
						new Builder(view.getContext())
								.setMessage(message)
								.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												result.confirm();
											}
										})
								.setNegativeButton(
										"CANCLE",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												result.cancel();
											}
										})
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										result.cancel();
									}
								}).create().show();
					} catch (Exception e) {
					}

					return true;
				}
			});

			return true;
		}

		final class TermsJavaScriptInterface {
			@JavascriptInterface
			public void web_register(String USN, String id, String isAdult,
					String satusCode, String type) {
			}

			@JavascriptInterface
			public void app_error_page() {
				// Lets the page itself request the bundled fallback page.
				goToLocalPage();
			}
		}
	}

	/**
	 * Builds an 80 dip strip at the bottom holding the accept button and its disabled twin in the
	 * same 246 by 65 dip spot.
	 */
	private FrameLayout getButtomLayout(final Context context) {
		FrameLayout layout = new FrameLayout(context);
		layout.setId(CERTIFIY_BUTTOM_LAYOUT);

		certiButtonYes = new ImageButton(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, getPxFromDip(80));
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.bottomMargin = getPxFromDip(18);
		layout.setLayoutParams(params);

		FrameLayout.LayoutParams parentsLayout = new FrameLayout.LayoutParams(
				getPxFromDip(246), getPxFromDip(65));
		parentsLayout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		certiButtonYes.setScaleType(ScaleType.FIT_XY);

		certiButtonYes.setLayoutParams(parentsLayout);

		Drawable press = GvDataManager.shared().getDrawable("btt_normal");
		Drawable over = GvDataManager.shared().getDrawable("btt_touch");
		StateListDrawable states = new StateListDrawable();
		// A StateListDrawable uses the first matching state, so the pressed entry must precede the
		// empty default entry.
		states.addState(new int[] { android.R.attr.state_pressed }, over);
		states.addState(new int[] {}, press);
		certiButtonYes.setBackgroundDrawable(states);

		certiButtonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the acceptance first, then sends the profile with argument "0"; the yes
				// button in the message panel sends "1" instead.
				GvProfileData.setAcceptTerms(context, true);
				GvProfileSender sender = new GvProfileSender();
				sender.setProfileData(context);
				sender.execute("0");
			}
		});

		// Shares parentsLayout with the accept button, so the two overlap exactly.
		certiButtonYesDisable = new ImageButton(context);
		certiButtonYesDisable.setScaleType(ScaleType.FIT_XY);
		certiButtonYesDisable.setLayoutParams(parentsLayout);
		certiButtonYesDisable.setBackgroundDrawable(GvDataManager.shared()
				.getDrawable("btt_touch"));
		certiButtonYesDisable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows an alert asking the user to agree to both documents before continuing.
				Builder alt_bld = new Builder(context);
				alt_bld.setTitle("약관 동의");
				alt_bld.setMessage("서비스 이용약관 및 개인정보 수집 및 이용안내에 동의해 주세요");
				alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog alert = alt_bld.create();
				// Not cancelable, so only its OK button dismisses it.
				alert.setCancelable(false);
				alert.show();
			}
		});

		layout.addView(certiButtonYes);
		// Added last so it draws above the accept button and receives taps while visible;
		// checkCount starts at 0, so it covers the button until both boxes are checked.
		layout.addView(certiButtonYesDisable);

		return layout;
	}

	/**
	 * layoutId picks which web view field, spinner and title image this section creates; weight 1
	 * makes the two sections share the base layout's space.
	 */
	private LinearLayout getCertifiSelectLayout(final Context context,
			final int layoutId) {
		LinearLayout rLayout = new LinearLayout(context);

		rLayout.setId(layoutId);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		param.weight = 1;
		rLayout.setLayoutParams(param);
		rLayout.setPadding(getPxFromDip(14), getPxFromDip(8),
				getPxFromDip(14), getPxFromDip(0));
		rLayout.setOrientation(LinearLayout.VERTICAL);
		rLayout.setBackgroundColor(0xffffffff);

		FrameLayout textLayout = new FrameLayout(context);

		FrameLayout.LayoutParams textParent = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, getPxFromDip(55));
		textParent.gravity = Gravity.CENTER;

		textLayout.setLayoutParams(textParent);

		ImageView textView = new ImageView(context);
		FrameLayout.LayoutParams pParams = null;

		if (layoutId == CERTIFIY_SUB_LAYOUT_1) {
			pParams = new FrameLayout.LayoutParams(getPxFromDip(165),
					getPxFromDip(28));
			textView.setImageDrawable(GvDataManager.shared().getDrawable(
					"auth_tit1"));
		} else {
			pParams = new FrameLayout.LayoutParams(getPxFromDip(263),
					getPxFromDip(28));
			textView.setImageDrawable(GvDataManager.shared().getDrawable(
					"auth_tit2"));
		}

		pParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		textView.setLayoutParams(pParams);
		textLayout.addView(textView);
		rLayout.addView(textLayout);

		FrameLayout frameLayout = new FrameLayout(context);

		FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				getPxFromDip(webViewHeight));
		frameLayout.setLayoutParams(frameParam);

		LinearLayout.LayoutParams webViewParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		if (layoutId == CERTIFIY_SUB_LAYOUT_1) {
			webView1 = new DrmWebView(context);
			
			webView1.setBackgroundColor(0xffffffff);
			webView1.setLayoutParams(webViewParam);
			// Ties this view to prograss1 and to the terms fallback in goToLocalPage.
			webView1.layoutId = CERTIFIY_WEBVIEW1;
			frameLayout.addView(webView1, webView1.getLayoutParams());
			
			prograss1 = new ProgressBar(context, null,
					android.R.attr.progressBarStyleSmall);

			FrameLayout.LayoutParams prgLayout = new FrameLayout.LayoutParams(
					getPxFromDip(40), getPxFromDip(40), Gravity.CENTER);
			// Added after the web view, so the centered spinner draws above the page.
			frameLayout.addView(prograss1, prgLayout);

			rLayout.addView(frameLayout, frameLayout.getLayoutParams());
		} else {
			webView2 = new DrmWebView(context);
			
			webView2.setBackgroundColor(0xffffffff);
			webView2.setLayoutParams(webViewParam);
			webView2.layoutId = CERTIFIY_WEBVIEW2;
			frameLayout.addView(webView2, webView2.getLayoutParams());
			
			prograss2 = new ProgressBar(context, null,
					android.R.attr.progressBarStyleSmall);
			FrameLayout.LayoutParams prgLayout = new FrameLayout.LayoutParams(
					getPxFromDip(40), getPxFromDip(40), Gravity.CENTER);
			frameLayout.addView(prograss2, prgLayout);
			rLayout.addView(frameLayout, frameLayout.getLayoutParams());
		}

		LinearLayout chkLayout = new LinearLayout(context);
		chkLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams chkLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, getPxFromDip(34));
		chkLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;
		chkLayoutParam.topMargin = getPxFromDip(12);
		chkLayout.setLayoutParams(chkLayoutParam);

		final ImageButton checkButton = new ImageButton(context);

		pParams = new FrameLayout.LayoutParams(getPxFromDip(121),
				getPxFromDip(34));
		pParams.gravity = Gravity.TOP | Gravity.LEFT;
		checkButton.setScaleType(ScaleType.FIT_XY);
		checkButton.setLayoutParams(pParams);

		Drawable ok = GvDataManager.shared().getDrawable("bt_check");
		Drawable no = GvDataManager.shared().getDrawable("bt_uncheck");
		StateListDrawable checkStates = new StateListDrawable();
		// The check image shows while the button is selected; selection is toggled by hand in the
		// click listener below.
		checkStates.addState(new int[] { android.R.attr.state_selected }, ok);
		checkStates.addState(new int[] {}, no);
		checkButton.setBackgroundDrawable(checkStates);
		chkLayout.addView(checkButton);

		ImageView testView = new ImageView(context);

		FrameLayout.LayoutParams tParams = new FrameLayout.LayoutParams(
				getPxFromDip(86), getPxFromDip(34));
		tParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		tParams.topMargin = getPxFromDip(14);
		tParams.leftMargin = getPxFromDip(5);
		testView.setLayoutParams(tParams);

		testView.setImageDrawable(GvDataManager.shared().getDrawable(
				"check_text"));

		testView.setBackgroundColor(0xffffffff);
		chkLayout.addView(testView);

		// Both check boxes must be selected before the accept button is usable
		checkButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Toggles selection and the shared count: selecting one box gives 1 and the button
				// stays covered, selecting the second gives 2 and uncovers it, and clearing either
				// drops back to 1 and covers it again.
				if (checkButton.isSelected()) {
					checkButton.setSelected(false);
					checkCount--;
				} else {
					checkButton.setSelected(true);
					checkCount++;
				}
				if (checkCount < 2) {
					certiButtonYes.setEnabled(false);
					certiButtonYesDisable.setVisibility(View.VISIBLE);
				} else {
					certiButtonYes.setEnabled(true);
					certiButtonYesDisable.setVisibility(View.INVISIBLE);
				}
			}
		});

		rLayout.addView(chkLayout);

		return rLayout;
	}

	/**
	 * Rotation 90 or 270 gives a horizontal 800 by 440 dip layout with sections side by side;
	 * other values give a vertical 480 by 700 dip layout with sections stacked.
	 */
	private LinearLayout getDrmBaseView(final Context context) {
		LinearLayout layout = new LinearLayout(context);
		FrameLayout.LayoutParams params = null;
		if (rotation == Surface.ROTATION_90
				|| rotation == Surface.ROTATION_270) {
			webViewWith = 360;
			webViewHeight = 190;
			layout.setOrientation(LinearLayout.HORIZONTAL);
			params = new FrameLayout.LayoutParams(getPxFromDip(800),
					getPxFromDip(440));

		} else {
			webViewWith = 450;
			webViewHeight = 190;
			layout.setOrientation(LinearLayout.VERTICAL);
			params = new FrameLayout.LayoutParams(getPxFromDip(480),
					getPxFromDip(700));
		}
		layout.setId(CERTIFIY_SELECT_LAYOUT);

		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		// The 84 dip top padding keeps the sections below the 76 dip logo strip.
		layout.setPadding(getPxFromDip(14), getPxFromDip(84), getPxFromDip(14),
				getPxFromDip(14));
		layout.setBackgroundColor(0xffffffff);
		layout.setLayoutParams(params);

		return layout;
	}

	/**
	 * Dip-to-pixel scaling is delegated to GvDrmActivity.getRatioPx.
	 */
	public int getPxFromDip(int dip) {
		return GvDrmActivity.getRatioPx(dip);
	}

	/**
	 * Any id other than CERTIFIY_WEBVIEW1 targets the second spinner; showPrograss follows the
	 * same rule.
	 */
	public void hidePrograss(int id) {
		if (id == CERTIFIY_WEBVIEW1)
			prograss1.setVisibility(View.GONE);
		else
			prograss2.setVisibility(View.GONE);

	}

	/**
	 * Call once after construction: it starts both page loads, then labels the version as test
	 * server first, otherwise by server type 1, otherwise the remaining type.
	 */
	public void init(Context context) {
		loadAuthPage(context);
		if (GvProfileData.isTestServer()) {
			version.setText("V9-Test Server-v2.1.9");
		} else if(GvProfileData.getServerType() == 1) {
			version.setText("V9-IDC-v2.1.9");
		} else {
			version.setText("V9-AWS-v2.1.9");
		}
	}
	
	/**
	 * Drops the version label and both accept buttons; the check listeners and init use these
	 * fields, so they must not run after this.
	 */
	public void release() {
		version = null;
		certiButtonYes = null;
		certiButtonYesDisable = null;
	}

	/**
	 * Builds one query, shaped like ?CORP=<code>&GID=<id>&market=...&membership_type=<code>, and
	 * appends it to both URLs; as both are remote, each load arms its own timeout.
	 */
	private void loadAuthPage(final Context context) {
		StringBuffer query = new StringBuffer();
		query.append("?CORP=").append(GvProfileData.getCorporationCode());
		query.append("&GID=").append(GvProfileData.getGid());
		query.append("&market=").append(GvProfileData.getCompany());
		query.append("&sale_cd=").append(GvProfileData.getSale_cd());
		query.append("&locale=").append(GvUtils.getLanguageCode());
		query.append("&MCC=").append(GvUtils.getNetworkMcc(context));
		query.append("&membership_type=").append(GvProfileData.getMembershipCode());
		
		webView1.loadUrl(URL1 + query.toString());
		webView2.loadUrl(URL2 + query.toString());
	}

	/**
	 * Adds the base layout with the terms section before the privacy section, then the button
	 * strip, so the strip draws above the base layout.
	 */
	private void setDrmView2(final Context context) {
		LinearLayout baseView = getDrmBaseView(context);
		LinearLayout serviceLayout = getCertifiSelectLayout(context,
				CERTIFIY_SUB_LAYOUT_1);
		LinearLayout privateLayout = getCertifiSelectLayout(context,
				CERTIFIY_SUB_LAYOUT_2);

		baseView.addView(serviceLayout, serviceLayout.getLayoutParams());
		baseView.addView(privateLayout, privateLayout.getLayoutParams());

		FrameLayout buttom = getButtomLayout(context);
		addView(baseView, baseView.getLayoutParams());
		addView(buttom);
	}

	/**
	 * Builds a 320 by 240 dip centered panel with a message text view and two buttons; it starts
	 * invisible, nothing here shows it, and its text is not set here.
	 */
	private void setSmsMessageView(final Context context) {

		LinearLayout security = new LinearLayout(context);
		security.setId(CERTIFIY_MESSAGE_YES_NO_LAYOUT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, getPxFromDip(240));
		params.gravity = Gravity.CENTER;
		// Overrides the FILL_PARENT width given above, so the panel is 320 dip wide.
		params.width = getPxFromDip(320);
		security.setOrientation(LinearLayout.VERTICAL);
		security.setBackgroundColor(0x8811ffff);
		security.setVisibility(View.INVISIBLE);

		final FrameLayout smsInfo = new FrameLayout(context);
		smsInfo.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		smsInfo.setBackgroundColor(0xffffffff);

		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;

		TextView helpMsg = new TextView(context);
		helpMsg.setLayoutParams(textParams);
		helpMsg.setId(CERTIFIY_MESSAGE_SMS_TEXT_VIEW);
		helpMsg.setTextColor(0xff121212);
		helpMsg.setTextSize(19);
		helpMsg.setGravity(Gravity.CENTER);

		smsInfo.addView(helpMsg);

		security.addView(smsInfo, new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT, 1));

		FrameLayout buttonLayout = new FrameLayout(context);
		FrameLayout.LayoutParams bParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, getPxFromDip(65));
		bParams.gravity = Gravity.CENTER;

		buttonLayout.setLayoutParams(bParams);
		buttonLayout.setBackgroundColor(0xffffffff);

		final ImageButton okBtn = new ImageButton(context);
		FrameLayout.LayoutParams okParams = new FrameLayout.LayoutParams(
				getPxFromDip(140), getPxFromDip(65));
		okParams.gravity = Gravity.CENTER;
		// Both buttons are centered in the strip, and a FrameLayout offsets a centered child by
		// leftMargin minus rightMargin: this one moves 75 dip right and the other 75 dip left, so
		// with 140 dip widths their centers sit 150 dip apart, leaving a 10 dip gap.
		okParams.leftMargin = getPxFromDip(75);
		okBtn.setLayoutParams(okParams);

		Drawable yes = GvDataManager.shared().getDrawable("btt_yes");
		Drawable yesOver = GvDataManager.shared().getDrawable("btt_yes_over");
		StateListDrawable yesStats = new StateListDrawable();
		yesStats.addState(new int[] { android.R.attr.state_pressed }, yesOver);
		yesStats.addState(new int[] {}, yes);
		okBtn.setBackgroundDrawable(yesStats);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GvProfileSender sender = new GvProfileSender();
				sender.setProfileData(context);
				// Sends the profile data with argument "1", unlike the accept button's "0".
				sender.execute("1");
			}
		});

		final Button certiButtonOk = new Button(context);
		FrameLayout.LayoutParams okLayoutParams = new FrameLayout.LayoutParams(
				getPxFromDip(140), getPxFromDip(65));
		okLayoutParams.gravity = Gravity.CENTER;
		okLayoutParams.rightMargin = getPxFromDip(75);
		certiButtonOk.setLayoutParams(okLayoutParams);

		Drawable okres = GvDataManager.shared().getDrawable("btt_no");
		Drawable okresOver = GvDataManager.shared().getDrawable("btt_no_over");
		StateListDrawable okresStats = new StateListDrawable();
		okresStats.addState(new int[] { android.R.attr.state_pressed }, okresOver);
		okresStats.addState(new int[] {}, okres);
		certiButtonOk.setBackgroundDrawable(okresStats);

		certiButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The no button posts MSG_CALL_ACTIVITY through the message manager with no
				// payload and zero arguments.
				GvMessageManager.shared().sendMessage(GvMessageManager.MSG_CALL_ACTIVITY, null, 0, 0);
			}
		});

		buttonLayout.addView(certiButtonOk);
		buttonLayout.addView(okBtn);

		security.addView(buttonLayout);
		addView(security, params);
	}

	/**
	 * Shows the first spinner for CERTIFIY_WEBVIEW1 and the second for any other id.
	 */
	public void showPrograss(int id) {
		if (id == CERTIFIY_WEBVIEW1)
			prograss1.setVisibility(View.VISIBLE);
		else
			prograss2.setVisibility(View.VISIBLE);

	}
	

}
