/*
 * Callback that receives a JSON object result through its single method, onJsonResult.
 */
package com.tencent.gamehelper.ui.rolecard;

import org.json.JSONObject;

public interface JsonCallback {
    void onJsonResult(JSONObject jsonObject);
}
