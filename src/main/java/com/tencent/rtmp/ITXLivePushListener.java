package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Receives a pusher's events (TXLiveConstants.PUSH_*) and its periodic network status.
 */
public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
