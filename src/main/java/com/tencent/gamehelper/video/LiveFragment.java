/*
 * Fragment version of the live screen: it inflates chat_live_layout and hides the host activity's
 * action bar. It then configures the PlayerView with a status bar margin and the host activity,
 * and starts playback. A fullscreen listener hides the live_chat view on entering fullscreen and
 * shows it again on exit. onStop pauses the player and onDestroy releases it.
 */
package com.tencent.gamehelper.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;

public class LiveFragment extends BaseFragment {

    private PlayerView playerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        return inflater.inflate(R.layout.chat_live_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity) getActivity()).getSupportActionBar().hide();

        // getView here returns the view just built by onCreateView.
        playerView = (PlayerView) getView().findViewById(R.id.live_video);
        playerView.setStatusBarMargin(true);
        playerView.setActivity(getActivity());

        setupChatListener();


        playerView.play();
    }


    private void setupChatListener() {
        playerView.setFullScreenListener(new PlayerCallback() {
            @Override
            public void onEnterFullScreen() {
                // The chat view is looked up on each callback rather than cached in a field.
                getView().findViewById(R.id.live_chat).setVisibility(View.GONE);
            }

            @Override
            public void onExitFullScreen() {
                getView().findViewById(R.id.live_chat).setVisibility(View.VISIBLE);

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
