package com.tencent.gamehelper.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.feedactions.FeedActionListener;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Who may delete or reply to a comment, and the length rules a reply must pass. */
@RunWith(RobolectricTestRunner.class)
public class CommentActionHandlerTest {

    private final Recorder recorder = new Recorder();
    private CommentActionHandler handler;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MomentParams params = new MomentParams();
        params.userId = 10001L;
        params.sceneCallback = recorder;
        handler = new CommentActionHandler(activity, params, new ReplyDecorator() {
            @Override
            public CommentInfo buildReply(CommentInfo info) {
                CommentInfo reply = new CommentInfo();
                reply.replyUserId = info == null ? 0 : info.userId;
                return reply;
            }
        });
    }

    @Test
    public void ownCommentOffersDeleteOnly() {
        CommentInfo mine = comment(10001L);
        handler.showCommentOptions(7L, mine);
        ShadowDialog.getLatestDialog().findViewById(R.id.moment_delete).performClick();
        assertEquals(mine, recorder.deleted);
        assertNull(recorder.replied);
    }

    @Test
    public void replyShorterThanMinimumIsNotSent() {
        GlobalPreferences.getInstance().putInt("MOMENT_COMMENT_MIN_LIMIT_LENGTH", 5);
        GlobalPreferences.getInstance().putInt("MOMENT_COMMENT_MAX_LIMIT_LENGTH", 140);
        handler.showCommentOptions(7L, comment(20002L));
        send("hi");
        assertNull(recorder.replied);

        handler.showCommentOptions(7L, comment(20002L));
        send("well played");
        assertNotNull(recorder.replied);
        assertEquals("well played", recorder.replied.text);
        assertEquals(20002L, recorder.replied.replyUserId);
        assertEquals(7L, recorder.momentId);
    }

    /** A comment with neither text nor emoji is refused with the tip and not sent. */
    @Test
    public void emptyCommentIsRefused() {
        handler.commentMoment(7L);
        send("");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.moment_input_tips), ShadowToast.getTextOfLatestToast());
        assertNull(recorder.replied);
    }

    private void send(String text) {
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.text_input)).setText(text);
        input.findViewById(R.id.action_send).performClick();
    }

    private static CommentInfo comment(long userId) {
        CommentInfo info = new CommentInfo();
        info.commentId = 3;
        info.userId = userId;
        info.name = "Hong";
        return info;
    }

    private static class Recorder implements FeedActionListener {
        CommentInfo deleted;
        CommentInfo replied;
        long momentId;

        @Override public void onFeedLike(FeedItem item) {}
        @Override public void onStatusChange(long gameId, int gameType) {}
        @Override public void onFeedComment(FeedItem item) {}
        @Override public void onFeedShare(FeedItem item) {}
        @Override public void onFeedDelete(FeedItem item) {}
        @Override public void onFeedOpen(FeedItem item) {}
        @Override public void onUserClick(long userId) {}

        @Override
        public void onReplyComment(long commentId, CommentInfo comment) {
            momentId = commentId;
            replied = comment;
        }

        @Override
        public void onCommentDelete(long commentId, CommentInfo comment) {
            deleted = comment;
        }
    }
}
