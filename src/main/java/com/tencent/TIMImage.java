package com.tencent;

import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.util.QualityReportHelper;

import java.util.Collections;

/**
 * One size of an image element once uploaded: its type, uuid, url and size; it downloads to a file.
 */
public class TIMImage {
    private final TIMImageType type;
    private final String uuid;
    private final String url;
    private final long size;

    TIMImage(TIMImageType type, String uuid, String url, long size) {
        this.type = type;
        this.uuid = uuid;
        this.url = url;
        this.size = size;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public void getImage(String path, TIMCallBack callback) {
        if (callback == null) {
            return;
        }
        IMMsfCoreProxy.get().downloadToFile(Collections.singletonList(url), path, callback,
                new QualityReportHelper("downloadImage"));
    }
}
