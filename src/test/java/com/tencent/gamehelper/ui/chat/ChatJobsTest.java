package com.tencent.gamehelper.ui.chat;

import static com.tencent.gamehelper.netscene.NetResult.sent;
import static com.tencent.gamehelper.netscene.NetResult.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.chat.pkg.PkgGroupActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgPickActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgPickDetailActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgRecordActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgSingleActivity;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.session.sysmsg.MessageTypeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat jobs as the app opens them, with the backend stand-in behind them: account 10001 with
 * role 30001 (Ming) in game 20001, and the friend role 40001 (Hong) known to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;

    @Before
    public void setUp() {
        Backend.start(app);
        SignedIn.withRole();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void privateChatSendsTextButNotBlank() {
        ChatActivity.startChatByContact(host, ContactManager.getInstance().getContact(40001L));
        Intent intent = nextStarted(ChatActivity.class);
        assertEquals("UU_CHAT_SCENES", intent.getStringExtra("KEY_CHAT_SCENES"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        EditText input = chat.findViewById(R.id.chat_msg_input);
        input.setText("   ");
        chat.findViewById(R.id.chat_action_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());

        input.setText("hello");
        chat.findViewById(R.id.chat_action_send).performClick();
        String request = sent("/game/sendmessage");
        assertTrue(request, request.contains("message=hello") && request.contains("fromRoleId=30001") && request.contains("toRoleId=40001"));
    }

    @Test
    public void chatWithoutIdsIsRefused() {
        ChatActivity.startChat(host, 0, 0, 0, 0, false, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("聊天参数异常！", ShadowToast.getTextOfLatestToast());
    }

    /** The chat of group 50001 (Team), which role 30001 is in, as its ship opens it, once the server has answered its entry. */
    private ChatActivity groupChat() {
        Contact group = new Contact();
        group.f_roleId = 50001L;
        group.f_gameId = 20001;
        group.f_roleName = "Team";
        ContactStorage.getInstance().addOrUpdate(group, false);
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_belongToRoleId = 30001L;
        ship.f_roleId = 50001L;
        ship.f_type = 1;
        RoleFriendShipStorage.getInstance().addOrUpdate(ship, false);
        ChatActivity.startShipChat(host, 30001L, 50001L, "", ship, null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        // the room is entered once the server has answered
        sent("/game/setgrouponline");
        NetResult.waitFor(() -> chat.findViewById(R.id.chat_msg_input).isShown());
        return chat;
    }

    /** In a group chat the pack button opens the group pack screen, which gives the members' count once: 本群共N人. */
    @Test
    public void groupPackScreenCountsTheMembersOnce() {
        GlobalPreferences.getInstance().putBoolean("PKG_LICENSE_ALREADY_READ", true);
        AccountMgr.getInstance().getCurrentGameInfo().f_param = "{\"hasMoney\":1,\"midasSid\":\"1450020001\"}";
        ChatActivity chat = groupChat();
        // the more panel's pack button, with its word
        assertEquals("红包", ((TextView) ((android.view.ViewGroup) chat.findViewById(R.id.function_pkg).getParent()).getChildAt(1)).getText().toString());
        chat.findViewById(R.id.function_pkg).performClick();
        sent("/game/getmoneyconfig");
        sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PkgGroupActivity pack = Robolectric.buildActivity(PkgGroupActivity.class, nextStarted(PkgGroupActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String count = ((TextView) pack.findViewById(R.id.tv_pkg_group_member)).getText().toString();
        assertTrue(count, count.matches("本群共\\d+人"));
        // 拼手气红包's count input sits between its label and 个
        View amount = pack.findViewById(R.id.et_pkg_amount);
        assertTrue(amount.getParent() == pack.findViewById(R.id.tv_pkg_amount_tips).getParent() && amount.getParent() == pack.findViewById(R.id.tv_pkg_unit).getParent());
    }

    /** A group the role belongs to opens the group chat, whose texts go to the group and show above the input. */
    @Test
    public void groupChatSendsTextToTheGroup() {
        ChatActivity chat = groupChat();
        EditText input = chat.findViewById(R.id.chat_msg_input);
        input.setText("team up");
        chat.findViewById(R.id.chat_action_send).performClick();
        String request = sent("/game/sendmessage");
        assertTrue(request, request.contains("message=team up") && request.contains("groupId=50001"));
        input.setText("at nine");
        chat.findViewById(R.id.chat_action_send).performClick();
        View screen = chat.getWindow().getDecorView();
        NetResult.waitFor(() -> Screens.texts(screen).matches("(?s)返回\n开黑队\n.*team up\n.*at nine\n.*发送\n"));
        assertTrue(Screens.onScreen(input));
        // the group stays a group chat (not turned into a live room) for its next opening
        assertEquals(1, RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, 50001L).f_type);
        // a long press on my message offers 复制, which copies it, and 删除, which takes it off the list
        for (String action : new String[]{"复制", "删除"}) {
            text(screen, "at nine").performLongClick();
            TextView button = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(action.equals("复制") ? R.id.funtion1 : R.id.funtion2);
            assertEquals(action, button.getText().toString());
            button.performClick();
        }
        assertEquals("at nine", ((android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
        NetResult.waitFor(() -> !Screens.texts(screen).contains("at nine"));
    }

    /** The on-screen TextView under root showing text. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && Screens.onScreen(root)) return (TextView) root;
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A live-text room (group type 9) opens its own chat: muted, it refuses; unmuted, it sends. */
    @Test
    public void liveTextChatSendsOnlyWhenNotMuted() {
        Contact room = new Contact();
        room.f_roleId = 50002L;
        room.f_gameId = 20001;
        room.f_roleName = "Live";
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_belongToRoleId = 30001L;
        ship.f_roleId = 50002L;
        ship.f_type = 9;
        RoleFriendShipStorage.getInstance().addOrUpdate(ship, false);
        ChatActivity.startShipChat(host, 30001L, 50002L, "", ship, null);
        Intent intent = nextStarted(ChatActivity.class);
        for (int duration = -1; duration <= 0; duration++) {
            room.f_duration = duration;
            ContactStorage.getInstance().addOrUpdate(room, false);
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) chat.findViewById(R.id.chat_msg_input)).setText("hi all");
            chat.findViewById(R.id.chat_action_send).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("暂时无法发言哦", ShadowToast.getTextOfLatestToast());
        String request = sent("/game/sendmessage");
        assertTrue(request, request.contains("message=hi all") && request.contains("groupId=50002"));
    }

    /**
     * The private chat's pack button leads to the send screen, which wants the terms ticked, then
     * orders the pack; the payment service, asked with the game's offer id, answers unpaid, so no
     * pack is sent and the screen stays.
     */
    @Test
    public void packIsOrderedFromPrivateChatOnceTermsAreTickedAndAnsweredUnpaid() {
        GlobalPreferences.getInstance().putBoolean("PKG_LICENSE_ALREADY_READ", true);
        // the game's config with packs and its payment offer id (the start's, from the data file)
        AccountMgr.getInstance().getCurrentGameInfo().f_param = "{\"hasMoney\":1,\"midasSid\":\"1450020001\"}";
        ChatActivity.startChatByContact(host, ContactManager.getInstance().getContact(40001L));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        // the more panel's pack button, with its word
        assertEquals("红包", ((TextView) ((android.view.ViewGroup) chat.findViewById(R.id.function_pkg).getParent()).getChildAt(1)).getText().toString());
        chat.findViewById(R.id.function_pkg).performClick();
        sent("/game/getmoneyconfig");
        sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = nextStarted(PkgSingleActivity.class);
        assertEquals(40001L, intent.getLongExtra("PKG_RECEIVE_ROLE_ID", 0));
        PkgSingleActivity send = Robolectric.buildActivity(PkgSingleActivity.class, intent).setup().get();
        // one 返回, the action bar's, which closes the screen
        assertEquals(1, Screens.texts(send.getWindow().getDecorView()).split("返回", -1).length - 1);
        ((EditText) send.findViewById(R.id.et_pkg_money)).setText("20");
        ((EditText) send.findViewById(R.id.et_pkg_leave_msg)).setText("新年快乐");
        send.findViewById(R.id.btn_pkg_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(send.getString(R.string.pkg_agree_first), ShadowToast.getTextOfLatestToast());

        ((CheckBox) send.findViewById(R.id.cb_pkg_agree)).setChecked(true);
        send.findViewById(R.id.btn_pkg_send).performClick();
        String request = sent("/game/createmoneyorder");
        assertTrue(request, request.contains("receiver=40001") && request.contains("currency=20") && request.contains("roleId=30001")
                && request.contains("message=新年快乐"));
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return "取消支付".equals(ShadowToast.getTextOfLatestToast());
        });
        assertFalse(send.isFinishing());
        assertEquals("", NetResult.request(Backend.server(), "/game/sendmoney"));
    }

    /** The group settings' rename screen sends the new name, and asks for one when it is empty. */
    @Test
    public void groupIsRenamedButNotToNothing() {
        Intent intent = new Intent(app, ModifyGroupNameActivity.class).putExtra("MODIFIED_GROUP_ID", 50001L)
                .putExtra("MODIFIED_ROLE_ID", 30001L).putExtra("MODIFIED_GROUP_NAME", "");
        ModifyGroupNameActivity rename = Robolectric.buildActivity(ModifyGroupNameActivity.class, intent).setup().get();
        rename.findViewById(R.id.funcation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请出入群聊名称", ShadowToast.getTextOfLatestToast());

        ((EditText) rename.findViewById(R.id.edit_name)).setText("Best team");
        rename.findViewById(R.id.funcation).performClick();
        String request = sent("/game/updateselfgroup");
        assertTrue(request, request.contains("Best team") && request.contains("50001"));
    }

    /** An official account's chat (as its session row opens it) sends text; an unknown one closes. */
    @Test
    public void officialAccountChatSendsTextAndUnknownCloses() {
        OfficialAccountsItem account = new OfficialAccountsItem();
        account.f_accountId = 60001;
        account.f_gameId = 20001;
        account.f_name = "Helper";
        OfficialAccountsStorage.getInstance().addOrUpdate(account, false);
        Intent intent = new Intent(app, ChatActivity.class).putExtra("KEY_CHAT_SCENES", "OFFICAL_CHAT_SCENES");
        ChatActivity unknown = Robolectric.buildActivity(ChatActivity.class, new Intent(intent).putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 69999)).setup().get();
        assertTrue(unknown.isFinishing());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 60001)).setup().get();
        ((EditText) chat.findViewById(R.id.chat_msg_input)).setText("how to play");
        chat.findViewById(R.id.chat_action_send).performClick();
        String request = sent("/user/sendoffmessage");
        assertTrue(request, request.contains("how to play") && request.contains("60001"));
    }

    /** An official account's messages leave out a role chat's message between the same two ids. */
    @Test
    public void officialMessagesLeaveOutOtherChats() {
        OfficialAccountsItem account = new OfficialAccountsItem();
        account.f_accountId = 60001;
        MsgInfo other = new MsgInfo();
        other.f_fromRoleId = 60001;
        other.f_toRoleId = 10001;
        other.f_content = "role chat";
        MsgStorage.getInstance().add(other);
        MsgInfo official = new MsgInfo();
        official.f_msgType = 3;
        official.f_fromRoleId = 60001;
        official.f_toRoleId = 10001;
        official.f_content = "official";
        MsgStorage.getInstance().add(official);
        List<String> texts = new ArrayList<>();
        NetResult.waitFor(() -> {
            texts.clear();
            for (MsgInfo m : ChatMsgHelper.loadOfficialMsgs(account, 10, 0)) texts.add(m.f_content);
            return texts.contains("official");
        });
        assertFalse(texts.toString(), texts.contains("role chat"));
    }

    /** A message pushed on the long connection becomes a session; its row opens the chat. */
    @Test
    public void pushedMessageListsSessionThatOpensChat() throws Exception {
        Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        JSONObject message = new JSONObject().put("type", "text").put("fromRoleId", 40001).put("toRoleId", 30001)
                .put("message", "hi there").put("fromRoleName", "Hong").put("messageId", 9001).put("time", System.currentTimeMillis() / 1000 + 60);
        Backend.longConnection().push("10001", "chatMessage", new JSONObject().put("param", new JSONArray().put(message)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NetResult.stopRoomTickers(main);
        MessageFragment messages = new MessageFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, messages).commitNow();
        NetResult.waitFor(() -> main.findViewById(R.id.chat_list_view) != null);
        ListView list = main.findViewById(R.id.chat_list_view);
        View[] row = new View[1];
        NetResult.waitFor(() -> (row[0] = rowWith(list, "hi there")) != null);
        row[0].performClick();
        Intent chat = nextStarted(ChatActivity.class);
        assertEquals(40001L, chat.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));
    }

    /** A message in a self-made group (group type 1000) lists the group's row with one avatar a member. */
    @Test
    public void selfMadeGroupIsListedWithItsMembersAvatars() throws Exception {
        Contact group = new Contact();
        group.f_roleId = 50031L;
        group.f_gameId = 20001;
        group.f_roleName = "五排";
        group.f_groupType = 1000;
        group.f_roleIcon = "[\"\",\"\",\"\"]";
        ContactStorage.getInstance().addOrUpdate(group, false);
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_belongToRoleId = 30001L;
        ship.f_roleId = 50031L;
        ship.f_type = 8;
        RoleFriendShipStorage.getInstance().addOrUpdate(ship, false);
        Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        JSONObject message = new JSONObject().put("type", "text").put("groupId", 50031).put("fromRoleId", 40001).put("toRoleId", 30001)
                .put("message", "five up").put("fromRoleName", "Hong").put("messageId", 9031).put("time", System.currentTimeMillis() / 1000 + 60);
        Backend.longConnection().push("10001", "chatMessage", new JSONObject().put("param", new JSONArray().put(message)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NetResult.stopRoomTickers(main);
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new MessageFragment()).commitNow();
        NetResult.waitFor(() -> main.findViewById(R.id.chat_list_view) != null);
        ListView list = main.findViewById(R.id.chat_list_view);
        View[] row = new View[1];
        NetResult.waitFor(() -> (row[0] = rowNamed(list, "五排")) != null);
        assertEquals(View.VISIBLE, row[0].findViewById(R.id.fl_3).getVisibility());
        assertEquals(View.GONE, row[0].findViewById(R.id.fl_1).getVisibility());
        assertEquals(View.GONE, row[0].findViewById(R.id.chat_list_item_cover).getVisibility());
    }

    private static View rowNamed(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.share_tv_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The friends' online notices (from the private chat settings) switch the notice per friend. */
    @Test
    public void onlineNoticeIsSwitchedForTheFriend() {
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_belongToRoleId = 30001L;
        ship.f_roleId = 40001L;
        RoleFriendShipStorage.getInstance().addOrUpdate(ship, false);
        OnlineNotifyActivity.start(host, 30001L, new ArrayList<>(Collections.singletonList(ContactManager.getInstance().getContact(40001L))));
        OnlineNotifyActivity notices = Robolectric.buildActivity(OnlineNotifyActivity.class, nextStarted(OnlineNotifyActivity.class)).setup().get();
        ListView list = notices.findViewById(R.id.lv_onlineNotifyContact);
        list.getAdapter().getView(0, null, list).findViewById(R.id.cb_onlineAwake).performClick();
        String request = sent("/game/setmessage");
        assertTrue(request, request.contains("40001") && request.contains("30001"));
    }

    /** A system notice pushed on the long connection is listed under its type for the role. */
    @Test
    public void pushedSystemNoticeIsListedByType() throws Exception {
        Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        // a friend request (type 6) from the known role 40001 to this account's role
        JSONArray link = new JSONArray().put(6).put(0).put(0).put("{\"msgId\":\"m1\",\"stype\":0,\"requestId\":\"r1\"}");
        JSONObject notice = new JSONObject().put("type", "sysMsg").put("links", new JSONArray().put(link))
                .put("fromRoleId", 40001).put("toRoleId", 30001).put("message", "Hong asks to be friends").put("messageId", 9002)
                .put("time", System.currentTimeMillis() / 1000);
        Backend.longConnection().push("10001", "chatMessage", new JSONObject().put("param", new JSONArray().put(notice)));
        NetResult.waitFor(() -> !MsgStorage.getInstance().getSysMessageListByRoleId(30001L).isEmpty());

        Intent intent = new Intent(app, MessageTypeActivity.class).putExtra("roleId", 30001L);
        MessageTypeActivity types = Robolectric.buildActivity(MessageTypeActivity.class, intent).setup().get();
        ListView list = types.findViewById(R.id.message_type_view);
        assertEquals("Hong asks to be friends", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.share_tv_amount)).getText().toString());
    }

    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.share_tv_amount)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * The gift-pack records (as the chat's pack menu opens them) lead to the pick, which lists the
     * user's roles with what each grabbed: nothing yet, so no exchange; after Hong's pack m-1 is
     * grabbed (10 for two, as the chat's pack tap grabs it) role 30001 has 5 and exchanges; each row shows the role's name.
     */
    @Test
    public void packRecordsLeadToPickThatExchangesForTheRoleTapped() {
        PkgRecordActivity records = Robolectric.buildActivity(PkgRecordActivity.class).setup().get();
        sent("/game/getmymoneyinfo");
        for (int grabbed = 0; grabbed <= 5; grabbed += 5) {
            if (grabbed > 0) {
                NetResult grab = new NetResult();
                com.tencent.gamehelper.netscene.GrabMoneyScene scene = new com.tencent.gamehelper.netscene.GrabMoneyScene(30001L, 20001, "m-1");
                scene.setListener(grab);
                com.tencent.gamehelper.netscene.SceneCenter.getInstance().send(scene);
                grab.await(1);
            }
            records.findViewById(R.id.pkg_function).performClick();
            PkgPickActivity pick = Robolectric.buildActivity(PkgPickActivity.class, nextStarted(PkgPickActivity.class)).setup().get();
            ListView list = pick.findViewById(R.id.pick_listview);
            NetResult.waitFor(() -> list.getAdapter().getCount() > 0);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("小明", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
            assertEquals(pick.getString(R.string.pkg_money, grabbed, com.tencent.gamehelper.ui.chat.pkg.PkgUtils.getCurrencyName(20001)),
                    ((TextView) row.findViewById(R.id.pkg_money)).getText().toString());
            row.findViewById(R.id.pkg_button).performClick();
        }
        String request = sent("/game/exchangemoney");
        assertTrue(request, request.contains("roleId=30001"));
        assertEquals(1, Backend.server().getRequests().stream().filter(r -> r.startsWith("/game/exchangemoney")).count());
        // the exchange opens its detail, which lists it: Ming's 5, taken out
        PkgPickDetailActivity detail = Robolectric.buildActivity(PkgPickDetailActivity.class, nextStarted(PkgPickDetailActivity.class)).setup().get();
        ListView exchanged = detail.findViewById(R.id.pick_detail_listview);
        NetResult.waitFor(() -> exchanged.getAdapter().getCount() > 0 && exchanged.getAdapter().getView(0, null, exchanged).findViewById(R.id.pkg_money) != null);
        View done = exchanged.getAdapter().getView(0, null, exchanged);
        assertEquals("Ming", ((TextView) done.findViewById(R.id.pkg_name)).getText().toString());
        assertEquals("5" + com.tencent.gamehelper.ui.chat.pkg.PkgUtils.getCurrencyName(20001), ((TextView) done.findViewById(R.id.pkg_money)).getText().toString());
        assertEquals(detail.getString(R.string.pkg_exchange_success), ((TextView) done.findViewById(R.id.pkg_state)).getText().toString());
        // opened again, the records count the grab and list it as Hong's pack, and the pack m-2 role 30001 sent
        PkgRecordActivity again = Robolectric.buildActivity(PkgRecordActivity.class).setup().get();
        TextView counted = again.findViewById(R.id.tv_pkg_received_amount);
        ListView received = again.findViewById(R.id.lv_pkg_rcv_record);
        NetResult.waitFor(() -> again.getString(R.string.pkg_received, 1).equals(counted.getText().toString()) && received.getAdapter().getCount() > 1);
        assertEquals(again.getString(R.string.pkg_given, 1), ((TextView) again.findViewById(R.id.tv_pkg_sent_amount)).getText().toString());
        View row = received.getAdapter().getView(0, null, received);
        assertEquals("Hong", ((TextView) row.findViewById(R.id.tv_pkg_name)).getText().toString());
        assertEquals("5" + com.tencent.gamehelper.ui.chat.pkg.PkgUtils.getCurrencyName(20001), ((TextView) row.findViewById(R.id.tv_pkg_money)).getText().toString());
        // the totals show above the worded tabs, and 发出 turns to the sent list
        TextView given = again.findViewById(R.id.rb_pkg_given);
        assertEquals("收到 发出", ((TextView) again.findViewById(R.id.rb_pkg_received)).getText() + " " + given.getText());
        assertTrue(counted.getHeight() > 0 && given.getHeight() > 0 && given.getBottom() <= again.findViewById(R.id.vp_pkg_record).getTop());
        given.performClick();
        ListView sentList = again.findViewById(R.id.lv_pkg_sent_record);
        NetResult.waitFor(() -> ((android.support.v4.view.ViewPager) again.findViewById(R.id.vp_pkg_record)).getCurrentItem() == 1
                && sentList.isShown() && sentList.getAdapter().getCount() > 1);
    }
}
