package com.tencent.gamehelper.gamecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.GridView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.game.AddGameActivity;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Game stat reporting: the add-game page (drawer) is one timed event over the games it lists. */
@RunWith(RobolectricTestRunner.class)
public class GameStatReporterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private static List<String[]> events(String id) {
        List<String[]> found = new ArrayList<>();
        synchronized (StatService.events) {
            for (String[] e : StatService.events) {
                if (id.equals(e[1])) {
                    found.add(e);
                }
            }
        }
        return found;
    }

    @Test
    public void addGamePageIsATimedEventWithTheListedGames() {
        synchronized (StatService.events) {
            StatService.events.clear();
        }
        Backend.start(app);
        NetResult.signIn();
        StorageManager.getInstance().initManual("10001");
        ActivityController<AddGameActivity> page = Robolectric.buildActivity(AddGameActivity.class).setup();
        GridView grid = (GridView) page.get().findViewById(R.id.select_game_gridview);
        NetResult.waitFor(() -> grid.getAdapter() != null);
        page.pause().stop().destroy();

        List<String[]> listed = events("20800");
        assertEquals(2, listed.size());
        assertEquals("begin", listed.get(0)[0]);
        assertTrue(listed.get(0)[2], listed.get(0)[2].contains("\"id\":20001"));
        assertEquals("end", listed.get(1)[0]);
        assertEquals(listed.get(0)[2], listed.get(1)[2]);
    }
}
