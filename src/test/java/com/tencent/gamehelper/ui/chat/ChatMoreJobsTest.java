package com.tencent.gamehelper.ui.chat;

import static com.tencent.gamehelper.netscene.NetResult.sent;
import static com.tencent.gamehelper.netscene.NetResult.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.chat.openblack.AbilityRequestActivity;
import com.tencent.gamehelper.ui.chat.openblack.ShareBattleRoomActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgReceiveDetailActivity;
import com.tencent.gamehelper.view.ShareDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat's further jobs as the app reaches them, against the backend stand-in: account 10001 with
 * role 30001 (Ming) in game 20001, friend role 40001 (Hong).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMoreJobsTest {
    private static final String ROLE_BUTTON = "{\"type\":10005,\"uri\":\"com.tencent.gamehelper.ui.chat.RoleAttributeActivity\",\"param\":{\"roleId\":%d}}";
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;
    private GameItem game;

    @Before
    public void setUp() {
        Backend.start(app);
        game = SignedIn.withRole();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private static String title(Activity screen) {
        return ((TextView) ((android.support.v7.app.AppCompatActivity) screen).getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
    }

    /** The private chat with Hong, its list rows bound. */
    private ListView chatList() {
        ChatActivity.startChatByContact(host, ContactManager.getInstance().getContact(40001L));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        ListView list = chat.findViewById(R.id.listview);
        NetResult.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Stores Ming's own pack, sent to 40001, and waits until the chat can open on it. */
    private static void storeOwnPack(String moneyId) {
        MsgInfo msg = new MsgInfo();
        msg.f_type = 4;
        msg.f_msgType = 4;
        msg.f_fromUserId = 10001L;
        msg.f_fromRoleId = 30001L;
        msg.f_toRoleId = 40001L;
        msg.f_gameId = 20001;
        msg.f_createTime = System.currentTimeMillis() / 1000;
        HashMap<String, Object> pack = new HashMap<>();
        pack.put("moneyId", moneyId);
        pack.put("message", "gift");
        msg.f_emojiLinks = ChatUtil.buildEmojiLinks(3, 0, 2, pack);
        MsgStorage.getInstance().add(msg);
        // stored on the chat looper; the chat opens on the stored messages
        NetResult.waitFor(() -> msg.getRowId() > 0);
    }

    private static View row(ListView list, Class<?> type) {
        View[] found = new View[1];
        NetResult.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount() && found[0] == null; i++) {
                View row = list.getAdapter().getView(i, null, list);
                found[0] = type.isInstance(row) ? row : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * A role button opens the role's attributes (title from the known contact); for a role the app
     * does not know, the page asks the server for the role card, whose name becomes the title, and
     * pulling to refresh asks it again. Role id 0 opens nothing.
     */
    @Test
    public void roleButtonOpensRoleAttributesThatLoadOnRefresh() {
        ActionRouter.dispatch(host, game, new ButtonInfo(String.format(ROLE_BUTTON, 0)));
        assertNull(shadowOf(host).getNextStartedActivity());

        ActionRouter.dispatch(host, game, new ButtonInfo(String.format(ROLE_BUTTON, 40001)));
        RoleAttributeActivity page = Robolectric.buildActivity(RoleAttributeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Hong", title(page));
        ActionRouter.dispatch(host, game, new ButtonInfo(String.format(ROLE_BUTTON, 40004)));
        RoleAttributeActivity other = Robolectric.buildActivity(RoleAttributeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        NetResult.waitFor(() -> "Bai".equals(title(other)));
        ((RoleAttributeFragment) other.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
        NetResult.waitFor(() -> Backend.server().getRequests().stream().filter(r -> r.startsWith("/game/rolecard?") && r.contains("roleId=40004")).count() == 2);
    }

    /** The page of a role with no user (青岚) shows the role's card, and its 发消息 opens the chat with the role, whose text is sent to it. */
    @Test
    public void rolePageShowsTheRoleAndItsChatSendsToIt() {
        ActionRouter.dispatch(host, game, new ButtonInfo(String.format(ROLE_BUTTON, 40351)));
        RoleAttributeActivity page = Robolectric.buildActivity(RoleAttributeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        NetResult.waitFor(() -> "青岚".equals(title(page)) && page.findViewById(R.id.send_msg_layout).isShown()
                && com.tencent.gamehelper.start.Screens.texts(page.findViewById(R.id.home_page_listview)).contains("青岚\nLV.26\n微信区 一服\n0\n法师"));
        assertFalse(page.findViewById(R.id.remove_blacklist_btn).isShown() || page.findViewById(R.id.share_app_btn).isShown());
        page.findViewById(R.id.send_msg_layout).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        ((android.widget.EditText) chat.findViewById(R.id.chat_msg_input)).setText("一起开黑");
        chat.findViewById(R.id.chat_action_send).performClick();
        String text = sent("/game/sendmessage");
        assertTrue(text, text.contains("toRoleId=40351") && text.contains("message=一起开黑") && text.contains("fromRoleId=30001"));
    }

    /**
     * Hong's client writes to Ming's role while Ming is away: the offline fetch (as the start's chat-role scene sends it)
     * brings the message once, and the chat with her user lists it.
     */
    @Test
    public void messageSentWhileAwayComesOnceWithTheOfflineMessages() {
        MsgStorage.getInstance().delAll(); // the chat starts empty (stored messages outlive other tests)
        AccountMgr.PlatformAccountInfo ming = AccountMgr.getInstance().getPlatformAccountInfo();
        AccountMgr.PlatformAccountInfo hong = new AccountMgr.PlatformAccountInfo();
        hong.isLogin = true;
        hong.userId = "10002";
        hong.token = "token-10002";
        hong.uin = "openid-10002";
        AccountMgr.getInstance().setPlatformAccountInfo(hong);
        MsgInfo away = new MsgInfo();
        away.f_fromRoleId = 40001L;
        away.f_toRoleId = 30001L;
        away.f_gameId = 20001;
        away.f_content = "在吗";
        NetResult.send(new com.tencent.gamehelper.netscene.MsgSendScene(away));
        AccountMgr.getInstance().setPlatformAccountInfo(ming);
        NetResult.send(new com.tencent.gamehelper.netscene.OfflineMessageNetScene());
        NetResult.send(new com.tencent.gamehelper.netscene.OfflineMessageNetScene());
        // both sides are public users (neither role a vest), so it is the user chat of 小红 and Ming
        ChatActivity.startChat(host, 10002L, 40001L, 10001L, 30001L, true, null);
        ListView list = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get().findViewById(R.id.listview);
        NetResult.waitFor(() -> {
            int shown = 0;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row instanceof ChatItemView && ((ChatItemView) row).itemData.msgInfo != null && ((ChatItemView) row).itemData.msgInfo.f_fromRoleId == 40001L
                        && "在吗".equals(((ChatItemView) row).itemData.msgInfo.f_content)) shown++;
            }
            return shown == 1;
        });
    }

    /** A pack Hong sends arrives on the long connection; tapping it in the chat grabs it and shows the amount. */
    @Test
    public void packPushedToChatIsOpened() throws Exception {
        Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        JSONArray link = new JSONArray().put(3).put(0).put(2).put("{\"moneyId\":\"m-1\",\"message\":\"gift\"}");
        JSONObject message = new JSONObject().put("type", "money").put("fromRoleId", 40001).put("toUserId", 10001).put("c2c", 3).put("gameId", 20001).put("fromRoleName", "Hong")
                .put("message", "").put("links", new JSONArray().put(link)).put("messageId", 9377).put("time", System.currentTimeMillis() / 1000);
        Backend.longConnection().push("10001", "chatMessage", new JSONObject().put("param", new JSONArray().put(message)));
        NetResult.waitFor(() -> !MsgStorage.getInstance().getSelectItemList("f_svrId = ?", new String[]{"9377"}, null, null).isEmpty());

        View pack = row(chatList(), PkgLeftItemView.class).findViewById(R.id.chat_pkg_view);
        pack.performClick();
        pack.performClick();
        assertTrue(sent("/game/grabmoney").contains("moneyId=m-1"));
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_pkg_money) != null;
        });
        assertEquals("5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_pkg_money)).getText().toString());
        // the second tap within a second was ignored
        assertEquals(1, Backend.server().getRequests().stream().filter(r -> r.startsWith("/game/grabmoney")).count());
    }

    /**
     * Ming's own pack in the chat opens its details, whose "send again" sends the pack once more;
     * the details without a pack id close with 参数错误.
     */
    @Test
    public void ownPackDetailsResendThePack() {
        Activity bare = Robolectric.buildActivity(PkgReceiveDetailActivity.class).setup().get();
        assertTrue(bare.isFinishing());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());

        storeOwnPack("m-2");

        row(chatList(), PkgRightItemView.class).findViewById(R.id.chat_pkg_view).performClick();
        Intent intent = nextStarted(PkgReceiveDetailActivity.class);
        assertEquals("m-2", intent.getStringExtra("PKG_MONEY_ID"));
        PkgReceiveDetailActivity detail = Robolectric.buildActivity(PkgReceiveDetailActivity.class, intent).setup().get();
        View again = detail.findViewById(R.id.tv_pkg_send_again);
        NetResult.waitFor(() -> again.getVisibility() == View.VISIBLE);
        again.performClick();
        String request = sent("/game/sendmoney");
        assertTrue(request, request.contains("moneyId=m-2") && request.contains("orderId=o-2"));
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return "重发成功！".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /** Ming's own pack, tapped while he has no current role, still opens its details. */
    @Test
    public void ownPackOpensWithNoCurrentRole() {
        storeOwnPack("m-3");

        ListView list = chatList();
        AccountMgr.getInstance().setCurrentRole(null, false);
        row(list, PkgRightItemView.class).findViewById(R.id.chat_pkg_view).performClick();
        assertEquals("m-3", nextStarted(PkgReceiveDetailActivity.class).getStringExtra("PKG_MONEY_ID"));
    }

    /**
     * A battle-room share (as a web page offers it: no room id in its extras) lists the online
     * friends; the one ticked is invited to the role's own battle room.
     */
    @Test
    public void battleRoomIsSharedToTheFriendTicked() {
        Role role = AccountMgr.getInstance().getCurrentRole();
        role.f_battleGroupId = 50001L;
        RoleStorage.getInstance().addOrUpdate(role, false);
        Contact friend = ContactManager.getInstance().getContact(40001L);
        friend.f_userId = 10002L;
        friend.f_onlineStatus = 1;
        ContactStorage.getInstance().addOrUpdate(friend, false);
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_belongToRoleId = 30001L;
        ship.f_roleId = 40001L;
        RoleFriendShipStorage.getInstance().addOrUpdate(ship, false);
        ShareDialog dialog = new ShareDialog(host, -1);
        Bundle extras = new Bundle();
        extras.putBoolean("isRedirect", true);
        dialog.setShareData(new int[]{9}, "", "", "", new ArrayList<>(), extras);
        dialog.show();
        android.widget.GridView grid = dialog.findViewById(R.id.tgt_share_gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShareBattleRoomActivity share = Robolectric.buildActivity(ShareBattleRoomActivity.class, nextStarted(ShareBattleRoomActivity.class)).setup().get();
        ListView list = share.findViewById(R.id.lv_members);
        android.widget.EditText search = share.findViewById(R.id.et_search);
        search.setText("nobody");
        assertEquals(0, list.getAdapter().getCount());
        search.setText("");
        list.getAdapter().getView(1, null, list).performClick();
        share.findViewById(R.id.funcation).performClick();
        String request = sent("/game/invitebtfriend");
        assertTrue(request, request.contains("groupId=50001") && request.contains("inviteUserId=10002"));
    }

    /**
     * The anchor's publish settings (the live room's anchor entry is LiveRoomChatTest's): without a
     * network live does not start; on Wi-Fi it does.
     */
    @Test
    public void publishSettingsStartLiveOnlyWithNetwork() {
        List<String> started = new ArrayList<>();
        PublishSettingFragment settings = new PublishSettingFragment();
        settings.setListener(new PublishSettingFragment.PublishListener() {
            public void startLive() {
                started.add("live");
            }

            public void startLiveWithClarity(int clarity) {
            }

            public void close() {
            }
        });
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(null);
        View start = settings.getView().findViewById(R.id.setting_start);
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        assertTrue(started.isEmpty());

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start.performClick();
        assertEquals(Arrays.asList("live"), started);
    }

    /** Record mode's overlay check: settings closed within its second leave no timeout to fire. */
    @Test
    public void publishSettingsClosedDuringTheOverlayCheck() {
        com.tencent.gamehelper.global.GlobalPreferences.getInstance().putBoolean("hasOpenFloatWindow", false);
        PublishSettingFragment settings = new PublishSettingFragment();
        settings.setListener(new PublishSettingFragment.PublishListener() {
            public void startLive() {
            }

            public void startLiveWithClarity(int clarity) {
            }

            public void close() {
            }
        });
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        settings.getView().findViewById(R.id.record).performClick();
        settings.getView().findViewById(R.id.setting_start).performClick();
        screen.getSupportFragmentManager().beginTransaction().remove(settings).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The ability-request list (no first-commit code starts it; opened by its intent) ticks the
     * text given; tapping the ticked row keeps it open, another row returns its text.
     */
    @Test
    public void abilityRequestReturnsTheRowPicked() {
        Intent intent = new Intent(app, AbilityRequestActivity.class).putExtra("TITLE", "段位要求").putExtra("selected_txt", "白银")
                .putExtra("item_position", 2).putStringArrayListExtra("data_list", new ArrayList<>(Arrays.asList("青铜", "白银", "黄金")));
        AbilityRequestActivity pick = Robolectric.buildActivity(AbilityRequestActivity.class, intent).setup().get();
        ListView list = pick.findViewById(R.id.ability_selected_list);
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.select_tag).getVisibility());
        list.performItemClick(null, 1, 1);
        assertFalse(pick.isFinishing());
        list.performItemClick(null, 2, 2);
        assertTrue(pick.isFinishing());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals("黄金", result.getStringExtra("selected_txt"));
        assertEquals(2, result.getIntExtra("item_position", 0));
    }

    /** A failed pack's resend, confirmed after its row was rebound to another pack, resends the failed one. */
    @Test
    public void packResendConfirmedAfterRebindResendsTheFailedPack() {
        MsgInfo failed = new MsgInfo();
        failed.f_status = 2;
        MsgInfo other = new MsgInfo();
        PkgRightItemView row = new PkgRightItemView(host);
        row.bindFriendShip(new ChatMsgItem(failed, 30001L), null);
        row.performClick();
        row.bindFriendShip(new ChatMsgItem(other, 30001L), null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failed.f_status);
        assertEquals(0, other.f_status);
    }
}
