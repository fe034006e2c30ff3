package com.tencent.gamehelper.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.chat.RoleAttributeActivity;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.search.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * From the start, the main screen's chat tab for role 30001 (game 20001, whose chat menu names the
 * pages 消息, 聊天室, 好友): the friends page (FriendContactFragment) lists the role's game friends and
 * the game's friend-menu buttons; the tab's search icon opens SearchActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        // closed as the user leaves it, so its pages stop listening before the next test
        if (screen != null) screen.pause().stop().destroy();
        Backend.stop();
    }

    /** Taps the chat tab pager's tab at page. */
    private static void showPage(MainActivity main, int page) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tgt_message_indicator)).getChildAt(0);
        tabs.getChildAt(page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, ((ViewPager) main.findViewById(R.id.tgt_message_viewpager)).getCurrentItem());
    }

    /**
     * 好友: friend Hong opens the friend's role screen; the menu's buttons open nearby, official accounts and friend search.
     */
    @Test
    public void friendsPageListsFriendsAndOpensTheMenuEntries() throws Exception {
        Contact friend = new Contact();
        friend.f_roleId = 40001L;
        friend.f_gameId = 20001;
        friend.f_roleName = "Hong";
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_belongToRoleId = 30001L;
        ship.f_roleId = 40001L;
        Class<?>[] screens = {NearbyContactActivity.class, OfficialAccountsActivity.class, SearchFriendActivity.class};
        StringBuilder menu = new StringBuilder();
        for (Class<?> page : screens) {
            menu.append(menu.length() == 0 ? "[" : ",").append("{\"type\": 10005, \"name\": \"").append(page.getSimpleName())
                    .append("\", \"uri\": \"").append(page.getName()).append("\"}");
        }
        Backend.start(app);
        Intent start = NetResult.startSignedIn();
        Role role = new Role();
        role.f_roleId = 30001L;
        role.f_gameId = 20001;
        role.f_main = true;
        RoleStorage.getInstance().addOrUpdate(role, false);
        GameItem game = GameStorage.getInstance().getItemByGameId(20001);
        game.f_parentContactOrder = "[{\"id\": \"message\", \"name\": \"消息\"}, {\"id\": \"chat\", \"name\": \"聊天室\"}, {\"id\": \"friend\", \"name\": \"好友\"}]";
        game.f_friendMenuConfig = menu + "]";
        GameStorage.getInstance().addOrUpdate(game, false);
        screen = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity main = screen.get();
        NetResult.waitFor(() -> main.getTabGroup().getChildAt(1) != null && main.getTabGroup().getChildAt(1).getTag() != null);
        main.getTabGroup().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        showPage(main, 2);
        ContactStorage.getInstance().addOrUpdate(friend, false);
        RoleFriendShipStorage.getInstance().addOrUpdate(ship, false);

        ExpandableListView friendList = main.findViewById(R.id.contact_target_single_list);
        FriendContactFragment.FriendListAdapter friends = (FriendContactFragment.FriendListAdapter) friendList.getExpandableListAdapter();
        int[] at = {-1};
        NetResult.waitFor(() -> {
            for (int g = 0; g < friends.getGroupCount() && at[0] < 0; g++) {
                if (friends.getChildrenCount(g) > 0 && friends.getChildItem(g, 0) instanceof Contact) at[0] = g;
            }
            return at[0] >= 0;
        });
        assertEquals("Hong", ((Contact) friends.getChildItem(at[0], 0)).f_roleName);
        friendList.expandGroup(at[0]);
        friendList.performItemClick(null, friendList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], 0)), 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RoleAttributeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(40001L, opened.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));

        ViewGroup top = main.findViewById(R.id.friend_top_container);
        assertEquals(3, top.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            top.getChildAt(i).performClick();
            opened = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(20001, opened.getIntExtra("game_ID", 0));
        }
        main.findViewById(R.id.message_iv_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
