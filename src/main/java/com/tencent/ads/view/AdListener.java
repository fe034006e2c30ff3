/*
 * Declares the callbacks an ad host implements to receive the ad selector, ad items, failures and
 * click or landing-view events, and through which the ad code queries the host's play position and
 * device.
 */
package com.tencent.ads.view;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;

import java.util.List;

public interface AdListener {

	void onReceiveAdSelector(int selector);

	void onReceiveAd(AdVideoItem[] items, int selector);

	void onPauseApplied();

	void onResumeApplied();

	void onFailed(ErrorCode ec);

	void onSkipAdClicked();

	void onFullScreenClicked();

	void onLandingViewPresented();

	void onLandingViewWillPresent();

	void onLandingViewClosed();

	void onIvbDestoryed();

	void onForceSkipAd(boolean skip);

	void onReturnClicked();

	/**
	 * 报告当前场景的播放进度
	 */
	int reportPlayPosition();

	void onSeekAd(int currentAdDala);

	void onGetTickerInfoList(List<AdTickerInfo> tickerInfoList);

	void onWarnerTipClick();

	int getDevice();
}
