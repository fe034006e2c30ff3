package com.tencent.gamehelper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The play addresses of a live video: routes, qualities and the address each choice plays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayUrlUtilsTest {

    private static ConfigVideo live(String playUrl) {
        ConfigVideo config = ConfigVideo.newInstance();
        config.f_source = ConfigVideo.VC_VIDEO_SOURCE_URL;
        config.f_playUrl = playUrl;
        return config;
    }

    private static final String PLAY_URLS = "["
            + "{\"route\":\"r1\",\"quality\":\"hd\",\"url\":\"rtmp://127.0.0.1/r1/hd\"},"
            + "{\"route\":\"r1\",\"quality\":\"sd\",\"url\":\"rtmp://127.0.0.1/r1/sd\"},"
            + "{\"route\":\"r2\",\"quality\":\"hd\",\"url\":\"rtmp://127.0.0.1/r2/hd\"}]";

    @Test
    public void routesQualitiesAndAddressesComeFromThePlayUrls() {
        ConfigVideo config = live(PLAY_URLS);

        assertEquals(Arrays.asList("r1", "r2"), PlayUrlUtils.getRouteList(config));
        assertEquals(Arrays.asList("hd", "sd"), PlayUrlUtils.getQualityList(config));
        assertEquals("rtmp://127.0.0.1/r1/hd", PlayUrlUtils.getDefaultPlayUrl(config));
        config.quality = "sd";
        assertEquals("rtmp://127.0.0.1/r1/sd", PlayUrlUtils.getDefaultPlayUrl(config));
        config.route = "r2";
        assertEquals(Arrays.asList("hd"), PlayUrlUtils.getQualityList(config));
        assertEquals("rtmp://127.0.0.1/r2/hd", PlayUrlUtils.getDefaultPlayUrl(config));
        assertNull(PlayUrlUtils.getUrlForQuality("sd", config));
        assertEquals("rtmp://127.0.0.1/r2/hd", PlayUrlUtils.resolvePlayUrl("r2", config));
    }

    @Test
    public void aPlainAddressIsItsOwnRouteAndBrokenTextGivesNone() {
        ConfigVideo plain = live("http://127.0.0.1/vod/a.mp4");
        assertEquals("http://127.0.0.1/vod/a.mp4", PlayUrlUtils.getDefaultPlayUrl(plain));
        assertEquals("http://127.0.0.1/vod/a.mp4", PlayUrlUtils.getAlternatePlayUrl(plain));

        assertNull(PlayUrlUtils.getDefaultPlayUrl(live("[{\"url\":")));
        assertNull(PlayUrlUtils.getDefaultPlayUrl(live(null)));
    }

    @Test
    public void aReplayOpensAnotherRoute() {
        assertEquals("rtmp://127.0.0.1/r2/hd", PlayUrlUtils.getAlternatePlayUrl(live(PLAY_URLS)));
    }

    @Test
    public void theFullScreenPlayerPicksTheVideoAtTheStartIndex() {
        String info = "[{\"vid\":\"a\"},{\"vid\":\"b\",\"playUrl\":\"http://127.0.0.1/b.mp4\"}]";
        assertEquals("b", SimplePlayerActivity.videoAt(info, 1).optString("vid"));
        assertNull(SimplePlayerActivity.videoAt(info, 2));
        assertNull(SimplePlayerActivity.videoAt("not json", 0));
    }
}
