package com.tencent.gamehelper.ui.contact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The official accounts page (OfficialAccountsFragment) of game 20001: 推荐订阅 lists its accounts with 关注. */
@RunWith(RobolectricTestRunner.class)
public class OfficialAccountsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start(app);
        SignedIn.withGame();
        OfficialAccountsStorage.getInstance().delAll();
        OfficialAccountsItem account = new OfficialAccountsItem();
        account.f_accountId = 60001;
        account.f_gameId = 20001;
        account.f_name = "王者荣耀官方";
        OfficialAccountsStorage.getInstance().addOrUpdate(account, false);
    }

    @After
    public void tearDown() {
        OfficialAccountsStorage.getInstance().delAll();
        Backend.stop();
    }

    /** 关注 tapped, then the page left before the answer: the follow is kept, and later answers still come. */
    @Test
    public void followAnsweredAfterThePageIsLeftIsKept() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        OfficialAccountsFragment page = new OfficialAccountsFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ((ListView) page.getView().findViewById(R.id.contact_category_list)).performItemClick(null, 1, 1);
        ListView rows = page.getView().findViewById(R.id.contact_target_single_list);
        View follow = null;
        for (int i = 0; follow == null && i < rows.getAdapter().getCount(); i++) {
            View button = rows.getAdapter().getView(i, null, rows).findViewById(R.id.follow_official);
            follow = button != null && button.getVisibility() == View.VISIBLE ? button : null;
        }
        // the answer waits on the app's net looper until the page is gone
        Looper answers = DeviceInfo.getInstance().getNetLooper();
        shadowOf(answers).pause();
        try {
            follow.performClick();
            NetResult.sent("/user/setoffaccfollow");
            NetResult.waitFor(() -> !shadowOf(answers).isIdle());
            controller.pause().stop().destroy();
        } finally {
            shadowOf(answers).unPause();
        }
        NetResult.waitFor(() -> OfficialAccountsStorage.getInstance()
                .getSelectItemList("f_accountId = ?", new String[]{"60001"}).get(0).f_follow == 1);
        CountDownLatch answering = new CountDownLatch(1);
        new Handler(answers).post(answering::countDown);
        assertTrue(answering.await(10, TimeUnit.SECONDS));
    }
}
