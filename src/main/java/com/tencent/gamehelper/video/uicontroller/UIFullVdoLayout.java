/*
 * Runs the full-screen on-demand video overlay: title, quality label, a play/pause CheckBox, a
 * large play button, a seek bar and an elapsed/total time text. A java.util.Timer ticks once a
 * second and sends an empty message to a main-looper Handler, whose updateProgress moves the seek
 * bar and time text. Player state changes arriving through the PlayerCallback start or stop that
 * timer, and startTimer and stopTimer also set the CheckBox and play button. The cached total
 * length in lastDuration is shared by updateProgress and the seek listener. stopTimer clears it so
 * the next reading fetches it again.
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
import android.widget.RelativeLayout;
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
import com.tencent.gamehelper.video.vicontroller.VideoManager.MediaState;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UIFullVdoLayout extends UIBaseLayout implements View.OnClickListener
{
    private Context context;
    private ConfigVideo config;

    private VideoController videoController;
    /**
     * Starts as LayoutCallback.DEFAULT so back and share clicks work before setListener is called.
     */
    private LayoutCallback listener = LayoutCallback.DEFAULT;

    @InjectView(R.id.live_full_title)
    private TextView titleText;

    @InjectView(R.id.live_full_source)
    private TextView sourceText;

    @InjectView(R.id.cb_controller)
    private CheckBox controllerBox;

    @InjectView(R.id.tv_timer)
    private TextView timeText;

    @InjectView(R.id.sb_progress)
    private SeekBar progressBar;

    @InjectView(R.id.iv_play)
    private ImageView playButton;

    /**
     * Cached total length from getDuration. A value of 0 means not yet read, so updateProgress and
     * the seek listener fetch it lazily; stopTimer resets it to 0.
     */
    private long lastDuration;
    /**
     * Replaced on every startTimer and cancelled by stopTimer.
     */
    private Timer progressTimer;
    private TimerTask progressTask;

    public UIFullVdoLayout(Context context, ConfigVideo config, VideoController controller)
    {
        super(context);
        this.context = context;
        this.config = config;
        videoController = controller;
        // Two channels. playerListener receives state changes such as play, pause and stop, and
        // drives the timer. videoListener receives load events such as completion, errors and
        // quality info.
        videoController.setPlaybackObserver(playerListener);
        videoController.setPlayerCallback(videoListener);

        LayoutInflater.from(context).inflate(
                R.layout.full_video_bar_layout, this, true);

        ViewInjector.from(this).inject();
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.live_full_share).setOnClickListener(this);
        findViewById(R.id.live_full_top).setOnClickListener(this);
        findViewById(R.id.live_full_bottom).setOnClickListener(this);

        sourceText.setOnClickListener(this);
        controllerBox.setOnClickListener(this);
        playButton.setOnClickListener(this);

        progressBar.setOnSeekBarChangeListener(seekListener);

        // refresh starts or stops the timer according to isPlaying. updateProgress then paints the
        // time and bar once, so they are filled before the first tick.
        refresh();
        updateProgress();
        updateSource(this.config.quality);

        if (!this.config.showShare)
            findViewById(R.id.live_full_share).setVisibility(View.GONE);
    }

    public void setListener(LayoutCallback listener)
    {
        this.listener = listener;
    }

    /**
     * Acts only on user drags. The setProgress calls in updateProgress pass fromUser false and
     * return early, so the bar's own updates never seek. Each change during a drag seeks, not just
     * the release.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (!fromUser || videoController == null)
                return;
            // Progress is a fraction of the bar's max: 250 of 1000 gives 0.25, and with a length
            // of 600000 the seek target is 150000.
            double dur = progress * 1.0 / seekBar.getMax();
            if (lastDuration == 0)
                lastDuration = videoController.getDuration();
            timeText.setText(StringUtils.formatMinutes((long) (lastDuration * dur)) + "/" + StringUtils.formatMinutes(lastDuration));
            playButton.setVisibility(View.GONE);
            // A playing video just seeks, and a paused one seeks and resumes. Any other state
            // stops, reopens at the target position and shows the playing look.
            if (videoController.isPlaying())
            {
                videoController.seekTo((int) (dur * lastDuration));
            } else if (videoController.isPaused())
            {
                videoController.seekTo((int) (dur * lastDuration));
                videoController.resume();
            } else
            {
                videoController.stop();
                videoController.open((long) (dur * lastDuration));
                controllerBox.setChecked(true);
                playButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * onPlay and onResume restart the timer and show the playing look, while onRestart only
     * restarts the timer. Pause, stop and complete stop it, and stopTimer then shows the stopped
     * look unless the controller still reports playing. These callbacks touch views directly,
     * unlike videoListener, which posts to uiHandler.
     */
    private PlayerCallback playerListener = new PlayerCallback()
    {
        @Override
        public void onPlay()
        { //播放
            startTimer();
            controllerBox.setChecked(true);
            playButton.setVisibility(View.GONE);
        }

        @Override
        public void onPause()
        { //暂停
            stopTimer();
        }

        @Override
        public void onStop()
        { //停止
            stopTimer();
        }

        @Override
        public void onResume()
        { //恢复
            startTimer();
            controllerBox.setChecked(true);
            playButton.setVisibility(View.GONE);
        }

        @Override
        public void onRestart()
        {  //重新开始
            startTimer();
        }

        @Override
        public void onComplete()
        {  //完成
            stopTimer();
        }
    };

    private PlayerListener videoListener = new PlayerListener()
    {
        @Override
        public void onPrepared()
        {
        }

        @Override
        public void onCompletion()
        {
            // Posted through uiHandler so stopTimer's view changes run on that handler's thread.
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    stopTimer();
                }
            });
        }

        @Override
        public void onError(int erreType)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Order matters: stopTimer shows the play button when not playing, and the
                    // next line hides it again, so no play button is left after an error.
                    stopTimer();
                    playButton.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onLoading()
        {
        }

        @Override
        public void onNetVideoInfo(TVK_NetVideoInfo videoInfo)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    updateSource(config.quality);
                }
            });
        }

        @Override
        public void onUrlReady(String url)
        {

            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Once the URL is ready, the controls switch to the playing look.
                    controllerBox.setChecked(true);
                    playButton.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onQualityChanged()
        {
            // Called directly, not posted like onNetVideoInfo.
            updateSource(config.quality);
        }
    };


    @Override
    public void onClick(View v)
    {
        // Only the CheckBox, the play button and the shared back, share and bar ids have cases;
        // the source text reaches switchContent through default.
        int id = v.getId();
        switch (id)
        {
            case R.id.back:
                if (this.config.backSmall)
                {
                    this.listener.onBackSmall();
                } else
                {
                    this.listener.onBack();
                }
                break;
            case R.id.live_full_share:
                this.toggle();
                this.listener.onShare();
                break;
            case R.id.cb_controller:
                if (videoController != null)
                {
                    // CheckBox toggles itself before the click listener runs, so isChecked already
                    // holds the new state: checked asks to play, unchecked asks to pause.
                    if (controllerBox.isChecked())
                    {
                        startPlay();
                    } else
                    {
                        pausePlay();
                    }
                }
                break;
            case R.id.iv_play:
                startPlay();
                break;
            case R.id.live_full_top:
                break;
            case R.id.live_full_bottom:
                break;
            default:
                switchContent(id);
                break;
        }
    }

    @Override
    public void refresh()
    {
        // Concatenation with "" shows a null title as the text null instead of throwing.
        titleText.setText("" + config.title);
        // startTimer cancels any running timer first, so repeated refresh calls never leave two
        // timers.
        if (videoController.isPlaying())
            startTimer();
        else stopTimer();
        if (this.config.showShare)
            findViewById(R.id.live_full_share).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.live_full_share).setVisibility(View.GONE);
    }

    // 更新分辨率按钮
    private void updateSource(String quality)
    {
        // Besides setting the first label, this makes the source text visible; a null or empty
        // list changes nothing.
        List<Object> data = videoController.getQualityLabel(quality);
        if (data != null && data.size() > 0)
        {
            sourceText.setText((String) data.get(0));
            if (sourceText != null)
                sourceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped while the inherited animating flag is set. Only the source id builds a panel; any
     * other id just empties the content area.
     */
    private void switchContent(int id)
    {
        if (animating)
            return;
        View view = null;
        switch (id)
        {
            case R.id.live_full_source:
                sourceText.setSelected(!sourceText.isSelected());
                view = new SourceView(context, this, getTopHeight(), config, videoController);
                break;
        }
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.content_layout);
        layout.removeAllViews();
        if (view != null)
            layout.addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Both bars move by the top bar's height t over 150 ms, the top one from -t and the bottom one
     * from +t, back to 0.
     */
    @Override
    protected void showBars()
    {
        int t = getTopHeight();
        AnimatorSet animatorSet = new AnimatorSet();
        View top = findViewById(R.id.live_full_top);
        View bottom = findViewById(R.id.live_full_bottom);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(top, "translationY", -t, 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottom, "translationY", t, 0);
        animatorSet.addListener(animListener);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(animator1, animator2);
        animatorSet.setDuration(150).start();
    }

    /**
     * The reverse of showBars; it also clears the source text's selection.
     */
    @Override
    protected void hideBars()
    {
        int t = getTopHeight();
        AnimatorSet animatorSet2 = new AnimatorSet();
        View top = findViewById(R.id.live_full_top);
        View bottom = findViewById(R.id.live_full_bottom);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(top, "translationY", 0, -t);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottom, "translationY", 0, t);
        animatorSet2.addListener(animListener);
        animatorSet2.setInterpolator(new AccelerateInterpolator());
        animatorSet2.playTogether(animator1, animator2);
        animatorSet2.setDuration(150).start();
        sourceText.setSelected(false);
    }

    /**
     * Only the timer is stopped here; the controller is not released.
     */
    @Override
    public void release()
    {
        stopTimer();
    }

    @Override
    protected void onAutoHide()
    {
        // Unlike hideBars, this leaves sourceText's selection as it is and only removes the open
        // panel.
        super.onAutoHide();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.content_layout);
        if (layout != null)
            layout.removeAllViews();
    }

    /**
     * The height is 0 before the first layout pass, so the bars then do not move and SourceView
     * gets 0.
     */
    private int getTopHeight()
    {

        return findViewById(R.id.live_full_top).getHeight();
    }

    /**
     * Cancels any earlier timer and task first, so only one ever ticks. The first tick fires at
     * once, then one follows every 1000 ms. The task runs on the Timer's own thread and only sends
     * a message, leaving the view work to the main-looper handler.
     */
    private void startTimer()
    {
        if (progressTimer != null)
        {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null)
        {
            progressTask.cancel();
            progressTask = null;
        }
        progressTimer = new Timer();
        progressTask = new TimerTask()
        {
            @Override
            public void run()
            {
                handler.sendEmptyMessage(0);
            }
        };
        progressTimer.schedule(progressTask, 0, 1000);
        // The controls show playing if the controller reports playing, or if its state is START,
        // RESUME or RESTART while isPlaying is still false; any other state shows the play button.
        MediaState state = videoController.getState();
        if (!videoController.isPlaying())
        {
            if (state == MediaState.START
                    || state == MediaState.RESUME
                    || state == MediaState.RESTART)
            {
                controllerBox.setChecked(true);
                playButton.setVisibility(View.GONE);
            } else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        } else
        {
            controllerBox.setChecked(true);
            playButton.setVisibility(View.GONE);
        }
    }

    private void stopTimer()
    {
        // Resetting lastDuration makes the next reading fetch the length again. The stopped look
        // is applied only when the controller no longer reports playing.
        if (progressTimer != null)
            progressTimer.cancel();
        if (progressTask != null)
            progressTask.cancel();
        progressTimer = null;
        lastDuration = 0;
        if (!videoController.isPlaying())
        {
            controllerBox.setChecked(false);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound to the main looper, so updateProgress, which writes views, runs on the UI thread
     * whatever thread sends the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            updateProgress();
        }
    };

    /**
     * Despite its name, duration holds the current position. The bar gets position / length * max:
     * 30000 of 120000 with max 100 gives 25. While the length is 0 or below, the bar shows 0.
     */
    private synchronized void updateProgress()
    {
        long duration = videoController.getCurrentPosition();
        if (lastDuration == 0)
            lastDuration = videoController.getDuration();
        timeText.setText(StringUtils.formatMinutes(duration) + "/" + StringUtils.formatMinutes(lastDuration));
        int progress = 0;
        if (lastDuration > 0)
            progress = (int) ((duration * 1.0) / lastDuration * progressBar.getMax());
        progressBar.setProgress(progress);
    }

    /**
     * Resumes when paused and starts when not playing, but does nothing to a video already
     * playing; the controls show playing in every case.
     */
    private void startPlay()
    {
        if (videoController.isPaused())
        {
            videoController.resume();
        } else if (!videoController.isPlaying())
        {
            videoController.start();
        }
        playButton.setVisibility(View.GONE);
        controllerBox.setChecked(true);
    }

    /**
     * The CheckBox is not touched here: its only caller runs after the click has already unchecked
     * it.
     */
    private void pausePlay()
    {
        videoController.pause();
        playButton.setVisibility(View.VISIBLE);
    }
}
