package com.tencent.gamehelper.netscene;

import static org.junit.Assert.assertEquals;

import com.tencent.gamehelper.start.Backend;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app posts stays on the stand-in, so a later list shows it. */
@RunWith(RobolectricTestRunner.class)
public class MomentSceneTest {

    @Before
    public void setUp() {
        Backend.start(RuntimeEnvironment.getApplication());
        NetResult.signIn();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void postedMomentAndLikeShowInFeedList() throws Exception {
        NetResult added = new NetResult();
        AddMomentScene add = new AddMomentScene("10001", 20001, 5L, 0, 1, "五杀了", "", "");
        add.setListener(added);
        SceneCenter.getInstance().send(add);
        added.await(1);
        long momentId = added.replies.get(0).getJSONObject("data").getLong("momentId");

        NetResult liked = new NetResult();
        MomentLikeNetScene like = new MomentLikeNetScene(20001, 10001L, "小明", 5L, momentId, 1);
        like.setListener(liked);
        SceneCenter.getInstance().send(like);
        liked.await(1);

        NetResult listed = new NetResult();
        FeedListNetScene list = new FeedListNetScene(0, 20001, 5L, 0L, 0L, new JSONArray(), 10);
        list.setListener(listed);
        SceneCenter.getInstance().send(list);
        listed.await(1);

        JSONArray moments = listed.replies.get(0).getJSONObject("data").getJSONArray("list");
        assertEquals("五杀了", moments.getJSONObject(0).getString("text"));
        assertEquals("1", moments.getJSONObject(0).getString("likeTotal"));
    }
}
