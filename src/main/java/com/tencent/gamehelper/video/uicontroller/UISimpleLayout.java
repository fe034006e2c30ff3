/*
 * Lays out the compact live-stream controller: a title bar with back, full-screen and share or
 * image-text chat buttons, an online-count label, and a two-line danmaku overlay. Clicks are
 * forwarded to a LayoutCallback. Player events arrive through the ControlCallback returned by
 * getCallback and drive the DanmakuController. showBars and hideBars slide the top and bottom bars
 * in and out with a 150 ms accelerating animation. The danmaku controller is created and set up in
 * the constructor and lives until release() drops it.
 */
package com.tencent.gamehelper.video.uicontroller;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.LiveChatFragment;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.vicontroller.VideoController;

import master.flame.danmaku.ui.widget.DanmakuView;

public class UISimpleLayout extends UIBaseLayout implements View.OnClickListener {

    @InjectView(value = R.id.live_simple_title)
    private TextView titleText;
    @InjectView(value = R.id.live_simple_online)
    private TextView onlineText;

    private ConfigVideo config;
    /**
     * Starts as LayoutCallback.EMPTY so clicks before setListener() still have a target. Calling
     * setListener(null) would make the next handled click throw a NullPointerException.
     */
    private LayoutCallback listener = LayoutCallback.EMPTY;
    /**
     * Built in the constructor and set to null by release(); every use in this class checks for
     * null first.
     */
    private DanmakuController danmakuController;
    /**
     * Each callback checks for null because release() releases and clears danmakuController, after
     * which player events must be dropped.
     */
    private ControlCallback callback = new ControlCallback() {
        @Override
        public void onStart() {
            if (null != danmakuController) {
                danmakuController.setup();
            }
        }

        @Override
        public void onPause() {
            if (null != danmakuController) {
                danmakuController.pause();
            }
        }

        @Override
        public void onRelease() {
            if (null != danmakuController) {
                danmakuController.release();
            }
        }

        @Override
        public void onMessage(MsgInfo message, int type) {
            if (null != danmakuController) {
                danmakuController.addDanmaku(message, type);
            }
        }
    };

    public UISimpleLayout(Context context,
                          ConfigVideo config,
                          VideoController player) {
        super(context);
        this.config = config;

        LayoutInflater.from(context).inflate(R.layout.simple_live_uicontroller_layout, this, true);
        ViewInjector.from(this).inject();

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.live_simple_full).setOnClickListener(this);
        findViewById(R.id.live_simple_share).setOnClickListener(this);
        // The top bar, the bottom bar and onlineText get this listener but have no case in
        // onClick, so taps on them are consumed here without any action.
        findViewById(R.id.live_simple_top).setOnClickListener(this);
        findViewById(R.id.live_simple_bottom).setOnClickListener(this);
        findViewById(R.id.live_simple_image_text_chat).setOnClickListener(this);
        onlineText.setOnClickListener(this);
        DanmakuView danmakuView = (DanmakuView) findViewById(R.id.danmaku_view);
        // Caps the overlay at two lines. The controller is set up right away, and onStart() from
        // the player calls setup() again.
        danmakuController = new DanmakuController.DanmuControllerBuilder(danmakuView, this.config)
                .setMaxLines(2).build();
        danmakuController.setup();
        // refresh() here fills the title, online count and button visibility from config; it does
        // not tear anything down.
        refresh();
        // Runs after refresh() so showShare=false hides share even when showIGroup==0 made it
        // visible.
        if (!this.config.showShare) {
            findViewById(R.id.live_simple_share).setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        titleText.setText(config.title);
        // The online count is formatted into a string resource and then parsed as HTML, so any
        // markup in that resource is rendered in the label.
        String onlineContent = getResources().getString(R.string.live_online_number, config.totalCount);
        onlineText.setText(Html.fromHtml(onlineContent));

        // A showIGroup above 0 swaps the share button for the image-text chat button, exactly 0
        // does the reverse, and a negative value leaves both buttons as they were.
        if (config.showIGroup > 0 ){
            findViewById(R.id.live_simple_share).setVisibility(View.GONE);
            findViewById(R.id.live_simple_image_text_chat).setVisibility(View.VISIBLE);
        } else if (config.showIGroup == 0) {
            findViewById(R.id.live_simple_share).setVisibility(View.VISIBLE);
            findViewById(R.id.live_simple_image_text_chat).setVisibility(View.GONE);
        }
        onlineText.setVisibility(config.hideOnlieText ? View.GONE : View.VISIBLE);
    }

    public void setListener(LayoutCallback callback) {
        this.listener = callback;
    }

    /**
     * Returns the same instance on every call. The player side registers it so that each event is
     * forwarded to the danmaku controller, with the message and type passed on unchanged.
     */
    public ControlCallback getCallback() {
        return callback;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                listener.onBack();
                break;
            case R.id.live_simple_full:
                listener.onFullScreen();
                break;
            case R.id.live_simple_share:
                // The bars are toggled before listener.onShare(), as in the full-screen layout.
                toggle();
                listener.onShare();
                break;
            case R.id.live_simple_image_text_chat:
                // Only reports the group id with code 21000; no listener method is called for this
                // button.
                LiveChatFragment.reportGroupType(getContext(), config.imageGroupId, 21000);
                break;
        }
    }

    @Override
    protected void showBars() {
        // Both bars move by the top bar's height, so a bottom bar of a different height still
        // travels the same distance, e.g. 120 px each. Before layout, getHeight() is 0 and the
        // animation moves nothing.
        final int height = getTopHeight();

        AnimatorSet set = new AnimatorSet();
        View header = findViewById(R.id.live_simple_top);
        View footer = findViewById(R.id.live_simple_bottom);
        ObjectAnimator headerAnim = ObjectAnimator.ofFloat(header, "translationY", -height, 0);
        ObjectAnimator footerAnim = ObjectAnimator.ofFloat(footer, "translationY", height, 0);
        // animListener is inherited from UIBaseLayout and is attached to each new AnimatorSet, so
        // both showing and hiding report through it.
        set.addListener(this.animListener);
        set.setInterpolator(new AccelerateInterpolator());
        set.playTogether(headerAnim, footerAnim);
        set.setDuration(150L).start();
    }

    /**
     * Reverse of showBars(): with a 120 px top bar, header goes 0 to -120 and footer 0 to 120.
     */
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
        // The null check makes a second release() call a no-op.
        if (null != danmakuController) {
            danmakuController.release();
            danmakuController = null;
        }
    }

    private int getTopHeight() {
        return findViewById(R.id.live_simple_top).getHeight();
    }
}
