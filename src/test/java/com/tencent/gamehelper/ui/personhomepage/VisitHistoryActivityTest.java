package com.tencent.gamehelper.ui.personhomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.netscene.AddFriendScene;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.netscene.SceneCenter;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import com.tencent.gamehelper.codol.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Visitors of a user's home page, opened as the side menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class VisitHistoryActivityTest {

    @Rule
    public final SignedIn signedIn = new SignedIn();

    @Test
    public void opensTheVisitorListOfTheUser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitHistoryActivity.class);
        intent.putExtra("followed_or_visited", 1);
        intent.putExtra("userId", 10001L);
        intent.putExtra("gameId", 20001);
        VisitHistoryActivity activity = Robolectric.buildActivity(VisitHistoryActivity.class, intent).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VisitHistoryFragment);
        // the list asks the backend for the user's visitors: nobody has looked at 10001's page yet
        SignedIn.request("/user/getbevisits");
        ListView visitors = activity.findViewById(R.id.visit_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, visitors.getAdapter().getCount());
    }

    /** 10001 looks at 10002's page and follows 10002: 10002's visitors and followers both list 小明. */
    @Test
    public void visitorsAndFollowersListWhoLookedAndFollowed() {
        HomePageActivity.start(SignedIn.host(), 10002L);
        SignedIn.next(HomePageActivity.class);
        assertTrue(SignedIn.request("/user/getuserinfo").contains("friendUserId=10002"));
        NetResult followed = new NetResult();
        AddFriendScene follow = new AddFriendScene("10002", -1L); // as the contact feed's follow button sends it
        follow.setListener(followed);
        SceneCenter.getInstance().send(follow);
        followed.await(1);
        for (int type : new int[]{1, 0}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitHistoryActivity.class)
                    .putExtra("followed_or_visited", type).putExtra("userId", 10002L).putExtra("gameId", 20001);
            VisitHistoryActivity page = Robolectric.buildActivity(VisitHistoryActivity.class, intent).setup().get();
            ListView list = page.findViewById(R.id.visit_list);
            NetResult.waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getItem(0) instanceof AppContact
                    && "小明".equals(((AppContact) list.getAdapter().getItem(0)).f_nickname));
            // the list fills the page, its row shows the visit's time (a follower's row none)
            assertEquals(page.findViewById(R.id.container).getHeight(), list.getHeight());
            TextView time = list.getChildAt(0).findViewById(R.id.tv_time);
            assertEquals(type == 1, time.isShown() && time.getText().length() > 0);
        }
        assertTrue(SignedIn.request("/user/getbefriends").contains("friendUserId=10002"));
    }
}
