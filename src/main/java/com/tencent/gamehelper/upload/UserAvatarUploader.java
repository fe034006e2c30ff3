/*
 * Uploads the user avatar to /user/addavatar through FeedbackUploader, reading the file with
 * FileUtils.readBytes.
 */
package com.tencent.gamehelper.upload;

import android.content.Context;

import com.tencent.gamehelper.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：上传用户头像
 */
public class UserAvatarUploader extends FeedbackUploader {

    /**
     * Stays empty, so the request carries only buildBody's common fields plus the file part.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    public UserAvatarUploader(Context context, String filepath) {
        super(context, filepath);
    }

    @Override
    protected String getPath() {
        return "/user/addavatar";
    }

    @Override
    protected byte[] getFileBytes(String path) {
        return FileUtils.readBytes(path);
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

}
