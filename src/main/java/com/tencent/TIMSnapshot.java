package com.tencent;

import com.tencent.imcore.IMCore;
import com.tencent.imsdk.util.QualityReportHelper;

/**
 * The snapshot (cover picture) of a video element: type, size and, once uploaded, uuid; it
 * downloads to a file.
 */
public class TIMSnapshot extends UploadedFile {
    private long width;
    private long height;

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public void getImage(String path, TIMCallBack callback) {
        if (callback == null) {
            return;
        }
        IMCore.get().getDownloadUrls(getUuid(), new DownloadFileCallback(this, callback, path,
                new QualityReportHelper("downloadSnapshot")));
    }
}
