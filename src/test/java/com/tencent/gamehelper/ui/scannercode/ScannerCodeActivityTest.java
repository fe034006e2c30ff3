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

import com.google.zxing.Result;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.login.WtloginManager;
import com.tencent.gamehelper.view.ViewfinderView;

import oicq.wlogin_sdk.request.WtloginHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** QR-code login: the scanner, with the game's QQ account signed in, hands the code to confirmation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerCodeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SignedIn.withGame();
        Role account = new Role();
        account.f_roleId = -1;
        account.f_gameId = 20001;
        account.f_accountType = 1;
        account.f_uin = "10001";
        account.f_main = true;
        RoleStorage.getInstance().add(account, false);
        new WtloginHelper(app).onQuickLoginActivityResultData(WtloginManager.createQuickLoginParam(),
                new Intent().putExtra(WtloginHelper.EXTRA_UIN, "10001"));
    }

    private ScannerCodeActivity scan(String text) {
        Intent intent = new Intent(app, ScannerCodeActivity.class).putExtra("game_ID", 20001).putExtra("account", "10001");
        ScannerCodeActivity scanner = Robolectric.buildActivity(ScannerCodeActivity.class, intent).setup().get();
        scanner.handleDecode(new Result(text, null, null, null), null);
        return scanner;
    }

    @Test
    public void confirmedCodeSignsInAndClosesTheScreens() {
        ScannerCodeActivity scanner = scan("https://qr.example/login?k=ABCDEFGHIJKLMNOPQRSTUVWXYZ012345");
        NetResult.waitFor(() -> shadowOf(scanner).peekNextStartedActivityForResult() != null);
        Intent confirm = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("10001", confirm.getStringExtra("account"));

        ConfirmationActivity confirmation = Robolectric.buildActivity(ConfirmationActivity.class, confirm).setup().get();
        confirmation.findViewById(R.id.tgt_id_scanner_conform).performClick();
        NetResult.waitFor(confirmation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirmation).getResultCode());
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
    }
}
