package com.tencent.gamehelper.ui.login;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.chat.ChatServerJobsTest;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.view.CustomDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 需要验证的账号, as the start opens it for a game account whose QQ ticket is not kept. */
@RunWith(RobolectricTestRunner.class)
public class ReLoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    /**
     * User 10001's game account 52602 (bound on the stand-in before the start, no ticket kept) is listed at the start;
     * its 解绑, confirmed, tells the server, and the next start keeps the account no more.
     */
    @Test
    public void unboundAccountStaysGoneAfterARestart() throws Exception {
        Backend.start(app);
        ChatServerJobsTest.post("/user/addgameuin", "userId=10001&gameId=20001&uin=52602&nickname=52602");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        NetResult.stopRoomTickers(main.get());
        ReLoginActivity relogin = Robolectric.buildActivity(ReLoginActivity.class, NetResult.nextStarted(ReLoginActivity.class)).setup().get();
        ListView list = relogin.findViewById(R.id.listview);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View shown = list.getAdapter().getView(i, null, list);
            if ("52602".equals(((TextView) shown.findViewById(R.id.title)).getText().toString())) row = shown;
        }
        int listed = list.getAdapter().getCount();
        row.findViewById(R.id.unbind).performClick();
        NetResult.waitFor(() -> relogin.getSupportFragmentManager().findFragmentByTag("unbind_sub_account") != null);
        ((CustomDialogFragment) relogin.getSupportFragmentManager().findFragmentByTag("unbind_sub_account"))
                .getDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(NetResult.sent("/user/unbinduin").contains("uin=52602"));
        NetResult.waitFor(() -> relogin.isFinishing() || list.getAdapter().getCount() == listed - 1);
        main.pause().stop().destroy();

        NetResult.startSignedIn();
        assertTrue(accounts(), accounts().indexOf("52602") < 0);
    }

    /** The uins of the accounts the app keeps. */
    private static String accounts() {
        StringBuilder uins = new StringBuilder();
        for (Role account : RoleManager.getInstance().getAccounts()) uins.append(account.f_uin).append(' ');
        return uins.toString();
    }
}
