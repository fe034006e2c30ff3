/*
 * Turns a batch of CoinItems into ImageViews added to a RelativeLayout and moves each one by its
 * deltaX and deltaY, all inside one NineOldAndroids AnimatorSet. When the set ends or is
 * cancelled, the listener removes every view this instance has added. Views are tracked in
 * childViews, so that cleanup covers the views from every playAnimations call on the same
 * instance; CoinRainController creates a fresh instance for each batch.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 钻石雨飞屏动画Controller
 */

public class CoinFlyAnimator {

    private RelativeLayout container;
    private Context context;

    /**
     * Holds every view added by playAnimations so the listener can take them off the container.
     */
    private List<View> childViews;
    private LinearInterpolator interpolator;

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // An AnimatorSet ends only after its longest child, so a coin with a shorter duration
            // stays at its end position until the slowest coin in the batch finishes, and only
            // then are all views removed.
            for (View view : childViews) {
                container.removeView(view);
            }
            LogUtil.d("ababab", container.getChildCount() + "");
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Cancelling also removes the views, so a cancelled set leaves no coins behind.
            for (View view : childViews) {
                container.removeView(view);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public CoinFlyAnimator(Context context, RelativeLayout container) {
        this.context = context;
        this.container = container;

        childViews = new ArrayList<>();
        interpolator = new LinearInterpolator();
    }

    /**
     * 播放一批动画
     *
     * @param items 本次飞屏展示的钻石
     */
    public void playAnimations(List<CoinItem> items) {
        ArrayList<Animator> list = new ArrayList<>();
        for (CoinItem item : items) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.pkg_money);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(item.width, item.height);
            // Only the left margin is set, so each coin starts at the top of the container with
            // startX as its left edge; motion comes from translation, not from these params.
            params.leftMargin = item.startX;
            container.addView(imageView, params);
            childViews.add(imageView);

            // Translation runs from 0 to the delta relative to the laid-out spot, e.g. startX 100
            // and endX 400 drift 300 px right while falling deltaY px.
            Animator animatorX = ObjectAnimator.ofFloat(imageView, "translationX", 0, item.deltaX);
            Animator animatorY = ObjectAnimator.ofFloat(imageView, "translationY", 0, item.deltaY);

            animatorX.setDuration(item.duration);
            animatorY.setDuration(item.duration);

            Animator[] animators = new Animator[2];
            animators[0] = animatorX;
            animators[1] = animatorY;
            // Both animators of every coin go into one flat list so that playTogether starts all
            // coins at once.
            list.addAll(Arrays.asList(animators));
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(list);
        set.addListener(animatorListener);
        // An interpolator set on an AnimatorSet is applied to all its child animators, so every
        // coin moves at constant speed.
        set.setInterpolator(interpolator);
        set.start();
    }

}
