package com.tencent;

import com.tencent.imcore.IMCore;
import com.tencent.imsdk.util.QualityReportHelper;

/**
 * The video of a video element: its type, length and, once uploaded, uuid; it downloads to a file.
 */
public class TIMVideo extends UploadedFile {
    private long duration;

    public long getDuaration() {
        return duration;
    }

    public void setDuaration(long duration) {
        this.duration = duration;
    }

    public void getVideo(String path, TIMCallBack callback) {
        if (callback == null) {
            return;
        }
        IMCore.get().getDownloadUrls(getUuid(), new DownloadVideoFileCallback(this, callback, path,
                new QualityReportHelper("downloadVideo")));
    }
}
