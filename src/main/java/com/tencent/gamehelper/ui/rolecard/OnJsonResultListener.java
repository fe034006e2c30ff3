package com.tencent.gamehelper.ui.rolecard;

import org.json.JSONObject;

/**
 * Callback that receives a JSON result object.
 */
public interface OnJsonResultListener {
    void onJsonResult(JSONObject jsonObject);
}
