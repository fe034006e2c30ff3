package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMCallBack;
import com.tencent.TIMValueCallBack;
import com.tencent.imcore.IMCore;
import com.tencent.imsdk.util.QualityReportHelper;
import com.tencent.openqq.IMError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * The SDK's link to the IM core: the main-thread handler results are posted on, and the download
 * of message files from the urls the core gives (its own file store first, else over the network).
 */
public class IMMsfCoreProxy {
    public static final int ERR_DOWNLOAD_FAILED = 6006;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final IMMsfCoreProxy instance = new IMMsfCoreProxy();

    public static IMMsfCoreProxy get() {
        return instance;
    }

    /** Sends a command to the IM server; its answer (or failure) reaches the listener on the main thread. */
    public void request(String cmd, byte[] body, final WrapCmdListener<?> listener) {
        final byte[] answer = IMCore.get().command(cmd, body);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    listener.onSucc(answer);
                } else {
                    listener.onError(new IMError(IMCore.ERR_INVALID_PARAMS, "command failed"), "command failed");
                }
            }
        });
    }

    private byte[] download(List<String> urls) {
        for (String url : urls) {
            byte[] data = IMCore.get().fetch(url);
            if (data != null) {
                return data;
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        return out.toByteArray();
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    QLog.e("imsdk.IMMsfCoreProxy", 1, "download failed: " + url + " " + e);
                }
            }
        }
        return null;
    }

    public void downloadToFile(List<String> urls, String filePath, final TIMCallBack callback, QualityReportHelper reporter) {
        byte[] data = urls == null ? null : download(urls);
        int code = 0;
        String desc = "";
        if (data == null) {
            code = ERR_DOWNLOAD_FAILED;
            desc = "download failed";
        } else {
            try {
                File file = new File(filePath);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                code = ERR_DOWNLOAD_FAILED;
                desc = "cannot write " + filePath + ": " + e.getMessage();
            }
        }
        reporter.init(code, desc);
        reporter.report();
        final int c = code;
        final String d = desc;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (c == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(c, d);
                }
            }
        });
    }

    public void downloadToBuff(List<String> urls, final TIMValueCallBack<byte[]> callback, QualityReportHelper reporter) {
        final byte[] data = urls == null ? null : download(urls);
        reporter.init(data == null ? ERR_DOWNLOAD_FAILED : 0, data == null ? "download failed" : "");
        reporter.report();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    callback.onSuccess(data);
                } else {
                    callback.onError(ERR_DOWNLOAD_FAILED, "download failed");
                }
            }
        });
    }
}
