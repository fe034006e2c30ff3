package com.tencent.gamehelper.ui.personhomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The person home page, opened for oneself and for another user. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Before
    public void signIn() {
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.uin = "open-1";
        info.token = "token-1";
        info.userId = "10001";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        StorageManager.getInstance().initManual(info.userId);
        // the current game, with no role bound
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        GameStorage.getInstance().add(game, false);
        AccountMgr.getInstance().setCurrentGame(20001, false);
        // the welcome flow has run in this process
        WelcomeActivity.isShowing = true;
        Backend.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private HomePageFragmentV2 open(long toUserId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class);
        intent.putExtra("TO_USER_ID", toUserId);
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return (HomePageFragmentV2) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void ownPageShowsTheSignedInUser() {
        HomePageFragmentV2 fragment = open(0L);
        assertEquals(10001L, fragment.getPageConfig().userId);
        assertEquals(10001L, fragment.getPageConfig().myUserId);
    }

    @Test
    public void anotherUsersPageKeepsBothIds() {
        HomePageFragmentV2 fragment = open(20002L);
        assertEquals(20002L, fragment.getPageConfig().userId);
        assertTrue(fragment.getPageConfig().userId != fragment.getPageConfig().myUserId);
    }
}
