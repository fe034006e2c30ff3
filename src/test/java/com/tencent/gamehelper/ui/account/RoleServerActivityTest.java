package com.tencent.gamehelper.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.view.TGTProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Adding a role to an account: area and server from the backend, then the server's roles. */
@RunWith(RobolectricTestRunner.class)
public class RoleServerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start(app);
        SignedIn.withGame();
        AccountManageActivity2.currentGameId = -1;
    }

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void pickedServerListsItsRolesAndATapAddsOne() {
        // as account management opens it for an account's add-role button
        Intent intent = new Intent(app, RoleServerActivity.class).putExtra("account", "10001");
        RoleServerActivity servers = Robolectric.buildActivity(RoleServerActivity.class, intent).setup().get();
        ListView serverList = (ListView) servers.findViewById(R.id.id_list_right);
        // a progress dialog shows until the backend answers
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof TGTProgressDialog);
        NetResult.waitFor(() -> serverList.getAdapter() != null && !loading.isShowing());
        click(serverList, 0);
        Intent next = shadowOf(servers).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("KEY_AREA_ID", 0));
        assertEquals(11, next.getIntExtra("KEY_SERVER_ID", 0));
        assertEquals("微信区 一服", next.getStringExtra("KEY_AREASERVER_NAME"));

        AddRoleActivity roles = Robolectric.buildActivity(AddRoleActivity.class, next).setup().get();
        ListView roleList = (ListView) roles.findViewById(R.id.listview);
        NetResult.waitFor(() -> roleList.getAdapter().getCount() == 1);
        click(roleList, 0);
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/game/setroleadd").isEmpty());
        String request = NetResult.request(Backend.server(), "/game/setroleadd");
        assertTrue(request, request.contains("roleId=30002") && request.contains("serverId=11") && request.contains("add=1"));

        // once added, a second tap takes the role off again
        NetResult.waitFor(() -> ((Role) roleList.getAdapter().getView(0, null, roleList).getTag()).f_main);
        click(roleList, 0);
        NetResult.waitFor(() -> Backend.server().getRequests().stream()
                .anyMatch(r -> r.startsWith("/game/setroleadd") && r.contains("add=0") && r.contains("roleId=30002")));
    }
}
