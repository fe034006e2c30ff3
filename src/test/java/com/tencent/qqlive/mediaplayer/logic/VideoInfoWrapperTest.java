package com.tencent.qqlive.mediaplayer.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoInfoWrapperTest {

    private VideoInfo parse(String fi, String ui) {
        final VideoInfo[] result = new VideoInfo[1];
        new VideoInfoWrapper(new VideoInfoCallback() {
            @Override
            public void onSuccess(int playId, VideoInfo videoInfo) {
                result[0] = videoInfo;
            }

            @Override
            public void onFailure(int playId, int errorCode, String message) {
            }
        }).onResponse(1, "{\"s\":\"o\",\"dltype\":1,\"fl\":{\"fi\":[" + fi + "]},"
                + "\"vl\":{\"vi\":[{\"vid\":\"v1\",\"fn\":\"v1.mp4\",\"ul\":{\"ui\":[" + ui + "]},\"wl\":{\"wi\":[]}}]}}");
        return result[0];
    }

    @Test
    public void formatWithoutSlIsNotMadeCurrent() {
        VideoInfo info = parse("{\"name\":\"hd\",\"id\":2,\"sl\":1},{\"name\":\"sd\",\"id\":1}",
                "{\"url\":\"http://127.0.0.1/v/\"}");
        assertNotNull(info);
        assertEquals("hd", info.getCurDefinition().getmDefn());
    }

    @Test
    public void hlsBackupUrlWithoutHlsNodeStillPlays() {
        VideoInfo info = parse("{\"name\":\"hd\",\"id\":2,\"sl\":1}",
                "{\"url\":\"http://127.0.0.1/v/\",\"hls\":{\"pt\":\"a.m3u8\",\"hk\":\"k\"}},{\"url\":\"http://127.0.0.2/v/\"}");
        assertNotNull(info);
        assertEquals(1, info.getBackupUrls().length);
    }
}
