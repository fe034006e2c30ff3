package com.tencent.gamehelper.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.gamehelper.cfm.wxapi.WXEntryActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.share.ShareManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oicq.wlogin_sdk.request.WtloginHelper;

/** QQ sign-in as account management opens it (REQUEST_TYPE 6: the QQ screen opens at once). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The sign-in screen is reached from the launcher, which marks the start as done. The
     * process-wide sign-in and share helpers are made again for each test's application.
     */
    @Before
    public void setUp() throws Exception {
        WelcomeActivity.isShowing = true;
        reset(WtloginManager.class, "instance");
        reset(ShareManager.class, "instance");
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private LoginActivity openQqLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("REQUEST_TYPE", 6);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void answer(LoginActivity activity, Intent data) {
        Intent qq = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WtloginHelper.ACTION_QUICK_LOGIN, qq.getAction());
        shadowOf(activity).receiveResult(qq, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptedQqSignInReturnsTheAccountWithItsTickets() {
        LoginActivity activity = openQqLogin();
        answer(activity, new Intent().putExtra(WtloginHelper.EXTRA_UIN, "10001").putExtra(WtloginHelper.EXTRA_NICK, "Tester"));

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("10001", result.getStringExtra("account_name"));
        assertEquals("Tester", result.getStringExtra("nickname"));
        assertEquals(1, result.getIntExtra("REQUEST_TYPE", 0));
        assertNotNull(GlobalPreferences.getInstance().getLocalTicket("10001", 64));
    }

    @Test
    public void refusedQqSignInKeepsTheScreenAndStoresNothing() {
        LoginActivity activity = openQqLogin();
        answer(activity, new Intent());

        assertFalse(activity.isFinishing());
        assertNull(GlobalPreferences.getInstance().getLocalTicket("10001", 64));
    }

    /** WeChat sign-in from account management (REQUEST_TYPE 4): WeChat answers on the wxapi screen. */
    private LoginActivity signInWithWeChat(int errCode, String code) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        Intent intent = new Intent(app, LoginActivity.class).putExtra("REQUEST_TYPE", 4);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_login_wx).performClick();
        assertEquals(WXAPIFactory.ACTION_SEND_REQ, shadowOf(app).getNextStartedActivity().getAction());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(answer)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void acceptedWeChatSignInReturnsTheCode() {
        LoginActivity activity = signInWithWeChat(BaseResp.ErrCode.ERR_OK, "wx-code-1");

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("wx-code-1", result.getStringExtra("WX_AUTH_CODE"));
        assertEquals(2, result.getIntExtra("REQUEST_TYPE", 0));
    }

    @Test
    public void cancelledWeChatSignInKeepsTheScreen() {
        LoginActivity activity = signInWithWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null);

        assertFalse(activity.isFinishing());
    }
}
