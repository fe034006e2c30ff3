/*
 * Bridges a callback that yields a list of ips into an in-memory download. On success, the ips,
 * the byte[] callback and the report helper go to IMMsfCoreProxy.get().downloadToBuff, so the
 * caller is not notified here. On failure, the caller hears first, then the error is fed into
 * reportHelper and reported.
 */
package com.tencent;

import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.util.QualityReportHelper;

import java.util.List;

final class FileDownloadToBuffCallBack extends DownloadCallBackBase<TIMValueCallBack<byte[]>> {
    private QualityReportHelper reportHelper;

    FileDownloadToBuffCallBack(TIMFileElem fileElem, TIMValueCallBack<byte[]> callback, QualityReportHelper reportHelper) {
        super(callback);
        this.reportHelper = reportHelper;
    }

    @Override
    public final void onError(int code, String desc) {
        this.callback.onError(code, desc);
        this.reportHelper.init(code, desc);
        this.reportHelper.report();
    }

    @Override
    public final void onSuccess(List<String> ips) {
        IMMsfCoreProxy.get().downloadToBuff(ips, this.callback, this.reportHelper);
    }
}
