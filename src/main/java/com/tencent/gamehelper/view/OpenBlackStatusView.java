/*
 * Drop-down picker between two team states, 0 for recruiting and 1 for resting, that reports taps
 * as messages to a Handler the owner supplies. setStatus marks the current choice, makes only the
 * other choice clickable and plays the open animation: the moving panel slides down by the frame's
 * height while the background fades in. close plays the reverse and calls back when it ends. The
 * animating and closing flags stop close from starting while either animation runs. Taps on the
 * background or the status switch send one message code; a tap on the unselected choice sends
 * another, with the chosen state in arg1.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;

/**
 * 组队状态选择弹框
 */
public class OpenBlackStatusView extends FrameLayout {
    private View background;
    private View frame;
    private View movingPanel;
    private View recruitPanel;
    private TextView recruitText1;
    private TextView recruitText2;
    private View recruitSelect;
    private View restPanel;
    private TextView restText1;
    private TextView restText2;
    private View restSelect;
    private View statusSwitch;
    private TextView statusText;
    /**
     * Text colors from the layout, captured at inflate; selecting a choice paints its texts white,
     * and the unselected pair gets these colors back.
     */
    private ColorStateList recruitText1Color;
    private ColorStateList recruitText2Color;
    private ColorStateList restText1Color;
    private ColorStateList restText2Color;
    /**
     * Null until setHandler is called; while it is null, every tap is ignored.
     */
    private Handler handler;
    /**
     * True from setStatus until the slide-in ends; close does nothing in the meantime.
     */
    private boolean animating;
    /**
     * True while the close animation runs, so repeated close calls don't restart it.
     */
    private boolean closing;

    public OpenBlackStatusView(Context context) {
        super(context);
    }

    public OpenBlackStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpenBlackStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        background = findViewById(R.id.bg);
        // The background and the status switch share clickListener, which sends the empty message
        // 1234501.
        background.setOnClickListener(clickListener);
        frame = findViewById(R.id.frame);
        movingPanel = findViewById(R.id.moving);
        recruitPanel = findViewById(R.id.recruit);
        recruitText1 = (TextView) findViewById(R.id.recruittext1);
        recruitText2 = (TextView) findViewById(R.id.recruittext2);
        recruitSelect = findViewById(R.id.recruit_select);
        restPanel = findViewById(R.id.rest);
        restText1 = (TextView) findViewById(R.id.resttext1);
        restText2 = (TextView) findViewById(R.id.resttext2);
        restSelect = findViewById(R.id.rest_select);
        statusSwitch = findViewById(R.id.statusswitch1);
        statusSwitch.setOnClickListener(clickListener);
        statusText = (TextView) findViewById(R.id.statustext1);
        // Read before any setStatus call, so these hold the layout's colors rather than the white
        // used for selection.
        recruitText1Color = recruitText1.getTextColors();
        recruitText2Color = recruitText2.getTextColors();
        restText1Color = restText1.getTextColors();
        restText2Color = restText2.getTextColors();
    }

    public void setStatus(int status) {
        // Any status other than 0 or 1 leaves the views and listeners unchanged and plays no
        // animation.
        if (status == 0 || status == 1) {
            if (status == 0) {//招募中
                recruitSelect.setVisibility(View.VISIBLE);
                restSelect.setVisibility(View.INVISIBLE);
                // The selected choice gets no listener, so tapping the current status sends
                // nothing.
                recruitPanel.setOnClickListener(null);
                restPanel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (handler != null) {
                            // Sends what 1234502 with arg1 1, the status being switched to, and
                            // arg2 0.
                            Message.obtain(handler, 1234502, 1, 0).sendToTarget();
                        }
                    }
                });

                recruitText1.setTextColor(Color.WHITE);
                recruitText2.setTextColor(Color.WHITE);
                restText1.setTextColor(restText1Color);
                restText2.setTextColor(restText2Color);
                statusText.setText("招募中");
                statusSwitch.setBackgroundResource(R.drawable.openblack_status_on);
            } else {//休息中
                recruitSelect.setVisibility(View.INVISIBLE);
                restSelect.setVisibility(View.VISIBLE);
                recruitPanel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (handler != null) {
                            // Same what code, with arg1 0 to switch to recruiting.
                            Message.obtain(handler, 1234502, 0, 0).sendToTarget();
                        }
                    }
                });
                restPanel.setOnClickListener(null);

                restText1.setTextColor(Color.WHITE);
                restText2.setTextColor(Color.WHITE);
                recruitText1.setTextColor(recruitText1Color);
                recruitText2.setTextColor(recruitText2Color);

                statusText.setText("休息中");
                statusSwitch.setBackgroundResource(R.drawable.openblack_status_off);
            }
            // Set before the animation starts, so close is refused until onAnimationEnd clears it.
            animating = true;
            // UNSPECIFIED measuring gives the frame's full natural height even before layout, and
            // close reuses this measured height. For example, a height of 200 makes the panel
            // start at -200 and move to 0 over 300 ms.
            int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            frame.measure(measureSpec, measureSpec);
            int height = frame.getMeasuredHeight();
            TranslateAnimation anim = new TranslateAnimation(0, 0, -height, 0);
            anim.setRepeatCount(0);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Clearing first drops any running or fill-after animation, so a panel left above the
            // view by a previous close comes back.
            movingPanel.clearAnimation();
            movingPanel.startAnimation(anim);

            AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
            alphaAnim.setRepeatCount(0);
            alphaAnim.setDuration(300);
            background.clearAnimation();
            background.startAnimation(alphaAnim);
        }
    }

    public void close(final Animation.AnimationListener listener) {
        // A null listener makes close do nothing, and so does a call made while either animation
        // runs.
        if (listener != null && !animating && !closing) {
            closing = true;
            // Uses the last measured height, whether from setStatus or from the latest layout
            // pass.
            int height = frame.getMeasuredHeight();
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -height);
            anim.setRepeatCount(0);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only onAnimationEnd is forwarded to the caller's listener.
                    closing = false;
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Fill-after keeps the panel above the view and the background transparent after the
            // 300 ms, until the next setStatus clears both.
            anim.setFillAfter(true);
            movingPanel.clearAnimation();
            movingPanel.startAnimation(anim);

            AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setRepeatCount(0);
            alphaAnim.setDuration(300);
            alphaAnim.setFillAfter(true);
            background.clearAnimation();
            background.startAnimation(alphaAnim);
        }
    }


    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (handler != null) {
                handler.sendEmptyMessage(1234501);
            }
        }
    };
}
