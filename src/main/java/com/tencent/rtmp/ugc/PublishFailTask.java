/*
 * Reports a failed upload to the publisher's listener as a completion result;
 * PublishUploadListener.onFailed builds this task and posts it to the publisher's handler.
 */
package com.tencent.rtmp.ugc;

final class PublishFailTask implements Runnable {
    final PublishUploadListener adapter;
    final int retCode;
    final String descMsg;

    PublishFailTask(PublishUploadListener adapter, int retCode, String descMsg) {
        this.adapter = adapter;
        this.retCode = retCode;
        this.descMsg = descMsg;
    }

    @Override
    public final void run() {
        // The listener is checked when the task runs, so a listener cleared after posting gets
        // nothing.
        if (this.adapter.publisher.mListener != null) {
            TXRecordCommon.TXPublishResult result = new TXRecordCommon.TXPublishResult();
            result.retCode = retCode;
            result.descMsg = descMsg;
            this.adapter.publisher.mListener.onPublishComplete(result);
        }
    }
}
