package com.tencent.gamehelper.ui.chat;

import android.content.Intent;
import android.widget.RadioButton;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** From the start (Ming bound), another user's message raises the red dot on the main screen's 聊天 tab. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabDotTest {
    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        MsgStorage.getInstance().delAll();
        SessionStorage.getInstance().delAll();
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    @Test
    public void friendsMessageRaisesTheChatTabsDot() throws Exception {
        Backend.start(RuntimeEnvironment.getApplication());
        NetResult.signIn();
        NetResult.bindMingsRole();
        Intent start = NetResult.startSignedIn();
        AccountMgr.getInstance().setCurrentGame(20001, false);
        MsgStorage.getInstance().delAll();
        SessionStorage.getInstance().delAll();
        screen = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity main = screen.get();
        NetResult.stopRoomTickers(main);
        NetResult.tapTab(main, 1);
        if (!Backend.longConnection().users().contains("10001")) {
            Robolectric.buildService(ClientLongConnectionService.class, new Intent(ClientLongConnectionService.ACTION_OPEN)).create().startCommand(0, 1);
        }
        NetResult.waitFor(() -> Backend.longConnection().users().contains("10001"));
        ChatServerJobsTest.friendSends(10002, 40001, "在吗");
        RadioButton chatTab = (RadioButton) main.getTabGroup().getChildAt(1);
        NetResult.waitFor(() -> chatTab.getCompoundDrawables()[2] != null);
    }
}
