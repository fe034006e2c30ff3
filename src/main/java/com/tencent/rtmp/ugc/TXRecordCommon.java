package com.tencent.rtmp.ugc;

import android.os.Bundle;

/**
 * Types shared by the short-video recorder (TXUGCRecord) and publisher (TXUGCPublish).
 */
public class TXRecordCommon {
    public static final int VIDEO_QUALITY_LOW    = 0;
    public static final int VIDEO_QUALITY_MEDIUM = 1;
    public static final int VIDEO_QUALITY_HIGH   = 2;

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }

    public static final class TXRecordResult {
        public int    retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }

    public static final class TXPublishParam {
        public String signature;
        public String videoPath;
        public String coverPath;
    }

    public static final class TXPublishResult {
        public int    retCode;
        public String descMsg;
        public String videoId;
        public String videoURL;
        public String coverURL;
    }

    /** Preview settings: quality (VIDEO_QUALITY_*) and front or back camera. */
    public static final class TXUGCSimpleConfig {
        public int     videoQuality = VIDEO_QUALITY_MEDIUM;
        public boolean isFront      = true;
    }
}
