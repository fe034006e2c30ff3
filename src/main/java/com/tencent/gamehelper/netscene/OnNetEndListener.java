package com.tencent.gamehelper.netscene;

import org.json.JSONObject;

/**
 * errType and errCode are the result codes, response is the parsed reply or null, and userData is
 * the caller's tag.
 */
public interface OnNetEndListener {
    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response,
                         Object userData);
}
