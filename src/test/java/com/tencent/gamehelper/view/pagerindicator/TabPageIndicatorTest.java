package com.tencent.gamehelper.view.pagerindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.ui.league.LeagueActivity;
import com.tencent.gamehelper.ui.personhomepage.SignedIn;
import com.tencent.gamehelper.view.RefreshableViewTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The league's score page: one tab per score group the backend lists; a tap shows that group's table. */
@RunWith(RobolectricTestRunner.class)
public class TabPageIndicatorTest {
    @Rule
    public final SignedIn signedIn = new SignedIn();

    @Test
    public void scoreGroupsBecomeTabsAndATapSelectsItsPage() {
        LeagueActivity league = RefreshableViewTest.league();
        TabPageIndicator tabs = (TabPageIndicator) league.findViewById(R.id.tgt_league_score_indicator);
        NetResult.waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("B组", tabs.getTab(1).getText().toString());
        assertTrue(tabs.getTab(0).isSelected());

        tabs.getTab(1).performClick();
        assertEquals(1, ((ViewPager) league.findViewById(R.id.tgt_league_score_viewpager)).getCurrentItem());
        assertTrue(tabs.getTab(1).isSelected());
        assertTrue(!tabs.getTab(0).isSelected());
    }
}
