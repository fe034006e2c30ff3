/*
 * Plays live video directly in a PlayerView taken from the activity layout. The live_chat view is
 * hidden while the player is fullscreen and shown again on exit. The player is set up and started
 * once in onCreate, paused in onStop and released in onDestroy.
 */
package com.tencent.gamehelper.video;

import android.os.Bundle;
import android.view.View;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class LiveActivity3 extends BaseActivity {

    private PlayerView playerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_video);
        // Looked up even when state is restored, because onStop and onDestroy use it without a
        // check.
        playerView = (PlayerView) findViewById(R.id.live_video);

        if (savedInstanceState == null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            playerView.setStatusBarMargin(true);
            playerView.setActivity(this);
            setupChatListener();
            playerView.play();
        }
    }


    private void setupChatListener() {
        // Only the two fullscreen callbacks act; the play start, pause and complete callbacks do
        // nothing here.
        playerView.setFullScreenListener(new PlayerCallback() {
            @Override
            public void onEnterFullScreen() {
                findViewById(R.id.live_chat).setVisibility(View.GONE);
            }

            @Override
            public void onExitFullScreen() {
                findViewById(R.id.live_chat).setVisibility(View.VISIBLE);

            }

            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayPause() {

            }

            @Override
            public void onPlayComplete() {

            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();

        playerView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playerView.release();
    }
}
