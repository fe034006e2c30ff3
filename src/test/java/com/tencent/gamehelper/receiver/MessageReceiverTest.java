package com.tencent.gamehelper.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.XGPassThrough.PendingIntentHandleActivity;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.window.BattleInfoGuideActivity;
import com.tencent.gamehelper.ui.zone.ZoneStateActivity;
import com.tencent.gamehelper.webview.WebViewActivity;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** An XG pass-through push becomes a notification whose click opens the page or screen it names. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Backend.stop();
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        GlobalPreferences.getInstance().remove("account_name");
        GlobalPreferences.getInstance().remove("user_id");
        GlobalPreferences.getInstance().remove("token");
        WelcomeActivity.isShowing = false;
    }

    private void mainScreenRuns() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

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
        Intent page = Intent.parseUri(GlobalPreferences.getInstance().getString("alarmwebview_intent"), Intent.URI_INTENT_SCHEME);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/act", page.getStringExtra("open_url"));
        assertTrue(handler.isFinishing());
    }

    @Test
    public void pushNotMeantToNotifyShowsNothing() throws Exception {
        assertTrue(shadowOf(push(0)).getAllNotifications().isEmpty());
    }

    /** A system push for the main role's area is fetched and shown; its tap opens the function it names, after the start or at once. */
    @Test
    public void systemPushOpensTheFunctionItNamesOnlyForTheRolesArea() throws Exception {
        BackendServer server = Backend.start(app);
        GameItem game = SignedIn.withGame();
        game.f_isSelected = true;
        GameStorage.getInstance().addOrUpdate(game);
        Role role = new Role();
        role.f_roleId = 30001;
        role.f_gameId = 20001;
        role.f_areaId = 2;
        role.f_isMainRole = true;
        RoleStorage.getInstance().add(role, false);

        // the first push names another area and is dropped
        for (int area = 1; area <= 2; area++) {
            String custom = new JSONObject().put("action", "sysNotification").put("gameId", 20001)
                    .put("param", new JSONObject().put("id", 7).put("areaIds", new JSONArray().put(area)).toString()).toString();
            new MessageReceiver().onTextMessage(app, new XGPushTextMessage("公告", "战绩指南上线", custom));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NetResult.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(1, server.getRequests().stream().filter(r -> r.startsWith("/game/getpushmessage?")).count());
        Intent click = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // tapped while the app is not running: the start comes first, then the main screen opens the function
        PendingIntentHandleActivity handler = Robolectric.buildActivity(PendingIntentHandleActivity.class, click).setup().get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        Intent next;
        do {
            next = shadowOf(main.get()).getNextStartedActivity();
        } while (!BattleInfoGuideActivity.class.getName().equals(next.getComponent().getClassName()));
        main.pause().stop().destroy();

        // tapped while it runs: opened at once
        mainScreenRuns();
        handler = Robolectric.buildActivity(PendingIntentHandleActivity.class, click).setup().get();
        assertEquals(BattleInfoGuideActivity.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
    }

    /** A zone maintenance push is shown only inside its time window; with the app running its tap opens the zone page of the game it names. */
    @Test
    public void zonePushInsideItsWindowOpensTheZonePage() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        for (long start : new long[] {now + 3600, now - 60}) {
            String custom = new JSONObject().put("action", "areaOperate").put("notify", 1)
                    .put("param", new JSONObject().put("gameId", 20001).put("operateTime", start).put("delay", 600).toString()).toString();
            new MessageReceiver().onTextMessage(app, new XGPushTextMessage("停服维护", "1区维护中", custom));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        GlobalPreferences.getInstance().putString("account_name", "10001");
        mainScreenRuns();
        Intent click = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Intent zone = shadowOf(Robolectric.buildActivity(PendingIntentHandleActivity.class, click).setup().get()).getNextStartedActivity();
        assertEquals(ZoneStateActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals(20001, zone.getIntExtra("key_pendingintent_activity_gameid", 0));
    }

    /** A XuanWu game push, tapped while the main screen runs, switches to the game (10020) and brings the main screen forward. */
    @Test
    public void xuanWuPushSwitchesToTheGameOnTheMainScreen() throws Exception {
        // no game screen open (an earlier test may leave one alive)
        BaseActivity.sPX5GameActivityLaunch = false;
        String custom = new JSONObject().put("action", "x5push").toString();
        new MessageReceiver().onTextMessage(app, new XGPushTextMessage("玄武", "新版本", custom));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        mainScreenRuns();
        Intent click = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Intent main = shadowOf(Robolectric.buildActivity(PendingIntentHandleActivity.class, click).setup().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Intent change = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("change_game_broadcast_action", change.getAction());
        assertEquals(10020, change.getIntExtra("key_change_current_game", 0));
    }
}
