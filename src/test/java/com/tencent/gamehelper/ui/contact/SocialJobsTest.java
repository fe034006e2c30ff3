package com.tencent.gamehelper.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RejectedMsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.distance.ChatDistanceActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.ui.search.SearchActivity;
import com.tencent.gamehelper.ui.share.ShareToFriendsActivity;
import com.tencent.gamehelper.ui.signin.SignInActivity;
import com.tencent.notification.RejectRecodActivity;
import com.tencent.notification.RejectedMessage;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The social jobs as the app opens them, with the backend stand-in behind them. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start(app);
        NetResult.signIn();
        StorageManager.getInstance().initManual("10001");
        for (int id : new int[]{20001, 20002}) {
            GameItem game = new GameItem();
            game.f_gameId = id;
            game.f_role = true;
            game.f_param = "{}";
            game.f_gameName = "王者荣耀";
            GameStorage.getInstance().addOrUpdate(game, false);
        }
        Role role = new Role();
        role.f_roleId = 30001L;
        role.f_gameId = 20001;
        role.f_main = true;
        role.f_common = 1;
        RoleStorage.getInstance().addOrUpdate(role, false);
        AccountMgr.getInstance().setCurrentGame(20001, false);
        AccountMgr.getInstance().setCurrentRole(role);
        AppContact me = new AppContact();
        me.f_userId = 10001L;
        AppContactStorage.getInstance().addOrUpdate(me, false);
    }

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private static String sent(String path) {
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), path).isEmpty());
        return NetResult.request(Backend.server(), path);
    }

    @Test
    public void friendIsFoundByHelperIdButNotByNothing() {
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        search.findViewById(R.id.add_friend_search_btn).performClick();
        assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());

        ((Spinner) search.findViewById(R.id.spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) search.findViewById(R.id.app_id_edittext)).setText("10002");
        search.findViewById(R.id.add_friend_search_btn).performClick();
        assertTrue(sent("/user/getuserinfo").contains("10002"));
        Intent[] opened = new Intent[1];
        NetResult.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(HomePageActivity.class.getName(), opened[0].getComponent().getClassName());
    }

    /** The chat-room grid of a category pairs the server's rooms two a row; a tapped room opens its chat. */
    @Test
    public void chatRoomGridPairsRoomsAndOpensTheOneTapped() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatRoomActivity.start(host, 5L, "Rooms");
        ChatRoomActivity rooms = Robolectric.buildActivity(ChatRoomActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(sent("/game/getnextgradegroups").contains("30001"));
        ListView list = rooms.findViewById(R.id.chat_room_list_view);
        NetResult.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        View right = row.findViewById(R.id.right_chat_room_layout);
        assertEquals("峡谷二号", ((TextView) right.findViewById(R.id.simple_chat_room_name)).getText().toString());
        right.performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("GAME_CHAT_SCENES", chat.getStringExtra("KEY_CHAT_SCENES"));
        assertEquals(50012L, chat.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));
    }

    /** The chat tab's search (SearchActivity.start from the message screen) asks once typing stops. */
    @Test
    public void searchAsksTheServerForWhatWasTyped() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.start(host, 2);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("Hong");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(sent("/search/getresults").contains("Hong"));
    }

    /** Sharing lists the role's friends; the friend picked gets the shared item in a chat. */
    @Test
    public void shareGoesToTheFriendPickedAndNeedsFriends() {
        Contact friend = new Contact();
        friend.f_roleId = 40001L;
        friend.f_gameId = 20001;
        friend.f_roleName = "Hong";
        ContactStorage.getInstance().addOrUpdate(friend, false);
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_belongToRoleId = 30001L;
        ship.f_roleId = 40001L;
        RoleFriendShipStorage.getInstance().addOrUpdate(ship, false);
        Bundle item = new Bundle();
        item.putString("title", "news");
        Intent intent = new Intent(app, ShareToFriendsActivity.class).putExtra("KEY_SHARE_BUNDLE", item);
        ShareToFriendsActivity share = Robolectric.buildActivity(ShareToFriendsActivity.class, intent).setup().get();
        ListView friends = share.findViewById(R.id.share_lv_friends);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            if (row.getTag() instanceof Contact && ((Contact) row.getTag()).f_roleId == 40001L) {
                friends.performItemClick(row, i, i);
            }
        }
        Intent[] chat = new Intent[1];
        NetResult.waitFor(() -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("news", chat[0].getBundleExtra("KEY_SHARE_BUNDLE").getString("title"));

        Role lonely = new Role();
        lonely.f_roleId = 39001L;
        lonely.f_gameId = 20001;
        RoleStorage.getInstance().addOrUpdate(lonely, false);
        share = Robolectric.buildActivity(ShareToFriendsActivity.class, new Intent(app, ShareToFriendsActivity.class).putExtra("SHARE_ROLEID", 39001L)).setup().get();
        assertTrue(share.isFinishing());
        assertEquals(share.getString(R.string.share_no_contact), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInLoadsTheRoleAndAsksForOneWithout() {
        Robolectric.buildActivity(SignInActivity.class).setup().destroy();
        assertTrue(sent("/game/getsignin").contains("30001"));

        AccountMgr.getInstance().setCurrentGame(20002, false);
        Robolectric.buildActivity(SignInActivity.class).setup().destroy();
        assertEquals("请先绑定角色", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void distanceAsksForTheMapAtTheGivenPlace() {
        Intent intent = new Intent(app, ChatDistanceActivity.class).putExtra("KEY_USERID", "10001")
                .putExtra("KEY_ROLEID", 30001L).putExtra("KEY_LONGITUDE", 113.94).putExtra("KEY_LATITUDE", 22.54);
        ChatDistanceActivity distance = Robolectric.buildActivity(ChatDistanceActivity.class, intent).setup().get();
        String request = sent("/user/getgeomap");
        assertTrue(request, request.contains("113.94") && request.contains("22.54"));
        TextView shown = distance.findViewById(R.id.single_distance);
        NetResult.waitFor(() -> shown.getText().toString().contains("1.2km"));
    }

    @Test
    public void rejectedMessagesAreListed() {
        RejectedMessage message = new RejectedMessage();
        message.f_phone_number = "10086";
        message.f_msg_str = "spam";
        message.f_msg_time = System.currentTimeMillis();
        RejectedMsgStorage.getInstance().add(message);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RejectRecodActivity.startMessageRejectList(host);
        RejectRecodActivity list = Robolectric.buildActivity(RejectRecodActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.pull_2_refresh);
        NetResult.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        TextView memo = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_memo);
        assertEquals("spam", memo.getText().toString());
    }
}
