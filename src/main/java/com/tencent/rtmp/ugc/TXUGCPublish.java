package com.tencent.rtmp.ugc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.ugc.cos.TVCClient;

import java.io.File;

/**
 * Publishes a recorded short video: uploads the video and its cover with the signature from the
 * app's server and reports progress and the result on the main thread.
 */
public class TXUGCPublish {
    private static final String TAG = "TXUGCPublish";

    final Context                                 mContext;
    final Handler                                 mHandler;
    TXRecordCommon.ITXVideoPublishListener        mListener;
    TVCClient                                     mTVCClient;
    boolean                                       mPublishing;

    public TXUGCPublish(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setListener(TXRecordCommon.ITXVideoPublishListener listener) {
        mListener = listener;
    }

    /**
     * Returns 0 when the upload started, -1 while another is running, -2 for a missing parameter,
     * -3 when the video file does not exist.
     */
    public int publishVideo(TXRecordCommon.TXPublishParam param) {
        if (mPublishing) {
            TXLog.e(TAG, "there is existing uncompleted publish task");
            return -1;
        }
        if (param == null || TextUtils.isEmpty(param.signature) || TextUtils.isEmpty(param.videoPath)) {
            TXLog.e(TAG, "publishVideo invalid param");
            return -2;
        }
        if (!new File(param.videoPath).isFile()) {
            TXLog.e(TAG, "publishVideo invalid video file: " + param.videoPath);
            return -3;
        }
        mPublishing = true;
        mTVCClient = new TVCClient(mContext, param.signature);
        return mTVCClient.uploadVideo(param.videoPath, param.coverPath, new PublishUploadListener(this));
    }

}
