package com.tencent.gamehelper.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.OfficialAccountsItem;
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
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.OfficialSettingActivity;
import com.tencent.gamehelper.ui.chat.RoleAttributeActivity;
import com.tencent.gamehelper.ui.distance.ChatDistanceActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.ui.search.ChildSearchActivity;
import com.tencent.gamehelper.ui.search.SearchActivity;
import com.tencent.gamehelper.ui.share.ImageShareActivity;
import com.tencent.gamehelper.ui.share.ShareActivity;
import com.tencent.gamehelper.ui.share.ShareManager;
import com.tencent.gamehelper.ui.share.ShareProps;
import com.tencent.gamehelper.ui.share.ShareToFriendsActivity;
import com.tencent.gamehelper.ui.signin.SignInActivity;
import com.tencent.notification.RejectRecodActivity;
import com.tencent.notification.RejectedMessage;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The social jobs as the app opens them, with the backend stand-in behind them. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the share SDK handles are made once a process; here each test has its own application
        java.lang.reflect.Field share = ShareManager.class.getDeclaredField("instance");
        share.setAccessible(true);
        share.set(null, null);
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

    /** A result column's "more" opens ChildSearchActivity with the typed key: it asks for that type only; no type opens nothing. */
    @Test
    public void childSearchAsksForOneTypeWithTheKey() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChildSearchActivity.start(host, null, "搜索玩家", "Hong");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        ChildSearchActivity.start(host, "stranger", "搜索玩家", "Hong");
        ChildSearchActivity child = Robolectric.buildActivity(ChildSearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        String request = sent("/search/getresultbytype");
        assertTrue(request, request.contains("Hong") && request.contains("stranger"));
        child.findViewById(R.id.iv_child_clean).performClick();
        assertEquals("", ((EditText) child.findViewById(R.id.et_child_search)).getText().toString());
    }

    /** Sharing lists the role's friends; the friend picked gets the shared item in a chat. */
    private static void addFriend() {
        Contact friend = new Contact();
        friend.f_roleId = 40001L;
        friend.f_gameId = 20001;
        friend.f_roleName = "Hong";
        ContactStorage.getInstance().addOrUpdate(friend, false);
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_belongToRoleId = 30001L;
        ship.f_roleId = 40001L;
        RoleFriendShipStorage.getInstance().addOrUpdate(ship, false);
    }

    /** The chat tab's friends page (FriendContactFragment.newInstance) lists the role's game friends; a tap opens the friend's role screen. */
    @Test
    public void friendsPageListsGameFriendsAndOpensOne() {
        addFriend();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FriendContactFragment.newInstance(new Handler(Looper.getMainLooper()), null)).commitNow();
        ExpandableListView list = host.findViewById(R.id.contact_target_single_list);
        FriendContactFragment.FriendListAdapter friends = (FriendContactFragment.FriendListAdapter) list.getExpandableListAdapter();
        int[] at = {-1};
        NetResult.waitFor(() -> {
            for (int g = 0; g < friends.getGroupCount() && at[0] < 0; g++) {
                if (friends.getChildrenCount(g) > 0 && friends.getChildItem(g, 0) instanceof Contact) at[0] = g;
            }
            return at[0] >= 0;
        });
        assertEquals("Hong", ((Contact) friends.getChildItem(at[0], 0)).f_roleName);
        list.expandGroup(at[0]);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], 0));
        list.performItemClick(null, flat, 0);
        assertEquals(RoleAttributeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareGoesToTheFriendPickedAndNeedsFriends() {
        addFriend();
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

    /** A menu button's uri opens the game's official accounts: unfollowed ones open their detail, followed ones their chat. */
    @Test
    public void officialAccountsOpenDetailOrChatByFollow() {
        OfficialAccountsActivity accounts = Robolectric.buildActivity(OfficialAccountsActivity.class).setup().get();
        assertTrue(sent("/user/offaccs").contains("gameId=20001"));
        ListView list = accounts.findViewById(R.id.official_account_list);
        NetResult.waitFor(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            OfficialAccountsItem item = (OfficialAccountsItem) list.getAdapter().getItem(i);
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            assertEquals((item.f_follow == 0 ? OfficialSettingActivity.class : ChatActivity.class).getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** With location on, nearby uploads the device's place and asks for people near it; clearing it asks the server to forget it. */
    @Test
    public void nearbyUploadsThePlaceAndClearsIt() {
        AppContact me = AppContactManager.getInstance().getMySelfContact();
        me.f_location = 1;
        AppContactStorage.getInstance().addOrUpdate(me, false);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(22.54);
        place.setLongitude(113.94);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(place);
        NearbyContactActivity nearby = Robolectric.buildActivity(NearbyContactActivity.class).setup().get();
        String upload = sent("/user/addlocation");
        assertTrue(upload, upload.contains("22.54") && upload.contains("113.94"));
        assertTrue(sent("/user/getnearby").contains("gameId=20001"));

        nearby.getSupportActionBar().getCustomView().findViewById(R.id.clear_location).performClick();
        sent("/user/dellocation");
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.nearby_view).getVisibility());
    }

    private Intent sentToWeChat() {
        Intent[] sent = new Intent[1];
        NetResult.waitFor(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null && "com.tencent.mm".equals(sent[0].getPackage()));
        return sent[0];
    }

    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** A news item's share (ShareActivity.start) offers WeChat: refused while it is not installed, then the link goes to it. */
    @Test
    public void linkShareGoesToWeChatOnceInstalled() {
        ShareProps props = new ShareProps();
        props.setContent(new int[]{1}, "峡谷战报", "今晚开黑", "http://127.0.0.1/news?id=7", new ArrayList<>(), new Bundle());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            ShareActivity.start(host, props, 0);
            Robolectric.buildActivity(ShareActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            GridView types = ShadowDialog.getLatestDialog().findViewById(R.id.tgt_share_gridview);
            types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
            if (i == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(app.getString(R.string.share_no_wechat), ShadowToast.getTextOfLatestToast());
                installWeChat();
            }
        }
        assertTrue(sentToWeChat().getExtras().toString().contains("news?id=7"));
    }

    /** The battle screen's picture share (launchWithBitmap) saves the picture and sends its file to WeChat; no picture opens nothing. */
    @Test
    public void pictureShareSendsTheSavedFile() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageShareActivity.launchWithBitmap(host, "我的战绩", null);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        ImageShareActivity.launchWithBitmap(host, "我的战绩", Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        Intent opened = shadowOf(app).getNextStartedActivity();
        String file = opened.getStringExtra("IMG_FILE_PATH_DATA");
        assertTrue(file, new java.io.File(file).length() > 0);
        installWeChat();
        ImageShareActivity share = Robolectric.buildActivity(ImageShareActivity.class, opened).setup().get();
        GridView types = share.findViewById(R.id.share_grid);
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2); // 8, 5, then 1: WeChat
        assertTrue(sentToWeChat().getExtras().toString().contains(file));
    }
}
