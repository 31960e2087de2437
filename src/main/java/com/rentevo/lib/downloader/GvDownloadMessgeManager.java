package com.rentevo.lib.downloader;

import android.os.Handler;
import android.os.Message;

/**
 * Singleton that forwards download events to a single Handler.
 */
public class GvDownloadMessgeManager 
{
	public static final int MSG_NO_WIFI = 0;									// 와이 파이 미 접속으로 인한 경우
	public static final int MSG_DOWNLOAD_PROGRESS = 1;							// 다운로드 Progress 상황인 경우
	public static final int MSG_DOWNLOAD_COMPLETE = 2;							// 다운로드 완료인 경우
	public static final int MSG_DOWNLOAD_FAIL = 3;								// 다운로드 실패한 경우
	public static final int MSG_NETWORK_NOT_AVAILABLE = 4;						// 네트워크 사용 불가능하여 다운로드 실패한 경우 
	public static final int MSG_NEED_MORE_EXTERNAL_STORAGE_SPACE = 5;			// 외부 저장장치 용량 부족인 경우
	public static final int MSG_NEED_MORE_INTERNAL_STORAGE_SPACE = 6;			// 내부 저장장치 용량 부족인 경우
	public static final int MSG_DOWNLOAD_STOP =7;								// 다운로드 중지 상태 					
	public static final int MSG_FILE_NOT_FOUND = 8;								// 파일을 찾을 수 없음
	public static final int MSG_FILESIZE_MISMATCH = 99;							// 	다운받은 dlc 파일의 사이즈가 사전에 입력한 파일의 사이즈와 일치하지 않을 경우
	
	// for dlc
	public static final int MSG_DLC_DOWNLOAD_START = 50; 			///< DLC 다운로드를 시작할 준비가 우 되었다.
	public static final int MSG_DLC_MSG_DOWNLOAD_SHOW = 51; 		///< DLC 다운로드를 진행 하고 있습니다.
	public static final int MSG_DLC_DOWNLOAD_SUCCEEDED = 52; 	///< DLC 다운로드를 정상적으로 성공했다. 다운로드 실패가 아니라 업데이트 할 내용이 없는 경우로 리턴될수 있다.
	public static final int MSG_DLC_MSG_DOWNLOAD_FAILED = 53; 	///< DLC 다운로드에 실패 했다
	public static final int MSG_DLC_MSG_REPORT_PROGRESS = 54; 	///< DLC 다운로드 진행상황을 알려준다.
	public static final int MSG_DLC_MSG_REPORT_UNZIPING = 55; 	///< 다운받은 DLC UnZip중이다.

	private static GvDownloadMessgeManager _instance = null;
	private Handler mCurrentMessageHandler;

	public static GvDownloadMessgeManager shared()
	{
		if(_instance == null)
		{
			_instance = new GvDownloadMessgeManager();
		}
		
		return _instance;
	}
	
	public void release()
	{
		// Only the static reference is dropped. Holders of the old instance still keep their
		// handler.
		_instance = null;
	}

	public void sendMessage(int what, Object obj, int arg1, int arg2)
	{		
		if(mCurrentMessageHandler != null)
		{
			// Only these six codes are delivered. The others, including the DLC and storage-space
			// codes, are dropped silently.
			switch(what)
			{
				case MSG_DOWNLOAD_PROGRESS:
				case MSG_DOWNLOAD_COMPLETE:
				case MSG_DOWNLOAD_STOP:
				case MSG_FILESIZE_MISMATCH:
					// Only arg1 is passed on; arg2 and obj are discarded for every code.
					mCurrentMessageHandler.sendMessage(Message.obtain(mCurrentMessageHandler, what, arg1, 0));
				    break;
				case MSG_DOWNLOAD_FAIL:
				case MSG_FILE_NOT_FOUND:
					mCurrentMessageHandler.sendMessage(Message.obtain(mCurrentMessageHandler, what));
				    break;
			}
		}
	}
	
	public void setMessageHandler(Handler messageHandler)
	{
		// Both branches simply replace the handler; passing null stops all delivery.
		if(mCurrentMessageHandler != null)
		{
			mCurrentMessageHandler = null;			
			mCurrentMessageHandler = messageHandler;
		}
		else
		{
			mCurrentMessageHandler = messageHandler;
		}
	}
}
