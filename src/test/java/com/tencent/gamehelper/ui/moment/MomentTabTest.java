package com.tencent.gamehelper.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.netscene.AddCommentNetScene;
import com.tencent.gamehelper.netscene.AddMomentScene;
import com.tencent.gamehelper.netscene.MomentLikeNetScene;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.moment.message.MessageMomentActivity;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** From the start, the main screen's 动态 tab and its 好友 feed. */
@RunWith(RobolectricTestRunner.class)
public class MomentTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        Backend.stop();
    }

    /** Sends scene as the client of user userId. */
    private static void as(String userId, com.tencent.gamehelper.netscene.BaseNetScene scene) {
        GlobalPreferences.getInstance().putString("user_id", userId);
        NetResult.send(scene);
        GlobalPreferences.getInstance().putString("user_id", "10001");
    }

    /**
     * 小红 (a game friend of Ming's role) likes and comments on Ming's moment, 小丽 (a stranger) posts one: 好友 lists
     * Ming's and 小红's moments, not 小丽's, and its header tells Ming of 2 new messages; the bar's message icon opens them.
     */
    @Test
    public void friendFeedShowsFriendsMomentsAndTheNewMessages() throws Exception {
        Backend.start(app);
        NetResult.signIn();
        NetResult.bindMingsRole();
        long mine = NetResult.send(new AddMomentScene("10001", 20001, 30001L, 0, 1, "我的五杀", "", "")).optJSONObject("data").optLong("momentId");
        as("10006", new AddMomentScene("10006", 20001, 0L, 0, 1, "陌生人的动态", "", ""));
        as("10002", new MomentLikeNetScene(20001, 10002L, "小红", 40001L, mine, 1));
        CommentInfo comment = new CommentInfo();
        comment.roleId = 40001L;
        comment.text = "厉害";
        as("10002", new AddCommentNetScene(comment, 20001, mine));

        screen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        MainActivity main = screen.get();
        NetResult.tapTab(main, 3);
        java.util.List<String> shown = new java.util.ArrayList<>();
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            android.widget.ListView feed = main.findViewById(R.id.moment_listview);
            shown.clear();
            if (feed == null) return false;
            for (int i = 0; i < feed.getAdapter().getCount(); i++) {
                Object item = feed.getAdapter().getItem(i);
                if (item instanceof com.tencent.gamehelper.model.FeedItem) shown.add(((com.tencent.gamehelper.model.FeedItem) item).f_text);
            }
            TextView count = main.findViewById(R.id.tv_newmsg_count);
            return shown.size() == 2 && count.isShown() && "2条新消息".contentEquals(count.getText());
        });
        assertEquals(java.util.Arrays.asList("我的五杀", "今天五连胜！"), shown);
        // my moment's card: 1 like and 1 comment, each with its picture
        android.widget.ListView feed = main.findViewById(R.id.moment_listview);
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            if (!(feed.getAdapter().getItem(i) instanceof com.tencent.gamehelper.model.FeedItem)) continue;
            View card = feed.getAdapter().getView(i, null, feed);
            for (int id : new int[]{R.id.feed_attach_like, R.id.feed_attach_comment}) {
                TextView attach = card.findViewById(id);
                assertEquals("1", attach.getText().toString());
                assertNotNull(attach.getCompoundDrawables()[0]);
            }
            assertNotNull(((ImageView) card.findViewById(R.id.feed_title_report)).getDrawable());
            break;
        }
        // 发表动态 sits below the feed, over no card's like or comment
        TextView create = main.findViewById(R.id.moment_create_float);
        int[] at = new int[2];
        create.getLocationInWindow(at);
        int[] feedAt = new int[2];
        feed.getLocationInWindow(feedAt);
        assertTrue(create.isShown() && "发表动态".contentEquals(create.getText()) && at[1] >= feedAt[1] + feed.getHeight());
        ImageView messages = main.findViewById(R.id.more_menu);
        assertNotNull(messages.getDrawable());
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().isGameBindRole(20001));
        messages.performClick();
        MessageMomentActivity list = Robolectric.buildActivity(MessageMomentActivity.class, NetResult.nextStarted(MessageMomentActivity.class)).setup().get();
        android.widget.ListView rows = list.findViewById(R.id.message_listview);
        NetResult.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 2);
    }

    /**
     * 星河 (QQ 52077, new) binds his role Qian, whose request to be game friends Ming's role accepted, and posts a moment:
     * Ming's 好友 feed lists it.
     */
    @Test
    public void friendFeedShowsTheMomentOfAGameFriendsRoleBoundInTheApp() throws Exception {
        Backend.start(app);
        NetResult.signIn();
        NetResult.bindMingsRole();
        String his = new org.json.JSONObject(com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/user/login", "uin=52077&nickname=%E6%98%9F%E6%B2%B3"))
                .getJSONObject("data").getString("userId");
        com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/game/setroleadd", "userId=" + his + "&gameId=20001&uin=52077&roleId=40077&add=1");
        long request = new org.json.JSONObject(com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/game/sendproposefriend",
                "userId=" + his + "&gameId=20001&proposerRoleId=40077&respondentRoleId=30001")).getJSONObject("data").getLong("requestId");
        com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/game/sendresponsefriend", "userId=10001&requestId=" + request + "&respondentRoleId=30001&result=1");
        as(his, new AddMomentScene(his, 20001, 40077L, 0, 1, "星河的动态", "", ""));

        screen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        MainActivity main = screen.get();
        NetResult.tapTab(main, 3);
        NetResult.waitFor(() -> shows(main, "星河的动态", ""));
    }

    /** The comments of the friend feed's card whose moment says text, once the list shows it (scrolled to it). */
    private static TextView comments(MainActivity main, String text) {
        android.widget.ListView feed = main.findViewById(R.id.moment_listview);
        for (int i = 0; feed != null && i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            if (item instanceof com.tencent.gamehelper.model.FeedItem && text.equals(((com.tencent.gamehelper.model.FeedItem) item).f_text)) {
                View card = feed.getChildAt(i - feed.getFirstVisiblePosition());
                if (card == null) feed.setSelection(i);
                return card == null ? null : card.findViewById(R.id.feed_comment_content);
            }
        }
        return null;
    }

    private static boolean shows(MainActivity main, String moment, String comment) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        TextView comments = comments(main, moment);
        return comments != null && comments.getText().toString().contains(comment);
    }

    /**
     * 小红 commented on Ming's moment; from the start, Ming taps her comment in 好友 and replies. 小红's own start then
     * shows the reply as an answer to her (the stand-in kept whom it answers).
     */
    @Test
    public void replyShowsToTheUserItAnswers() throws Exception {
        Backend.start(app);
        NetResult.signIn();
        NetResult.bindMingsRole();
        long mine = NetResult.send(new AddMomentScene("10001", 20001, 30001L, 0, 1, "今晚开黑", "", "")).optJSONObject("data").optLong("momentId");
        CommentInfo comment = new CommentInfo();
        comment.roleId = 40001L;
        comment.text = "算我一个";
        comment.links = "";
        // 小红's client: its requests carry her user id
        GlobalPreferences.getInstance().putString("user_id", "10002");
        long hers = NetResult.send(new AddCommentNetScene(comment, 20001, mine)).optJSONObject("data").optLong("commentId");
        GlobalPreferences.getInstance().putString("user_id", "10001");

        screen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        MainActivity main = screen.get();
        NetResult.tapTab(main, 3);
        NetResult.waitFor(() -> shows(main, "今晚开黑", "小红：算我一个"));
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().isGameBindRole(20001));
        TextView comments = comments(main, "今晚开黑");
        // a tap on her comment (its link span) opens the reply box for her
        android.text.Spanned text = (android.text.Spanned) comments.getText();
        int at = text.toString().indexOf("算我一个");
        text.getSpans(at, at + 1, android.text.style.ClickableSpan.class)[0].onClick(comments);
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("回复小红", ((android.widget.EditText) input.findViewById(R.id.text_input)).getHint().toString());
        ((android.widget.EditText) input.findViewById(R.id.text_input)).setText("来了");
        input.findViewById(R.id.action_send).performClick();
        NetResult.waitFor(() -> Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/moment/addcomment?") && r.contains("text=来了")
                && r.contains("replyCommentId=" + hers)));
        NetResult.waitFor(() -> shows(main, "今晚开黑", "小明回复小红：来了"));
        screen.pause().stop().destroy();

        screen = Robolectric.buildActivity(MainActivity.class, NetResult.startHongSignedIn()).setup();
        MainActivity hong = screen.get();
        NetResult.tapTab(hong, 3);
        NetResult.waitFor(() -> shows(hong, "今晚开黑", "小明回复小红：来了"));
    }

    /**
     * From the start, 好友: a tap on a moment's text cut at 8 lines opens its page, which shows all 10 lines; a comment
     * made there lists under the moment, not also in the moment's own card (the page is page kind 3, commentType).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void momentPageShowsTheWholeTextAndListsCommentsOnce() throws Exception {
        Backend.start(app);
        NetResult.signIn();
        NetResult.bindMingsRole();
        String text = "第1行\n第2行\n第3行\n第4行\n第5行\n第6行\n第7行\n第8行\n第9行\n第10行";
        NetResult.send(new AddMomentScene("10001", 20001, 30001L, 0, 1, text, "", ""));
        screen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        MainActivity main = screen.get();
        NetResult.tapTab(main, 3);
        NetResult.waitFor(() -> shows(main, text, ""));
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().isGameBindRole(20001));
        View card = (View) comments(main, text).getParent();
        while (card.findViewById(R.id.textView_content) == null) card = (View) card.getParent();
        TextView cut = card.findViewById(R.id.textView_content);
        NetResult.waitFor(cut::hasOnClickListeners);
        cut.performClick();
        org.robolectric.android.controller.ActivityController<SingleMomentActivity> page =
                Robolectric.buildActivity(SingleMomentActivity.class, NetResult.nextStarted(SingleMomentActivity.class)).setup();
        SingleMomentActivity single = page.get();
        TextView whole = single.findViewById(R.id.textView_content);
        NetResult.waitFor(() -> whole.getLineCount() == 10);
        single.findViewById(R.id.feed_attach_comment).performClick();
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) input.findViewById(R.id.text_input)).setText("好");
        input.findViewById(R.id.action_send).performClick();
        android.widget.ListView list = single.findViewById(R.id.moment_listview);
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return list.getAdapter().getCount() > 1 && list.getAdapter().getItem(1) instanceof CommentInfo && "好".equals(((CommentInfo) list.getAdapter().getItem(1)).text);
        });
        assertFalse(single.findViewById(R.id.feed_comment).findViewById(R.id.feed_comment_content).isShown());
        page.pause().stop().destroy();
    }

    /**
     * From the start, 好友's header avatar opens 我的动态 (page kind 1), which lists Ming's moments, each saying its scope
     * as the composer words it (公开, 分区公开); 好友 itself (page kind 5) shows no scope.
     */
    @Test
    public void myMomentsSayTheirScope() throws Exception {
        Backend.start(app);
        NetResult.signIn();
        NetResult.bindMingsRole();
        NetResult.send(new AddMomentScene("10001", 20001, 30001L, 1, 1, "大家都来", "", ""));
        NetResult.send(new AddMomentScene("10001", 20001, 30001L, 2, 1, "本区的来", "", ""));
        screen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        MainActivity main = screen.get();
        NetResult.tapTab(main, 3);
        NetResult.waitFor(() -> shows(main, "本区的来", ""));
        assertFalse(lock(main.findViewById(R.id.moment_listview), "本区的来").isShown());
        main.findViewById(R.id.com_avatar).performClick();
        MomentMainActivity mine = Robolectric.buildActivity(MomentMainActivity.class, NetResult.nextStarted(MomentMainActivity.class)).setup().get();
        android.widget.ListView list = mine.findViewById(R.id.moment_listview);
        for (String[] moment : new String[][]{{"大家都来", "公开"}, {"本区的来", "分区公开"}}) {
            NetResult.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return lock(list, moment[0]) != null;
            });
            assertTrue(lock(list, moment[0]).isShown());
            assertEquals(moment[1], lock(list, moment[0]).getText().toString());
        }
    }

    /** The scope (lock) text of the card in feed whose moment says text, once the list shows it (scrolled to it). */
    private static TextView lock(android.widget.ListView feed, String text) {
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            if (item instanceof com.tencent.gamehelper.model.FeedItem && text.equals(((com.tencent.gamehelper.model.FeedItem) item).f_text)) {
                View card = feed.getChildAt(i - feed.getFirstVisiblePosition());
                if (card == null) feed.setSelection(i);
                return card == null ? null : card.findViewById(R.id.feed_title_lock);
            }
        }
        return null;
    }

    /**
     * 小红 commented on Ming's moment: from the start, 好友's message icon lists her comment, whose 回复 opens the moment
     * with a reply box for her; the reply lists under the moment as an answer to her (the message names her role).
     */
    @Test
    public void replyFromTheMessagesAnswersTheComment() throws Exception {
        Backend.start(app);
        NetResult.signIn();
        NetResult.bindMingsRole();
        long mine = NetResult.send(new AddMomentScene("10001", 20001, 30001L, 1, 1, "今晚开黑", "", "")).optJSONObject("data").optLong("momentId");
        CommentInfo comment = new CommentInfo();
        comment.roleId = 40001L;
        comment.text = "算我一个";
        comment.links = "";
        GlobalPreferences.getInstance().putString("user_id", "10002");
        NetResult.send(new AddCommentNetScene(comment, 20001, mine));
        GlobalPreferences.getInstance().putString("user_id", "10001");
        screen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        MainActivity main = screen.get();
        NetResult.tapTab(main, 3);
        NetResult.waitFor(() -> main.findViewById(R.id.more_menu) != null && main.findViewById(R.id.more_menu).isShown()
                && com.tencent.gamehelper.manager.RoleManager.getInstance().isGameBindRole(20001));
        main.findViewById(R.id.more_menu).performClick();
        org.robolectric.android.controller.ActivityController<MessageMomentActivity> messages =
                Robolectric.buildActivity(MessageMomentActivity.class, NetResult.nextStarted(MessageMomentActivity.class)).setup();
        android.widget.ListView rows = messages.get().findViewById(R.id.message_listview);
        NetResult.waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.message_title_reply) != null);
        rows.getChildAt(0).findViewById(R.id.message_title_reply).performClick();
        org.robolectric.android.controller.ActivityController<SingleMomentActivity> page =
                Robolectric.buildActivity(SingleMomentActivity.class, NetResult.nextStarted(SingleMomentActivity.class)).setup();
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("回复小红", ((android.widget.EditText) input.findViewById(R.id.text_input)).getHint().toString());
        ((android.widget.EditText) input.findViewById(R.id.text_input)).setText("来了");
        input.findViewById(R.id.action_send).performClick();
        android.widget.ListView list = page.get().findViewById(R.id.moment_listview);
        NetResult.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return list.getChildCount() > 2 && Screens.texts(list).contains("小明回复小红：来了");
        });
        page.pause().stop().destroy();
        messages.pause().stop().destroy();
    }
}
