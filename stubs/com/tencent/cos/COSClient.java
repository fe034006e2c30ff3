/*
 * Stand-in for the Tencent COS upload SDK (com.tencent.cos). Uploads are not sent to the cloud:
 * putObject copies the file into the app's files dir under cos/<bucket>/<cosPath> on a worker
 * thread and answers with that file's file:// URL (file:///path, the form image loaders read) as resource_path.
 */
package com.tencent.cos;

import android.content.Context;

import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class COSClient {
    private final File root;

    public COSClient(Context context, String appId, COSClientConfig config, String persistenceId) {
        root = new File(context.getFilesDir(), "cos");
    }

    public void putObject(final PutObjectRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IUploadTaskListener listener = request.getListener();
                PutObjectResult result = new PutObjectResult();
                File src = new File(request.getSrcPath() == null ? "" : request.getSrcPath());
                File dest = new File(new File(root, String.valueOf(request.getBucket())), String.valueOf(request.getCosPath()));
                try {
                    if ("1".equals(request.getInsertOnly()) && dest.exists()) {
                        throw new IOException("object exists: " + request.getCosPath());
                    }
                    dest.getParentFile().mkdirs();
                    long total = src.length();
                    long done = 0;
                    InputStream in = new FileInputStream(src);
                    OutputStream out = new FileOutputStream(dest);
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (listener != null) listener.onProgress(request, done, total);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    result.code = 0;
                    result.msg = "SUCCESS";
                    result.resource_path = "file://" + dest.getAbsolutePath();
                    result.access_url = result.resource_path;
                    if (listener != null) listener.onSuccess(request, result);
                } catch (IOException e) {
                    result.code = -1;
                    result.msg = e.getMessage();
                    if (listener != null) listener.onFailed(request, result);
                }
            }
        }).start();
    }
}
