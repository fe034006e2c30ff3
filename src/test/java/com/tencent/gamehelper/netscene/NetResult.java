package com.tencent.gamehelper.netscene;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/** Collects what OnNetEndListener hears, for the net tests. */
public class NetResult implements OnNetEndListener {
    public final List<int[]> codes = new ArrayList<>();
    public final List<JSONObject> replies = new ArrayList<>();
    public final List<Looper> loopers = new ArrayList<>();

    @Override
    public synchronized void onNetEnd(int errType, int errCode, String errMsg, JSONObject errData, Object data) {
        codes.add(new int[]{errType, errCode});
        replies.add(errData);
        loopers.add(Looper.myLooper());
    }

    public synchronized int size() {
        return codes.size();
    }

    public NetResult await(int count) {
        waitFor(() -> size() >= count);
        return this;
    }

    /**
     * Signs account 10001 in as a finished login leaves it (the app's per-account database and the
     * userId/token of each request come from it) and marks the welcome flow as run in this process.
     */
    public static void signIn() {
        com.tencent.gamehelper.ui.main.WelcomeActivity.isShowing = true;
        com.tencent.gamehelper.manager.AccountMgr.PlatformAccountInfo info =
                new com.tencent.gamehelper.manager.AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.userId = "10001";
        info.uin = "openid-10001";
        info.token = "token-10001";
        info.nickName = "Ming";
        com.tencent.gamehelper.manager.AccountMgr.getInstance().setPlatformAccountInfo(info);
        // the common params of every request read these, as the login answer saved them
        com.tencent.gamehelper.global.GlobalPreferences.getInstance().putString("user_id", info.userId);
        com.tencent.gamehelper.global.GlobalPreferences.getInstance().putString("token", info.token);
    }

    /**
     * The app's start with QQ account 10001 kept from an earlier run (backend already started):
     * the launcher signs in (LoginScene, IM sign-in) and answers the intent of the main screen it
     * opens next.
     */
    public static android.content.Intent startSignedIn() throws InterruptedException {
        return startSignedIn("10001");
    }

    /**
     * 小红's start (QQ account 5566778, user 10002) from the state her own earlier start leaves on the phone: her user id
     * kept and her own user stored, as the start of a kept account expects.
     */
    public static android.content.Intent startHongSignedIn() throws InterruptedException {
        com.tencent.gamehelper.storage.StorageManager.getInstance().initManual("10002");
        com.tencent.gamehelper.model.AppContact her = new com.tencent.gamehelper.model.AppContact();
        her.f_userId = 10002L;
        her.f_nickname = "小红";
        com.tencent.gamehelper.storage.AppContactStorage.getInstance().addOrUpdate(her, false);
        return startSignedIn("5566778", "10002");
    }

    /** The app's start with QQ account uin kept from an earlier run, as startSignedIn(). */
    public static android.content.Intent startSignedIn(String uin) throws InterruptedException {
        return startSignedIn(uin, uin);
    }

    /** The app's start with QQ account uin, whose user is userId, kept from an earlier run, as startSignedIn(). */
    public static android.content.Intent startSignedIn(String uin, String userId) throws InterruptedException {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new oicq.wlogin_sdk.request.WtloginHelper(app).onQuickLoginActivityResultData(
                com.tencent.gamehelper.ui.login.WtloginManager.createQuickLoginParam(),
                new android.content.Intent().putExtra(oicq.wlogin_sdk.request.WtloginHelper.EXTRA_UIN, uin));
        com.tencent.gamehelper.global.GlobalPreferences prefs = com.tencent.gamehelper.global.GlobalPreferences.getInstance();
        prefs.putString("account_name", uin);
        prefs.putString("token", "stand-in-token");
        prefs.putString("user_id", userId);
        prefs.putInt("g_last_login_account_type", 1);
        android.app.Activity welcome = org.robolectric.Robolectric.buildActivity(
                com.tencent.gamehelper.ui.main.WelcomeActivity.class).setup().get();
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30); System.nanoTime() < end; ) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(100);
            // the main screen's intent, past those started before (an album pick has no component)
            for (android.content.Intent next; (next = org.robolectric.Shadows.shadowOf(welcome).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(com.tencent.gamehelper.ui.main.MainActivity.class.getName())) {
                    return next;
                }
            }
        }
        throw new AssertionError("the launcher opened no main screen");
    }

    /** The first request the stand-in got on path ("" when none). */
    public static String request(backend.BackendServer server, String path) {
        for (String request : server.getRequests()) {
            if (request.startsWith(path + "?") || request.equals(path)) {
                return request;
            }
        }
        return "";
    }

    /** Runs the main looper until cond holds, at most 30 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!cond.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out" + busyThreads());
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * For a wait that timed out, on one line: the last toast and each thread held inside the app's
     * or the stand-in's code (not idle in its looper or pool), at the first such frame.
     */
    private static String busyThreads() {
        StringBuilder found = new StringBuilder("; toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                String at = frame.getClassName();
                if (at.startsWith("android.os.MessageQueue") || at.startsWith("java.util.concurrent.ThreadPoolExecutor")) break;
                if (at.startsWith("com.tencent.") || at.startsWith("backend.")) {
                    found.append("; ").append(thread.getKey().getName()).append(' ').append(thread.getKey().getState()).append(" at ").append(frame);
                    break;
                }
            }
        }
        return found.toString();
    }

    /**
     * For a screen that will show the chat pages (MessageFragment): their 聊天室 page ticks each listed room's last
     * message over and over while the page lives, which no looper idle would finish (every idle runs the frames it
     * asks). Each such page of screen stops its ticker as soon as its view is made, as the page's own end stops it.
     */
    public static void stopRoomTickers(android.support.v4.app.FragmentActivity screen) {
        screen.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new android.support.v4.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(android.support.v4.app.FragmentManager fm, android.support.v4.app.Fragment page,
                    android.view.View view, android.os.Bundle state) {
                if (page instanceof com.tencent.gamehelper.ui.contact.ChatRoomContactFragment) {
                    ((com.tencent.gamehelper.ui.adapter.ChatRoomListAdapter) ((android.widget.ListView) view.findViewById(
                            com.tencent.gamehelper.codol.R.id.chat_room_listview)).getAdapter()).setAnimationsStopped(true);
                }
            }
        }, true);
    }

    /** Sends the scene as the app does and gives the stand-in's answer to it. */
    public static JSONObject send(BaseNetScene scene) {
        NetResult result = new NetResult();
        scene.setListener(result);
        SceneCenter.getInstance().send(scene);
        return result.await(1).replies.get(0);
    }

    /** Waits for the request on path to reach the backend stand-in and gives it. */
    public static String sent(String path) {
        waitFor(() -> !request(com.tencent.gamehelper.start.Backend.server(), path).isEmpty());
        return request(com.tencent.gamehelper.start.Backend.server(), path);
    }

    /** Waits for the app to start one of its screens and gives its intent (intents for other apps, an album pick, are passed over). */
    public static android.content.Intent nextStarted() {
        android.content.Intent[] found = new android.content.Intent[1];
        waitFor(() -> (found[0] = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && found[0].getComponent() != null);
        return found[0];
    }

    /** Waits for the app to start screen type, past the other intents started before it (an album pick, a screen not followed). */
    public static android.content.Intent nextStarted(Class<?> type) {
        android.content.Intent opened;
        do {
            opened = nextStarted();
        } while (!opened.getComponent().getClassName().equals(type.getName()));
        return opened;
    }

    /** Picks gameId in the main screen's drawer game list, as a user switches games. */
    public static void openGame(com.tencent.gamehelper.ui.main.MainActivity main, int gameId) {
        android.widget.ListView games = main.findViewById(com.tencent.gamehelper.codol.R.id.lv_slider_game);
        waitFor(() -> games.getAdapter() != null && games.getAdapter().getCount() == 2);
        int at = ((com.tencent.gamehelper.model.GameItem) games.getAdapter().getItem(0)).f_gameId == gameId ? 0 : 1;
        games.getAdapter().getView(at, null, games).performClick();
        waitFor(() -> com.tencent.gamehelper.manager.AccountMgr.getInstance().getCurrentGameInfo().f_gameId == gameId);
        // the tab bar shows the game's own menu
        String first = com.tencent.gamehelper.ui.main.GameMenuManager.getInstance().getMenuItems(gameId).get(0).name;
        waitFor(() -> first.equals(((android.widget.TextView) main.getTabGroup().getChildAt(0)).getText().toString()));
    }

    /** Ming's 王者荣耀 role 30001 bound on the stand-in before the start, as the role bind screen asks (signed in first). */
    public static void bindMingsRole() {
        SceneCenter.getInstance().send(new NetSceneRemoveCommonRole(20001, 30001L, "10001", "Ming", 1, 1, 12, "30"));
        sent("/game/setroleadd");
    }

    /** Taps tab n of the main screen's tab bar once it is there (it comes with the game's select event, on the game looper). */
    public static void tapTab(com.tencent.gamehelper.ui.main.MainActivity main, int n) {
        waitFor(() -> main.getTabGroup().getChildAt(n) != null && main.getTabGroup().getChildAt(n).getTag() != null);
        main.getTabGroup().getChildAt(n).performClick();
        // the tab's fragment is added on the main looper, as the tap's frame shows it
        ShadowLooper.idleMainLooper();
    }

    /** Taps the home grid's function list named list, then its function named name, as a user does. */
    public static void openFunction(com.tencent.gamehelper.ui.main.MainActivity main, String list, String name) {
        android.widget.ListView home = main.findViewById(com.tencent.gamehelper.codol.R.id.scrollView);
        waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
        tap((android.widget.GridView) home.getAdapter().getView(0, null, home), list);
        com.tencent.gamehelper.ui.main.ChildrenFunctionActivity functions = org.robolectric.Robolectric.buildActivity(
                com.tencent.gamehelper.ui.main.ChildrenFunctionActivity.class, nextStarted(com.tencent.gamehelper.ui.main.ChildrenFunctionActivity.class)).setup().get();
        android.widget.ListView groups = functions.findViewById(com.tencent.gamehelper.codol.R.id.listview);
        tap((android.widget.GridView) groups.getAdapter().getView(0, null, groups), name);
    }

    private static void tap(android.widget.GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((com.tencent.gamehelper.entity.ButtonInfo) grid.getItemAtPosition(i)).name)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no function " + name);
    }
}
