package com.rentevo.lib.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class GvLoadingDialog extends Dialog {

    public GvLoadingDialog(Context ctx) {
        super(ctx);

        FrameLayout.LayoutParams lp;
        ProgressBar indicator;

        FrameLayout root = new FrameLayout(ctx);
        lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        indicator = new ProgressBar(ctx);
        indicator.setLayoutParams(lp);

        // requestWindowFeature must run before setContentView, or the dialog throws. The progress
        // bar alone becomes the content, with no title bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(indicator);
    }
    
}
