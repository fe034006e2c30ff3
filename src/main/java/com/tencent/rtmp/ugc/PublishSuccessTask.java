/*
 * Turns a finished upload's id and URLs into a success result for the publisher's listener; the
 * task is built when PublishUploadListener.onSucess posts it.
 */
package com.tencent.rtmp.ugc;

final class PublishSuccessTask implements Runnable {
    final PublishUploadListener adapter;
    final String videoId;
    final String videoUrl;
    final String coverUrl;

    PublishSuccessTask(PublishUploadListener adapter, String videoId, String videoUrl, String coverUrl) {
        this.adapter = adapter;
        this.videoId = videoId;
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
    }

    @Override
    public final void run() {
        if (this.adapter.publisher.mListener != null) {
            TXRecordCommon.TXPublishResult result = new TXRecordCommon.TXPublishResult();
            // Success always reports code 0 with a fixed message, and only this path fills
            // videoId, videoURL and coverURL, which the fail task leaves unset.
            result.retCode = 0;
            result.descMsg = "publish success";
            result.videoId = this.videoId;
            result.videoURL = this.videoUrl;
            result.coverURL = this.coverUrl;
            this.adapter.publisher.mListener.onPublishComplete(result);
        }
    }
}
