/*
 * Drives the small on-demand video bar, keeping a time label and a SeekBar in step with the given
 * VideoController. It registers itself as both the playback observer and the player callback of
 * that controller. A java.util.Timer fires once a second on its own thread and only sends a
 * message to a main-looper Handler, which runs updateProgress. Player state changes start or stop
 * that timer and flip the play CheckBox and the centre play icon, while user drags on the SeekBar
 * seek, resume or reopen the player. lastDuration caches the duration between timer stops, and
 * suppressPlayIcon keeps the play icon hidden until startProgressTimer consumes it.
 */
package com.tencent.gamehelper.video.uicontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.vicontroller.PlayerCallback;
import com.tencent.gamehelper.video.vicontroller.PlayerListener;
import com.tencent.gamehelper.video.vicontroller.VideoController;
import com.tencent.gamehelper.video.vicontroller.VideoManager;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

import java.util.Timer;
import java.util.TimerTask;

public class UISmallVdoLayout extends UIBaseLayout implements View.OnClickListener {

    @InjectView(value = R.id.tv_timer)
    private TextView timerText;
    @InjectView(value = R.id.video_simple_title)
    private TextView titleText;
    @InjectView(value = R.id.sb_progress)
    private SeekBar progressBar;
    @InjectView(value = R.id.cb_controller)
    private CheckBox playCheckBox;
    @InjectView(value = R.id.iv_play)
    private ImageView playIcon;

    private ConfigVideo config;
    private VideoController player;
    private LayoutCallback listener = LayoutCallback.EMPTY;
    /**
     * Duration cache, where 0 means not yet read: the next progress update or drag then fetches
     * player.getDuration(). stopProgressTimer() resets it to 0.
     */
    private long lastDuration;
    private Timer timer;
    /**
     * Only one timer and task pair is live at a time, because startProgressTimer() cancels any
     * previous pair before creating a new one.
     */
    private TimerTask timerTask;
    /**
     * Cleared only in startProgressTimer()'s not-playing branch. stopProgressTimer() honours it
     * but leaves it set.
     */
    private boolean suppressPlayIcon = false;
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
            // Only user drags act here. The setProgress() calls from updateProgress() report
            // isTouch as false and are ignored, so progress updates never trigger a seek.
            if (!isTouch || null == player) {
                return;
            }

            // Maps the bar position to a time. For example, progress 50 of max 100 with duration
            // 600000 gives a ratio of 0.5 and a seek to 300000.
            double ratio = progress * 1.0 / seekBar.getMax();
            if (0 == lastDuration) {
                lastDuration = player.getDuration();
            }
            timerText.setText(StringUtils.formatMinutes((long) (lastDuration * ratio)) + "/" + StringUtils.formatMinutes(lastDuration));
            playIcon.setVisibility(View.GONE);
            // This runs on every progress change during a drag, so the player seeks repeatedly
            // while the thumb moves.
            if (player.isPlaying()) {
                player.seekTo((int) (ratio * lastDuration));
            } else if (player.isPaused()) {
                player.seekTo((int) (ratio * lastDuration));
                player.resume();
            } else {
                player.stop();
                player.open((long) (ratio * lastDuration));
                playCheckBox.setChecked(true);
                playIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Observer registered through setPlaybackObserver. Playing, resumed and buffering states start
     * the progress timer, while paused, stopped and completed states stop it. Its methods touch
     * the views directly.
     */
    private PlayerCallback playerCallback = new PlayerCallback() {
        @Override
        public void onPlaying() {
            startProgressTimer();
            playCheckBox.setChecked(true);
            playIcon.setVisibility(View.GONE);
        }

        @Override
        public void onPaused() {
            stopProgressTimer();
        }

        @Override
        public void onStopped() {
            stopProgressTimer();
        }

        @Override
        public void onResumed() {
            startProgressTimer();
            playCheckBox.setChecked(true);
            playIcon.setVisibility(View.GONE);
        }

        @Override
        public void onBuffering() {
            startProgressTimer();
        }

        @Override
        public void onCompleted() {
            stopProgressTimer();
        }
    };
    /**
     * The callbacks here that touch views post their work through uiHandler from UIBaseLayout
     * instead of running it inline.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPrepared() {

        }

        @Override
        public void onCompletion() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopProgressTimer();
                }
            });
        }

        @Override
        public void onBuffering() {
        }

        @Override
        public void onSeekComplete(int result) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopProgressTimer();
                    playIcon.setVisibility(View.GONE);
                }
            });

        }

        @Override
        public void onInfoReady(TVK_NetVideoInfo info) {
        }

        @Override
        public void onUrlReady(String url) {
        }

        @Override
        public void onRelease() {
        }
    };
    /**
     * Bound to the main looper, so updateProgress(), which touches views, runs on the UI thread
     * even though the TimerTask sends from the timer's own thread. The message content is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateProgress();
        }
    };

    public UISmallVdoLayout(Context context,
                            ConfigVideo config,
                            VideoController player) {
        super(context);
        this.config = config;
        this.player = player;
        this.player.setPlaybackObserver(playerCallback);
        this.player.setPlayerCallback(playerListener);

        LayoutInflater.from(context).inflate(R.layout.small_video_bar_layout, this, true);
        // The annotated view fields are used only after inject(), including in refresh() and
        // updateProgress() below.
        ViewInjector.from(this).inject();

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.live_simple_full).setOnClickListener(this);
        findViewById(R.id.live_simple_top).setOnClickListener(this);
        findViewById(R.id.live_simple_bottom).setOnClickListener(this);
        playCheckBox.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(seekListener);
        // refresh() here sets the title and starts or stops the timer from the current play state;
        // nothing is released.
        refresh();
        // Fills the time label and the bar once right away, whether or not refresh() started the
        // timer.
        updateProgress();
    }

    public void setListener(LayoutCallback callback) {
        this.listener = callback;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                listener.onBack();
                break;
            case R.id.cb_controller:
                if (null == player) {
                    break;
                }

                // A CheckBox flips its checked state before onClick runs, so checked here means
                // the user has just asked to play.
                if (playCheckBox.isChecked()) {
                    startPlayback();
                } else {
                    pausePlayback();
                }
                break;
            case R.id.live_simple_full:
                listener.onFullScreen();
                break;
            case R.id.iv_play:
                // The centre icon always asks to play, and startPlayback() also sets the checkbox
                // to checked.
                startPlayback();
                break;
        }
    }

    /**
     * 设置标志，下次显示播放按钮时改为隐藏
     */
    public void setSuppressPlayIcon(boolean suppress){
        this.suppressPlayIcon = suppress;
    }
    @Override
    protected void showBars() {
        final int height = getTopHeight();

        AnimatorSet set = new AnimatorSet();
        View header = findViewById(R.id.live_simple_top);
        View footer = findViewById(R.id.live_simple_bottom);
        ObjectAnimator headerAnim = ObjectAnimator.ofFloat(header, "translationY", -height, 0);
        ObjectAnimator footerAnim = ObjectAnimator.ofFloat(footer, "translationY", height, 0);
        set.addListener(this.animListener);
        set.setInterpolator(new AccelerateInterpolator());
        set.playTogether(headerAnim, footerAnim);
        set.setDuration(150L).start();
    }

    @Override
    protected void hideBars() {
        final int height = getTopHeight();

        AnimatorSet set = new AnimatorSet();
        View header = findViewById(R.id.live_simple_top);
        View footer = findViewById(R.id.live_simple_bottom);
        ObjectAnimator headerAnim = ObjectAnimator.ofFloat(header, "translationY", 0, -height);
        ObjectAnimator footerAnim = ObjectAnimator.ofFloat(footer, "translationY", 0, height);
        set.addListener(this.animListener);
        set.setInterpolator(new AccelerateInterpolator());
        set.playTogether(headerAnim, footerAnim);
        set.setDuration(150L).start();
    }

    @Override
    public void release() {
        stopProgressTimer();
    }

    @Override
    public void refresh() {
        // Concatenating with "" turns a null title into the text "null".
        titleText.setText("" + config.title);
        if (player.isPlaying()) {
            startProgressTimer();
        } else {
            stopProgressTimer();
        }
    }

    private int getTopHeight() {
        return findViewById(R.id.live_simple_top).getHeight();
    }

    /**
     * Cancels any previous timer and task first, then schedules one tick at once and another every
     * 1000 ms after; each tick only sends a message to handler.
     */
    private void startProgressTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        timer.schedule(timerTask, 0, 1000);

        // isPlaying(), or a state of START, RESUME or RESTART, all count as playing for the
        // controls. Any other state shows the play icon, unless suppressPlayIcon is set, in which
        // case the icon is hidden and the flag is consumed.
        VideoManager.MediaState state = player.getState();
        if (player.isPlaying() || state == VideoManager.MediaState.START
                || state == VideoManager.MediaState.RESUME
                || state == VideoManager.MediaState.RESTART) {
            playCheckBox.setChecked(true);
            playIcon.setVisibility(View.GONE);
        } else {
            if(!suppressPlayIcon) {
                playIcon.setVisibility(View.VISIBLE);
            }else {
                playIcon.setVisibility(View.GONE);
                suppressPlayIcon = false;
            }
        }
    }

    private void stopProgressTimer() {
        // The task is cancelled, but timerTask keeps its reference until startProgressTimer()
        // replaces it.
        if (null != timer) {
            timer.cancel();
        }
        if (null != timerTask) {
            timerTask.cancel();
        }
        timer = null;
        // Clearing the cache makes the next updateProgress() read the duration again.
        lastDuration = 0;
        // The controls switch to paused only when the player is not playing. The suppress flag is
        // read here but left set.
        if (!player.isPlaying()) {
            playCheckBox.setChecked(false);
            if(!suppressPlayIcon) {
                playIcon.setVisibility(View.VISIBLE);
            }else {
                playIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For example, position 30000 of duration 120000 on a bar with max 1000 gives progress 250. A
     * duration of 0 or less leaves the bar at 0 instead of dividing by it.
     */
    private synchronized void updateProgress() {
        long position = player.getCurrentPosition();
        if (0 == lastDuration) {
            lastDuration = player.getDuration();
        }
        timerText.setText(StringUtils.formatMinutes(position) + "/" + StringUtils.formatMinutes(lastDuration));
        int progress = lastDuration > 0 ? (int) (position * 1.0 / lastDuration * progressBar.getMax()) : 0;
        progressBar.setProgress(progress);
    }

    private void startPlayback() {
        // A paused player resumes, an idle one starts, and an already playing one is left alone;
        // the controls show playing in all three cases.
        if (player.isPaused()) {
            player.resume();
        } else if (!player.isPlaying()) {
            player.start();
        }
        playIcon.setVisibility(View.GONE);
        playCheckBox.setChecked(true);
    }

    private void pausePlayback() {
        // The checkbox is not touched here; when called from cb_controller, the click has already
        // unchecked it.
        player.pause();
        playIcon.setVisibility(View.VISIBLE);
    }
}
