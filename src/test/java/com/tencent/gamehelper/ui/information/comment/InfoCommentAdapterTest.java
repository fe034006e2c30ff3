package com.tencent.gamehelper.ui.information.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tencent.gamehelper.model.Comment;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "More replies" reveals the held replies a page at a time, capped at what is held. */
@RunWith(RobolectricTestRunner.class)
public class InfoCommentAdapterTest {

    @Test
    public void moreRepliesRevealsAPageThenStopsWhenNoneAreLeft() throws Exception {
        CommentParams params = new CommentParams();
        params.infoId = 7;
        InfoCommentAdapter adapter = new InfoCommentAdapter(RuntimeEnvironment.getApplication(), params);
        assertSame(adapter, params.callback);

        JSONArray replies = new JSONArray();
        for (int i = 1; i <= 12; i++) {
            replies.put(new JSONObject().put("commentId", "" + i).put("content", "reply " + i));
        }
        Comment comment = new Comment();
        comment.f_commentId = "100";
        comment.f_subCommentInfos = replies.toString();
        comment.subCommentList = Comment.getSubCommentList(comment);
        assertEquals(5, comment.showReplyNum);

        AtomicReference<Comment> updated = new AtomicReference<>();
        adapter.expandSubComments(comment, updated::set);
        assertSame(comment, updated.get());
        assertEquals(12, comment.showReplyNum);
        assertEquals(12, comment.subCommentList.size());

        updated.set(null);
        comment.f_moreReply = 0;
        adapter.expandSubComments(comment, updated::set);
        assertNull(updated.get());
        assertEquals(12, comment.showReplyNum);
    }
}
