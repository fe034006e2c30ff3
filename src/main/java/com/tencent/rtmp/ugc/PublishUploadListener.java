/*
 * Adapts upload client callbacks to the publisher by wrapping each event in a task and posting it
 * to the publisher's handler. Success and failure also drop the client reference and clear the
 * publishing flag. If the handler is null, the event is lost but that state reset still happens.
 */
package com.tencent.rtmp.ugc;

import com.tencent.rtmp.ugc.cos.TVCUploadListener;

final class PublishUploadListener implements TVCUploadListener {
    final TXUGCPublish publisher;

    PublishUploadListener(TXUGCPublish publish)
    {
        this.publisher = publish;
    }

    @Override
    public final void onSucess(String fileId, String url, String coverUrl) {
        if (this.publisher.mHandler != null) {
            this.publisher.mHandler.post(new PublishSuccessTask(this, fileId, url, coverUrl));
        }
        // The reset runs on the callback's own thread right after posting, not inside the posted
        // task.
        this.publisher.mTVCClient = null;
        this.publisher.mPublishing = false;
    }

    @Override
    public final void onFailed(int ret, String msg) {
        if (this.publisher.mHandler != null) {
            this.publisher.mHandler.post(new PublishFailTask(this, ret, msg));
        }
        // This is the same reset as on success, so a failed upload leaves no client reference
        // behind.
        this.publisher.mTVCClient = null;
        this.publisher.mPublishing = false;
    }

    @Override
    public final void onProgress(long uploadSize, long totalSize) {
        if (this.publisher.mHandler != null) {
            this.publisher.mHandler.post(new PublishProgressTask(this, uploadSize, totalSize));
        }
        // Progress means the upload still runs, so the publishing flag stays set until completion.
        this.publisher.mPublishing = true;
    }
}
