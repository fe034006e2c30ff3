/*
 * Hosts the notification list screen by inflating its layout and setting a fixed Chinese title
 * about blocking app notifications.
 */
package com.tencent.notification;

import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

/**
 * 通知中心界面
 */
public class NotificationListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notification_list);
        setTitle("屏蔽软件通知");
    }
}
