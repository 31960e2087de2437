package com.rentevo.punchhero.glo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.rentevo.lib.GvC2dmReceiver;
import com.rentevo.lib.manager.GvDataManager;

import java.util.Calendar;

public class C2dmBroadcastReceiver extends GvC2dmReceiver {

    /**
     * Two-digit form: 7 gives "07", 12 gives "12".
     */
    private String pad(int c) {
        return (c>=10) ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    public void onNotification(Context context, Intent intent) {
        // Nothing is shown unless the user has accepted push messages.
        if (!GvDataManager.shared().isUserAcceptC2dm(context)) {
            return;
        }
        Bundle bundle = intent.getExtras();
        String title = bundle.getString("title");
        String sender = bundle.getString("sender");
        // message defaults to "" when absent; title and sender may be null.
        String message = bundle.getString("message", "");
        String pushtype = bundle.getString("pushtype");
        int type = 1; // default dialog -> toast
        try {
            if(pushtype != null) {
                // Only a pushtype of 2 opens PushActivity. A missing or non-numeric value falls
                // back to 1, which shows a toast.
                type = Integer.parseInt(pushtype);
            }
        } catch(NumberFormatException e) {
            type = 1;
            e.printStackTrace();
        }
        PendingIntent pitent = PendingIntent.getActivity(context, 0, intent, 0);

        // custom notification made.
        // time 
        Calendar calendar = Calendar.getInstance();
        // 24-hour clock, so 9:05 pm is shown as "21:05".
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        // setting content view
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        contentView.setImageViewResource(R.id.noti_icon, R.drawable.app_icon);
        contentView.setTextViewText(R.id.noti_sender, sender);
        contentView.setTextViewText(R.id.noti_time, pad(hour) + ":" + pad(min));
        contentView.setTextViewText(R.id.noti_message, message);

        // Preparing notification
        Notification notification = new Notification(R.drawable.app_icon, title, System.currentTimeMillis());
        notification.contentView = contentView; // should be customized layout
        notification.contentIntent = pitent;
        // Wait 100 ms, vibrate 250 ms, pause 100 ms, vibrate 500 ms.
        notification.vibrate = new long[] {100, 250, 100, 500};
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // notify to a system.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon_id = 2130837504;
        // Adding the running count gives each push its own id, so a new notification does not
        // replace an earlier one.
        notificationManager.notify(icon_id + notifyCount++, notification);

        if(type == 2) {
        	// activity mode
            Intent intentActivity = new Intent(Intent.ACTION_MAIN);
            intentActivity.setClassName(context, context.getPackageName() + ".PushActivity");
            intentActivity.putExtras(bundle);
            // Needed because the activity is started from a receiver context, not from an
            // activity.
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentActivity);
        }
        else {
        	if(disableToast != true) {
	            Toast t = Toast.makeText(context, 
	                               title + "\n" + sender + "\n" + message + "\n",
	                               Toast.LENGTH_LONG);
	            t.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	            t.show();
        	}
        }
    }
}
