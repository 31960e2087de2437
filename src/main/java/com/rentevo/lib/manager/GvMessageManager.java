/*
 * Routes numbered events from library code to a single Android Handler set by the app, packing
 * each type into a Message in one of four shapes. The type decides whether the object, the first
 * integer, both or neither travel with it. With no handler set, or for a type that sendMessage
 * does not list, the event is dropped without notice.
 */
package com.rentevo.lib.manager;

import android.os.Handler;
import android.os.Message;

import com.rentevo.lib.utils.GvUtils;

public class GvMessageManager {
	
	//download
	public static final int MSG_DOWNLOAD_SUCCEEDED	            = 0 ;

	public static final int MSG_DOWNLOAD_FAILED	            	= 1 ;

	public static final int MSG_DOWNLOAD_SHOW	            	= 2 ;

	public static final int MSG_DOWNLOAD_START	            	= 3 ;

	public static final int MSG_REPORT_PROGRESS	            	= 4 ;

	public static final int MSG_REPORT_UNZIPING	            	= 5 ;

	//loading
	public static final int MSG_LOADING_SHOW					= 6 ;

	public static final int MSG_LOADING_HIDE					= 7 ;
	
	//authentication
	public static final int MSG_AUTH_EXECPTION_BLOCK 			= 10 ;
	
	public static final int MSG_AUTH_EXECPTION_PASS 			= 11 ;
	
	public static final int MSG_AUTH_EXECPTION_ERROR 			= 12 ;
	
	public static final int MSG_AUTH_HIDE_TERMS_FRAME 			= 13 ;
	
	public static final int MSG_AUTH_SHOW_SMS_FRAME 			= 14 ;
	
	public static final int MSG_AUTH_HIDE_SMS_FRAME 			= 15 ;
	
	//extra
	
	public static final int MSG_CALL_ACTIVITY            		= 18 ;
	
	//dlc
	public static final int MSG_DLC_SHOW            			= 30 ;
	
	public static final int MSG_DLC_START            			= 31 ;
	
	public static final int MSG_DLC_SUCCEEDED            		= 32 ;
	
	public static final int MSG_DLC_FAILED            			= 33 ;
	
	public static final int MSG_DLC_PROGRESS            		= 34 ;
	
	public static final int MSG_DLC_UNZIPING            		= 35 ;
	
	public static final int MSG_DLC_UNZIPING_SUCCEEDED  		= 36 ;
	
	public static final int MSG_REPORT_C2DM_REGISTERED			= 50 ;
	
	public static final int MSG_REPORT_C2DM_MESSAGE				= 51 ;
	
	public static final int MSG_REPORT_C2DM_REGISTER_ID_UPLOAD_COMPLET	= 52 ;
	
	public static final int MSG_REPORT_C2DM_UNREGISTER_UPLOAD_COMPLET	= 53 ;
	
	public static final int MSG_REPORT_C2DM_UNREGISTERED		= 54 ;
	
	public static final int MSG_NEWS_CLICK_EVENT		        = 70 ;
	
	/**
	 * Handler last passed to setMessageHandler; each forwarded message is queued to it and handled
	 * on that Handler's Looper thread, not the caller's.
	 */
	private static GvMessageManager _instance;
	private Handler mCurrentMessageHandler;

	
	public static GvMessageManager shared() {
		if(_instance == null) {
			_instance = new GvMessageManager();
		}
		return _instance;
	}
	
	public GvMessageManager() {
		
	}

	/**
	 * Drops the singleton; the next shared() creates one with no handler, so setMessageHandler
	 * must be called again before events get through.
	 */
	public void release() {
		_instance = null;
	}
	
	/**
	 * Each Message comes from Message.obtain, which takes it from the shared pool with the handler
	 * as target. The arg1 parameter is used in no case, and a Message's arg2 is always 0.
	 */
	public void sendMessage(int type, Object obj, int arg0, int arg1) {
		if(mCurrentMessageHandler != null) {
			switch (type) {
				case MSG_DOWNLOAD_SUCCEEDED:
				case MSG_DOWNLOAD_FAILED:
				case MSG_REPORT_UNZIPING:
				case MSG_LOADING_SHOW:
				case MSG_LOADING_HIDE:
				case MSG_AUTH_HIDE_TERMS_FRAME:
				case MSG_AUTH_SHOW_SMS_FRAME:
				case MSG_AUTH_HIDE_SMS_FRAME:
				case MSG_CALL_ACTIVITY:
				case MSG_REPORT_C2DM_REGISTER_ID_UPLOAD_COMPLET:
				case MSG_REPORT_C2DM_UNREGISTER_UPLOAD_COMPLET: 
					// Type only: obj, arg0 and arg1 are ignored.
					mCurrentMessageHandler.sendMessage(Message.obtain(mCurrentMessageHandler, type));
					break;
					
				case MSG_DOWNLOAD_SHOW:
				case MSG_DLC_SHOW:
				case MSG_DLC_SUCCEEDED:
				case MSG_DLC_FAILED:
				case MSG_AUTH_EXECPTION_BLOCK:
				case MSG_AUTH_EXECPTION_PASS:
				case MSG_AUTH_EXECPTION_ERROR:
				case MSG_DLC_UNZIPING:
				case MSG_DLC_UNZIPING_SUCCEEDED:
				case MSG_REPORT_C2DM_REGISTERED:
				case MSG_REPORT_C2DM_MESSAGE:
				case MSG_NEWS_CLICK_EVENT:
				case MSG_REPORT_C2DM_UNREGISTERED:
					// Type plus obj, so for example the payload of MSG_REPORT_C2DM_MESSAGE arrives
					// as msg.obj.
					mCurrentMessageHandler.sendMessage(Message.obtain(mCurrentMessageHandler, type, obj));
					break;
					
				case MSG_DOWNLOAD_START:
				case MSG_REPORT_PROGRESS:
					GvUtils.log("sendMessage > numWritten = "+ arg0);
					// Type plus arg0 as msg.arg1: a progress count of 4096 arrives as msg.arg1 ==
					// 4096, and obj is ignored.
					mCurrentMessageHandler.sendMessage(Message.obtain(mCurrentMessageHandler, type, arg0, 0));
					 break;
					 
				case MSG_DLC_START:
				case MSG_DLC_PROGRESS:
					// Type with arg0 in msg.arg1 and obj in msg.obj together.
					mCurrentMessageHandler.sendMessage(Message.obtain(mCurrentMessageHandler, type, arg0, 0, obj));
					break;
	
					 
				default:
					break;
			}
		}
	}

	/**
	 * Replaces any earlier handler; passing null stops delivery until a new handler is set.
	 */
	public void setMessageHandler(Handler msgHandler) {
		if(mCurrentMessageHandler != null) {
			mCurrentMessageHandler = null;
		}
		
		mCurrentMessageHandler = msgHandler;
	}
}
