/*
 * Download step for sound data kept in memory: the URLs it gets are read into a buffer and the
 * bytes go to the value callback. On error the caller hears first, then a quality report is sent.
 */
package com.tencent;

import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.util.QualityReportHelper;

import java.util.List;

final class DownloadSoundBytesCallback extends DownloadCallBackBase<TIMValueCallBack<byte[]>> {
	private QualityReportHelper reporter;

	DownloadSoundBytesCallback(TIMSoundElem elem, TIMValueCallBack callBack, QualityReportHelper reporter) {
		super(callBack);
		this.reporter = reporter;
	}

	@Override
	public final void onError(int code, String desc) {
		this.callback.onError(code, desc);
		this.reporter.init(code, desc);
		this.reporter.report();
	}

	@Override
	public final void onUrls(List<String> urls) {
		IMMsfCoreProxy.get().downloadToBuff(urls, (TIMValueCallBack) this.callback, this.reporter);
	}
}
