package com.tencent.gamehelper.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.netscene.AddMomentScene;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.qqlive.mediaplayer.render.ShadowRenderSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.android.controller.ActivityController;

/** A moment opened from a feed's "more comments", shown alone and deleted by its author. */
@RunWith(RobolectricTestRunner.class)
public class SingleMomentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private long momentId;

    @Before
    public void setUp() throws Exception {
        Backend.start(app);
        MomentScreensTest.signInWithGame();
        NetResult added = new NetResult();
        AddMomentScene add = new AddMomentScene("10001", 20001, 0L, 0, 1, "my moment", "", "");
        add.setListener(added);
        SceneCenter.getInstance().send(add);
        momentId = added.await(1).replies.get(0).getJSONObject("data").getLong("momentId");
    }

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    @Test
    public void ownMomentShowsAndIsDeletedAfterConfirm() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MomentParams params = new MomentParams();
        params.userId = 10001L;
        new SimpleFeedAdapter(host, new ListView(host), params);
        FeedItem item = new FeedItem();
        item.f_feedId = momentId;
        item.f_gameId = 20001;
        // what a feed card's "more comments" (CommentSimpleView) calls
        params.sceneCallback.onFeedDelete(item);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleMomentActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<SingleMomentActivity> screen = Robolectric.buildActivity(SingleMomentActivity.class, opened).setup();
        SingleMomentActivity single = screen.get();
        NetResult.waitFor(() -> single.findViewById(R.id.feed_attach_delete) != null
                && single.findViewById(R.id.feed_attach_delete).isShown());
        single.findViewById(R.id.feed_attach_delete).performClick();
        NetResult.waitFor(() -> single.getSupportFragmentManager().findFragmentByTag("feed_delete") != null
                && ((CustomDialogFragment) single.getSupportFragmentManager().findFragmentByTag("feed_delete")).getDialog() != null);
        CustomDialogFragment dialog = (CustomDialogFragment) single.getSupportFragmentManager().findFragmentByTag("feed_delete");
        dialog.getDialog().findViewById(R.id.right_btn).performClick();
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/moment/del").isEmpty());
        assertTrue(NetResult.request(Backend.server(), "/moment/del").contains("momentId=" + momentId));
        // closed, so later tests' moment events do not reach it
        screen.destroy();
    }

    /** A tap on a video moment's start button puts the video player with its controls in the card. */
    @Test
    @Config(shadows = ShadowRenderSurfaceView.class,
            instrumentedPackages = "com.tencent.qqlive.mediaplayer.render.RenderSurfaceView")
    public void videoMomentPlaysInItsCard() throws Exception {
        // the phone is on Wi-Fi, so the player plays without a mobile-data notice
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetResult added = new NetResult();
        AddMomentScene add = new AddMomentScene("10001", 20001, 0L, 0, 3, "clip", "[{\"vid\":\"v0001\",\"width\":1280,\"height\":720}]", "");
        add.setListener(added);
        SceneCenter.getInstance().send(add);
        long videoId = added.await(1).replies.get(0).getJSONObject("data").getLong("momentId");
        Intent intent = new Intent(app, SingleMomentActivity.class).putExtra("feedGameId", 20001).putExtra("feedId", videoId);
        ActivityController<SingleMomentActivity> screen = Robolectric.buildActivity(SingleMomentActivity.class, intent).setup();
        NetResult.waitFor(() -> screen.get().findViewById(R.id.video_start) != null && screen.get().findViewById(R.id.video_start).isShown());
        screen.get().findViewById(R.id.video_start).performClick();
        assertTrue(screen.get().findViewById(R.id.video_view).isShown());
        screen.destroy();
    }
}
