package com.tencent.gamehelper.ui.chat;

import static com.tencent.gamehelper.netscene.NetResult.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.TIMManager;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.ui.chat.liveroom.TCScreenRecordActivity;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.view.AlwaysMarqueeTextView;
import com.tencent.imcore.IMCore;
import com.tencent.rtmp.TXRtmpApi;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The live room (group 50003, a server-made room the backend stand-in answers with its liveInfo) as
 * a room button opens it, account 10001 signed in (IM included).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomChatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameItem game;
    /** The main screen a camera live began from (startCameraLive). */
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        Backend.start(app);
        game = SignedIn.withRole();
        // the IM sign-in the login does, with the userSig the server's login answer carries
        GlobalPreferences.getInstance().putString("TCLOUD_USER_SIG", IMCore.sign("10001", String.valueOf(System.currentTimeMillis() / 1000 + 600)));
        LoginActivity.loginImService();
        NetResult.waitFor(() -> "10001".equals(TIMManager.getInstance().getLoginUser()));
    }

    @After
    public void tearDown() {
        TIMManager.getInstance().logout(null);
        // what the start's sign-in stored stays out of later tests: messages, sessions, friends
        com.tencent.gamehelper.storage.MsgStorage.getInstance().delAll();
        com.tencent.gamehelper.storage.SessionStorage.getInstance().delAll();
        com.tencent.gamehelper.storage.AppFriendShipStorage.getInstance().delAll();
        com.tencent.gamehelper.storage.GameRoleShipStorage.getInstance().delAll();
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private static void push(JSONObject message) throws Exception {
        message.put("groupId", 50003).put("toRoleId", 30001).put("fromRoleId", 40001).put("fromRoleName", "Hong")
                .put("type", "text").put("time", System.currentTimeMillis() / 1000 + 60);
        Backend.longConnection().push("10001", "chatMessage", new JSONObject().put("param", new JSONArray().put(message)));
    }

    /** The live room's button (a type-10020 group button) opens the room, which asks the server for it. */
    private ActivityController<ChatActivity> enter(long groupId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionRouter.dispatch(host, game, new ButtonInfo("{\"type\":10020,\"param\":{\"groupId\":" + groupId + ",\"groupType\":30002}}"));
        return open(shadowOf(host).getNextStartedActivity(), groupId);
    }

    /** Opens the room screen the app started, which asks the server for the room. */
    private static ActivityController<ChatActivity> open(Intent intent, long groupId) {
        assertEquals("LIVEROOM_CHAT_SCENES", intent.getStringExtra("KEY_CHAT_SCENES"));
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        NetResult.waitFor(() -> Backend.server().getRequests().stream()
                .anyMatch(r -> r.startsWith("/game/setgrouponline") && r.contains("groupId=" + groupId)));
        return controller;
    }

    /** From the start on Wi-Fi, 小明 opens his own room 小明的直播间 and begins its camera live; the main screen is kept in mainScreen. */
    private ActivityController<ChatActivity> startCameraLive() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        mainScreen = openFromStart("小明的直播间");
        ActivityController<ChatActivity> controller = open(NetResult.nextStarted(ChatActivity.class), 50022);
        ChatActivity room = controller.get();
        NetResult.waitFor(() -> room.findViewById(R.id.setting_start) != null);
        room.findViewById(R.id.live).performClick();
        room.findViewById(R.id.setting_start).performClick();
        return controller;
    }

    /** From the start, 小明 taps the home grid's 更多功能, then its entry name; gives the main screen. */
    private ActivityController<MainActivity> openFromStart(String name) throws Exception {
        // 小明's role bound before (the role bind screen's request), which the start fetches
        NetResult.bindMingsRole();
        Intent start = NetResult.startSignedIn();
        AccountMgr.getInstance().setCurrentGame(20001, false);
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, start).setup();
        Role role = Role.parseRole(new JSONObject("{\"roleId\":30001,\"roleName\":\"Ming\",\"uin\":\"10001\",\"isMainUin\":true,\"vest\":0}"));
        role.f_gameId = 20001;
        com.tencent.gamehelper.storage.RoleStorage.getInstance().addOrUpdate(role, false);
        AccountMgr.getInstance().setCurrentRole(role);
        // the start's game list in: the room entry asks for a bound role of the game
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().isGameBindRole(20001));
        // the start's own IM sign-in done
        NetResult.waitFor(() -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the main screen opened itself
        }
        NetResult.openFunction(mainScreen.get(), "更多功能", name);
        return mainScreen;
    }

    @Test
    public void roomButtonEntersRoomWhereTextIsSentAndReceived() throws Exception {
        // joined the room's IM group, then the server's answer (with liveInfo) lays out the room
        ActivityController<ChatActivity> controller = enter(50003);
        ChatActivity room = controller.get();
        NetResult.waitFor(() -> room.findViewById(R.id.anchor_name) != null);
        assertEquals("小红的直播间", ((TextView) room.findViewById(R.id.anchor_name)).getText().toString());
        assertEquals("人气：88", ((TextView) room.findViewById(R.id.popularity_text)).getText().toString());
        // the room's live stream, an http FLV address as the room plays it, is fetched from the stand-in
        sent("/files/live50003.flv");
        NetResult.waitFor(() -> TXRtmpApi.isPlaying(Backend.server().getAddress() + "/files/live50003.flv"));
        // the popularity opens the room's fan ranking
        room.findViewById(R.id.popularity).performClick();
        Intent ranking = shadowOf(room).getNextStartedActivity();
        assertEquals(FanRankingActivity.class.getName(), ranking.getComponent().getClassName());
        assertEquals(50003L, ranking.getLongExtra("GROUP_ID", 0));

        // the chat button opens the input; a blank text is refused, a text goes to the room
        room.findViewById(R.id.audience_chat).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        EditText input = ((LiveRoomChatFragment) room.getSupportFragmentManager().getFragments().get(0)).inputEditText;
        input.setText("  ");
        ((View) input.getParent()).findViewById(R.id.chat_action_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
        input.setText("666");
        ((View) input.getParent()).findViewById(R.id.chat_action_send).performClick();
        String message = sent("/game/sendmessage");
        assertTrue(message, message.contains("message=666") && message.contains("groupId=50003"));

        // a room message pushed on the long connection is listed; an admin's runs in the marquee strip
        Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        push(new JSONObject().put("message", "hello room").put("messageId", 5000301));
        ListView list = room.findViewById(R.id.chatlist);
        NetResult.waitFor(() -> listed(list, "hello room"));
        // the own white line and Hong's dark one both stand out from their bubbles
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        int lines = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView line = list.getChildAt(i).findViewById(R.id.chat_text);
            if (line == null || !Screens.onScreen(line)) continue;
            lines++;
            double text = Color.luminance(line.getCurrentTextColor()) + 0.05;
            double bubble = Color.luminance(((GradientDrawable) line.getBackground()).getColor().getDefaultColor()) + 0.05;
            assertTrue(line.getText() + " " + text + "/" + bubble, Math.max(text, bubble) / Math.min(text, bubble) > 4.5);
        }
        assertEquals(2, lines);
        push(new JSONObject().put("message", "welcome").put("messageId", 5000302).put("hostType", 1));
        AlwaysMarqueeTextView marquee = (AlwaysMarqueeTextView) ((ViewGroup) room.findViewById(R.id.administrator_chat_frame)).getChildAt(0);
        NetResult.waitFor(() -> marquee.getText().toString().equals("Hong 说：welcome"));
        assertEquals(View.VISIBLE, room.findViewById(R.id.administrator_chat_frame).getVisibility());
        assertTrue(marquee.isShown() && marquee.getWidth() > 0);
        assertEquals(TextUtils.TruncateAt.MARQUEE, marquee.getEllipsize());
        assertTrue(marquee.isFocused());
        // the strip wires no click: a tap does nothing
        assertFalse(marquee.performClick());
        // the audience's close shows and leaves the room
        android.widget.ImageView close = room.findViewById(R.id.close);
        assertTrue(Screens.onScreen(close) && close.getDrawable() != null);
        close.performClick();
        assertTrue(room.isFinishing());
        controller.pause().stop().destroy();
    }

    /** The input's dice goes to the room as a dice message, and the room's messages are still listed after it. */
    @Test
    public void diceGoesToTheRoomWhichKeepsListingMessages() throws Exception {
        ActivityController<ChatActivity> controller = enter(50003);
        ChatActivity room = controller.get();
        NetResult.waitFor(() -> room.findViewById(R.id.anchor_name) != null);
        Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        room.findViewById(R.id.audience_chat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_emoji_dice).performClick();
        String dice = sent("/game/sendmessage");
        assertTrue(dice, dice.contains("groupId=50003") && dice.contains("diceValue"));
        push(new JSONObject().put("message", "after the dice").put("messageId", 5000311));
        ListView list = room.findViewById(R.id.chatlist);
        NetResult.waitFor(() -> listed(list, "after the dice"));
        controller.pause().stop().destroy();
    }

    /** 小明 gets the anchor's controls in his own room and leaves it on closing; 小红 there is its audience, with him gone. */
    @Test
    public void onlyTheOwnerGetsTheAnchorControls() {
        ActivityController<ChatActivity> his = enter(50022);
        NetResult.waitFor(() -> his.get().findViewById(R.id.setting_start) != null);
        his.pause().stop().destroy();
        NetResult.waitFor(() -> Backend.server().getRequests().toString().matches(".*groupId=50022[^}]*online=0.*"));

        // 小红 (user 10002, her role 40001) enters 小明's room 50022: its audience, with him gone
        AccountMgr.getInstance().getPlatformAccountInfo().userId = "10002";
        GlobalPreferences.getInstance().putString("user_id", "10002");
        Role hong = new Role();
        hong.f_roleId = 40001L;
        hong.f_gameId = 20001;
        hong.f_roleName = "Hong";
        com.tencent.gamehelper.storage.RoleStorage.getInstance().addOrUpdate(hong, false);
        AccountMgr.getInstance().setCurrentRole(hong);
        ActivityController<ChatActivity> hers = enter(50022);
        NetResult.waitFor(() -> hers.get().findViewById(R.id.anchor_online) != null);
        assertTrue(((TextView) hers.get().findViewById(R.id.anchor_online)).getText().toString().matches("\\d+人在线"));
        assertNull(hers.get().findViewById(R.id.setting_start));
        assertEquals(View.VISIBLE, hers.get().findViewById(R.id.offline_frame).getVisibility());
        hers.pause().stop().destroy();
    }

    /**
     * From the start, 更多功能's room entry opens 小红's room; its gift button opens the panel with the
     * server's two gifts: the user's two free 鲜花 are sent and a third is refused (used up, as the panel says
     * when entered anew), the paid one is sent and lowers the balance for good.
     */
    @Test
    public void giftPanelOpensAndSendsTheChosenGift() throws Exception {
        ActivityController<MainActivity> mainScreen = openFromStart("小红的直播间");
        MainActivity main = mainScreen.get();
        ActivityController<ChatActivity> controller = open(NetResult.nextStarted(ChatActivity.class), 50003);
        ChatActivity room = controller.get();
        NetResult.waitFor(() -> room.findViewById(R.id.audience_gift) != null);
        room.findViewById(R.id.audience_gift).performClick();
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return room.findViewById(R.id.sample_gridview) != null;
        });
        GridView grid = room.findViewById(R.id.sample_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("剩余：100", ((TextView) room.findViewById(R.id.remaining)).getText().toString());
        for (int i = 0; i < 3; i++) room.findViewById(R.id.sendgift).performClick();
        NetResult.waitFor(() -> "免费礼物已用完".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sent("/live/sendfreegift").contains("giftId=1"));
        assertEquals(3, Backend.server().getRequests().stream().filter(r -> r.startsWith("/live/sendfreegift")).count());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.isShown() && grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        room.findViewById(R.id.sendgift).performClick();
        String gift = sent("/live/sendgift");
        assertTrue(gift, gift.contains("giftId=2") && gift.contains("number=1") && gift.contains("groupId=50003"));
        // each 跑车 (10) lowers the balance, which the room shows again when entered anew
        TextView remaining = room.findViewById(R.id.remaining);
        NetResult.waitFor(() -> "剩余：90".contentEquals(remaining.getText()));
        room.findViewById(R.id.sendgift).performClick();
        NetResult.waitFor(() -> "剩余：80".contentEquals(remaining.getText()));
        controller.pause().stop().destroy();
        NetResult.openFunction(main, "更多功能", "小红的直播间");
        ActivityController<ChatActivity> again = open(NetResult.nextStarted(ChatActivity.class), 50003);
        NetResult.waitFor(() -> again.get().findViewById(R.id.audience_gift) != null);
        again.get().findViewById(R.id.audience_gift).performClick();
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return again.get().findViewById(R.id.remaining) != null
                    && "剩余：80".contentEquals(((TextView) again.get().findViewById(R.id.remaining)).getText());
        });
        GridView gifts = again.get().findViewById(R.id.sample_gridview);
        NetResult.waitFor(() -> gifts.getChildCount() == 2);
        assertEquals("隔日领取", ((TextView) gifts.getChildAt(0).findViewById(R.id.price)).getText().toString());
        again.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /**
     * 小白 sent two 跑车 in 小红's room and left at once; 小明, from the start, enters it and sends one: the room's 人气
     * opens 粉丝贡献, whose 人气贡献榜 ranks 小白 first by gifts and whose 观看时长榜 ranks 小明 (still in the room) first.
     */
    @Test
    public void fanListsRankTheRoomsUsersByGiftsAndStay() throws Exception {
        for (String path : new String[]{"/game/setgrouponline?online=1", "/game/setgrouponline?online=0", "/live/sendgift?giftId=2&number=2"}) {
            new java.net.URL(Backend.server().getAddress() + path + "&userId=10004&groupId=50003&roleIds=40004").openStream().close();
        }
        ActivityController<MainActivity> mainScreen = openFromStart("小红的直播间");
        ActivityController<ChatActivity> controller = open(NetResult.nextStarted(ChatActivity.class), 50003);
        ChatActivity room = controller.get();
        NetResult.waitFor(() -> room.findViewById(R.id.audience_gift) != null);
        room.findViewById(R.id.audience_gift).performClick();
        NetResult.waitFor(() -> room.findViewById(R.id.sample_gridview) != null && ((GridView) room.findViewById(R.id.sample_gridview)).getChildCount() == 2);
        GridView grid = room.findViewById(R.id.sample_gridview);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        room.findViewById(R.id.sendgift).performClick();
        NetResult.waitFor(() -> "剩余：90".contentEquals(((TextView) room.findViewById(R.id.remaining)).getText()));
        room.findViewById(R.id.popularity).performClick();
        ActivityController<FanRankingActivity> rankingScreen = Robolectric.buildActivity(FanRankingActivity.class, NetResult.nextStarted(FanRankingActivity.class)).setup();
        android.support.v4.view.ViewPager pages = rankingScreen.get().findViewById(R.id.rank_viewpager);
        NetResult.waitFor(() -> fans(pages, 0).equals("小白 小明"));
        ((ViewGroup) rankingScreen.get().findViewById(R.id.rank_indicator)).getChildAt(1).performClick();
        assertEquals(1, pages.getCurrentItem());
        NetResult.waitFor(() -> fans(pages, 1).equals("小明 小白"));
        rankingScreen.pause().stop().destroy();
        controller.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /** The names a fan list page of the ranking lists, in order. */
    private static String fans(android.support.v4.view.ViewPager pages, int page) {
        java.util.List<FanListFragment> lists = ((com.tencent.gamehelper.ui.adapter.FanRankFragmentAdapter) pages.getAdapter()).getFragments();
        ListView list = lists.size() > page && lists.get(page).getView() != null ? lists.get(page).getView().findViewById(R.id.fan_listview) : null;
        StringBuilder names = new StringBuilder();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof com.tencent.gamehelper.ui.chat.liveroom.livemodel.FanItem && !((com.tencent.gamehelper.ui.chat.liveroom.livemodel.FanItem) list.getAdapter().getItem(i)).isLoadingItem) {
                names.append(' ').append(((com.tencent.gamehelper.ui.chat.liveroom.livemodel.FanItem) list.getAdapter().getItem(i)).f_roleName);
            }
        }
        return names.toString().trim();
    }

    /**
     * From the start, 更多功能's 小明的直播间 opens 小明's own room on the publish settings; screen recording hands the
     * room's push address to the recorder.
     */
    @Test
    public void anchorRoomStartsScreenRecordLive() throws Exception {
        // on Wi-Fi, with the floating window allowed before
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        GlobalPreferences.getInstance().putBoolean("hasOpenFloatWindow", true);
        ActivityController<MainActivity> mainScreen = openFromStart("小明的直播间");
        ActivityController<ChatActivity> controller = open(NetResult.nextStarted(ChatActivity.class), 50022);
        ChatActivity room = controller.get();
        NetResult.waitFor(() -> room.findViewById(R.id.setting_start) != null);
        room.findViewById(R.id.record).performClick();
        room.findViewById(R.id.clarity2).performClick();
        room.findViewById(R.id.setting_start).performClick();
        Intent intent = shadowOf(room).getNextStartedActivity();
        assertEquals("rtmp://127.0.0.1/live/50022", intent.getStringExtra("PUSHURL"));
        assertEquals(1200, intent.getIntExtra("CLARITYTYPE", 0));
        assertTrue(room.isFinishing());
        assertTrue(sent("/live/setlivetype").contains("lliveType=2"));
        ActivityController<TCScreenRecordActivity> recorder = Robolectric.buildActivity(TCScreenRecordActivity.class, intent).setup();
        com.tencent.rtmp.ScreenPushTest.answerCaptureRequest(true);
        assertTrue(TXRtmpApi.isPublishing());
        // the page shows its close button and the privacy and camera switches
        TCScreenRecordActivity page = recorder.get();
        assertTrue(Screens.texts(page.getWindow().getDecorView()), Screens.texts(page.getWindow().getDecorView()).startsWith("关闭\n隐私模式\n摄像头"));
        assertTrue(Screens.onScreen(page.findViewById(R.id.private_mode)) && Screens.onScreen(page.findViewById(R.id.camera)));
        // 隐私模式 pauses the push (the pause image goes out instead of the screen) and shows its lock closed
        page.findViewById(R.id.private_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("隐私模式已开启", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.lock_on, shadowOf(((android.widget.ImageView) page.findViewById(R.id.private_mode)).getDrawable()).getCreatedFromResId());
        assertTrue(TXRtmpApi.isPublishing());
        // in the background the floating button shows; a tap opens its controls, whose filter switch shows the message filters
        recorder.pause().stop();
        View floating = org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowWindowManagerImpl>extract(app.getSystemService(android.view.WindowManager.class))
                .getViews().stream().filter(v -> v.findViewById(R.id.pb) != null).findFirst().get();
        ((ViewGroup) floating).getChildAt(0).performClick();
        floating.findViewById(R.id.pb).performClick();
        assertTrue(floating.findViewById(R.id.btn_return).isShown() && floating.findViewById(R.id.pb_frame).isShown());
        assertEquals("屏蔽聊天消息", ((TextView) floating.findViewById(R.id.pb_chat_msg)).getText().toString());
        recorder.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /** 小明, from the start, begins his own room's camera live: a room message shows in his chat list, between the room's header and his tool bar. */
    @Test
    public void anchorSeesRoomMessagesInHisChatList() throws Exception {
        ActivityController<ChatActivity> controller = startCameraLive();
        ChatActivity room = controller.get();
        sent("/live/setlivetype");
        Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        Backend.longConnection().push("10001", "chatMessage", new JSONObject().put("param", new JSONArray().put(new JSONObject()
                .put("groupId", 50022).put("toRoleId", 30001).put("fromRoleId", 40001).put("fromRoleName", "Hong").put("type", "text")
                .put("message", "hello anchor").put("messageId", 5000303).put("time", System.currentTimeMillis() / 1000 + 60))));
        ListView list = room.findViewById(R.id.chatlist);
        TextView[] line = new TextView[1];
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.chat_text);
                if (text != null && "hello anchor".contentEquals(text.getText()) && Screens.onScreen(text)) line[0] = text;
            }
            return line[0] != null;
        });
        int[] at = new int[2];
        int[] tools = new int[2];
        int[] header = new int[2];
        line[0].getLocationInWindow(at);
        room.findViewById(R.id.anchor_input_frame).getLocationInWindow(tools);
        room.findViewById(R.id.popularity).getLocationInWindow(header);
        assertTrue(at[1] >= header[1] + room.findViewById(R.id.popularity).getHeight() && at[1] + line[0].getHeight() <= tools[1]);
        controller.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /**
     * From the start, 小明 in 小红的直播间 writes two texts through 聊天: the input bar's window neither dims the room
     * nor covers it (see-through), and both texts go to the room and show in its chat list.
     */
    @Test
    public void inputBarLeavesTheRoomInView() throws Exception {
        ActivityController<MainActivity> mainScreen = openFromStart("小红的直播间");
        ActivityController<ChatActivity> controller = open(NetResult.nextStarted(ChatActivity.class), 50003);
        ChatActivity room = controller.get();
        NetResult.waitFor(() -> room.findViewById(R.id.audience_chat) != null);
        for (String text : new String[]{"主播今晚打几把", "这波团战漂亮"}) {
            room.findViewById(R.id.audience_chat).performClick();
            android.view.Window bar = ShadowDialog.getLatestDialog().getWindow();
            assertEquals(0, bar.getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            assertEquals(android.graphics.PixelFormat.TRANSPARENT, bar.getDecorView().getBackground().getOpacity());
            ((EditText) bar.findViewById(R.id.chat_msg_input)).setText(text);
            bar.findViewById(R.id.chat_action_send).performClick();
            NetResult.waitFor(() -> listed(room.findViewById(R.id.chatlist), text));
        }
        assertTrue(Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/sendmessage") && r.contains("message=这波团战漂亮")));
        controller.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /**
     * 小明, live in his own room from the start, opens 音乐: the phone's two music files are listed; the one he taps
     * plays into the stream (paused while 隐私 is on), and 音乐 again hides the list.
     */
    @Test
    public void anchorMusicPanelPlaysATappedFile() throws Exception {
        File dir = new File(app.getCacheDir(), "Music");
        dir.mkdirs();
        File first = new File(dir, "qingtian.mp3"), second = new File(dir, "daoxiang.mp3");
        first.createNewFile();
        second.createNewFile();
        MusicRows.rows = new Object[][]{{"晴天", first.getPath(), 269000L}, {"稻香", second.getPath(), 223000L}};
        Robolectric.buildContentProvider(MusicRows.class).create(MediaStore.AUTHORITY);
        ActivityController<ChatActivity> controller = startCameraLive();
        ChatActivity room = controller.get();
        NetResult.waitFor(() -> room.findViewById(R.id.anchor_music) != null && room.findViewById(R.id.anchor_music).isShown());
        room.findViewById(R.id.anchor_music).performClick();
        ListView musics = room.findViewById(R.id.xml_music_list_view);
        NetResult.waitFor(() -> musics.isShown() && musics.getChildCount() == 2);
        assertEquals("晴天\n04:29\n稻香\n03:43\n", Screens.texts(musics));
        musics.performItemClick(musics.getChildAt(1), 1, 1);
        assertEquals(second.getPath(), TXRtmpApi.playingBGM());
        room.findViewById(R.id.anchor_private).performClick();
        assertNull(TXRtmpApi.playingBGM());
        room.findViewById(R.id.anchor_private).performClick();
        assertEquals(second.getPath(), TXRtmpApi.playingBGM());
        // 音乐, in reach below the list, hides it
        View music = room.findViewById(R.id.anchor_music);
        int[] at = new int[2];
        music.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        float x = at[0] + music.getWidth() / 2f, y = at[1] + music.getHeight() / 2f;
        room.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        room.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(musics.isShown());
        controller.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /** The phone's media store: the music files (title, path, duration in ms) an audio query answers with. */
    public static class MusicRows extends android.content.ContentProvider {
        static Object[][] rows;

        @Override public boolean onCreate() { return true; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * A live-video button joins the room's IM group and opens the live chat, whose chat tab sends to
     * the room; a room the IM service does not know is told with its code, and the chat opens all the same.
     */
    @Test
    public void liveVideoButtonJoinsRoomThenChatSends() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String button = "{\"type\":10005,\"uri\":\"com.tencent.gamehelper.ui.chat.LiveVideoChatFragment\",\"param\":{\"groupId\":%d}}";
        ActionRouter.dispatch(host, game, new ButtonInfo(String.format(button, 59999)));
        NetResult.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals("加入直播群失败（错误码：10010）", ShadowToast.getTextOfLatestToast());
        assertEquals(59999L, shadowOf(host).getNextStartedActivity().getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));

        ShadowToast.reset();
        ActionRouter.dispatch(host, game, new ButtonInfo(String.format(button, 50021)));
        NetResult.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("LIVE_VIDEO_CHAT_SCENES", intent.getStringExtra("KEY_CHAT_SCENES"));
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity live = controller.get();
        assertTrue(sent("/game/getlivegroupinfo").contains("groupId=50021"));
        // its chat tab enters the room once the server has answered
        sent("/game/setgrouponline");
        NetResult.waitFor(() -> live.findViewById(R.id.connecting).getVisibility() != View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, live.findViewById(R.id.normal_live_bar).getVisibility());
        ((EditText) live.findViewById(R.id.chat_msg_input)).setText("加油");
        live.findViewById(R.id.chat_action_send).performClick();
        String message = sent("/game/sendmessage");
        assertTrue(message, message.contains("groupId=50021"));
        controller.pause().stop().destroy();
    }

    /**
     * From the start, 更多功能's KPL 直播 opens the live-video room 50021 playing its video (on Wi-Fi); in full screen
     * (the player's own button) a message someone writes in the room runs over the video as danmaku.
     */
    @Test
    public void liveVideoEntryShowsRoomMessagesAsDanmaku() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(30000, 0));
        ActivityController<MainActivity> mainScreen = openFromStart("KPL 直播");
        Intent intent = NetResult.nextStarted(ChatActivity.class);
        assertEquals("LIVE_VIDEO_CHAT_SCENES", intent.getStringExtra("KEY_CHAT_SCENES"));
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity live = controller.get();
        sent("/game/setgrouponline");
        NetResult.waitFor(() -> live.findViewById(R.id.connecting).getVisibility() != View.VISIBLE);
        // the room's video (its vid's address from the stand-in) plays once the display's surfaces are there
        sent("/getvinfo");
        com.tencent.gamehelper.ui.moment.SubmitMomentActivityTest.createSurfaces(live.findViewById(R.id.live_video));
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return ((com.tencent.gamehelper.video.PlayerView) live.findViewById(R.id.live_video)).isPlaying();
        });
        Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        live.findViewById(R.id.live_simple_full).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Backend.longConnection().push("10001", "chatMessage", new JSONObject().put("param", new JSONArray().put(new JSONObject()
                .put("groupId", 50021).put("toRoleId", 30001).put("fromRoleId", 40001).put("fromRoleName", "Hong").put("type", "text")
                .put("message", "KPL 加油").put("messageId", 5002101).put("time", System.currentTimeMillis() / 1000 + 60))));
        master.flame.danmaku.ui.widget.DanmakuView danmaku = live.findViewById(R.id.video_full_id).findViewById(R.id.danmaku_view);
        NetResult.waitFor(() -> {
            // a line runs 1.2 s after it comes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return danmaku.getCurrentVisibleDanmakus().stream().anyMatch(d -> "KPL 加油".contentEquals(d.text));
        });
        // 返回 in full screen gives the small player back; its 分享 opens the share screen, its 返回 leaves the room
        live.findViewById(R.id.video_full_id).findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(live.findViewById(R.id.video_full_id));
        assertEquals("分享", ((TextView) live.findViewById(R.id.live_simple_share)).getText().toString());
        live.findViewById(R.id.live_simple_share).performClick();
        assertEquals(50021L, NetResult.nextStarted(com.tencent.gamehelper.ui.share.ShareToFriendsActivity.class)
                .getBundleExtra("KEY_SHARE_BUNDLE").getLong("KEY_CHAT_CONTACT_PRIMARY_KEY"));
        assertFalse(live.isFinishing());
        live.findViewById(R.id.video_simple_id).findViewById(R.id.back).performClick();
        assertTrue(live.isFinishing());
        controller.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /**
     * 小白 (a VIP in the data file) is in 小红的直播间: Ming entering it from the start sees his avatar in the room's VIP
     * strip; its tap lists who is in the room.
     */
    @Test
    public void liveRoomListsTheVipInIt() throws Exception {
        ChatServerJobsTest.post("/game/setgrouponline", "userId=10004&roleIds=40004&online=1&groupId=50003&gameId=20001");
        ActivityController<MainActivity> mainScreen = openFromStart("小红的直播间");
        ActivityController<ChatActivity> controller = open(NetResult.nextStarted(ChatActivity.class), 50003);
        ChatActivity room = controller.get();
        NetResult.waitFor(() -> room.findViewById(R.id.avatar_list) != null);
        android.support.v7.widget.RecyclerView vips = room.findViewById(R.id.avatar_list);
        NetResult.waitFor(() -> vips.getAdapter().getItemCount() == 1 && vips.getChildCount() == 1);
        assertEquals(View.VISIBLE, vips.getVisibility());
        assertTrue(sent("/game/specialonlines").contains("groupId=50003"));
        vips.getChildAt(0).findViewById(R.id.vip_avatar).performClick();
        Activity members = Robolectric.buildActivity(LiveTextChatSettingActivity.class, NetResult.nextStarted(LiveTextChatSettingActivity.class)).setup().get();
        assertEquals("Bai\nMing\n", Screens.texts(members.findViewById(R.id.live_text_member_list)));
        controller.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /**
     * KPL 直播's current match (鹰队 against 熊队, the data file's), which 小红 backed 鹰队 in before: from the start Ming
     * unfolds its cheering bar, sees the counts and backs 熊队; entering the room again shows both supports counted.
     */
    @Test
    public void liveVideoRoomCountsEachUsersSupport() throws Exception {
        ChatServerJobsTest.post("/game/supportmatchteam", "userId=10002&gameId=20001&eId=5&mId=53&teamId=601");
        ActivityController<MainActivity> mainScreen = openFromStart("KPL 直播");
        for (int visit = 0; visit < 2; visit++) {
            if (visit == 1) NetResult.openFunction(mainScreen.get(), "更多功能", "KPL 直播");
            ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, NetResult.nextStarted(ChatActivity.class)).setup();
            ChatActivity live = controller.get();
            // the chat page has entered the room, whose live info carries the match
            NetResult.waitFor(() -> live.findViewById(R.id.input_frame) != null && live.findViewById(R.id.input_frame).getVisibility() == View.VISIBLE);
            NetResult.waitFor(() -> (live.findViewById(R.id.live_cheer_keep).getVisibility() == View.VISIBLE
                    || live.findViewById(R.id.live_cheer_unfloded).getVisibility() == View.VISIBLE));
            // the bar unfolds by itself for a user who backed no team yet, else on a tap
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            View bar = live.findViewById(R.id.live_cheer_unfloded);
            if (bar.getVisibility() != View.VISIBLE) live.findViewById(R.id.live_cheer_keep).performClick();
            String shown = visit == 0 ? "鹰队\n1次\n助威\n熊队\n0次\n助威\n" : "鹰队\n1次\n助威\n熊队\n1次\n已助威\n";
            NetResult.waitFor(() -> Screens.texts(bar).equals(shown));
            if (visit == 0) {
                TextView cheer = bar.findViewById(R.id.team2cheer), count = bar.findViewById(R.id.team2count);
                cheer.performClick();
                NetResult.waitFor(() -> Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/supportmatchteam") && r.contains("teamId=602")));
                NetResult.waitFor(() -> "已助威".contentEquals(cheer.getText()) && "1次".contentEquals(count.getText()));
            }
            controller.pause().stop().destroy();
        }
        mainScreen.pause().stop().destroy();
    }

    /**
     * From the start, 更多功能's KPL 总决赛 plays by address (the data file's two routes) on Wi-Fi: in full screen the bottom
     * bar offers 线路, whose list shows 线路1 and 线路2, and a tap on 线路2 has the player open the backup route's address.
     */
    @Test
    public void liveByAddressSwitchesRouteInFullScreen() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        java.util.List<org.robolectric.shadows.util.DataSource> opened = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(30000, 0);
        });
        ActivityController<MainActivity> mainScreen = openFromStart("KPL 总决赛");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, NetResult.nextStarted(ChatActivity.class)).setup();
        ChatActivity live = controller.get();
        com.tencent.gamehelper.video.PlayerView player = live.findViewById(R.id.live_video);
        // the room's answer hands the player its addresses and starts it; it plays once the display's surfaces are there
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !TextUtils.isEmpty(player.getConfig().f_playUrl);
        });
        playFullScreen(live, player);
        TextView route = live.findViewById(R.id.live_full_route);
        assertTrue(Screens.onScreen(route));
        assertEquals("线路", route.getText().toString());
        route.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup routes = live.findViewById(R.id.live_route_content);
        assertEquals("线路1\n线路2\n", Screens.texts(routes));
        String backup = Backend.server().getAddress() + "/files/final-backup.mp4";
        assertFalse(opened.contains(org.robolectric.shadows.util.DataSource.toDataSource(backup)));
        routes.getChildAt(1).performClick();
        NetResult.waitFor(() -> opened.contains(org.robolectric.shadows.util.DataSource.toDataSource(backup)));
        assertEquals("线路2", route.getText().toString());
        controller.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /** The first view of type in the tree under v, else null. */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * KPL 直播 holds 301 (the data file's size): with 小红 in it, Ming entering from the start is placed in its sub hall,
     * named on the player's hall button; once she has left, the hall list shows both halls and Ming moves back to
     * KPL 直播, where his text then goes.
     */
    @Test
    public void fullLiveRoomPlacesInSubHallAndMovesBack() throws Exception {
        ChatServerJobsTest.post("/game/setgrouponline", "userId=10002&roleIds=40001&online=1&groupId=50021&gameId=20001");
        ActivityController<MainActivity> mainScreen = openFromStart("KPL 直播");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, NetResult.nextStarted(ChatActivity.class)).setup();
        ChatActivity live = controller.get();
        // the player bar holding the hall button comes with the room's answer
        NetResult.waitFor(() -> live.findViewById(R.id.live_hall_btn) != null && live.findViewById(R.id.live_hall_btn).getVisibility() == View.VISIBLE);
        TextView hallButton = live.findViewById(R.id.live_hall_btn);
        assertEquals("KPL 直播二厅", hallButton.getText().toString());
        ChatServerJobsTest.post("/game/setgrouponline", "userId=10002&roleIds=40001&online=0&groupId=50021&gameId=20001");
        hallButton.performClick();
        ListView halls = find(find(live.getWindow().getDecorView(), com.tencent.gamehelper.view.HallView.class), ListView.class);
        String[] shown = new String[1];
        NetResult.waitFor(() -> {
            shown[0] = "";
            for (int i = 0; i < halls.getAdapter().getCount(); i++) shown[0] += ((TextView) halls.getAdapter().getView(i, null, halls)).getText() + "\n";
            return shown[0].equals("KPL 直播 300人在线\nKPL 直播二厅 1人在线\n");
        });
        halls.performItemClick(null, 0, 0);
        NetResult.waitFor(() -> "KPL 直播".equals(hallButton.getText().toString()));
        assertTrue(sent("/game/changesublargegroup").contains("enterGroupId=50021"));
        ((EditText) live.findViewById(R.id.chat_msg_input)).setText("回到主厅");
        live.findViewById(R.id.chat_action_send).performClick();
        NetResult.waitFor(() -> Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/sendmessage") && r.contains("groupId=50021")));
        controller.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    private static boolean listed(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatMsgItem && text.equals(((ChatMsgItem) item).msgInfo.f_content)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 小红's client follows 小明; 小明, from the start, enters 小红的直播间 and taps +关注, which asks the server to follow
     * her and turns to 已关注 (a second tap only says so); in his own room, live, his 已关注 count counts 小红.
     */
    @Test
    public void followingTheAnchorIsCountedInHisRoom() throws Exception {
        ChatServerJobsTest.post("/user/addfriend", "userId=10002&friendUserId=10001&gameId=20001");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<MainActivity> mainScreen = openFromStart("小红的直播间");
        ActivityController<ChatActivity> controller = open(NetResult.nextStarted(ChatActivity.class), 50003);
        NetResult.waitFor(() -> controller.get().findViewById(R.id.anchor_follow) != null);
        TextView follow = controller.get().findViewById(R.id.anchor_follow);
        assertEquals("+关注", follow.getText().toString());
        follow.performClick();
        NetResult.waitFor(() -> Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/user/addfriend") && r.contains("userId=10001") && r.contains("friendUserId=10002")));
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return follow.getText().toString().startsWith("已关注");
        });
        follow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您已关注主播", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        NetResult.openFunction(mainScreen.get(), "更多功能", "小明的直播间");
        ActivityController<ChatActivity> ownRoom = open(NetResult.nextStarted(ChatActivity.class), 50022);
        ChatActivity own = ownRoom.get();
        NetResult.waitFor(() -> own.findViewById(R.id.setting_start) != null);
        own.findViewById(R.id.live).performClick();
        own.findViewById(R.id.setting_start).performClick();
        NetResult.waitFor(() -> own.findViewById(R.id.anchor_follow) != null);
        assertEquals("已关注\n1", ((TextView) own.findViewById(R.id.anchor_follow)).getText().toString());
        ownRoom.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /**
     * 小红's client is in her room when 小明, from the start, sends a free 鲜花 and then a 跑车 there: each reaches her
     * client as the room's gift message from his role, naming the gift and its number.
     */
    @Test
    public void giftsSentInTheRoomReachTheOthersInIt() throws Exception {
        java.io.BufferedReader hong = ChatServerJobsTest.connect("10002");
        ChatServerJobsTest.post("/game/setgrouponline", "userId=10002&groupId=50003&roleIds=40001&online=1");
        ActivityController<MainActivity> mainScreen = openFromStart("小红的直播间");
        ActivityController<ChatActivity> controller = open(NetResult.nextStarted(ChatActivity.class), 50003);
        ChatActivity room = controller.get();
        NetResult.waitFor(() -> room.findViewById(R.id.audience_gift) != null);
        room.findViewById(R.id.audience_gift).performClick();
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return room.findViewById(R.id.sample_gridview) != null && ((GridView) room.findViewById(R.id.sample_gridview)).getChildCount() == 2;
        });
        room.findViewById(R.id.sendgift).performClick();
        assertEquals("30001 送了1个【鲜花】", gift(hong));
        GridView grid = room.findViewById(R.id.sample_gridview);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        room.findViewById(R.id.sendgift).performClick();
        assertEquals("30001 送了1个【跑车】", gift(hong));
        controller.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /** The sender's role and text of the next gift message a second client's connection gets. */
    private static String gift(java.io.BufferedReader connection) throws Exception {
        while (true) {
            JSONObject got = ChatServerJobsTest.relayed(connection);
            if ("sendGift".equals(got.optString("type"))) return got.getLong("fromRoleId") + " " + got.getString("message");
        }
    }

    /** 小明, from the start, is live in his own room; 小红 entering it then is its audience of a live room, not an offline one. */
    @Test
    public void anchorsLiveIsShownToWhoEntersHisRoom() throws Exception {
        ActivityController<ChatActivity> his = startCameraLive();
        assertTrue(sent("/live/setlivetype").contains("lliveType=1"));
        // 小红 (user 10002, her role 40001) enters 小明's room 50022 while he is live
        AccountMgr.getInstance().getPlatformAccountInfo().userId = "10002";
        GlobalPreferences.getInstance().putString("user_id", "10002");
        Role hong = new Role();
        hong.f_roleId = 40001L;
        hong.f_gameId = 20001;
        hong.f_roleName = "Hong";
        com.tencent.gamehelper.storage.RoleStorage.getInstance().addOrUpdate(hong, false);
        AccountMgr.getInstance().setCurrentRole(hong);
        ActivityController<ChatActivity> hers = enter(50022);
        NetResult.waitFor(() -> hers.get().findViewById(R.id.anchor_online) != null);
        assertNull(hers.get().findViewById(R.id.setting_start));
        NetResult.waitFor(() -> TXRtmpApi.isPlaying(Backend.server().getAddress() + "/files/live50022.flv"));
        assertEquals(View.GONE, hers.get().findViewById(R.id.offline_frame).getVisibility());
        hers.pause().stop().destroy();
        his.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /** 小红's client is in 小明's room when he, from the start, begins his camera live and then leaves it (确认): she is told it began, then ended. */
    @Test
    public void anchorsLiveStartAndEndReachTheRoom() throws Exception {
        java.io.BufferedReader hong = ChatServerJobsTest.connect("10002");
        ChatServerJobsTest.post("/game/setgrouponline", "userId=10002&groupId=50022&roleIds=40001&online=1");
        ActivityController<ChatActivity> his = startCameraLive();
        assertEquals(1, liveStatus(hong));
        his.get().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChatJobsTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        assertTrue(his.get().isFinishing());
        his.pause().stop().destroy();
        assertEquals(0, liveStatus(hong));
        mainScreen.pause().stop().destroy();
    }

    /** The status of the next liveStatus message a second client's connection gets. */
    private static int liveStatus(java.io.BufferedReader connection) throws Exception {
        while (true) {
            JSONObject got = ChatServerJobsTest.relayed(connection);
            if ("liveStatus".equals(got.optString("type"))) return new JSONObject(got.getString("data")).getInt("liveStatus");
        }
    }

    /** 小白, in 小红's room, sends two 跑车; 小明, there from the start, sees the gift in the room's list, readable on its bubble. */
    @Test
    public void giftOfAnotherShowsReadableInTheRoom() throws Exception {
        ActivityController<MainActivity> mainScreen = openFromStart("小红的直播间");
        ActivityController<ChatActivity> controller = open(NetResult.nextStarted(ChatActivity.class), 50003);
        ChatActivity room = controller.get();
        NetResult.waitFor(() -> room.findViewById(R.id.chatlist) != null);
        Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        ChatServerJobsTest.post("/game/setgrouponline", "userId=10004&groupId=50003&roleIds=40004&online=1");
        ChatServerJobsTest.post("/live/sendgift", "userId=10004&groupId=50003&roleId=40004&giftId=2&number=2&anchor=10002&gameId=20001");
        ListView list = room.findViewById(R.id.chatlist);
        TextView[] gift = new TextView[1];
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView line = list.getChildAt(i).findViewById(R.id.chat_text);
                if (line != null && "送了2个【跑车】".contentEquals(line.getText()) && Screens.onScreen(line)) gift[0] = line;
            }
            return gift[0] != null;
        });
        double text = Color.luminance(gift[0].getCurrentTextColor()) + 0.05;
        double bubble = Color.luminance(((GradientDrawable) gift[0].getBackground()).getColor().getDefaultColor()) + 0.05;
        assertTrue(text + "/" + bubble, Math.max(text, bubble) / Math.min(text, bubble) > 4.5);
        controller.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /**
     * From the start, KPL 直播's video (v0001, 标清 and 高清 in the stand-in) in full screen: the bottom bar's 标清 lists both
     * above the bar, and a tap on 高清 (where a user's finger lands) asks the stand-in for the video in hd and names it in the bar.
     */
    @Test
    public void liveVideoDefinitionIsChosenInFullScreen() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(30000, 0));
        ActivityController<MainActivity> mainScreen = openFromStart("KPL 直播");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, NetResult.nextStarted(ChatActivity.class)).setup();
        ChatActivity live = controller.get();
        com.tencent.gamehelper.video.PlayerView player = live.findViewById(R.id.live_video);
        sent("/getvinfo");
        playFullScreen(live, player);
        TextView source = live.findViewById(R.id.live_full_source);
        assertEquals("标清", source.getText().toString());
        source.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup qualities = live.findViewById(R.id.live_quality_content);
        View hd = qualities.getChildAt(1);
        assertEquals("高清", ((TextView) hd.findViewById(R.id.live_quality_text)).getText().toString());
        int[] at = new int[2];
        hd.getLocationInWindow(at);
        float x = at[0] + hd.getWidth() / 2f, y = at[1] + hd.getHeight() / 2f;
        View window = live.getWindow().getDecorView();
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("高清", source.getText().toString());
        NetResult.waitFor(() -> Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/getvinfo") && r.contains("defn=hd")));
        controller.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
        // the player's video-info cache (kept across tests in this JVM) would answer later tests' v0001 without asking
        com.tencent.qqlive.mediaplayer.utils.CgiCache.getInstance(app).clear();
    }

    /** The live room's player, its display's surfaces created, plays; then 全屏 is tapped. */
    private static void playFullScreen(ChatActivity live, com.tencent.gamehelper.video.PlayerView player) {
        com.tencent.gamehelper.ui.moment.SubmitMomentActivityTest.createSurfaces(player);
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return player.isPlaying();
        });
        live.findViewById(R.id.live_simple_full).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
