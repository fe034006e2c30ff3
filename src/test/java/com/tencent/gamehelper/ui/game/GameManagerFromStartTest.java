package com.tencent.gamehelper.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The drawer's game manager, from the start. */
@RunWith(RobolectricTestRunner.class)
public class GameManagerFromStartTest {
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        Backend.stop();
    }

    /** The server's three games show as a grid, side by side in one row, each cell a third of the width (as the cells are sized). */
    @Test
    public void gamesShowThreeToARow() throws Exception {
        Backend.start(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn());
        NetResult.stopRoomTickers(main.get());
        main.setup().get().findViewById(R.id.ll_game_manager).performClick();
        AddGameActivity games = Robolectric.buildActivity(AddGameActivity.class, NetResult.nextStarted(AddGameActivity.class)).setup().get();
        GridView grid = games.findViewById(R.id.select_game_gridview);
        NetResult.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        assertEquals("星光舞会", ((GameItem) grid.getItemAtPosition(2)).f_gameName);
        for (int i = 1; i < 3; i++) {
            assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(i).getTop());
            assertTrue(grid.getChildAt(i).getLeft() > grid.getChildAt(i - 1).getLeft());
        }
    }
}
