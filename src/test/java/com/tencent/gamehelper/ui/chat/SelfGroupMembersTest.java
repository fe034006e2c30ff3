package com.tencent.gamehelper.ui.chat;

import static com.tencent.gamehelper.netscene.NetResult.nextStarted;
import static com.tencent.gamehelper.netscene.NetResult.sent;
import static com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.main.MainActivity;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * From the start (account 10001, role Ming 30001 bound on the server), a self group of Ming, Hong and Bai made on the
 * server before, as one member's phone sees what another member's client does in it.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfGroupMembersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        MsgStorage.getInstance().delAll();
        SessionStorage.getInstance().delAll();
        com.tencent.gamehelper.storage.GameRoleShipStorage.getInstance().delAll();
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    /** The group made by ownerUser's role ownerRole with the other two roles; then the start, on the chat tab, the long connection open. */
    private long groupAndStart(String ownerUser, long ownerRole, String others) throws Exception {
        Backend.start(app);
        long groupId = new JSONObject(post("/game/buildselfgroup", "userId=" + ownerUser + "&roleId=" + ownerRole + "&gameId=20001&groupId=0&roleIds="
                + URLEncoder.encode("{\"1\":[" + others + "]}", "UTF-8"))).getJSONObject("data").getLong("groupId");
        NetResult.signIn();
        NetResult.bindMingsRole();
        Intent start = NetResult.startSignedIn();
        AccountMgr.getInstance().setCurrentGame(20001, false);
        MsgStorage.getInstance().delAll();
        SessionStorage.getInstance().delAll();
        screen = Robolectric.buildActivity(MainActivity.class, start).setup();
        main = screen.get();
        NetResult.stopRoomTickers(main);
        NetResult.tapTab(main, 1);
        if (!Backend.longConnection().users().contains("10001")) {
            Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        }
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        return groupId;
    }

    /** The message list's row of the group once its last message reads last. */
    private View groupRow(long groupId, String last) {
        View[] found = new View[1];
        NetResult.waitFor(() -> {
            ListView list = main.findViewById(R.id.chat_list_view);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                Session session = (Session) row.getTag(R.id.session);
                if (session != null && session.f_roleId == groupId && last.equals(((TextView) row.findViewById(R.id.share_tv_amount)).getText().toString())) found[0] = row;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Hong writes to the group; its row opens the chat, whose 设置 opens the group's settings once they count members members. */
    private ChatSettingActivity settingsFromTheRow(long groupId, int members) throws Exception {
        return settings(chatFromTheRow(groupId), members);
    }

    /** Hong writes to the group; its row opens the chat, once it is entered. */
    private ChatActivity chatFromTheRow(long groupId) throws Exception {
        post("/game/sendmessage", "userId=10002&fromRoleId=40001&groupId=" + groupId + "&message=" + URLEncoder.encode("开黑吗", "UTF-8"));
        groupRow(groupId, "开黑吗").performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
        NetResult.waitFor(() -> chat.findViewById(R.id.connecting).getVisibility() == View.GONE);
        return chat;
    }

    /** The group chat's 设置 opened, once its settings count members members (those stored on the phone). */
    private static ChatSettingActivity settings(ChatActivity chat, int members) {
        ChatSettingActivity[] settings = new ChatSettingActivity[1];
        NetResult.waitFor(() -> {
            chat.getSupportActionBar().getCustomView().findViewById(R.id.chat_action_set).performClick();
            settings[0] = Robolectric.buildActivity(ChatSettingActivity.class, nextStarted(ChatSettingActivity.class)).setup().get();
            return ("成员（" + members + "）").equals(((TextView) settings[0].findViewById(R.id.tv_member_count)).getText().toString());
        });
        return settings[0];
    }

    /**
     * Hong leaves Ming's group from her client: Ming's row of the group tells it, and the group's settings count the
     * two members left.
     */
    @Test
    public void memberWhoLeavesIsToldToTheOwner() throws Exception {
        long groupId = groupAndStart("10001", 30001L, "40001,40004");
        settingsFromTheRow(groupId, 3);
        post("/game/delselfgroup", "userId=10002&roleId=40001&groupId=" + groupId);
        groupRow(groupId, "Hong退出了群聊").performClick();
        settings(Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get(), 2);
    }

    /** In Hong's group, Ming's settings show the owner and the members, then an 邀请 cell that opens the invite screen for the group. */
    @Test
    public void membersGridEndsWithAnInviteCell() throws Exception {
        long groupId = groupAndStart("10002", 40001L, "30001,40004");
        ChatSettingActivity settings = settingsFromTheRow(groupId, 3);
        assertEquals("群主：小红", ((TextView) settings.findViewById(R.id.tv_owner)).getText().toString());
        GridView grid = settings.findViewById(R.id.gv_self_group);
        View invite = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.addMember);
        assertEquals("邀请", ((TextView) invite).getText().toString());
        invite.performClick();
        Intent inviting = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(groupId, inviting.getLongExtra("KEY_CHATTING_FRINED_ROLE_ID", 0));
    }

    /** In Hong's group, Ming's 退出群聊, confirmed, asks the server to take his role out, and Hong's client is told. */
    @Test
    public void memberWhoLeavesIsToldToTheOwnersClient() throws Exception {
        long groupId = groupAndStart("10002", 40001L, "30001,40004");
        java.io.BufferedReader hong = ChatServerJobsTest.connect("10002");
        ChatSettingActivity settings = settingsFromTheRow(groupId, 3);
        TextView quit = settings.findViewById(R.id.btn_quit);
        assertEquals("退出群聊", quit.getText().toString());
        quit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v4.app.DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialogFragment"))
                .getDialog().findViewById(R.id.right_btn).performClick();
        String request = sent("/game/delselfgroup");
        assertTrue(request, request.contains("groupId=" + groupId) && request.contains("roleId=30001"));
        JSONObject told = ChatServerJobsTest.relayed(hong);
        assertEquals(groupId + " quitGroup Ming退出了群聊", told.getLong("groupId") + " " + told.getString("type") + " " + told.getString("message"));
    }

    /** 置顶聊天 ticked in the group's settings puts its row first in the message list, still with its name and last message. */
    @Test
    public void pinnedGroupRowKeepsItsNameAndLastMessage() throws Exception {
        long groupId = groupAndStart("10001", 30001L, "40001,40004");
        ChatServerJobsTest.friendSends(10002, 40001, "在吗");
        settingsFromTheRow(groupId, 3).findViewById(R.id.cb_make_top).performClick();
        ChatServerJobsTest.friendSends(10004, 40004, "带我一个");
        NetResult.waitFor(() -> {
            ListView list = main.findViewById(R.id.chat_list_view);
            View first = list.getAdapter().getCount() < 3 ? null : list.getAdapter().getView(0, null, list);
            return first != null && ((Session) first.getTag(R.id.session)).f_roleId == groupId
                    && "Ming、Hong、Bai 开黑吗".equals(((TextView) first.findViewById(R.id.share_tv_name)).getText() + " "
                    + ((TextView) first.findViewById(R.id.share_tv_amount)).getText());
        });
    }

    /** In Ming's group with Hong, 邀请 → 小白 → 确定 asks the server to add Bai's role to the group, and Hong's client is told. */
    @Test
    public void invitedMemberIsToldToTheOtherMembers() throws Exception {
        long groupId = groupAndStart("10001", 30001L, "40001");
        java.io.BufferedReader hong = ChatServerJobsTest.connect("10002");
        // 好友 opened fetches the role's game friends, then back to 消息
        android.view.ViewGroup pages = (android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.tgt_message_indicator)).getChildAt(0);
        pages.getChildAt(2).performClick();
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, 40004L) != null);
        pages.getChildAt(0).performClick();
        ChatSettingActivity settings = settingsFromTheRow(groupId, 2);
        GridView grid = settings.findViewById(R.id.gv_self_group);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.addMember).performClick();
        InvokeGroupChatActivity invite = Robolectric.buildActivity(InvokeGroupChatActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        ListView friends = invite.findViewById(R.id.lv_friends);
        View[] bai = new View[1];
        NetResult.waitFor(() -> {
            for (int i = 0; i < friends.getAdapter().getCount(); i++) {
                Object item = friends.getAdapter().getItem(i);
                if (item instanceof com.tencent.gamehelper.model.Contact && ((com.tencent.gamehelper.model.Contact) item).f_roleId == 40004L) bai[0] = friends.getAdapter().getView(i, null, friends);
            }
            return bai[0] != null;
        });
        bai[0].performClick();
        invite.findViewById(R.id.funcation).performClick();
        NetResult.waitFor(invite::isFinishing);
        String request = Backend.server().getRequests().stream().filter(r -> r.startsWith("/game/buildselfgroup") && r.contains("groupId=" + groupId)).findFirst().get();
        assertTrue(request, request.contains("roleIds={\"1\":[40004]}"));
        JSONObject told = ChatServerJobsTest.relayed(hong);
        assertEquals(groupId + " newMember Ming邀请Bai加入了群聊", told.getLong("groupId") + " " + told.getString("type") + " " + told.getString("message"));
    }

    /** Hong's client makes a group with Ming and Bai while Ming's app is open: the group's row tells Ming he was invited. */
    @Test
    public void groupMadeWithTheRoleIsListedWithTheInvite() throws Exception {
        long groupId = groupAndStart("10002", 40001L, "40004");
        post("/game/buildselfgroup", "userId=10002&roleId=40001&gameId=20001&groupId=" + groupId + "&roleIds=" + URLEncoder.encode("{\"1\":[30001]}", "UTF-8"));
        groupRow(groupId, "Hong邀请Ming加入了群聊");
    }

    /** Ming's 退出群聊 in Hong's group, once the server has taken him out, closes the settings and the group's chat under them. */
    @Test
    public void leavingTheGroupClosesItsChat() throws Exception {
        long groupId = groupAndStart("10002", 40001L, "30001,40004");
        ChatActivity chat = chatFromTheRow(groupId);
        ChatSettingActivity settings = settings(chat, 3);
        settings.findViewById(R.id.btn_quit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v4.app.DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialogFragment"))
                .getDialog().findViewById(R.id.right_btn).performClick();
        NetResult.waitFor(settings::isFinishing);
        // the settings' result comes back to the chat that opened them
        Intent opened = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(opened, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(chat.isFinishing());
    }
}
