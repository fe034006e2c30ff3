package com.tencent.gamehelper.netscene;

import org.json.JSONObject;

/**
 * errType and errCode are the result codes, errData is the parsed reply or null, and data is the
 * caller's tag.
 */
public interface OnNetEndListener {
    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject errData,
                         Object data);
}
