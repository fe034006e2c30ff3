/*
 * Uploads an image to /game/uploadbangbangimg through the multipart flow inherited from
 * FeedbackUploader, adding a uin form field taken from the platform account. It reads the file
 * with a chunked stream and falls back to FileUtils.readBytes on any exception.
 */
package com.tencent.gamehelper.upload;

import android.content.Context;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 说明：上传邦邦图片
 */
public class BangbangImageUploader extends FeedbackUploader {

    /**
     * Holds the extra form field; buildBody merges it over the common fields with putAll, so a key
     * equal to one of them replaces it.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    public BangbangImageUploader(Context context, String filePath) {
        super(context, filePath);
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // The uin is read once, at construction; when there is no account info an empty string is
        // sent.
        params.put("uin", info != null ? info.uin : "");
    }

    @Override
    protected String getPath() {
        return "/game/uploadbangbangimg";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected byte[] getFileBytes(String path) {
        // 直接读取文件失败时, 改用 FileUtils.readBytes 获取数据.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            byte[] buffer = new byte[10240];
            int len = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies in 10240-byte chunks until read returns -1; a 25,000-byte file takes reads of
            // 10240, 10240 and 4520 bytes.
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the normal close above; closing an already
            // closed stream has no effect.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return FileUtils.readBytes(path);
    }

}
