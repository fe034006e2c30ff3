package com.tencent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.imcore.IMCore;
import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.QLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Compresses pictures and uploads them on their own (not inside a message): an upload answers an
 * image element whose images carry the stored picture's url; its progress can be polled by id.
 */
public class TIMImageUploader {
    private static final TIMImageUploader instance = new TIMImageUploader();
    private final Map<Integer, Integer> progress = new HashMap<Integer, Integer>();
    private int nextId = 1;

    public static TIMImageUploader getInstance() {
        return instance;
    }

    /**
     * Writes a compressed copy of {@code src} to {@code dst}, in the format the name of {@code dst}
     * ends with; level 0 keeps most quality. Answers 0, or -1 when the source cannot be read or
     * the copy cannot be written.
     */
    public int compressPic(String src, String dst, int level) {
        Bitmap bitmap = src != null && new File(src).isFile() ? BitmapFactory.decodeFile(src) : null;
        if (bitmap == null) {
            return -1;
        }
        String name = dst.toLowerCase();
        Bitmap.CompressFormat format = name.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : name.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        int quality = Math.max(10, 90 - 15 * level);
        try {
            FileOutputStream out = new FileOutputStream(dst);
            try {
                return bitmap.compress(format, quality, out) ? 0 : -1;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            QLog.e("imsdk.TIMImageUploader", 1, "compress failed: " + e);
            return -1;
        }
    }

    /** Uploads the picture at {@code path}; answers the task id, whose result reaches the callback. */
    public synchronized int submitUploadTask(String path, final TIMValueCallBack<TIMImageElem> callback, int index) {
        final int id = nextId++;
        progress.put(id, 0);
        byte[] data = read(path);
        if (data == null) {
            progress.put(id, 100);
            IMMsfCoreProxy.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(IMCore.ERR_FILE_NOT_FOUND, "cannot read the picture");
                }
            });
            return id;
        }
        final TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        String uuid = IMCore.get().putFile(data);
        elem.getFields().put("uuid", uuid);
        elem.getFields().put("url", IMCore.fileUrl(uuid));
        elem.getFields().put("size", (long) data.length);
        progress.put(id, 100);
        IMMsfCoreProxy.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(elem);
            }
        });
        return id;
    }

    public synchronized int getUploadProgress(int id) {
        Integer p = progress.get(id);
        return p == null ? 0 : p;
    }

    private static byte[] read(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return data;
    }
}
