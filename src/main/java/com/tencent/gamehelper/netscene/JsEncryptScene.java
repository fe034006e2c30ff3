package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.utils.ByteCipher;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Posts a web page's params to the page's own url with the body encrypted by the JS key, and hands
 * the decrypted reply text to the listener as errMsg (with the parsed JSON when it is JSON).
 * type 1 sends the params as JSON text, any other type as a form.
 */
public class JsEncryptScene extends BaseNetScene {
    private static final String JS_TEA_KEY = "gh.js.tea.key.16";

    private String url;
    private String params;
    private int type;

    public JsEncryptScene(String url, String params, int type) {
        this.url = url;
        this.params = params;
        this.type = type;
    }

    /** Key shared with the server for the JS bridge's and the pay page's encrypted bodies. */
    public static String getJsTeaKey() {
        return JS_TEA_KEY;
    }

    @Override
    protected String getCmdPath() {
        return url;
    }

    @Override
    public String getFullUrl() {
        return url;
    }

    @Override
    protected Map<String, Object> getParams() {
        return null;
    }

    @Override
    public String getContentType() {
        return type == 1 ? "application/json" : null;
    }

    @Override
    public byte[] encodeRequestBody() {
        byte[] body = (params == null ? "" : params).getBytes();
        return ByteCipher.encrypt(body, JS_TEA_KEY.getBytes());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] data) {
        String text = "";
        JSONObject json = null;
        byte[] decrypted;
        try {
            decrypted = data == null ? null : ByteCipher.decrypt(data, JS_TEA_KEY.getBytes());
        } catch (Exception e) {
            decrypted = null;
        }
        if (data != null && decrypted == null) {
            deliver(-1, statusCode, "", null);
            return;
        }
        try {
            text = decrypted != null ? new String(decrypted) : "";
            json = new JSONObject(text);
        } catch (Exception e) {
            json = null;
        }
        deliver(0, 0, text, json);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
        deliver(-1, statusCode, data != null ? new String(data) : "", null);
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject data) {
        return 0;
    }
}
