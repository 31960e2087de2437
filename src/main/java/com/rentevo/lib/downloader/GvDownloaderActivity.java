/*
 * Runs a full-screen screen that downloads one file and hands a result code back to its caller.
 * The file's URL, name and size come from the launching intent's extras. onCreate sizes the layout
 * to the screen, builds the views and registers mHandler with GvDownloadMessgeManager. It then
 * picks or checks a storage location against the file size, and either asks about Wi-Fi on a
 * mobile connection or starts a GvDownloader at once. Progress and outcome messages reach
 * mHandler, which updates the bar or opens dialogs. The class ends itself through finishActivity,
 * which stops any running task and sets the result code passed to it.
 */
package com.rentevo.lib.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.utils.GvUtils;

import java.util.Locale;

public class GvDownloaderActivity extends Activity {

	/**
	 * 다운로드 완료 상태 코드 (사용하지 않는 값)
	 * */
	static final int DOWNLOAD_DONE = 0;

	/**
	 * Request code for the Wi-Fi settings screen; onActivityResult restarts the download only when
	 * the returning request carries this code.
	 */
	static final int REQUEST_WIFI_SETTING = 8282;

	static final int DEFAULT_TIMEOUT = 30000; // 30 초

	/**
	 * Created in GvFullScreenView.setMessageView and later written by setNetTypeText and mHandler,
	 * so these labels are null until initializeDownloadUI has run.
	 */
	private TextView percentTextView, netTypeTextView ;

	private TextView mProgressPercent;

	/**
	 * Horizontal progress bar whose progress mHandler sets straight from the percentage, relying
	 * on ProgressBar's default maximum of 100.
	 */
	private ProgressBar pbar;

	/**
	 * 다운로드 중임을 표시하는 텍스트뷰
	 * */
	private TextView infoTitleTextView;

	/**
	 * Read from the intent extras in onCreate and copied into the bundle that startDownload passes
	 * to GvDownloader.
	 */
	private String download_url, file_name;

	/**
	 * Expected size of the file, compared in onCreate against free space on the chosen storage and
	 * passed on to the downloader.
	 */
	private long file_size;

	/**
	 * Static values filled by initializeDisplayInfo; scaleBase stays 0 until then, so getRatioPx
	 * must not be called before it has run.
	 */
	private static float screenWidth = 400, screenHeight = 800, scaleBase;

	private static int rotation; // landscape 1, portrait 2

	private GvDownloader downloadTask;

	/**
	 * Static flag set when the user opts to open Wi-Fi settings, telling the no-Wi-Fi dialog's
	 * dismiss listener not to start the download, since onActivityResult does that on return.
	 */
	private static boolean isWifiSetting;

	/**
	 * 다운로드 시작 시각
	 * */
	private long startTime;
	/**
	 * 언어별 메세지
	 * */
	private String[] messageList;

	/**
	 * 다운로드 메세지들. 인덱스는 {@link #getMessage(int)} 참조
	 * */
	private static final String[] kt_message = {

	"현재 Wi-Fi 환경이 아닙니다.\nWi-Fi 환경으로 진행 하시겠습니까?", // 0
			"파일 다운로드 중입니다.", // 1
			"다운로드 및 설치가 완료 되었습니다!.", // 2
			"에러가 발생하였습니다.\n게임 종료 후 처음부터 실행해 주시기 바랍니다.", // 3
			"네트워크 연결 상태를 확인 하시고 다시 실행해 주세요.", // 4
			"SD Card에 저장 공간이 부족합니다.\n다운로드 할 공간을 확보 하신 후 다시 실행해 주세요", // 5
			"저장 공간이 부족합니다.\n다운로드 할 공간을 확보 하신 후 다시 실행해 주세요", // 6
			"다운로드를  중지 하시겠습니까?", // 7
			"해당 파일을 찾을 수 없습니다"// 8
	};

	private static final String[] ja_message = {
			"現在Wi-Fiに接続していません。\nWi-Fiに接続しますか?",// 0
			"ファイルをダウンロード中です。", // 1
			"ダウンロード及びインストールが完了しました!", // 2
			"エラーが発生しました。\nゲーム終了後、最初から実行して下さい。",// 3
			"ネットワーク接続の状態を確認して再度実行してください。", // 4
			"SD Cardに保存領域が不足しています。\nダウンロードする容量を確保した後、再度実行してください。",// 5
			"記憶領域が不足しています。\nダウンロードする容量を確保した後、再度実行してください。",// 6
			"ダウンロードを中止しますか？",// 7
			"そのファイルを見つけることができません。" // 8
	};
	private static final String[] rCN_message = {
			"Wi-Fi在您的设备未连接。 您想连接到Wi-Fi吗",// 0
			"正在下载文件", // 1
			"下载和安装完成", // 2
			"发生错误. \n请关闭游戏，重新启动", // 3
			"请检查网络连接的状态，重新启动", // 4
			"SD Card 存储空间不足， 必须足够下载空间后重新启动", // 5
			"存储空间不足，必须足够下载空间后重新启动", // 6
			"您愿意停止下载吗", // 7
			"无法找不到该文件" // 8
	};
	private static final String[] en_message = {
			"You are not connected to Wi-Fi.\nWould you like to connect to Wi-Fi？",// 0
			"The file is being downloaded.", // 1
			"The download and installation completed.", // 2
			"An error has occurred.\nPlease close the game and restart.",// 3
			"Please check your network connection and try again.", // 4
			"Not enough storage space on the SD card. Please make more space for download and try again.",// 5
			"Not enough storage space, please make more space for download and try again. ",// 6
			"Would you like to stop downloading?",// 7
			"The file not found."// 8
	};

	/**
	 * 국가코드에 맞는 메세지를 리턴 (한국어, 일본어, 중국어, 그 외 영어)
	 * 
	 * @param messageType
	 *            : 메세지 인덱스(0~8)
	 * 
	 * */
	private String getMessage(int messageType) {
		// Compares GvUtils.getLanguageCode() with Locale toString forms ko_KR, ja_JP and zh_CN;
		// any other code, including other Chinese regions, gets English. Callers pass
		// GvDownloadMessgeManager constants straight in as indices, so each must fall in 0 to 8
		// and match the table order.
		return GvUtils.getLanguageCode().equals(Locale.KOREA.toString()) ? kt_message[messageType]
				: GvUtils.getLanguageCode()
						.equals(Locale.JAPAN.toString()) ? ja_message[messageType]
						: GvUtils.getLanguageCode().equals(
								Locale.PRC.toString()) ? rCN_message[messageType]
								: en_message[messageType];
	}

	public static int getRatioPx(float px) {
		// Scales a length given in a 480 by 800 design space to pixels. Example: a 1280x720
		// landscape screen gives scaleBase about 853.3, so getRatioPx(92) is 1280 * 92 / 853.3 =
		// 138.
		return (int) (screenWidth * px / scaleBase);
	}

	/**
	 * 핸드폰의 화면에 해당하는 정보들을 초기화
	 * 
	 * */
	private void initializeDisplayInfo() {
		// Real pixel size of the default display; the two branches below only decide which side
		// counts as width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		try {
			ComponentName name = new ComponentName(getPackageName(),
					this.getClass().getName());
			ActivityInfo info = getPackageManager().getActivityInfo(name,
					PackageManager.GET_META_DATA);
			// Orientation is taken from this activity's manifest declaration, not from the current
			// display: only SCREEN_ORIENTATION_PORTRAIT gives 2, anything else gives 1. If the
			// lookup fails, rotation keeps its prior value, which is 0 on first use and falls to
			// the default branch.
			rotation = (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ? 2
					: 1;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		switch (rotation) {
		case 1:
		case 3:
			// Landscape keeps the longer side as width, whichever way the display reports it.
			if (dm.widthPixels > dm.heightPixels) {
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
			} else {
				screenWidth = dm.heightPixels;
				screenHeight = dm.widthPixels;
			}
			float div = screenWidth / screenHeight;
			// Screens wider than 5:3 grow the base so that height maps to 480 units. Example:
			// 1280x720 has a ratio of 1.777, so the base is 853.3. A 1280x800 screen has a ratio
			// of 1.6, so the base stays 800 and width maps to 800 units.
			if (div > 1.666f) {
				scaleBase = 480 * div;
			} else {
				scaleBase = 800;
			}
			break;
		default:
			// Portrait keeps the shorter side as width.
			if (dm.widthPixels < dm.heightPixels) {
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
			} else {
				screenWidth = dm.heightPixels;
				screenHeight = dm.widthPixels;
			}

			div = screenHeight / screenWidth;
			// Screens squatter than 5:3 shrink the base so that height maps to 800 units. Example:
			// 800x1200 has a ratio of 1.5, giving a base of 533.3, so getRatioPx(92) is 138. A
			// 720x1280 screen has a ratio of 1.777 and keeps a base of 480.
			if (div < 1.666f) {
				scaleBase = 800 / div;
			} else {
				scaleBase = 480;
			}
			break;
		}

	}

	/**
	 * Root view holding a vertical layout of a header image strip followed by the message area.
	 * All sizes go through getRatioPx, so initializeDisplayInfo must run before construction. It
	 * also assigns the outer activity's label and progress bar fields.
	 */
	class GvFullScreenView extends FrameLayout {
		private LinearLayout fullPopupLayout;

		public GvFullScreenView(Context context) {
			super(context);
			FrameLayout.LayoutParams params = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			params.gravity = Gravity.LEFT | Gravity.TOP;

			setPadding(0, 0, 0, 0);
			setBackgroundColor(Color.TRANSPARENT);

			fullPopupLayout = new LinearLayout(context);

			FrameLayout.LayoutParams ml = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			ml.gravity = Gravity.CENTER;
			fullPopupLayout.setOrientation(LinearLayout.VERTICAL);
			fullPopupLayout.setBackgroundColor(Color.TRANSPARENT);
			// *************************************
			// 상단
			// *************************************
			FrameLayout headerView = new FrameLayout(context);
			FrameLayout.LayoutParams headerParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);

			headerView.setLayoutParams(headerParam);
			ImageView topImageBG = new ImageView(context);

			FrameLayout.LayoutParams topimageBGParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					GvDownloaderActivity.getRatioPx(92));
			topimageBGParam.gravity = Gravity.LEFT | Gravity.TOP;
			topImageBG.setLayoutParams(topimageBGParam);
			// Images are looked up by name from GvDataManager's shared instance, so those names
			// must exist there.
			topImageBG.setBackgroundDrawable(GvDataManager.shared().getDrawable(
					"auth_bg"));
			headerView.addView(topImageBG);

			ImageView topCIImage = new ImageView(context);

			FrameLayout.LayoutParams topCIParam = new FrameLayout.LayoutParams(
					GvDownloaderActivity.getRatioPx(186),
					GvDownloaderActivity.getRatioPx(66));
			// The logo sits on top of the 92-unit background inside the same FrameLayout, pushed
			// down 8 units.
			topCIParam.topMargin = GvDownloaderActivity.getRatioPx(8);

			topCIImage.setLayoutParams(topCIParam);
			topCIImage.setBackgroundDrawable(GvDataManager.shared().getDrawable(
					"auth_ci"));
			headerView.addView(topCIImage);

			fullPopupLayout.addView(headerView);
			// The header is added before setMessageView runs, so the message area stacks below it
			// in the vertical layout.
			addView(fullPopupLayout);

			setMessageView(context);

		}

		private void setMessageView(Context context) {

			FrameLayout infoMessageLy = new FrameLayout(context);

			LinearLayout.LayoutParams infoMessageLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			// A weight of 1 lets the message area take the vertical space left under the header,
			// where its content is centred.
			infoMessageLP.weight = 1;
			infoMessageLy.setLayoutParams(infoMessageLP);
			infoMessageLy.setBackgroundColor(Color.TRANSPARENT);

			LinearLayout infoLy = new LinearLayout(context);
			FrameLayout.LayoutParams infoLP = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			infoLP.gravity = Gravity.CENTER;
			// 20-unit margins top and bottom and 50 units at the sides inset the text and progress
			// block from the screen edges.
			infoLP.topMargin = GvDownloaderActivity.getRatioPx(20);
			infoLP.bottomMargin = GvDownloaderActivity.getRatioPx(20);
			infoLP.leftMargin = GvDownloaderActivity.getRatioPx(50);
			infoLP.rightMargin = GvDownloaderActivity.getRatioPx(50);

			infoLy.setOrientation(LinearLayout.VERTICAL);
			infoLy.setBackgroundColor(Color.TRANSPARENT);

			FrameLayout infoTitleLy = new FrameLayout(context);
			FrameLayout.LayoutParams infoTitleLP = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);

			infoTitleLy.setBackgroundColor(Color.TRANSPARENT);
			infoTitleLy.setLayoutParams(infoTitleLP);
			infoTitleLy.setPadding(0, 0, 0,
					GvDownloaderActivity.getRatioPx(8));

			// Starts blank; setNetTypeText and the completion message replace the text later.
			infoTitleTextView = new TextView(context);
			FrameLayout.LayoutParams infoTitleTextLP = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			infoTitleTextLP.gravity = Gravity.CENTER;
			infoTitleTextView.setLayoutParams(infoTitleTextLP);
			infoTitleTextView.setText(" ");
			infoTitleTextView.setTextColor(Color.WHITE);
			infoTitleTextView.setTextSize(21);
			infoTitleTextView.setGravity(Gravity.CENTER);
			infoTitleLy.addView(infoTitleTextView);

			netTypeTextView = new TextView(context);

			FrameLayout.LayoutParams netTypeTextLP = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			netTypeTextLP.gravity = Gravity.CENTER;
			netTypeTextView.setLayoutParams(netTypeTextLP);
			netTypeTextView.setTextColor(0xffC1C1C1);
			netTypeTextView.setTextSize(15);
			netTypeTextView.setBackgroundColor(Color.TRANSPARENT);
			netTypeTextView.setGravity(Gravity.LEFT);

			// Placeholder only; setNetTypeText overwrites it with the detected connection type.
			netTypeTextView.setText("WIFI");

			infoLy.addView(infoTitleLy);
			infoLy.addView(netTypeTextView);

			percentTextView = new TextView(context);
			FrameLayout.LayoutParams percentLP = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			percentLP.gravity = Gravity.CENTER;
			percentTextView.setLayoutParams(percentLP);
			percentTextView.setTextColor(0xffB1B1B1);
			percentTextView.setTextSize(13);
			percentTextView.setBackgroundColor(Color.TRANSPARENT);
			percentTextView.setGravity(Gravity.RIGHT);
			percentTextView.setText("0%");

			FrameLayout.LayoutParams progressLP = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					GvDownloaderActivity.getRatioPx(8));

			progressLP.gravity = Gravity.CENTER;
			// The horizontal style gives a determinate bar that setProgress can fill; the default
			// style is an indeterminate spinner.
			pbar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleHorizontal);
			pbar.setLayoutParams(progressLP);
			// Resulting vertical order is title, network type, progress bar, then percent label.
			infoLy.addView(pbar);

			infoLy.addView(percentTextView);

			infoMessageLy.addView(infoLy, infoLP);
			fullPopupLayout.addView(infoMessageLy, infoMessageLP);

			FrameLayout infoButton = new FrameLayout(context);
			FrameLayout.LayoutParams infoButtonLP = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					GvDownloaderActivity.getRatioPx(118));
			infoButtonLP.gravity = Gravity.CENTER;
			infoButton.setLayoutParams(infoButtonLP);

			Drawable updateNormal = GvDataManager.shared().getDrawable(
					"popup_b_update");
			Drawable updateOver = GvDataManager.shared().getDrawable(
					"popup_b_update_over");

			StateListDrawable updateButtonDrawable = new StateListDrawable();
			// The pressed entry is added first because StateListDrawable uses the first matching
			// state set, and the empty set matches every state.
			updateButtonDrawable.addState(
					new int[] { android.R.attr.state_pressed }, updateOver);
			updateButtonDrawable.addState(new int[] {}, updateNormal);

			Button updateButton = new Button(context);
			FrameLayout.LayoutParams updateBLP = new FrameLayout.LayoutParams(
					GvDownloaderActivity.getRatioPx(246),
					GvDownloaderActivity.getRatioPx(65));
			updateBLP.gravity = Gravity.CENTER;
			updateBLP.leftMargin = GvDownloaderActivity.getRatioPx(77);
			updateButton.setLayoutParams(updateBLP);
			updateButton.setBackgroundDrawable(updateButtonDrawable);
			updateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});

			Drawable cancelNormal = GvDataManager.shared().getDrawable(
					"popup_b_cancle");
			Drawable cancelOver = GvDataManager.shared().getDrawable(
					"popup_b_cancle_over");

			StateListDrawable cancelButtonDrawable = new StateListDrawable();
			cancelButtonDrawable.addState(
					new int[] { android.R.attr.state_pressed }, cancelOver);
			cancelButtonDrawable.addState(new int[] {}, cancelNormal);

			Button cancelButton = new Button(context);
			FrameLayout.LayoutParams cancelBLP = new FrameLayout.LayoutParams(
					GvDownloaderActivity.getRatioPx(135),
					GvDownloaderActivity.getRatioPx(65));
			cancelBLP.gravity = Gravity.CENTER;
			cancelBLP.rightMargin = GvDownloaderActivity.getRatioPx(123);
			cancelButton.setLayoutParams(cancelBLP);
			cancelButton.setBackgroundDrawable(cancelButtonDrawable);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});

		}
	}

	/**
	 * 다운로드할 화면의 정보들을 초기화
	 * */
	private void initializeDownloadUI() {
		setContentView(new GvFullScreenView(this));
	}

	/**
	 * Created with no looper argument, so it is bound to the thread that builds the activity, and
	 * messages from the downloader are handled there, where views may be touched.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int percentage = 0;
			switch (msg.what) {

			// arg1 carries the percentage, which goes unchanged to the bar and the label.
			case GvDownloadMessgeManager.MSG_DOWNLOAD_PROGRESS:
				percentage = msg.arg1;
				pbar.setProgress(percentage);
				percentTextView.setText(String.valueOf(percentage) + " %");
				break;

			case GvDownloadMessgeManager.MSG_DOWNLOAD_COMPLETE:
				GvUtils.log("|GvDownloadMessgeManager MSG_DOWNLOAD_COMPLETE ");
				infoTitleTextView.setText(getMessage(GvDownloadMessgeManager.MSG_DOWNLOAD_COMPLETE));
				// The task is cleared before finishActivity so that it is not stopped or cancelled
				// after a successful finish.
				downloadTask = null;

				finishActivity(GvDownloadMessgeManager.MSG_DOWNLOAD_COMPLETE);
				break;

			// Errors open a dialog whose OK button or dismissal ends the activity with the same
			// code.
			case GvDownloadMessgeManager.MSG_DOWNLOAD_FAIL: // 다운로드시 에러 발생
				showDialogMessage(GvDownloadMessgeManager.MSG_DOWNLOAD_FAIL);
				break;

			case GvDownloadMessgeManager.MSG_FILE_NOT_FOUND: // 해당파일을 찾을 수 없는 경우
				showDialogMessage(GvDownloadMessgeManager.MSG_FILE_NOT_FOUND);
				break;
			// A size mismatch shows a long toast 150 pixels below the top, then finishes at once
			// with this code.
			case GvDownloadMessgeManager.MSG_FILESIZE_MISMATCH:
				Toast toast = Toast
						.makeText(
								GvDownloaderActivity.this,
								"!! DEVELOPER FAILURE !!\nFile size mismatched...!!!!",
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
				finishActivity(GvDownloadMessgeManager.MSG_FILESIZE_MISMATCH);
				break;
			}

		}
	};

	/**
	 * 네트워크종류및 사용중테스트 출력
	 * <p>
	 * 네트워크 종류를 검색해서 알맞은 값으로 저장
	 * */
	private void setNetTypeText() {
		// isNetAvailable is compared against ConnectivityManager types; it may be called twice,
		// and any value other than mobile or Wi-Fi leaves the label blank.
		if (GvDownloadHelper.shared().isNetAvailable(GvDownloaderActivity.this) == ConnectivityManager.TYPE_MOBILE)
			netTypeTextView.setText("LTE/3G");
		else if (GvDownloadHelper.shared().isNetAvailable(
				GvDownloaderActivity.this) == ConnectivityManager.TYPE_WIFI)
			netTypeTextView.setText("Wi-Fi");
		else
			netTypeTextView.setText(" ");

		// The title shows the table entry indexed by the MSG_DOWNLOAD_PROGRESS constant.
		infoTitleTextView.setText(getMessage(GvDownloadMessgeManager.MSG_DOWNLOAD_PROGRESS));
	}

	/**
	 * 상태에 해당하는 다이얼 로그를 출력함
	 * 
	 * @param _messageType
	 *            : 다이얼 로그 종류 인덱스(0~8)
	 * 
	 * */
	private void showDialogMessage(final int _messageType) {
		String message = getMessage(_messageType);
		Dialog dialog;
		// Message types not listed in either group show no dialog.
		switch (_messageType) {
		case GvDownloadMessgeManager.MSG_NO_WIFI: /* Wi-FI 설정 요구 */
		case GvDownloadMessgeManager.MSG_DOWNLOAD_STOP:
		{
			// Reset on each question dialog so that only a Yes on this dialog suppresses the start
			// on dismiss.
			isWifiSetting = false;
			dialog = new AlertDialog.Builder(GvDownloaderActivity.this)
					.setMessage(message)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialogInterface, int i) {
									// For the stop question, Yes ends the activity with
									// MSG_DOWNLOAD_STOP, which also cancels the running task.
									if (_messageType == GvDownloadMessgeManager.MSG_DOWNLOAD_STOP) // 다운로드 중단
										finishActivity(_messageType);
									else
										// WI-FI 설정시
									{
										// The flag must be set before the dialog dismisses, so the
										// dismiss listener skips the start and onActivityResult
										// starts it instead.
										isWifiSetting = true;
										startActivityForResult(new Intent(
												Settings.ACTION_WIFI_SETTINGS),
												REQUEST_WIFI_SETTING);
									}
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialogInterface, int i) {
									// Declining Wi-Fi downloads over the current connection; the
									// null check keeps a second task from replacing a running one.
									if (_messageType == GvDownloadMessgeManager.MSG_NO_WIFI
											&& downloadTask == null) // 네트워크 연결
																		// 안함
									{
										setNetTypeText();
										startDownload();
									}
								}
							}).create();

			// Dismiss also fires after either button. After No, downloadTask is already set, so it
			// does nothing; after Yes, the flag blocks it. Cancelling the dialog with back
			// therefore still starts the download.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (_messageType == GvDownloadMessgeManager.MSG_NO_WIFI)
						if (!isWifiSetting)
							if (downloadTask == null) // 다운로드 중이 아닌 경우만 한다!
							{
								setNetTypeText();
								startDownload();
							}
				}
			});
			dialog.show();
		}
			break;
		case GvDownloadMessgeManager.MSG_FILE_NOT_FOUND: /* 해당 파일이 없는 경우 */
		case GvDownloadMessgeManager.MSG_DOWNLOAD_FAIL: /* 다운로드 에러 발생 */
		case GvDownloadMessgeManager.MSG_NETWORK_NOT_AVAILABLE:
		case GvDownloadMessgeManager.MSG_NEED_MORE_EXTERNAL_STORAGE_SPACE:
		case GvDownloadMessgeManager.MSG_NEED_MORE_INTERNAL_STORAGE_SPACE:
		{
			// Ending messages share one OK-only dialog that closes the screen with the message
			// type as result code.
			dialog = new AlertDialog.Builder(GvDownloaderActivity.this)
					.setMessage(message)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									finishActivity(_messageType);
								}
							}).create();

			// Finishing on dismiss ends the activity even when the dialog is left without pressing
			// OK.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					finishActivity(_messageType);
				}
			});

			dialog.show();
		}
			break;
		}

	}

	/**
	 * 다운로드 시작
	 * */
	private void startDownload() {

		// The expansion folder is created under the storage location chosen in onCreate before the
		// downloader needs it.
		GvDownloadHelper.shared().makeFolder(
				GvDownloaderActivity.this,
				GvDownloadHelper.shared().expansionStorageLocation,
				GvDownloadHelper.EXPANSION_FOLDER);

		Bundle bundle = new Bundle();
		bundle.putString(GvDownloadHelper.KEY_DOWNLOAD_URL, download_url);
		bundle.putString(GvDownloadHelper.KEY_FILE_PATH, GvDownloadHelper.shared().getFilePath());
		bundle.putString(GvDownloadHelper.KEY_FILE_NAME, file_name);
		bundle.putLong(GvDownloadHelper.KEY_FILE_SIZE, file_size);
		startTime = System.currentTimeMillis();
		// Any earlier task is cancelled first, so at most one GvDownloader writes the file at a
		// time.
		if (this.downloadTask != null) {
			this.downloadTask.cancel(true);
			this.downloadTask = null;

		}
		downloadTask = new GvDownloader();
		// The bundle is the downloader's only input: URL, target path, file name and expected
		// size.
		downloadTask.execute(bundle);

	}

	@Override
	public void finishActivity(int resultCode) {		
		
		// A running task is told to stop and then cancelled before the result is set, so no
		// download continues after this screen closes.
		if (downloadTask != null) {
			downloadTask.stopDownload();
			downloadTask.cancel(true);
			downloadTask = null;
		}

		Intent returnIntent = new Intent();
		// The caller receives the given code as the result, with an empty intent.
		setResult(resultCode, returnIntent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		GvUtils.log("+-----------------------------");
		GvUtils.log("| WIFI Setting complete ");
		GvUtils.log("+-----------------------------");
		// Returning from Wi-Fi settings restarts the download whatever the settings screen's
		// result, and the label is refreshed for the possibly changed connection.
		if (requestCode == REQUEST_WIFI_SETTING)
		{
			setNetTypeText();
			startDownload();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		if (downloadTask != null) // 다운로드 중단 한다.
			downloadTask.cancel(true);
		downloadTask = null;

		Bundle extras = getIntent().getExtras();

		// The launching intent must carry extras; getLong returns 0 when the size key is missing,
		// and any positive free space then passes the checks below.
		download_url = extras.getString(GvDownloadHelper.KEY_DOWNLOAD_URL);
		file_name = extras.getString(GvDownloadHelper.KEY_FILE_NAME);
		file_size = extras.getLong(GvDownloadHelper.KEY_FILE_SIZE);
		
		/* 화면의 기기기능 초기화 */
		initializeDisplayInfo();
		/* 다운로드 화면 초기화 */
		initializeDownloadUI();
		/* 다운로드 메세지 매니저 초기화 */
		GvDownloadMessgeManager.shared().setMessageHandler(mHandler);

		/* 저장 경로가 정해지지 않은 경우 */
		if (GvDownloadHelper.shared().expansionStorageLocation == null) {
			// With no location chosen yet, external storage is taken if its free space exceeds the
			// file size, otherwise internal, otherwise a no-space dialog ends the screen. The
			// comparison is strict, so free space equal to the size fails.
			if (GvDownloadHelper.shared().isSdCardMounted) 
			{
				//SDCard 가있고
				if(GvDownloadHelper.shared().getAvailableExteranlMemorySize() > file_size)
				{
					//SDCard의 공간이 다운로드 받을수있는 용량이 확보되어 있는 경우
					GvDownloadHelper.shared().expansionStorageLocation = GvDownloadHelper.shared().getExternalFileDir(this);
				}
				else
				{
					//SDCard의 공간이 없을 때
					if(GvDownloadHelper.shared().getAvailableInternalMemorySize() > file_size)	//메모리에 공간이 있는지 확인한다. 
					{
						//메모리의 공간이 확보되어 있을때 
						GvDownloadHelper.shared().expansionStorageLocation = GvDownloadHelper.shared().getInteralFileDir(this);
					}
					else
					{
						//둘다 없음 -> 공간확보가 필요하다.
						showDialogMessage(GvDownloadMessgeManager.MSG_NEED_MORE_EXTERNAL_STORAGE_SPACE);	//공간이 부족함을 보여주고 종료
						// Returning skips the network check, so no download starts; the dialog
						// closes the activity.
						return;
					} 	
				}
			} 	// SDCard가 없는 경우
			else		
			{
				//메모리에 공간이 있는지 확인한다. 
				if(GvDownloadHelper.shared().getAvailableInternalMemorySize() > file_size)	
				{
					//메모리의 공간이 확보되어 있을때 
					GvDownloadHelper.shared().expansionStorageLocation = GvDownloadHelper.shared().getInteralFileDir(this);
				}
				else
				{
					//공간확보가 필요하다.
					showDialogMessage(GvDownloadMessgeManager.MSG_NEED_MORE_INTERNAL_STORAGE_SPACE);	//공간이 부족함을 보여주고 종료
					return;
				} 
			}
		} 
		else //저장 경로가 존재할때
		{
			//저장할 위치가 정해 진경우
			if(GvDownloadHelper.shared().isSdCardMounted)
			{
				//저장위치가 SD Card 위치면서 공간이 부족할 경우
				if( GvDownloadHelper.shared().locationId == GvDownloadHelper.EXTERNAL_STORAGE)	
				{
					// With a location already chosen, only the storage recorded in locationId is
					// checked; any other id skips the space check.
					if (GvDownloadHelper.shared().getAvailableExteranlMemorySize() <= file_size) 
					{		
						showDialogMessage(GvDownloadMessgeManager.MSG_NEED_MORE_EXTERNAL_STORAGE_SPACE);	//공간이 부족함을 보여주고 종료
						return;
					}
					
				}
				else if( GvDownloadHelper.shared().locationId == GvDownloadHelper.INTERNAL_STORAGE)	//내부 메모리에 공간이 부족할경우
				{
					if (GvDownloadHelper.shared().getAvailableInternalMemorySize() <= file_size) 
					{		
						showDialogMessage(GvDownloadMessgeManager.MSG_NEED_MORE_INTERNAL_STORAGE_SPACE);	//공간이 부족함을 보여주고 종료
						return;
					}
				}
			}
			else	//SDCard가 없는경우
			{
				// Without an SD card, internal space is checked whatever locationId holds.
				if (GvDownloadHelper.shared().getAvailableInternalMemorySize() <= file_size) 
				{		
					showDialogMessage(GvDownloadMessgeManager.MSG_NEED_MORE_INTERNAL_STORAGE_SPACE);	//공간이 부족함을 보여주고 종료
					return;
				}
			}
			
		}

		// Only a mobile connection triggers the Wi-Fi question; Wi-Fi or any other result goes
		// straight to the download.
		if (GvDownloadHelper.shared().isNetAvailable(GvDownloaderActivity.this) == ConnectivityManager.TYPE_MOBILE)	//wifi환경이 아닌경우
			showDialogMessage(GvDownloadMessgeManager.MSG_NO_WIFI); // Wi-Fi설정 질문	
		else
		{
			/* 네트워크 종류에 따른 화면 표시*/
			setNetTypeText();
			/* 다운로드 시작*/
			startDownload();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Keys other than back and volume fall through to the default handling.
		boolean isFunctionProcessed = true;
		GvUtils.log("+-----------------------------");
		GvUtils.log("| onKeyDown " + keyCode);
		GvUtils.log("+-----------------------------");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back asks before stopping a running download, and finishes with MSG_DOWNLOAD_FAIL
			// once the task reports it has stopped; with no task it does nothing.
			if (downloadTask != null)
				if (!downloadTask.isStoped)
					showDialogMessage(GvDownloadMessgeManager.MSG_DOWNLOAD_STOP);
				else
					finishActivity(GvDownloadMessgeManager.MSG_DOWNLOAD_FAIL);
			// Back never reaches super.onKeyDown, so Activity's default back handling does not
			// close the screen here.
			return false;
			// 볼륨키는 처리하지 않음
		case KeyEvent.KEYCODE_VOLUME_UP:
		// Volume keys return true with no action, reporting them as consumed.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		default:
			isFunctionProcessed = super.onKeyDown(keyCode, event);
		}
		return isFunctionProcessed;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
