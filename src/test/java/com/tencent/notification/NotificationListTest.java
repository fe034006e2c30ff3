package com.tencent.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.game.pluginmanager.MultiProcessPref;
import com.tencent.game.pluginmanager.notification.NotificationMonitorService;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.NetResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In a game with shielding on, other apps' notifications are held; the summary opens their list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void heldNotificationsAreListedFromTheSummaryAndCleared() {
        NetResult.signIn();
        // none held from other tests' matches (the list is static)
        NotificationMonitorService.getShieldedNotifications().clear();
        MultiProcessPref.putValue("shield_notification", Boolean.TRUE);
        NotificationMonitorService.setInGame(true);
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        Notification invite = new Notification.Builder(app, "c").setContentTitle("组队邀请").setContentText("来一局").build();
        shadowOf(service).addActiveNotification("com.other.chat", 7, invite);
        // an ongoing one (music player) is left alone
        shadowOf(service).addActiveNotification("com.other.music", 8, new Notification.Builder(app, "c").setOngoing(true).build());
        service.onListenerConnected();
        assertEquals(1, NotificationMonitorService.getShieldedNotifications().size());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification summary = shadowOf(manager).getNotification(10002);
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class,
                shadowOf(summary.contentIntent).getSavedIntent()).setup().get();
        ListView rows = list.findViewById(R.id.pull_2_refresh);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("组队邀请", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // the clear-all button shows where a user can tap it, with its word over it
        org.junit.Assert.assertTrue(com.tencent.gamehelper.start.Screens.onScreen(list.findViewById(R.id.clear_all_notification)));
        assertEquals("清空\n", com.tencent.gamehelper.start.Screens.texts((View) list.findViewById(R.id.clear_all_notification).getParent()));
        list.findViewById(R.id.clear_all_notification).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.error_layout).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", com.tencent.gamehelper.start.Screens.texts((View) list.findViewById(R.id.clear_all_notification).getParent()));
        NotificationMonitorService.setInGame(false);
    }
}
