package com.raltara.ui.view.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 连接中图标的旋转动画，绕自身中心不停旋转
 */
public class ProcessAnimation extends RotateAnimation {
	public ProcessAnimation(Context context) {
		super(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		setDuration(1000);
		setRepeatCount(Animation.INFINITE);
		setInterpolator(new LinearInterpolator());
	}
}
