package com.tencent.qqlive.mediaplayer.renderview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextureRenderViewTest {
	private static TextureRenderView turnedView(int rotation) {
		TextureRenderView view = new TextureRenderView(RuntimeEnvironment.getApplication(), false);
		view.setLayoutParams(new FrameLayout.LayoutParams(1200, 1800));
		view.setVideoSize(1200, 1000);
		view.setRotationHint(2);
		view.setRotation(rotation);
		return view;
	}

	private static void measure(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
	}

	@Test
	public void turnedFrameIsScaledByTheSmallerRatio() {
		TextureRenderView view = turnedView(90);
		measure(view);
		// the 1000x1200 turned frame fits 1200x1800 at 1.2
		assertEquals(1440, view.getMeasuredWidth());
	}

	@Test
	public void turningBackDropsTheScale() {
		TextureRenderView view = turnedView(90);
		measure(view);
		view.setRotation(0);
		measure(view);
		assertEquals(1200, view.getMeasuredWidth());
	}
}
