/*
 * Plays an MVP celebration in a transparent dialog and then flies the badge to an anchor view.
 * start shows the dialog and runs rotate, scale and fade-in animations on the light, star and
 * badge views. When the star animation ends and 1100 further milliseconds pass, the badge's path
 * to the anchor's center is computed. From Lollipop on it moves along a curved path; on older
 * versions it uses a straight translate. Both paths shrink and fade the badge over 800 ms, then
 * dismiss the dialog and call the callback, but only while the hosting activity is not finishing.
 * The context must be an Activity, because the liveness check casts it.
 */
package com.tencent.gamehelper.ui.smoba;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Path;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.tencent.gamehelper.codol.R;

public class MvpAnimation {

    public interface AnimationEndListener {
        void onComplete();
    }

    private Context context;
    private ViewGroup container;
    private View anchorView;
    private AnimationEndListener callback;

    private Dialog dialog;
    private ViewGroup animationArea;
    private ImageView lightView;
    private ImageView starView;

    public MvpAnimation(Context context, ViewGroup container, View anchorView, AnimationEndListener callback) {
        this.context = context;
        this.container = container;
        this.anchorView = anchorView;
        this.callback = callback;

        // The dialog and its views are built once here, so each start reuses the same views.
        dialog = new Dialog(this.context, R.style.TransparenceTheme);
        dialog.setContentView(R.layout.layout_mvp_animation);
        animationArea = (ViewGroup) dialog.findViewById(R.id.rl_animation_area);
        lightView = (ImageView) dialog.findViewById(R.id.iv_light);
        starView = (ImageView) dialog.findViewById(R.id.iv_star);
    }

    public void start() {
        // When the activity is already finishing, nothing is shown and the callback is never
        // called.
        if (isActivityAlive()) {
            // 光圈
            final Animation lightAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_light);
            // 星星
            final Animation starAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_star);
            // MVP图形
            final Animation mvpInAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_mvp_in);
            final Animation alphaInAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_mvp_in);

            dialog.show();

            AnimationSet animationSet = new AnimationSet(context, null);
            animationSet.addAnimation(alphaInAnimation);
            animationSet.addAnimation(mvpInAnimation);
            // The star animation drives the timing: the exit starts only after it ends, not when
            // the badge or light animations end.
            starAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Handler handler = new Handler();
                    handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Positions are read after the delay, when layout has run, so
                                    // measured sizes and screen locations are real; the anchor is
                                    // expressed relative to the container's on-screen origin.
                                    float startX = animationArea.getX();
                                    float startY = animationArea.getY();
                                    int containerPos[] = new int[2];
                                    container.getLocationOnScreen(containerPos);
                                    int anchorPos[] = new int[2];
                                    anchorView.getLocationOnScreen(anchorPos);
                                    float endX = anchorPos[0] - containerPos[0];
                                    float endY = anchorPos[1] - containerPos[1];
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                        startPathExit(startX, startY,endX,endY);
                                    } else {
                                        startLegacyExit(startX, startY,endX,endY);
                                    }

                                }
                            }, 1100);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            animationArea.startAnimation(animationSet);
            lightView.startAnimation(lightAnimation);
            starView.startAnimation(starAnimation);
        }
    }

    private void startLegacyExit(float startX, float startY,float endX, float endY) {
        // The offset moves the badge's center onto the anchor's center, using integer halves of
        // the sizes. Example: endX 300 with anchor width 100 gives 350, startX 50 with area width
        // 200 gives 150, so offsetX is 200.
        int offsetX = (int) (
                (endX + anchorView.getMeasuredWidth() / 2)
                        - (startX + animationArea.getMeasuredWidth() / 2));

        int offsetY = (int) (
                (endY + anchorView.getMeasuredHeight() / 2)
                        - (startY + animationArea.getMeasuredHeight() / 2));
        Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_mvp_out);
        Animation alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_mvp_out);

        // 移动结束后的位置
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0,
                offsetX,
                0,
                offsetY
        );
        final AnimationSet hideAnimation = new AnimationSet(context, null);
        hideAnimation.addAnimation(scaleAnimation);
        hideAnimation.addAnimation(translateAnimation);
        hideAnimation.addAnimation(alphaAnimation);
        // 800 overrides the durations loaded from the scale and fade resources, so all three parts
        // end together.
        hideAnimation.setDuration(800);
        animationArea.startAnimation(hideAnimation);

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This path dismisses the dialog before calling back, and skips both once the
                // activity is finishing.
                if (isActivityAlive()) {
                    dialog.dismiss();
                    if (null != callback) {
                        callback.onComplete();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startPathExit(float startX, float startY,float endX, float endY) {
        Path mPathAnimator = new Path();
        mPathAnimator.moveTo(startX, startY);
        // 二阶贝塞尔曲线，终点为与锚点中心对齐的位置
        mPathAnimator.quadTo(
                (startX + endX) / 2, 0,
                (endX + anchorView.getMeasuredWidth() / 2) -
                        animationArea.getMeasuredWidth() / 2,
                (endY + anchorView.getMeasuredHeight() / 2) -
                        animationArea.getMeasuredHeight() / 2);

        ObjectAnimator objectAnimator = ObjectAnimator
                .ofFloat(animationArea, View.X, View.Y, mPathAnimator);
        // Scale goes from 1 to 0.15 and alpha from 1 to 0, played together with the path move so
        // the badge shrinks and fades while it flies.
        ObjectAnimator animatorX =
                ObjectAnimator.ofFloat(animationArea, "scaleX",
                        new float[]{1.0F, 0.15F});
        ObjectAnimator animatorY =
                ObjectAnimator.ofFloat(animationArea, "scaleY",
                        new float[]{1.0F, 0.15F});
        ObjectAnimator animatorAlpha =
                ObjectAnimator.ofFloat(animationArea, "alpha",
                        new float[]{1.0F, 0.0F});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(800);
        //播放动画
        animatorSet.play(objectAnimator).with(animatorX).with(animatorY).with(animatorAlpha);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Unlike the legacy exit, this one calls back before dismissing the dialog.
                if (isActivityAlive()) {
                    if (null != callback) {
                        callback.onComplete();
                    }
                    dialog.dismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private boolean isActivityAlive() {
        return !((Activity) context).isFinishing();
    }
}
