package com.tencent;

import static org.junit.Assert.assertEquals;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's sign-in at start signs the user in to IM with the userSig its server issued. */
@RunWith(RobolectricTestRunner.class)
public class ImSignInTest {

    @After
    public void tearDown() {
        TIMManager.getInstance().logout(null);
        Backend.stop();
    }

    @Test
    public void startSignsInToImThenMessagesGoThrough() throws Exception {
        Backend.start(RuntimeEnvironment.getApplication());
        NetResult.startSignedIn();
        NetResult.waitFor(() -> "10001".equals(TIMManager.getInstance().getLoginUser()));

        TIMMessage msg = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("gg");
        msg.addElement(text);
        ImResult<TIMMessage> sent = new ImResult<TIMMessage>();
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "10001").sendMessage(msg, sent);
        assertEquals(TIMMessageStatus.SendSucc, sent.value().status());
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "10001").getUnreadMessageNum());

        // a signature issued for another user is refused: the app stays signed out of IM
        TIMManager.getInstance().logout(null);
        GlobalPreferences.getInstance().putString("user_id", "10002");
        LoginActivity.loginImService();
        assertEquals("", TIMManager.getInstance().getLoginUser());
    }
}
