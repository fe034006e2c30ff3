/*
 * Fetches the hot comments of one article from a base URL supplied by the caller, with every
 * argument in the query string and no parameter map. The HTTP callbacks parse the body as JSON and
 * pass the same codes first to parseResult and then, once, to the registered listener along with
 * its tag.
 */
package com.tencent.gamehelper.netscene;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class HotCommentScene extends BaseNetScene {
    private String articleId;
    private int source;
    private String baseUrl;
    /**
     * Set through setListener and may stay null, in which case results reach only parseResult.
     */
    private OnNetEndListener listener;
    private Object listenerTag;

    public HotCommentScene(String articleId, int source, String baseUrl){
        this.articleId = articleId;
        this.source = source;
        this.baseUrl = baseUrl;
    }

    @Override
    protected String getCmdPath() {
        // Example: articleId "a1" and source 2 give "/article/a1/hotcomment?source=2&reqnum=10";
        // reqnum is fixed at 10 and articleId is appended as is.
        StringBuilder builder = new StringBuilder();
        builder.append("/article/").append(articleId)
                .append("/hotcomment?")
                .append("source").append("=").append(source)
                .append("&")
                .append("reqnum").append("=").append(10);
        return builder.toString();
    }

    @Override
    public String getFullUrl() {
        // The full URL is baseUrl followed directly by the command path, with no separator added.
        return baseUrl + getCmdPath();
    }

    @Override
    protected Map<String, Object> getParams() {
        // Returns null because every request value is already in the query string built by
        // getCmdPath.
        return null;
    }

    @Override
    public byte[] encodeRequestBody() {
        return super.buildPlainBody();
    }

    @Override
    protected int parseResult(int errCode, int subCode, String msg, JSONObject data) {
        return 0;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headerList, byte[] content) {
        if (statusCode == HttpStatus.SC_OK) {
            JSONObject data = null;
            // An empty body is reported here; the data == null branch below covers unparsable bodies.
            if (content == null) {
                parseResult(-1, -1, "", null);
                if (listener != null) {
                    listener.onNetEnd(-1, -1, "", null, listenerTag);
                }
            } else {
                try {
                    String string = new String(content);
                    data = new JSONObject(string);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (data == null && content != null) {
                parseResult(-1, -1, "", null);
                if (listener != null) {
                    listener.onNetEnd(-1, -1, "", null, listenerTag);
                }
            } else if (data != null) {
                // The reply's own errCode field, or -1 when it is absent or not a number, becomes
                // the first code, and the second code is 0 in this branch.
                int returnCode = data.optInt("errCode", -1);
                parseResult(returnCode, 0, "", data);
                if (listener != null) {
                    listener.onNetEnd(returnCode, 0, "", data, listenerTag);
                }
            }
        } else {
            // On a non-200 reply the body is the message; no body gives an empty message.
            String result = content == null ? "" : new String(content);
            parseResult(-1, -1, result, null);
            if (listener != null) {
                listener.onNetEnd(-1, -1, result, null, listenerTag);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A network failure reports -1 with the HTTP status as the second code and an empty
        // message; neither the body nor the error is passed on.
        parseResult(-1, statusCode, "", null);
        if (listener != null) {
            listener.onNetEnd(-1, statusCode, "", null, listenerTag);
        }
    }

    @Override
    public void setListener(OnNetEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void setUserData(Object tag) {
        this.listenerTag = tag;
    }
}
