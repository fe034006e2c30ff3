package com.tencent.gamehelper.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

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

    /** The sign-in and the welcome flag live in singletons; none is left for the next test. */
    @After
    public void tearDown() {
        Backend.stop();
        WelcomeActivity.isShowing = false;
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        GlobalPreferences.getInstance().remove("user_id");
        GlobalPreferences.getInstance().remove("token");
    }

    /** Feedback opened from the main screen's drawer is posted with the signed-in account. */
    @Test
    public void feedbackFromTheDrawerIsPostedAndScreenCloses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup().get();
        main.toggleDrawer();
        final ListView menu = (ListView) main.findViewById(R.id.lv_slider_menu);
        NetResult.waitFor(() -> menu.getCount() == 2);
        menu.performItemClick(null, 1, 1);
        Intent next;
        do {
            next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        } while (!FeedbackActivity.class.getName().equals(next.getComponent().getClassName()));

        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("聊天页面闪退");
        activity.findViewById(R.id.feedback_submit).performClick();

        NetResult.waitFor(() -> activity.isFinishing());
        String request = NetResult.request(server, "/user/feedback");
        assertTrue(request.contains("content=聊天页面闪退"));
        assertTrue(request.matches(".*[{ ]userId=10001[,}].*") && request.matches(".*[{ ]token=stand-in-token[,}].*"));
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
