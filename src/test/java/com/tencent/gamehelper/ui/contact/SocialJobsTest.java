package com.tencent.gamehelper.ui.contact;

import static com.tencent.gamehelper.netscene.NetResult.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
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
import com.tencent.gamehelper.ui.signin.model.SignInInfo;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.PinnedHeaderListView;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.notification.RejectRecodActivity;
import com.tencent.notification.RejectedMessage;

import java.time.Duration;
import java.util.ArrayList;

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

    /** What a game menu button (type 10005) naming the screen opens through ActionRouter (see ContactTabTest). */
    private Intent routed(Class<?> screen, int gameId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionRouter.dispatch(host, GameStorage.getInstance().getItemByGameId(gameId),
                new ButtonInfo(new JSONObject().put("type", 10005).put("uri", screen.getName())));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void friendIsFoundByHelperIdButNotByNothing() throws Exception {
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class, routed(SearchFriendActivity.class, 20001)).setup().get();
        assertTrue(com.tencent.gamehelper.start.Screens.texts(search.getWindow().getDecorView()).contains("搜索"));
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
        // an id no user has is not found
        ((EditText) search.findViewById(R.id.app_id_edittext)).setText("99999");
        search.findViewById(R.id.add_friend_search_btn).performClick();
        NetResult.waitFor(() -> "没有查询到该助手ID信息".equals(ShadowToast.getTextOfLatestToast()));

        // by QQ number: Hong's opens Hong's page; a number nobody has is not found
        ((Spinner) search.findViewById(R.id.spinner)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) search.findViewById(R.id.app_id_edittext)).setText("5566778");
        search.findViewById(R.id.add_friend_search_btn).performClick();
        assertTrue(sent("/user/getuserbyuin").contains("uin=5566778"));
        NetResult.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(10002L, opened[0].getLongExtra("TO_USER_ID", 0));
        ((EditText) search.findViewById(R.id.app_id_edittext)).setText("999");
        search.findViewById(R.id.add_friend_search_btn).performClick();
        NetResult.waitFor(() -> "没有查询到该QQ号信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** The chat tab's search (SearchActivity.start, see ContactTabTest) asks once typing stops and lists the friend found; a box emptied in time asks nothing. */
    @Test
    public void searchAsksTheServerForWhatWasTypedAndListsTheFriend() {
        addFriend();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.start(host, 2);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        EditText box = search.findViewById(R.id.et_search);
        box.setText("Ho");
        box.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("", NetResult.request(Backend.server(), "/search/getresults"));
        box.setText("hong");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(sent("/search/getresults").contains("hong"));
        ListView results = search.findViewById(R.id.content_list_view);
        NetResult.waitFor(() -> results.getAdapter().getCount() > 1 && results.getAdapter().getItem(1) instanceof Contact);
        assertEquals(40001L, ((Contact) results.getAdapter().getItem(1)).f_roleId);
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

    /** Friend Hong (40001) of role 30001. */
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

    /** A menu button (type 10005) opens sign-in for the bound role: the current month with today marked; a missed day is signed on confirm; a game without a role gets the bind prompt. */
    @Test
    public void signInFromAMenuButtonSignsAMissedDay() throws Exception {
        ActivityController<SignInActivity> screen = Robolectric.buildActivity(SignInActivity.class, routed(SignInActivity.class, 20001)).setup();
        SignInActivity signIn = screen.get();
        assertTrue(sent("/game/getsignin").contains("30001"));
        GridView days = signIn.findViewById(R.id.calendar);
        // each refresh of the role popup's list loads the calendar again, its lists refilled on the network thread as the
        // grid is built: wait for a calendar whose missed days are laid in (retroactive)
        NetResult.waitFor(() -> {
            for (int i = 0; i < days.getAdapter().getCount(); i++) {
                if ("retroactive".equals(((SignInInfo) days.getAdapter().getItem(i)).getDate())) return true;
            }
            return false;
        });
        // the calendar runs from last month to the server's today, which waits to be signed
        java.time.LocalDate today = java.time.LocalDate.now();
        assertEquals(today.minusMonths(1).getMonthValue() + "月-" + today.getMonthValue() + "月", ((TextView) signIn.findViewById(R.id.months)).getText().toString());
        int at = 0;
        while (((SignInInfo) days.getAdapter().getItem(at)).getDay() != today.getDayOfMonth() || ((SignInInfo) days.getAdapter().getItem(at)).getState() != today.getMonthValue()) at++;
        assertEquals("have_not_sign_in", ((SignInInfo) days.getAdapter().getItem(at)).getDate());
        int missed = 0;
        while (!"retroactive".equals(((SignInInfo) days.getAdapter().getItem(missed)).getDate())) missed++;
        SignInInfo day = (SignInInfo) days.getAdapter().getItem(missed);
        java.time.LocalDate date = (day.getState() == today.getMonthValue() ? today : today.minusMonths(1)).withDayOfMonth(day.getDay());
        days.performItemClick(null, missed, missed);
        shadowOf(Looper.getMainLooper()).idle();
        ((CustomDialogFragment) signIn.getSupportFragmentManager().findFragmentByTag("retroactive_dialog")).getView().findViewById(R.id.right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(signIn.getSupportFragmentManager().findFragmentByTag("retroactive_dialog"));
        assertTrue(sent("/game/signin").contains("date=" + date));
        NetResult.waitFor(() -> "have_sign_in".equals(day.getDate()));
        screen.destroy(); // its role popup listens to role storage
        // opened again, the server's calendar has the day signed
        ActivityController<SignInActivity> again = Robolectric.buildActivity(SignInActivity.class, routed(SignInActivity.class, 20001)).setup();
        GridView signed = again.get().findViewById(R.id.calendar);
        int signedAt = missed;
        NetResult.waitFor(() -> signed.getAdapter().getCount() > signedAt && "have_sign_in".equals(((SignInInfo) signed.getAdapter().getItem(signedAt)).getDate()));
        again.destroy();

        assertEquals(RoleBindAlertActivity.class.getName(), routed(SignInActivity.class, 20002).getComponent().getClassName());
    }

    /** The device is at 22.54 N 113.94 E, with the location permission granted. */
    private void placeDevice() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(22.54);
        place.setLongitude(113.94);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(place);
    }

    /** The distance screen the app opens for the location message (as the chat's distance item views open it), once it has data. */
    private TextView openDistance(BaseActivity chat, MsgInfo message) {
        ChatDistanceActivity.checkLocationPermission(chat, new ChatDistanceActivity.PermissionCallback() {
            @Override public void onAllowed() {
                ChatDistanceActivity.openDistanceChat(chat, message, null);
            }

            @Override public void onDenied() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Intent[] opened = new Intent[1];
        NetResult.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        ChatDistanceActivity distance = Robolectric.buildActivity(ChatDistanceActivity.class, opened[0]).setup().get();
        return distance.findViewById(R.id.single_distance);
    }

    /**
     * The private chat's distance button (after the one-time ask to use the place) sends Ming's place to Hong; the
     * server's key comes back in the message, whose map shows Ming alone (0米), then Hong 1.1km away once Hong's
     * client has looked from 22.55 N, and 3 online once Gang's has looked too; a location message without a key opens nothing.
     */
    @Test
    public void locationMessageShowsTheDistanceOfWhoeverLooked() throws Exception {
        placeDevice();
        addFriend();
        ChatActivity.startChatByContact(Robolectric.buildActivity(Activity.class).setup().get(), com.tencent.gamehelper.manager.ContactManager.getInstance().getContact(40001L));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, NetResult.nextStarted(ChatActivity.class)).setup().get();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        chat.findViewById(R.id.function_distance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CustomDialogFragment) chat.getSupportFragmentManager().findFragmentByTag("nearby_permission_dialog")).getView().findViewById(R.id.right_btn).performClick();
        String request = sent("/game/sendmessage");
        assertTrue(request, request.contains("22.54") && request.contains("113.94") && request.contains("toRoleId=40001"));
        MsgInfo[] sent = new MsgInfo[1];
        NetResult.waitFor(() -> {
            for (MsgInfo m : com.tencent.gamehelper.storage.MsgStorage.getInstance().getSelectItemList("f_type = ?", new String[]{"8"}, null, null)) {
                if (m.f_emojiLinks.contains("key")) sent[0] = m;
            }
            return sent[0] != null;
        });
        String key = new JSONObject(new JSONArray(sent[0].f_emojiLinks).getJSONArray(0).getString(3)).getString("key");

        MsgInfo noKey = new MsgInfo();
        noKey.f_emojiLinks = new JSONArray().put(new JSONArray().put(8).put(0).put(2).put("{}")).toString();
        ChatDistanceActivity.openDistanceChat(chat, noKey, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        TextView alone = openDistance(chat, sent[0]);
        NetResult.waitFor(() -> "0米".contentEquals(alone.getText()));
        // Hong's client looks at the message from 22.55 N
        NetResult looked = new NetResult();
        com.tencent.gamehelper.netscene.GetGeoMapScene hong = new com.tencent.gamehelper.netscene.GetGeoMapScene("10002", key, 40001L, 113.94, 22.55);
        hong.setListener(looked);
        com.tencent.gamehelper.netscene.SceneCenter.getInstance().send(hong);
        looked.await(1);
        TextView withHong = openDistance(chat, sent[0]);
        NetResult.waitFor(() -> withHong.getText().toString().contains("1.1km"));
        // Gang (10003) looks too, from 22.56 N: the map counts all three as online
        NetResult third = new NetResult();
        com.tencent.gamehelper.netscene.GetGeoMapScene gang = new com.tencent.gamehelper.netscene.GetGeoMapScene("10003", key, 40002L, 113.94, 22.56);
        gang.setListener(third);
        com.tencent.gamehelper.netscene.SceneCenter.getInstance().send(gang);
        third.await(1);
        TextView online = openDistance(chat, sent[0]).getRootView().findViewById(R.id.onlinenum);
        NetResult.waitFor(() -> "3".contentEquals(online.getText()));
        assertTrue(NetResult.request(Backend.server(), "/user/getgeomap").contains("key=" + key));
    }

    /** The auxiliary screen's SMS-shield entry (startMessageRejectList) shows "nothing blocked" and 共累计0 first, then the message kept and 共累计1. */
    @Test
    public void rejectedMessagesAreListed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView rows = null;
        for (int kept = 0; kept < 2; kept++) {
            if (kept == 1) {
                RejectedMessage message = new RejectedMessage();
                message.f_phone_number = "10086";
                message.f_msg_str = "spam";
                message.f_msg_time = System.currentTimeMillis();
                RejectedMsgStorage.getInstance().add(message);
            }
            RejectRecodActivity.startMessageRejectList(host);
            RejectRecodActivity list = Robolectric.buildActivity(RejectRecodActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            ListView shown = rows = list.findViewById(R.id.pull_2_refresh);
            TextView total = list.findViewById(R.id.tv_reject_total);
            String counted = "共累计" + kept;
            NetResult.waitFor(() -> total.getText().toString().endsWith(counted));
            assertEquals(kept, shown.getAdapter().getCount());
            assertEquals(kept == 0 ? View.VISIBLE : View.GONE, list.findViewById(R.id.error_layout).getVisibility());
        }
        TextView memo = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_memo);
        assertEquals("spam", memo.getText().toString());
    }

    /** A menu button's uri opens the game's official accounts: unfollowed ones open their detail, followed ones their chat. */
    @Test
    public void officialAccountsOpenDetailOrChatByFollow() throws Exception {
        OfficialAccountsActivity accounts = Robolectric.buildActivity(OfficialAccountsActivity.class, routed(OfficialAccountsActivity.class, 20001)).setup().get();
        assertTrue(sent("/user/offaccs").contains("gameId=20001"));
        ListView list = accounts.findViewById(R.id.official_account_list);
        NetResult.waitFor(() -> list.getAdapter().getCount() == 2);
        Intent settings = null;
        for (int i = 0; i < 2; i++) {
            OfficialAccountsItem item = (OfficialAccountsItem) list.getAdapter().getItem(i);
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals((item.f_follow == 0 ? OfficialSettingActivity.class : ChatActivity.class).getName(), next.getComponent().getClassName());
            settings = item.f_follow == 0 ? next : settings;
        }
        // the unfollowed account's page offers 关注 only; following opens its chat, and the account list then has it followed
        OfficialSettingActivity page = Robolectric.buildActivity(OfficialSettingActivity.class, settings).setup().get();
        String shown = com.tencent.gamehelper.start.Screens.texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("关注") && !shown.contains("不再关注"));
        page.findViewById(R.id.bt_add_follow).performClick();
        assertTrue(sent("/user/setoffaccfollow").contains("follow=1"));
        NetResult.waitFor(page::isFinishing);
        assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        NetResult.waitFor(() -> com.tencent.gamehelper.storage.OfficialAccountsStorage.getInstance()
                .getSelectItemList("f_accountId = ?", new String[]{"60001"}).get(0).f_follow == 1);
    }

    /** With no game chosen (none of the stored games is current), an unfollowed account's page opens on its stored row. */
    @Test
    public void officialAccountPageOpensWithNoCurrentGame() throws Exception {
        Robolectric.buildActivity(OfficialAccountsActivity.class, routed(OfficialAccountsActivity.class, 20001)).setup();
        NetResult.waitFor(() -> com.tencent.gamehelper.storage.OfficialAccountsStorage.getInstance()
                .getSelectItemList("f_accountId = ?", new String[]{"60001"}).size() == 1);
        AccountMgr.getInstance().setCurrentGame(0, false);
        Intent intent = new Intent(app, OfficialSettingActivity.class).putExtra("accountId", 60001);
        OfficialSettingActivity page = Robolectric.buildActivity(OfficialSettingActivity.class, intent).setup().get();
        String shown = com.tencent.gamehelper.start.Screens.texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("王者营地") && shown.contains("关注") && !shown.contains("不再关注"));
    }

    /** An official account's message switches (its page's 消息设置): one turned off stays off when the screen is opened again. */
    @Test
    public void officialMessageSwitchStaysOffOnReopening() throws Exception {
        Robolectric.buildActivity(OfficialAccountsActivity.class, routed(OfficialAccountsActivity.class, 20001)).setup();
        NetResult.waitFor(() -> com.tencent.gamehelper.storage.OfficialAccountsStorage.getInstance()
                .getSelectItemList("f_accountId = ?", new String[]{"60001"}).size() == 1);
        Intent intent = new Intent(app, com.tencent.gamehelper.ui.chat.OfficialSwitchSettingActivity.class).putExtra("accountId", 60001);
        android.widget.LinearLayout rows = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.OfficialSwitchSettingActivity.class, intent)
                .setup().get().findViewById(R.id.ll_container);
        NetResult.waitFor(() -> rows.getChildCount() == 2);
        android.widget.CheckBox news = rows.getChildAt(0).findViewById(R.id.item_switch);
        assertTrue(news.isChecked());
        news.performClick();
        String set = sent("/user/setoffacc");
        assertTrue(set, set.contains("messageType=news") && set.contains("notify=0"));

        android.widget.LinearLayout again = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.OfficialSwitchSettingActivity.class, intent)
                .setup().get().findViewById(R.id.ll_container);
        NetResult.waitFor(() -> again.getChildCount() == 2 && !((android.widget.CheckBox) again.getChildAt(0).findViewById(R.id.item_switch)).isChecked());
        assertTrue(((android.widget.CheckBox) again.getChildAt(1).findViewById(R.id.item_switch)).isChecked());
    }

    /**
     * With location on, nearby uploads the device's place and lists the people who shared a place near it (PinnedHeaderListView,
     * its pinned header off); a row opens that person's home page; clearing the place asks the server to forget it.
     */
    @Test
    public void nearbyUploadsThePlaceAndClearsIt() throws Exception {
        AppContact me = AppContactManager.getInstance().getMySelfContact();
        me.f_location = 1;
        AppContactStorage.getInstance().addOrUpdate(me, false);
        ContactTabTest.othersShareTheirPlaces(22.54, 113.94);
        // on since an earlier visit, which posted the place the server keeps
        NetResult kept = new NetResult();
        com.tencent.gamehelper.netscene.AddLocationNetScene earlier = new com.tencent.gamehelper.netscene.AddLocationNetScene(22.54, 113.94);
        earlier.setListener(kept);
        com.tencent.gamehelper.netscene.SceneCenter.getInstance().send(earlier);
        kept.await(1);
        placeDevice();
        NearbyContactActivity nearby = Robolectric.buildActivity(NearbyContactActivity.class, routed(NearbyContactActivity.class, 20001)).setup().get();
        NetResult.waitFor(() -> Backend.server().getRequests().stream().filter(r -> r.startsWith("/user/addlocation")
                && r.contains("userId=10001") && r.contains("latitude=22.54") && r.contains("longitude=113.94")).count() == 2);
        assertTrue(sent("/user/getnearby").contains("gameId=20001"));
        PinnedHeaderListView people = nearby.findViewById(R.id.contact_target_single_list);
        NetResult.waitFor(() -> people.getAdapter().getCount() == 2);
        assertEquals("小白", ((AppContact) people.getAdapter().getItem(0)).f_nickname);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String rows = com.tencent.gamehelper.start.Screens.texts(people);
        assertTrue(rows, rows.contains("小红") && rows.contains("1.1km") && !rows.contains("关注"));
        assertFalse(people.isPinnedHeaderShown()); // the screen turns the pinned header off (setShowHeader(false))
        people.performItemClick(people.getChildAt(1), 1, 1);
        assertEquals(10002L, shadowOf(app).getNextStartedActivity().getLongExtra("TO_USER_ID", 0));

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

    /**
     * The battle screen's picture share (launchWithBitmap) saves the picture; no picture opens nothing. Its 好友 item
     * (ShareToFriendsActivity) closes while the role has no contacts, then sends the file to the friend picked; WeChat gets the file.
     */
    @Test
    public void pictureShareSendsTheSavedFileToAFriendAndWeChat() {
        // the role starts with no contacts (the stored data outlives other tests)
        RoleFriendShipStorage.getInstance().delAll();
        com.tencent.gamehelper.storage.AppFriendShipStorage.getInstance().delAll(); // nor app friends (friend rows carry their main role)
        com.tencent.gamehelper.storage.GameRoleShipStorage.getInstance().delAll(); // nor self groups
        com.tencent.gamehelper.storage.MsgStorage.getInstance().delAll(); // nor recent chats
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
        for (int i = 0; i < 2; i++) {
            types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1); // 8, 5 (friends), then 1 (WeChat)
            ShareToFriendsActivity toFriends = Robolectric.buildActivity(ShareToFriendsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            if (i == 0) {
                assertTrue(toFriends.isFinishing());
                assertEquals(share.getString(R.string.share_no_contact), ShadowToast.getTextOfLatestToast());
                addFriend();
                continue;
            }
            ListView friends = toFriends.findViewById(R.id.share_lv_friends);
            for (int row = 0; row < friends.getAdapter().getCount(); row++) {
                View view = friends.getAdapter().getView(row, null, friends);
                if (view.getTag() instanceof Contact && ((Contact) view.getTag()).f_roleId == 40001L) {
                    friends.performItemClick(view, row, row);
                }
            }
            Intent[] chat = new Intent[1];
            NetResult.waitFor(() -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(file, chat[0].getBundleExtra("KEY_SHARE_BUNDLE").getString("KEY_SHARE_IMG_URL"));
        }
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
        assertTrue(sentToWeChat().getExtras().toString().contains(file));
    }
}
