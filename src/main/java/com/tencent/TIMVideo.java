package com.tencent;

import com.tencent.imcore.IMCore;
import com.tencent.imsdk.util.QualityReportHelper;

/**
 * The video of a video element: its type, length and, once uploaded, uuid; it downloads to a file.
 */
public class TIMVideo {
    private String type = "";
    private long duration;
    private String uuid = "";
    private long size;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDuaration() {
        return duration;
    }

    public void setDuaration(long duration) {
        this.duration = duration;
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

    public void getVideo(String path, TIMCallBack callback) {
        if (callback == null) {
            return;
        }
        IMCore.get().getDownloadUrls(uuid, new DownloadVideoFileCallback(this, callback, path,
                new QualityReportHelper("downloadVideo")));
    }
}
