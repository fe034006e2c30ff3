package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.ui.chat.ChatMembersActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The group member list's loading footer: shown when the list is scrolled to its end, hidden when the next (empty) page comes. */
@RunWith(RobolectricTestRunner.class)
public class LoadingFooterViewTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void footerShowsWhileNextMemberPageLoads() {
        Backend.start(RuntimeEnvironment.getApplication());
        SignedIn.withGame();
        WelcomeActivity.isShowing = true;
        RoleFriendShip group = new RoleFriendShip();
        group.f_type = 2;
        group.f_roleId = 50001; // 开黑队: Ming, Hong and Bai
        // as ChatSettingActivity.openMembers starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMembersActivity.class)
                .putExtra("CHAT_ROLE_FRIEND_SHIP", group).putExtra("CHAT_MEMBER_TYPE", 0);
        ChatMembersActivity activity = Robolectric.buildActivity(ChatMembersActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(com.tencent.gamehelper.codol.R.id.lv_members);
        NetResult.waitFor(() -> list.getAdapter().getCount() == 4);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        LoadingFooterView footer = (LoadingFooterView) list.getAdapter().getView(3, null, list);
        assertEquals(View.GONE, footer.getVisibility());

        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, footer.getVisibility());
        NetResult.waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals(4, list.getAdapter().getCount());
    }
}
