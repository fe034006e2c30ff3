/*
 * Drives three effects for a win-streak display. The first is a counter that enlarges its text,
 * counts from a start to an end value and shrinks back. The second is an endless horizontal shake
 * per view, which stopAll cancels. The third is a drop-and-bounce sequence that reveals the streak
 * number one step per bounce using digit drawables. The digit map built in the constructor turns
 * each decimal digit into its image. Shaken views are remembered in a map, and each view's tag
 * holds its animator so later shakes of the same view reuse it.
 */
package com.tencent.gamehelper.ui.personhomepage.winstreak;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;

import java.util.HashMap;
import java.util.Set;

/**
 * 连胜动画管理类
 */
public class WinStreakAnimator {

    // 连胜动画开始和结束的回调接口
    public interface WinStreakCallback {
        void onStart();
        void onEnd();
    }

    /**
     * Maps each digit 0 to 9 to its drawable resource; SparseIntArray.get returns 0 for any other
     * key.
     */
    private SparseIntArray winStreakDrawables;
    /**
     * Every view ever shaken, paired with its animator. Entries are never removed, so stopAll
     * reaches all of them.
     */
    private HashMap<View, ObjectAnimator> animators;

    public WinStreakAnimator() {
        winStreakDrawables = new SparseIntArray();
        animators = new HashMap<>();
        initDigitDrawables();
    }

    /**
     * 定义连胜数字资源
     */
    private void initDigitDrawables(){
        winStreakDrawables.put(0, R.drawable.win_streak_num0);
        winStreakDrawables.put(1, R.drawable.win_streak_num1);
        winStreakDrawables.put(2, R.drawable.win_streak_num2);
        winStreakDrawables.put(3, R.drawable.win_streak_num3);
        winStreakDrawables.put(4, R.drawable.win_streak_num4);
        winStreakDrawables.put(5, R.drawable.win_streak_num5);
        winStreakDrawables.put(6, R.drawable.win_streak_num6);
        winStreakDrawables.put(7, R.drawable.win_streak_num7);
        winStreakDrawables.put(8, R.drawable.win_streak_num8);
        winStreakDrawables.put(9, R.drawable.win_streak_num9);
    }

    /**
     * 数字滚动逻辑
     * @param textView
     * @param startTextSize
     * @param endTextSize
     * @param startValue
     * @param endValue
     */
    public void animateCounter(final TextView textView, int startTextSize, int endTextSize, final int startValue, final int endValue, final WinStreakCallback callback) {
        // The three phases run back to back for 1600 ms in total. The first 400 ms grow the pixel
        // text size from startTextSize to endTextSize, 800 ms count the value, and 400 ms shrink
        // the size back.
        ValueAnimator animator = ValueAnimator.ofFloat(startTextSize, endTextSize);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedValue() == null) {
                    return;
                }
                float animatorTextSize = (float) animation.getAnimatedValue();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatorTextSize);
            }
        });

        // The animated value stays fixed at endTextSize; only the elapsed fraction is used, to
        // interpolate the count.
        ValueAnimator animator2 = ValueAnimator.ofFloat(endTextSize, endTextSize);
        animator2.setDuration(800);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // The cast truncates. E.g. counting from 0 to 5 at fraction 0.5 shows 2 (from
                // 2.5), and the last frame at fraction 1 shows 5.
                int curValue = (int) (startValue + (endValue - startValue) * fraction);
                textView.setText(String.valueOf(curValue));
            }
        });

        ValueAnimator animator3 = ValueAnimator.ofFloat(endTextSize, startTextSize);
        animator3.setDuration(400);
        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedValue() == null) {
                    return;
                }
                float animatorTextSize = (float) animation.getAnimatedValue();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatorTextSize);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animator, animator2, animator3);

        // The callback is optional. onStart fires as the grow phase begins and onEnd after the
        // shrink phase finishes.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.start();
    }

    /**
     * 抖动逻辑
     * @param shaking
     * @param v
     */
    public void startShaking(final int shaking, View v) {
        // A null view or a zero or negative amplitude is ignored.
        if (v != null && shaking > 0) {
            ObjectAnimator animator = null;
            Object animatorTmp = v.getTag();
            // The view's tag is expected to be empty or to hold the animator stored by an earlier
            // call. Reusing it keeps one animator per view.
            if(animatorTmp == null){
                animator = new ObjectAnimator();
            } else {
                animator = (ObjectAnimator) animatorTmp;
            }
            animators.put(v, animator);
            v.setTag(animator);
            animator.setTarget(v);
            animator.setPropertyName("translationX");
            // Slides the view along X, e.g. an amplitude of 5 moves it from -5 to 5 px in each
            // 1000 ms cycle.
            animator.setFloatValues(-shaking, shaking);
            animator.setDuration(1000);
            // The shake runs until stopAll cancels it.
            animator.setRepeatCount(ValueAnimator.INFINITE);

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The view is made visible when the shake begins.
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animator.start();
        }
    }

    public void stopAll() {
        if (animators != null) {
            Set<View> set = animators.keySet();
            for (View v : set) {
                if (v != null) {
                    ObjectAnimator animator = animators.get(v);
                    if (animator != null) {
                        // After the cancel, the repeat count drops from infinite to 1;
                        // startShaking sets it back to infinite when the animator is reused.
                        animator.cancel();
                        animator.setRepeatCount(1);
                    }
                }
            }
        }
    }

    /**
     * 下拉弹跳逻辑
     * @param target
     */
    public void playBounceSequence(final View target, final View tensNumView, final View onesNumView, int bounceCount, final WinStreakCallback callback) {
        // The dimension is negated. E.g. a 100 px dimension gives -100, so fall moves translationY
        // from 100 to -100 and lastFall from 100 to 0.
        int bounceHeight = (int) (0 - PushManager.getInstance().getContext().getResources().getDimension(R.dimen.smoba_win_fail_layout_height));

        ObjectAnimator fall   = ObjectAnimator.ofFloat(target, "translationY", -bounceHeight, bounceHeight);
        fall.setDuration(200);
        // Together with lastFall this gives bounceCount drops in total; bounceCount must be at least
        // 1 or the repeat count goes negative, which means infinite.
        fall.setRepeatCount(bounceCount-1);

        // A one-element array lets the anonymous listeners update the count. It starts at 1
        // because the first number is shown on fall's first repeat, not at its start.
        final int[] shownCount = {1};
        // 每次重复弹跳时，展示对应次数
        fall.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Fires as the first drop begins, before any number has been shown.
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                showStreakNumber(target, tensNumView, onesNumView, shownCount[0]);
                shownCount[0]++;
            }
        });

        // Ends at translationY 0, leaving the target at its laid-out position.
        ObjectAnimator lastFall   = ObjectAnimator.ofFloat(target, "translationY", -bounceHeight, 0);
        // 最后一次弹跳开始时，展示对应次数
        lastFall.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When lastFall starts, the counter equals bounceCount, e.g. 3 bounces show 1 and 2
                // on fall's repeats, then 3 here.
                showStreakNumber(target, tensNumView, onesNumView, shownCount[0]);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reported only after the final number is on screen and the last drop has landed.
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lastFall.setDuration(250);

        AnimatorSet set = new AnimatorSet();
        // Plays fall's runs at 200 ms each, then lastFall for 250 ms. E.g. 3 bounces take 3 × 200
        // + 250 = 850 ms.
        set.playSequentially(fall, lastFall);

        set.start();
    }

    /**
     * 连胜次数数字显示逻辑
     * @param target 数字整体父布局容器
     * @param tensNumView 数字十位View
     * @param onesNumView 数字个位View
     * @param bounceCount 连胜次数
     */
    private void showStreakNumber(View target,View tensNumView, View onesNumView, int bounceCount) {
        // One digit uses only tensNumView, with the first right-margin dimension; e.g. 7 shows the
        // digit 7 there and hides onesNumView. A count of zero or less falls through both branches
        // and leaves the views untouched.
        if (bounceCount > 0 && bounceCount < 10) {
            tensNumView.setVisibility(View.VISIBLE);
            onesNumView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            // Margins change only under a LinearLayout or FrameLayout parent. With other layout
            // params, the margins are left as they are, but the digit images still change.
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(
                        0,
                        (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_top),
                        (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_right1),
                        0);
                target.setLayoutParams(layoutParams);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMargins(
                        0,
                        (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_top),
                        (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_right1),
                        0);
                target.setLayoutParams(layoutParams);
            }

            tensNumView.setBackgroundResource(winStreakDrawables.get(bounceCount));
        } else if (bounceCount >= 10) {
            // Two digits use both views and the second right-margin dimension; e.g. 23 gives tens
            // 2 and ones 3.
            int ones = bounceCount % 10;
            int tens = bounceCount / 10;
            tensNumView.setVisibility(View.VISIBLE);
            onesNumView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(
                        0,
                        (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_top),
                        (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_right2),
                        0);
                target.setLayoutParams(layoutParams);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMargins(
                        0,
                        (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_top),
                        (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_right2),
                        0);
                target.setLayoutParams(layoutParams);
            }
            tensNumView.setBackgroundResource(winStreakDrawables.get(tens));
            onesNumView.setBackgroundResource(winStreakDrawables.get(ones));
        }
    }
}
