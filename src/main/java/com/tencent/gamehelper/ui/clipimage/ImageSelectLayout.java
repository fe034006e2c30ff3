package com.tencent.gamehelper.ui.clipimage;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;

/**
 * Overlay with a bottom panel offering album, camera and cancel buttons. The album and camera
 * buttons call the chooser, and every button then hides the overlay. Touches above the panel close
 * it. hide slides the panel down by panelOffset while fading the whole layout. A shared listener
 * marks the animation as running, which makes dispatchTouchEvent swallow all touches, and sets the
 * layout GONE at the end if it is no longer shown.
 */
public class ImageSelectLayout extends RelativeLayout implements View.OnClickListener {
	private ViewGroup panelView;
	private int touchBoundary;
	private boolean animating;
	private boolean shown;
	private int panelOffset;
	private ImageChooser imageChooser;

	public ImageSelectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The page's chooser, which opens the camera or album and gets their results. */
	public void setImageChooser(ImageChooser imageChooser) {
		this.imageChooser = imageChooser;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consumes every event during the slide and fade, so no button can be pressed a second
		// time before the overlay is gone.
		if (animating) {
			return true;
		}
		final int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// Recomputed on each down event, so it stays correct if the panel or this layout has
			// moved since the last touch.
			adjustTouchBoundary();
			int y = (int) ev.getY();
			// a touch above the panel while it is shown closes it
			if (y < touchBoundary && shown) {
				hide();
				return true;
			}
		}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Sets touchBoundary to the panel's visible top in this layout's coordinates, worked out
	 * afresh on every down event.
	 */
	private void adjustTouchBoundary() {
		final Rect parentRect = new Rect();
		panelView.getGlobalVisibleRect(parentRect);
		final Rect selfRect = new Rect();
		getGlobalVisibleRect(selfRect);
		// Both rects are in screen coordinates, so subtracting gives a value in this layout's own
		// coordinates, like ev.getY(). For example, a panel top at 1500 and a layout top at 75
		// give 1425.
		touchBoundary = parentRect.top - selfRect.top;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Listeners are attached here, once the children exist. Each size change sets them again,
		// which replaces the earlier ones.
		findViewById(R.id.image_from_album).setOnClickListener(this);
		findViewById(R.id.image_from_capture).setOnClickListener(this);
		findViewById(R.id.image_cancel).setOnClickListener(this);
	}

	public void hide() {
		// Cleared before the animation starts so that onAnimationEnd sees it and sets the layout
		// GONE.
		shown = false;
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.addListener(animatorListener);
		// Over 180 ms, the panel moves from its resting place down by panelOffset while the whole
		// layout fades from opaque to clear.
		animatorSet.playTogether(
	            ObjectAnimator.ofFloat(panelView, "translationY", 0.0f, panelOffset),
	            ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f));
	    animatorSet.setDuration(180).start();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_from_capture: {
			// The camera or album is launched first, and then the overlay is hidden behind it.
			imageChooser.openCamera();
			hide();
			GameStatReporter.reportCaptureEvent();
			break;
		}
		case R.id.image_from_album: {
			imageChooser.openAlbum();
			hide();
			GameStatReporter.reportUserEvent21510();
			break;
		}
		case R.id.image_cancel:
			hide();
			break;
		// Any other clicked view only closes the overlay.
		default:
			hide();
			break;
		}
	}

	/**
	 * Shared by every hide animation. The start flag blocks touches until the end callback clears
	 * it.
	 */
	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
			animating = true;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			animating = false;
			if (!shown) {
				ImageSelectLayout.this.setVisibility(View.GONE);	
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	};
}
