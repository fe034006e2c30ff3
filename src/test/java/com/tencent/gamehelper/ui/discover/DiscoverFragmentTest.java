package com.tencent.gamehelper.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The discover tab of a game whose menu has one: the backend's entries in a row; scan login only for PC games. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void discoverTabListsTheGamesEntriesAndRefusesScanForAMobileGame() throws Exception {
        Backend.start(app);
        Intent main = NetResult.startSignedIn();
        GameItem game = GameStorage.getInstance().getItemByGameId(20001);
        game.f_menu = true;
        game.f_gameType = 1;
        game.f_menuConfig = "[{\"buttonId\": 1, \"type\": 10017, \"name\": \"发现\", \"param\": \"{\\\"hasScan\\\": 1}\"}, {\"buttonId\": 2, \"type\": 10011, \"name\": \"聊天\"}]";
        // the tab's entries (GameSubButtonsScene's answer for parent 1) as an earlier visit cached them: the tab shows them at
        // once, while a first answer can be missed (refreshGameRoles takes the stored game, so ON_STG_GAME_MOD sees no change)
        game.f_gameConfig = "{\"1\": \"[{\\\"name\\\": \\\"意见反馈\\\", \\\"style\\\": 1}, {\\\"name\\\": \\\"关于\\\", \\\"style\\\": 1}]\"}";
        GameStorage.getInstance().addOrUpdate(game);
        GameMenuManager.getInstance().reset();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(GameMenuManager.getInstance().getCurrentFragmentInfo().fragment instanceof DiscoverFragment);
        assertTrue(Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/buttons?") && r.contains("parentId=")));
        ListAdapter rows = ((DiscoverListView) activity.findViewById(R.id.scrollView)).getAdapter();
        NetResult.waitFor(() -> rows.getCount() >= 2);
        List<ButtonInfo> entries = (List<ButtonInfo>) ((Map) rows.getItem(rows.getCount() - 1)).get("content");
        assertEquals("关于", entries.get(1).name);
        // each tab's entries are asked by its button (parentId) and kept under it: another tab (button 3) gets its own
        NetResult.waitFor(() -> GameStorage.getInstance().getItemByGameId(20001).f_gameConfig.contains("意见反馈"));
        NetResult result = new NetResult();
        com.tencent.gamehelper.netscene.GameSubButtonsScene other = new com.tencent.gamehelper.netscene.GameSubButtonsScene(20001, 3);
        other.setListener(result);
        com.tencent.gamehelper.netscene.SceneCenter.getInstance().send(other);
        result.await(1);
        org.json.JSONObject kept = new org.json.JSONObject(GameStorage.getInstance().getItemByGameId(20001).f_gameConfig);
        assertTrue(kept.getString("3").contains("附近的人") && !kept.getString("3").contains("意见反馈"));

        activity.findViewById(R.id.tgt_toolbox_iv_scanner).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("只有PC游戏才支持扫码登录", ShadowToast.getTextOfLatestToast());
    }
}
