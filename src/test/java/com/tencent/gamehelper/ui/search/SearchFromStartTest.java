package com.tencent.gamehelper.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.ui.session.sysmsg.MessageTypeActivity;
import com.tencent.gamehelper.ui.session.sysmsg.AddFriendActivity;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.chat.ChatServerJobsTest;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The 聊天 tab's 搜索 (SearchActivity) from the start. */
@RunWith(RobolectricTestRunner.class)
public class SearchFromStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        Backend.stop();
    }

    /** The start as Ming (role 30001 of game 20001) on the 聊天 tab, whose 搜索 is opened. */
    private SearchActivity openSearch() throws Exception {
        Backend.start(app);
        NetResult.signIn();
        NetResult.bindMingsRole();
        return openSearch(NetResult.startSignedIn());
    }

    /** The 聊天 tab's 搜索 of the main screen start opens. */
    private SearchActivity openSearch(Intent start) throws Exception {
        return openSearch(start, false);
    }

    /** As openSearch(start), once the tab's 好友 page has listed the role's game friends when friendsFirst. */
    private SearchActivity openSearch(Intent start, boolean friendsFirst) throws Exception {
        AccountMgr.getInstance().setCurrentGame(20001, false);
        GameItem game = GameStorage.getInstance().getItemByGameId(20001);
        game.f_parentContactOrder = "[{\"id\": \"message\", \"name\": \"消息\"}, {\"id\": \"chat\", \"name\": \"聊天室\"}, {\"id\": \"friend\", \"name\": \"好友\"}]";
        GameStorage.getInstance().addOrUpdate(game, false);
        screen = Robolectric.buildActivity(MainActivity.class, start).setup();
        NetResult.stopRoomTickers(screen.get());
        NetResult.tapTab(screen.get(), 1);
        shadowOf(Looper.getMainLooper()).idle();
        if (friendsFirst) {
            ((ViewGroup) ((ViewGroup) screen.get().findViewById(R.id.tgt_message_indicator)).getChildAt(0)).getChildAt(2).performClick();
            NetResult.waitFor(() -> RoleFriendShipManager.getInstance().getShipByRoleContact(30001L, 40001L) != null);
        }
        screen.get().findViewById(R.id.message_iv_search).performClick();
        return Robolectric.buildActivity(SearchActivity.class, NetResult.nextStarted(SearchActivity.class)).setup().get();
    }

    /** Types key and waits, past the typing pause, for the answer to it to be shown. */
    private static void type(SearchActivity search, String key) {
        ((EditText) search.findViewById(R.id.et_search)).setText(key);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        NetResult.waitFor(() -> Backend.server().getRequests().toString().contains("keyword=" + key));
        ListView results = search.findViewById(R.id.content_list_view);
        NetResult.waitFor(() -> results.isShown() || Screens.texts(search.getWindow().getDecorView()).contains("换个关键字试试"));
    }

    /**
     * Users are found by their role's name: 搜索 lists 小白 (Bai) and 小红 (Hong) under 用户 as typed, 小白 online while his
     * client is connected, and 小白's row opens his page; a name no role has shows the other-key tip.
     */
    @Test
    public void searchFindsUsersByNameAndOpensTheirPage() throws Exception {
        SearchActivity search = openSearch();
        type(search, "zzz");
        NetResult.waitFor(() -> Screens.texts(search.getWindow().getDecorView()).contains("换个关键字试试"));
        ListView results = search.findViewById(R.id.content_list_view);
        type(search, "Hong");
        NetResult.waitFor(() -> results.isShown() && Screens.texts(results).contains("小红"));
        java.io.BufferedReader bai = ChatServerJobsTest.connect("10004");
        type(search, "Bai");
        NetResult.waitFor(() -> results.isShown() && Screens.texts(results).contains("用户") && Screens.texts(results).contains("小白"));
        for (int i = 0; i < results.getChildCount(); i++) {
            if (Screens.texts(results.getChildAt(i)).contains("小白")) {
                // his client is connected: his row is online
                assertTrue(Screens.texts(results.getChildAt(i)), Screens.texts(results.getChildAt(i)).contains("助手在线"));
                results.getChildAt(i).findViewById(R.id.custom_view).performClick();
            }
        }
        bai.close();
        Intent page = NetResult.nextStarted(HomePageActivity.class);
        assertEquals(10004L, page.getLongExtra("TO_USER_ID", 0));
        assertEquals(40004L, page.getLongExtra("roleId", 0));
    }

    /** A key typed on while the answer to the one sent is on its way is searched too: its results show, not the first key's. */
    @Test
    public void keyTypedOnWhileAnsweringIsSearchedToo() throws Exception {
        SearchActivity search = openSearch();
        EditText box = search.findViewById(R.id.et_search);
        // a slow network: the stand-in answers Hong only once Bai has been typed and the typing pause has passed
        synchronized (Backend.server()) {
            box.setText("Hong");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            box.setText("Bai");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        NetResult.waitFor(() -> Backend.server().getRequests().toString().contains("keyword=Bai"));
        ListView results = search.findViewById(R.id.content_list_view);
        NetResult.waitFor(() -> results.isShown() && Screens.texts(results).contains("小白"));
        assertTrue(Backend.server().getRequests().toString().contains("keyword=Hong"));
        assertTrue(!Screens.texts(results).contains("小红"));
    }

    /**
     * 小红, Ming's game friend, found by 搜索 is listed once, under 好友/群, though the server's 用户 column names her
     * too; her row's 聊天 opens the chat with her role.
     */
    @Test
    public void friendFoundBySearchIsListedOnceAndItsChatOpens() throws Exception {
        Backend.start(app);
        NetResult.signIn();
        NetResult.bindMingsRole();
        SearchActivity search = openSearch(NetResult.startSignedIn(), true);
        type(search, "hong");
        ListView results = search.findViewById(R.id.content_list_view);
        NetResult.waitFor(() -> results.isShown() && Screens.texts(results).contains("小红"));
        String listed = Screens.texts(results);
        assertTrue(listed, listed.startsWith("好友/群\n") && listed.indexOf("小红") == listed.lastIndexOf("小红") && !listed.contains("用户"));
        for (int i = 0; i < results.getChildCount(); i++) {
            if (Screens.texts(results.getChildAt(i)).contains("小红")) results.getChildAt(i).findViewById(R.id.bt_chat).performClick();
        }
        Intent chat = NetResult.nextStarted(com.tencent.gamehelper.ui.chat.ChatActivity.class);
        assertEquals(40001L, chat.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));
        assertEquals(30001L, chat.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", 0));
    }

    /**
     * Qian, the role 星河 (QQ 52077) bound on his own phone, is found by 搜索 under 用户 with his nickname, and its row
     * opens his page; after 加好友 there, the next search lists him once, under 好友/群.
     */
    @Test
    public void roleBoundInTheAppIsFoundWithItsUserAndHeIsListedOnceAsAFriend() throws Exception {
        Backend.start(app);
        String him = new org.json.JSONObject(ChatServerJobsTest.post("/user/login", "uin=52077&nickname=星河Qian")).getJSONObject("data").getString("userId");
        ChatServerJobsTest.post("/game/setroleadd", "userId=" + him + "&gameId=20001&uin=52077&roleId=40077&add=1");
        NetResult.signIn();
        NetResult.bindMingsRole();
        SearchActivity search = openSearch(NetResult.startSignedIn());
        type(search, "Qian");
        ListView results = search.findViewById(R.id.content_list_view);
        NetResult.waitFor(() -> results.isShown() && Screens.texts(results).contains("用户"));
        assertTrue(Screens.texts(results), Screens.texts(results).contains("星河Qian"));
        for (int i = 0; i < results.getChildCount(); i++) {
            if (Screens.texts(results.getChildAt(i)).contains("星河")) results.getChildAt(i).findViewById(R.id.custom_view).performClick();
        }
        Intent opened = NetResult.nextStarted(HomePageActivity.class);
        assertEquals(Long.parseLong(him), opened.getLongExtra("TO_USER_ID", 0));
        assertEquals(40077L, opened.getLongExtra("roleId", 0));
        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, opened).setup().get();
        shown(page, "加好友").performClick();
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.AppContactManager.getInstance().getAppFriendsByUserId(10001L, "星河").size() == 1);
        type(search, "qian");
        NetResult.waitFor(() -> results.isShown() && Screens.texts(results).contains("星河"));
        String listed = Screens.texts(results);
        assertTrue(listed, listed.startsWith("好友/群\n") && listed.indexOf("星河") == listed.lastIndexOf("星河") && !listed.contains("用户"));
    }

    /**
     * 小白's page (found by 搜索) lists his battles: his lost 1002 opens its detail, whose 数据 tab shows each player's
     * damage dealt to heroes, total output and damage taken a minute.
     */
    @Test
    public void battleOfAUserFoundBySearchShowsItsPlayersData() throws Exception {
        SearchActivity search = openSearch();
        type(search, "Bai");
        ListView results = search.findViewById(R.id.content_list_view);
        NetResult.waitFor(() -> results.isShown() && Screens.texts(results).contains("小白"));
        for (int i = 0; i < results.getChildCount(); i++) {
            if (Screens.texts(results.getChildAt(i)).contains("小白")) results.getChildAt(i).findViewById(R.id.custom_view).performClick();
        }
        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, NetResult.nextStarted(HomePageActivity.class)).setup().get();
        ListView battles = page.findViewById(R.id.home_page_listview);
        int[] lost = {-1};
        NetResult.waitFor(() -> {
            for (int i = 0; battles.getAdapter() != null && i < battles.getAdapter().getCount(); i++) {
                Object row = battles.getAdapter().getItem(i);
                if (row instanceof HomePagePlayGameInfo && ((HomePagePlayGameInfo) row).gameSeq == 1002) lost[0] = i;
            }
            return lost[0] >= 0;
        });
        battles.performItemClick(null, lost[0], 0);
        Intent opened = NetResult.nextStarted(com.tencent.gamehelper.ui.smoba.BattleDetailActivity.class);
        assertEquals(1002, opened.getIntExtra("GAMESEQ_DATA", 0));
        com.tencent.gamehelper.ui.smoba.BattleDetailActivity detail = Robolectric.buildActivity(
                com.tencent.gamehelper.ui.smoba.BattleDetailActivity.class, opened).setup().get();
        ((View) shown(detail, "数据").getParent()).performClick();
        android.support.v4.view.ViewPager pages = detail.findViewById(R.id.viewpager);
        assertEquals(1, pages.getCurrentItem());
        // the page's rows, as it scrolls in: Bai's output, damage to heroes and damage taken a minute 1800, 900, 2600 (all
        // of his camp's); Hong's 3400, 2100, 1500
        StringBuilder rows = new StringBuilder();
        NetResult.waitFor(() -> {
            rows.setLength(0);
            for (android.support.v4.app.Fragment shownPage : detail.getSupportFragmentManager().getFragments()) {
                ListView list = shownPage.getView() == null ? null : shownPage.getView().findViewById(R.id.listView);
                for (int i = 0; shownPage instanceof com.tencent.gamehelper.ui.smoba.SmobaPeformanceFragment && list != null
                        && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    texts(list.getAdapter().getView(i, null, list), rows);
                }
            }
            return rows.toString().contains("Bai\n1800\n100%\n900\n100%\n2600\n100%\n") && rows.toString().contains("Hong\n3400\n100%\n2100\n100%\n1500\n100%\n");
        });
    }

    /** The texts of view's text views, one a line, shown or not. */
    private static void texts(View view, StringBuilder into) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) into.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
    }

    /** The shown text view of screen reading text, once there. */
    private static View shown(android.app.Activity screen, String text) {
        View[] found = new View[1];
        NetResult.waitFor(() -> (found[0] = shown(screen.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    private static View shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * 小红 finds 小白 by 搜索 and opens his page: 加好友 adds him, and 加游戏好友 then asks his role to be her role's game
     * friend; 小白, at his next start, sees the request and accepts it, and both roles are game friends.
     */
    @Test
    public void userFoundBySearchIsAskedToBeAGameFriendAndAccepts() throws Exception {
        Backend.start(app);
        // her role, bound on the server from her own phone before
        ChatServerJobsTest.post("/game/setroleadd", "userId=10002&gameId=20001&uin=5566778&roleId=40001&add=1");
        SearchActivity search = openSearch(NetResult.startHongSignedIn());
        type(search, "Bai");
        ListView results = search.findViewById(R.id.content_list_view);
        NetResult.waitFor(() -> results.isShown() && Screens.texts(results).contains("小白"));
        for (int i = 0; i < results.getChildCount(); i++) {
            if (Screens.texts(results.getChildAt(i)).contains("小白")) results.getChildAt(i).findViewById(R.id.custom_view).performClick();
        }
        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, NetResult.nextStarted(HomePageActivity.class)).setup().get();
        shown(page, "加好友").performClick();
        assertTrue(NetResult.sent("/user/addfriend").contains("friendUserId=10004"));
        shown(page, "加游戏好友").performClick();
        String asked = NetResult.sent("/game/sendproposefriend");
        assertTrue(asked, asked.contains("proposerRoleId=40001") && asked.contains("respondentRoleId=40004"));
        screen.pause().stop().destroy();

        // 小白's start, his role bound on the server from his phone before: 消息's system messages list her request
        ChatServerJobsTest.post("/game/setroleadd", "userId=10004&gameId=20001&uin=10004&roleId=40004&add=1");
        com.tencent.gamehelper.storage.StorageManager.getInstance().initManual("10004");
        AppContact him = new AppContact();
        him.f_userId = 10004L;
        him.f_nickname = "小白";
        AppContactStorage.getInstance().addOrUpdate(him, false);
        Intent start = NetResult.startSignedIn("10004");
        AccountMgr.getInstance().setCurrentGame(20001, false);
        screen = Robolectric.buildActivity(MainActivity.class, start).setup();
        NetResult.stopRoomTickers(screen.get());
        NetResult.tapTab(screen.get(), 1);
        View[] system = new View[1];
        NetResult.waitFor(() -> {
            ListView sessions = screen.get().findViewById(R.id.chat_list_view);
            for (int i = 0; sessions != null && sessions.getAdapter() != null && i < sessions.getAdapter().getCount(); i++) {
                View row = sessions.getAdapter().getView(i, null, sessions);
                if (row.getTag(R.id.session) != null && ((Session) row.getTag(R.id.session)).f_sessionType == 2) system[0] = row;
            }
            return system[0] != null;
        });
        system[0].performClick();
        ListView kinds = Robolectric.buildActivity(MessageTypeActivity.class, NetResult.nextStarted(MessageTypeActivity.class)).setup().get().findViewById(R.id.message_type_view);
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
        ListView requests = Robolectric.buildActivity(AddFriendActivity.class, NetResult.nextStarted(AddFriendActivity.class))
                .setup().get().findViewById(R.id.friends_list);
        NetResult.waitFor(() -> Screens.texts(requests).matches("(?s)Hong\n.*拒绝\n同意\n"));
        requests.getAdapter().getView(0, null, requests).findViewById(R.id.accept_apply).performClick();
        String answer = NetResult.sent("/game/sendresponsefriend");
        assertTrue(answer, answer.contains("respondentRoleId=40004") && answer.contains("result=1"));
        NetResult.waitFor(() -> RoleFriendShipManager.getInstance().getShipByRoleContact(40004L, 40001L) != null
                && RoleFriendShipManager.getInstance().getShipByRoleContact(40004L, 40001L).f_type == 0);
    }
}
