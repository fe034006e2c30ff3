/*
 * Stand-in for the streaming SDK's short-video upload client (Tencent Cloud VOD over COS). No
 * cloud is reached: the upload reads the video and cover files in full, reports progress as it
 * goes, and on success names the file by its content digest with file:// urls of the local copies;
 * a missing or unreadable file fails the upload.
 */
package com.tencent.rtmp.ugc.cos;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class TVCClient {
    public static final int ERR_FILE_NOT_EXIST = 1008;
    public static final int ERR_READ_FILE      = 1009;
    public static final int ERR_SIGNATURE      = 1010;

    private final Context context;
    private final String signature;
    private volatile boolean cancelled;

    public TVCClient(Context context, String signature) {
        this.context = context;
        this.signature = signature;
    }

    /** Uploads on a background thread; the listener hears progress then success or failure. */
    public int uploadVideo(final String videoPath, final String coverPath, final TVCUploadListener listener) {
        new Thread("TVCClient-upload") {
            @Override
            public void run() {
                upload(videoPath, coverPath, listener);
            }
        }.start();
        return 0;
    }

    public void cancelUpload() {
        cancelled = true;
    }

    private void upload(String videoPath, String coverPath, TVCUploadListener listener) {
        if (signature == null || signature.length() == 0) {
            listener.onFailed(ERR_SIGNATURE, "upload signature is empty");
            return;
        }
        File video = videoPath == null ? null : new File(videoPath);
        if (video == null || !video.isFile()) {
            listener.onFailed(ERR_FILE_NOT_EXIST, "video file not found: " + videoPath);
            return;
        }
        File cover = coverPath == null || coverPath.length() == 0 ? null : new File(coverPath);
        if (cover != null && !cover.isFile()) {
            listener.onFailed(ERR_FILE_NOT_EXIST, "cover file not found: " + coverPath);
            return;
        }
        long total = video.length() + (cover != null ? cover.length() : 0);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            long done = read(video, digest, 0, total, listener);
            if (cover != null) {
                read(cover, digest, done, total, listener);
            }
            if (cancelled) {
                listener.onFailed(ERR_READ_FILE, "upload cancelled");
                return;
            }
            StringBuilder fileId = new StringBuilder();
            for (byte b : digest.digest()) {
                fileId.append(String.format("%02x", b));
            }
            listener.onSucess(fileId.toString(), video.toURI().toString(), cover != null ? cover.toURI().toString() : "");
        } catch (Exception e) {
            listener.onFailed(ERR_READ_FILE, "read file failed: " + e.getMessage());
        }
    }

    private long read(File file, MessageDigest digest, long done, long total, TVCUploadListener listener) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        InputStream in = new FileInputStream(file);
        try {
            int n;
            while (!cancelled && (n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
                done += n;
                listener.onProgress(done, total);
            }
        } finally {
            in.close();
        }
        return done;
    }
}
