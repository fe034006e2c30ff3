package com.tencent.gamehelper.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.GridView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.ui.adapter.AddGameAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game picker the start opens when the account follows no game yet. */
@RunWith(RobolectricTestRunner.class)
public class GameSelectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    @Test
    public void aGameMustBePickedBeforeDone() {
        Backend.start(app);
        SignedIn.withGame();

        GameSelectActivity picker = Robolectric.buildActivity(GameSelectActivity.class).setup().get();
        // done with no game picked is refused ("至少要选中一款游戏"): the picker stays
        picker.findViewById(R.id.funcation).performClick();
        assertFalse(picker.isFinishing());

        GridView grid = (GridView) picker.findViewById(R.id.select_game_gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tgt_id_addgame_content).performClick();
        NetResult.waitFor(() -> NetResult.request(Backend.server(), "/user/addgames").contains("gameIds=20001"));
        NetResult.waitFor(() -> ((AddGameAdapter) grid.getAdapter()).countSelected() == 1);
        picker.findViewById(R.id.funcation).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }
}
