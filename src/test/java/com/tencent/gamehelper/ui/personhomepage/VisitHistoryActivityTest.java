package com.tencent.gamehelper.ui.personhomepage;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Visitors of a user's home page, opened as the side menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class VisitHistoryActivityTest {

    @Before
    public void signIn() {
        // the welcome flow has run and signed the user in: the user's own database is open
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.uin = "open-1";
        info.token = "token-1";
        info.nickName = "Ming";
        info.userId = "1001";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        StorageManager.getInstance().initManual(info.userId);
        WelcomeActivity.isShowing = true;
        Backend.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private static boolean asked(String path) {
        for (String request : Backend.server().getRequests()) {
            if (request.startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void opensTheVisitorListOfTheUser() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitHistoryActivity.class);
        intent.putExtra("followed_or_visited", 1);
        intent.putExtra("userId", 1001L);
        intent.putExtra("gameId", 20001);
        VisitHistoryActivity activity = Robolectric.buildActivity(VisitHistoryActivity.class, intent).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VisitHistoryFragment);
        // the list asks the backend for the user's visitors
        for (int i = 0; i < 500 && !asked("/user/getbevisits"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(asked("/user/getbevisits"));
    }
}
