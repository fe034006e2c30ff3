package com.tencent.gamehelper.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.gamehelper.XGPassThrough.PendingIntentHandleActivity;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An XG pass-through push becomes a notification whose click opens the page it names. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private NotificationManager push(int notify) throws Exception {
        String page = new Intent().putExtra("alarm_main_url", "http://127.0.0.1/act").toUri(Intent.URI_INTENT_SCHEME);
        String custom = new JSONObject().put("action", "actNotification").put("notify", notify).put("param", page).toString();
        new MessageReceiver().onTextMessage(app, new XGPushTextMessage("活动", "新活动开始了", custom));
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void activityPushIsShownAndItsClickOpensThePageAfterTheStart() throws Exception {
        Notification shown = shadowOf(push(1)).getAllNotifications().get(0);
        assertEquals("活动", shadowOf(shown).getContentTitle().toString());

        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PendingIntentHandleActivity.class.getName(), click.getComponent().getClassName());
        PendingIntentHandleActivity handler = Robolectric.buildActivity(PendingIntentHandleActivity.class, click).setup().get();
        // the app is not running: the start comes first and keeps the page for the main screen
        assertEquals(WelcomeActivity.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
        Intent page = Intent.parseUri(GlobalPreferences.getInstance().getString2("alarmwebview_intent"), Intent.URI_INTENT_SCHEME);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/act", page.getStringExtra("open_url"));
        assertTrue(handler.isFinishing());
    }

    @Test
    public void pushNotMeantToNotifyShowsNothing() throws Exception {
        assertTrue(shadowOf(push(0)).getAllNotifications().isEmpty());
    }
}
