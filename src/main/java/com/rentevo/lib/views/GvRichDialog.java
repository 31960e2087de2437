/*
 * Builds a dialog with no title bar whose content is a frame of the given pixel width and height.
 * The frame holds one image, the "live_sorry_img" drawable from GvDataManager, stretched to fill
 * it. The console lines only print a log banner.
 */
package com.rentevo.lib.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentevo.lib.manager.GvDataManager;

public class GvRichDialog extends Dialog{
	
	FrameLayout.LayoutParams backGroundParam;
	FrameLayout backgroundImageLayout;
	
	public GvRichDialog(Context context, int width, int height, int theme) {
		super(context, theme);
		System.out.println("+-------------------------------");
		System.out.println("|\tshowLoginDialogue\t ");
		System.out.println("+-------------------------------");
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		backgroundImageLayout = new FrameLayout(context);
		backGroundParam = new FrameLayout.LayoutParams(width, height);
		backgroundImageLayout.setLayoutParams(backGroundParam);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		imageView.setImageDrawable(GvDataManager.shared().getDrawable("live_sorry_img"));
		backgroundImageLayout.addView(imageView);
		setContentView(backgroundImageLayout,backGroundParam);
	}
}
