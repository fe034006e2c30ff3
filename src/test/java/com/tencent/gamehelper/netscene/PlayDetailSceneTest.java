package com.tencent.gamehelper.netscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.smoba.BattleDetailActivity;
import com.tencent.gamehelper.ui.smoba.model.BattleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The battle details screen asks the stand-in for one battle (GetPlayDetailScene) and lists its players. */
@RunWith(RobolectricTestRunner.class)
public class PlayDetailSceneTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Opens the screen for battle gameSeq once its request has reached the stand-in; answers its player list. */
    private ListView open(int gameSeq) {
        BackendServer server = Backend.start(RuntimeEnvironment.getApplication());
        NetResult.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BattleDetailActivity.start(host, 20001, 30001, 7, 8, gameSeq, 5, true, null, null);
        Activity screen = Robolectric.buildActivity(BattleDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        NetResult.waitFor(() -> server.getRequests().toString().contains("gameSeq=" + gameSeq));
        return screen.findViewById(R.id.listView);
    }

    @Test
    public void battlePlayersAreListedSelfFirst() {
        ListView list = open(1001);
        NetResult.waitFor(() -> list.getAdapter() != null);
        int first = list.getHeaderViewsCount();
        assertEquals(2, list.getAdapter().getCount() - first - list.getFooterViewsCount());
        BattleData self = (BattleData) list.getAdapter().getItem(first);
        assertEquals("廉颇", self.gamerData.heroName);
        assertTrue(self.teamEffectState);
        assertEquals(21, self.teamInfoData.killCount);
        assertEquals("Hong", ((BattleData) list.getAdapter().getItem(first + 1)).gamerData.roleName);
        // the battle took 15 minutes, and Ming's share of the team's fights shows as 90.0%
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("90.0%", ((TextView) row.findViewById(R.id.tv_hornor_percent)).getText().toString());
        String shown = com.tencent.gamehelper.start.Screens.texts(list.getRootView());
        assertTrue(shown, shown.contains("15分钟"));
    }

    @Test
    public void unknownBattleShowsTheServersMessageAndListsNothing() {
        ListView list = open(42);
        NetResult.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no battle 42"));
        assertEquals(null, list.getAdapter());
    }
}
