/*
 * Shows a full-screen notification: it sets a custom layout, then passes the ids of that layout's
 * background, message and button views to the inherited notification base, which then fills in the
 * messages and adjusts the UI.
 */
package com.rentevo.punchhero.glo;

import android.os.Bundle;

import com.rentevo.lib.notification.GvPushActivity;

public class PushActivity extends GvPushActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set first so every id passed below belongs to this layout.
        setContentView(R.layout.custom_full_notification);
        this.context = this;
        initializeActivity();
        
        setFullNotificationBackgroundFrame(R.id.frame_background);
        setFullNotificationBackgroundImage(R.id.img_background);
        
        setMessageFrame(R.id.frame_message);
        setMessageTitleIcon(R.id.message_icon);
        setMessageTitle(R.id.message_title);
        setMessageContent(R.id.message_content);
        
        setCloseBtn(R.id.close_btn_top);
        setLeftBtn(R.id.message_btn_left);
        setRightBtn(R.id.message_btn_right);
        
        setMessages();
        modifyNotificationUI();
    }
}
