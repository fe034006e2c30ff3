package com.tencent.gamehelper.ui.chat;

import static com.tencent.gamehelper.netscene.NetResult.nextStarted;
import static com.tencent.gamehelper.netscene.NetResult.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.chat.openblack.OpenBlackSettingActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgReceiveDetailActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgRoleItem;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.session.sysmsg.AddFriendActivity;
import com.tencent.gamehelper.ui.session.sysmsg.MessageTypeActivity;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * From the start (account 10001, role Ming 30001 bound on the server), chats whose other side is a second client of the
 * backend stand-in: its /game/sendmessage is relayed to this account in the form of the chat it lands in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        // what these chats stored stays out of later tests: messages, friends, self groups, Ming's battle room
        MsgStorage.getInstance().delAll();
        SessionStorage.getInstance().delAll();
        com.tencent.gamehelper.storage.AppFriendShipStorage.getInstance().delAll();
        com.tencent.gamehelper.storage.GameRoleShipStorage.getInstance().delAll();
        com.tencent.gamehelper.model.Role ming = com.tencent.gamehelper.manager.RoleManager.getInstance().getRoleByRoleId(30001L);
        if (ming != null) {
            ming.f_battleGroupId = 0;
            com.tencent.gamehelper.storage.RoleStorage.getInstance().addOrUpdate(ming);
        }
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    /** The main screen from the start with Ming bound, on its chat tab's message list, the long connection open. */
    private MainActivity start() throws Exception {
        Backend.start(app);
        NetResult.signIn();
        NetResult.bindMingsRole();
        Intent start = NetResult.startSignedIn();
        AccountMgr.getInstance().setCurrentGame(20001, false);
        // no chats yet (the stored data outlives other tests; the stand-in's message ids start again each run)
        MsgStorage.getInstance().delAll();
        SessionStorage.getInstance().delAll();
        screen = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity main = screen.get();
        NetResult.stopRoomTickers(main);
        NetResult.tapTab(main, 1);
        if (!Backend.longConnection().users().contains("10001")) {
            Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        }
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        return main;
    }

    /** What the friend's client posts: a text from its user's role to Ming's role. */
    static void friendSends(long userId, long roleId, String text) throws Exception {
        post("/game/sendmessage", "userId=" + userId + "&fromRoleId=" + roleId + "&toRoleId=30001&message=" + URLEncoder.encode(text, "UTF-8"));
    }

    /** A second client's form post to the stand-in; its answer. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(Backend.server().getAddress() + path).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        try (java.io.InputStream in = post.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The message list's row of the session with userId, once listed under name. */
    private static View sessionRow(MainActivity main, long userId, String name) {
        return sessionRow(main, (session, row) -> session.f_roleId == userId
                && name.equals(((TextView) row.findViewById(R.id.share_tv_name)).getText().toString()));
    }

    /** The message list's row whose session matches. */
    private static View sessionRow(MainActivity main, java.util.function.BiPredicate<Session, View> matches) {
        View[] found = new View[1];
        StringBuilder listed = new StringBuilder();
        try {
            NetResult.waitFor(() -> {
                ListView list = main.findViewById(R.id.chat_list_view);
                listed.setLength(0);
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    Session session = (Session) row.getTag(R.id.session);
                    if (session != null && matches.test(session, row)) found[0] = row;
                    if (session != null) listed.append(session.f_roleId).append(' ').append(((TextView) row.findViewById(R.id.share_tv_name)).getText()).append('|');
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            // the sessions listed instead, for a run where the one asked for did not come
            throw new AssertionError(e.getMessage() + "; listed " + listed, e);
        }
        return found[0];
    }

    /** The texts of the chat's message rows, oldest first. */
    private static List<String> texts(ListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatMsgItem && ((ChatMsgItem) item).msgInfo != null && ((ChatMsgItem) item).msgInfo.f_type == 0) {
                shown.add(((ChatMsgItem) item).msgInfo.f_content);
            }
        }
        return shown;
    }

    /**
     * Hong's and Bai's first messages list their users' sessions under their names; Hong's row opens the chat with
     * 小红, where Ming's answer goes to her user and her reply, relayed while the chat is open, shows after it.
     */
    @Test
    public void friendsReplyShowsInTheOpenChat() throws Exception {
        MainActivity main = start();
        friendSends(10002, 40001, "今晚开黑吗");
        friendSends(10004, 40004, "带我一个");
        sessionRow(main, 10004, "小白");
        sessionRow(main, 10002, "小红").performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        ((EditText) chat.findViewById(R.id.chat_msg_input)).setText("九点见");
        chat.findViewById(R.id.chat_action_send).performClick();
        String[] answer = new String[1];
        NetResult.waitFor(() -> (answer[0] = Backend.server().getRequests().stream().filter(r -> r.contains("message=九点见")).findFirst().orElse(null)) != null);
        assertTrue(answer[0], answer[0].contains("toUserId=10002"));
        friendSends(10002, 40001, "收到，九点见");
        ListView list = chat.findViewById(R.id.listview);
        NetResult.waitFor(() -> texts(list).equals(java.util.Arrays.asList("今晚开黑吗", "九点见", "收到，九点见")));
    }

    /**
     * Ming shares an article (更多 → 分享 → 联系人 → 小红) with a note; 小红, signed in after, gets the card in her chat
     * with Ming, and it opens the article.
     */
    @Test
    public void sharedArticleReachesTheFriendAsACard() throws Exception {
        MainActivity main = start();
        // the 好友 page lists game friend Hong
        ((android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.tgt_message_indicator)).getChildAt(0)).getChildAt(2).performClick();
        NetResult.waitFor(() -> RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, 40001L) != null);
        com.tencent.gamehelper.model.InformationBean bean = new com.tencent.gamehelper.model.InformationBean();
        bean.f_infoId = 501;
        bean.f_title = "版本更新公告";
        Intent article = new Intent(app, com.tencent.gamehelper.ui.information.InformationDetailActivity.class)
                .putExtra("information_detail_bean", bean).putExtra("information_detail_title", "[推荐]版本更新公告");
        Robolectric.buildActivity(com.tencent.gamehelper.ui.information.InformationDetailActivity.class, article).setup().get()
                .findViewById(R.id.more_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.function2).performClick();
        android.widget.GridView types = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tgt_share_gridview);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0); // 联系人
        ListView friends = Robolectric.buildActivity(com.tencent.gamehelper.ui.share.ShareToFriendsActivity.class,
                nextStarted(com.tencent.gamehelper.ui.share.ShareToFriendsActivity.class)).setup().get().findViewById(R.id.share_lv_friends);
        for (int row = 0; row < friends.getAdapter().getCount(); row++) {
            View view = friends.getAdapter().getView(row, null, friends);
            if (view.getTag() instanceof Contact && ((Contact) view.getTag()).f_roleId == 40001L) friends.performItemClick(view, row, row);
        }
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup();
        // the share dialog: the card, the note box, 取消 and 发送
        android.view.ViewGroup note = (android.view.ViewGroup) ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog
                .getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) note.getChildAt(1)).setText("这篇讲得好");
        ((android.view.ViewGroup) note.getChildAt(2)).getChildAt(1).performClick();
        NetResult.waitFor(() -> Backend.server().getRequests().stream().anyMatch(r -> r.contains("message=这篇讲得好")));
        chat.pause().stop().destroy();
        screen.pause().stop().destroy();
        screen = null;
        MsgStorage.getInstance().delAll();
        SessionStorage.getInstance().delAll();

        // Hong's role, bound on the server from her own phone before; she signs in with her QQ account
        post("/game/setroleadd", "userId=10002&gameId=20001&uin=5566778&roleId=40001&add=1");
        Intent start = NetResult.startHongSignedIn();
        assertEquals("10002", AccountMgr.getInstance().getPlatformAccountInfo().userId);
        AccountMgr.getInstance().setCurrentGame(20001, false);
        screen = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity hers = screen.get();
        NetResult.stopRoomTickers(hers);
        NetResult.tapTab(hers, 1);
        sessionRow(hers, (session, row) -> ((TextView) row.findViewById(R.id.share_tv_name)).getText().toString().matches("Ming|小明")).performClick();
        ChatActivity herChat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        ListView list = herChat.findViewById(R.id.listview);
        int[] card = {-1};
        NetResult.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof ChatMsgItem && ((ChatMsgItem) item).msgInfo != null && ((ChatMsgItem) item).msgInfo.f_type == 2) card[0] = i;
            }
            return card[0] >= 0 && texts(list).contains("这篇讲得好");
        });
        View row = list.getAdapter().getView(card[0], null, list);
        assertEquals("[推荐]版本更新公告", ((TextView) row.findViewById(R.id.share_tv_title)).getText().toString());
        row.findViewById(R.id.chat_link_view).performClick();
        Intent opened = nextStarted(com.tencent.gamehelper.ui.information.InformationDetailActivity.class);
        assertEquals(501, new JSONObject(opened.getStringExtra("KEY_SHARE_INFO_CONFIG")).getLong("infoId"));
    }

    /** A chat of twelve messages shows ten; scrolled to the top, it loads the two before them. */
    @Test
    public void scrollingToTheTopLoadsOlderMessages() throws Exception {
        MainActivity main = start();
        for (int i = 1; i <= 12; i++) friendSends(10002, 40001, "第" + i + "条");
        sessionRow(main, 10002, "小红").performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        ListView list = chat.findViewById(R.id.listview);
        NetResult.waitFor(() -> texts(list).size() == 10);
        list.setSelection(0);
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return texts(list).size() == 12;
        });
    }

    /** The chat with 小红 from her first message, as her row opens it. */
    private ActivityController<ChatActivity> chatWithHong(MainActivity main) throws Exception {
        friendSends(10002, 40001, "在吗");
        sessionRow(main, 10002, "小红").performClick();
        return Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup();
    }

    /**
     * Friends with 小红 (the chat's add-friend bar), her chat's settings start a group chat (发起群聊) with game friend Bai
     * (小白, from the 好友 page): the server makes the self group of Ming, Hong and Bai; its chat opens, it is listed in the
     * message list, and its settings show its name, members and the owner's 解散群聊, which the server carries out.
     */
    @Test
    public void selfGroupIsMadeFromAPrivateChatsSettings() throws Exception {
        MainActivity main = start();
        ((android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.tgt_message_indicator)).getChildAt(0)).getChildAt(2).performClick();
        assertTrue(sent("/game/friends").contains("roleId=30001"));
        ChatActivity chat = chatWithHong(main).get();
        chat.findViewById(R.id.addfriend).performClick();
        assertTrue(sent("/user/addfriend").contains("friendUserId=10002"));
        NetResult.waitFor(() -> AppContactManager.getInstance().getAppContact(10002L).f_mainRoleId == 40001L);
        chat.getSupportActionBar().getCustomView().findViewById(R.id.chat_action_set).performClick();
        PrivateChatSettingActivity settings = Robolectric.buildActivity(PrivateChatSettingActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_invoke_group).getVisibility());
        assertEquals("发起群聊\n", Screens.texts(settings.findViewById(R.id.role_friend_layout)));
        settings.findViewById(R.id.iv_invoke_group).performClick();
        InvokeGroupChatActivity invoke = Robolectric.buildActivity(InvokeGroupChatActivity.class, nextStarted(InvokeGroupChatActivity.class)).setup().get();
        // 取消 at the title bar's left, where its back stood
        assertEquals("取消\n发起群聊\n确定\n", Screens.texts(invoke.getSupportActionBar().getCustomView()));
        ListView friends = invoke.findViewById(R.id.lv_friends);
        View[] bai = new View[1];
        NetResult.waitFor(() -> {
            for (int i = 0; i < friends.getAdapter().getCount(); i++) {
                if (friends.getAdapter().getItem(i) instanceof Contact && ((Contact) friends.getAdapter().getItem(i)).f_roleId == 40004L) {
                    bai[0] = friends.getAdapter().getView(i, null, friends);
                }
            }
            return bai[0] != null;
        });
        bai[0].performClick();
        invoke.findViewById(R.id.funcation).performClick();
        String request = sent("/game/buildselfgroup");
        assertTrue(request, request.contains("roleIds={\"0\":[10002],\"1\":[40004]}"));
        Intent opened = nextStarted(ChatActivity.class);
        long groupId = opened.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0);
        assertEquals("Ming、Hong、Bai", ContactManager.getInstance().getContact(groupId).f_roleName);
        // the chat groups refresh the build sent (/game/chatroles) is handled (Ming's role lists the group): its answer,
        // with the name then, must not be stored after the rename below
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().getRoleByRoleId(30001L).getChatGroupIdList().contains(groupId));
        // the notice is stored on the chat looper
        NetResult.waitFor(() -> MsgStorage.getInstance().getSelectItemList("f_groupId = ? AND f_content = ?", String.valueOf(groupId), "你邀请了小白加入了群聊").size() == 1);
        ChatActivity group = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        // the room is entered once the server answers (its input shows then)
        NetResult.waitFor(() -> group.findViewById(R.id.connecting).getVisibility() == View.GONE);
        // two texts typed in the new group reach 小红's client
        java.io.BufferedReader hong = connect("10002");
        for (String text : new String[]{"开", "五排走起"}) {
            ((EditText) group.findViewById(R.id.chat_msg_input)).setText(text);
            group.findViewById(R.id.chat_action_send).performClick();
            JSONObject got = relayed(hong);
            assertEquals(groupId + " " + text, got.getLong("groupId") + " " + got.getString("message"));
        }
        sessionRow(main, groupId, "Ming、Hong、Bai");

        group.getSupportActionBar().getCustomView().findViewById(R.id.chat_action_set).performClick();
        Intent settingsIntent = nextStarted(ChatSettingActivity.class);
        ChatSettingActivity named = Robolectric.buildActivity(ChatSettingActivity.class, settingsIntent).setup().get();
        assertEquals("Ming、Hong、Bai", ((TextView) named.findViewById(R.id.tv_group_name)).getText().toString());
        // renamed (周末五排): reopened, the settings show the name
        named.findViewById(R.id.rl_group_name).performClick();
        ModifyGroupNameActivity rename = Robolectric.buildActivity(ModifyGroupNameActivity.class, shadowOf(named).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) rename.findViewById(R.id.edit_name)).setText("周末五排");
        rename.findViewById(R.id.funcation).performClick();
        assertTrue(sent("/game/updateselfgroup").contains("groupName=周末五排"));
        NetResult.waitFor(rename::isFinishing);
        ChatSettingActivity groupSettings = Robolectric.buildActivity(ChatSettingActivity.class, settingsIntent).setup().get();
        assertEquals("周末五排", ((TextView) groupSettings.findViewById(R.id.tv_group_name)).getText().toString());
        TextView quit = groupSettings.findViewById(R.id.btn_quit);
        assertEquals("解散群聊", quit.getText().toString());
        android.widget.GridView members = groupSettings.findViewById(R.id.gv_self_group);
        NetResult.waitFor(() -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; members.getAdapter() != null && i < members.getAdapter().getCount(); i++) {
                names.add(String.valueOf(((Contact) members.getAdapter().getItem(i)).f_roleName));
            }
            return names.containsAll(java.util.Arrays.asList("Ming", "Hong", "Bai"));
        });
        quit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v4.app.DialogFragment) groupSettings.getSupportFragmentManager().findFragmentByTag("dialogFragment"))
                .getDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(sent("/game/delselfgroup").contains("groupId=" + groupId));
        NetResult.waitFor(groupSettings::isFinishing);
    }

    /**
     * 小明 adds 小白 and 小红 from their chats (the chat's add-friend bar) and writes to her; 小红, signed in after, adds him
     * back from his chat. With their friends fetched again (好友 → 助手好友 opened), her 发起群聊 lists 小明 among her app
     * friends, and his, from 小白's chat, lists 小红 and not 小白, who never added him back; picking her makes the group on
     * the server, whose chat opens. Her chat's input takes a pasted text, as an interacting friend's does.
     */
    @Test
    public void friendsWhoAddedEachOtherAreInvitedAsAppFriends() throws Exception {
        MainActivity main = start();
        friendSends(10004, 40004, "带我一个");
        sessionRow(main, 10004, "小白").performClick();
        Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get().findViewById(R.id.addfriend).performClick();
        sent("/user/addfriend");
        ChatActivity chat = chatWithHong(main).get();
        chat.findViewById(R.id.addfriend).performClick();
        ((EditText) chat.findViewById(R.id.chat_msg_input)).setText("加我好友");
        chat.findViewById(R.id.chat_action_send).performClick();
        NetResult.waitFor(() -> Backend.server().getRequests().stream().anyMatch(r -> r.contains("friendUserId=10002")));
        screen.pause().stop().destroy();

        // her role, bound on the server from her own phone before
        post("/game/setroleadd", "userId=10002&gameId=20001&uin=5566778&roleId=40001&add=1");
        screen = Robolectric.buildActivity(MainActivity.class, NetResult.startHongSignedIn()).setup();
        MainActivity hers = screen.get();
        NetResult.stopRoomTickers(hers);
        NetResult.tapTab(hers, 1);
        sessionRow(hers, (session, row) -> ((TextView) row.findViewById(R.id.share_tv_name)).getText().toString().matches("Ming|小明")).performClick();
        ChatActivity herChat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        herChat.findViewById(R.id.addfriend).performClick();
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.AppFriendShipManager.getInstance().isAppFriend(10001L, 10002L));
        fetchAppFriends(hers, 10001L);
        assertTrue(appFriendRow(invite(herChat), 10001L) != null);
        screen.pause().stop().destroy();

        screen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        main = screen.get();
        NetResult.stopRoomTickers(main);
        NetResult.tapTab(main, 1);
        fetchAppFriends(main, 10002L);
        sessionRow(main, 10004, "小白").performClick();
        ChatActivity baiChat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        InvokeGroupChatActivity invite = invite(baiChat);
        assertEquals(null, appFriendRow(invite, 10004L));
        appFriendRow(invite, 10002L).performClick();
        invite.findViewById(R.id.funcation).performClick();
        String request = sent("/game/buildselfgroup");
        assertTrue(request, request.contains("\"0\":[40001,10004]"));
        long groupId = nextStarted(ChatActivity.class).getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0);
        assertEquals("Ming、Hong、Bai", ContactManager.getInstance().getContact(groupId).f_roleName);
        // a text pasted at once (over 15 characters) stays in her chat's input, 小白's clears it
        String paste = "一二三四五六七八九十一二三四五六七八九十";
        ((EditText) baiChat.findViewById(R.id.chat_msg_input)).setText(paste);
        assertEquals("", ((EditText) baiChat.findViewById(R.id.chat_msg_input)).getText().toString());
        sessionRow(main, 10002, "小红").performClick();
        EditText input = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get().findViewById(R.id.chat_msg_input);
        input.setText(paste);
        assertEquals(paste, input.getText().toString());
    }

    /** 好友 → 助手好友 opened, which fetches the user's app friends again, until friend userId is kept as interacting. */
    private static void fetchAppFriends(MainActivity main, long userId) {
        ((android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.tgt_message_indicator)).getChildAt(0)).getChildAt(2).performClick();
        android.widget.ExpandableListView[] list = new android.widget.ExpandableListView[1];
        int[] at = {-1};
        NetResult.waitFor(() -> {
            list[0] = main.findViewById(R.id.contact_target_single_list);
            for (int g = 0; list[0] != null && list[0].getExpandableListAdapter() != null && g < list[0].getExpandableListAdapter().getGroupCount(); g++) {
                if (((com.tencent.gamehelper.model.ContactCategory) list[0].getExpandableListAdapter().getGroup(g)).type == 4) at[0] = g;
            }
            return at[0] >= 0;
        });
        list[0].expandGroup(at[0]);
        NetResult.waitFor(() -> AppContactManager.getInstance().getAppContact(userId).f_isInteract == 1);
    }

    /** 发起群聊 opened from chat's settings, once it lists friends. */
    private static InvokeGroupChatActivity invite(ChatActivity chat) {
        chat.getSupportActionBar().getCustomView().findViewById(R.id.chat_action_set).performClick();
        Robolectric.buildActivity(PrivateChatSettingActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent)
                .setup().get().findViewById(R.id.iv_invoke_group).performClick();
        InvokeGroupChatActivity invite = Robolectric.buildActivity(InvokeGroupChatActivity.class, nextStarted(InvokeGroupChatActivity.class)).setup().get();
        NetResult.waitFor(() -> ((ListView) invite.findViewById(R.id.lv_friends)).getAdapter().getCount() > 1);
        return invite;
    }

    /** The row of user userId among the app friends 发起群聊 lists (null when not listed so). */
    private static View appFriendRow(InvokeGroupChatActivity invite, long userId) {
        ListView friends = invite.findViewById(R.id.lv_friends);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            Object item = friends.getAdapter().getItem(i);
            if (item instanceof com.tencent.gamehelper.model.AppContact && ((com.tencent.gamehelper.model.AppContact) item).f_userId == userId) {
                return friends.getAdapter().getView(i, null, friends);
            }
        }
        return null;
    }

    /** The names 好友's 我的群组 lists. */
    /** No relation of the role to a group is left by an earlier test (the stand-in's group ids start again each run). */
    private static void forgetGroups(long roleId) {
        RoleFriendShipStorage.getInstance().delList(RoleFriendShipManager.getInstance().getSmallAndSelfGroupByRole(roleId));
    }

    private static List<String> myGroups(android.widget.ExpandableListView list) {
        com.tencent.gamehelper.ui.contact.FriendContactFragment.FriendListAdapter friends =
                (com.tencent.gamehelper.ui.contact.FriendContactFragment.FriendListAdapter) list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int g = 0; friends != null && g < friends.getGroupCount(); g++) {
            if (((com.tencent.gamehelper.model.ContactCategory) friends.getGroup(g)).type != 10) continue;
            for (int i = 0; i < friends.getChildrenCount(g); i++) names.add(((Contact) friends.getChildItem(g, i)).f_roleName);
        }
        return names;
    }

    /**
     * 小红's client makes a group of her role, Ming and Bai: Ming's 好友 page lists it under 我的群组 beside 开黑队; she
     * dissolves it, and the notice the server sends Ming's app (online) takes it off the list.
     */
    @Test
    public void dissolvedGroupLeavesTheOnlineMembersList() throws Exception {
        MainActivity main = start();
        long groupId = hongsGroupOnFriends(main);
        android.widget.ExpandableListView list = main.findViewById(R.id.contact_target_single_list);
        NetResult.waitFor(() -> myGroups(list).containsAll(java.util.Arrays.asList("开黑队", "Hong、Ming、Bai")));
        post("/game/delselfgroup", "userId=10002&roleId=40001&groupId=" + groupId);
        NetResult.waitFor(() -> myGroups(list).equals(java.util.Collections.singletonList("开黑队")));
        // the notice is stored on the chat looper
        NetResult.waitFor(() -> MsgStorage.getInstance().getSelectItemList("f_groupId = ? AND f_content = ?", String.valueOf(groupId), "Hong解散了群聊「Hong、Ming、Bai」").size() == 1);
    }

    /**
     * Bai, away (his app closed, no long connection) while 小红 dissolves the group he listed, no longer lists it after his
     * next start, which brings the notice; deleted on his phone, it does not come back with her later text at the start after.
     */
    @Test
    public void dissolvedGroupLeavesTheAwayMembersListAtTheNextStart() throws Exception {
        Backend.start(app);
        post("/game/setroleadd", "userId=10004&gameId=20001&uin=10004&roleId=40004&add=1");
        long groupId = new JSONObject(post("/game/buildselfgroup", "userId=10002&roleId=40001&gameId=20001&groupId=0&roleIds="
                + URLEncoder.encode("{\"1\":[30001,40004]}", "UTF-8"))).getJSONObject("data").getLong("groupId");
        java.util.function.Supplier<List<com.tencent.gamehelper.model.MsgInfo>> notice = () -> MsgStorage.getInstance()
                .getSelectItemList("f_groupId = ? AND f_content = ?", String.valueOf(groupId), "Hong解散了群聊「Hong、Ming、Bai」");
        for (int run = 0; run < 3; run++) {
            screen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn("10004")).setup();
            MainActivity bais = screen.get();
            NetResult.stopRoomTickers(bais);
            NetResult.tapTab(bais, 1);
            NetResult.waitFor(() -> bais.findViewById(R.id.tgt_message_indicator) != null);
            // the notice that he was added came with his offline messages; its group info is stored before he opens 好友
            if (run == 0) NetResult.waitFor(() -> RoleFriendShipManager.getInstance().getShipByRoleContact(40004L, groupId) != null);
            ((android.view.ViewGroup) ((android.view.ViewGroup) bais.findViewById(R.id.tgt_message_indicator)).getChildAt(0)).getChildAt(2).performClick();
            boolean listed = run == 0;
            NetResult.waitFor(() -> bais.findViewById(R.id.contact_target_single_list) != null
                    && myGroups(bais.findViewById(R.id.contact_target_single_list)).contains("开黑队")
                    && myGroups(bais.findViewById(R.id.contact_target_single_list)).contains("Hong、Ming、Bai") == listed);
            screen.pause().stop().destroy();
            if (listed) post("/game/delselfgroup", "userId=10002&roleId=40001&groupId=" + groupId);
            if (run == 1) {
                // the notice kept for him while away came with his offline messages; he deletes it (as a message's 删除
                // does), and 小红 writes to him
                NetResult.waitFor(() -> notice.get().size() == 1);
                MsgStorage.getInstance().delList(notice.get(), true);
                post("/game/sendmessage", "userId=10002&fromRoleId=40001&toRoleId=40004&message=" + URLEncoder.encode("群散了", "UTF-8"));
            }
        }
        screen = null;
        // her text comes (stored after the notice would be), the notice not again
        NetResult.waitFor(() -> MsgStorage.getInstance().getSelectItemList("f_content = ?", "群散了").size() == 1);
        assertEquals(0, notice.get().size());
    }

    /**
     * Bai, a member of 开黑队 and of the group 小红 made with him, sees each row's member count on 好友 at three starts: at
     * the first, then once 小红 has added Ming, then once Ming has left.
     */
    @Test
    public void groupRowsShowTheirMemberCountsAtEachStart() throws Exception {
        Backend.start(app);
        post("/game/setroleadd", "userId=10004&gameId=20001&uin=10004&roleId=40004&add=1");
        long groupId = new JSONObject(post("/game/buildselfgroup", "userId=10002&roleId=40001&gameId=20001&groupId=0&roleIds="
                + URLEncoder.encode("{\"1\":[40004]}", "UTF-8"))).getJSONObject("data").getLong("groupId");
        String[] rows = {"Hong、Bai(2) 开黑队(3)", "Hong、Bai、Ming(3) 开黑队(3)", "Hong、Bai、Ming(2) 开黑队(3)"};
        for (int run = 0; run < 3; run++) {
            if (run == 1) post("/game/buildselfgroup", "userId=10002&roleId=40001&gameId=20001&groupId=" + groupId + "&roleIds="
                    + URLEncoder.encode("{\"1\":[30001]}", "UTF-8"));
            if (run == 2) post("/game/delselfgroup", "userId=10001&roleId=30001&groupId=" + groupId);
            screen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn("10004")).setup();
            MainActivity bais = screen.get();
            NetResult.stopRoomTickers(bais);
            NetResult.tapTab(bais, 1);
            // the chat tab's pages are shown once the tab's fragment is added
            NetResult.waitFor(() -> bais.findViewById(R.id.tgt_message_indicator) != null);
            // the notice that he was added came with his offline messages; its group info is stored before he opens 好友
            if (run == 0) NetResult.waitFor(() -> RoleFriendShipManager.getInstance().getShipByRoleContact(40004L, groupId) != null);
            ((android.view.ViewGroup) ((android.view.ViewGroup) bais.findViewById(R.id.tgt_message_indicator)).getChildAt(0)).getChildAt(2).performClick();
            String want = rows[run];
            NetResult.waitFor(() -> groupRows(bais).equals(want));
            screen.pause().stop().destroy();
        }
        screen = null;
    }

    /** The rows of 好友's 我的群组 as the page draws them, by name, each with its count. */
    private static String groupRows(MainActivity main) {
        android.widget.ExpandableListView list = main.findViewById(R.id.contact_target_single_list);
        android.widget.ExpandableListAdapter page = list == null ? null : list.getExpandableListAdapter();
        List<String> drawn = new ArrayList<>();
        for (int g = 0; page != null && g < page.getGroupCount(); g++) {
            for (int i = 0; ((com.tencent.gamehelper.model.ContactCategory) page.getGroup(g)).type == 10 && i < page.getChildrenCount(g); i++) {
                drawn.add(((TextView) page.getChildView(g, i, false, null, list).findViewById(R.id.official_name)).getText().toString());
            }
        }
        drawn.sort(null);
        return String.join(" ", drawn);
    }

    /**
     * Ming, added to 小红's group with Bai, sees it as Hong、Ming、Bai(3) on 好友; he opens its chat and comes back, and
     * its row still shows (3).
     */
    @Test
    public void groupRowKeepsItsCountAfterItsChatIsOpened() throws Exception {
        MainActivity main = start();
        long groupId = hongsGroupOnFriends(main);
        NetResult.waitFor(() -> groupRows(main).equals("Hong、Ming、Bai(3) 开黑队(3)"));
        openGroup(main, 30001L, groupId).pause().stop().destroy();
        // the room's answer to his entering is stored by the time the chat shows its input
        assertEquals(3, ContactManager.getInstance().getContact(groupId).f_memberCount);
        NetResult.waitFor(() -> groupRows(main).equals("Hong、Ming、Bai(3) 开黑队(3)"));
    }

    /**
     * Ming reads 小红's group (Hong、Ming、Bai) from its 消息 row and writes 我九点到 in it: once its chat is closed, the row
     * shows no count; her next text counts 1.
     */
    @Test
    public void selfGroupReadWithOwnTextShowsNoCountOnItsRow() throws Exception {
        MainActivity main = start();
        long groupId = hongsGroupOnFriends(main);
        post("/game/sendmessage", "userId=10002&fromRoleId=40001&groupId=" + groupId + "&message=" + URLEncoder.encode("今晚五排", "UTF-8"));
        ((android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.tgt_message_indicator)).getChildAt(0)).getChildAt(0).performClick();
        groupRow(main, groupId, "2 \\| 今晚五排").performClick();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup();
        NetResult.waitFor(() -> chat.get().findViewById(R.id.connecting).getVisibility() == View.GONE);
        writeCloseAndHearAgain(main, chat, groupId, "我九点到", "好");
    }

    /**
     * Ming opens 小红's group from 好友 → 我的群组 after two of her texts and writes 我九点到: its 消息 row shows no count once
     * the chat is closed, nor at the next start, where her next text counts 1.
     */
    @Test
    public void selfGroupReadFromMyGroupsShowsNoCountAtTheNextStart() throws Exception {
        MainActivity first = start();
        long groupId = hongsGroupOnFriends(first);
        for (String text : new String[] {"今晚五排", "九点"}) {
            post("/game/sendmessage", "userId=10002&fromRoleId=40001&groupId=" + groupId + "&message=" + URLEncoder.encode(text, "UTF-8"));
        }
        NetResult.waitFor(() -> MsgStorage.getInstance().getSelectItemList("f_content = ?", "九点").size() == 1);
        android.widget.ExpandableListView list = first.findViewById(R.id.contact_target_single_list);
        NetResult.waitFor(() -> groupRows(first).contains("Hong、Ming、Bai"));
        com.tencent.gamehelper.ui.contact.FriendContactFragment.FriendListAdapter friends =
                (com.tencent.gamehelper.ui.contact.FriendContactFragment.FriendListAdapter) list.getExpandableListAdapter();
        for (int g = 0; g < friends.getGroupCount(); g++) {
            for (int i = 0; ((com.tencent.gamehelper.model.ContactCategory) friends.getGroup(g)).type == 10 && i < friends.getChildrenCount(g); i++) {
                if (((Contact) friends.getChildItem(g, i)).f_roleId != groupId) continue;
                list.expandGroup(g);
                list.performItemClick(null, list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(g, i)), 0);
            }
        }
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup();
        NetResult.waitFor(() -> chat.get().findViewById(R.id.connecting).getVisibility() == View.GONE);
        ((EditText) chat.get().findViewById(R.id.chat_msg_input)).setText("我九点到");
        chat.get().findViewById(R.id.chat_action_send).performClick();
        NetResult.waitFor(() -> MsgStorage.getInstance().getSelectItemList("f_content = ?", "我九点到").size() == 1);
        chat.pause().stop().destroy();
        screen.pause().stop().destroy();
        // the next start, on 消息
        screen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        MainActivity main = screen.get();
        NetResult.stopRoomTickers(main);
        NetResult.tapTab(main, 1);
        NetResult.waitFor(() -> main.findViewById(R.id.tgt_message_indicator) != null);
        ((android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.tgt_message_indicator)).getChildAt(0)).getChildAt(0).performClick();
        groupRow(main, groupId, " \\| 我九点到");
        post("/game/sendmessage", "userId=10002&fromRoleId=40001&groupId=" + groupId + "&message=" + URLEncoder.encode("好", "UTF-8"));
        groupRow(main, groupId, "1 \\| 好");
    }

    /**
     * Ming writes own in the open chat of group groupId and closes it: its 消息 row counts his text while open, none once
     * closed; 小红's next text there, later, counts 1.
     */
    private static void writeCloseAndHearAgain(MainActivity main, ActivityController<ChatActivity> chat, long groupId, String own, String later) throws Exception {
        ((EditText) chat.get().findViewById(R.id.chat_msg_input)).setText(own);
        chat.get().findViewById(R.id.chat_action_send).performClick();
        groupRow(main, groupId, ".* \\| " + own);
        chat.pause().stop().destroy();
        groupRow(main, groupId, " \\| " + own);
        post("/game/sendmessage", "userId=10002&fromRoleId=40001&groupId=" + groupId + "&message=" + URLEncoder.encode(later, "UTF-8"));
        groupRow(main, groupId, "1 \\| " + later);
    }

    /** 消息's row of group groupId, once drawn as "its count (none when hidden) | its last text" matching shown. */
    private static View groupRow(MainActivity main, long groupId, String shown) {
        return sessionRow(main, (session, view) -> session.f_roleId == groupId && (
                (view.findViewById(R.id.msg_amount_tips).getVisibility() == View.VISIBLE ? ((TextView) view.findViewById(R.id.msg_amount_tips)).getText() : "")
                        + " | " + ((TextView) view.findViewById(R.id.share_tv_amount)).getText()).matches(shown));
    }

    /**
     * Ming binds his 小号, which is in 小红's group, in the app; she adds his main role and writes at once. The group known
     * by the 小号, her text is kept as it comes; the invite, whose group info (asked for the main role) is answered after
     * it, stays before it: the group's 消息 row shows her text as its last message.
     */
    @Test
    public void groupRowShowsTheTextThatCameAfterTheInvite() throws Exception {
        MainActivity main = start();
        forgetGroups(30001L);
        forgetGroups(30002L);
        long groupId = new JSONObject(post("/game/buildselfgroup", "userId=10002&roleId=40001&gameId=20001&groupId=0&roleIds="
                + URLEncoder.encode("{\"1\":[30002]}", "UTF-8"))).getJSONObject("data").getLong("groupId");
        com.tencent.gamehelper.netscene.SceneCenter.getInstance().send(new com.tencent.gamehelper.netscene.NetSceneRemoveCommonRole(20001, 30002L, "10001", "小号", 1, 1, 11, "30"));
        NetResult.waitFor(() -> RoleFriendShipManager.getInstance().getShipByRoleContact(30002L, groupId) != null);
        // the answers the app gets wait on its net looper until her text is kept: the invite's group info comes after it
        Looper answers = com.tencent.gamehelper.device.DeviceInfo.getInstance().getNetLooper();
        shadowOf(answers).pause();
        try {
            post("/game/buildselfgroup", "userId=10002&roleId=40001&gameId=20001&groupId=" + groupId + "&roleIds=" + URLEncoder.encode("{\"1\":[30001]}", "UTF-8"));
            post("/game/sendmessage", "userId=10002&fromRoleId=40001&groupId=" + groupId + "&message=" + URLEncoder.encode("今晚五排", "UTF-8"));
            NetResult.waitFor(() -> MsgStorage.getInstance().getSelectItemList("f_groupId = ? AND f_content = ?", String.valueOf(groupId), "今晚五排").size() == 1);
        } finally {
            shadowOf(answers).unPause();
        }
        NetResult.waitFor(() -> RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, groupId) != null
                && MsgStorage.getInstance().getSelectItemList("f_groupId = ? AND f_content = ?", String.valueOf(groupId), "Hong邀请Ming加入了群聊").size() == 1);
        // the sessions hear of the invite on the game looper, which has done so once it runs what is posted next
        java.util.concurrent.CountDownLatch heard = new java.util.concurrent.CountDownLatch(1);
        new android.os.Handler(com.tencent.gamehelper.device.DeviceInfo.getInstance().getGameLooper()).post(heard::countDown);
        assertTrue(heard.await(30, java.util.concurrent.TimeUnit.SECONDS));
        sessionRow(main, (session, row) -> session.f_roleId == groupId && "今晚五排".equals(((TextView) row.findViewById(R.id.share_tv_amount)).getText().toString()));
        forgetGroups(30002L);
    }

    /**
     * 星河 (QQ 52077), new, binds his role Qian on his phone; 小红 adds it to a group of hers and writes in it at once,
     * before his app has kept the group: from his start, 消息 lists the group with her text.
     */
    @Test
    public void roleBoundInTheAppIsToldItsGroupsTexts() throws Exception {
        MainActivity main = startAsXingHe();
        long groupId = new JSONObject(post("/game/buildselfgroup", "userId=10002&roleId=40001&gameId=20001&groupId=0&roleIds="
                + URLEncoder.encode("{\"1\":[40077]}", "UTF-8"))).getJSONObject("data").getLong("groupId");
        // the group info his app asks for, for the invite and for her text, waits on its net looper until it has asked for both
        Looper answers = com.tencent.gamehelper.device.DeviceInfo.getInstance().getNetLooper();
        shadowOf(answers).pause();
        try {
            post("/game/sendmessage", "userId=10002&fromRoleId=40001&groupId=" + groupId + "&message=" + URLEncoder.encode("开黑吗", "UTF-8"));
            NetResult.waitFor(() -> Backend.server().getRequests().stream().filter(r -> r.startsWith("/game/groupinfo") && r.contains("groupId=" + groupId)).count() == 2);
        } finally {
            shadowOf(answers).unPause();
        }
        sessionRow(main, (session, row) -> session.f_roleId == groupId && "开黑吗".equals(((TextView) row.findViewById(R.id.share_tv_amount)).getText().toString()));
    }

    /**
     * 星河 (QQ 52077), new, binds his role Qian on his phone; 小白 writes to Qian from his role Bai: from his start, 消息
     * lists 小白 with his text.
     */
    @Test
    public void roleBoundInTheAppIsToldItsGameFriendsTexts() throws Exception {
        MainActivity main = startAsXingHe();
        post("/game/sendmessage", "userId=10004&fromRoleId=40004&toRoleId=40077&message=" + URLEncoder.encode("双排吗", "UTF-8"));
        sessionRow(main, (session, row) -> session.f_roleId == 10004L && "双排吗".equals(((TextView) row.findViewById(R.id.share_tv_amount)).getText().toString()));
    }

    /**
     * 星河 (QQ 52077), new, binds his role Qian on his phone and goes away; 小白 writes to Qian from his role Bai: from
     * 星河's next start, 消息 lists 小白 with his text.
     */
    @Test
    public void roleBoundInTheAppIsToldItsGameFriendsTextsSentWhileAway() throws Exception {
        String his = xingHeBound();
        post("/game/sendmessage", "userId=10004&fromRoleId=40004&toRoleId=40077&message=" + URLEncoder.encode("在吗", "UTF-8"));
        MainActivity main = startAsXingHe(his);
        sessionRow(main, (session, row) -> session.f_roleId == 10004L && "在吗".equals(((TextView) row.findViewById(R.id.share_tv_amount)).getText().toString()));
    }

    /**
     * 星河 (QQ 52077), new, binds his role Qian on his phone; 小白's client asks Qian to be friends from his role Bai:
     * from his start, 消息 lists the system messages' row.
     */
    @Test
    public void roleBoundInTheAppIsAskedToBeFriends() throws Exception {
        MainActivity main = startAsXingHe();
        post("/game/sendproposefriend", "userId=10004&gameId=20001&proposerRoleId=40004&respondentRoleId=40077&apiVersion=2");
        sessionRow(main, (session, row) -> session.f_sessionType == 2);
    }

    /**
     * 星河 (QQ 52077), new, binds his role Qian on his phone; 小红's client makes a 双排 room and invites Qian: from his
     * start, 消息 lists 小红 with the invite, whose 开黑招募中 takes him into the room; when she dissolves it, his app is
     * told and closes the room.
     */
    @Test
    public void roleBoundInTheAppIsInvitedToABattleRoomAndToldItIsDissolved() throws Exception {
        MainActivity main = startAsXingHe();
        long roomId = hongsRoom();
        post("/game/invitebtfriend", "userId=10002&gameId=20001&roleId=40001&groupId=" + roomId + "&inviteRoleId=40077");
        sessionRow(main, (session, row) -> session.f_roleId == 10002L
                && ((TextView) row.findViewById(R.id.share_tv_amount)).getText().toString().startsWith("Hong邀请你加入开黑房间「Hong的双排房间」")).performClick();
        ListView list = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get().findViewById(R.id.listview);
        View tail = inviteTail(list);
        tail.performClick();
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        NetResult.waitFor(() -> "Hong的双排房间".equals(roomTitle(room)));
        post("/game/quitbtgroup", "userId=10002&gameId=20001&roleId=40001&groupId=" + roomId + "&type=1");
        NetResult.waitFor(room::isFinishing);
        assertEquals("房主解散了开黑房间「Hong的双排房间」", ShadowToast.getTextOfLatestToast());
    }

    /**
     * 星河 (QQ 52077, new) binds his role Qian, whose request Ming's other client read and accepted: once 好友 fetched
     * Ming's game friends, 发起群聊 from the chat with 小红 lists Qian with his user's nickname.
     */
    @Test
    public void gameFriendsRoleBoundInTheAppIsListedToInviteWithItsUser() throws Exception {
        String his = xingHeBound();
        long request = new JSONObject(post("/game/sendproposefriend", "userId=" + his + "&gameId=20001&proposerRoleId=40077&respondentRoleId=30001"))
                .getJSONObject("data").getLong("requestId");
        String read = new JSONObject(post("/game/offlinemessage", "userId=10001")).getJSONArray("data").getJSONObject(0).getString("messageId");
        post("/game/receivedmessage", "userId=10001&messageIds=" + read);
        post("/game/sendresponsefriend", "userId=10001&requestId=" + request + "&respondentRoleId=30001&result=1");
        MainActivity main = start();
        ((android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.tgt_message_indicator)).getChildAt(0)).getChildAt(2).performClick();
        NetResult.waitFor(() -> RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, 40077L) != null);
        String listed = invitedGameFriend(main, 40077L);
        assertTrue(listed, listed.contains("星河"));
    }

    /** The chat with 小红, once she is made an app friend from its add-friend bar. */
    private ChatActivity hongsFriendChat(MainActivity main) throws Exception {
        ChatActivity chat = chatWithHong(main).get();
        chat.findViewById(R.id.addfriend).performClick();
        NetResult.waitFor(() -> AppContactManager.getInstance().getAppContact(10002L) != null && AppContactManager.getInstance().getAppContact(10002L).f_mainRoleId == 40001L);
        return chat;
    }

    /** 发起群聊 from the chat with 小红, made an app friend first: its row of game friend roleId ("" when not listed). */
    private String invitedGameFriend(MainActivity main, long roleId) throws Exception {
        ListView friends = invite(hongsFriendChat(main)).findViewById(R.id.lv_friends);
        String listed = "";
        for (int i = 0; i < friends.getChildCount(); i++) {
            Object item = friends.getChildAt(i).findViewById(R.id.checkBox) != null ? friends.getChildAt(i).findViewById(R.id.checkBox).getTag() : null;
            if (item instanceof Contact && ((Contact) item).f_roleId == roleId) listed = Screens.texts(friends.getChildAt(i));
        }
        return listed;
    }

    /**
     * 星河 (QQ 52077, new) asks Ming's role to be friends from his role Qian, bound in the app; Ming accepts under 好友请求:
     * 发起群聊 from the chat with 小红 lists Qian with his user's nickname.
     */
    @Test
    public void gameFriendAcceptedFromARoleBoundInTheAppIsListedToInviteWithItsUser() throws Exception {
        String his = xingHeBound();
        MainActivity main = start();
        post("/game/sendproposefriend", "userId=" + his + "&gameId=20001&proposerRoleId=40077&respondentRoleId=30001&apiVersion=2");
        ListView rows = friendRequests(main, "Qian");
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.accept_apply).performClick();
        NetResult.waitFor(() -> RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, 40077L) != null);
        String listed = invitedGameFriend(main, 40077L);
        assertTrue(listed, listed.contains("星河"));
    }

    /**
     * 星河 (QQ 52077, new, his role Qian bound in the app) and Ming added each other; Ming makes a group with him from
     * 发起群聊: in its settings, Qian's avatar opens 星河's home page.
     */
    @Test
    public void selfGroupMadeWithAUserWhoseRoleIsBoundInTheAppOpensHisHomePage() throws Exception {
        String his = xingHeBound();
        post("/user/addfriend", "userId=" + his + "&friendUserId=10001");
        post("/user/addfriend", "userId=10001&friendUserId=" + his);
        MainActivity main = start();
        fetchAppFriends(main, Long.parseLong(his));
        InvokeGroupChatActivity invite = invite(hongsFriendChat(main));
        appFriendRow(invite, Long.parseLong(his)).performClick();
        invite.findViewById(R.id.funcation).performClick();
        ChatActivity group = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        // the group is entered once the server answers (its input shows then)
        NetResult.waitFor(() -> group.findViewById(R.id.connecting).getVisibility() == View.GONE);
        group.getSupportActionBar().getCustomView().findViewById(R.id.chat_action_set).performClick();
        android.widget.GridView members = Robolectric.buildActivity(ChatSettingActivity.class, nextStarted(ChatSettingActivity.class)).setup().get().findViewById(R.id.gv_self_group);
        View[] qian = new View[1];
        NetResult.waitFor(() -> {
            for (int i = 0; members.getAdapter() != null && i < members.getAdapter().getCount(); i++) {
                if (((Contact) members.getAdapter().getItem(i)).f_roleId == 40077L) qian[0] = members.getAdapter().getView(i, null, members).findViewById(R.id.avatar);
            }
            return qian[0] != null;
        });
        qian[0].performClick();
        assertEquals(Long.parseLong(his), nextStarted().getLongExtra("TO_USER_ID", 0));
    }

    /**
     * 星河 (QQ 52077, new), his role Qian bound on his phone, grabs 小红's pack for Qian in her chat: its 查看 detail lists
     * his grab under his nickname.
     */
    @Test
    public void packGrabbedByARoleBoundInTheAppListsItsUser() throws Exception {
        MainActivity main = startAsXingHe();
        String moneyId = sentPack("userId=10002&roleId=40001", "receiver=40077&receiverType=1&number=1");
        sessionRow(main, 10002L, "小红").performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        shownPack(chat, PkgLeftItemView.class, moneyId).performClick();
        ListView grabs = grabsOf(chat);
        assertEquals("星河", ((TextView) grabs.getAdapter().getView(0, null, grabs).findViewById(R.id.nickname)).getText().toString());
    }

    /** Hong's pack of two to 开黑队 is grabbed by her client, away, and by connected Ming from its bubble: 查看 lists Hong 离线, Ming 在线. */
    @Test
    public void packDetailListsItsGrabbersOnlineWhileConnected() throws Exception {
        ChatActivity chat = chatWithHong(start()).get();
        String moneyId = sentPack("userId=10002&roleId=40001", "receiver=50001&receiverType=2&number=2");
        post("/game/grabmoney", "userId=10002&gameId=20001&roleId=40001&moneyId=" + moneyId);
        pushedPack(chat, moneyId, 9905).performClick();
        ListView grabs = grabsOf(chat);
        String online = "";
        for (int i = 0; i < 2; i++) online += ((TextView) grabs.getAdapter().getView(i, null, grabs).findViewById(R.id.online_text)).getText() + " ";
        assertEquals("离线 助手在线 ", online);
    }

    /**
     * 星河 (QQ 52077, new) sends Ming's role a pack from his role Qian, bound in the app: Ming's tap on its sender in its 查看
     * detail opens 星河's home page.
     */
    @Test
    public void packFromARoleBoundInTheAppOpensItsSendersHomePage() throws Exception {
        String his = xingHeBound();
        MainActivity main = start();
        String moneyId = sentPack("userId=" + his + "&roleId=40077", "receiver=30001&receiverType=1&number=1");
        sessionRow(main, Long.parseLong(his), "星河").performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        shownPack(chat, PkgLeftItemView.class, moneyId).performClick();
        ((android.app.Activity) grabsOf(chat).getContext()).findViewById(R.id.iv_pkg_avatar).performClick();
        assertEquals(Long.parseLong(his), nextStarted().getLongExtra("TO_USER_ID", 0));
    }

    /** 星河 (QQ 52077, new) is on, his role Qian not bound, when 小红 sends Qian a pack: once Qian is bound, his next start shows it in her chat. */
    @Test
    public void packToARoleNotYetBoundInTheAppComesOnceBound() throws Exception {
        startAsXingHe(xingHe(0));
        screen.pause().stop().destroy();
        String moneyId = sentPack("userId=10002&roleId=40001", "receiver=40077&receiverType=1&number=1");
        sessionRow(startAsXingHe(xingHeBound()), 10002L, "小红").performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        shownPack(chat, PkgLeftItemView.class, moneyId);
    }

    /** The pack of 10 a role's client (from: its userId and roleId) pays for and sends to the order's receiver (to); its moneyId. */
    private static String sentPack(String from, String to) throws Exception {
        String orderId = new JSONObject(post("/game/createmoneyorder", from + "&gameId=20001&" + to + "&currency=10&message=gift"))
                .getJSONObject("data").getString("orderId");
        return new JSONObject(new JSONArray(new JSONObject(post("/game/sendmoney", from + "&gameId=20001&orderId=" + orderId))
                .getJSONObject("data").getString("links")).getJSONArray(0).getString(3)).getString("moneyId");
    }

    /** The grab list of the pack dialog's 查看 detail, opened over chat, once listed. */
    private static ListView grabsOf(ChatActivity chat) {
        packDialog().findViewById(R.id.pkg_friend_lucky).performClick();
        PkgReceiveDetailActivity receivers = Robolectric.buildActivity(PkgReceiveDetailActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        ListView grabs = receivers.findViewById(R.id.lv_pkg_receive);
        NetResult.waitFor(() -> grabs.getAdapter() != null && grabs.getAdapter().getCount() > 0 && grabs.getAdapter().getItem(0) instanceof PkgRoleItem);
        return grabs;
    }

    /**
     * 星河 (QQ 52077, new, his role Qian bound on his phone) opens 小红's text to Qian from 消息; her pack for Qian comes
     * after: 消息 lists her once, with the pack.
     */
    @Test
    public void packAfterATextToARoleBoundInTheAppJoinsItsSession() throws Exception {
        MainActivity main = startAsXingHe();
        post("/game/sendmessage", "userId=10002&fromRoleId=40001&toRoleId=40077&message=" + URLEncoder.encode("在吗", "UTF-8"));
        sessionRow(main, 10002L, "小红").performClick();
        Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().pause().stop().destroy();
        String moneyId = sentPack("userId=10002&roleId=40001", "receiver=40077&receiverType=1&number=1");
        sessionRow(main, (session, row) -> session.f_roleId == 10002L && String.valueOf(session.f_emojiLinks).contains(moneyId));
        ListView list = main.findViewById(R.id.chat_list_view);
        int hers = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Session session = (Session) list.getAdapter().getView(i, null, list).getTag(R.id.session);
            if (session != null && session.f_roleId == 10002L) hers++;
        }
        assertEquals(1, hers);
    }

    /**
     * With the payment service answering paid, 星河 (QQ 52077, new, his role Qian bound on his phone) sends 小红 a pack of
     * 20 from their chat: his pack opens its details with what is left, as its sender sees them.
     */
    @Test
    public void packSentFromARoleBoundInTheAppShowsItsSenderWhatIsLeft() throws Exception {
        com.tencent.gamehelper.global.GlobalPreferences.getInstance().putBoolean("PKG_LICENSE_ALREADY_READ", true);
        MainActivity main = startAsXingHe();
        post("/game/sendmessage", "userId=10002&fromRoleId=40001&toRoleId=40077&message=" + URLEncoder.encode("在吗", "UTF-8"));
        sessionRow(main, 10002L, "小红").performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        sendPaidPack(chat, "20", null);
        ListView list = chat.findViewById(R.id.listview);
        View[] pack = new View[1];
        NetResult.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof PkgRightItemView) pack[0] = list.getChildAt(i).findViewById(R.id.chat_pkg_view);
            }
            return pack[0] != null;
        });
        pack[0].performClick();
        PkgReceiveDetailActivity details = Robolectric.buildActivity(PkgReceiveDetailActivity.class, nextStarted(PkgReceiveDetailActivity.class)).setup().get();
        TextView left = details.findViewById(R.id.tv_pkg_distribute);
        NetResult.waitFor(() -> left.getText().toString().contains("剩余20"));
    }

    /** The chat's 红包 sends a pack of money (with note, unless null), the payment service answering paid for it alone; the chat gets the sending screen's result. */
    private void sendPaidPack(ChatActivity chat, String money, String note) {
        com.tencent.midas.api.APMidasPayAPI.setPaid(true);
        try {
            chat.findViewById(R.id.function_pkg).performClick();
            sent("/game/getmoneyconfig");
            NetResult.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return shadowOf(app).peekNextStartedActivity() != null;
            });
            Intent order = nextStarted(com.tencent.gamehelper.ui.chat.pkg.PkgSingleActivity.class);
            com.tencent.gamehelper.ui.chat.pkg.PkgSingleActivity send = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.pkg.PkgSingleActivity.class, order).setup().get();
            ((EditText) send.findViewById(R.id.et_pkg_money)).setText(money);
            if (note != null) ((EditText) send.findViewById(R.id.et_pkg_leave_msg)).setText(note);
            ((android.widget.CheckBox) send.findViewById(R.id.cb_pkg_agree)).setChecked(true);
            send.findViewById(R.id.btn_pkg_send).performClick();
            NetResult.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return send.isFinishing();
            });
            shadowOf(chat).receiveResult(order, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        } finally {
            com.tencent.midas.api.APMidasPayAPI.setPaid(false);
        }
    }

    /**
     * 小红's client makes a group of her role, Ming and Bai (Ming's group relations left by earlier tests forgotten); Ming's
     * 好友 page is opened once his app has stored the group's info. The group's id.
     */
    private long hongsGroupOnFriends(MainActivity main) throws Exception {
        forgetGroups(30001L);
        long groupId = new JSONObject(post("/game/buildselfgroup", "userId=10002&roleId=40001&gameId=20001&groupId=0&roleIds="
                + URLEncoder.encode("{\"1\":[30001,40004]}", "UTF-8"))).getJSONObject("data").getLong("groupId");
        // Ming's app is told he was added and stores the group's info before he opens 好友, whose list then comes
        NetResult.waitFor(() -> RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, groupId) != null);
        ((android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.tgt_message_indicator)).getChildAt(0)).getChildAt(2).performClick();
        return groupId;
    }

    /** 小红's battle room (mode 2), made on the stand-in with her role Hong bound; its group id. */
    private long hongsRoom() throws Exception {
        post("/game/setroleadd", "userId=10002&gameId=20001&uin=5566778&roleId=40001&add=1");
        return new JSONObject(post("/game/createbtgroup", "userId=10002&gameId=20001&roleId=40001&modeId=2&requireWinRate=0&requireLevel=1&slogan=x"))
                .getJSONObject("data").getLong("groupId");
    }

    /** The 开黑招募中 tail of the invite in the chat's list, once it is drawn. */
    private static View inviteTail(ListView list) {
        View[] tail = new View[1];
        NetResult.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View frame = list.getChildAt(i).findViewById(R.id.tail_frame);
                if (frame != null && frame.getVisibility() == View.VISIBLE) tail[0] = frame;
            }
            return tail[0] != null;
        });
        return tail[0];
    }

    /** 星河's userId (QQ 52077, new), signed in on the stand-in with his role Qian bound. */
    private String xingHeBound() throws Exception {
        return xingHe(1);
    }

    /** 星河's userId (QQ 52077, new), signed in on the stand-in with his role Qian bound (add 1) or not (0). */
    private String xingHe(int add) throws Exception {
        Backend.start(app);
        String his = new JSONObject(post("/user/login", "uin=52077&nickname=" + URLEncoder.encode("星河", "UTF-8"))).getJSONObject("data").getString("userId");
        post("/game/setroleadd", "userId=" + his + "&gameId=20001&uin=52077&roleId=40077&add=" + add);
        return his;
    }

    /** The main screen from the start as 星河 (QQ 52077, new, his role Qian bound on the stand-in), on its chat tab's message list, the long connection open. */
    private MainActivity startAsXingHe() throws Exception {
        return startAsXingHe(xingHeBound());
    }

    /** The main screen from the start as 星河 (userId his, see xingHeBound), on its chat tab's message list, the long connection open. */
    private MainActivity startAsXingHe(String his) throws Exception {
        Intent start = NetResult.startSignedIn("52077", his);
        AccountMgr.getInstance().setCurrentGame(20001, false);
        screen = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity main = screen.get();
        NetResult.stopRoomTickers(main);
        NetResult.tapTab(main, 1);
        if (!Backend.longConnection().users().contains(his)) {
            Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        }
        NetResult.waitFor(() -> Backend.longConnection().users().contains(his));
        return main;
    }

    /** The chat's 开黑 dialog, its third button reading text. */
    private static android.app.Dialog battleDialog(ChatActivity chat, String text) {
        // the dialog reads the stored room, which the server's answers change
        NetResult.waitFor(() -> {
            chat.findViewById(R.id.function_open_black).performClick();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (text.equals(((TextView) dialog.findViewById(R.id.tv_function3)).getText().toString())) return true;
            dialog.dismiss();
            return false;
        });
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** The battle room's name in its chat's top bar, once the room's bar is shown ("" before: the screen's plain bar). */
    private static String roomTitle(ChatActivity room) {
        View bar = room.getSupportActionBar().getCustomView();
        View title = bar != null ? bar.findViewById(R.id.chat_title_nickname) : null;
        return title instanceof TextView ? ((TextView) title).getText().toString() : "";
    }

    /** The room options' screen opened by intent, once its four options are listed. */
    private static ListView roomOptions(Intent intent) {
        ListView options = Robolectric.buildActivity(OpenBlackSettingActivity.class, intent).setup().get().findViewById(R.id.open_black_option_list);
        NetResult.waitFor(() -> options.getAdapter().getCount() == 4);
        return options;
    }

    /** Types slogan into the room options' slogan dialog (their fourth row). */
    private static void slogan(ListView options, String slogan) {
        options.performItemClick(null, 3, 3);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(slogan);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开黑口号：" + slogan, options.getAdapter().getItem(3));
    }

    /**
     * In the chat with 小红, 开黑 → 创建房间 opens the room settings with the server's options; 双排 and the slogan
     * 来打排位 create the room (kept by the server, its chat opened); 开黑 then sends 小红 (away) the invite, a text
     * with the room's id, kept for her. The room's bar shows its name; the owner puts 小红 out of it; its 开黑设置
     * changed to 周末上分 and 五排 come back so, and the room entered again is named
     * Ming的五排房间; 解散 dissolves it, and 开黑 creates another.
     */
    @Test
    public void battleRoomIsCreatedSharedSetAndDissolved() throws Exception {
        MainActivity main = start();
        ActivityController<ChatActivity> chatScreen = chatWithHong(main);
        ChatActivity chat = chatScreen.get();
        battleDialog(chat, "创建房间").findViewById(R.id.tv_function3).performClick();
        ListView options = roomOptions(nextStarted(OpenBlackSettingActivity.class));
        assertEquals("对战模式：五排", options.getAdapter().getItem(0));
        options.performItemClick(null, 0, 0);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        slogan(options, "来打排位");
        options.getRootView().findViewById(R.id.open_black_confirm).performClick();
        String request = sent("/game/createbtgroup");
        assertTrue(request, request.contains("modeId=2") && request.contains("slogan=来打排位") && request.contains("roleId=30001"));
        Intent room = nextStarted(ChatActivity.class);
        assertEquals("OPENBLACK_CHAT_SCENES", room.getStringExtra("KEY_CHAT_SCENES"));
        long roomId = room.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0);
        assertEquals("Ming的双排房间", ContactManager.getInstance().getContact(roomId).f_roleName);

        battleDialog(chat, "发送邀请").findViewById(R.id.tv_function3).performClick();
        request = sent("/game/invitebtfriend");
        assertTrue(request, request.contains("groupId=" + roomId) && request.contains("inviteUserId=10002"));
        NetResult.waitFor(() -> MsgStorage.getInstance().getSelectItemList("f_type = 47 AND f_toUserId = 10002 AND f_content LIKE ?",
                "%「Ming的双排房间」%").size() == 1);
        NetResult.waitFor(() -> "[开黑邀请]Ming的双排房间".equals(((TextView) sessionRow(main, 10002, "小红").findViewById(R.id.share_tv_amount)).getText().toString()));

        ChatActivity roomChat = Robolectric.buildActivity(ChatActivity.class, room).setup().get();
        assertTrue(sent("/game/enterbtgroup").contains("groupId=" + roomId));
        NetResult.waitFor(() -> "Ming的双排房间".equals(roomTitle(roomChat)));
        // 小红's client joins and speaks; her row's long press offers the owner 踢出, which puts her out
        post("/game/enterbtgroup", "userId=10002&gameId=20001&roleId=40001&groupId=" + roomId);
        post("/game/sendmessage", "userId=10002&fromRoleId=40001&groupId=" + roomId + "&message=" + URLEncoder.encode("我来了", "UTF-8"));
        ListView roomList = roomChat.findViewById(R.id.listview);
        View[] hers = new View[1];
        NetResult.waitFor(() -> {
            for (int i = 0; i < roomList.getChildCount(); i++) {
                if (roomList.getChildAt(i) instanceof TextLeftChatItemView) hers[0] = roomList.getChildAt(i).findViewById(R.id.chat_text);
            }
            return hers[0] != null;
        });
        hers[0].performLongClick();
        TextView kick = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.funtion4);
        assertEquals(app.getString(R.string.chat_kickout), kick.getText().toString());
        kick.performClick();
        assertTrue(sent("/game/kickoutbtgroup").contains("kickRoleId=40001"));
        NetResult.waitFor(() -> {
            try {
                return !post("/game/grouponlines", "userId=10001&groupId=" + roomId).contains("40001");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        View bar = roomChat.getSupportActionBar().getCustomView();
        bar.findViewById(R.id.chat_action_set).performClick();
        ChatSettingActivity roomSettings = Robolectric.buildActivity(ChatSettingActivity.class, nextStarted(ChatSettingActivity.class)).setup().get();
        roomSettings.findViewById(R.id.rl_team_room_setting).performClick();
        Intent setting = nextStarted(OpenBlackSettingActivity.class);
        options = roomOptions(setting);
        slogan(options, "周末上分");
        options.performItemClick(null, 0, 0);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        options.getRootView().findViewById(R.id.open_black_confirm).performClick();
        assertTrue(sent("/game/updatebtgroupsetting").contains("slogan=周末上分"));
        NetResult.waitFor(() -> "开黑口号：周末上分".equals(roomOptions(setting).getAdapter().getItem(3)));
        assertEquals("对战模式：五排", roomOptions(setting).getAdapter().getItem(0));
        // the room, entered again, is named after its new mode
        ChatActivity renamed = Robolectric.buildActivity(ChatActivity.class, room).setup().get();
        NetResult.waitFor(() -> "Ming的五排房间".equals(roomTitle(renamed)));

        TextView quit = renamed.getSupportActionBar().getCustomView().findViewById(R.id.chat_action_quit);
        assertEquals("解散", quit.getText().toString());
        quit.performClick();
        assertTrue(sent("/game/quitbtgroup").contains("type=1"));
        NetResult.waitFor(renamed::isFinishing);
        battleDialog(chat, "创建房间").findViewById(R.id.tv_function3).performClick();
        roomOptions(nextStarted(OpenBlackSettingActivity.class)).getRootView().findViewById(R.id.open_black_confirm).performClick();
        NetResult.waitFor(() -> Backend.server().getRequests().stream().filter(r -> r.startsWith("/game/createbtgroup")).count() == 2);
        assertTrue(nextStarted(ChatActivity.class).getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0) > roomId);
    }

    /**
     * 小红's client makes a 双排 room and invites Ming: her invite's 开黑招募中 in the chat with her opens the room. While
     * 小白 holds its second seat, the server refuses Ming (房间已满) and the room closes; once 小白 leaves, Ming enters;
     * her text in the room shows there, and his reaches her client. When she dissolves it, Ming is told, and his client
     * closes the room and keeps it (and its message list row) no more.
     */
    @Test
    public void invitedFriendTapsTheInviteAndIsInTheRoom() throws Exception {
        MainActivity main = start();
        long roomId = hongsRoom();
        post("/game/enterbtgroup", "userId=10004&gameId=20001&roleId=40004&groupId=" + roomId);
        post("/game/invitebtfriend", "userId=10002&gameId=20001&roleId=40001&groupId=" + roomId + "&inviteUserId=10001");
        sessionRow(main, 10002, "小红").performClick();
        ListView list = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get().findViewById(R.id.listview);
        View tail = inviteTail(list);
        assertEquals("开黑招募中", ((TextView) tail.findViewById(R.id.tail_text)).getText().toString());
        tail.performClick();
        ChatActivity full = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        NetResult.waitFor(full::isFinishing);
        assertEquals("房间已满", ShadowToast.getTextOfLatestToast());
        post("/game/quitbtgroup", "userId=10004&gameId=20001&roleId=40004&groupId=" + roomId + "&type=0");
        tail.performClick();
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        NetResult.waitFor(() -> "Hong的双排房间".equals(roomTitle(room)));
        post("/game/sendmessage", "userId=10002&fromRoleId=40001&groupId=" + roomId + "&message=" + URLEncoder.encode("上号", "UTF-8"));
        ListView roomList = room.findViewById(R.id.listview);
        NetResult.waitFor(() -> texts(roomList).contains("上号"));
        try (java.net.Socket hong = new java.net.Socket("127.0.0.1", com.tencent.gamehelper.global.GlobalConfig.getTcpPort())) {
            hong.getOutputStream().write("{\"cmd\":\"login\",\"data\":{\"userId\":\"10002\"}}\n".getBytes(StandardCharsets.UTF_8));
            NetResult.waitFor(() -> Backend.longConnection().users().contains("10002"));
            ((EditText) room.findViewById(R.id.chat_msg_input)).setText("来了");
            room.findViewById(R.id.chat_action_send).performClick();
            NetResult.waitFor(() -> Backend.server().getRequests().stream().anyMatch(r -> r.contains("groupId=" + roomId) && r.contains("message=来了")));
            hong.setSoTimeout(10000);
            String frame = new java.io.BufferedReader(new java.io.InputStreamReader(hong.getInputStream(), StandardCharsets.UTF_8)).readLine();
            assertTrue(frame, frame.contains("来了") && frame.contains("\"groupId\":" + roomId));
        }
        NetResult.waitFor(() -> SessionMgr.getInstance().getSession(10, roomId, 20001) != null);
        post("/game/quitbtgroup", "userId=10002&gameId=20001&roleId=40001&groupId=" + roomId + "&type=1");
        NetResult.waitFor(room::isFinishing);
        assertEquals("房主解散了开黑房间「Hong的双排房间」", ShadowToast.getTextOfLatestToast());
        assertEquals(null, RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, roomId));
        NetResult.waitFor(() -> SessionMgr.getInstance().getSession(10, roomId, 20001) == null);
    }

    /**
     * Ming enters 小红's 五排 room from her invite, where her 上号 comes and he writes 来了: once the room's chat is closed,
     * its 消息 row shows no count; her next text counts 1.
     */
    @Test
    public void battleRoomReadWithOwnTextShowsNoCountOnItsRow() throws Exception {
        MainActivity main = start();
        post("/game/setroleadd", "userId=10002&gameId=20001&uin=5566778&roleId=40001&add=1");
        long roomId = new JSONObject(post("/game/createbtgroup", "userId=10002&gameId=20001&roleId=40001&modeId=3&requireWinRate=0&requireLevel=1&slogan=x"))
                .getJSONObject("data").getLong("groupId");
        post("/game/invitebtfriend", "userId=10002&gameId=20001&roleId=40001&groupId=" + roomId + "&inviteUserId=10001");
        sessionRow(main, 10002, "小红").performClick();
        inviteTail(Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get().findViewById(R.id.listview)).performClick();
        ActivityController<ChatActivity> room = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup();
        NetResult.waitFor(() -> "Hong的五排房间".equals(roomTitle(room.get())));
        post("/game/sendmessage", "userId=10002&fromRoleId=40001&groupId=" + roomId + "&message=" + URLEncoder.encode("上号", "UTF-8"));
        NetResult.waitFor(() -> texts(room.get().findViewById(R.id.listview)).contains("上号"));
        writeCloseAndHearAgain(main, room, roomId, "来了", "快点");
    }

    /**
     * 小红's client makes a 双排 room and invites Ming; his entering takes its last seat: his app shows the full-room screen
     * (teamFull, told to both), whose 开启游戏 starts the game with the server's game data, and 小红's client is told the
     * game starts (startupBattle with the same data, isStartUp 1).
     */
    @Test
    public void fullBattleRoomIsToldAndItsGameStartReachesTheMembers() throws Exception {
        MainActivity main = start();
        long roomId = hongsRoom();
        post("/game/invitebtfriend", "userId=10002&gameId=20001&roleId=40001&groupId=" + roomId + "&inviteUserId=10001");
        try (java.net.Socket hong = new java.net.Socket("127.0.0.1", com.tencent.gamehelper.global.GlobalConfig.getTcpPort())) {
            hong.getOutputStream().write("{\"cmd\":\"login\",\"data\":{\"userId\":\"10002\"}}\n".getBytes(StandardCharsets.UTF_8));
            NetResult.waitFor(() -> Backend.longConnection().users().contains("10002"));
            sessionRow(main, 10002, "小红").performClick();
            ListView list = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get().findViewById(R.id.listview);
            View tail = inviteTail(list);
            tail.performClick();
            Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup();
            com.tencent.gamehelper.ui.chat.openblack.FullMemberActivity full = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.openblack.FullMemberActivity.class,
                    nextStarted(com.tencent.gamehelper.ui.chat.openblack.FullMemberActivity.class)).setup().get();
            View dialog = ((com.tencent.gamehelper.view.CustomDialogFragment) full.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
            assertEquals("您的队友已经到齐，带领队友走向胜利！", ((TextView) dialog.findViewById(R.id.function_tip)).getText().toString());
            dialog.findViewById(R.id.right_btn).performClick();
            String request = sent("/game/sponsorgame");
            assertTrue(request, request.contains("groupId=" + roomId) && request.contains("roleId=30001") && request.contains("modeId=2"));
            hong.setSoTimeout(10000);
            java.io.BufferedReader frames = new java.io.BufferedReader(new java.io.InputStreamReader(hong.getInputStream(), StandardCharsets.UTF_8));
            String frame = frames.readLine();
            assertTrue(frame, frame.contains("teamFull"));
            frame = frames.readLine();
            assertTrue(frame, frame.contains("startupBattle") && frame.contains("isStartUp\\\":1") && frame.contains("roomId=" + roomId + "&modeId=2&sponsor=30001"));
        }
    }

    /** The full-team prompt of a battle room in a game other than 王者荣耀 closes at once, leaving no empty screen. */
    @Test
    public void fullBattleRoomOfAnotherGameLeavesNoEmptyScreen() throws Exception {
        start();
        Intent full = new Intent(app, com.tencent.gamehelper.ui.chat.openblack.FullMemberActivity.class)
                .putExtra("GAMEID", 10010).putExtra("ROLEID", 30001L).putExtra("GROUPID", 50001L);
        assertTrue(Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.openblack.FullMemberActivity.class, full).setup().get().isFinishing());
    }

    /**
     * Ming enters 小红's 双排 room from her invite, taking its last seat; when 小红 starts the game (/game/sponsorgame), Ming's
     * app is told (startupBattle) and opens the game, installed here, with the sponsor's game data as his role.
     */
    @Test
    public void battleRoomGameStartedByAnotherMemberOpensTheGameWithItsData() throws Exception {
        MainActivity main = start();
        android.content.pm.PackageInfo game = new android.content.pm.PackageInfo();
        game.packageName = "com.example.moba";
        shadowOf(app.getPackageManager()).installPackage(game);
        android.content.pm.ResolveInfo launcher = new android.content.pm.ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = game.packageName;
        launcher.activityInfo.name = "com.example.moba.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(game.packageName), launcher);
        long roomId = hongsRoom();
        post("/game/invitebtfriend", "userId=10002&gameId=20001&roleId=40001&groupId=" + roomId + "&inviteUserId=10001");
        sessionRow(main, 10002, "小红").performClick();
        ListView list = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get().findViewById(R.id.listview);
        View tail = inviteTail(list);
        tail.performClick();
        Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup();
        nextStarted(com.tencent.gamehelper.ui.chat.openblack.FullMemberActivity.class);
        String gameData = new JSONObject(post("/game/sponsorgame", "userId=10002&gameId=20001&roleId=40001&groupId=" + roomId + "&modeId=2"))
                .getJSONObject("data").getString("gameData");
        Intent open = nextStarted(com.tencent.gamehelper.ui.chat.openblack.OpenGameActivity.class);
        com.tencent.gamehelper.ui.chat.openblack.OpenGameActivity opened = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.openblack.OpenGameActivity.class, open).setup().get();
        Intent launched = shadowOf(opened).getNextStartedActivity();
        assertEquals("com.example.moba.Main", launched.getComponent().getClassName());
        assertEquals(gameData, launched.getStringExtra("gameData"));
        assertTrue(gameData, gameData.contains("roomId=" + roomId) && gameData.contains("sponsor=40001"));
        assertEquals(30001L, launched.getLongExtra("roleId", 0));
        assertTrue(opened.isFinishing());
        // 小红 dissolves the room, so Ming keeps it no more (a later test's room may have its id)
        post("/game/quitbtgroup", "userId=10002&gameId=20001&roleId=40001&groupId=" + roomId + "&type=1");
        NetResult.waitFor(() -> RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, roomId) == null);
    }

    /** Hong's pack moneyId pushed into her chat with Ming; the pack of its row (of type row) once shown. */
    private static View pushedPack(ChatActivity chat, String moneyId, long messageId) throws Exception {
        JSONArray link = new JSONArray().put(3).put(0).put(2).put("{\"moneyId\":\"" + moneyId + "\",\"message\":\"gift\"}");
        Backend.longConnection().push("10001", "chatMessage", new JSONObject().put("param", new JSONArray().put(new JSONObject()
                .put("type", "money").put("c2c", 1).put("fUserId", 10002).put("fromRoleId", 40001).put("toUserId", 10001).put("toRoleId", 30001)
                .put("gameId", 20001).put("message", "").put("links", new JSONArray().put(link)).put("messageId", messageId).put("time", System.currentTimeMillis() / 1000))));
        return shownPack(chat, PkgLeftItemView.class, moneyId);
    }

    /** The pack moneyId's view in the chat's row of type row, once shown. */
    private static View shownPack(ChatActivity chat, Class<?> row, String moneyId) {
        ListView list = chat.findViewById(R.id.listview);
        View[] pack = new View[1];
        NetResult.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View view = list.getChildAt(i).findViewById(R.id.chat_pkg_view);
                if (row.isInstance(list.getChildAt(i)) && view.getTag() instanceof JSONObject
                        && moneyId.equals(((JSONObject) view.getTag()).optString("moneyId"))) pack[0] = view;
            }
            return pack[0] != null;
        });
        return pack[0];
    }

    /** The dialog the pack grab's answer opens, once shown. */
    private static android.app.Dialog packDialog() {
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.pkg_friend_lucky) != null;
        });
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * Hong's pack m-1 (10 for two), a 红包 bubble in her chat, is grabbed with a tap; the grab's dialog is solid over the
     * chat, and its 查看 detail (with its 红包记录 button) lists Ming's grab of 5.
     */
    @Test
    public void grabbedPacksDetailListsTheGrab() throws Exception {
        ChatActivity chat = chatWithHong(start()).get();
        TextView pack = (TextView) pushedPack(chat, "m-1", 9901);
        assertEquals("红包", pack.getText().toString());
        pack.performClick();
        assertTrue(sent("/game/grabmoney").contains("moneyId=m-1"));
        // the grab's answer opens the pack dialog, solid over the chat
        android.app.Dialog opened = packDialog();
        android.graphics.drawable.Drawable background = ((android.view.ViewGroup) opened.findViewById(android.R.id.content)).getChildAt(0).getBackground();
        assertTrue(background != null && background.getOpacity() == android.graphics.PixelFormat.OPAQUE);
        opened.findViewById(R.id.pkg_friend_lucky).performClick();
        Intent detail = shadowOf(chat).getNextStartedActivityForResult().intent;
        PkgReceiveDetailActivity receivers = Robolectric.buildActivity(PkgReceiveDetailActivity.class, detail).setup().get();
        assertEquals("红包记录", ((TextView) receivers.findViewById(R.id.pkg_function)).getText().toString());
        assertTrue(sent("/game/getmoneyreceiverlist").contains("moneyId=m-1"));
        ListView grabs = receivers.findViewById(R.id.lv_pkg_receive);
        NetResult.waitFor(() -> grabs.getAdapter() != null && grabs.getAdapter().getCount() > 0 && grabs.getAdapter().getItem(0) instanceof PkgRoleItem);
        PkgRoleItem grab = (PkgRoleItem) grabs.getAdapter().getItem(0);
        assertEquals("Ming 5", grab.roleName + " " + grab.packet);
        assertTrue(((TextView) grabs.getAdapter().getView(0, null, grabs).findViewById(R.id.tv_pkg_money)).getText().toString().startsWith("5"));
    }
    /** Hong's pack m-3, sent a pack's lifetime ago and more, opens as expired. */
    @Test
    public void oldPackOpensAsExpired() throws Exception {
        ChatActivity chat = chatWithHong(start()).get();
        pushedPack(chat, "m-3", 9903).performClick();
        TextView failed = packDialog().findViewById(R.id.tv_pkg_failed);
        assertEquals(chat.getString(R.string.pkg_out_of_date, com.tencent.gamehelper.ui.chat.pkg.PkgUtils.getCurrencyName(20001)), failed.getText().toString());
        assertTrue(failed.isShown());
    }

    /** Hong's pack m-4, sent to 小白 alone, is refused to Ming. */
    @Test
    public void packForAnotherIsRefused() throws Exception {
        ChatActivity chat = chatWithHong(start()).get();
        pushedPack(chat, "m-4", 9904).performClick();
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "这个红包不是发给你的".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /** The first 红包 of a new user opens 红包条款; once agreed (同意), the send screen opens, and the next 红包 opens it directly. */
    @Test
    public void packTermsAgreedOnceLeadStraightToTheSendScreen() throws Exception {
        com.tencent.gamehelper.global.GlobalPreferences.getInstance().remove("PKG_LICENSE_ALREADY_READ");
        ChatActivity chat = chatWithHong(start()).get();
        chat.findViewById(R.id.function_pkg).performClick();
        // the answer is shown 500 ms after the ask at the earliest
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent terms = nextStarted();
        assertEquals(com.tencent.gamehelper.ui.chat.pkg.PkgLicenseActivity.class.getName(), terms.getComponent().getClassName());
        com.tencent.gamehelper.ui.chat.pkg.PkgLicenseActivity license = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.pkg.PkgLicenseActivity.class, terms).setup().get();
        license.findViewById(R.id.pkg_license_agree).performClick();
        assertEquals(40001L, nextStarted(com.tencent.gamehelper.ui.chat.pkg.PkgSingleActivity.class).getLongExtra("PKG_RECEIVE_ROLE_ID", 0));
        chat.findViewById(R.id.function_pkg).performClick();
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        assertEquals(com.tencent.gamehelper.ui.chat.pkg.PkgSingleActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * With the payment service answering paid (this test's own setting), Ming's pack of 20 for 小红 from their chat is
     * sent: her client gets it with her offline messages and grabs the 20, and Ming's pack in the chat opens its details
     * listing her grab.
     */
    @Test
    public void paidPackReachesTheChatAndIsGrabbed() throws Exception {
        com.tencent.gamehelper.global.GlobalPreferences.getInstance().putBoolean("PKG_LICENSE_ALREADY_READ", true);
        ChatActivity chat = chatWithHong(start()).get();
        sendPaidPack(chat, "20", "新年快乐");
        assertTrue(sent("/game/sendmoney").contains("orderId=pack-"));
        String moneyId = null;
        JSONArray hers = new JSONObject(post("/game/offlinemessage", "userId=10002")).getJSONArray("data");
        for (int i = 0; i < hers.length(); i++) {
            if ("money".equals(hers.getJSONObject(i).optString("type"))) {
                moneyId = new JSONObject(new JSONArray(hers.getJSONObject(i).getString("links")).getJSONArray(0).getString(3)).getString("moneyId");
            }
        }
        // her client grabs it
        post("/game/grabmoney", "userId=10002&gameId=20001&roleId=40001&moneyId=" + moneyId);
        shownPack(chat, PkgRightItemView.class, moneyId).performClick();
        PkgReceiveDetailActivity details = Robolectric.buildActivity(PkgReceiveDetailActivity.class, nextStarted(PkgReceiveDetailActivity.class)).setup().get();
        ListView grabs = details.findViewById(R.id.lv_pkg_receive);
        NetResult.waitFor(() -> grabs.getAdapter() != null && grabs.getAdapter().getCount() > 0 && grabs.getAdapter().getItem(0) instanceof PkgRoleItem);
        PkgRoleItem hersGrabbed = (PkgRoleItem) grabs.getAdapter().getItem(0);
        assertEquals("Hong 20", hersGrabbed.roleName + " " + hersGrabbed.packet);
    }

    /**
     * Bai's client asks Ming's role to be friends: the request lists under the system messages' 好友请求 with his name,
     * 拒绝 and 同意; 同意 tells the server and Bai's role is Ming's friend.
     */
    @Test
    public void friendRequestFromAnotherUserIsAccepted() throws Exception {
        MainActivity main = start();
        post("/game/sendproposefriend", "userId=10004&gameId=20001&proposerRoleId=40004&respondentRoleId=30001&apiVersion=2");
        ListView rows = friendRequests(main, "Bai");
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.accept_apply).performClick();
        String request = sent("/game/sendresponsefriend");
        assertTrue(request, request.contains("proposerRoleId=40004") && request.contains("respondentRoleId=30001") && request.contains("result=1"));
        NetResult.waitFor(() -> RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, 40004L) != null
                && RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, 40004L).f_type == 0);
    }

    /** The system messages' 好友请求 opened from 消息, once it lists role's request with 拒绝 and 同意. */
    private static ListView friendRequests(MainActivity main, String role) {
        sessionRow(main, (session, row) -> session.f_sessionType == 2).performClick();
        ListView kinds = Robolectric.buildActivity(MessageTypeActivity.class, nextStarted(MessageTypeActivity.class)).setup().get().findViewById(R.id.message_type_view);
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
        ListView rows = Robolectric.buildActivity(AddFriendActivity.class, nextStarted(AddFriendActivity.class))
                .setup().get().findViewById(R.id.friends_list);
        NetResult.waitFor(() -> Screens.texts(rows).matches("(?s)" + role + "\n.*拒绝\n同意\n"));
        return rows;
    }

    /** The chat of group 开黑队 (50001), opened for the role as the group's row opens it (with the ship the role keeps), entered. */
    private static ActivityController<ChatActivity> openGroup(MainActivity main, long roleId) {
        return openGroup(main, roleId, 50001L);
    }

    /** The chat of group groupId, opened for the role as the group's row opens it (with the ship the role keeps), entered. */
    private static ActivityController<ChatActivity> openGroup(MainActivity main, long roleId, long groupId) {
        NetResult.waitFor(() -> RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, groupId) != null);
        ChatActivity.startShipChat(main, roleId, groupId, "", RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, groupId), null);
        Intent opened = nextStarted(ChatActivity.class);
        assertEquals("GAME_CHAT_SCENES", opened.getStringExtra("KEY_CHAT_SCENES"));
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, opened).setup();
        NetResult.waitFor(() -> chat.get().findViewById(R.id.connecting).getVisibility() == View.GONE);
        return chat;
    }

    /** A second client's long connection, logged in as userId; its frames one a line. */
    public static java.io.BufferedReader connect(String userId) throws Exception {
        java.net.Socket socket = new java.net.Socket("127.0.0.1", Backend.tcpPort());
        socket.setSoTimeout(10000);
        socket.getOutputStream().write(("{\"cmd\":\"login\",\"data\":{\"userId\":\"" + userId + "\"}}\n").getBytes(StandardCharsets.UTF_8));
        NetResult.waitFor(() -> Backend.longConnection().users().contains(userId));
        return new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }

    /** The first message of the next chatMessage frame a second client's connection gets. */
    public static JSONObject relayed(java.io.BufferedReader connection) throws Exception {
        JSONObject frame = new JSONObject(connection.readLine());
        assertEquals("chatMessage", frame.getString("cmd"));
        return frame.getJSONObject("data").getJSONArray("param").getJSONObject(0);
    }

    /**
     * In 开黑队 (Ming, Hong, Bai) Ming's text reaches Hong, whose client is on the long connection, as a group message
     * of Ming's role; her answer shows in Ming's chat. Bai, away meanwhile, signs in through the app later: his
     * offline group messages bring both texts to the group's chat.
     */
    @Test
    public void groupTextReachesOnlineMembersAndLaterTheOneAway() throws Exception {
        MainActivity main = start();
        java.io.BufferedReader hong = connect("10002");
        ActivityController<ChatActivity> chat = openGroup(main, 30001L);
        ((EditText) chat.get().findViewById(R.id.chat_msg_input)).setText("今晚五排");
        chat.get().findViewById(R.id.chat_action_send).performClick();
        JSONObject got = relayed(hong);
        assertEquals("50001 30001 今晚五排", got.getLong("groupId") + " " + got.getLong("fromRoleId") + " " + got.getString("message"));
        post("/game/sendmessage", "userId=10002&fromRoleId=40001&groupId=50001&message=" + URLEncoder.encode("我来", "UTF-8"));
        ListView list = chat.get().findViewById(R.id.listview);
        NetResult.waitFor(() -> texts(list).equals(java.util.Arrays.asList("今晚五排", "我来")));

        chat.pause().stop().destroy();
        screen.pause().stop().destroy();
        // Ming's chats stay out of later tests (tearDown clears those of the user signed in last)
        MsgStorage.getInstance().delAll();
        SessionStorage.getInstance().delAll();
        // Bai's role, bound on the server from his own phone before
        post("/game/setroleadd", "userId=10004&gameId=20001&uin=10004&roleId=40004&add=1");
        Intent start = NetResult.startSignedIn("10004");
        assertEquals("10004", AccountMgr.getInstance().getPlatformAccountInfo().userId);
        AccountMgr.getInstance().setCurrentGame(20001, false);
        screen = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity bais = screen.get();
        NetResult.waitFor(() -> Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/offlinegroupmessage") && r.contains("userId=10004")));
        ChatActivity baisChat = openGroup(bais, 40004L).get();
        ListView baisList = baisChat.findViewById(R.id.listview);
        NetResult.waitFor(() -> texts(baisList).equals(java.util.Arrays.asList("今晚五排", "我来")));
    }

    /**
     * Group 开黑队 (50001), which the server lists for Ming, opens as a group chat each time it is entered; its settings
     * then list the members the server keeps.
     */
    @Test
    public void groupStaysAGroupChatAndListsItsMembers() throws Exception {
        MainActivity main = start();
        ActivityController<ChatActivity> chat = null;
        for (int i = 0; i < 2; i++) {
            if (chat != null) chat.pause().stop().destroy();
            chat = openGroup(main, 30001L);
            assertEquals(1, RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, 50001L).f_type);
        }
        chat.get().getSupportActionBar().getCustomView().findViewById(R.id.chat_action_set).performClick();
        ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class, nextStarted(ChatSettingActivity.class)).setup().get();
        settings.findViewById(R.id.tgt_chat_setting_member).performClick();
        ListView members = Robolectric.buildActivity(ChatMembersActivity.class, nextStarted(ChatMembersActivity.class)).setup().get().findViewById(R.id.lv_members);
        assertTrue(sent("/game/groupmembers").contains("groupId=50001"));
        NetResult.waitFor(() -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; members.getAdapter() != null && i < members.getAdapter().getCount(); i++) {
                if (members.getAdapter().getItem(i) instanceof Contact) names.add(((Contact) members.getAdapter().getItem(i)).f_roleName);
            }
            return names.equals(java.util.Arrays.asList("Ming", "Hong", "Bai"));
        });
    }

    /**
     * After Ming grabs Hong's pack m-1 (5), the pack screen's 更多 → 我收到的红包 lists it; its 提取 lists Ming's role
     * with its 5 and the 提取 and 提取明细 controls only (no dead button), and 提取 exchanges the role's 5, which
     * 提取明细 then lists alone.
     */
    @Test
    public void myPacksLeadToAnExchangeListedInItsRecord() throws Exception {
        com.tencent.gamehelper.global.GlobalPreferences.getInstance().putBoolean("PKG_LICENSE_ALREADY_READ", true);
        ChatActivity chat = chatWithHong(start()).get();
        pushedPack(chat, "m-1", 9901).performClick();
        packDialog().dismiss();
        chat.findViewById(R.id.function_pkg).performClick();
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.pkg.PkgSingleActivity.class, nextStarted(com.tencent.gamehelper.ui.chat.pkg.PkgSingleActivity.class))
                .setup().get().findViewById(R.id.pkg_more_menu).performClick();
        ListView menu = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        com.tencent.gamehelper.ui.chat.pkg.PkgRecordActivity records = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.pkg.PkgRecordActivity.class,
                nextStarted(com.tencent.gamehelper.ui.chat.pkg.PkgRecordActivity.class)).setup().get();
        ListView received = records.findViewById(R.id.lv_pkg_rcv_record);
        NetResult.waitFor(() -> received.getAdapter() != null && received.getAdapter().getCount() > 1);
        assertEquals("Hong", ((TextView) received.getAdapter().getView(0, null, received).findViewById(R.id.tv_pkg_name)).getText().toString());
        records.findViewById(R.id.pkg_function).performClick();
        com.tencent.gamehelper.ui.chat.pkg.PkgPickActivity pick = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.pkg.PkgPickActivity.class,
                nextStarted(com.tencent.gamehelper.ui.chat.pkg.PkgPickActivity.class)).setup().get();
        ListView roles = pick.findViewById(R.id.pick_listview);
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return roles.getChildCount() == 1;
        });
        assertTrue(Screens.texts(pick.getWindow().getDecorView()), Screens.texts(pick.getWindow().getDecorView()).matches("返回\n提取\n[^\n]*\n提取明细\n小明\n离线\nMing\n5点券\n提取\n"));
        roles.getChildAt(0).findViewById(R.id.pkg_button).performClick();
        assertTrue(sent("/game/exchangemoney").contains("roleId=30001"));
        com.tencent.gamehelper.ui.chat.pkg.PkgPickDetailActivity done = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.pkg.PkgPickDetailActivity.class,
                nextStarted(com.tencent.gamehelper.ui.chat.pkg.PkgPickDetailActivity.class)).setup().get();
        ListView exchanges = done.findViewById(R.id.pick_detail_listview);
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return exchanges.getChildCount() == 1;
        });
        assertTrue(Screens.texts(done.getWindow().getDecorView()), Screens.texts(done.getWindow().getDecorView()).matches("返回\n提取明细\n[^\n]*\nMing\n[^\n]*\n[^\n]*\n5点券\n提取成功\n"));
    }

    /**
     * In 开黑队, 普通红包 (equal shares), laid out in rows of label, field and unit, refuses a pack for 1 (the server's
     * least count is 2) and orders 2 of 5 each with Ming's wish.
     */
    @Test
    public void groupPackOfEqualSharesKeepsTheLeastCount() throws Exception {
        com.tencent.gamehelper.global.GlobalPreferences.getInstance().putBoolean("PKG_LICENSE_ALREADY_READ", true);
        ChatActivity chat = openGroup(start(), 30001L).get();
        chat.findViewById(R.id.function_pkg).performClick();
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        com.tencent.gamehelper.ui.chat.pkg.PkgGroupActivity send = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.pkg.PkgGroupActivity.class,
                nextStarted(com.tencent.gamehelper.ui.chat.pkg.PkgGroupActivity.class)).setup().get();
        send.findViewById(R.id.pkg_group_tab_normal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // each label stands beside its field and unit, the agree box beside its terms
        assertEquals("点券红包个数 | 个", rowTexts(send.findViewById(R.id.et_pkg_n_amount)));
        assertEquals("单个金额 | 点券", rowTexts(send.findViewById(R.id.et_pkg_n_money)));
        assertEquals(send.findViewById(R.id.tv_pkg_n_agree).getParent(), send.findViewById(R.id.cb_pkg_n_agree).getParent());
        ((EditText) send.findViewById(R.id.et_pkg_n_money)).setText("5");
        ((EditText) send.findViewById(R.id.et_pkg_n_amount)).setText("1");
        ((EditText) send.findViewById(R.id.et_pkg_leave_n_msg)).setText("一起上分");
        ((android.widget.CheckBox) send.findViewById(R.id.cb_pkg_n_agree)).setChecked(true);
        send.findViewById(R.id.btn_pkg_n_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView tips = send.findViewById(R.id.tv_max_tips);
        assertEquals("红包个数不能少于2个", tips.getText().toString());
        ((EditText) send.findViewById(R.id.et_pkg_n_amount)).setText("2");
        send.findViewById(R.id.btn_pkg_n_send).performClick();
        String order = sent("/game/createmoneyorder");
        assertTrue(order, order.contains("receiverType=2") && order.contains("number=2") && order.contains("currency=10") && order.contains("message=一起上分"));
    }

    /** Hong's client sends a pack of 10 for two into 开黑队; Ming grabs it in the group's chat, whose tip names her as its sender. */
    @Test
    public void grabbedGroupPackIsTippedWithItsSender() throws Exception {
        ActivityController<ChatActivity> chat = openGroup(start(), 30001L);
        String orderId = new JSONObject(post("/game/createmoneyorder", "userId=10002&gameId=20001&roleId=40001&receiver=50001&receiverType=2&number=2&currency=10&message=gift"))
                .getJSONObject("data").getString("orderId");
        String moneyId = new JSONObject(new JSONArray(new JSONObject(post("/game/sendmoney", "userId=10002&gameId=20001&roleId=40001&orderId=" + orderId))
                .getJSONObject("data").getString("links")).getJSONArray(0).getString(3)).getString("moneyId");
        shownPack(chat.get(), PkgLeftItemView.class, moneyId).performClick();
        packDialog().dismiss();
        ListView list = chat.get().findViewById(R.id.listview);
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView tip = list.getChildAt(i).findViewById(R.id.tv_pkg_who);
                if (tip != null && tip.getText().toString().equals("你领取了Hong的点券红包")) return true;
            }
            return false;
        });
    }

    /** The texts of the field's row (its parent's children), the field itself as |. */
    private static String rowTexts(View field) {
        android.view.ViewGroup row = (android.view.ViewGroup) field.getParent();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            texts.append(i > 0 ? " " : "").append(row.getChildAt(i) == field ? "|" : ((TextView) row.getChildAt(i)).getText());
        }
        return texts.toString();
    }

    /** From the start (Ming bound), another user's message raises the red dot on the main screen's 聊天 tab. */
    @Test
    public void friendsMessageRaisesTheChatTabsDot() throws Exception {
        MainActivity main = start();
        friendSends(10002, 40001, "在吗");
        android.widget.RadioButton chatTab = (android.widget.RadioButton) main.getTabGroup().getChildAt(1);
        NetResult.waitFor(() -> chatTab.getCompoundDrawables()[2] != null);
    }
}
