package com.tencent.gamehelper.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AddCommentNetScene;
import com.tencent.gamehelper.netscene.AddMomentScene;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The moment screens as the app opens them, with the backend stand-in behind them. */
@RunWith(RobolectricTestRunner.class)
public class MomentScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start(app);
        signInWithGame();
    }

    /**
     * Signs 10001 in as a finished login leaves it, with its own database, the current game 20001
     * as /game/setting gives it and a bound main role; returns the game.
     */
    public static GameItem signInWithGame() {
        NetResult.signIn();
        StorageManager.getInstance().initManual("10001");
        // the store may still hold other tests' games and roles
        GameStorage.getInstance().delAll();
        RoleStorage.getInstance().delAll();
        // nor hot moments seen: the hot tab asks the server to leave those out
        com.tencent.gamehelper.manager.HotFeedManager.getInstance().deleteAll();
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        game.f_gameName = "王者荣耀";
        game.f_role = true;
        game.f_param = "{\"search\":1}";
        GameStorage.getInstance().add(game, false);
        Role role = new Role();
        role.f_roleId = 30001L;
        role.f_gameId = 20001;
        role.f_main = true;
        RoleStorage.getInstance().add(role, false);
        AccountMgr.getInstance().setCurrentGame(20001, false);
        return game;
    }

    /** The screens are opened from another screen, as the app does. */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    @Test
    public void lobbyOpensWithItsTwoTabsAndAsksForTheFeed() {
        MomentMainActivity.startLobbyMoment(host(), 10001L, 5, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        MomentMainActivity activity = Robolectric.buildActivity(MomentMainActivity.class, started).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MomentMainFragment);
        assertTrue(activity.findViewById(R.id.tgt_information_viewpager).isShown());
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/moment/feedlist").isEmpty());
        // the first open advises the users one may add, all ticked; 添加 adds them as friends
        android.widget.GridView advised = activity.findViewById(R.id.friends_grid);
        NetResult.waitFor(() -> advised != null && advised.isShown() && advised.getAdapter().getCount() == 5);
        assertEquals("小红", ((android.widget.TextView) advised.getAdapter().getView(0, null, advised).findViewById(R.id.name)).getText().toString());
        activity.findViewById(R.id.add_friend).performClick();
        String added = NetResult.sent("/user/addfriend");
        assertTrue(added, added.contains("10002") && added.contains("10006"));
        NetResult.waitFor(() -> activity.getString(R.string.moment_add_friend_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** The lobby page, recreated (rotation), shows its tabs again. */
    @Test
    public void lobbyShowsAgainWhenRecreated() {
        MomentMainActivity.startLobbyMoment(host(), 10001L, 5, 0);
        org.robolectric.android.controller.ActivityController<MomentMainActivity> screen =
                Robolectric.buildActivity(MomentMainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screen.recreate();
        assertTrue(screen.get().findViewById(R.id.tgt_information_viewpager).isShown());
        screen.destroy();
    }

    @Test
    public void myMomentsListAsksTheBackend() {
        MomentMainActivity.startFriendMoment(host(), 10001L, 1, 1);
        MomentMainActivity activity = Robolectric.buildActivity(MomentMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/moment/usermoments").isEmpty());
        // the friend feed's 发表动态, which this page does not handle, stays hidden
        assertFalse(activity.findViewById(R.id.moment_create_float).isShown());
    }

    @Test
    public void sharedLinkIsPostedWithItsText() {
        Intent intent = new Intent(app, SubmitMomentActivity.class);
        Bundle payload = new Bundle();
        payload.putString("url", "http://127.0.0.1/news/1");
        SubmitMomentActivity.putShareExtras(intent, "Patch notes", "", payload);
        SubmitMomentActivity activity = Robolectric.buildActivity(SubmitMomentActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.moment_et_content)).setText("read this");
        activity.findViewById(R.id.funcation).performClick();

        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/moment/add").isEmpty());
        assertTrue(NetResult.request(Backend.server(), "/moment/add").contains("read this"));
        NetResult.waitFor(activity::isFinishing);
    }

    /**
     * My moments' messages screen lists nothing while no one else has touched my moment; once Hong's client has liked and
     * commented on it, it lists both, newest first.
     */
    @Test
    public void messagesScreenOpensFromMyMoments() {
        long momentId = NetResult.send(new com.tencent.gamehelper.netscene.AddMomentScene("10001", 20001, 30001L, 0, 1, "我的五杀", "", ""))
                .optJSONObject("data").optLong("momentId");
        MomentMainActivity.startFriendMoment(host(), 10001L, 1, 1);
        MomentMainActivity activity = Robolectric.buildActivity(MomentMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (int touched = 0; touched < 2; touched++) {
            if (touched == 1) {
                NetResult.send(new com.tencent.gamehelper.netscene.MomentLikeNetScene(20001, 10002L, "小红", 40001L, momentId, 1));
                // Hong's client: its requests carry Hong's user id
                com.tencent.gamehelper.global.GlobalPreferences.getInstance().putString("user_id", "10002");
                com.tencent.gamehelper.ui.moment.model.CommentInfo comment = new com.tencent.gamehelper.ui.moment.model.CommentInfo();
                comment.roleId = 40001L;
                comment.text = "厉害";
                NetResult.send(new com.tencent.gamehelper.netscene.AddCommentNetScene(comment, 20001, momentId));
                com.tencent.gamehelper.global.GlobalPreferences.getInstance().putString("user_id", "10001");
            }
            activity.findViewById(R.id.more_menu).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(com.tencent.gamehelper.ui.moment.message.MessageMomentActivity.class.getName(), next.getComponent().getClassName());
            android.widget.ListView list = Robolectric.buildActivity(com.tencent.gamehelper.ui.moment.message.MessageMomentActivity.class, next).setup().get()
                    .findViewById(R.id.message_listview);
            int asked = touched + 1;
            NetResult.waitFor(() -> Backend.server().getRequests().stream().filter(r -> r.startsWith("/moment/unreadmsglist")).count() == asked);
            java.util.List<Integer> expected = touched == 0 ? java.util.Collections.emptyList() : java.util.Arrays.asList(2, 1);
            java.util.List<Integer> types = new java.util.ArrayList<>();
            // the rows come with the answer to that request
            NetResult.waitFor(() -> {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                types.clear();
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (list.getAdapter().getItem(i) instanceof com.tencent.gamehelper.model.FeedMsg) {
                        types.add(((com.tencent.gamehelper.model.FeedMsg) list.getAdapter().getItem(i)).f_type);
                    }
                }
                return types.equals(expected);
            });
            assertEquals(expected, types);
        }
    }

    /** The messages screen, rebuilt from its saved state (as after a rotation), lists Hong's like of my moment again. */
    @Test
    public void messagesScreenRebuiltFromSavedStateListsItsMessages() {
        long momentId = NetResult.send(new AddMomentScene("10001", 20001, 30001L, 0, 1, "我的五杀", "", ""))
                .optJSONObject("data").optLong("momentId");
        NetResult.send(new com.tencent.gamehelper.netscene.MomentLikeNetScene(20001, 10002L, "小红", 40001L, momentId, 1));
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.moment.message.MessageMomentActivity> screen =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.moment.message.MessageMomentActivity.class,
                        new Intent(app, com.tencent.gamehelper.ui.moment.message.MessageMomentActivity.class)).setup();
        screen.recreate();
        android.widget.ListView list = screen.get().findViewById(R.id.message_listview);
        NetResult.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && list.getAdapter().getItem(0) instanceof com.tencent.gamehelper.model.FeedMsg;
        });
        screen.pause().stop().destroy();
    }

    /** The lobby's square tabs: the focus tab asks for its tag's moments; the near-focus tab without location shows the hint. */
    @Test
    public void lobbyTabsShowFocusAndNearFocusFeeds() {
        MomentMainActivity.startLobbyMoment(host(), 10001L, 5, 0);
        MomentMainActivity activity = Robolectric.buildActivity(MomentMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        android.support.v4.view.ViewPager tabs = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager().getFragments()) {
            if (f instanceof LobbyFragment) tabs = f.getView().findViewById(R.id.tgt_moment_viewpager);
        }
        android.support.v4.view.ViewPager pages = tabs;
        // the pages come with the next frames' layout
        NetResult.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // both tabs' pages ask, in either order
            return Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/moment/squaretagmoments?") && r.contains("tagId=1"));
        });
        assertEquals(2, pages.getAdapter().getCount());
        // the focus tab (a hot tag) lists the game's moments
        NetResult.waitFor(() -> {
            android.widget.ListView feed = (android.widget.ListView) pages.findViewById(R.id.moment_listview);
            for (int i = 0; i < feed.getAdapter().getCount(); i++) {
                Object item = feed.getAdapter().getItem(i);
                if (item instanceof com.tencent.gamehelper.model.FeedItem && "今天五连胜！".equals(((com.tencent.gamehelper.model.FeedItem) item).f_text)) return true;
            }
            return false;
        });
        pages.setCurrentItem(1);
        NetResult.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return activity.findViewById(R.id.nearby_text) != null;
        });
        assertTrue(activity.findViewById(R.id.nearby_text).isShown());
    }

    /** 小白 posted a moment: from the start, 王者荣耀's 动态 tab's tag pages head their feeds with the posters, 小白 and 小红. */
    @Test
    public void tagPagesListTheUsersWhoseMomentsTheyHold() throws Exception {
        com.tencent.gamehelper.ui.information.InformationFeedTest.post("/moment/add?userId=10004&gameId=20001&type=1&text=" + java.net.URLEncoder.encode("上分", "UTF-8"));
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> mainScreen =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        com.tencent.gamehelper.ui.main.MainActivity main = mainScreen.get();
        NetResult.tapTab(main, 3);
        NetResult.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            android.view.View header = main.findViewById(R.id.focus_moment_header);
            android.widget.AdapterView<?> people = header != null ? header.findViewById(R.id.listview) : null;
            StringBuilder names = new StringBuilder();
            for (int i = 0; people != null && i < people.getAdapter().getCount(); i++) {
                names.append(((com.tencent.gamehelper.ui.moment.header.PersonListHeader.PersonItem) people.getAdapter().getItem(i)).nickname).append(' ');
            }
            return people != null && header.isShown() && names.toString().equals("小白 小红 ");
        });
        assertTrue(Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/moment/squaretagusers?") && r.contains("tagId=1")));
        mainScreen.pause().stop().destroy();
    }

    /** A home-page button naming another user opens that user's contact feed. */
    @Test
    public void buttonForAFriendOpensTheContactFeed() throws Exception {
        com.tencent.gamehelper.entity.ButtonInfo button = new com.tencent.gamehelper.entity.ButtonInfo(new org.json.JSONObject()
                .put("type", 10005).put("uri", MomentMainActivity.class.getName()).put("param", new org.json.JSONObject().put("friendUserId", 10002)));
        com.tencent.gamehelper.jump.ActionRouter.dispatch(host(), signInWithGame(), button);
        MomentMainActivity activity = Robolectric.buildActivity(MomentMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ContactMomentFragment);
        NetResult.waitFor(() -> NetResult.request(Backend.server(), "/moment/usermoments").contains("friendUserId=10002"));
    }

    /** A comment under my moment shows in my moments feed as "name：text", the colon from the strings. */
    @Test
    public void myMomentsShowACommentAsNameColonText() throws Exception {
        NetResult added = new NetResult();
        AddMomentScene add = new AddMomentScene("10001", 20001, 30001L, 0, 1, "my moment", "", "");
        add.setListener(added);
        SceneCenter.getInstance().send(add);
        long momentId = added.await(1).replies.get(0).getJSONObject("data").getLong("momentId");
        CommentInfo comment = new CommentInfo();
        comment.roleId = 30001L;
        comment.text = "nice";
        comment.links = "";
        SceneCenter.getInstance().send(new AddCommentNetScene(comment, 20001, momentId));
        NetResult.sent("/moment/addcomment");

        MomentMainActivity.startFriendMoment(host(), 10001L, 1, 1);
        MomentMainActivity activity = Robolectric.buildActivity(MomentMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View feed = activity.getWindow().getDecorView();
        NetResult.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return Screens.texts(feed).contains("nice");
        });
        // the commenter's nickname as the backend keeps it for 10001
        assertTrue(Screens.texts(feed), Screens.texts(feed).contains("小明：nice"));
    }

    /**
     * The friend feed (a home button naming no friend) lists Ming's own moment and 小红's (the
     * data file's moment 1): Delete shows on Ming's only, and confirming it drops his moment. The
     * card's popup offers 加好友 for 小红 (no friend of Ming's), not for Ming himself.
     */
    @Test
    public void friendFeedOffersDeleteOnOwnMomentsOnly() throws Exception {
        NetResult added = new NetResult();
        com.tencent.gamehelper.netscene.AddMomentScene add = new com.tencent.gamehelper.netscene.AddMomentScene("10001", 20001, 30001L, 0, 1, "gg all", "", "");
        add.setListener(added);
        com.tencent.gamehelper.netscene.SceneCenter.getInstance().send(add);
        long mine = added.await(1).replies.get(0).getJSONObject("data").getLong("momentId");
        com.tencent.gamehelper.jump.ActionRouter.dispatch(host(), signInWithGame(), new com.tencent.gamehelper.entity.ButtonInfo(
                new org.json.JSONObject().put("type", 10005).put("uri", MomentMainActivity.class.getName()).put("param", new org.json.JSONObject())));
        MomentMainActivity activity = Robolectric.buildActivity(MomentMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FriendMomentFragment);
        android.widget.ListView list = activity.findViewById(R.id.moment_listview);
        java.util.Map<Long, android.view.View> deletes = new java.util.HashMap<>();
        java.util.Map<Long, android.view.View> popups = new java.util.HashMap<>();
        NetResult.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof com.tencent.gamehelper.model.FeedItem) {
                    android.view.View card = list.getAdapter().getView(i, null, list);
                    deletes.put(((com.tencent.gamehelper.model.FeedItem) list.getAdapter().getItem(i)).f_feedId, card.findViewById(R.id.feed_attach_delete));
                    popups.put(((com.tencent.gamehelper.model.FeedItem) list.getAdapter().getItem(i)).f_feedId, card.findViewById(R.id.feed_title_report));
                }
            }
            return deletes.size() == 2;
        });
        assertEquals(android.view.View.GONE, deletes.get(1L).getVisibility());
        assertEquals(android.view.View.VISIBLE, deletes.get(mine).getVisibility());
        for (long feed : new long[]{1L, mine}) {
            popups.get(feed).performClick();
            android.view.View addFriend = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.add_friend);
            assertEquals(feed == 1L ? android.view.View.VISIBLE : android.view.View.GONE, addFriend.getVisibility());
            shadowOf(app).getLatestPopupWindow().dismiss();
        }

        deletes.get(mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("feed_delete")).getDialog()
                .findViewById(R.id.right_btn).performClick();
        assertTrue(NetResult.sent("/moment/del").contains("momentId=" + mine));
        NetResult.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof com.tencent.gamehelper.model.FeedItem && ((com.tencent.gamehelper.model.FeedItem) item).f_feedId == mine) {
                    return false;
                }
            }
            return true;
        });
    }
}
