package com.tencent;

import com.tencent.imcore.IMCore;
import com.tencent.imsdk.util.QualityReportHelper;

/**
 * The snapshot (cover picture) of a video element: type, size and, once uploaded, uuid; it
 * downloads to a file.
 */
public class TIMSnapshot {
    private String type = "";
    private long width;
    private long height;
    private String uuid = "";
    private long size;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public String getUuid() {
        return uuid;
    }

    void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getSize() {
        return size;
    }

    void setSize(long size) {
        this.size = size;
    }

    public void getImage(String path, TIMCallBack callback) {
        if (callback == null) {
            return;
        }
        IMCore.get().getDownloadUrls(uuid, new DownloadFileCallback(this, callback, path,
                new QualityReportHelper("downloadSnapshot")));
    }
}
