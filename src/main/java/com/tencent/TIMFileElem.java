package com.tencent;

import com.tencent.imcore.IMCore;
import com.tencent.imsdk.util.QualityReportHelper;

/**
 * A file element: the local path and shown name of the file to send; once uploaded, its uuid, from
 * which it downloads into memory or to a file.
 */
public class TIMFileElem extends TIMElem {
    public TIMFileElem() {
        setType(TIMElemType.File);
    }

    public String getPath() {
        return elem.getString("path");
    }

    public void setPath(String path) {
        elem.set("path", path);
    }

    public String getFileName() {
        return elem.getString("fileName");
    }

    public void setFileName(String fileName) {
        elem.set("fileName", fileName);
    }

    public String getUuid() {
        return elem.getString("uuid");
    }

    public long getFileSize() {
        return elem.getLong("size");
    }

    public void getFile(TIMValueCallBack<byte[]> callback) {
        if (callback == null) {
            return;
        }
        IMCore.get().getDownloadUrls(getUuid(), new FileDownloadToBuffCallBack(this, callback,
                new QualityReportHelper("downloadFile")));
    }

    public void getToFile(String path, TIMCallBack callback) {
        if (callback == null) {
            return;
        }
        IMCore.get().getDownloadUrls(getUuid(), new FileDownloadCallBack(this, callback, path,
                new QualityReportHelper("downloadFile")));
    }
}
