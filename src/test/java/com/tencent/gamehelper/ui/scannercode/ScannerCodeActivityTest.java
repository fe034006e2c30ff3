package com.tencent.gamehelper.ui.scannercode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.Result;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.login.WtloginManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.view.ViewfinderView;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import gameloginsdk.IGameLoginCallback;

import oicq.wlogin_sdk.request.WtloginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** QR-code login: the scanner, opened from the toolbox with the game's QQ account signed in, hands the code to confirmation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerCodeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Role account;

    @Before
    public void setUp() {
        SignedIn.withGame();
        account = new Role();
        account.f_roleId = -1;
        account.f_gameId = 20001;
        account.f_accountType = 1;
        account.f_uin = "10001";
        account.f_main = true;
        RoleStorage.getInstance().add(account, false);
        new WtloginHelper(app).onQuickLoginActivityResultData(WtloginManager.createQuickLoginParam(),
                new Intent().putExtra(WtloginHelper.EXTRA_UIN, "10001"));
    }

    @After
    public void tearDown() {
        GameLoginHolder.getInstance(app).getGameLogin().setFlowType(2);
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private ScannerCodeActivity scan(String text) {
        Intent intent = new Intent(app, ScannerCodeActivity.class).putExtra("game_ID", 20001).putExtra("account", "10001");
        ScannerCodeActivity scanner = Robolectric.buildActivity(ScannerCodeActivity.class, intent).setup().get();
        scanner.handleDecode(new Result(text, null, null, null), null);
        return scanner;
    }

    /** The confirmation tells which game asks to sign in, from the QR text's fields; confirming closes it. */
    @Test
    public void confirmedCodeSignsInAndClosesTheScreens() {
        ScannerCodeActivity scanner = scan("https://qr.example/login?k=Q09ET0xfUVEyX2xvZ2luX3JlcXVlc3Rf&appid=1600001601&game=CODOL&world=QQ2");
        NetResult.waitFor(() -> shadowOf(scanner).peekNextStartedActivityForResult() != null);
        Intent confirm = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("10001", confirm.getStringExtra("account"));

        ConfirmationActivity confirmation = Robolectric.buildActivity(ConfirmationActivity.class, confirm).setup().get();
        assertEquals("将登录游戏 CODOL（QQ2）", ((TextView) confirmation.findViewById(R.id.tgt_id_scanner_gametext)).getText().toString());
        assertEquals("确认登录", ((TextView) confirmation.findViewById(R.id.tgt_id_scanner_conform)).getText().toString());
        confirmation.findViewById(R.id.tgt_id_scanner_conform).performClick();
        NetResult.waitFor(confirmation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirmation).getResultCode());
    }

    /** A game that logs in offline: after the confirmation the game's login waits on the user; confirming closes it. */
    @Test
    public void offlineLoginShowsTheGameAndWorldAndIsConfirmed() {
        GameLoginHolder.getInstance(app).getGameLogin().setFlowType(1);
        ScannerCodeActivity scanner = scan("https://qr.example/login?k=ABCDEFGHIJKLMNOPQRSTUVWXYZ012345&game=CODOL&world=QQ1");
        NetResult.waitFor(() -> shadowOf(scanner).peekNextStartedActivityForResult() != null);
        ConfirmationActivity confirmation = Robolectric.buildActivity(ConfirmationActivity.class,
                shadowOf(scanner).getNextStartedActivityForResult().intent).setup().get();
        confirmation.findViewById(R.id.tgt_id_scanner_conform).performClick();
        NetResult.waitFor(() -> shadowOf(confirmation).peekNextStartedActivity() != null);
        Intent offline = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(OfflineConfirmationActivity.class.getName(), offline.getComponent().getClassName());

        OfflineConfirmationActivity waiting = Robolectric.buildActivity(OfflineConfirmationActivity.class, offline).setup().get();
        assertEquals("正在登录游戏 CODOL(QQ1)", ((TextView) waiting.findViewById(R.id.tgt_id_scanner_gametext)).getText().toString());
        NetResult.waitFor(() -> ((TextView) waiting.findViewById(R.id.tv_countTime)).getText().toString().matches("如不进行操作，\\d+秒后游戏将自动离线"));
        waiting.findViewById(R.id.tgt_id_scanner_conformbtn).performClick();
        assertTrue(waiting.isFinishing());
    }

    /** Backing out of an offline login's confirmation before the game's push comes: no offline page opens. */
    @Test
    public void confirmationLeftBeforeThePushOpensNothing() {
        GameLoginHolder.getInstance(app).getGameLogin().setFlowType(1);
        ScannerCodeActivity scanner = scan("https://qr.example/login?k=ABCDEFGHIJKLMNOPQRSTUVWXYZ012345&game=CODOL&world=QQ1");
        NetResult.waitFor(() -> shadowOf(scanner).peekNextStartedActivityForResult() != null);
        ActivityController<ConfirmationActivity> controller = Robolectric.buildActivity(ConfirmationActivity.class,
                shadowOf(scanner).getNextStartedActivityForResult().intent).setup();
        shadowOf(app).clearNextStartedActivities();
        controller.get().findViewById(R.id.tgt_id_scanner_conform).performClick();
        controller.get().finish();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
    }

    /** Leaving the offline login's countdown with back gives the game at once the refusal the countdown's end would. */
    @Test
    public void offlineLoginLeftWithBackIsRefused() {
        final Object[] answer = new Object[1];
        GameLoginHolder.getInstance(app).getGameLogin().setNetworkCallback(new IGameLoginCallback() {
            @Override
            public void onRespCallback(int errCode, int retCode, int funcID, Object data) {
                answer[0] = data;
            }

            @Override
            public void onPush(int funcID, Object data) {
            }
        });
        Intent intent = new Intent(app, OfflineConfirmationActivity.class).putExtra("account", "10001");
        ActivityController<OfflineConfirmationActivity> controller = Robolectric.buildActivity(OfflineConfirmationActivity.class, intent).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answer[0]);
    }

    /** From the start, 使命召唤OL's toolbox (a PC game's) scan button opens the scanner with the bound QQ account; with none it asks to bind one. */
    @Test
    public void toolboxScanButtonAsksToBindAnAccountThenOpensTheScanner() throws Exception {
        Backend.start(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NetResult.openGame(activity, 10010);
        // the start's loads answered and handled: its account sync of the game (added at the start) drops accounts stored only here
        waitForRequestsHandled();
        shadowOf(Looper.getMainLooper()).idle();

        // the sign-in left no QQ account bound to the game: the button asks to bind one
        activity.findViewById(R.id.tgt_id_toolbox_scanner).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tgt_id_toolbox_scanner") != null);

        boolean[] added = new boolean[1];
        new EventBinder().bind(EventId.ON_STG_ROLE_ADD, (id, param) -> added[0] = true);
        account.f_gameId = 10010;
        RoleStorage.getInstance().add(account);
        NetResult.waitFor(() -> added[0]);
        // the toolbox heard it on the same pass (on the game looper, which has ended it once it runs what is posted next)
        // and hands its refresh to the main thread
        boolean[] passed = new boolean[1];
        new android.os.Handler(com.tencent.gamehelper.device.DeviceInfo.getInstance().getGameLooper()).post(() -> passed[0] = true);
        NetResult.waitFor(() -> passed[0]);
        // the refresh it handed to the main thread runs before the tap, which reads the toolbox's accounts
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field accounts = com.tencent.gamehelper.ui.toolbox.ToolboxFragment.class.getDeclaredField("roles");
        accounts.setAccessible(true);
        NetResult.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> {
            try {
                return f instanceof com.tencent.gamehelper.ui.toolbox.ToolboxFragment && !((java.util.List<?>) accounts.get(f)).isEmpty();
            } catch (ReflectiveOperationException | NullPointerException e) {
                return false;
            }
        }));
        activity.findViewById(R.id.tgt_id_toolbox_scanner).performClick();
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (!ScannerCodeActivity.class.getName().equals(intent.getComponent().getClassName()));
        assertEquals("10001", intent.getStringExtra("account"));
        assertEquals(10010, intent.getIntExtra("game_ID", 0));
        controller.pause().stop().destroy();
    }

    /** Waits until every request the app sent is answered and its answer handled (on the net looper). */
    private static void waitForRequestsHandled() throws Exception {
        java.lang.reflect.Field field = SceneCenter.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) field.get(SceneCenter.getInstance());
        Looper answers = DeviceInfo.getInstance().getNetLooper();
        NetResult.waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowOf(answers).isIdle()
                && requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
    }

    /** The viewfinder over the preview darkens all but the centred scan window. */
    @Test
    public void viewfinderLeavesTheScanWindowClear() {
        ViewfinderView finder = scan("").getViewfinderView();
        assertTrue(finder.hasScan());
        finder.layout(0, 0, 160, 160);
        Bitmap drawn = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        finder.draw(new Canvas(drawn));
        assertEquals(0x60, Color.alpha(drawn.getPixel(5, 5)));
        assertEquals(0, Color.alpha(drawn.getPixel(80, 60)));
    }

    @Test
    public void aCodeOfAnotherKindIsRefused() {
        // told "暂不支持的二维码"; the scan goes on
        ScannerCodeActivity scanner = scan("https://other.example/page");
        assertNull(shadowOf(scanner).getNextStartedActivityForResult());
        assertFalse(scanner.isFinishing());
        // so is one whose key after "?k=" is shorter than 32 characters
        assertFalse(scan("https://qr.example/login?k=ABC").isFinishing());
    }
}
