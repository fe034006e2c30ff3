package com.tencent.ads.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.service.AdLoad;
import com.tencent.ads.service.AdPingReporter;
import com.tencent.ads.service.AdRequestListener;
import com.tencent.ads.service.AdResponse;
import com.tencent.ads.service.AdService;

/**
 * The ad layer over the player: asks the ad server for the ads of a video, hands their videos to
 * the player through the AdListener, and reports what was shown or skipped.
 */
public class AdView extends FrameLayout {

	public enum SkipCause {
		USER_SKIP, FORCE_SKIP, REQUEST_TIMEOUT, OTHER_REASON
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private AdServiceHandler adServiceHandler;
	private AdRequest adRequest;
	private AdLoad adLoad;
	private int playerStatus;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		this.adListener = listener;
	}

	public void setAdServieHandler(AdServiceHandler handler) {
		this.adServiceHandler = handler;
	}

	public void attachTo(ViewGroup parent) {
		if (parent != null && getParent() == null) {
			parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void loadAd(AdRequest request) {
		if (adLoad != null) {
			adLoad.cancel();
		}
		adRequest = request;
		adLoad = new AdLoad(request, new AdRequestListener() {
			@Override
			public void onResponse(final AdResponse response) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onAdResponse(response);
					}
				});
			}

			@Override
			public void onFailed(final ErrorCode errorCode) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						AdPingReporter.reportStep100(adRequest, errorCode.getCode());
						if (adListener != null) {
							adListener.onFailed(errorCode);
						}
					}
				});
			}
		});
		AdService.getInstance().requestAd(adLoad);
	}

	private void onAdResponse(AdResponse response) {
		AdItem[] items = response.getAdItemArray();
		AdVideoItem[] videos = new AdVideoItem[items.length];
		for (int i = 0; i < items.length; i++) {
			videos[i] = items[i].getVideoItem();
		}
		if (adListener != null) {
			adListener.onReceiveAd(videos, 0);
		}
		if (items.length > 0) {
			AdPingReporter.reportItemPing(response, items[0]);
		}
	}

	/** The player's state: 2 playing, others paused or stopped. */
	public void informPlayerStatus(int status) {
		this.playerStatus = status;
	}

	public void informAdSkipped(SkipCause cause) {
		if (adListener != null && cause == SkipCause.FORCE_SKIP) {
			adListener.onForceSkipAd(true);
		}
	}

	/** Ads here open no landing page in the view. */
	public boolean hasLandingView() {
		return false;
	}

	public void closeLandingView() {
	}

	public boolean onTouchEvent(View view, MotionEvent event) {
		return false;
	}

	public void close() {
		if (adLoad != null) {
			adLoad.cancel();
			adLoad = null;
		}
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
