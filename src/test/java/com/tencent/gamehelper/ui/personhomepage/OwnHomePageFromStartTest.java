package com.tencent.gamehelper.ui.personhomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.tencent.gamehelper.ui.account.RoleBindFromStartTest.answerQq;
import static com.tencent.gamehelper.ui.account.RoleBindFromStartTest.idle;
import static com.tencent.gamehelper.ui.account.RoleBindFromStartTest.next;
import static com.tencent.gamehelper.ui.account.RoleBindFromStartTest.open;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.ui.smoba.BattleDetailActivity;
import com.tencent.gamehelper.webview.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the start, a new account binds its two roles of 王者荣耀 and sees them on its own home page (and 使命召唤OL's there) and in the 我 tab. */
@RunWith(RobolectricTestRunner.class)
public class OwnHomePageFromStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mainScreen;

    @After
    public void tearDown() {
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    /** Signs in QQ account uin from the start; the main screen it opens. */
    private MainActivity start(String uin) throws Exception {
        GlobalPreferences.getInstance().remove("g_last_login_account_type");
        GlobalPreferences.getInstance().remove("account_name");
        Backend.start(app);
        // another new user signed in before, on another device
        com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/user/login", "uin=52099");
        // the user taps with a finger, so the windows are in touch mode (no list row is kept selected and scrolled to)
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent signIn = next(LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        login.findViewById(R.id.btn_login_qq).performClick();
        answerQq(login, uin, "Lin Qing");
        NetResult.waitFor(login::isFinishing);
        shadowOf(welcome).receiveResult(signIn, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        MainActivity main = (mainScreen = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup()).get();
        idle();
        return main;
    }

    @Test
    public void ownHomePageShowsTheBoundRolesCardAndBattlesAndTheMeTabTheirCards() throws Exception {
        MainActivity main = start("52035");
        assertEquals(20001, AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
        String userId = AccountMgr.getInstance().getPlatformAccountInfo().userId;

        // account management, by the chat tab's bind prompt: the game account's roles are loaded, both bound
        NetResult.tapTab(main, 1);
        open(RoleBindAlertActivity.class);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountManageActivity2 accounts = open(AccountManageActivity2.class);
        ListView rows = (ListView) accounts.findViewById(R.id.role_list);
        accounts.findViewById(R.id.tv_add_btn).performClick();
        Intent addAccount = shadowOf(accounts).getNextStartedActivityForResult().intent;
        LoginActivity qq = Robolectric.buildActivity(LoginActivity.class, addAccount).setup().get();
        qq.findViewById(R.id.btn_login_qq).performClick();
        answerQq(qq, "52035", "Lin Qing");
        NetResult.waitFor(qq::isFinishing);
        shadowOf(accounts).receiveResult(addAccount, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
        NetResult.waitFor(() -> rows.getCount() == 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.role_add).performClick();
        NetResult.waitFor(() -> rows.getCount() == 3);
        accounts.finish();

        // the drawer's avatar opens the own home page
        main.findViewById(R.id.slide_left_avatar).performClick();
        HomePageActivity home = open(HomePageActivity.class);
        // the page asks for the own roles by game and the main role's battles
        assertTrue(NetResult.sent("/game/allrolelistv2").contains("friendUserId=" + userId));
        assertTrue(NetResult.sent("/play/getmatchlist").contains("roleId=40351"));
        ListView list = (ListView) home.findViewById(R.id.home_page_listview);
        int[] battle = {-1};
        NetResult.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                battle[0] = list.getAdapter().getItem(i) instanceof HomePagePlayGameInfo ? i : battle[0];
            }
            return battle[0] >= 0;
        });
        // scrolled to its top, as a user would
        list.setSelection(0);
        NetResult.waitFor(() -> Screens.texts(home.getWindow().getDecorView()).contains("法师"));
        String texts = Screens.texts(home.getWindow().getDecorView());
        // the role card names the main role (its battle listed below), the game selector each game once
        assertTrue(texts, texts.contains("青岚") && texts.contains("法师"));
        assertEquals(texts, 1, texts.split("王者荣耀", -1).length - 1);
        assertEquals(texts, 1, texts.split("使命召唤OL", -1).length - 1);
        // the moment strip: Lin Qing follows nobody and has no game friend, so 小红's moment is not hers to see
        assertTrue(NetResult.sent("/moment/getlastfeed").contains("userId=" + userId));
        assertFalse(texts, texts.contains("今天五连胜"));
        list.performItemClick(null, battle[0], 0);
        BattleDetailActivity detail = open(BattleDetailActivity.class);
        assertTrue(NetResult.sent("/play/getplaydetail").contains("gameSeq=1003"));
        // the battle's 青岚 is hers (the role's owner), not the user who signed in first
        NetResult.waitFor(() -> detail.getBattleItems().stream().anyMatch(b -> b.gamerData != null && "青岚".equals(b.gamerData.roleName)));
        assertTrue(detail.getBattleItems().stream().anyMatch(b -> b.gamerData != null && "青岚".equals(b.gamerData.roleName)
                && String.valueOf(b.gamerData.userId).equals(userId)));

        // the selector's 使命召唤OL, where the account has no role: that game's page, without 王者荣耀's card and battles
        ViewGroup tabs = home.findViewById(R.id.tabContent);
        int asked = Backend.server().getRequests().size();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (Screens.texts(tabs.getChildAt(i)).contains("使命召唤OL")) tabs.getChildAt(i).performClick();
        }
        NetResult.waitFor(() -> Backend.server().getRequests().subList(asked, Backend.server().getRequests().size()).stream()
                .anyMatch(r -> r.startsWith("/moment/getlastfeed") && r.contains("gameId=10010")));
        NetResult.waitFor(() -> Screens.texts(home.getWindow().getDecorView()).contains("绑定角色"));
        String switched = Screens.texts(home.getWindow().getDecorView());
        assertTrue(switched, !switched.contains("青岚") && !switched.contains("法师"));
        home.finish();

        // the 我 tab: a card for each of the two displayed roles, each asked of the server
        main.getTabGroup().getChildAt(2).performClick();
        idle();
        ListView cards = (ListView) main.findViewById(R.id.role_card_list);
        NetResult.waitFor(() -> Backend.server().getRequests().stream()
                .anyMatch(r -> r.startsWith("/game/rolecard") && r.contains("roleId=40352")));
        NetResult.waitFor(() -> cards.getAdapter().getCount() == 2 && cards.getAdapter().getItem(1).toString().contains("白露"));
        NetResult.waitFor(() -> Screens.texts(cards).contains("青岚") && Screens.texts(cards).contains("射手"));
        // inside the main screen the avatar stands for 返回; both cards fit the first screen, with no other card style's buttons
        View bar = (View) main.findViewById(R.id.tgt_id_rolecard_small_avatar).getParent();
        assertTrue(bar.findViewById(R.id.tgt_id_rolecard_small_avatar).isShown() && !bar.findViewById(R.id.back).isShown());
        String shown = Screens.texts(cards);
        assertTrue(shown, shown.contains("白露") && shown.contains("射手") && !shown.contains("绑定角色"));
        // above them the account row shows the signed-in QQ account
        assertTrue(Screens.texts(main.findViewById(R.id.account_view)).contains("52035"));
    }

    /** A new account without a role of 王者荣耀: its own home page shows the no-role card, whose 绑定角色 opens role binding. */
    @Test
    public void ownHomePageWithoutRoleShowsTheNoRoleCardWhichLeadsToBinding() throws Exception {
        MainActivity main = start("52045");
        assertEquals(20001, AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
        main.findViewById(R.id.slide_left_avatar).performClick();
        HomePageActivity home = open(HomePageActivity.class);
        View[] bind = {null};
        NetResult.waitFor(() -> (bind[0] = home.findViewById(R.id.bind_role_btn)) != null && bind[0].isShown());
        String texts = Screens.texts(home.findViewById(R.id.home_page_listview));
        assertTrue(texts, texts.contains("绑定角色后，可以查看自己的战绩、\n荣誉信息以及个人资产哦~") && texts.contains("绑定角色"));
        bind[0].performClick();
        assertEquals(20001, next(AccountManageActivity2.class).getIntExtra("current_gameId", 0));
    }

    /** New QQ account uin, whose 王者荣耀 role roleId it bound on its own phone before: from the start, the drawer's avatar opens its own home page, which asks the role's battles. */
    private HomePageActivity openOwnHomePage(String uin, String roleId) throws Exception {
        Backend.start(app);
        String userId = new org.json.JSONObject(com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/user/login", "uin=" + uin)).getJSONObject("data").getString("userId");
        com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/game/setroleadd", "userId=" + userId + "&gameId=20001&uin=" + uin + "&roleId=" + roleId + "&add=1");
        MainActivity main = start(uin);
        main.findViewById(R.id.slide_left_avatar).performClick();
        HomePageActivity home = open(HomePageActivity.class);
        assertTrue(NetResult.sent("/play/getmatchlist").contains("roleId=" + roleId));
        return home;
    }

    /** 夜枭 and 寒鸦, the 使命召唤OL roles new QQ account 52014 bound on its own phone before: from the start, the drawer's avatar opens its own home page of that game. */
    private HomePageActivity openOwnCommonStylePage() throws Exception {
        Backend.start(app);
        String userId = new org.json.JSONObject(com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/user/login", "uin=52014")).getJSONObject("data").getString("userId");
        for (String roleId : new String[] {"31011", "31012"}) {
            com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/game/setroleadd", "userId=" + userId + "&gameId=10010&uin=52014&roleId=" + roleId + "&add=1");
        }
        MainActivity main = start("52014");
        NetResult.openGame(main, 10010);
        main.findViewById(R.id.slide_left_avatar).performClick();
        return open(HomePageActivity.class);
    }

    /** 夜枭 and 寒鸦, the 使命召唤OL roles new QQ account 52014 bound on its own phone before: from the start, its own home page of that game shows a card for each. */
    @Test
    public void ownHomePageOfACommonStyleGameShowsEachBoundRolesCard() throws Exception {
        HomePageActivity home = openOwnCommonStylePage();
        ListView list = (ListView) home.findViewById(R.id.home_page_listview);
        // the main role's card on screen, 寒鸦's the pager's next page, each with the server's name, server and level
        View pager = home.findViewById(R.id.role_card_viewpager);
        NetResult.waitFor(() -> Screens.texts(list).contains("夜枭\n主\n微信区 一服\nLV.40") && pager.findViewWithTag("31012") != null
                && Screens.dump(pager.findViewWithTag("31012")).contains("\"寒鸦\"") && Screens.dump(pager.findViewWithTag("31012")).contains("\"LV.22\""));
    }

    /** The card pager of the page openOwnCommonStylePage opened, once it rests on the main role's card, 夜枭's. */
    private static View ownCards(HomePageActivity home) {
        View[] pager = {null};
        NetResult.waitFor(() -> (pager[0] = home.findViewById(R.id.role_card_viewpager)) != null && HomePageActivityTest.restsOn(pager[0], "夜枭"));
        return pager[0];
    }

    /** On that page a tap on the main role's card, 夜枭's, opens the role's detail page. */
    @Test
    public void ownRoleCardOpensItsDetailPage() throws Exception {
        HomePageActivityTest.finger(ownCards(openOwnCommonStylePage()), 0);
        assertEquals("31011", String.valueOf(next(WebViewActivity.class).getExtras().get("roleId")));
    }

    /** On that page the pager's page past the two cards shows 添加角色, and a tap on it opens account management of the game. */
    @Test
    public void ownAddRolePageOpensAccountManagement() throws Exception {
        View pager = ownCards(openOwnCommonStylePage());
        for (String page : new String[] {"寒鸦", "+ 添加角色"}) {
            HomePageActivityTest.finger(pager, -pager.getWidth() / 2f);
            NetResult.waitFor(() -> HomePageActivityTest.restsOn(pager, page));
        }
        HomePageActivityTest.finger(pager, 0);
        assertEquals(10010, next(AccountManageActivity2.class).getIntExtra("current_gameId", 0));
    }

    /** Qian, the role new QQ account 52077 bound on its own phone before, has no battle: from the start, its own home page ends with no 绑定角色 bar. */
    @Test
    public void ownHomePageOfARoleWithoutBattlesEndsWithoutABindBar() throws Exception {
        HomePageActivity home = openOwnHomePage("52077", "40077");
        HomePageFragmentV2 page = (HomePageFragmentV2) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = (ListView) home.findViewById(R.id.home_page_listview);
        // the list's end, its no-more row (25), once the server has answered that the role has no battle
        int[] end = {-1};
        NetResult.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) end[0] = page.findPosition(i) == 25 ? i : end[0];
            return end[0] >= 0;
        });
        list.setSelection(end[0]);
        NetResult.waitFor(() -> list.getLastVisiblePosition() >= end[0]);
        String texts = Screens.texts(list);
        assertTrue(texts, texts.contains("Qian") && !texts.contains("绑定角色"));
    }

    /** 墨羽's own page, whose top bar names her 王者荣耀 server: its 使命召唤OL tab, where she has no role, names none there. */
    @Test
    public void ownPagesTabOfAGameWithoutRoleNamesNoOtherGamesServer() throws Exception {
        HomePageActivity home = openOwnHomePage("52066", "40661");
        android.widget.TextView area = home.findViewById(R.id.home_header_layout).findViewById(R.id.area_server_view);
        ViewGroup tabs = home.findViewById(R.id.tabContent);
        NetResult.waitFor(() -> "微信区 一服".equals(area.getText().toString()) && tabs.getChildCount() == 2);
        tabs.getChildAt(1).performClick();
        // the top bar is rebuilt for the game switched to, so its server text is looked up again
        NetResult.waitFor(() -> Screens.texts(home.getWindow().getDecorView()).contains("绑定角色")
                && ((android.widget.TextView) home.findViewById(R.id.home_header_layout).findViewById(R.id.area_server_view)).getText().length() == 0);
        assertFalse(home.findViewById(R.id.home_header_layout).findViewById(R.id.area_server_with_down).isShown());
    }

    /** 墨羽's own page offers 分享 on 王者荣耀 alone: not on its 使命召唤OL tab, again back on 王者荣耀, with her server there. */
    @Test
    public void ownPagesShareGoesWithTheGameSwitchedTo() throws Exception {
        HomePageActivity home = openOwnHomePage("52066", "40661");
        View header = home.findViewById(R.id.home_header_layout);
        ViewGroup tabs = home.findViewById(R.id.tabContent);
        NetResult.waitFor(() -> tabs.getChildCount() == 2 && header.findViewById(R.id.share).isShown());
        tabs.getChildAt(1).performClick();
        NetResult.waitFor(() -> Screens.texts(home.getWindow().getDecorView()).contains("绑定角色"));
        assertFalse(header.findViewById(R.id.share).isShown());
        tabs.getChildAt(0).performClick();
        NetResult.waitFor(() -> header.findViewById(R.id.share).isShown() && header.findViewById(R.id.area_server_with_down).isShown()
                && "微信区 一服".equals(((android.widget.TextView) header.findViewById(R.id.area_server_view)).getText().toString()));
    }

    /** 墨羽's own page, white at its top on 王者荣耀: its 使命召唤OL tab takes that game's top colour, as the page opened on it would. */
    @Test
    public void ownPagesTopTakesTheColourOfTheGameSwitchedTo() throws Exception {
        HomePageActivity home = openOwnHomePage("52066", "40661");
        View top = home.findViewById(R.id.top_layout_bg_view);
        ViewGroup tabs = home.findViewById(R.id.tabContent);
        NetResult.waitFor(() -> tabs.getChildCount() == 2);
        assertEquals(app.getColor(R.color.white), ((android.graphics.drawable.ColorDrawable) top.getBackground()).getColor());
        tabs.getChildAt(1).performClick();
        NetResult.waitFor(() -> Screens.texts(home.getWindow().getDecorView()).contains("绑定角色")
                && ((android.graphics.drawable.ColorDrawable) top.getBackground()).getColor() == app.getColor(R.color.c13));
    }

    /**
     * 墨羽, the bound role of the new QQ account 52066, lost battle 1004 as its camp's MVP: from the start, the battle on
     * the own home page offers 扔鸡蛋 on teammate 流萤's row alone; the egg thrown is kept, so the battle opened again
     * shows it on her row.
     */
    @Test
    public void losingMvpThrowsAnEggAtATeammateWhichIsKept() throws Exception {
        HomePageActivity home = openOwnHomePage("52066", "40661");
        ListView list = (ListView) home.findViewById(R.id.home_page_listview);
        int[] battle = {-1};
        NetResult.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                battle[0] = list.getAdapter().getItem(i) instanceof HomePagePlayGameInfo ? i : battle[0];
            }
            return battle[0] >= 0;
        });
        list.performItemClick(null, battle[0], 0);
        ListView rows = (ListView) open(BattleDetailActivity.class).findViewById(R.id.listView);
        NetResult.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 4);
        String offered = "";
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (row.findViewById(R.id.btn_throw_egg2).getVisibility() != View.VISIBLE) continue;
            offered += ((com.tencent.gamehelper.ui.smoba.model.BattleData) rows.getAdapter().getItem(i)).gamerData.roleName;
            // one 扔鸡蛋 button on the row, the one that throws
            assertEquals(1, Screens.dump(row).split("\"扔鸡蛋\"", -1).length - 1);
            row.findViewById(R.id.btn_throw_egg2).performClick();
        }
        assertEquals("流萤", offered);
        assertTrue(NetResult.sent("/play/throwegg").contains("throwEggRoleId=40662"));
        ((android.app.Activity) rows.getContext()).finish();
        list.performItemClick(null, battle[0], 0);
        BattleDetailActivity again = open(BattleDetailActivity.class);
        NetResult.waitFor(() -> again.getBattleItems().stream().anyMatch(b -> b.gamerData != null && "流萤".equals(b.gamerData.roleName) && b.gamerData.isThrowEgg == 1));
        assertTrue(Backend.server().getRequests().stream().filter(r -> r.startsWith("/play/getplaydetail")).count() == 2);
    }
}
