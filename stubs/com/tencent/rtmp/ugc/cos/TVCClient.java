/*
 * Stand-in for the streaming SDK's short-video upload client (Tencent Cloud VOD over COS). No
 * cloud is reached: the upload reads the video and cover files in full, reports progress as it
 * goes, copies them into the app's files (vod/ID and vod/ID-cover, with their extensions, ID being
 * the content digest) and on success answers ID and the file:// urls of the copies; a missing or
 * unreadable file fails the upload.
 */
package com.tencent.rtmp.ugc.cos;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
            File dir = new File(context.getFilesDir(), "vod");
            dir.mkdirs();
            File videoCopy = copy(video, new File(dir, fileId + extension(video)));
            File coverCopy = cover != null ? copy(cover, new File(dir, fileId + "-cover" + extension(cover))) : null;
            listener.onSucess(fileId.toString(), "file://" + videoCopy.getAbsolutePath(), coverCopy != null ? "file://" + coverCopy.getAbsolutePath() : "");
        } catch (Exception e) {
            listener.onFailed(ERR_READ_FILE, "read file failed: " + e.getMessage());
        }
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }

    private static File copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return to;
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
