package com.tencent.gamehelper.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;


import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.AddLocationNetScene;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.netscene.NetSceneRemoveCommonRole;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.chat.ChatServerJobsTest;
import com.tencent.gamehelper.ui.chat.RoleAttributeActivity;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.search.SearchActivity;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * From the start, the main screen's chat tab for role 30001 (game 20001, whose chat menu names the
 * pages 消息, 聊天室, 好友): the friends page (FriendContactFragment) lists the role's game friends and
 * the game's friend-menu buttons; the tab's search icon opens SearchActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        // closed as the user leaves it, so its pages stop listening before the next test
        if (screen != null) screen.pause().stop().destroy();
        Backend.stop();
    }

    /** Taps the chat tab pager's tab at page. */
    private static void showPage(MainActivity main, int page) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tgt_message_indicator)).getChildAt(0);
        tabs.getChildAt(page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, ((ViewPager) main.findViewById(R.id.tgt_message_viewpager)).getCurrentItem());
    }

    /** From the start (backend started), the main screen's chat tab of role 30001, its game's friend menu being friendMenu. */
    private MainActivity openChatTab() throws Exception {
        return openChatTab(true);
    }

    /** As openChatTab(), the role kept on the phone as the start's role list left it unless asMain stores it as main role again. */
    private MainActivity openChatTab(boolean asMain) throws Exception {
        // the role is bound on the server beforehand, whose role lists the start follows
        NetResult.signIn();
        NetResult.bindMingsRole();
        Intent start = NetResult.startSignedIn();
        // the 聊天室 channels an earlier test's start stored for the role go, as their rooms went with that test's
        // preferences: this start's chat groups answer stores both anew, and the page shows them as they come
        RoleFriendShipStorage.getInstance().delList(com.tencent.gamehelper.manager.RoleFriendShipManager.getInstance().getCustomGroupShipByRole(30001L));
        // game 20001 stays current (this build's own game, once followed, would be chosen instead)
        AccountMgr.getInstance().setCurrentGame(20001, false);
        Role role = new Role();
        role.f_roleId = 30001L;
        role.f_gameId = 20001;
        role.f_main = true;
        if (asMain) RoleStorage.getInstance().addOrUpdate(role, false);
        GameItem game = GameStorage.getInstance().getItemByGameId(20001);
        game.f_parentContactOrder = "[{\"id\": \"message\", \"name\": \"消息\"}, {\"id\": \"chat\", \"name\": \"聊天室\"}, {\"id\": \"friend\", \"name\": \"好友\"}]";
        GameStorage.getInstance().addOrUpdate(game, false);
        screen = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity main = screen.get();
        NetResult.stopRoomTickers(main);
        NetResult.tapTab(main, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** 聊天室 of a 使命召唤OL role (明哥, bound before the start) lists its game's room 战区一号, none of 王者荣耀's. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void chatRoomPageOfAnotherGameListsThatGamesRooms() throws Exception {
        Backend.start(app);
        NetResult.signIn();
        SceneCenter.getInstance().send(new NetSceneRemoveCommonRole(10010, 31001L, "10001", "明哥", 1, 1, 11, "25"));
        NetResult.sent("/game/setroleadd");
        screen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        MainActivity main = screen.get();
        NetResult.stopRoomTickers(main);
        NetResult.openGame(main, 10010);
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().isGameBindRole(10010));
        main.getTabGroup().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        showPage(main, 1);
        ListView channels = main.findViewById(R.id.chat_room_listview);
        NetResult.waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        main.findViewById(R.id.tgt_message_viewpager).computeScroll();
        assertEquals("战区\n战区一号\n", Screens.texts(channels));
        assertTrue(Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/chatgroups?") && r.contains("gameId=10010") && r.contains("roleId=31001")));
    }

    /**
     * 聊天室: the role's channel 峡谷 (50010, from the server's chat groups) lists its rooms by name, and a tapped room
     * opens its chat; the channel has more rooms: its "all rooms" entry opens ChatRoomActivity, whose grid pairs the
     * server's rooms two a row; a tapped room opens its chat. (Native graphics: the rows measure as on a device, all on screen.)
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void chatRoomPageOpensAChannelsRoomGrid() throws Exception {
        Backend.start(app);
        MainActivity main = openChatTab();
        showPage(main, 1);
        ListView channels = main.findViewById(R.id.chat_room_listview);
        // the channel's title row, then its rooms
        NetResult.waitFor(() -> channels.getAdapter().getCount() > 2);
        // the pager's slide to the page ends as it is drawn
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        main.findViewById(R.id.tgt_message_viewpager).computeScroll();
        assertEquals("峡谷\n全部\n峡谷一号\n峡谷二号\n峡谷三号\n", Screens.texts(channels));
        channels.getChildAt(1).performClick();
        Intent first = shadowOf(app).getNextStartedActivity();
        assertEquals(50011L, first.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));
        ActivityController<com.tencent.gamehelper.ui.chat.ChatActivity> one = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.ChatActivity.class, first).setup();
        assertTrue(NetResult.sent("/game/setgrouponline").contains("groupId=50011"));
        // the bar's title comes from that request's answer
        TextView title = one.get().getSupportActionBar().getCustomView().findViewById(R.id.chat_title_nickname);
        NetResult.waitFor(() -> "峡谷一号".equals(title.getText().toString()));
        one.pause().stop().destroy();
        channels.getAdapter().getView(0, null, channels).findViewById(R.id.all_chat_room).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("峡谷", opened.getStringExtra("TITLE"));

        ChatRoomActivity rooms = Robolectric.buildActivity(ChatRoomActivity.class, opened).setup().get();
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/game/getnextgradegroups").isEmpty());
        String request = NetResult.request(Backend.server(), "/game/getnextgradegroups");
        assertTrue(request, request.contains("groupId=50010") && request.contains("30001"));
        ListView list = rooms.findViewById(R.id.chat_room_list_view);
        NetResult.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View right = list.getAdapter().getView(0, null, list).findViewById(R.id.right_chat_room_layout);
        assertEquals("峡谷二号", ((TextView) right.findViewById(R.id.simple_chat_room_name)).getText().toString());
        right.performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("GAME_CHAT_SCENES", chat.getStringExtra("KEY_CHAT_SCENES"));
        assertEquals(50012L, chat.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));
        // the room entered is the one tapped: its name and online count (this role) come back for it
        com.tencent.gamehelper.ui.chat.ChatActivity room = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.ChatActivity.class, chat).setup().get();
        NetResult.waitFor(() -> Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/setgrouponline") && r.contains("groupId=50012")));
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.ContactManager.getInstance().getContact(50012L) != null
                && "峡谷二号".equals(com.tencent.gamehelper.manager.ContactManager.getInstance().getContact(50012L).f_roleName)
                && com.tencent.gamehelper.manager.ContactManager.getInstance().getContact(50012L).f_friendGroupCount == 1);
        // 小红's client is in the room too, 小白's came and left: the two texts sent in the room go to it, reach 小红 and
        // show in its message list, above the input and its send button; her answer shows below them
        // the app's long connection, as the room wakes it (ClientLongConnectionService.startConnectChatRoom)
        Robolectric.buildService(com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService.class,
                new Intent(com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        java.io.BufferedReader hong = ChatServerJobsTest.connect("10002");
        ChatServerJobsTest.connect("10004");
        ChatServerJobsTest.post("/game/setgrouponline", "userId=10002&roleIds=40001&online=1&groupId=50012&gameId=20001");
        ChatServerJobsTest.post("/game/setgrouponline", "userId=10004&roleIds=40004&online=1&groupId=50012&gameId=20001");
        ChatServerJobsTest.post("/game/setgrouponline", "userId=10004&roleIds=40004&online=0&groupId=50012&gameId=20001");
        NetResult.waitFor(() -> room.findViewById(R.id.input_frame).getVisibility() == View.VISIBLE);
        for (String text : new String[]{"大家好", "五排来人"}) {
            ((TextView) room.findViewById(R.id.chat_msg_input)).setText(text);
            room.findViewById(R.id.chat_action_send).performClick();
            NetResult.waitFor(() -> Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/sendmessage") && r.contains("message=" + text)
                    && r.contains("groupId=50012")));
            org.json.JSONObject got = ChatServerJobsTest.relayed(hong);
            assertEquals("50012 " + text, got.getLong("groupId") + " " + got.getString("message"));
        }
        ChatServerJobsTest.post("/game/sendmessage", "userId=10002&fromRoleId=40001&groupId=50012&message=" + java.net.URLEncoder.encode("我在", "UTF-8"));
        NetResult.waitFor(() -> Screens.texts(room.getWindow().getDecorView()).matches("(?s)返回\n峡谷二号\n.*大家好\n.*五排来人\n.*我在\n.*发送\n"));
        // the room's members are who is in it: Ming and 小红
        room.getSupportActionBar().getCustomView().findViewById(R.id.chat_action_set).performClick();
        Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.ChatSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
                .findViewById(R.id.tgt_chat_setting_member).performClick();
        android.app.Activity membersScreen = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.ChatMembersActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView members = membersScreen.findViewById(R.id.lv_members);
        NetResult.waitFor(() -> {
            java.util.List<String> names = new java.util.ArrayList<>();
            for (int i = 0; members.getAdapter() != null && i < members.getAdapter().getCount(); i++) {
                if (members.getAdapter().getItem(i) instanceof Contact) names.add(((Contact) members.getAdapter().getItem(i)).f_roleName);
            }
            return names.equals(java.util.Arrays.asList("Ming", "Hong"));
        });
        // entered again from the grid, the room opens as the chat room it is, with its messages
        room.finish();
        right.performClick();
        com.tencent.gamehelper.ui.chat.ChatActivity again = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.ChatActivity.class,
                NetResult.nextStarted(com.tencent.gamehelper.ui.chat.ChatActivity.class)).setup().get();
        NetResult.waitFor(() -> Screens.texts(again.getWindow().getDecorView()).matches("(?s)返回\n峡谷二号\n.*大家好\n.*五排来人\n.*我在\n.*发送\n"));
    }

    /** 好友: the game friends' 排序 (from the role's menu) offers 按名称排序, which lists them again by name, Bai before Hong. */
    @Test
    public void gameFriendsAreSortedByTheSortChosen() throws Exception {
        Backend.start(app);
        MainActivity main = openChatTab(false);
        showPage(main, 2);
        ExpandableListView friendList = main.findViewById(R.id.contact_target_single_list);
        FriendContactFragment.FriendListAdapter friends = (FriendContactFragment.FriendListAdapter) friendList.getExpandableListAdapter();
        int[] at = {-1};
        java.util.function.Supplier<String> names = () -> {
            String shown = "";
            for (int i = 0; i < friends.getChildrenCount(at[0]); i++) shown += ((Contact) friends.getChildItem(at[0], i)).f_roleName + " ";
            return shown;
        };
        NetResult.waitFor(() -> {
            for (int g = 0; g < friends.getGroupCount() && at[0] < 0; g++) {
                if (((com.tencent.gamehelper.model.ContactCategory) friends.getGroup(g)).type == 0) at[0] = g;
            }
            return at[0] >= 0 && names.get().equals("Hong Bai ");
        });
        friendList.expandGroup(at[0]);
        shadowOf(Looper.getMainLooper()).idle();
        View header = friendList.getChildAt(friendList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(at[0])) - friendList.getFirstVisiblePosition());
        assertEquals("默认排序", ((TextView) header.findViewById(R.id.sortKeyName)).getText().toString());
        header.findViewById(R.id.sortItemContainer).performClick();
        ListView sorts = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sort_listview);
        sorts.performItemClick(sorts.getAdapter().getView(1, null, sorts), 1, 1);
        NetResult.waitFor(() -> Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/friends?") && r.contains("sort=1")));
        NetResult.waitFor(() -> names.get().equals("Bai Hong "));
    }

    /** The 聊天室 page's row of room name in a channel, tapped; the chat it opens, built. */
    private ActivityController<com.tencent.gamehelper.ui.chat.ChatActivity> enterRoom(ListView channels, String name) {
        StringBuilder rows = new StringBuilder();
        try {
            NetResult.waitFor(() -> {
                rows.setLength(0);
                for (int i = 0; i < channels.getAdapter().getCount(); i++) {
                    Object item = channels.getAdapter().getItem(i);
                    rows.append(item instanceof com.tencent.gamehelper.model.ContactCategory ? ((com.tencent.gamehelper.model.ContactCategory) item).con.f_roleName : item).append('|');
                    if (item instanceof com.tencent.gamehelper.model.ContactCategory && name.equals(((com.tencent.gamehelper.model.ContactCategory) item).con.f_roleName)) {
                        channels.getAdapter().getView(i, null, channels).performClick();
                        return true;
                    }
                }
                return false;
            });
        } catch (AssertionError e) {
            // what the list held, whether it is still on screen, and the game whose rooms it lists, for a run where it did not
            throw new AssertionError(e.getMessage() + "; rows " + rows + " attached " + channels.isAttachedToWindow()
                    + " game " + (AccountMgr.getInstance().getCurrentGameInfo() == null ? 0 : AccountMgr.getInstance().getCurrentGameInfo().f_gameId), e);
        }
        return Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.ChatActivity.class, NetResult.nextStarted(com.tencent.gamehelper.ui.chat.ChatActivity.class)).setup();
    }

    /** The room's input takes text and sends it; 小红's client (connection hong) gets it as the room's, and the room shows it. */
    static void sendInRoom(android.app.Activity room, long groupId, String text, java.io.BufferedReader hong) throws Exception {
        NetResult.waitFor(() -> room.findViewById(R.id.input_frame).getVisibility() == View.VISIBLE);
        ((TextView) room.findViewById(R.id.chat_msg_input)).setText(text);
        room.findViewById(R.id.chat_action_send).performClick();
        org.json.JSONObject got = ChatServerJobsTest.relayed(hong);
        assertEquals(groupId + " " + text, got.getLong("groupId") + " " + got.getString("message"));
        try {
            NetResult.waitFor(() -> Screens.texts(room.findViewById(R.id.chat_layout_view)).contains(text + "\n"));
        } catch (AssertionError e) {
            // what the room showed and what was stored of the text, for a run where it did not show
            throw new AssertionError(e.getMessage() + "; room shows " + Screens.texts(room.findViewById(R.id.chat_layout_view)).replace('\n', '|')
                    + "; stored " + com.tencent.gamehelper.storage.MsgStorage.getInstance().getSelectItemList("f_content = ?", new String[]{text}, null, null).size(), e);
        }
    }

    /**
     * 聊天室 → 大厅: the hall 王者大厅 (group type 20100) opens the hall chat and the text live KPL 文字直播 (21000) the text
     * live chat; a text sent in each reaches 小红, who is in the room; the text live room's settings list its host Ming
     * and 小红, who joined.
     */
    @Test
    public void hallAndTextLiveRoomsCarryTextsToAnotherUser() throws Exception {
        Backend.start(app);
        MainActivity main = openChatTab();
        showPage(main, 1);
        ListView channels = main.findViewById(R.id.chat_room_listview);
        Robolectric.buildService(com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService.class,
                new Intent(com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        java.io.BufferedReader hong = ChatServerJobsTest.connect("10002");
        ChatServerJobsTest.post("/game/setgrouponline", "userId=10002&roleIds=40001&online=1&groupId=50071&gameId=20001");
        ChatServerJobsTest.post("/game/setgrouponline", "userId=10002&roleIds=40001&online=1&groupId=50072&gameId=20001");
        ActivityController<com.tencent.gamehelper.ui.chat.ChatActivity> hall = enterRoom(channels, "王者大厅");
        NetResult.waitFor(() -> hall.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof com.tencent.gamehelper.ui.chat.HallChatFragment);
        sendInRoom(hall.get(), 50071, "大厅好", hong);
        hall.pause().stop().destroy();

        ActivityController<com.tencent.gamehelper.ui.chat.ChatActivity> live = enterRoom(channels, "KPL 文字直播");
        NetResult.waitFor(() -> live.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof com.tencent.gamehelper.ui.chat.LiveTextChatFragment);
        sendInRoom(live.get(), 50072, "狼队加油", hong);
        live.get().getSupportActionBar().getCustomView().findViewById(R.id.chat_action_set).performClick();
        android.app.Activity members = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.LiveTextChatSettingActivity.class,
                NetResult.nextStarted(com.tencent.gamehelper.ui.chat.LiveTextChatSettingActivity.class)).setup().get();
        assertEquals("[主持] Ming\nHong\n", Screens.texts(members.findViewById(R.id.live_text_member_list)));
        live.pause().stop().destroy();
    }

    /** Long-presses the row of text in the text live room's audience list; the action popup's button id, once it reads label. */
    private TextView roomAction(android.app.Activity room, String text, int id, String label) {
        ListView audience = room.findViewById(R.id.listview_below);
        View[] row = new View[1];
        NetResult.waitFor(() -> {
            for (int i = 0; i < audience.getChildCount(); i++) {
                TextView said = audience.getChildAt(i).findViewById(R.id.chat_text);
                if (said != null && text.equals(said.getText().toString())) row[0] = said;
            }
            return row[0] != null;
        });
        row[0].performLongClick();
        TextView action = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
        assertEquals(label, action.getText().toString());
        action.performClick();
        return action;
    }

    /** The texts of the messages in the text live room's host and audience lists. */
    private static java.util.List<String> roomTexts(android.app.Activity room) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int list : new int[]{R.id.listview_above, R.id.listview_below}) {
            android.widget.Adapter rows = ((ListView) room.findViewById(list)).getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                if (rows.getItem(i) instanceof com.tencent.gamehelper.ui.chat.ChatMsgItem && ((com.tencent.gamehelper.ui.chat.ChatMsgItem) rows.getItem(i)).msgInfo != null) {
                    texts.add(((com.tencent.gamehelper.ui.chat.ChatMsgItem) rows.getItem(i)).msgInfo.f_content);
                }
            }
        }
        return texts;
    }

    /** The punish dialog's first reason (and first time, when it offers times) chosen, remark given, confirmed. */
    private static void punish(ActivityController<com.tencent.gamehelper.ui.chat.ChatActivity> room, String remark) {
        NetResult.waitFor(() -> room.get().getSupportFragmentManager().findFragmentByTag("punishDialog") != null
                && room.get().getSupportFragmentManager().findFragmentByTag("punishDialog").getView() != null);
        View dialog = room.get().getSupportFragmentManager().findFragmentByTag("punishDialog").getView();
        for (int grid : new int[]{R.id.punish_reason_gridview, R.id.punish_time_gridview}) {
            android.widget.GridView cells = dialog.findViewById(grid);
            if (cells.getAdapter() != null) cells.getAdapter().getView(0, null, cells).findViewById(R.id.grid_item_text).performClick();
        }
        if (remark != null) ((TextView) dialog.findViewById(R.id.mark_edittext)).setText(remark);
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    /**
     * KPL 文字直播's host Ming (the data file's) long-presses members' texts: 禁言 mutes 小红 (her next text is refused),
     * 邀请上台 puts 小白 among the hosts, 踢出 tells 小红 with the reason and puts her out of the member list.
     */
    @Test
    public void textLiveHostMutesStagesAndKicksMembers() throws Exception {
        Backend.start(app);
        MainActivity main = openChatTab();
        showPage(main, 1);
        Robolectric.buildService(com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService.class,
                new Intent(com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        java.io.BufferedReader hong = ChatServerJobsTest.connect("10002");
        ActivityController<com.tencent.gamehelper.ui.chat.ChatActivity> live = enterRoom(main.findViewById(R.id.chat_room_listview), "KPL 文字直播");
        NetResult.waitFor(() -> live.get().findViewById(R.id.input_frame).getVisibility() == View.VISIBLE);
        for (String[] member : new String[][]{{"10002", "40001", "我来了"}, {"10004", "40004", "我也来了"}}) {
            ChatServerJobsTest.post("/game/setgrouponline", "userId=" + member[0] + "&roleIds=" + member[1] + "&online=1&groupId=50072&gameId=20001");
            ChatServerJobsTest.post("/game/sendmessage", "userId=" + member[0] + "&fromRoleId=" + member[1] + "&groupId=50072&message=" + java.net.URLEncoder.encode(member[2], "UTF-8"));
        }
        roomAction(live.get(), "我来了", R.id.funtion3, "禁言");
        punish(live, null);
        assertTrue(NetResult.sent("/game/forbiddengrouptalk").contains("fbRoleId=40001"));
        // her client tries a next text
        ChatServerJobsTest.post("/game/sendmessage", "userId=10002&fromRoleId=40001&groupId=50072&message=hi");

        roomAction(live.get(), "我也来了", R.id.funtion5, "邀请上台");
        assertTrue(NetResult.sent("/game/setgrouphost").contains("setRoleId=40004"));
        roomAction(live.get(), "我来了", R.id.funtion4, "踢出");
        punish(live, "刷屏广告太多");
        org.json.JSONObject told;
        do {
            told = ChatServerJobsTest.relayed(hong);
        } while (!"kickOutUser".equals(told.optString("type")));
        assertEquals("Hong被主持人踢出聊天室【刷屏广告太多】", told.getString("message"));
        // her text while muted never reached the room, where the next one of 小白 (now a host) shows
        ChatServerJobsTest.post("/game/sendmessage", "userId=10004&fromRoleId=40004&groupId=50072&message=" + java.net.URLEncoder.encode("开始了", "UTF-8"));
        NetResult.waitFor(() -> roomTexts(live.get()).contains("开始了"));
        assertTrue(!roomTexts(live.get()).contains("hi"));
        live.get().getSupportActionBar().getCustomView().findViewById(R.id.chat_action_set).performClick();
        android.app.Activity members = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.LiveTextChatSettingActivity.class,
                NetResult.nextStarted(com.tencent.gamehelper.ui.chat.LiveTextChatSettingActivity.class)).setup().get();
        assertEquals("[主持] Ming\n[主持] Bai\n", Screens.texts(members.findViewById(R.id.live_text_member_list)));
        live.pause().stop().destroy();
    }

    /**
     * 好友: friend Hong opens the friend's role screen; the menu's buttons open nearby, official accounts and friend search.
     */
    @Test
    public void friendsPageListsFriendsAndOpensTheMenuEntries() throws Exception {
        Contact friend = new Contact();
        friend.f_roleId = 40001L;
        friend.f_gameId = 20001;
        friend.f_roleName = "Hong";
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_belongToRoleId = 30001L;
        ship.f_roleId = 40001L;
        Backend.start(app);
        Class<?>[] screens = {NearbyContactActivity.class, OfficialAccountsActivity.class, SearchFriendActivity.class};
        // the game's friend menu, as the server's game config gives it
        MainActivity main = openChatTab();
        showPage(main, 2);
        ContactStorage.getInstance().addOrUpdate(friend, false);
        RoleFriendShipStorage.getInstance().addOrUpdate(ship, false);

        ExpandableListView friendList = main.findViewById(R.id.contact_target_single_list);
        FriendContactFragment.FriendListAdapter friends = (FriendContactFragment.FriendListAdapter) friendList.getExpandableListAdapter();
        int[] at = {-1};
        NetResult.waitFor(() -> {
            for (int g = 0; g < friends.getGroupCount() && at[0] < 0; g++) {
                if (friends.getChildrenCount(g) > 0 && friends.getChildItem(g, 0) instanceof Contact) at[0] = g;
            }
            return at[0] >= 0;
        });
        assertEquals("Hong", ((Contact) friends.getChildItem(at[0], 0)).f_roleName);
        friendList.expandGroup(at[0]);
        friendList.performItemClick(null, friendList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], 0)), 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RoleAttributeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(40001L, opened.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));

        ViewGroup top = main.findViewById(R.id.friend_top_container);
        assertEquals(3, top.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            top.getChildAt(i).performClick();
            opened = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(20001, opened.getIntExtra("game_ID", 0));
        }
        main.findViewById(R.id.message_iv_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a long press offers 删除游戏好友 (the game takes friend requests); once confirmed the server ends the friendship,
        // and the role's game friends fetched again hold Bai alone
        int flat = friendList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], 0));
        friendList.getOnItemLongClickListener().onItemLongClick(friendList, friendList.getAdapter().getView(flat, null, friendList), flat, 0);
        View actions = shadowOf(app).getLatestPopupWindow().getContentView();
        String offered = "";
        for (int id : new int[]{R.id.funtion1, R.id.funtion2, R.id.funtion3, R.id.funtion4, R.id.funtion5}) {
            TextView action = actions.findViewById(id);
            offered += action.getText() + " ";
            if ("删除游戏好友".contentEquals(action.getText())) action.performClick();
        }
        assertTrue(offered, offered.contains("删除游戏好友"));
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        String deleted = NetResult.sent("/game/senddelfriend");
        assertTrue(deleted, deleted.contains("roleId=30001") && deleted.contains("friendRoleId=40001"));
        NetResult fetched = new NetResult();
        com.tencent.gamehelper.netscene.GameFriendsNetScene again = new com.tencent.gamehelper.netscene.GameFriendsNetScene(AccountMgr.getInstance().getCurrentRole());
        again.setListener(fetched);
        SceneCenter.getInstance().send(again);
        fetched.await(1);
        NetResult.waitFor(() -> friends.getChildrenCount(at[0]) == 1 && ((Contact) friends.getChildItem(at[0], 0)).f_roleId == 40004L);
    }

    /** The first start's game guide (two pages) gone through as the user does: its last page's button closes it. */
    private static void closeGuide(MainActivity main) {
        ViewPager guide = main.findViewById(R.id.vp_guide);
        guide.setCurrentItem(1);
        for (int i = 0; i < guide.getChildCount(); i++) guide.getChildAt(i).findViewById(R.id.btn_guide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put on the window at (x, y), moved to y + down, lifted. */
    private static void touch(MainActivity main, float x, float y, float down) {
        View window = main.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y + down * i / 10, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y + down, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** From the start, past the first start's guide, 消息's 好友 page, its slide ended. */
    private MainActivity openFriendsPage() throws Exception {
        Backend.start(app);
        MainActivity main = openChatTab();
        closeGuide(main);
        showPage(main, 2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        main.findViewById(R.id.tgt_message_viewpager).computeScroll();
        return main;
    }

    /**
     * 好友: 游戏好友 open on Hong and Bai; Hong ends the friendship, and the friends fetched again reach the page just
     * after the user's tap opened 我的群组: the list drawn next shows Bai alone under 游戏好友.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-hdpi")
    public void friendEndingTheFriendshipAsAGroupOpensLeavesTheOtherListed() throws Exception {
        MainActivity main = openFriendsPage();
        ExpandableListView friendList = main.findViewById(R.id.contact_target_single_list);
        FriendContactFragment.FriendListAdapter friends = (FriendContactFragment.FriendListAdapter) friendList.getExpandableListAdapter();
        NetResult.waitFor(() -> friends.getGroupCount() > 2 && friends.getChildrenCount(0) == 2);
        assertEquals("游戏好友", ((com.tencent.gamehelper.model.ContactCategory) friends.getGroup(0)).name);
        assertEquals("我的群组", ((com.tencent.gamehelper.model.ContactCategory) friends.getGroup(2)).name);
        assertTrue(!friendList.isGroupExpanded(2));
        friendList.expandGroup(0);
        NetResult.waitFor(() -> Screens.texts(friendList).contains("Hong\n") && Screens.texts(friendList).contains("Bai\n"));

        ChatServerJobsTest.post("/game/senddelfriend", "userId=10002&roleId=40001&friendRoleId=30001");
        NetResult fetched = new NetResult();
        com.tencent.gamehelper.netscene.GameFriendsNetScene again = new com.tencent.gamehelper.netscene.GameFriendsNetScene(AccountMgr.getInstance().getCurrentRole());
        again.setListener(fetched);
        SceneCenter.getInstance().send(again);
        // the answer stored and the storage's notices handed to the main thread, which has not taken them yet
        long end = System.currentTimeMillis() + 30000;
        while (fetched.size() < 1 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(1, fetched.size());
        java.util.concurrent.CountDownLatch passed = new java.util.concurrent.CountDownLatch(1);
        new android.os.Handler(com.tencent.gamehelper.device.DeviceInfo.getInstance().getGameLooper()).post(passed::countDown);
        assertTrue(passed.await(30, java.util.concurrent.TimeUnit.SECONDS));
        // the user's tap on 我的群组, taken before them
        friendList.expandGroup(2);
        NetResult.waitFor(() -> Screens.texts(friendList).contains("开黑队"));
        String shown = Screens.texts(friendList);
        assertTrue(shown, shown.contains("Bai\n") && !shown.contains("Hong\n"));
    }

    /** 好友: the menu row (附近的人, 公众号, 添加好友) stands whole atop the page; a tap on 公众号 where it shows opens the official accounts. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-hdpi")
    public void friendsMenuRowStandsWholeAndOpensByTap() throws Exception {
        MainActivity main = openFriendsPage();
        ViewGroup top = main.findViewById(R.id.friend_top_container);
        NetResult.waitFor(() -> top.getChildCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        // the row stands above the groups, and no 排序 bar lies outside a group's header
        String page = Screens.texts((View) top.getParent());
        assertTrue(page, page.startsWith("附近的人\n公众号\n添加好友\n游戏好友\n") && !page.contains("排序"));
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(top.getGlobalVisibleRect(shown) && shown.height() == top.getHeight() && top.getHeight() > 0);
        View accounts = top.getChildAt(1);
        int[] at = new int[2];
        accounts.getLocationInWindow(at);
        touch(main, at[0] + accounts.getWidth() / 2f, at[1] + accounts.getHeight() / 2f, 0);
        assertEquals(20001, NetResult.nextStarted(OfficialAccountsActivity.class).getIntExtra("game_ID", 0));
    }

    /** 好友: the list pulled down by the finger asks the server for the role's game friends again. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-hdpi")
    public void friendsListPulledDownAsksTheFriendsAgain() throws Exception {
        MainActivity main = openFriendsPage();
        ExpandableListView friendList = main.findViewById(R.id.contact_target_single_list);
        NetResult.waitFor(() -> friendList.getChildCount() > 0
                && Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/friends?")));
        shadowOf(Looper.getMainLooper()).idle();
        long asked = Backend.server().getRequests().stream().filter(r -> r.startsWith("/game/friends?")).count();
        pullDown(main, friendList);
        NetResult.waitFor(() -> Backend.server().getRequests().stream().filter(r -> r.startsWith("/game/friends?") && r.contains("roleId=30001")).count() > asked);
    }

    /** The friends list pulled down by the finger, the spinner told its move ended. */
    private static void pullDown(MainActivity main, ExpandableListView friendList) throws Exception {
        int[] at = new int[2];
        friendList.getLocationInWindow(at);
        touch(main, at[0] + friendList.getWidth() / 2f, at[1] + friendList.getHeight() / 4f, 400);
        android.support.v4.widget.SwipeRefreshLayout pulled = (android.support.v4.widget.SwipeRefreshLayout) friendList.getParent();
        assertTrue(pulled.isRefreshing());
        // Robolectric runs the spinner's move to its place without the frame draw that tells the spinner it ended, as a
        // device's does: told here
        java.lang.reflect.Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        ended.invoke(pulled.getChildAt(pulled.getChildAt(0) == friendList ? 1 : 0));
    }

    /** 好友 → 游戏好友: Hong reads 离线 while her client is away, 助手在线 once it is connected and the list is pulled down. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-hdpi")
    public void gameFriendIsOnlineWhileHerClientIsConnected() throws Exception {
        MainActivity main = openFriendsPage();
        ExpandableListView friendList = main.findViewById(R.id.contact_target_single_list);
        NetResult.waitFor(() -> friendList.getExpandableListAdapter().getChildrenCount(0) == 2);
        friendList.expandGroup(0);
        NetResult.waitFor(() -> Screens.texts(friendList).contains("小红\n离线\nHong\n"));
        java.io.BufferedReader hong = ChatServerJobsTest.connect("10002");
        pullDown(main, friendList);
        NetResult.waitFor(() -> Screens.texts(friendList).contains("小红\n助手在线\nHong\n"));
        hong.close();
    }

    /** The 好友 page, once it lists 开黑队 among the role's groups (category type 10): the category's and row's places. */
    private static int[] groupOfTheRoleListed(MainActivity main) {
        showPage(main, 2);
        ExpandableListView friendList = main.findViewById(R.id.contact_target_single_list);
        FriendContactFragment.FriendListAdapter friends = (FriendContactFragment.FriendListAdapter) friendList.getExpandableListAdapter();
        int[] at = {-1, -1};
        NetResult.waitFor(() -> {
            for (int g = 0; g < friends.getGroupCount(); g++) {
                for (int i = 0; ((com.tencent.gamehelper.model.ContactCategory) friends.getGroup(g)).type == 10 && i < friends.getChildrenCount(g); i++) {
                    if ("开黑队".equals(((Contact) friends.getChildItem(g, i)).f_roleName)) System.arraycopy(new int[]{g, i}, 0, at, 0, 2);
                }
            }
            return at[0] >= 0;
        });
        return at;
    }

    /** 好友 → 我的群组 lists 开黑队 (50001), whose member Ming is; its row opens the group's chat. */
    @Test
    public void friendsPageListsTheGroupOfTheRole() throws Exception {
        Backend.start(app);
        MainActivity main = openChatTab();
        int[] at = groupOfTheRoleListed(main);
        ExpandableListView friendList = main.findViewById(R.id.contact_target_single_list);
        assertEquals("我的群组", ((com.tencent.gamehelper.model.ContactCategory) friendList.getExpandableListAdapter().getGroup(at[0])).name);
        friendList.expandGroup(at[0]);
        friendList.performItemClick(null, friendList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], at[1])), 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(50001L, opened.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));
    }

    /** Bai's 好友 with 我的群组 expanded: the category header pinned atop the list has its count right of its name. */
    @Test
    public void pinnedCategoryHeaderHasItsCountRightOfItsName() throws Exception {
        Backend.start(app);
        ChatServerJobsTest.post("/game/setroleadd", "userId=10004&gameId=20001&uin=10004&roleId=40004&add=1");
        screen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn("10004")).setup();
        MainActivity bais = screen.get();
        NetResult.stopRoomTickers(bais);
        NetResult.tapTab(bais, 1);
        int[] at = groupOfTheRoleListed(bais);
        ExpandableListView friendList = bais.findViewById(R.id.contact_target_single_list);
        friendList.expandGroup(at[0]);
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field pinned = com.tencent.gamehelper.view.PinnedHeaderExpandableListView.class.getDeclaredField("mHeaderView");
        pinned.setAccessible(true);
        View header = (View) pinned.get(friendList);
        TextView name = header.findViewById(R.id.contact_category_name), count = header.findViewById(R.id.contact_member_number);
        assertEquals("游戏好友", name.getText().toString());
        assertTrue(name.getRight() + " " + count.getLeft(), name.getWidth() > 0 && count.getLeft() >= name.getRight());
    }

    /**
     * Once 好友 listed 开黑队, the tab's 搜索 finds it by 开黑: its row (name and member count) opens the group's chat;
     * the 用户 search of the emptied box lists and opens it too.
     */
    @Test
    public void searchFindsTheGroupOfTheRoleAndOpensIt() throws Exception {
        Backend.start(app);
        MainActivity main = openChatTab();
        groupOfTheRoleListed(main);
        main.findViewById(R.id.message_iv_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, NetResult.nextStarted(SearchActivity.class)).setup().get();
        android.widget.EditText box = search.findViewById(R.id.et_search);
        box.setText("开黑");
        // the screen asks once typing has paused for a second
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        ListView results = search.findViewById(R.id.content_list_view);
        NetResult.waitFor(() -> results.isShown() && Screens.texts(results).contains("开黑队(3)"));
        opensTheGroup(results);
        box.setText("");
        android.widget.GridView types = search.findViewById(R.id.gv_content);
        NetResult.waitFor(() -> types.isShown() && types.getChildCount() > 1 && Screens.texts(types.getChildAt(1)).contains("用户"));
        types.getChildAt(1).performClick();
        ActivityController<com.tencent.gamehelper.ui.search.ChildSearchActivity> child = Robolectric.buildActivity(
                com.tencent.gamehelper.ui.search.ChildSearchActivity.class, NetResult.nextStarted(com.tencent.gamehelper.ui.search.ChildSearchActivity.class)).setup();
        ((android.widget.EditText) child.get().findViewById(R.id.et_child_search)).setText("开黑");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        ListView found = child.get().findViewById(R.id.lv_child_content);
        NetResult.waitFor(() -> found.isShown() && Screens.texts(found).contains("开黑队(3)"));
        opensTheGroup(found);
        child.pause().stop().destroy();
    }

    /**
     * 开黑队 found by 搜索 opens its chat again after the back key has closed it (the search screen resumed): each
     * entry shows the group's name and sends a text, which 小红, a member on the long connection, receives.
     */
    @Test
    public void groupFoundBySearchOpensAgainAndSends() throws Exception {
        Backend.start(app);
        MainActivity main = openChatTab();
        groupOfTheRoleListed(main);
        java.io.BufferedReader hong = ChatServerJobsTest.connect("10002");
        main.findViewById(R.id.message_iv_search).performClick();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, NetResult.nextStarted(SearchActivity.class)).setup();
        ((android.widget.EditText) search.get().findViewById(R.id.et_search)).setText("开黑");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        ListView results = search.get().findViewById(R.id.content_list_view);
        NetResult.waitFor(() -> results.isShown() && Screens.texts(results).contains("开黑队(3)"));
        for (String text : new String[]{"今晚五排", "再来一局"}) {
            search.pause();
            ActivityController<com.tencent.gamehelper.ui.chat.ChatActivity> chat = Robolectric.buildActivity(
                    com.tencent.gamehelper.ui.chat.ChatActivity.class, opensTheGroup(results)).setup();
            search.stop();
            NetResult.waitFor(() -> chat.get().findViewById(R.id.input_frame).isShown());
            assertEquals("开黑队", ((TextView) chat.get().findViewById(R.id.chat_title_nickname)).getText().toString());
            ((TextView) chat.get().findViewById(R.id.chat_msg_input)).setText(text);
            chat.get().findViewById(R.id.chat_action_send).performClick();
            org.json.JSONObject got = ChatServerJobsTest.relayed(hong);
            assertEquals("50001 30001 " + text, got.getLong("groupId") + " " + got.getLong("fromRoleId") + " " + got.getString("message"));
            // the back key: the chat closes and the search screen comes back
            chat.get().onBackPressed();
            chat.pause();
            search.restart().start().resume();
            chat.stop().destroy();
        }
        search.pause().stop().destroy();
    }

    /** Taps the row of results showing 开黑队: the chat of group 50001 opens for role 30001. */
    private static Intent opensTheGroup(ListView results) {
        for (int i = 0; i < results.getChildCount(); i++) {
            if (Screens.texts(results.getChildAt(i)).contains("开黑队")) results.getChildAt(i).performClick();
        }
        Intent opened = NetResult.nextStarted(com.tencent.gamehelper.ui.chat.ChatActivity.class);
        assertEquals(50001L, opened.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));
        assertEquals(30001L, opened.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", 0));
        return opened;
    }

    /**
     * 好友 → 陌生人: 小红 (user 10002, no friend) wrote to Ming's user, so the server lists her there; 删除陌生人
     * in her row's long-press menu removes her, and the strangers fetched again leave her out.
     */
    @Test
    public void strangersListWhoWroteAndDeleteOne() throws Exception {
        Backend.start(app);
        ChatServerJobsTest.post("/game/sendmessage", "userId=10002&fromRoleId=40001&toUserId=10001&message=hi");
        MainActivity main = openChatTab();
        showPage(main, 2);
        ExpandableListView friendList = main.findViewById(R.id.contact_target_single_list);
        FriendContactFragment.FriendListAdapter friends = (FriendContactFragment.FriendListAdapter) friendList.getExpandableListAdapter();
        int[] at = {-1};
        NetResult.waitFor(() -> {
            for (int g = 0; g < friends.getGroupCount() && at[0] < 0; g++) {
                if (((com.tencent.gamehelper.model.ContactCategory) friends.getGroup(g)).type == 5) at[0] = g;
            }
            return at[0] >= 0;
        });
        friendList.expandGroup(at[0]);
        NetResult.waitFor(() -> friends.getChildrenCount(at[0]) > 0);
        assertEquals(10002L, ((com.tencent.gamehelper.model.AppContact) friends.getChildItem(at[0], 0)).f_userId);

        int flat = friendList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], 0));
        friendList.getOnItemLongClickListener().onItemLongClick(friendList, friendList.getAdapter().getView(flat, null, friendList), flat, 0);
        TextView delete = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.funtion1);
        assertEquals("删除陌生人", delete.getText().toString());
        delete.performClick();
        assertTrue(NetResult.sent("/user/delstranger").contains("friendUserId=10002"));
        NetResult fetched = new NetResult();
        com.tencent.gamehelper.netscene.StrangersScene again = new com.tencent.gamehelper.netscene.StrangersScene(20001);
        again.setListener(fetched);
        SceneCenter.getInstance().send(again);
        fetched.await(1);
        NetResult.waitFor(() -> friends.getChildrenCount(at[0]) == 0);
    }

    /**
     * 好友 → 附近的人 for a user who has not shared a place: the prompt, 确认, the device's place (30.27 N 120.15 E) posted,
     * then the users who posted theirs listed nearest first (小白 960m, 小红 1.1km).
     */
    @Test
    public void nearbyListsWhoPostedAPlaceByDistanceAfterOptingIn() throws Exception {
        Backend.start(app);
        othersShareTheirPlaces(30.27, 120.15);
        MainActivity main = openChatTab();
        showPage(main, 2);
        ((ViewGroup) main.findViewById(R.id.friend_top_container)).getChildAt(0).performClick();
        NearbyContactActivity nearby = Robolectric.buildActivity(NearbyContactActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location place = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        place.setLatitude(30.27);
        place.setLongitude(120.15);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(place);

        assertEquals(View.VISIBLE, nearby.findViewById(R.id.nearby_view).getVisibility());
        nearby.findViewById(R.id.nearby_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((com.tencent.gamehelper.view.CustomDialogFragment) nearby.getSupportFragmentManager().findFragmentByTag("nearby_permission_dialog"))
                .getView().findViewById(R.id.right_btn).performClick();
        NetResult.waitFor(() -> Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/user/addlocation")
                && r.contains("userId=10001") && r.contains("latitude=30.27") && r.contains("longitude=120.15")));
        ListView people = nearby.findViewById(R.id.contact_target_single_list);
        NetResult.waitFor(() -> people.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        String rows = Screens.texts(people);
        assertTrue(rows, rows.matches("(?s)小白\n.*960m\n.*小红\n.*1.1km\n.*"));
        // the bar shows 返回, the filter's title (全部, a tap offers 全部/女/男) and 清除位置
        assertEquals("返回\n全部\n清除位置\n", Screens.texts(nearby.getSupportActionBar().getCustomView()));
    }

    /** 小红 (10002) 0.01° north and 小白 (10004) 0.01° east of the place share theirs from their own clients. */
    static void othersShareTheirPlaces(double latitude, double longitude) {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        String me = account.userId;
        for (Object[] other : new Object[][]{{"10002", 0.01, 0.0}, {"10004", 0.0, 0.01}}) {
            account.userId = (String) other[0];
            NetResult posted = new NetResult();
            AddLocationNetScene scene = new AddLocationNetScene(latitude + (Double) other[1], longitude + (Double) other[2]);
            scene.setListener(posted);
            SceneCenter.getInstance().send(scene);
            posted.await(1);
        }
        account.userId = me;
    }
}
