package com.tencent.gamehelper.netscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.smoba.BattleDetailActivity;
import com.tencent.gamehelper.ui.smoba.model.BattleData;

import org.json.JSONObject;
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
        // the battle took 15 minutes, and Ming's share of the team's fights is 90%
        assertEquals(90f, self.gamerData.teamEffectData.hornorPercent, 0f);
        String shown = com.tencent.gamehelper.start.Screens.texts(list.getRootView());
        assertTrue(shown, shown.contains("15分钟"));
    }

    /** The battles of a user asked without a role (friendUserId) are their main role's, newest first; lastTime pages to older ones. */
    @Test
    public void battlesOfAUserAreTheirMainRolesPagedByLastTime() throws Exception {
        Backend.start(RuntimeEnvironment.getApplication());
        NetResult.signIn();
        org.json.JSONArray list = matchList(0).getJSONArray("list");
        assertEquals(2, list.length());
        assertEquals(1002, list.getJSONObject(0).getLong("gameSeq"));
        org.json.JSONArray older = matchList((int) list.getJSONObject(0).getLong("time")).getJSONArray("list");
        assertEquals(1, older.length());
        assertEquals(1001, older.getJSONObject(0).getLong("gameSeq"));
    }

    /** Hong's (user 10002) battle list as the home page asks it without a role. */
    private static JSONObject matchList(int lastTime) throws Exception {
        NetResult result = new NetResult();
        MatchListScene scene = new MatchListScene(20001, 0, 10002, lastTime, 0, 4);
        scene.setListener(result);
        SceneCenter.getInstance().send(scene);
        JSONObject data = result.await(1).replies.get(0).getJSONObject("data");
        assertTrue(NetResult.request(Backend.server(), "/play/getmatchlist").contains("friendUserId=10002"));
        return data;
    }

    @Test
    public void unknownBattleShowsTheServersMessageAndListsNothing() {
        ListView list = open(42);
        NetResult.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no battle 42"));
        assertEquals(null, list.getAdapter());
    }
}
