package com.tencent.gamehelper.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.gamehelper.global.GlobalPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oicq.wlogin_sdk.request.WtloginHelper;

/** QQ sign-in as account management opens it (REQUEST_TYPE 6: the QQ screen opens at once). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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
}
