package com.tencent.gamehelper.ui.chat.longconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;

import backend.LongConnectionServer;

/** The chat long connection: it logs in to the server after sign-in and leaves on close. */
@RunWith(RobolectricTestRunner.class)
public class ClientLongConnectionServiceTest {
    private LongConnectionServer server;

    @Before
    public void setUp() throws Exception {
        PushManager.getInstance().init(RuntimeEnvironment.getApplication());
        server = new LongConnectionServer();
        int port = server.start();
        setConfig("tcpHost", "127.0.0.1");
        setConfig("tcpPort", port);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AccountMgr.getInstance().setPlatformAccountInfo(null);
    }

    private static void setConfig(String name, Object value) throws Exception {
        Field field = GlobalConfig.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void signIn(boolean isLogin) {
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = isLogin;
        info.userId = "10001";
        info.token = "tok";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
    }

    private static ServiceController<ClientLongConnectionService> start(String action) {
        return Robolectric.buildService(ClientLongConnectionService.class, new Intent(action)).create().startCommand(0, 1);
    }

    private List<String> usersAfter(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // an accepted connection is listed as "" until the server has read its login
        while (System.currentTimeMillis() < end && (server.users().isEmpty() || server.users().contains(""))) {
            Thread.sleep(20);
        }
        return server.users();
    }

    @Test
    public void signedInUserLogsInAndCloseLeaves() throws Exception {
        signIn(true);
        ServiceController<ClientLongConnectionService> open = start(ClientLongConnectionService.ACTION_OPEN);
        assertEquals("10001", usersAfter(30000).get(0));
        JSONObject login = server.received().get(0);
        assertEquals("login", login.getString("cmd"));
        assertEquals("tok", login.getJSONObject("data").getString("token"));

        open.get().onStartCommand(new Intent(ClientLongConnectionService.ACTION_CLOSE), 0, 2);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !server.users().isEmpty()) {
            Thread.sleep(20);
        }
        assertTrue(server.users().isEmpty());
    }

    @Test
    public void noConnectionWithoutSignIn() throws Exception {
        signIn(false);
        start(ClientLongConnectionService.ACTION_OPEN);
        assertTrue(usersAfter(300).isEmpty());
    }
}
