package com.tencent.gamehelper.ui.personhomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.RoleRemarkItem;
import com.tencent.gamehelper.netscene.BlacklistSyncScene;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.netscene.RemarkScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleRemarkStorage;
import com.tencent.gamehelper.ui.moment.MomentMainActivity;
import com.tencent.gamehelper.ui.personhomepage.editor.EditActivity;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaHonorView;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.smoba.BattleDetailActivity;
import com.tencent.gamehelper.webview.WebViewActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The person home page for oneself and another user, and the edits of one's own profile. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Rule
    public final SignedIn signedIn = new SignedIn();

    /** Opens the page as the side menu's avatar and a user's avatar elsewhere do. */
    private HomePageFragmentV2 open(long toUserId) {
        HomePageActivity.start(SignedIn.host(), toUserId);
        HomePageActivity activity = SignedIn.next(HomePageActivity.class);
        ShadowLooper.idleMainLooper();
        return (HomePageFragmentV2) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void ownPageShowsTheSignedInUser() {
        HomePageFragmentV2 fragment = open(10001L);
        assertEquals(10001L, fragment.getPageConfig().userId);
        assertEquals(10001L, fragment.getPageConfig().myUserId);
        assertTrue(SignedIn.request("/user/getuserinfo").contains("friendUserId=10001"));
        // the name shows in the top bar; the buttons towards another user don't show
        TextView name = (TextView) fragment.getView().findViewById(R.id.nick_name);
        NetResult.waitFor(() -> name.getText().length() > 0 && com.tencent.gamehelper.start.Screens.onScreen(name));
        assertFalse(fragment.getView().findViewById(R.id.bottom_layout).isShown());
        // the area of the role's card shows with its arrow in the top bar
        TextView area = (TextView) fragment.getView().findViewById(R.id.area_server_view);
        NetResult.waitFor(() -> "微信区 二服".equals(area.getText().toString()));
        assertTrue(fragment.getView().findViewById(R.id.area_server_with_down).isShown());
    }

    @Test
    public void anotherUsersPageListsTheBattlesOfTheirRoleAndOpensOne() {
        HomePageFragmentV2 fragment = open(10002L);
        assertEquals(10002L, fragment.getPageConfig().userId);
        assertEquals(10001L, fragment.getPageConfig().myUserId);
        // their role of the current game comes from the role list, its battles from the match list
        assertTrue(SignedIn.request("/game/allrolelistv2").contains("friendUserId=10002"));
        assertTrue(SignedIn.request("/play/getmatchlist").contains("roleId=40001"));

        ListView list = (ListView) fragment.getView().findViewById(R.id.home_page_listview);
        int[] battle = {-1};
        NetResult.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof HomePagePlayGameInfo) {
                    battle[0] = i;
                }
            }
            return battle[0] >= 0;
        });
        // Hong's own battles: 1002 won, then 1001 as Hong played it (red, 3 kills; Ming won it with 8)
        HomePagePlayGameInfo last = (HomePagePlayGameInfo) list.getAdapter().getItem(battle[0]);
        HomePagePlayGameInfo newer = (HomePagePlayGameInfo) list.getAdapter().getItem(battle[0] - 1);
        assertEquals("1002 blue 1001 red 3", newer.gameSeq + " " + newer.accountCamp + " " + last.gameSeq + " " + last.accountCamp + " " + last.killCount);
        // every row the presenter lists is built, the honour and battle title rows among them
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertNotNull("row " + i, row);
            rows.append(row.getClass().getSimpleName()).append(' ');
        }
        assertTrue(rows.toString(), rows.toString().contains(SmobaHonorView.class.getSimpleName())
                && rows.toString().contains(SmobaBattleTitleView.class.getSimpleName()));
        // their name shows, and the battle row its kills, deaths and result (1001: Hong lost with 3/8)
        TextView name = (TextView) fragment.getView().findViewById(R.id.nick_name);
        NetResult.waitFor(() -> name.getText().length() > 0 && com.tencent.gamehelper.start.Screens.onScreen(name));
        // the bar with 返回 heads the page, above their name
        int[] back = new int[2], nick = new int[2];
        fragment.getView().findViewById(R.id.back).getLocationInWindow(back);
        name.getLocationInWindow(nick);
        assertTrue(back[1] + " " + nick[1], back[1] < nick[1]);
        View row = list.getAdapter().getView(battle[0], null, list);
        assertEquals("3", ((TextView) row.findViewById(R.id.kill)).getText().toString());
        assertEquals("8", ((TextView) row.findViewById(R.id.die)).getText().toString());
        assertEquals("失败", ((TextView) row.findViewById(R.id.status_tag)).getText().toString());
        list.performItemClick(null, battle[0], 0);
        BattleDetailActivity detail = SignedIn.next(BattleDetailActivity.class);
        assertTrue(SignedIn.request("/play/getplaydetail").contains("gameSeq=1001"));
        // a player's name opens their owner's page: Hong's, user 10002
        ListView players = (ListView) detail.findViewById(R.id.listView);
        NetResult.waitFor(() -> players.getAdapter() != null && players.getAdapter().getCount() - players.getHeaderViewsCount() == 2);
        for (int i = players.getHeaderViewsCount(); i < players.getAdapter().getCount(); i++) {
            TextView player = (TextView) players.getAdapter().getView(i, null, players).findViewById(R.id.tv_gamer_name);
            if ("Hong".equals(player.getText().toString())) player.performClick();
        }
        assertEquals(10002L, NetResult.nextStarted(HomePageActivity.class).getLongExtra("TO_USER_ID", 0));
    }

    /** A battle of a role whose id is past the int range opens its details for that role. */
    @Test
    public void aBattleOfARoleWithALongIdOpensItsDetails() {
        HomePageFragmentV2 fragment = open(10002L);
        ListView list = (ListView) fragment.getView().findViewById(R.id.home_page_listview);
        int[] battle = {-1};
        NetResult.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof HomePagePlayGameInfo) battle[0] = i;
            }
            return battle[0] >= 0;
        });
        fragment.getRoleModel().f_roleId = 4000000001L;
        list.performItemClick(null, battle[0], 0);
        SignedIn.next(BattleDetailActivity.class);
        assertTrue(SignedIn.request("/play/getplaydetail").contains("roleId=4000000001"));
    }

    /** Another user's common header shows 加好友 and 发消息 as the page's config asks, each for its own button. */
    @Test
    public void friendCommonHeaderShowsTheAddAndMessageButtonsAsConfigured() {
        HomePageFragmentV2 fragment = open(10002L);
        com.tencent.gamehelper.ui.personhomepage.view.BaseHomeHeaderView header = com.tencent.gamehelper.ui.personhomepage.view.BaseHomeHeaderView
                .createHeader(fragment.getActivity(), 0, 10002L, 10001L, false, 1);
        header.setFragment(fragment);
        fragment.getPageConfig().showAddGameFriend = false;
        fragment.getPageConfig().showSendMsg = true;
        header.onConfigChanged(fragment.getPageConfig());
        assertEquals(View.GONE, header.findViewById(R.id.add_friend_btn).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.send_msg_btn).getVisibility());
    }

    /** On another user's page, a tap on their role's server opens the role manager listing their roles, without 角色管理. */
    @Test
    public void anotherUsersServerOpensTheRoleManagerListingTheirRoles() {
        HomePageFragmentV2 fragment = open(10002L);
        // the server on their role's card, the list's first row (scrolled to, as a user would)
        ListView list = (ListView) fragment.getView().findViewById(R.id.home_page_listview);
        TextView[] area = {null};
        NetResult.waitFor(() -> {
            list.setSelection(0);
            return (area[0] = (TextView) list.findViewById(R.id.area_server_view)) != null
                    && "微信区 一服".equals(area[0].getText().toString()) && area[0].isShown();
        });
        area[0].performClick();
        View manager = fragment.getView().findViewById(R.id.role_manage_container);
        ListView roles = (ListView) manager.findViewById(R.id.role_manage_list_view);
        NetResult.waitFor(() -> manager.isShown() && roles.getChildCount() > 0);
        assertTrue(Screens.texts(roles), Screens.texts(roles).contains("Hong"));
        assertFalse(manager.findViewById(R.id.role_manage).isShown());
    }

    /** A DNF tab pager marks its first page visible before that page's view is made: a property page there waits for its view. */
    @Test
    public void aDnfPropertyPageMarkedVisibleBeforeItsViewIsMadeDoesNotCrash() {
        new com.tencent.gamehelper.ui.personhomepage.view.dnfview.DNFPropertyChileFragment().setUserVisibleHint(true);
    }

    /** A DNF page's tabs from the server with an id the app does not know: the known ones get their pages. */
    @Test
    public void dnfTabsWithAnUnknownIdKeepTheKnownPages() {
        HomePageFragmentV2 fragment = open(10001L);
        com.tencent.gamehelper.ui.personhomepage.view.dnfview.DNFHomePageView dnf = new com.tencent.gamehelper.ui.personhomepage.view.dnfview.DNFHomePageView(fragment.getActivity(), fragment);
        dnf.updateTabs(java.util.Arrays.asList("成就", "新"), java.util.Arrays.asList("achieve", "new"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager) dnf.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    /** A CFM role's card (game 20003, style 3), made and bound as the CFM home list does: the role's pager and its level, area, job and guild show. */
    @Test
    public void cfmRoleCardBindsItsRole() {
        android.app.Activity host = SignedIn.host();
        String role = "{\"data\":{\"roleId\":\"70001\",\"roleName\":\"夜狐\",\"level\":\"35\",\"areaName\":\"QQ区\","
                + "\"serverName\":\"一服\",\"jobName\":\"狙击手\",\"guild\":\"风云\"}}";
        BaseRoleCardView card = BaseRoleCardView.createCard(20003, 3, host);
        card.setMyRole(true);
        card.bindRoleWithItems(role, 20003, 1, 0, new java.util.ArrayList<>(java.util.Collections.singletonList(role)));
        host.setContentView(card);
        ShadowLooper.idleMainLooper();
        String texts = Screens.texts(card);
        assertTrue(texts, texts.contains("我的游戏角色") && texts.contains("夜狐") && texts.contains("Lv.35")
                && texts.contains("QQ区 一服") && texts.contains("狙击手") && texts.contains("风云"));
    }

    /** A 逆战 role's bottom frames (game 10012), made and refreshed as the home list does each time it binds the row. */
    private static com.tencent.gamehelper.ui.personhomepage.view.nzview.NZRoleBottomView nzFrames(android.app.Activity host, final com.tencent.gamehelper.model.RoleModel role) {
        com.tencent.gamehelper.ui.personhomepage.view.nzview.NZRoleBottomView frames = com.tencent.gamehelper.ui.personhomepage.view.nzview.NZRoleBottomView.create(host);
        frames.addDividerFrames(host);
        frames.setFragment(new HomePageFragmentV2() {
            @Override
            public com.tencent.gamehelper.model.RoleModel getRoleModel() {
                return role;
            }
        });
        return frames;
    }

    private static java.util.List<com.tencent.gamehelper.entity.ItemGroup> nzGroups(String... titles) {
        java.util.List<com.tencent.gamehelper.entity.ItemGroup> groups = new java.util.ArrayList<>();
        for (String title : titles) {
            com.tencent.gamehelper.entity.ItemGroup group = new com.tencent.gamehelper.entity.ItemGroup();
            group.title = title;
            groups.add(group);
        }
        return groups;
    }

    /** A role with one group, bound again, and after a role with no groups: its one frame shows it. */
    @Test
    public void nzRoleBottomWithOneGroupRefreshesAgain() {
        android.app.Activity host = SignedIn.host();
        com.tencent.gamehelper.model.RoleModel role = new com.tencent.gamehelper.model.RoleModel();
        com.tencent.gamehelper.ui.personhomepage.view.nzview.NZRoleBottomView frames = nzFrames(host, role);
        role.mRoleBottomModelList = nzGroups("战绩");
        frames.refreshItems(host);
        frames.refreshItems(host);
        role.mRoleBottomModelList = null;
        frames.refreshItems(host);
        role.mRoleBottomModelList = nzGroups("荣誉");
        frames.refreshItems(host);
        assertEquals("荣誉", ((TextView) frames.getChildAt(0).findViewById(R.id.bottom_name)).getText().toString());
    }

    /** A role with three groups, bound twice: still three frames, one per group. */
    @Test
    public void nzRoleBottomKeepsOneFramePerGroupOnEachRefresh() {
        android.app.Activity host = SignedIn.host();
        com.tencent.gamehelper.model.RoleModel role = new com.tencent.gamehelper.model.RoleModel();
        com.tencent.gamehelper.ui.personhomepage.view.nzview.NZRoleBottomView frames = nzFrames(host, role);
        role.mRoleBottomModelList = nzGroups("战绩", "荣誉", "武器");
        frames.refreshItems(host);
        frames.refreshItems(host);
        assertEquals(3, frames.getChildCount());
    }

    /** The group's label/value pairs ("场次", "胜率", …), one entry a label. */
    private static com.tencent.gamehelper.entity.ItemGroup nzEntries(com.tencent.gamehelper.entity.ItemGroup group, String... labels) {
        group.items.clear();
        for (String label : labels) {
            com.tencent.gamehelper.entity.ItemGroup.ItemEntry entry = new com.tencent.gamehelper.entity.ItemGroup.ItemEntry();
            entry.label = label;
            entry.value = label + "值";
            group.items.add(entry);
        }
        return group;
    }

    /** A group of five pairs fills the frame's four slots, in order. */
    @Test
    public void nzRoleBottomGroupOfFivePairsShowsTheFirstFour() {
        android.app.Activity host = SignedIn.host();
        com.tencent.gamehelper.model.RoleModel role = new com.tencent.gamehelper.model.RoleModel();
        com.tencent.gamehelper.ui.personhomepage.view.nzview.NZRoleBottomView frames = nzFrames(host, role);
        role.mRoleBottomModelList = nzGroups("战绩");
        nzEntries(role.mRoleBottomModelList.get(0), "场次", "胜率", "击杀", "爆头", "助攻");
        frames.refreshItems(host);
        View frame = frames.getChildAt(0);
        assertEquals("场次值", ((TextView) frame.findViewById(R.id.tgt_myrole_first_item_value)).getText().toString());
        assertEquals("爆头值", ((TextView) frame.findViewById(R.id.tgt_myrole_fourth_item_value)).getText().toString());
    }

    /** A frame bound first to a group of one pair, then (the next role) to one of four: every slot and separator shows again. */
    @Test
    public void nzRoleBottomFrameShowsAllSlotsAgainForMorePairs() {
        android.app.Activity host = SignedIn.host();
        com.tencent.gamehelper.model.RoleModel role = new com.tencent.gamehelper.model.RoleModel();
        com.tencent.gamehelper.ui.personhomepage.view.nzview.NZRoleBottomView frames = nzFrames(host, role);
        role.mRoleBottomModelList = nzGroups("战绩");
        nzEntries(role.mRoleBottomModelList.get(0), "场次");
        frames.refreshItems(host);
        nzEntries(role.mRoleBottomModelList.get(0), "场次", "胜率", "击杀", "爆头");
        frames.refreshItems(host);
        View frame = frames.getChildAt(0);
        for (int id : new int[]{R.id.bottom_first_item_line, R.id.bottom_second_item, R.id.bottom_second_item_line,
                R.id.bottom_third_item, R.id.bottom_third_item_line, R.id.bottom_fourth_item}) {
            assertEquals(host.getResources().getResourceEntryName(id), View.VISIBLE, frame.findViewById(id).getVisibility());
        }
    }

    /** The main screen of the start of the 近水 tests, closed after each. */
    private org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> mainScreen;
    /** The game Ming binds his role in before the start and opens: 王者荣耀 (Ming, 30001) unless a test sets 使命召唤OL (明哥, 31001). */
    private int mingsGame = 20001;

    @After
    public void closeMainScreen() {
        if (mainScreen == null) return;
        mainScreen.pause().stop().destroy();
        com.tencent.gamehelper.storage.MsgStorage.getInstance().delAll();
        com.tencent.gamehelper.storage.SessionStorage.getInstance().delAll();
    }

    /** 近水 (QQ 52084) binds roles ("gameId&roleId=…") on another device and writes to Ming: from the start, 消息 → his session → his avatar opens his page. */
    private HomePageActivity openJinShuisPage(String... roles) throws Exception {
        String his = new org.json.JSONObject(com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/user/login", "uin=52084&nickname="
                + java.net.URLEncoder.encode("近水", "UTF-8"))).getJSONObject("data").getString("userId");
        for (String role : roles) {
            com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/game/setroleadd", "userId=" + his + "&uin=52084&add=1&gameId=" + role);
        }
        if (mingsGame == 20001) NetResult.bindMingsRole();
        else com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/game/setroleadd", "userId=10001&uin=10001&add=1&gameId=10010&roleId=31001");
        // the user taps with a finger, so the windows are in touch mode (no list row is kept selected and scrolled to)
        ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        android.content.Intent start = NetResult.startSignedIn();
        mainScreen = Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, start).setup();
        com.tencent.gamehelper.ui.main.MainActivity main = mainScreen.get();
        NetResult.stopRoomTickers(main);
        if (mingsGame != 20001) NetResult.openGame(main, mingsGame);
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().isGameBindRole(mingsGame));
        NetResult.tapTab(main, 1);
        if (!Backend.longConnection().users().contains("10001")) {
            Robolectric.buildService(com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService.class, new android.content.Intent(
                    com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        }
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/game/sendmessage", "userId=" + his + "&fromRoleId=40842&toRoleId=" + (mingsGame == 20001 ? 30001 : 31001) + "&message="
                + java.net.URLEncoder.encode("一起开黑", "UTF-8"));
        View[] row = {null};
        NetResult.waitFor(() -> {
            // the 消息 page's list, once the chat tab has laid it in
            ListView sessions = main.findViewById(R.id.chat_list_view);
            for (int i = 0; sessions != null && sessions.getAdapter() != null && i < sessions.getAdapter().getCount(); i++) {
                View r = sessions.getAdapter().getView(i, null, sessions);
                row[0] = r.getTag(R.id.session) != null && String.valueOf(((com.tencent.gamehelper.model.Session) r.getTag(R.id.session)).f_roleId).equals(his) ? r : row[0];
            }
            return row[0] != null;
        });
        row[0].performClick();
        ListView messages = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.ChatActivity.class,
                NetResult.nextStarted(com.tencent.gamehelper.ui.chat.ChatActivity.class)).setup().get().findViewById(R.id.listview);
        View[] avatar = {null};
        NetResult.waitFor(() -> {
            for (int i = 0; i < messages.getChildCount(); i++) {
                avatar[0] = Screens.texts(messages.getChildAt(i)).contains("一起开黑") ? messages.getChildAt(i).findViewById(R.id.avatar) : avatar[0];
            }
            return avatar[0] != null && avatar[0].isShown();
        });
        avatar[0].performClick();
        return Robolectric.buildActivity(HomePageActivity.class, NetResult.nextStarted(HomePageActivity.class)).setup().get();
    }

    /**
     * 近水 (QQ 52084), who bound roles in 王者荣耀 (听潮, 观澜) and 使命召唤OL (逐浪, his main role there, and 踏雪) on another
     * device, writes to Ming: from the start, 消息 → his session → his avatar opens his page, whose 王者荣耀 tab shows 听潮's
     * card (its server opens his role manager) and whose 使命召唤OL tab shows 逐浪's card with 主, its server, level and job.
     */
    @Test
    public void aUserWithRolesInTwoGamesShowsEachGamesCardOnItsTab() throws Exception {
        HomePageActivity home = openJinShuisPage("20001&roleId=40842", "20001&roleId=40843", "10010&roleId=31842", "10010&roleId=31843");
        ListView list = home.findViewById(R.id.home_page_listview);
        ViewGroup tabs = home.findViewById(R.id.tabContent);
        // his page opens on his role's game, 王者荣耀: 听潮's card, whose server opens the role manager listing his roles there
        TextView[] area = {null};
        NetResult.waitFor(() -> {
            list.setSelection(0);
            return (area[0] = (TextView) list.findViewById(R.id.area_server_view)) != null && area[0].isShown()
                    && "微信区 一服".equals(area[0].getText().toString()) && Screens.texts(list).contains("听潮");
        });
        assertEquals("王者荣耀", Screens.texts(tabs.getChildAt(0)).trim());
        area[0].performClick();
        ListView roles = home.findViewById(R.id.role_manage_list_view);
        NetResult.waitFor(() -> home.findViewById(R.id.role_manage_container).isShown() && Screens.texts(roles).contains("观澜"));
        assertTrue(Screens.texts(roles), Screens.texts(roles).contains("听潮"));
        home.onBackPressed();
        // his 使命召唤OL tab: 逐浪's card, marked as his main role there
        tabs.getChildAt(1).performClick();
        NetResult.waitFor(() -> {
            list.setSelection(0);
            return Screens.texts(list).contains("逐浪\n主\n微信区 二服\nLV.33\n | \n狙击");
        });
        // his card pager pages through his two roles only: no add-role page, as on one's own page
        assertNull(list.findViewById(R.id.home_page_common_add_role_bg));
        assertFalse(Screens.texts(list), Screens.texts(list).contains("听潮"));
        // that page is the common card list, whose header names no role: no 王者荣耀 server there, and its tap opens nothing
        TextView header = home.findViewById(R.id.home_header_layout).findViewById(R.id.area_server_view);
        NetResult.waitFor(() -> header.getText().length() == 0);
        header.performClick();
        assertFalse(home.findViewById(R.id.role_manage_container).isShown());
    }

    /** Ming, with no 王者荣耀 role (he binds only 明哥 in 使命召唤OL), opens 近水's page on 使命召唤OL: its 王者荣耀 tab shows 听潮's card and battle, 使命召唤OL again his two cards. */
    @Test
    public void aViewerWithNoRoleInTheTabsGameSeesTheOtherUsersCardAndBattlesThere() throws Exception {
        mingsGame = 10010;
        HomePageActivity home = openJinShuisPage("20001&roleId=40842", "10010&roleId=31842", "10010&roleId=31843");
        ListView list = home.findViewById(R.id.home_page_listview);
        ViewGroup tabs = home.findViewById(R.id.tabContent);
        // his page opens on Ming's game, 使命召唤OL; its second tab is 王者荣耀: 听潮's card and his battle
        NetResult.waitFor(() -> Screens.texts(list).contains("逐浪"));
        tabs.getChildAt(1).performClick();
        NetResult.waitFor(() -> {
            list.setSelection(0);
            return Screens.texts(list).contains("听潮") && java.util.stream.IntStream.range(0, list.getAdapter().getCount())
                    .anyMatch(i -> list.getAdapter().getItem(i) instanceof HomePagePlayGameInfo);
        });
        // back on 使命召唤OL: his two cards, 逐浪's, then 踏雪's a swipe away
        tabs.getChildAt(0).performClick();
        View[] pager = {null};
        NetResult.waitFor(() -> {
            list.setSelection(0);
            return (pager[0] = list.findViewById(R.id.role_card_viewpager)) != null && restsOn(pager[0], "逐浪") && !Screens.texts(list).contains("听潮");
        });
        finger(pager[0], -pager[0].getWidth() / 2f);
        NetResult.waitFor(() -> restsOn(pager[0], "踏雪"));
    }

    /** 近水's remark entry by his name stays after a switch to his 使命召唤OL tab (its name view is built anew for that game) and opens his remark. */
    @Test
    public void anotherUsersRemarkEntryStaysAfterATabSwitch() throws Exception {
        HomePageActivity home = openJinShuisPage("20001&roleId=40842", "10010&roleId=31842");
        NetResult.waitFor(() -> home.findViewById(R.id.remark).isShown());
        codolCards(home);
        assertTrue(home.findViewById(R.id.remark).isShown());
        home.findViewById(R.id.remark).performClick();
        assertNotNull(NetResult.nextStarted(RemarkActivity.class));
    }

    /** His page's 使命召唤OL tab (scrolled to its top, as a user would), once its card pager rests on 逐浪's card; the pager. */
    private static View codolCards(HomePageActivity home) {
        ListView list = home.findViewById(R.id.home_page_listview);
        NetResult.waitFor(() -> Screens.texts(list).contains("听潮"));
        ((ViewGroup) home.findViewById(R.id.tabContent)).getChildAt(1).performClick();
        View[] pager = {null};
        NetResult.waitFor(() -> {
            list.setSelection(0);
            return (pager[0] = list.findViewById(R.id.role_card_viewpager)) != null && restsOn(pager[0], "逐浪");
        });
        return pager[0];
    }

    /** Whether the card pager rests on a page that shows name first (a frame's time passes and the pager is drawn: its slide ends so). */
    static boolean restsOn(View pager, String name) {
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        pager.computeScroll();
        int[] at = new int[2], page = new int[2];
        pager.getLocationInWindow(at);
        for (int i = 0; i < ((ViewGroup) pager).getChildCount(); i++) {
            ((ViewGroup) pager).getChildAt(i).getLocationInWindow(page);
            if (page[0] == at[0] && Screens.texts(((ViewGroup) pager).getChildAt(i)).startsWith(name + "\n")) return true;
        }
        return false;
    }

    /** A finger put on the middle of view, moved dx across and lifted (dx 0: a tap). */
    static void finger(View view, float dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** 近水's two 使命召唤OL roles: a tap on 逐浪's card opens its detail page; a swipe pages to 踏雪's card, without 主 (逐浪 is his main role). */
    @Test
    public void anotherUsersCardOpensItsDetailAndASwipePagesToHisOtherRole() throws Exception {
        View pager = codolCards(openJinShuisPage("20001&roleId=40842", "10010&roleId=31842", "10010&roleId=31843"));
        finger(pager, 0);
        assertEquals("31842", String.valueOf(NetResult.nextStarted(WebViewActivity.class).getExtras().get("roleId")));
        finger(pager, -pager.getWidth() / 2f);
        NetResult.waitFor(() -> restsOn(pager, "踏雪"));
        assertTrue(Screens.texts(pager), Screens.texts(pager).startsWith("踏雪\n微信区 二服\n"));
    }

    /** 近水's single 使命召唤OL role, 逐浪: a swipe on his card does not leave it for an empty page, the pager settles back on it. */
    @Test
    public void anotherUsersSingleRoleStaysOnItsCardAfterASwipe() throws Exception {
        View pager = codolCards(openJinShuisPage("20001&roleId=40842", "10010&roleId=31842"));
        finger(pager, -pager.getWidth() / 2f);
        NetResult.waitFor(() -> restsOn(pager, "逐浪"));
    }

    @Test
    public void nameAndSexAreEditedFromPrivateInfo() {
        PrivateInfoActivity info = Robolectric.buildActivity(PrivateInfoActivity.class).setup().get();
        // the name the server answers shows (a copy an earlier sign-in stored may lack it)
        NetResult.waitFor(() -> ((TextView) info.findViewById(R.id.nick_name)).getText().length() > 0);

        info.findViewById(R.id.name_item).performClick();
        EditActivity name = SignedIn.next(EditActivity.class);
        // saving the name unchanged closes the editor without asking the server
        name.findViewById(R.id.funcation).performClick();
        assertTrue(name.isFinishing());
        assertEquals("", NetResult.request(Backend.server(), "/user/updateuserinfo"));

        // an empty name is refused with the server's reason and the editor stays; another is kept
        info.findViewById(R.id.name_item).performClick();
        name = SignedIn.next(EditActivity.class);
        ((EditText) name.findViewById(R.id.edit_name)).setText("");
        name.findViewById(R.id.funcation).performClick();
        NetResult.waitFor(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(name.isFinishing());
        ((EditText) name.findViewById(R.id.edit_name)).setText("阿明");
        name.findViewById(R.id.funcation).performClick();
        NetResult.waitFor(name::isFinishing);
        assertTrue(Backend.server().getRequests().toString().contains("nickname=阿明"));

        info.findViewById(R.id.sex_item).performClick();
        EditActivity sex = SignedIn.next(EditActivity.class);
        // the chosen sex is marked: the kept one (男) first, then the one tapped
        assertTrue(sex.findViewById(R.id.male_selected).isShown() && !sex.findViewById(R.id.female_selected).isShown());
        sex.findViewById(R.id.female_item).performClick();
        assertTrue(sex.findViewById(R.id.female_selected).isShown() && !sex.findViewById(R.id.male_selected).isShown());
        sex.findViewById(R.id.funcation).performClick();
        ShadowLooper.idleMainLooper();
        // the user confirms the change in the dialog that tells how many changes are left
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NetResult.waitFor(sex::isFinishing);
        assertTrue(Backend.server().getRequests().toString().contains("sex=2"));
        // that was the one change a user has: the next confirm tells so
        NetResult.waitFor(() -> AppContactManager.getInstance().getAppContact(10001L).f_sexTimes == 0
                && "女".equals(((TextView) info.findViewById(R.id.user_sex)).getText().toString()));
        info.findViewById(R.id.sex_item).performClick();
        EditActivity again = SignedIn.next(EditActivity.class);
        assertTrue(again.findViewById(R.id.female_selected).isShown());
        again.findViewById(R.id.male_item).performClick();
        again.findViewById(R.id.funcation).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("性别修改次数已用完", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_footer)).getText().toString());
    }

    /** The own page's win streak of 3 drops three times; the page hears of the end only once the last drop has settled. */
    @Test
    public void aWinStreakBounceEndsAfterItsLastDrop() {
        android.widget.LinearLayout row = new android.widget.LinearLayout(RuntimeEnvironment.getApplication());
        View number = new View(RuntimeEnvironment.getApplication());
        row.addView(number);
        // where the number was when the end was reported
        Float[] endedAt = {null};
        new com.tencent.gamehelper.ui.personhomepage.winstreak.WinStreakAnimator().playBounceSequence(number,
                new View(RuntimeEnvironment.getApplication()), new View(RuntimeEnvironment.getApplication()), 3,
                new com.tencent.gamehelper.ui.personhomepage.winstreak.WinStreakAnimator.WinStreakCallback() {
                    @Override public void onStart() {}
                    @Override public void onEnd() { endedAt[0] = number.getTranslationY(); }
                });
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Float.valueOf(0f), endedAt[0]);
    }

    /** A name editor the system recreated (the phone turned) still saves from its save button. */
    @Test
    public void aRecreatedNameEditorStillSaves() {
        PrivateInfoActivity info = Robolectric.buildActivity(PrivateInfoActivity.class).setup().get();
        NetResult.waitFor(() -> ((TextView) info.findViewById(R.id.nick_name)).getText().length() > 0);
        info.findViewById(R.id.name_item).performClick();
        EditActivity name = Robolectric.buildActivity(EditActivity.class, SignedIn.next(EditActivity.class).getIntent()).setup().recreate().get();
        ((EditText) name.findViewById(R.id.edit_name)).setText("阿强");
        name.findViewById(R.id.funcation).performClick();
        NetResult.waitFor(name::isFinishing);
    }

    @Test
    public void remarkIsSavedForAnotherUserButNotForOneself() {
        RemarkActivity.openRemarkForUser(SignedIn.host(), 10001L);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        RemarkActivity.openRemarkForUser(SignedIn.host(), 10002L);
        RemarkActivity remark = SignedIn.next(RemarkActivity.class);
        ((EditText) remark.findViewById(R.id.remark_edit)).setText("同学");
        remark.findViewById(R.id.funcation).performClick();
        String request = SignedIn.request("/user/addremarks");
        assertTrue(request.contains("friendUserId=10002") && request.contains("remark=同学"));
        NetResult.waitFor(remark::isFinishing);
    }

    /** Opens the more menu of another user's page, once the server has given it, and taps title ("" taps none). */
    private static String tapMenu(HomePageFragmentV2 fragment, String title) {
        View more = fragment.getView().findViewById(R.id.home_page_more_menu);
        NetResult.waitFor(() -> more.getVisibility() == View.VISIBLE && more.hasOnClickListeners());
        more.performClick();
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) sheet.findViewById(R.id.bottom_dialog_top_container);
        StringBuilder titles = new StringBuilder();
        View tap = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i).findViewById(R.id.item_title);
            titles.append(item.getText()).append(' ');
            tap = item.getText().toString().equals(title) ? item : tap;
        }
        if (tap != null) {
            tap.performClick();
        } else {
            sheet.dismiss();
        }
        ShadowLooper.idleMainLooper();
        return titles.toString();
    }

    /** Saves text as the remark in the remark screen the page opened last. */
    private static void saveRemark(String text) {
        RemarkActivity remark = SignedIn.next(RemarkActivity.class);
        ((EditText) remark.findViewById(R.id.remark_edit)).setText(text);
        remark.findViewById(R.id.funcation).performClick();
        NetResult.waitFor(remark::isFinishing);
    }

    @Test
    public void remarksAreSetFromAnotherUsersMenuAndNameEntry() {
        HomePageFragmentV2 fragment = open(10002L);
        TextView name = (TextView) fragment.getView().findViewById(R.id.nick_name);
        assertTrue(tapMenu(fragment, "备注").contains("举报"));
        saveRemark("同学");
        NetResult.waitFor(() -> name.getText().toString().equals("同学(小红)"));

        // the remark entry next to the name opens the same screen; the same remark again is not saved
        View remarkEntry = fragment.getView().findViewById(R.id.remark);
        assertEquals(View.VISIBLE, remarkEntry.getVisibility());
        remarkEntry.performClick();
        RemarkActivity same = SignedIn.next(RemarkActivity.class);
        ((EditText) same.findViewById(R.id.remark_edit)).setText("同学");
        assertFalse(same.findViewById(R.id.funcation).isEnabled());
        remarkEntry.performClick();
        saveRemark("小红老师");
        NetResult.waitFor(() -> name.getText().toString().equals("小红老师(小红)"));
        // the server keeps it: a new install's start (RemarkScene) brings it back
        RemarkManager.getInstance().delUserItemList(java.util.Collections.singletonList(10002L));
        RemarkScene fetch = new RemarkScene();
        fetch.setListener(new NetResult());
        SceneCenter.getInstance().send(fetch);
        NetResult.waitFor(() -> "小红老师".equals(RemarkManager.getInstance().getRemarkByUserId(10002L)));

        // an emptied remark is sent and leaves the plain name
        remarkEntry.performClick();
        saveRemark("");
        NetResult.waitFor(() -> name.getText().toString().equals("小红"));
        assertEquals("", RemarkManager.getInstance().getRemarkByUserId(10002L));
        assertTrue(Backend.server().getRequests().toString().contains("remark=小红老师"));
    }

    /** A role remark kept on the device that the server no longer has (removed on another device) goes at the next fetch. */
    @Test
    public void aRoleRemarkTheServerNoLongerHasGoesAtTheNextFetch() {
        RoleRemarkItem kept = new RoleRemarkItem();
        kept.f_roleId = 40001L;
        kept.f_remark = "老对手";
        RoleRemarkStorage.getInstance().addOrUpdate(kept);
        RemarkScene fetch = new RemarkScene();
        NetResult fetched = new NetResult();
        fetch.setListener(fetched);
        SceneCenter.getInstance().send(fetch);
        fetched.await(1);
        assertEquals("Hong", RemarkManager.getInstance().getRemarkByRoleId(40001L, "Hong"));
    }

    @Test
    public void anotherUserIsAddedRemovedAndBlacklistedFromTheirPage() {
        HomePageFragmentV2 fragment = open(10002L);
        // not a friend yet: the menu offers no removal
        assertFalse(tapMenu(fragment, "").contains("删除好友"));
        fragment.getView().findViewById(R.id.add_friend_btn).performClick();
        assertTrue(SignedIn.request("/user/addfriend").contains("friendUserId=10002"));
        NetResult.waitFor(() -> AppFriendShipManager.getInstance().isAppFriend(10002L, 10001L));
        View add = fragment.getView().findViewById(R.id.add_friend_btn);
        NetResult.waitFor(() -> add.getVisibility() == View.GONE);

        // opened again: the header counts 小明's follow and today's visit, and the menu offers 删除好友
        HomePageFragmentV2 again = open(10002L);
        TextView[] counts = {again.getView().findViewById(R.id.followed_num), again.getView().findViewById(R.id.today_num),
                again.getView().findViewById(R.id.total_num)};
        NetResult.waitFor(() -> (counts[0].getText() + " " + counts[1].getText() + " " + counts[2].getText()).equals("1 1 1"));
        tapMenu(again, "删除好友");
        assertTrue(SignedIn.request("/user/delfriend").contains("friendUserId=10002"));
        NetResult.waitFor(() -> !AppFriendShipManager.getInstance().isAppFriend(10002L, 10001L));
        // at once the page offers 加好友 again and its menu no 删除好友
        View addAgain = again.getView().findViewById(R.id.add_friend_btn);
        NetResult.waitFor(() -> addAgain.getVisibility() == View.VISIBLE);
        assertFalse(tapMenu(again, "").contains("删除好友"));

        tapMenu(again, "加入黑名单");
        assertTrue(SignedIn.request("/user/addblacklist").contains("friendUserId=10002"));
        NetResult.waitFor(() -> AppFriendShipManager.getInstance().isAppBlacklist(10002L, 10001L));
        assertFalse(tapMenu(again, "").contains("加入黑名单"));
        // the blacklist the start syncs (BlacklistSyncScene) is the server's: 小红 stays on it
        NetResult synced = new NetResult();
        BlacklistSyncScene sync = new BlacklistSyncScene(20001);
        sync.setListener(synced);
        SceneCenter.getInstance().send(sync);
        synced.await(1);
        assertTrue(AppFriendShipManager.getInstance().isAppBlacklist(10002L, 10001L));
    }

    @Test
    public void avatarOpensTheUsersHeadPictures() {
        HomePageFragmentV2 fragment = open(10002L);
        assertTrue(SignedIn.request("/user/avatars").contains("friendUserId=10002"));
        NetResult.waitFor(() -> AppContactManager.getInstance().getAppContactAvatars(10002L).length() > 0);
        fragment.getView().findViewById(R.id.home_page_avatar).performClick();
        HeadPagerExActivity pager = SignedIn.next(HeadPagerExActivity.class);
        assertFalse(pager.isFinishing());
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void theUsersLatestMomentOpensTheirMoments() {
        // the game opens moments, as its setting from the server says
        GameItem game = GameStorage.getInstance().getItemByGameId(20001);
        game.f_param = "{\"openMoment\":1}";
        GameStorage.getInstance().addOrUpdate(game, false);
        HomePageFragmentV2 fragment = open(10002L);
        assertTrue(SignedIn.request("/moment/getlastmoment").contains("friendUserId=10002"));
        View moment = fragment.getView().findViewById(R.id.moment_layout);
        NetResult.waitFor(() -> moment.getVisibility() == View.VISIBLE);
        moment.performClick();
        assertEquals(10002L, SignedIn.next(MomentMainActivity.class).getIntent().getLongExtra("friendUserId", 0));
        // the own page's strip shows the newest moment of the own friend feed: 小红 is a game friend of Ming
        View own = open(10001L).getView().findViewById(R.id.moment_layout);
        NetResult.waitFor(() -> Screens.texts(own).contains("今天五连胜"));
    }

    @Test
    public void aClosedPageStopsWatchingForScreenshots() {
        HomePageActivity.start(SignedIn.host(), 10001L);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<HomePageActivity> page = Robolectric.buildActivity(HomePageActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        assertFalse(resolver.getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
        page.pause().stop().destroy();
        assertTrue(resolver.getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }
}
