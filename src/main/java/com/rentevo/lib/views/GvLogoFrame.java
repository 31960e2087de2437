/*
 * Shows a full-screen white splash with a centred logo, plays a sound resource over it and closes
 * when that sound finishes. show brings the frame to the front and, 300 ms later, starts playback.
 * A completed sound, a null player or a caught exception leads to hide, which sets the frame GONE,
 * releases the player and calls GvActivity.myActivity.onRentevoLogoEnd. All visibility changes are
 * posted through mHandler, bound to the thread that built the frame.
 */
package com.rentevo.lib.views;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvDataManager;

public class GvLogoFrame extends FrameLayout {

	/**
	 * Playback volume in percent: 80 becomes 0.8f on both channels in playSound.
	 */
	private int mVolume;
	private Handler mHandler;
	private Context mContext;
	/**
	 * Static, so one player is shared by every instance, and stopBGMSound on any frame stops it.
	 */
	private static MediaPlayer mBgmPlayer;
	
	/**
	 * Constructor
	 * @param c
	 */
	public GvLogoFrame(Context c) {
		super(c);
		
		mHandler = new Handler();
		
		mContext = c;
		/*********************
		* init view
		**********************/
		FrameLayout.LayoutParams prm = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, 
					FrameLayout.LayoutParams.FILL_PARENT);

		/*********************
		* drawable & layout setup
		**********************/		
		this.setLayoutParams(prm);
		this.setVisibility(View.INVISIBLE);
		this.setBackgroundColor(Color.WHITE);
		
		AudioManager audio = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		mVolume = 80;
		
		addLogoView(c);
	}
	
	/**
	 *  Rentevo 로고로 표시할 이미지를 추가 한다.
	 * @param c
	 */
	private void addLogoView(Context c)
	{
		ImageView iv_logo = new ImageView(c);
		FrameLayout.LayoutParams prm = null;
		
		// 가로 모드일때
		int rotation = GvActivity.getRotation();
		// The two sizes keep nearly the same aspect ratio, about 3.8 to 1 (460/120 and 350/91).
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270){	
			prm = new FrameLayout.LayoutParams(getPxFromDip(460), getPxFromDip(120));
		}
		else
			prm = new FrameLayout.LayoutParams(getPxFromDip(350), getPxFromDip(91));
		prm.gravity = Gravity.CENTER;
		iv_logo.setLayoutParams(prm);
		iv_logo.setBackgroundDrawable(GvDataManager.shared().getDrawable("rentevo_ci_l"));
		// The fixed id 2313 lets the logo be found with findViewById inside this frame.
		iv_logo.setId(2313);
		
		addView(iv_logo);
	}
	
	/************************************************
	 * Converts DIP (Density Independent Pixel) to PX
	 * @param dip
	 * @return
	 */
	public int getPxFromDip(int dip) {
		return GvActivity.getRatioPx(dip);
	}
	
	/**
	 * 터치 자체를 막기 위해 true를 반환한다.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps input from reaching the views beneath the splash while it is
		// shown.
		return true;
	}
	
	public void hide() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				setVisibility(GONE);
				stopBGMSound();
				GvActivity.myActivity.onRentevoLogoEnd();
			}
			
		});
	}
	
	public void show(final int resId) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// 가장 위로
				bringToFront();
				
				setVisibility(VISIBLE);				
			}
			
		});
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				playSound(mContext, resId);				
			}
			
		}, 300);
		
	}
	
	
	public synchronized void stopBGMSound()
	{
		if (mBgmPlayer != null)
		{
			mBgmPlayer.stop();
			mBgmPlayer.release();
			// Nulling the reference makes later calls no-ops, so hide can run even after playSound
			// has already stopped the player.
			mBgmPlayer = null;
		}
	}
	public void playSound( Context context, int resId) {
		try
		{
			this.stopBGMSound();
			mBgmPlayer = MediaPlayer.create(context, resId);

			if (mBgmPlayer != null)
			{
				mBgmPlayer.setVolume(mVolume / 100f, mVolume / 100f);
				// the logo ends with its sound
				mBgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						hide();
					}
				});
				mBgmPlayer.start();
			}
			else
				hide();
		} catch (Exception e)
		{
			this.stopBGMSound();
			e.printStackTrace();
			hide();
		}

	}
}
