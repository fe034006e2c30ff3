package com.tencent.gamehelper.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The 聊天 tab's 搜索 (SearchActivity) from the start. */
@RunWith(RobolectricTestRunner.class)
public class SearchFromStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        Backend.stop();
    }

    /** The start as Ming (role 30001 of game 20001) on the 聊天 tab, whose 搜索 is opened. */
    private SearchActivity openSearch() throws Exception {
        Backend.start(app);
        NetResult.signIn();
        NetResult.bindMingsRole();
        Intent start = NetResult.startSignedIn();
        AccountMgr.getInstance().setCurrentGame(20001, false);
        GameItem game = GameStorage.getInstance().getItemByGameId(20001);
        game.f_parentContactOrder = "[{\"id\": \"message\", \"name\": \"消息\"}, {\"id\": \"chat\", \"name\": \"聊天室\"}, {\"id\": \"friend\", \"name\": \"好友\"}]";
        GameStorage.getInstance().addOrUpdate(game, false);
        screen = Robolectric.buildActivity(MainActivity.class, start).setup();
        NetResult.stopRoomTickers(screen.get());
        NetResult.tapTab(screen.get(), 1);
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.message_iv_search).performClick();
        return Robolectric.buildActivity(SearchActivity.class, NetResult.nextStarted(SearchActivity.class)).setup().get();
    }

    /** Types key and waits, past the typing pause, for the answer to it to be shown. */
    private static void type(SearchActivity search, String key) {
        ((EditText) search.findViewById(R.id.et_search)).setText(key);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        NetResult.waitFor(() -> Backend.server().getRequests().toString().contains("keyword=" + key));
        ListView results = search.findViewById(R.id.content_list_view);
        NetResult.waitFor(() -> results.isShown() || Screens.texts(search.getWindow().getDecorView()).contains("换个关键字试试"));
    }

    /**
     * Users are found by their role's name: 搜索 lists 小白 (Bai) and 小红 (Hong) under 用户 as typed, and 小白's row opens
     * his page; a name no role has shows the other-key tip.
     */
    @Test
    public void searchFindsUsersByNameAndOpensTheirPage() throws Exception {
        SearchActivity search = openSearch();
        type(search, "zzz");
        NetResult.waitFor(() -> Screens.texts(search.getWindow().getDecorView()).contains("换个关键字试试"));
        ListView results = search.findViewById(R.id.content_list_view);
        type(search, "Hong");
        NetResult.waitFor(() -> results.isShown() && Screens.texts(results).contains("小红"));
        type(search, "Bai");
        NetResult.waitFor(() -> results.isShown() && Screens.texts(results).contains("用户") && Screens.texts(results).contains("小白"));
        for (int i = 0; i < results.getChildCount(); i++) {
            if (Screens.texts(results.getChildAt(i)).contains("小白")) results.getChildAt(i).findViewById(R.id.custom_view).performClick();
        }
        Intent page = NetResult.nextStarted(HomePageActivity.class);
        assertEquals(10004L, page.getLongExtra("TO_USER_ID", 0));
        assertEquals(40004L, page.getLongExtra("roleId", 0));
    }

    /** A key typed on while the answer to the one sent is on its way is searched too: its results show, not the first key's. */
    @Test
    public void keyTypedOnWhileAnsweringIsSearchedToo() throws Exception {
        SearchActivity search = openSearch();
        EditText box = search.findViewById(R.id.et_search);
        // a slow network: the stand-in answers Hong only once Bai has been typed and the typing pause has passed
        synchronized (Backend.server()) {
            box.setText("Hong");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            box.setText("Bai");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        NetResult.waitFor(() -> Backend.server().getRequests().toString().contains("keyword=Bai"));
        ListView results = search.findViewById(R.id.content_list_view);
        NetResult.waitFor(() -> results.isShown() && Screens.texts(results).contains("小白"));
        assertTrue(Backend.server().getRequests().toString().contains("keyword=Hong"));
        assertTrue(!Screens.texts(results).contains("小红"));
    }
}
