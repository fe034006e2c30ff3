package com.tencent.gamehelper.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Connectivity changes reach the screens as an event; the daily alarm asks for an app update. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void connectivityChangeIsPostedWithTheActiveNetworkOrNone() {
        List<Object> heard = new ArrayList<>();
        new EventBinder().bind(EventId.ON_NETWORK_STATE_CHANGE, (id, param) -> heard.add(param));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setActiveNetworkInfo(null);
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        NetResult.waitFor(() -> heard.size() == 2);
        assertEquals(active, heard.get(0));
        assertNull(heard.get(1));
    }

    @Test
    public void updateAlarmAsksTheBackend() {
        Backend.start(app);
        new NetworkChangeReceiver().onReceive(app, new Intent("com.tencent.gamehelper.checkupdate"));
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/app/checkupdate").isEmpty());
    }
}
