package com.tencent.gamehelper.ui.personhomepage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * For the home page part's tests, as a rule around each test: account 10001 signed in as a
 * finished login leaves it (its own database open), game 20001 current with role 30001 bound, and
 * the backend stand-in running.
 */
public final class SignedIn extends ExternalResource {

    @Override
    protected void before() {
        NetResult.signIn();
        AccountMgr.getInstance().getPlatformAccountInfo().uin = "open-1";
        // the user's database new, as after a fresh install (the manager keeps the last test's open)
        StorageManager.getInstance().initManual("0");
        StorageManager.getInstance().initManual("10001");
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        game.f_role = true;
        game.f_param = "{}";
        game.f_gameName = "王者荣耀";
        GameStorage.getInstance().add(game, false);
        Role role = new Role();
        role.f_roleId = 30001L;
        role.f_gameId = 20001;
        role.f_main = true;
        role.f_roleName = "Hero";
        role.f_openId = "open-1";
        role.f_display = 1;
        RoleStorage.getInstance().add(role, false);
        AccountMgr.getInstance().setCurrentGame(20001, false);
        // as the game settings the start fetches leave it
        UserConfigManager.getInstance().putInt("key_current_selected_game_id", 20001);
        AccountMgr.getInstance().setCurrentRole(role, false);
        Backend.start(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        AccountMgr.getInstance().setCurrentRole(null, false);
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    /** A screen of the app to open others from. */
    public static Activity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Opens the screen the app started last, which must be of type c. */
    public static <T extends Activity> T next(Class<T> c) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !c.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Waits for the backend stand-in to get path and returns the request with its parameters. */
    public static String request(String path) {
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), path).isEmpty());
        return NetResult.request(Backend.server(), path);
    }
}
