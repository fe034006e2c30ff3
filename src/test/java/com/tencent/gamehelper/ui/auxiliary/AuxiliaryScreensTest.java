package com.tencent.gamehelper.ui.auxiliary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.game.pluginmanager.receiver.PlayerInfoReceiver;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.service.HelperService;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerExActivity;
import com.tencent.gamehelper.ui.personhomepage.SignedIn;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.honor_img.AuxiliaryItem;
import com.tencent.honor_img.AuxiliaryStatus;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The game assistant page of the main menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AuxiliaryScreensTest {

    /** Stands in for MainActivity, which shows the page as the menu's "auxiliary" button. */
    public static class Host extends BaseActivity {
    }

    @Rule
    public final SignedIn signedIn = new SignedIn();

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the honour picture is drawn on a canvas
    public void honourPicturesOpenFromTheAssistantGrid() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AuxiliaryFragment()).commitNow();
        GridView grid = (GridView) host.findViewById(R.id.function_grid);
        int honour = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((AuxiliaryItem) grid.getAdapter().getItem(i)).type == 0) {
                honour = i;
            }
        }
        grid.getAdapter().getView(honour, null, grid).findViewById(R.id.func_layout).performClick();
        HonorPicActivity pictures = SignedIn.next(HonorPicActivity.class);
        // the role's MVP of battle 1001, from the stand-in's attainment list, is drawn and shown in the 全部 tab
        assertTrue(SignedIn.request("/play/getsmobaattainmentlist").contains("roleId=30001"));
        NetResult.waitFor(() -> {
            ListView rows = shownList(pictures.findViewById(R.id.pager));
            return rows != null && rows.getChildCount() > 0
                    && ((com.tencent.honor_img.HonorImageCardView) rows.getChildAt(0).findViewById(R.id.hi_image_info_card1)).pictureImage.getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
        });
        assertTrue(pictures.honorPicInfos.get(0).f_honorPicPath.endsWith("open-1_30001_" + java.time.LocalDateTime.of(2026, 12, 1, 20, 30)
                .atZone(java.time.ZoneId.systemDefault()).toEpochSecond() + "_5.jpg"));
    }

    /** The list of the pager's page on the screen. */
    private static ListView shownList(View view) {
        if (view instanceof ListView && com.tencent.gamehelper.start.Screens.onScreen(view)) return (ListView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = shownList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /** The panel polls every 5 s: waits, as time goes by, for the text it shows. */
    private static void shows(TextView info, String text) {
        NetResult.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return text.contentEquals(info.getText());
        });
    }

    /**
     * The network panel rates the network by the speed control server's rules (the start's: Wi-Fi
     * 5 stars, mobile 2) through the speed SDK the application started, and reports a server that
     * is down.
     */
    @Test
    public void networkPanelRatesTheNetworkByTheSpeedControlServer() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AuxiliaryFragment()).commitNow();
        TextView info = (TextView) host.findViewById(R.id.info);

        shows(info, "当前网络状态良好");
        // the SDK's own start, once a process and on its thread, may have asked this server before the panel did
        java.util.List<org.json.JSONObject> asked = Backend.speedControl().requests;
        assertEquals("open-1", asked.get(asked.size() - 1).getString("openid"));

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        shows(info, "当前网络状态较差");

        Backend.speedControl().close();
        shows(info, "检测网络状态出错");
    }

    /** The tab's hint sits in its warning bar above the grid, which stands three cells a row; the help icon shows its picture and opens the help page. */
    @Test
    public void hintSitsInTheWarningBarAboveAGridOfThree() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AuxiliaryFragment()).commitNow();
        TextView hint = (TextView) host.findViewById(R.id.hint_text);
        NetResult.waitFor(() -> hint.getText().length() > 0);
        assertTrue(hint.getParent() == host.findViewById(R.id.exception_layout));
        assertEquals(3, ((GridView) host.findViewById(R.id.function_grid)).getNumColumns());
        android.widget.ImageView help = (android.widget.ImageView) host.findViewById(R.id.auxliary_help);
        assertTrue(help.getDrawable() != null);
        help.performClick();
        assertTrue(SignedIn.next(WebViewActivity.class).getIntent().toUri(0).contains("help"));
    }

    /**
     * From the start (its guide gone through), 辅助's second row stands whole above 开始游戏, and 屏蔽来电 says
     * why it has no switch; the user's tap turns 对局技巧's switch on, which is kept and sent for the user.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-hdpi")
    public void secondRowSwitchStandsAboveStartGameAndTurnsOnByTap() throws Exception {
        com.tencent.gamehelper.ui.main.MainActivity main = Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class,
                NetResult.startSignedIn()).setup().get();
        android.support.v4.view.ViewPager guide = main.findViewById(R.id.vp_guide);
        guide.setCurrentItem(1);
        for (int i = 0; i < guide.getChildCount(); i++) guide.getChildAt(i).findViewById(R.id.btn_guide).performClick();
        NetResult.tapTab(main, 4);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        GridView grid = main.findViewById(R.id.function_grid);
        NetResult.waitFor(() -> grid.getChildCount() == 6);
        assertEquals("系统不支持", ((TextView) grid.getChildAt(0).findViewById(R.id.hint_text)).getText().toString());
        CheckBox skill = grid.getChildAt(5).findViewById(R.id.func_switch);
        assertEquals(6, ((AuxiliaryItem) grid.getAdapter().getItem(5)).type);
        int[] at = new int[2];
        int[] start = new int[2];
        skill.getLocationInWindow(at);
        main.findViewById(R.id.start_game).getLocationInWindow(start);
        assertTrue(skill.getHeight() > 0 && at[1] + skill.getHeight() <= start[1]);

        View window = main.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        float x = at[0] + skill.getWidth() / 2f, y = at[1] + skill.getHeight() / 2f;
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(skill.isChecked());
        assertTrue(AuxiliaryStatus.getFlag(RuntimeEnvironment.getApplication(), "against_skill", false));
        assertTrue(SignedIn.request("/play/setsmobaassists").contains("isShowSkill=1"));
        skill.setChecked(false);
    }

    /** The main screen from the start (its guide gone through, when shown) on the 辅助 tab, once its grid is there. */
    private static org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> assistantTab() throws Exception {
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> screen = Robolectric.buildActivity(
                com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        com.tencent.gamehelper.ui.main.MainActivity main = screen.get();
        android.support.v4.view.ViewPager guide = main.findViewById(R.id.vp_guide);
        if (guide != null) guide.setCurrentItem(1);
        for (int i = 0; guide != null && i < guide.getChildCount(); i++) guide.getChildAt(i).findViewById(R.id.btn_guide).performClick();
        NetResult.tapTab(main, 4);
        NetResult.waitFor(() -> main.findViewById(R.id.function_grid) != null && ((GridView) main.findViewById(R.id.function_grid)).getChildCount() == 6);
        return screen;
    }

    /**
     * 屏蔽通知 needs the app's notification access: the user's tap opens its settings (for the tab's result); granted
     * there, the next tap turns the switch on, which a second start shows kept.
     */
    @Test
    public void notificationShieldAsksForAccessThenTurnsOnAndIsKept() throws Exception {
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> screen = assistantTab();
        com.tencent.gamehelper.ui.main.MainActivity main = screen.get();
        GridView grid = main.findViewById(R.id.function_grid);
        grid.getChildAt(2).findViewById(R.id.func_switch).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings;
        do {
            settings = shadowOf(main).getNextStartedActivityForResult();
        } while (settings != null && settings.requestCode != 300);
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.intent.getAction());
        android.provider.Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners",
                main.getPackageName() + "/com.tencent.notification.NotificationListener");
        shadowOf(main).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox shield = grid.getChildAt(2).findViewById(R.id.func_switch);
        shield.performClick();
        assertTrue(shield.isChecked());
        screen.pause().stop().destroy();

        screen = assistantTab();
        GridView again = screen.get().findViewById(R.id.function_grid);
        assertTrue(((CheckBox) again.getChildAt(2).findViewById(R.id.func_switch)).isChecked());
        screen.pause().stop().destroy();
        AuxiliaryStatus.setFlag(RuntimeEnvironment.getApplication(), "reject_notify", false);
    }

    /**
     * 荣誉截图 without the screen capture grant: the user's tap leaves the switch off and asks (游戏截图须授权); 授权 asks
     * the system, and once granted the switch is on, which a second start shows kept.
     */
    @Test
    public void honourScreenshotsTurnOnOnlyOnceCaptureIsGranted() throws Exception {
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> screen = assistantTab();
        com.tencent.gamehelper.ui.main.MainActivity main = screen.get();
        android.app.AppOpsManager ops = (android.app.AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE);
        int projectMedia = (Integer) android.app.AppOpsManager.class.getDeclaredField("OP_PROJECT_MEDIA").get(null);
        shadowOf(ops).setMode(projectMedia, main.getApplicationInfo().uid, main.getPackageName(), android.app.AppOpsManager.MODE_IGNORED);
        GridView grid = main.findViewById(R.id.function_grid);
        CheckBox honour = grid.getChildAt(4).findViewById(R.id.func_switch);
        honour.performClick();
        assertTrue(!honour.isChecked() && !AuxiliaryStatus.getFlag(main, "honor_image_save_switch", false));
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("游戏截图须授权", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.positive_text).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, capture.requestCode);
        shadowOf(ops).setMode(projectMedia, main.getApplicationInfo().uid, main.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(capture.intent, android.app.Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) grid.getChildAt(4).findViewById(R.id.func_switch)).isChecked());
        screen.pause().stop().destroy();

        screen = assistantTab();
        assertTrue(((CheckBox) ((GridView) screen.get().findViewById(R.id.function_grid)).getChildAt(4).findViewById(R.id.func_switch)).isChecked());
        screen.pause().stop().destroy();
        AuxiliaryStatus.setFlag(RuntimeEnvironment.getApplication(), "honor_image_save_switch", false);
    }

    /**
     * On an OPPO phone whose permissions are not all set, with the helper's accessibility service on, 辅助's warning
     * bar opens the permission guide; its 对局先知 entry opens the overlay setting, and once the guide is done
     * (today's set-up kept) the bar opens the help page, at a second start too.
     */
    @Test
    public void warningBarOpensThePermissionGuideUntilTodaysSetUpIsDone() throws Exception {
        org.robolectric.shadows.ShadowBuild.setManufacturer("OPPO");
        android.content.ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        android.provider.Settings.Secure.putInt(settings, android.provider.Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        android.provider.Settings.Secure.putString(settings, android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, new ComponentName(
                RuntimeEnvironment.getApplication(), com.tencent.game.pluginmanager.accessibility.MyAccessibilityService.class).flattenToString());
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> screen = assistantTab();
        com.tencent.gamehelper.ui.main.MainActivity main = screen.get();
        View bar = main.findViewById(R.id.exception_layout);
        NetResult.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        bar.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(99, opened.requestCode);
        PermissionSettingGuidActivity guide = Robolectric.buildActivity(PermissionSettingGuidActivity.class, opened.intent).setup().get();
        ListView entries = (ListView) ((android.view.ViewGroup) guide.findViewById(R.id.container)).getChildAt(0);
        assertEquals("对局先知", ((java.util.Map<?, ?>) entries.getItemAtPosition(2)).get("title"));
        entries.performItemClick(null, 2, 2);
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(guide).getNextStartedActivity().getAction());
        guide.finish();
        shadowOf(main).receiveResult(opened.intent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        bar.performClick();
        assertTrue(NetResult.nextStarted(WebViewActivity.class).getStringExtra("open_url").contains("help"));
        screen.pause().stop().destroy();

        screen = assistantTab();
        View again = screen.get().findViewById(R.id.exception_layout);
        NetResult.waitFor(() -> again.getVisibility() == View.VISIBLE);
        again.performClick();
        assertTrue(NetResult.nextStarted(WebViewActivity.class).getStringExtra("open_url").contains("help"));
        screen.pause().stop().destroy();
    }

    /**
     * From the start, the user's tap turns 对局先知 on: it asks for the float window (悬浮窗设置) and tells what it shows,
     * and is sent for the user, so a second start on a device that has it off shows it on; the online friends' avatars
     * open the friend list.
     */
    @Test
    public void matchInfoTurnedOnByTapIsKeptForTheUser() throws Exception {
        NetResult.bindMingsRole();
        java.io.BufferedReader hong = com.tencent.gamehelper.ui.chat.ChatServerJobsTest.connect("10002"); // Hong's client: she is an online friend
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> screen = assistantTab();
        com.tencent.gamehelper.ui.main.MainActivity main = screen.get();
        CheckBox info = ((GridView) main.findViewById(R.id.function_grid)).getChildAt(3).findViewById(R.id.func_switch);
        info.performClick();
        assertTrue(info.isChecked());
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("悬浮窗设置", ((TextView) ask.findViewById(R.id.bt_strategy)).getText().toString());
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream().anyMatch(window -> window.findViewById(R.id.tv_tip) != null
                && ((TextView) window.findViewById(R.id.tv_tip)).getText().toString().startsWith("开启“对局先知”后")));
        assertTrue(SignedIn.request("/play/setsmobaassists").contains("isShowBattle=1"));
        NetResult.waitFor(() -> "好友在线".contentEquals(((TextView) main.findViewById(R.id.onlinefriend)).getText()));
        main.findViewById(R.id.avatarlist).performClick();
        NetResult.nextStarted(AuxiliaryFriendActivity.class);
        hong.close();
        screen.pause().stop().destroy();

        AuxiliaryStatus.setFlag(RuntimeEnvironment.getApplication(), "game_player_info", false);
        screen = assistantTab();
        assertTrue(((CheckBox) ((GridView) screen.get().findViewById(R.id.function_grid)).getChildAt(3).findViewById(R.id.func_switch)).isChecked());
        screen.pause().stop().destroy();
        AuxiliaryStatus.setFlag(RuntimeEnvironment.getApplication(), "game_player_info", false);
    }

    /** With 荣誉截图 turned on in 辅助, a match the game starts asks the user for screen capture (CaptureRequestActivity). */
    @Test
    public void honourScreenshotsOnAMatchAsksForScreenCapture() throws Exception {
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> screen = assistantTab();
        CheckBox honour = ((GridView) screen.get().findViewById(R.id.function_grid)).getChildAt(4).findViewById(R.id.func_switch);
        honour.performClick();
        assertTrue(honour.isChecked());
        screen.pause().stop().destroy();

        com.tencent.gamehelper.MainApplication.getMainApplication().gGameContext = new com.tencent.game.pluginmanager.PluginStatus();
        com.tencent.service.ipc.IRemoteService game = (com.tencent.service.ipc.IRemoteService) Robolectric.buildService(
                com.tencent.game.pluginmanager.service.AIDLRemoteService.class).create().get().onBind(new Intent());
        game.setConfig("20001_1", "");
        com.tencent.game.pluginmanager.screenshot.CaptureRequestActivity ask = Robolectric.buildActivity(
                com.tencent.game.pluginmanager.screenshot.CaptureRequestActivity.class,
                NetResult.nextStarted(com.tencent.game.pluginmanager.screenshot.CaptureRequestActivity.class)).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult consent = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals("com.android.systemui", consent.intent.getComponent().getPackageName());
        shadowOf(ask).receiveResult(consent.intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(ask.isFinishing());
        AuxiliaryStatus.setFlag(RuntimeEnvironment.getApplication(), "honor_image_save_switch", false);
        com.tencent.game.pluginmanager.MultiProcessPref.putValue("cap_game_event", false);
    }

    /** The page listens for game start times once while its view lives, and no longer once removed. */
    @Test
    public void pageListensForGameTimesOnlyWhileItsViewLives() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AuxiliaryFragment page = new AuxiliaryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // its view made anew, as when the menu detaches and attaches the page again
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals(1, gameTimeListeners(page));
        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        assertEquals(0, gameTimeListeners(page));
    }

    /** The page's own listeners among those the event center holds for GAME_START_TIME. */
    @SuppressWarnings("unchecked")
    private static int gameTimeListeners(AuxiliaryFragment page) throws Exception {
        java.lang.reflect.Field field = com.tencent.gamehelper.event.EventCenter.class.getDeclaredField("listeners");
        field.setAccessible(true);
        java.util.Map<Integer, java.util.Set<Object>> all = (java.util.Map<Integer, java.util.Set<Object>>) field.get(com.tencent.gamehelper.event.EventCenter.getInstance());
        int count = 0;
        synchronized (all) {
            for (Object listener : all.getOrDefault(com.tencent.gamehelper.event.EventId.GAME_START_TIME.ordinal(), java.util.Collections.emptySet())) {
                java.lang.reflect.Field outer = listener.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                count += outer.get(listener) == page ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void aFillerCellReusedForAnItemShowsIt() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AuxiliaryFragment()).commitNow();
        GridView grid = (GridView) host.findViewById(R.id.function_grid);
        com.tencent.honor_img.AuxiliaryAdapter adapter = (com.tencent.honor_img.AuxiliaryAdapter) grid.getAdapter();
        adapter.setDataList(new java.util.ArrayList<AuxiliaryItem>(java.util.Arrays.asList(adapter.getItem(0))));
        View filler = adapter.getView(2, null, grid);
        assertEquals(View.VISIBLE, adapter.getView(0, filler, grid).findViewById(R.id.func_icon).getVisibility());
    }

    @Test
    public void floatWindowDialogTellsTheFeatureAskedForLast() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AuxiliaryFragment()).commitNow();
        GridView grid = (GridView) host.findViewById(R.id.function_grid);
        com.tencent.honor_img.AuxiliaryAdapter adapter = (com.tencent.honor_img.AuxiliaryAdapter) grid.getAdapter();
        for (int type : new int[] {5, 6}) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).type == type) {
                    adapter.showFloatWindowDialog(adapter.getItem(i), (AuxiliaryGridItemHolder) adapter.getView(i, null, grid).getTag());
                }
            }
        }
        TextView tip = (TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip);
        assertTrue(tip.getText().toString().contains("对局技巧"));
    }

    @Test
    public void matchGuidesOpenTheirPages() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AuxiliaryFragment()).commitNow();
        GridView grid = (GridView) host.findViewById(R.id.function_grid);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            AuxiliaryItem item = (AuxiliaryItem) grid.getAdapter().getItem(i);
            if (item.type == 5 || item.type == 6) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.func_layout).performClick();
                WebViewActivity page = SignedIn.next(WebViewActivity.class);
                // the page loads shortly after it shows
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                titles.append(((TextView) page.findViewById(R.id.toolbar_view).findViewById(R.id.title)).getText()).append(' ');
            }
        }
        assertEquals("对局先知 对局技巧 ", titles.toString());
    }

    @Test
    public void shieldedAppsListTheInstalledApps() {
        ShieldAppListActivity.start(SignedIn.host());
        ShieldAppListActivity activity = SignedIn.next(ShieldAppListActivity.class);
        ListView apps = (ListView) activity.findViewById(R.id.app_list);
        NetResult.waitFor(() -> apps.getAdapter() != null);
    }

    @Test
    public void onlineFriendsOfTheRoleAreAskedFor() throws Exception {
        java.io.BufferedReader hong = com.tencent.gamehelper.ui.chat.ChatServerJobsTest.connect("10002");
        AuxiliaryFriendActivity screen = Robolectric.buildActivity(AuxiliaryFriendActivity.class).setup().get();
        assertTrue(SignedIn.request("/game/friends").contains("roleId=30001"));
        // the server names the role's game friend Hong, online as her client is connected
        ListView friends = (ListView) screen.findViewById(R.id.friendlist);
        NetResult.waitFor(() -> friends.getAdapter().getCount() == 1
                && "Hong".equals(((com.tencent.gamehelper.model.Contact) friends.getAdapter().getItem(0)).f_roleName));
        // the row's 聊天 opens the chat with Hong
        TextView chat = (TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.btn);
        assertEquals("聊天", chat.getText().toString());
        chat.performClick();
        NetResult.nextStarted(com.tencent.gamehelper.ui.chat.ChatActivity.class);
        hong.close();
    }

    @Test
    public void headPictureOpensInTheGamesPager() {
        HeadPagerActivity.launchHead(SignedIn.host(), "10001", 0);
        HeadPagerExActivity pager = SignedIn.next(HeadPagerExActivity.class);
        assertEquals("10001", pager.getIntent().getStringExtra("userId"));
        assertEquals("举报 分享", ((TextView) pager.findViewById(R.id.button_report)).getText() + " " + ((TextView) pager.findViewById(R.id.button_share)).getText());
    }

    /** The switch of the assistant grid's feature of the given type. */
    private static CheckBox featureSwitch(int type) {
        // the switches as stored, as the app's start loads them
        AuxiliaryStatus.loadAuxiliary(RuntimeEnvironment.getApplication(), "");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AuxiliaryFragment()).commitNow();
        GridView grid = (GridView) host.findViewById(R.id.function_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            AuxiliaryItem item = (AuxiliaryItem) grid.getAdapter().getItem(i);
            if (item != null && item.type == type) {
                return (CheckBox) grid.getAdapter().getView(i, null, grid).findViewById(R.id.func_switch);
            }
        }
        throw new AssertionError("no feature " + type);
    }

    /** The view with id in the windows floating over the screen, or null. */
    private static View floating(int id) {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        return null;
    }

    /** The game tells the helper that a match opened, as it does: its player's open id to the receiver. */
    private static Intent matchOpened(String openId) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, PlayerInfoReceiver.class)).putExtra("open_id", openId));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private static long pulls() {
        return Backend.server().getRequests().stream().filter(r -> r.startsWith("/play/getsmobabattleinfo?")).count();
    }

    /**
     * With 对局先知 switched on here, the game's player info (its open id) shows the battle info
     * window with both camps' players; a tap on the skill window pulls again by hand; switched
     * off, the service stops, its windows go and the game's word starts nothing.
     */
    @Test
    public void matchInfoShowsBothCampsUntilSwitchedOff() {
        Application app = RuntimeEnvironment.getApplication();
        CheckBox playerInfo = featureSwitch(5);
        playerInfo.setChecked(true);
        ServiceController<HelperService> service = Robolectric.buildService(HelperService.class, matchOpened("game-open-7c21")).create().startCommand(0, 1);
        assertTrue(SignedIn.request("/play/getsmobabattleinfo").matches(".*openid=game-open-7c21.*isManual=0.*"));
        NetResult.waitFor(() -> floating(R.id.lv_battle) != null && ((ListView) floating(R.id.lv_battle)).getCount() == 2);
        ListView players = (ListView) floating(R.id.lv_battle);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < players.getCount(); i++) {
            View row = players.getAdapter().getView(i, null, players);
            names.append(((TextView) row.findViewById(R.id.tv_rival_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_we_name)).getText()).append(' ');
        }
        assertEquals("小红 小明 路人甲 阿强 ", names.toString());

        floating(R.id.circleImageView).getRootView().performClick();
        Intent again = shadowOf(app).getNextStartedService();
        assertTrue(again.getBooleanExtra("rePullInfo", false));
        service.withIntent(again).startCommand(0, 2);
        NetResult.waitFor(() -> pulls() == 2);

        playerInfo.setChecked(false);
        assertEquals(HelperService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(floating(R.id.lv_battle));
        assertNull(floating(R.id.circleImageView));
        assertNull(matchOpened("game-open-7c21"));
    }

    /**
     * With only 对局技巧 on, the skill window's guide shows what the server gave for the sections
     * asked, and no battle info window; a player in no match gets nothing shown.
     */
    @Test
    public void skillGuideAloneAndNothingForAPlayerInNoMatch() throws InterruptedException {
        CheckBox skill = featureSwitch(6);
        skill.setChecked(true);
        ServiceController<HelperService> service = Robolectric.buildService(HelperService.class, matchOpened("game-open-0000")).create().startCommand(0, 1);
        NetResult.waitFor(() -> pulls() == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(floating(R.id.circleImageView));

        service.withIntent(matchOpened("game-open-9e13")).startCommand(0, 2);
        NetResult.waitFor(() -> floating(R.id.circleImageView) != null);
        floating(R.id.circleImageView).getRootView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("先点一技能，四级后主升二技能", ((TextView) floating(R.id.jiadian_content)).getText().toString());
        assertNull(floating(R.id.lv_battle));
        // the switch is kept for the user: on a device that has it off, the app's start turns it on again
        assertTrue(SignedIn.request("/play/setsmobaassists").contains("isShowSkill=1"));
        AuxiliaryStatus.setFlag(RuntimeEnvironment.getApplication(), "against_skill", false);
        NetResult.startSignedIn();
        NetResult.waitFor(() -> AuxiliaryStatus.getFlag(RuntimeEnvironment.getApplication(), "against_skill", false));
        assertTrue(featureSwitch(6).isChecked());
        skill.setChecked(false);
        service.destroy();
    }
}
