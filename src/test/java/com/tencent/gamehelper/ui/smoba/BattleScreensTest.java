package com.tencent.gamehelper.ui.smoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.ui.smoba.model.BattleData;
import com.tencent.gamehelper.ui.personhomepage.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A battle's details as the battle list opens them, and the list of all heroes. */
@RunWith(RobolectricTestRunner.class)
public class BattleScreensTest {

    @Rule
    public final SignedIn signedIn = new SignedIn();

    private BattleDetailActivity openBattle(int gameSeq) {
        return openBattle(gameSeq, 30001);
    }

    private BattleDetailActivity openBattle(int gameSeq, int roleId) {
        BattleDetailActivity.start(SignedIn.host(), 20001, roleId, 1, 2, gameSeq, 4, true, "", null);
        BattleDetailActivity activity = SignedIn.next(BattleDetailActivity.class);
        assertTrue(SignedIn.request("/play/getplaydetail").contains("gameSeq=" + gameSeq));
        return activity;
    }

    @Test
    public void battleDetailShowsTheMapAndBothTeams() {
        BattleDetailActivity activity = openBattle(1001);
        TextView map = (TextView) activity.findViewById(R.id.tv_match_type);
        NetResult.waitFor(() -> map.getText().length() > 0);
        assertEquals("王者峡谷", map.getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // the second tab rates the players' performance in the same battle
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        int rated = 0;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof SmobaPeformanceFragment) {
                rated = ((ListView) page.getView().findViewById(R.id.listView)).getAdapter().getCount();
            }
        }
        assertEquals(2, rated);
    }

    /** Hong (40001) sees Ming's won battle 1001 from her own camp: her row first, marked as herself, her camp lost. */
    @Test
    public void battleDetailMarksTheAskingRoleAndTheWinningCamp() {
        ListView list = (ListView) openBattle(1001, 40001).findViewById(R.id.listView);
        NetResult.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        int first = list.getHeaderViewsCount();
        BattleData self = (BattleData) list.getAdapter().getItem(first);
        assertEquals("Hong", self.gamerData.roleName);
        assertEquals(1, self.gamerData.isSelf);
        assertEquals("我方失败", ((TextView) list.getAdapter().getView(first, null, list).findViewById(R.id.tv_team_outcome)).getText().toString());
        assertEquals("敌方胜利", ((TextView) list.getAdapter().getView(first + 1, null, list).findViewById(R.id.tv_team_outcome)).getText().toString());
    }

    @Test
    public void allHeroesListsTheHeroesOfTheWeek() {
        AllHeroActivity activity = Robolectric.buildActivity(AllHeroActivity.class).setup().get();
        SignedIn.request("/play/smobaherolist");
        ListView list = (ListView) activity.findViewById(R.id.lv_all_hero);
        NetResult.waitFor(() -> list.getAdapter().getCount() == 2);
        // 廉颇 wins 52% and plays in 10% of battles, in the percent the row prints
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("52.00%", ((TextView) row.findViewById(R.id.tv_win_rate)).getText().toString());
        assertEquals("10.00%", ((TextView) row.findViewById(R.id.tv_battle_rate)).getText().toString());
        // 关注 on 廉颇 is kept: the list opened again shows it followed
        row.findViewById(R.id.tv_focus).performClick();
        assertTrue(NetResult.sent("/user/subhero").contains("heroId=105"));
        AllHeroActivity again = Robolectric.buildActivity(AllHeroActivity.class).setup().get();
        ListView heroes = (ListView) again.findViewById(R.id.lv_all_hero);
        NetResult.waitFor(() -> heroes.getAdapter().getCount() == 2 && "已关注".equals(((TextView) heroes.getAdapter().getView(0, null, heroes).findViewById(R.id.tv_focus)).getText().toString()));
        assertEquals("关注", ((TextView) heroes.getAdapter().getView(1, null, heroes).findViewById(R.id.tv_focus)).getText().toString());
    }
}
