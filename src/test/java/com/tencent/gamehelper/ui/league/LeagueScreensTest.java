package com.tencent.gamehelper.ui.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueItem;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.ui.personhomepage.MatchSettingActivity;
import com.tencent.gamehelper.ui.personhomepage.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The year's leagues as the information page's league button opens them, one league's pages, and the match settings. */
@RunWith(RobolectricTestRunner.class)
public class LeagueScreensTest {

    @Rule
    public final SignedIn signedIn = new SignedIn();

    @Test
    public void aLeagueOfTheListOpensWithScheduleScoresAndCompetes() {
        GameLeagueActivity list = Robolectric.buildActivity(GameLeagueActivity.class).setup().get();
        SignedIn.request("/game/getgameeventlist");
        ListView leagues = (ListView) list.findViewById(R.id.league_info_listview);
        NetResult.waitFor(() -> leagues.getAdapter() != null && leagues.getAdapter().getCount() > 0);
        leagues.performItemClick(null, 0, 0);

        LeagueActivity league = SignedIn.next(LeagueActivity.class);
        assertEquals(5L, ((LeagueItem) league.getIntent().getSerializableExtra("league_item")).id);
        assertTrue(SignedIn.request("/game/geteventmatchlist").contains("eId=5"));
        assertTrue(SignedIn.request("/game/getpointinfolist").contains("eId=5"));
        // the schedule lists the league's matches under their groups, the scores page has a tab a group
        ListView schedule = (ListView) league.findViewById(R.id.league_chart_listview);
        NetResult.waitFor(() -> schedule.getAdapter() != null && sections(schedule).equals(java.util.Arrays.asList("A组", "B组")));
        ViewPager scores = (ViewPager) league.findViewById(R.id.tgt_league_score_viewpager);
        NetResult.waitFor(() -> scores.getAdapter() != null && scores.getAdapter().getCount() == 2 && "B组".contentEquals(scores.getAdapter().getPageTitle(1)));
        // the 积分 tab shows the table of the first group
        ((ViewPager) league.findViewById(R.id.tgt_league_viewpager)).setCurrentItem(1, false);
        ListView table = (ListView) ((android.support.v4.app.Fragment) scores.getAdapter().instantiateItem(scores, 0)).getView().findViewById(R.id.league_score_listview);
        NetResult.waitFor(() -> table.getChildCount() > 1 && com.tencent.gamehelper.start.Screens.texts(table).contains("狼队"));
        ((ViewPager) league.findViewById(R.id.tgt_league_viewpager)).setCurrentItem(2);
        assertTrue(SignedIn.request("/game/geteliminationinfolist").contains("eId=5"));
        // the competes page lists the league's two semi-finals
        NetResult.waitFor(() -> {
            ListView competes = (ListView) league.findViewById(R.id.league_compete_listview);
            return competes != null && competes.getAdapter() != null && competes.getAdapter().getCount() >= 2;
        });
    }

    /** From the start, 资讯's league button, a league of the list and its web entry (官网, menu type 1) open its page in the league's own web view. */
    @Test
    public void aLeagueWebEntryOpensItsPage() throws Exception {
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> mainScreen =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        LeagueActivity league = openFirstLeague(mainScreen.get());
        openTab(league, "官网");
        NetResult.waitFor(() -> league.findViewById(R.id.league_webview) != null);
        // the page is loaded 100 ms after the view is made
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        android.webkit.WebView page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) league.findViewById(R.id.league_webview)).getView();
        assertEquals(Backend.server().getAddress() + "/files/page.html", shadowOf(page).getLastLoadedUrl());
        mainScreen.pause().stop().destroy();
    }

    /** A league opened on a list row's button (积分, id 2) shows that button's page, not the first. */
    @Test
    public void aLeagueOpenedOnAButtonShowsItsPage() {
        GameLeagueActivity list = Robolectric.buildActivity(GameLeagueActivity.class).setup().get();
        ListView leagues = (ListView) list.findViewById(R.id.league_info_listview);
        NetResult.waitFor(() -> leagues.getAdapter() != null && leagues.getAdapter().getCount() > 0);
        leagues.performItemClick(null, 0, 0);
        Intent opened = NetResult.nextStarted(LeagueActivity.class).putExtra("button_id", 2);
        LeagueActivity league = Robolectric.buildActivity(LeagueActivity.class, opened).setup().get();
        assertEquals(1, ((ViewPager) league.findViewById(R.id.tgt_league_viewpager)).getCurrentItem());
    }

    /** From the start, a league's schedule shows a finished match's video, and tapping it opens that article. */
    @Test
    public void aLeagueVideoOpensWhenTapped() throws Exception {
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> mainScreen =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        LeagueActivity league = openFirstLeague(mainScreen.get());
        ListView schedule = (ListView) league.findViewById(R.id.league_chart_listview);
        NetResult.waitFor(() -> schedule.getAdapter() != null && schedule.getAdapter().getCount() > 1);
        // the second match (猫队 - 虎队) has the video
        schedule.setSelection(1);
        java.util.ArrayList<android.view.View> video = new java.util.ArrayList<>();
        NetResult.waitFor(() -> {
            schedule.findViewsWithText(video, "猫队 1:2 虎队 集锦", android.view.View.FIND_VIEWS_WITH_TEXT);
            return !video.isEmpty();
        });
        ((android.view.View) video.get(0).getParent()).performClick();
        Intent opened = NetResult.nextStarted(com.tencent.gamehelper.ui.information.InformationDetailActivity.class);
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.information.InformationDetailActivity> detailScreen =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.information.InformationDetailActivity.class, opened).setup();
        NetResult.waitFor(() -> NetResult.request(Backend.server(), "/game/detailinfov2").contains("iInfoId=502"));
        detailScreen.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /** From the start, the league's 积分榜 tab (menu type 15) lists every group's table in one list, the column heads once. */
    @Test
    public void theScoreListTabListsEveryGroupsTeams() throws Exception {
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> mainScreen =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        LeagueActivity league = openFirstLeague(mainScreen.get());
        openTab(league, "积分榜");
        ViewPager pages = (ViewPager) league.findViewById(R.id.tgt_league_viewpager);
        NetResult.waitFor(() -> pages.getCurrentItem() == 4);
        ListView table = (ListView) ((android.support.v4.app.Fragment) pages.getAdapter().instantiateItem(pages, 4)).getView().findViewById(R.id.league_score_listview);
        // the pager's slide to the page ends as it is drawn
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        pages.computeScroll();
        NetResult.waitFor(() -> Screens.texts(table).equals("A组\n排名\n战队\n胜\n负\n积分\n1\n狼队\n1\n1\n3\n2\n虎队\n1\n0\n3\n"
                + "B组\n1\n鹰队\n0\n0\n0\n2\n熊队\n0\n0\n0\n"));
        mainScreen.pause().stop().destroy();
    }

    /** From 使命召唤OL's 资讯 tab, the league button and the first league of the list. */
    private static LeagueActivity openFirstLeague(com.tencent.gamehelper.ui.main.MainActivity main) {
        NetResult.openGame(main, 10010);
        main.getTabGroup().getChildAt(3).performClick();
        NetResult.waitFor(() -> main.findViewById(R.id.league_info_button) != null && main.findViewById(R.id.league_info_button).isShown());
        main.findViewById(R.id.league_info_button).performClick();
        GameLeagueActivity list = Robolectric.buildActivity(GameLeagueActivity.class, NetResult.nextStarted(GameLeagueActivity.class)).setup().get();
        ListView leagues = (ListView) list.findViewById(R.id.league_info_listview);
        NetResult.waitFor(() -> leagues.getAdapter() != null && leagues.getAdapter().getCount() > 0);
        leagues.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(LeagueActivity.class, NetResult.nextStarted(LeagueActivity.class)).setup().get();
    }

    /** Taps the league's menu tab of that name once it shows. */
    private static void openTab(LeagueActivity league, String name) {
        java.util.ArrayList<android.view.View> tab = new java.util.ArrayList<>();
        NetResult.waitFor(() -> {
            league.findViewById(R.id.tgt_league_indicator).findViewsWithText(tab, name, android.view.View.FIND_VIEWS_WITH_TEXT);
            return !tab.isEmpty();
        });
        ((android.view.View) tab.get(0).getParent()).performClick();
    }

    /** The section names (A组, B组...) the schedule's rows start. */
    private static java.util.List<String> sections(ListView schedule) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < schedule.getAdapter().getCount(); i++) {
            Object item = schedule.getAdapter().getItem(i);
            if (item instanceof com.tencent.gamehelper.ui.league.leaguemodel.ChartItem && !((com.tencent.gamehelper.ui.league.leaguemodel.ChartItem) item).sName.isEmpty()) {
                names.add(((com.tencent.gamehelper.ui.league.leaguemodel.ChartItem) item).sName);
            }
        }
        return names;
    }

    @Test
    public void hidingTheBattlesIsSentOnlyOnceConfirmed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchSettingActivity.class);
        intent.putExtra("ROLE_ID", 30001L);
        MatchSettingActivity settings = Robolectric.buildActivity(MatchSettingActivity.class, intent).setup().get();
        // the switch (显示战绩) shows the battles shown, then hidden once the server took it
        android.view.View toggle = settings.findViewById(R.id.match_setting_btn);
        assertEquals(R.drawable.toggle_on, shadowOf(toggle.getBackground()).getCreatedFromResId());
        toggle.performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("permission_modify_dialog");
        assertEquals("", NetResult.request(Backend.server(), "/game/sethidematch"));
        dialog.getDialog().findViewById(R.id.right_btn).performClick();
        String request = SignedIn.request("/game/sethidematch");
        assertTrue(request.contains("roleId=30001") && request.contains("isHide=1"));
        NetResult.waitFor(() -> shadowOf(toggle.getBackground()).getCreatedFromResId() == R.drawable.toggle_off);

        // 小红 (user 10002) opening 小明's home page is told his battles are hidden, and sees none of them
        AccountMgr.getInstance().getPlatformAccountInfo().userId = "10002";
        GlobalPreferences.getInstance().putString("user_id", "10002");
        HomePageActivity.start(SignedIn.host(), 10001L);
        ListView battles = (ListView) SignedIn.next(HomePageActivity.class).findViewById(R.id.home_page_listview);
        NetResult.waitFor(() -> Screens.texts(battles).contains("该玩家已隐藏战绩"));
        for (int i = 0; i < battles.getAdapter().getCount(); i++) {
            assertFalse(battles.getAdapter().getItem(i) instanceof HomePagePlayGameInfo);
        }
    }
}
