package com.tencent.gamehelper.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.OfficialSettingActivity;
import com.tencent.gamehelper.ui.chat.OfficialSwitchSettingActivity;
import com.tencent.gamehelper.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the start, 聊天 → 好友 → 公众号 of role 30001 (game 20001): a followed account's chat and its settings. */
@RunWith(RobolectricTestRunner.class)
public class OfficialAccountsFromStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** The official accounts screen opened from 好友's 公众号 button, its list fetched. */
    private OfficialAccountsActivity openAccounts() throws Exception {
        Backend.start(app);
        NetResult.signIn();
        NetResult.bindMingsRole();
        Intent start = NetResult.startSignedIn();
        AccountMgr.getInstance().setCurrentGame(20001, false);
        Role role = new Role();
        role.f_roleId = 30001L;
        role.f_gameId = 20001;
        role.f_main = true;
        RoleStorage.getInstance().addOrUpdate(role, false);
        GameItem game = GameStorage.getInstance().getItemByGameId(20001);
        game.f_parentContactOrder = "[{\"id\": \"message\", \"name\": \"消息\"}, {\"id\": \"chat\", \"name\": \"聊天室\"}, {\"id\": \"friend\", \"name\": \"好友\"}]";
        GameStorage.getInstance().addOrUpdate(game, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        NetResult.stopRoomTickers(main);
        NetResult.tapTab(main, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager guide = main.findViewById(R.id.vp_guide);
        guide.setCurrentItem(1);
        for (int i = 0; i < guide.getChildCount(); i++) guide.getChildAt(i).findViewById(R.id.btn_guide).performClick();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tgt_message_indicator)).getChildAt(0)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup top = main.findViewById(R.id.friend_top_container);
        NetResult.waitFor(() -> top.getChildCount() == 3);
        top.getChildAt(1).performClick();
        OfficialAccountsActivity accounts = Robolectric.buildActivity(OfficialAccountsActivity.class, NetResult.nextStarted(OfficialAccountsActivity.class)).setup().get();
        ListView list = accounts.findViewById(R.id.official_account_list);
        NetResult.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return accounts;
    }

    /** The followed account's chat → 设置 shows 消息设置 (its account has message switches), which opens its switches. */
    @Test
    public void followedAccountsSettingsOpenItsMessageSwitches() throws Exception {
        ListView list = openAccounts().findViewById(R.id.official_account_list);
        int followed = ((OfficialAccountsItem) list.getAdapter().getItem(0)).f_follow == 1 ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(followed, null, list), followed, followed);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, NetResult.nextStarted(ChatActivity.class)).setup().get();
        chat.getSupportActionBar().getCustomView().findViewById(R.id.chat_action_set).performClick();
        OfficialSettingActivity settings = Robolectric.buildActivity(OfficialSettingActivity.class, NetResult.nextStarted(OfficialSettingActivity.class)).setup().get();
        View switches = settings.findViewById(R.id.rl_msg_switch_setting);
        assertEquals(View.VISIBLE, switches.getVisibility());
        switches.performClick();
        Intent opened = NetResult.nextStarted(OfficialSwitchSettingActivity.class);
        assertEquals(60002, opened.getIntExtra("accountId", 0));
        LinearLayout rows = Robolectric.buildActivity(OfficialSwitchSettingActivity.class, opened).setup().get().findViewById(R.id.ll_container);
        NetResult.waitFor(() -> rows.getChildCount() == 1);
        assertTrue(Screens.texts(rows), Screens.texts(rows).contains("赛事提醒"));
    }
}
