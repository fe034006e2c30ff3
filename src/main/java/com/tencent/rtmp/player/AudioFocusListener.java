/*
 * Maps system audio focus changes onto the player. A permanent loss gives up focus. A transient
 * loss pauses the player only if it is playing, and marks it as paused by focus loss. A later gain
 * resumes only when that mark is set, then clears it.
 */
package com.tencent.rtmp.player;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final TXFFPlayer player;

    AudioFocusListener(TXFFPlayer player) {
        this.player = player;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            this.player.abandonAudioFocus();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (this.player.mIsPlaying) {
                this.player.pause();
                this.player.mPauseByAudioLost = true;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && this.player.mPauseByAudioLost) {
            this.player.resume();
            this.player.mPauseByAudioLost = false;
        }
    }
}
