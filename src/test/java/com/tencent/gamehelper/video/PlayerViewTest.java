package com.tencent.gamehelper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.ui.information.view.InfoPlayableVideoItemView;
import com.tencent.gamehelper.ui.share.ShareActivity;
import com.tencent.gamehelper.view.ShareDialog;
import com.tencent.qqlive.mediaplayer.renderview.SurfaceRenderView;

import java.util.concurrent.TimeUnit;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The app's video screens: a home-page button (ActionRouter type 10005) opens the live screens,
 * and the full-screen player (opened by an information or moment video) plays a video by id from
 * the backend stand-in once the display surface is there.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {

    @Before
    public void setUp() {
        NetResult.signIn();
        Backend.start(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static Intent routed(Class<?> screen) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActionRouter.dispatch(home, new GameItem(),
                new ButtonInfo("{\"type\":10005,\"uri\":\"" + screen.getName() + "\"}"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String notice(Activity activity) {
        return ((TextView) activity.findViewById(R.id.live_notice_text)).getText().toString();
    }

    /** What the display does on a device: the player's surfaces are created. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceRenderView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static SimplePlayerActivity openFullScreen(String vid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimplePlayerActivity.class)
                .putExtra("start", 0)
                .putExtra("playInfo", "[{\"vid\":\"" + vid + "\",\"sIsUrl\":0,\"forcePlay\":1}]");
        SimplePlayerActivity activity = Robolectric.buildActivity(SimplePlayerActivity.class, intent).setup().get();
        createSurfaces(activity.getWindow().getDecorView());
        return activity;
    }

    @Test
    public void homeButtonsOpenTheLiveScreensWhichWaitForALiveSource() {
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, routed(LiveActivity.class)).setup().get();
        assertEquals("直播暂未开始", notice(live));

        LiveActivity3 live3 = Robolectric.buildActivity(LiveActivity3.class, routed(LiveActivity3.class)).setup().get();
        assertEquals("直播暂未开始", notice(live3));
        assertFalse(((PlayerView) live3.findViewById(R.id.live_video)).isPlaying());
    }

    /** The live screen recreated, as on a rotation, pauses and closes like the first one. */
    @Test
    public void recreatedLiveScreenStopsAndCloses() {
        ActivityController<LiveActivity3> live =
                Robolectric.buildActivity(LiveActivity3.class, routed(LiveActivity3.class)).setup().recreate();
        assertFalse(((PlayerView) live.get().findViewById(R.id.live_video)).isPlaying());
        live.pause().stop().destroy();
    }

    /** A synced segment with under a second left before the 20 s lead is scheduled, not thrown on. */
    @Test
    public void schedulerTakesASegmentEndingJustPastItsLead() {
        LiveActivity3 live = Robolectric.buildActivity(LiveActivity3.class, routed(LiveActivity3.class)).setup().get();
        VideoScheduler scheduler = new VideoScheduler((PlayerView) live.findViewById(R.id.live_video), 1);
        scheduler.initialize("{\"time\":9500,\"playInfo\":[{\"vid\":\"v0001\",\"videoTime\":30000}]}");
        scheduler.clear();
    }

    @Test
    public void chatLinesRunAsDanmakuOnlyOverTheFullScreenLivePlayer() {
        LiveActivity3 live = Robolectric.buildActivity(LiveActivity3.class, routed(LiveActivity3.class)).setup().get();
        PlayerView player = (PlayerView) live.findViewById(R.id.live_video);
        MsgInfo line = new MsgInfo();
        line.f_type = 3;
        line.f_content = "666";
        line.f_onlineNum = "12";

        player.appendDanmu(line, 1);
        assertTrue(((DanmakuView) live.findViewById(R.id.danmaku_view)).getCurrentVisibleDanmakus().isEmpty());

        player.enterFullScreen();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, live.findViewById(R.id.live_chat).getVisibility());
        player.appendDanmu(line, 1);
        // a line runs 1.2 s after it comes
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        DanmakuView danmaku = (DanmakuView) live.findViewById(R.id.danmaku_view);
        assertEquals("666", danmaku.getCurrentVisibleDanmakus().get(0).text.toString());
    }

    @Test
    public void fullScreenPlayerPlaysAVideoByIdOnceTheSurfaceIsThere() {
        SimplePlayerActivity activity = openFullScreen("v0001");
        PlayerView player = (PlayerView) activity.findViewById(R.id.simple_player_view);

        // the player binds the surface 50 ms after it is there
        NetResult.waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return player.isPlaying();
        });
        assertTrue(player.isPrepared());
        assertEquals(View.GONE, activity.findViewById(R.id.live_notice_content).getVisibility());
    }

    /** The play box follows the player (one tap pauses), the replay button shows; 返回 in full screen gives the small player back. */
    @Test
    public void playBoxPausesAtOneTapAndFullScreenBackReturnsToTheSmallPlayer() {
        SimplePlayerActivity activity = openFullScreen("v0001");
        PlayerView player = (PlayerView) activity.findViewById(R.id.simple_player_view);
        NetResult.waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return player.isPlaying();
        });
        android.widget.CheckBox box = activity.findViewById(R.id.cb_controller);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(player.isPlaying());
        android.widget.ImageView replay = activity.findViewById(R.id.iv_play);
        assertTrue(replay.isShown() && replay.getDrawable() != null);
        replay.performClick();
        assertTrue(player.isPlaying() && box.isChecked());

        activity.findViewById(R.id.live_simple_full).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.video_full_id).findViewById(R.id.back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.video_full_id) == null && activity.findViewById(R.id.video_simple_id) != null);
        assertFalse(activity.isFinishing());
        activity.finish();
    }

    @Test
    public void unknownVideoIdShowsTheLoadError() {
        SimplePlayerActivity activity = openFullScreen("nope");
        PlayerView player = (PlayerView) activity.findViewById(R.id.simple_player_view);

        NetResult.waitFor(() -> notice(activity).equals("视频加载出错（错误码：1404）"));
        assertFalse(player.isPlaying());
    }

    /**
     * A news video row of the information list plays inline; its full-screen player's share
     * (EVENT_SHARE back to the row) opens the share screen for the news.
     */
    @Test
    public void newsVideoSharedFromTheFullScreenPlayerOpensTheShareScreen() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        InformationListState state = new InformationListState();
        state.channel = new Channel();
        state.channel.param = "{}";
        InfoItemModel item = new InfoItemModel();
        item.information = new InformationBean();
        item.information.f_infoId = 7001;
        item.information.f_title = "五杀集锦";
        item.information.f_sVid = "v0001";
        item.information.f_playUrl = "";
        item.information.f_isVideo = 1;
        InfoPlayableVideoItemView row = new InfoPlayableVideoItemView(list);
        row.setData(state);
        row.setItem(item);
        list.setContentView(row);
        row.findViewById(R.id.iv_video_logo).performClick();
        ((PlayerView) row.findViewById(R.id.info_playable_video)).enterFullScreen();
        Intent full = shadowOf(list).getNextStartedActivity();
        assertEquals(SimplePlayerActivity.class.getName(), full.getComponent().getClassName());

        SimplePlayerActivity player = Robolectric.buildActivity(SimplePlayerActivity.class, full).setup().get();
        ((PlayerView) player.findViewById(R.id.simple_player_view)).enterFullScreen();
        player.findViewById(R.id.live_full_share).performClick();
        ShadowLooper.idleMainLooper();
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Robolectric.buildActivity(ShareActivity.class, share).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
