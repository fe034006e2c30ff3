package com.tencent.gamehelper.ui.auxiliary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerExActivity;
import com.tencent.gamehelper.ui.personhomepage.SignedIn;
import com.tencent.honor_img.AuxiliaryItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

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

    private static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /** The panel polls every 5 s: waits, as time goes by, for the text it shows. */
    private static void shows(TextView info, String text) {
        NetResult.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return text.contentEquals(info.getText());
        });
    }

    /**
     * The network panel rates the network by the speed control server's rules (the start's: Wi-Fi
     * 5 stars, mobile 2) through the speed SDK the application started, and reports a server that
     * is down.
     */
    @Test
    public void networkPanelRatesTheNetworkByTheSpeedControlServer() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AuxiliaryFragment()).commitNow();
        TextView info = (TextView) host.findViewById(R.id.info);

        shows(info, "当前网络状态良好");
        assertEquals("open-1", Backend.speedControl().requests.get(0).getString("openid"));

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        shows(info, "当前网络状态较差");

        Backend.speedControl().close();
        shows(info, "检测网络状态出错");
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
        Robolectric.buildActivity(AuxiliaryFriendActivity.class).setup();
        assertTrue(SignedIn.request("/game/friends").contains("roleId=30001"));
    }

    @Test
    public void headPictureOpensInTheGamesPager() {
        HeadPagerActivity.launchHead(SignedIn.host(), "10001", 0);
        HeadPagerExActivity pager = SignedIn.next(HeadPagerExActivity.class);
        assertEquals("10001", pager.getIntent().getStringExtra("userId"));
    }
}
