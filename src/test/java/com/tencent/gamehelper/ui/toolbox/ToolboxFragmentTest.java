package com.tencent.gamehelper.ui.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.tencent.gamehelper.about.AboutActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The toolbox tab of a game whose menu has one: the backend's functions in a grid; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void toolboxTabListsTheGamesFunctionsAndOpensOne() throws Exception {
        Backend.start(app);
        Intent main = NetResult.startSignedIn();
        // the game's menu has a toolbox tab (type 10013)
        GameItem game = GameStorage.getInstance().getItemByGameId(20001);
        game.f_menu = true;
        game.f_menuConfig = "[{\"buttonId\": 1, \"type\": 10013, \"name\": \"工具箱\"}, {\"buttonId\": 2, \"type\": 10011, \"name\": \"聊天\"}]";
        GameStorage.getInstance().addOrUpdate(game);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(GameMenuManager.getInstance().getCurrentFragmentInfo().fragment instanceof ToolboxFragment);
        ToolboxListView toolbox = (ToolboxListView) activity.findViewById(R.id.scrollView);
        GridView functions = (GridView) toolbox.getChildAt(0);
        NetResult.waitFor(() -> functions.getCount() >= 2);
        assertEquals("关于", ((ButtonInfo) functions.getItemAtPosition(1)).name);
        functions.performItemClick(functions.getChildAt(1), 1, 1);
        Intent about;
        do {
            about = shadowOf(activity).getNextStartedActivity();
        } while (!AboutActivity.class.getName().equals(about.getComponent().getClassName()));
    }
}
