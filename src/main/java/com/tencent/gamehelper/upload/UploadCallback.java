/*
 * Receives an upload's outcome: onSuccess or onFailure first, then onResponse with the parsed JSON
 * or null.
 */
package com.tencent.gamehelper.upload;

import org.json.JSONObject;

/**
 * 图片上传回调接口
 */
public interface UploadCallback {
    /**
     * 上传成功回调.
     */
    void onSuccess();

    void onResponse(JSONObject response);

    void onFailure();
}
