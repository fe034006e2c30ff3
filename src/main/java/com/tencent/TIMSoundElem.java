package com.tencent;

import com.tencent.imcore.IMCore;
import com.tencent.imsdk.util.QualityReportHelper;

/**
 * A sound element: the local path of the recording to send and its length; once uploaded, its
 * uuid, from which it downloads into memory or to a file.
 */
public class TIMSoundElem extends TIMElem {
    public TIMSoundElem() {
        setType(TIMElemType.Sound);
    }

    public String getPath() {
        return elem.getString("path");
    }

    public void setPath(String path) {
        elem.set("path", path);
    }

    public long getDuration() {
        return elem.getLong("duration");
    }

    public void setDuration(long duration) {
        elem.set("duration", duration);
    }

    public String getUuid() {
        return elem.getString("uuid");
    }

    public long getDataSize() {
        return elem.getLong("size");
    }

    public void getSound(TIMValueCallBack<byte[]> callback) {
        if (callback == null) {
            return;
        }
        IMCore.get().getDownloadUrls(getUuid(), new DownloadSoundBytesCallback(this, callback,
                new QualityReportHelper("downloadSound")));
    }

    public void getSoundToFile(String path, TIMCallBack callback) {
        if (callback == null) {
            return;
        }
        IMCore.get().getDownloadUrls(getUuid(), new DownloadSoundFileCallback(this, callback, path,
                new QualityReportHelper("downloadSound")));
    }
}
