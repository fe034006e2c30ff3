package com.tencent.gamehelper.video;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays one video of a list full screen. The intent carries "playInfo", a JSON array of videos
 * ({vid, sIsUrl, playUrl, forcePlay, seekTo, rotation, showShare}), and "start", the index to play.
 * On leaving, the position reached goes back through VideoEventDispatcher (EVENT_POSITION, "position")
 * so the inline player that opened this screen continues from there; the player's share button
 * (shown with showShare) sends EVENT_SHARE, on which that player's item shares the video.
 */
public class SimplePlayerActivity extends BaseActivity {

    private PlayerView playerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_player);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        playerView = (PlayerView) findViewById(R.id.simple_player_view);
        playerView.setActivity(this);
        playerView.setBackListener(new ActionCallback() {
            @Override
            public void onAction() {
                finish();
            }
        });
        playerView.setShareListener(new ActionCallback() {
            @Override
            public void onAction() {
                VideoEventDispatcher.getInstance().dispatchEvent(VideoEventDispatcher.EVENT_SHARE, 0, null);
            }
        });

        JSONObject video = videoAt(getIntent().getStringExtra("playInfo"), getIntent().getIntExtra("start", 0));
        if (video == null) {
            finish();
            return;
        }
        String vid = video.optString("vid");
        String playUrl = video.optString("playUrl");
        int source = video.optInt("sIsUrl") == 1 || (TextUtils.isEmpty(vid) && !TextUtils.isEmpty(playUrl))
                ? ConfigVideo.VC_VIDEO_SOURCE_URL : ConfigVideo.VC_VIDEO_SOURCE_TVK;
        playerView.setVideoType(ConfigVideo.VC_VIDEO_TYPE_VOD)
                .setSource(source)
                .setVideoId(vid)
                .setPlayUrl(playUrl)
                .setVideoRotation(video.optInt("rotation"))
                .setSeekTo(video.optLong("seekTo"))
                .setForcePlay(video.optInt("forcePlay") == 1)
                .setShowShare(video.optBoolean("showShare"));
        playerView.play();
    }

    /** The video at index of the JSON array text, or null when there is none. */
    static JSONObject videoAt(String playInfo, int index) {
        if (TextUtils.isEmpty(playInfo)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(playInfo);
            return index >= 0 && index < array.length() ? array.optJSONObject(index) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void finish() {
        if (playerView != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("position", playerView.getCurrentPosition());
            VideoEventDispatcher.getInstance().dispatchEvent(VideoEventDispatcher.EVENT_POSITION, 0, bundle);
        }
        super.finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerView != null) {
            playerView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            playerView.release();
        }
    }
}
