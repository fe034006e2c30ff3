package com.tencent.gamehelper.ui.zone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.ui.main.ChildrenFunctionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A game button with sub-functions (type 10007) lists them; its zone-state function (type 10000) opens the server notices. */
@RunWith(RobolectricTestRunner.class)
public class ZoneScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    @Test
    public void subFunctionsOpenTheZoneStateAndItsServerList() {
        Backend.start(app);
        GameItem game = SignedIn.withGame();
        // a sub-function button without functions opens nothing
        ActionRouter.dispatch(app, game, new ButtonInfo("{\"type\": 10007, \"name\": \"更多\"}"));
        assertNull(shadowOf(app).getNextStartedActivity());

        ActionRouter.dispatch(app, game, new ButtonInfo("{\"type\": 10007, \"name\": \"更多\", "
                + "\"children\": [{\"type\": 10000, \"name\": \"区服状态\", \"style\": 1}]}"));
        ChildrenFunctionActivity functions = Robolectric.buildActivity(ChildrenFunctionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("更多", functions.getTitleView().getText().toString());
        ListView groups = (ListView) functions.findViewById(R.id.listview);
        GridView grid = (GridView) groups.getAdapter().getView(0, null, groups);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(20001, intent.getIntExtra("game_ID", 0));

        // push state and the servers of the user's roles (Ming on 二服) come from /user/optpush; the switch turns push on
        ZoneStateActivity first = Robolectric.buildActivity(ZoneStateActivity.class, intent).setup().get();
        NetResult.waitFor(() -> first.findViewById(R.id.account_manage_btn) != null);
        assertEquals(R.drawable.toggle_off, shadowOf(((ImageView) first.findViewById(R.id.tv_server_state)).getDrawable()).getCreatedFromResId());
        first.findViewById(R.id.tv_server_state).performClick();
        NetResult.waitFor(() -> NetResult.request(Backend.server(), "/user/updateoptpushstate").contains("optPush=on"));

        // reopened, the switch reads on and lists 二服 with its state
        ZoneStateActivity state = Robolectric.buildActivity(ZoneStateActivity.class, intent).setup().get();
        ListView followed = (ListView) state.findViewById(R.id.id_list_left);
        NetResult.waitFor(() -> followed.getAdapter() != null && followed.getAdapter().getCount() == 1);
        assertEquals(R.drawable.toggle_on, shadowOf(((ImageView) state.findViewById(R.id.tv_server_state)).getDrawable()).getCreatedFromResId());
        assertEquals("二服", ((com.tencent.gamehelper.entity.ServerEntry) followed.getAdapter().getItem(0)).serverName);

        // adding a server opens the area/server picker for this game
        state.findViewById(R.id.tgt_id_add_zone_state).performClick();
        Intent select = shadowOf(state).getNextStartedActivity();
        assertEquals(ZoneSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(20001, select.getIntExtra("game_ID", 0));
        assertArrayEquals(new int[]{12}, select.getIntArrayExtra("zone_server_ids"));
        ZoneSelectActivity zones = Robolectric.buildActivity(ZoneSelectActivity.class, select).setup().get();
        ListView servers = (ListView) zones.findViewById(R.id.id_list_right);
        NetResult.waitFor(() -> servers.getAdapter() != null);
        assertEquals(1, ((ListView) zones.findViewById(R.id.id_list_left)).getCount());
        assertEquals("一服", ((com.tencent.gamehelper.entity.ServerInfo) servers.getItemAtPosition(0)).serverName);
    }
}
