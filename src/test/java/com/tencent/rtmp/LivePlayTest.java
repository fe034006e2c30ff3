package com.tencent.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.rtmp.player.BasePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Live play through TXLivePlayer (as the live room audience screen calls it) from a play address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LivePlayTest {

    private static class Events implements ITXLivePlayListener {
        final List<Integer> codes = new ArrayList<>();

        @Override
        public void onPlayEvent(int event, Bundle param) {
            codes.add(event);
        }

        @Override
        public void onNetStatus(Bundle status) {
        }
    }

    private TXLivePlayer newPlayer(Events events) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TXLivePlayer player = new TXLivePlayer(activity);
        player.setConfig(new TXLivePlayConfig());
        player.setPlayListener(events);
        return player;
    }

    @Test
    public void playFromRtmpAddressConnectsBeginsAndStops() {
        Events events = new Events();
        TXLivePlayer player = newPlayer(events);

        assertEquals(0, player.startPlay("rtmp://127.0.0.1/live/room1001", TXLivePlayer.PLAY_TYPE_LIVE_RTMP));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, events.codes.size());
        assertEquals(TXLiveConstants.PLAY_EVT_CONNECT_SUCC, (int) events.codes.get(0));
        assertEquals(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, (int) events.codes.get(1));
        assertTrue(player.isPlaying());

        player.stopPlay(true);
        assertFalse(player.isPlaying());
    }

    /**
     * TXFFPlayer's native ffmpeg core is not on the JVM: instrumented (robolectric.properties), its
     * natives do nothing and the SDK's core stand-in answers.
     */
    @Test
    public void localAndHlsVideosPlayThroughTheFfmpegPlayer() throws Exception {
        String[][] plays = {{"file:///sdcard/record/a.mp4", "" + TXLivePlayer.PLAY_TYPE_LOCAL_VIDEO},
                {"http://127.0.0.1/vod/a.m3u8", "" + TXLivePlayer.PLAY_TYPE_VOD_HLS}};
        for (String[] play : plays) {
            Events events = new Events();
            TXLivePlayer player = newPlayer(events);
            assertEquals(0, player.startPlay(play[0], Integer.parseInt(play[1])));
            for (int i = 0; i < 1500 && events.codes.size() < 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(TXLiveConstants.PLAY_EVT_CONNECT_SUCC, (int) events.codes.get(0));
            assertEquals(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, (int) events.codes.get(1));
            player.stopPlay(true);
        }
    }

    @Test
    public void wrongAddressesAndTypesAreRefused() {
        Events events = new Events();
        TXLivePlayer player = newPlayer(events);

        assertEquals(-1, player.startPlay("", TXLivePlayer.PLAY_TYPE_LIVE_RTMP));
        assertEquals(-2, player.startPlay("http://127.0.0.1/live/room1001.flv", TXLivePlayer.PLAY_TYPE_LIVE_RTMP));
        assertEquals(-2, player.startPlay("rtmp://127.0.0.1/live/room1001", TXLivePlayer.PLAY_TYPE_LIVE_FLV));
        assertEquals(-3, player.startPlay("rtmp://127.0.0.1/live/room1001", 9));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.codes.isEmpty());
        assertFalse(player.isPlaying());
    }

    @Test
    public void linkMicAddressWithoutSignatureIsRefused() {
        TXLivePlayer player = newPlayer(new Events());

        assertEquals(-2, player.startPlay("rtmp://127.0.0.1/live/room1001?bizid=8888", TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC));
    }

    @Test
    public void streamIdAndPlayTypeComeFromTheAddress() {
        TXLivePlayer player = newPlayer(new Events());

        assertEquals("8888_room", player.getStreamIDByStreamUrl("rtmp://host/live/8888_room?txSecret=a&txTime=b"));
        assertEquals("room2", player.getStreamIDByStreamUrl("http://host/live/room2.flv"));
        assertEquals(TXLivePlayer.PLAY_TYPE_LIVE_RTMP, player.getPlayType("rtmp://host/live/room"));
        assertEquals(TXLivePlayer.PLAY_TYPE_VOD_HLS, player.getPlayType("http://host/vod/a.m3u8?sign=1"));
        assertEquals(TXLivePlayer.PLAY_TYPE_VOD_MP4, player.getPlayType("https://host/vod/a.mp4"));
        assertEquals(TXLivePlayer.PLAY_TYPE_LOCAL_VIDEO, player.getPlayType("file:///sdcard/a.mp4"));
        assertEquals(TXLivePlayer.PLAY_TYPE_LIVE_FLV, player.getPlayType("http://host/live/room.flv"));
    }

    /** A live FLV stream the server cuts off inside a chunk (an I/O error, not a socket one) is reconnected. */
    @Test
    public void flvStreamCutInsideAChunkIsReconnected() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Thread serving = new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                        for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                        }
                        OutputStream out = socket.getOutputStream();
                        out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\nFLV01".getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            serving.setDaemon(true);
            serving.start();
            Events events = new Events();
            TXLivePlayer player = newPlayer(events);

            assertEquals(0, player.startPlay("http://127.0.0.1:" + server.getLocalPort() + "/live/cut.flv", TXLivePlayer.PLAY_TYPE_LIVE_FLV));
            // 2103: the player's "network cut, reconnecting" warning, raised when a reconnect is queued
            for (int i = 0; i < 500 && !events.codes.contains(2103); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue(events.codes.toString(), events.codes.contains(2103));
            player.stopPlay(true);
        }
    }

    /** A view set to hardware decoding has the first play's inner player decode in hardware. */
    @Test
    public void viewAskingForHardwareDecodingGetsItOnTheFirstPlay() throws Exception {
        TXLivePlayer player = newPlayer(new Events());
        TXCloudVideoView view = new TXCloudVideoView(Robolectric.buildActivity(Activity.class).setup().get());
        view.enableHardwareDecode(true);
        player.setPlayerView(view);

        assertEquals(0, player.startPlay("file:///sdcard/record/a.mp4", TXLivePlayer.PLAY_TYPE_LOCAL_VIDEO));

        Field inner = TXLivePlayer.class.getDeclaredField("mPlayer");
        inner.setAccessible(true);
        Field hardware = BasePlayer.class.getDeclaredField("mEnableHWDec");
        hardware.setAccessible(true);
        assertTrue((Boolean) hardware.get(inner.get(player)));
        player.stopPlay(true);
    }
}
