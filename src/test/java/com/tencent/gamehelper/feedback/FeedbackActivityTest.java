package com.tencent.gamehelper.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start(RuntimeEnvironment.getApplication());
        NetResult.signIn();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void feedbackIsPostedAndScreenCloses() {
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("聊天页面闪退");
        activity.findViewById(R.id.feedback_submit).performClick();

        NetResult.waitFor(() -> activity.isFinishing());
        assertTrue(NetResult.request(server, "/user/feedback").contains("content=聊天页面闪退"));
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.feedback_submit).performClick();
        Thread.sleep(300);
        assertEquals("", NetResult.request(server, "/user/feedback"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void appealCarriesTheGroup() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppealActivity.class).putExtra("GROUP_ID", 777L);
        final AppealActivity activity = Robolectric.buildActivity(AppealActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("误踢");
        activity.findViewById(R.id.feedback_submit).performClick();

        NetResult.waitFor(() -> activity.isFinishing());
        String request = NetResult.request(server, "/game/appealkickoutuser");
        assertTrue(request.contains("groupId=777"));
        assertTrue(request.contains("reason=误踢"));
    }
}
