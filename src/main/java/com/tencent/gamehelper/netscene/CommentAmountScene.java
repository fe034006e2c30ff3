/*
 * Fetches comment counts for one or more target ids from a caller-supplied base URL, with every
 * parameter built into the query string instead of a parameter map. getFullUrl joins baseUrl with
 * getCmdPath, getParams returns null, and the body is the plain body from BaseNetScene. The scene
 * handles its own HTTP callbacks. Each outcome is reduced to a code, subcode, message and JSON
 * object, passed first to parseResult and then to the listener from setListener, together with the
 * tag from setUserData.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.common.log.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAmountScene extends BaseNetScene
{
    private Object tag;
    private OnNetEndListener listener;
    private List<String> targetIds; // 目标的id（帖子id）
    private int source; // 来源
    private String baseUrl;

    public CommentAmountScene(List<String> targetIds, int source, String baseUrl)
    {
        this.targetIds = targetIds;
        this.source = source;
        this.baseUrl = baseUrl;
    }

    /**
     * Wraps the single id in a new one-element list, so getCmdPath loops over it the same way as
     * over a caller's list.
     */
    public CommentAmountScene(String targetId, int source, String baseUrl)
    {
        this.targetIds = new ArrayList<>();
        this.targetIds.add(targetId);
        this.source = source;
        this.baseUrl = baseUrl;
    }

    @Override
    protected String getCmdPath()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("/article/batchcommentnum?");

        builder.append("source").
                append("=").
                append(source)
                .append("&");

        // Each id adds its own targetid[] pair. For source 3 and ids "a" and "b" the path is
        // /article/batchcommentnum?source=3&targetid[]=a&targetid[]=b&, with an ampersand after
        // the last pair too. Ids are appended as they are.
        int size = targetIds.size();
        for (int i = 0; i < size; i++)
        {
            builder.append("targetid[]")
                    .append("=")
                    .append(targetIds.get(i))
                    .append("&");
        }

        return builder.toString();
    }

    @Override
    public String getFullUrl()
    {
        String url = baseUrl + getCmdPath();
        // Logs the complete URL at debug level on every call.
        TLog.d("CommentAmountScene", "url >> " + url);
        return url;
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return null;
    }

    @Override
    protected int parseResult(int retCode, int subRetCode, String message, JSONObject data)
    {
        return 0;
    }

    @Override
    public byte[] encodeRequestBody()
    {
        return super.buildPlainBody();
    }

    @Override
    public void onSuccess(int code, Header[] headers, byte[] responseBody)
    {
        if (code == HttpStatus.SC_OK)
        {
            JSONObject jsonObject = null;
            // A 200 reply with no body is reported like unparseable JSON: codes -1 and -1, an
            // empty message and null data.
            if (responseBody == null) {
                parseResult(-1, -1, "", null);

                if (listener != null) {
                    listener.onNetEnd(-1, -1, "", null, tag);
                }
            }
            else
            {
                try
                {
                    String response = new String(responseBody);
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObject == null)
                {
                    parseResult(-1, -1, "", null);

                    if (listener != null) {
                        listener.onNetEnd(-1, -1, "", null, tag);
                    }
                }
                else
                {
                    // The server result is read from errCode, defaulting to -1 when the key is
                    // absent. On this path the subcode passed on is always 0.
                    int retCode = jsonObject.optInt("errCode", -1);
                    parseResult(retCode, 0, "", jsonObject);

                    if (listener != null) {
                        listener.onNetEnd(retCode, 0, "", jsonObject, tag);
                    }
                }
            }
        }
        else
        {
            // 操作失败
            String error = responseBody != null ? new String(responseBody) : "";
            // For a non-200 status the body text becomes the message, or an empty message when
            // there is no body.
            parseResult(-1, -1, error, null);

            if (listener != null) {
                listener.onNetEnd(-1, -1, error, null, tag);
            }
        }
    }

    @Override
    public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error)
    {
        // 错误在subCode中
        parseResult(-1, code, "", null);

        // Here the main code is always -1, and neither the Throwable nor any response body reaches
        // parseResult or the listener.
        if (listener != null) {
            listener.onNetEnd(-1, code, "", null, tag);
        }
    }

    @Override
    public void setListener(OnNetEndListener listener)
    {
        // Only one listener is held. A later call replaces the earlier one, and null stops
        // notifications.
        this.listener = listener;
    }

    @Override
    public void setUserData(Object userData)
    {
        tag = userData;
    }
}
