/*
 * Passes upload byte counts from PublishUploadListener.onProgress to the publisher's listener once
 * the posted task runs.
 */
package com.tencent.rtmp.ugc;

final class PublishProgressTask implements Runnable {
    final PublishUploadListener adapter;
    final long uploadSize;
    final long totalSize;

    PublishProgressTask(PublishUploadListener adapter, long uploadSize, long totalSize) {
        this.adapter = adapter;
        this.uploadSize = uploadSize;
        this.totalSize = totalSize;
    }

    @Override
    public final void run() {
        // The counts are forwarded exactly as received, with no ratio computed.
        if (this.adapter.publisher.mListener != null)
            this.adapter.publisher.mListener.onPublishProgress(uploadSize, totalSize);
    }
}
