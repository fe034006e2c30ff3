/*
 * Requests the contact QR code with no parameters, returning a new empty map on each call;
 * parseResult ignores the reply and always returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 联系人二维码
 */
public class QrCodeScene extends BaseNetScene {

    public QrCodeScene() {
    }

    @Override
    protected String getCmdPath() {
        return "/game/qrcode";
    }

    @Override
    protected Map<String, Object> getParams() {
        return new HashMap<>();
    }

    @Override
    protected int parseResult(int errorType, int errCode, String msg, JSONObject retObject) {
        return 0;
    }
}
