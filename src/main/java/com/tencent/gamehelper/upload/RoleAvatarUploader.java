/*
 * Uploads a role avatar to /game/addroleavatar through FeedbackUploader. It reads the file with
 * FileUtils.readBytes and adds the roleId given at construction as an extra form field.
 */
package com.tencent.gamehelper.upload;

import android.content.Context;

import com.tencent.gamehelper.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：上传角色头像
 */
public class RoleAvatarUploader extends FeedbackUploader {

    private Map<String, Object> params = new HashMap<String, Object>();

    public RoleAvatarUploader(Context context, String filepath, String roleId) {
        super(context, filepath);
        // buildBody sends roleId as its toString() text.
        params.put("roleId", roleId);
    }

    @Override
    protected String getPath() {
        return "/game/addroleavatar";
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
