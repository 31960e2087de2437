/*
 * Static helpers that cancel a notification, post one, or show a toast on UnityPlayer's current
 * activity. Each helper posts a runnable to that activity's focused view, so the work runs on the
 * UI thread. When there is no current activity or no focused view, the call does nothing.
 */
package com.cyterex.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class NotificationBuilder {
	public static void Cancel(final int id)
	{
		final Activity activity = UnityPlayer.currentActivity;
		if (activity != null)
		{
			final View view = activity.getCurrentFocus();
			if (view != null)
			{
				view.post(
					new Runnable()
					{
						@Override
						public void run()
						{
							((NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE)).cancel(id);
						}
					}
					);
			}
		}
	}
	public static void Notify(final int id, final String title, final String content, final String ticker, final long delayTime)
	{
		final Activity activity = UnityPlayer.currentActivity;
		if (activity != null)
		{
			final View view = activity.getCurrentFocus();
			if (view != null)
			{
				view.post(
					new Runnable()
					{
						@Override
						public void run()
						{
							final NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Activity.NOTIFICATION_SERVICE);
							
							// Tapping the notification opens the same activity class that posted
							// it.
							PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, 
									new Intent(activity, activity.getClass()),
									0);
							
							// The drawable named app_icon is looked up at runtime, and
							// getIdentifier gives 0 when no such resource exists.
							int logoId = activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName());
							
							// The third argument sets the notification's time to now plus
							// delayTime. The notify call below still posts at once.
							Notification notification = new Notification(logoId, ticker, System.currentTimeMillis() + delayTime);
							notification.setLatestEventInfo(activity, title, content, contentIntent);
							
							// Notifying again with the same id replaces the earlier notification,
							// and Cancel with that id removes it.
							notificationManager.notify(id, notification);
						}
					}
					);
			}
		}
	}
	public static void ShowToast(final String text, final boolean isLong)
	{
		final Activity activity = UnityPlayer.currentActivity;
		if (activity != null)
		{
			final View view = activity.getCurrentFocus();
			if (view != null)
			{
				view.post(
					new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(activity, text, isLong?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
						}
					}
					);
			}
		}
	}
}
