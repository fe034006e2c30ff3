/*
 * Bridges a callback that yields a list of ips into a file download. On success, the ips, target
 * path, caller's callback and report helper all go to IMMsfCoreProxy.get().downloadToFile, so the
 * caller is not notified here. On failure, the caller is told first, then reportHelper is loaded
 * with the code and description and reported.
 */
package com.tencent;

import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.util.QualityReportHelper;

import java.util.List;

final class FileDownloadCallBack extends DownloadCallBackBase<TIMCallBack> {
    private String filePath;
    private QualityReportHelper reportHelper;

    FileDownloadCallBack(TIMFileElem fileElem, TIMCallBack callback, String filePath, QualityReportHelper reportHelper) {
        super(callback);
        this.filePath = filePath;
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
        IMMsfCoreProxy.get().downloadToFile(ips, this.filePath, this.callback, this.reportHelper);
    }
}
