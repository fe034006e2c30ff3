package com.tencent.gamehelper.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.tencent.gamehelper.about.AboutActivity;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.ui.login.WtloginManager;
import com.tencent.gamehelper.ui.setting.HostSwitchActivity;
import com.tencent.gamehelper.ui.setting.UnBindAccountActivity;
import com.tencent.gamehelper.webview.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import oicq.wlogin_sdk.request.WtloginHelper;

/** The settings screen (opened from the drawer): its entries and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    @Test
    public void signOutForgetsTheQqAccountAndTellsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeActivity.isShowing = true;
        new WtloginHelper(app).onQuickLoginActivityResultData(WtloginManager.createQuickLoginParam(),
                new Intent().putExtra(WtloginHelper.EXTRA_UIN, "10001"));
        GlobalPreferences.getInstance().putString("account_name", "10001");
        assertTrue(new WtloginHelper(app).IsUserHaveA1("10001", 0));

        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.set_list);
        int signOut = SetActivity.ENTRIES.length - 1;
        list.performItemClick(list.getAdapter().getView(signOut, null, list), signOut, signOut);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new WtloginHelper(app).IsUserHaveA1("10001", 0));
        assertNull(GlobalPreferences.getInstance().getLocalTicket("10001", 64));
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "action_tencent_game_tool_logout".equals(sent.getAction());
        }
        assertTrue(told);
        assertTrue(activity.isFinishing());
        // the app starts over at the launcher, which goes on to sign-in (WelcomeActivityTest)
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("10001", restart.getStringExtra("login_account"));
    }

    private static Intent open(SetActivity activity, int entry) {
        ListView list = (ListView) activity.findViewById(R.id.set_list);
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void entriesOpenAccountsPhoneUnbindHostSwitchAndAbout() {
        WelcomeActivity.isShowing = true;
        GlobalPreferences.getInstance().putString("account_name", "10001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetActivity.class).putExtra("game_ID", 20001);
        SetActivity activity = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
        assertEquals(20001, open(activity, 0).getIntExtra("current_gameId", 0));

        // phone binding: a number that is not 11 digits is refused, a right one is kept
        BindPhoneNumActivity phone = Robolectric.buildActivity(BindPhoneNumActivity.class, open(activity, 1)).setup().get();
        ((EditText) phone.findViewById(R.id.verification_code_edit)).setText("1234");
        ((EditText) phone.findViewById(R.id.bind_phone_num_edit)).setText("1380000000");
        phone.findViewById(R.id.phone_bind_related_btn).performClick();
        assertTrue(TextUtils.isEmpty(GlobalPreferences.getInstance().getString("bind_phone_num")));
        ((EditText) phone.findViewById(R.id.bind_phone_num_edit)).setText("13800000000");
        phone.findViewById(R.id.phone_bind_related_btn).performClick();
        assertEquals("13800000000", GlobalPreferences.getInstance().getString("bind_phone_num"));

        // unbinding shows the signed-in account; the first tap marks it for unbinding
        UnBindAccountActivity unbind = Robolectric.buildActivity(UnBindAccountActivity.class, open(activity, 2)).setup().get();
        assertTrue(((TextView) unbind.findViewById(R.id.login_account)).getText().toString().contains("10001"));
        unbind.findViewById(R.id.unbind_account_btn).performClick();
        assertTrue(GlobalPreferences.getInstance().getBoolean("unbinding_login_account_label"));

        // the host switch is for debug builds: this release build closes it
        assertTrue(Robolectric.buildActivity(HostSwitchActivity.class, open(activity, 3)).setup().get().isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open(activity, 4)).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tgt_about_tv_version)).getText().toString());
        about.findViewById(R.id.tgt_about_tv_protocal).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    /** 解除绑定: the tap on 帐号解绑 shows at once that the unbinding is asked, with its tip, as the screen opened again does. */
    @Test
    public void unbindingShowsAtOnceAndWhenOpenedAgain() {
        WelcomeActivity.isShowing = true;
        GlobalPreferences.getInstance().putString("account_name", "10001");
        GlobalPreferences.getInstance().remove("unbinding_login_account_label");
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        UnBindAccountActivity unbind = Robolectric.buildActivity(UnBindAccountActivity.class, open(activity, 2)).setup().get();
        unbind.findViewById(R.id.unbind_account_btn).performClick();
        assertEquals("取消解绑", ((TextView) unbind.findViewById(R.id.unbind_account_btn)).getText().toString());
        UnBindAccountActivity again = Robolectric.buildActivity(UnBindAccountActivity.class, open(activity, 2)).setup().get();
        assertEquals("取消解绑", ((TextView) again.findViewById(R.id.unbind_account_btn)).getText().toString());
        assertEquals(activity.getString(R.string.unbind_account_tip), ((TextView) again.findViewById(R.id.unbind_tip)).getText().toString());
    }

    /** 获取验证码 tapped again after its countdown ran out counts down again. */
    @Test
    public void theCodeButtonCountsDownAgainAfterItRanOut() {
        WelcomeActivity.isShowing = true;
        GlobalPreferences.getInstance().remove("bind_phone_num");
        BindPhoneNumActivity phone = Robolectric.buildActivity(BindPhoneNumActivity.class).setup().get();
        TextView button = (TextView) phone.findViewById(R.id.get_verification_code_btn);
        for (int tap = 0; tap < 2; tap++) {
            button.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertEquals("获取验证码", button.getText().toString());
        }
    }

    private ActivityController<MainActivity> mainScreen;

    @After
    public void tearDown() {
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        Backend.stop();
    }

    /** From the start (QQ account 10001 kept): the drawer's 设置, then its 绑定手机. */
    private BindPhoneNumActivity openPhoneBinding() throws Exception {
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        mainScreen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn());
        NetResult.stopRoomTickers(mainScreen.get());
        ListView menu = (ListView) mainScreen.setup().get().findViewById(R.id.lv_slider_menu);
        NetResult.waitFor(() -> menu.getCount() == 2);
        menu.performItemClick(null, 0, 0);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, NetResult.nextStarted(SetActivity.class)).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.set_list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        return Robolectric.buildActivity(BindPhoneNumActivity.class, NetResult.nextStarted(BindPhoneNumActivity.class)).setup().get();
    }

    /**
     * 设置 → 绑定手机 from the start: a number one digit short is refused, a right one with its code is bound and shown
     * without the code's field and button; the next start's 绑定手机 shows it bound the same way.
     */
    @Test
    public void phoneBoundFromTheStartIsShownBoundWithoutTheCodeInput() throws Exception {
        Backend.start(RuntimeEnvironment.getApplication());
        GlobalPreferences.getInstance().remove("bind_phone_num");
        BindPhoneNumActivity phone = openPhoneBinding();
        phone.findViewById(R.id.get_verification_code_btn).performClick();
        ((EditText) phone.findViewById(R.id.bind_phone_num_edit)).setText("1391234567");
        ((EditText) phone.findViewById(R.id.verification_code_edit)).setText("4321");
        phone.findViewById(R.id.phone_bind_related_btn).performClick();
        NetResult.waitFor(() -> "手机号码位数不正确！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.onScreen(phone.findViewById(R.id.verification_code_edit)));
        ((EditText) phone.findViewById(R.id.bind_phone_num_edit)).setText("13912345678");
        phone.findViewById(R.id.phone_bind_related_btn).performClick();
        for (BindPhoneNumActivity shown : new BindPhoneNumActivity[]{phone, openPhoneBinding()}) {
            shadowOf(Looper.getMainLooper()).idle();
            String texts = Screens.texts(shown.getWindow().getDecorView());
            assertTrue(texts, texts.contains("已绑定手机：13912345678\n") && texts.contains("更换绑定手机"));
            assertFalse(texts, Screens.onScreen(shown.findViewById(R.id.verification_code_edit))
                    || Screens.onScreen(shown.findViewById(R.id.get_verification_code_btn)));
        }
    }
}
