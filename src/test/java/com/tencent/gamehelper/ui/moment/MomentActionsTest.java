package com.tencent.gamehelper.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.netscene.AddMomentScene;
import com.tencent.gamehelper.netscene.MomentDetailNetScene;
import com.tencent.gamehelper.netscene.MomentLikeNetScene;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.FeedStorage;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Like, comment and comment delete go from a feed's callbacks to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MomentActionsTest {

    private MomentParams params;
    private long momentId;

    @Before
    public void setUp() throws Exception {
        Backend.start(RuntimeEnvironment.getApplication());
        MomentScreensTest.signInWithGame();
        NetResult added = new NetResult();
        AddMomentScene add = new AddMomentScene("10001", 20001, 5L, 0, 1, "first moment", "", "");
        add.setListener(added);
        SceneCenter.getInstance().send(add);
        momentId = added.await(1).replies.get(0).getJSONObject("data").getLong("momentId");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        params = new MomentParams();
        params.gameId = 20001;
        params.userId = 10001L;
        params.nickname = "Ming";
        // The adapter takes the host's callbacks, as a feed page does.
        new SimpleFeedAdapter(activity, new ListView(activity), params);
    }

    @After
    public void tearDown() {
        com.tencent.gamehelper.manager.AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    @Test
    public void likeCommentAndDeleteReachTheBackend() throws Exception {
        FeedItem item = new FeedItem();
        item.f_feedId = momentId;
        item.f_gameId = 20001;
        params.sceneCallback.onFeedShare(item);
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/moment/like").isEmpty());
        assertTrue(NetResult.request(Backend.server(), "/moment/like").contains("momentId=" + momentId));

        CommentInfo comment = new CommentInfo();
        comment.userId = 10001L;
        comment.text = "nice";
        comment.links = "";
        params.sceneCallback.onReplyComment(momentId, comment);
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/moment/addcomment").isEmpty());

        // the comment, as the moment's screen lists it, is deleted by its id
        CommentInfo posted = new CommentInfo();
        posted.commentId = new JSONArray(detail().getString("commentList")).getJSONObject(0).getLong("commentId");
        new CommentActionHandler(RuntimeEnvironment.getApplication(), params, null).deleteComment(momentId, posted);
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/moment/delcomment").isEmpty());
        assertTrue(NetResult.request(Backend.server(), "/moment/delcomment").contains("commentId=" + posted.commentId));
    }

    /** A like the server accepts marks the kept moment liked, also one that came with no like list. */
    @Test
    public void acceptedLikeMarksTheKeptMomentLiked() throws Exception {
        FeedItem kept = FeedItem.initFromJson(new JSONObject().put("momentId", momentId).put("gameId", 20001));
        FeedStorage.getInstance().addOrUpdate(kept, false);
        NetResult liked = new NetResult();
        MomentLikeNetScene like = new MomentLikeNetScene(20001, 10001L, "Ming", 5L, momentId, 1);
        like.setListener(liked);
        SceneCenter.getInstance().send(like);
        liked.await(1);
        assertEquals(1, FeedManager.getInstance().getItemById(momentId).f_isLike);
    }

    /** The moment as SingleMomentActivity asks for it (MomentDetailNetScene). */
    private JSONObject detail() throws Exception {
        NetResult answered = new NetResult();
        MomentDetailNetScene detail = new MomentDetailNetScene(20001, 10001L, 0L, momentId);
        detail.setListener(answered);
        SceneCenter.getInstance().send(detail);
        return answered.await(1).replies.get(0).getJSONObject("data");
    }
}
