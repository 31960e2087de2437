package com.rentevo.nexus2.xml;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.punchhero.glo.R;

/**
 * Shows the ad that NexusXmlChecker fetched in the game's news frame (R.id.FrameNews); a click
 * opens the ad's link.
 */
public class NewsViewTask {

	public static void showNewsView() {
		setNewsVisibility(View.VISIBLE);
	}

	public static void hideNewsView() {
		// INVISIBLE keeps the frame's space in the layout.
		setNewsVisibility(View.INVISIBLE);
	}

	private static void setNewsVisibility(final int visibility) {
		// With no activity, the request is dropped, not queued.
		final NexusGLActivity activity = NexusGLActivity.myActivity;
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout frame = (RelativeLayout) activity.findViewById(R.id.FrameNews);
				if (frame == null) {
					return;
				}
				// The ad view is added only once, on the first show that has an image. Later shows
				// reuse it, so a newer image does not replace it.
				if (visibility == View.VISIBLE && frame.getChildCount() == 0 && NexusXmlChecker.newsImage != null) {
					ImageView image = new ImageView(activity);
					image.setImageBitmap(NexusXmlChecker.newsImage);
					image.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The link is read at click time, so the click opens the latest
							// fetched link.
							if (NexusXmlChecker.newsLink != null) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(NexusXmlChecker.newsLink)));
							}
						}
					});
					frame.addView(image, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				}
				frame.setVisibility(visibility);
			}
		});
	}
}
