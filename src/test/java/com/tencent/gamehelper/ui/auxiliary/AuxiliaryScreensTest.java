package com.tencent.gamehelper.ui.auxiliary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerExActivity;
import com.tencent.gamehelper.ui.personhomepage.SignedIn;
import com.tencent.honor_img.AuxiliaryItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game assistant page of the main menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AuxiliaryScreensTest {

    /** Stands in for MainActivity, which shows the page as the menu's "auxiliary" button. */
    public static class Host extends BaseActivity {
    }

    @Rule
    public final SignedIn signedIn = new SignedIn();

    @Test
    public void honourPicturesOpenFromTheAssistantGrid() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AuxiliaryFragment()).commitNow();
        GridView grid = (GridView) host.findViewById(R.id.function_grid);
        int honour = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((AuxiliaryItem) grid.getAdapter().getItem(i)).type == 0) {
                honour = i;
            }
        }
        grid.getAdapter().getView(honour, null, grid).findViewById(R.id.func_layout).performClick();
        HonorPicActivity pictures = SignedIn.next(HonorPicActivity.class);
        assertTrue(pictures.findViewById(R.id.pager) != null);
    }

    @Test
    public void shieldedAppsListTheInstalledApps() {
        ShieldAppListActivity.start(SignedIn.host());
        ShieldAppListActivity activity = SignedIn.next(ShieldAppListActivity.class);
        ListView apps = (ListView) activity.findViewById(R.id.app_list);
        NetResult.waitFor(() -> apps.getAdapter() != null);
    }

    @Test
    public void onlineFriendsOfTheRoleAreAskedFor() {
        AuxiliaryFriendActivity screen = Robolectric.buildActivity(AuxiliaryFriendActivity.class).setup().get();
        assertTrue(SignedIn.request("/game/friends").contains("roleId=30001"));
        // the server names the role's game friend Hong, who is online
        ListView friends = (ListView) screen.findViewById(R.id.friendlist);
        NetResult.waitFor(() -> friends.getAdapter().getCount() == 1
                && "Hong".equals(((com.tencent.gamehelper.model.Contact) friends.getAdapter().getItem(0)).f_roleName));
    }

    @Test
    public void headPictureOpensInTheGamesPager() {
        HeadPagerActivity.launchHead(SignedIn.host(), "10001", 0);
        HeadPagerExActivity pager = SignedIn.next(HeadPagerExActivity.class);
        assertEquals("10001", pager.getIntent().getStringExtra("userId"));
    }
}
