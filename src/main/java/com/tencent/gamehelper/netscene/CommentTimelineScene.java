/*
 * Loads one page of an article's comment timeline from a caller-supplied base URL. The article id,
 * source, page, a fixed page size of 10 and delflag=1 are all written into the path. getParams
 * returns null, and the body is the plain body from BaseNetScene. HTTP callbacks are handled here:
 * each result is turned into code, subcode, message and JSON, handed to parseResult and then to
 * the listener together with the user-data tag.
 */
package com.tencent.gamehelper.netscene;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentTimelineScene extends BaseNetScene
{
    private int page;   // 请求的页
    private int source; // 来源
    private String articleId;   // 帖子id
    private Object tag;
    private String baseUrl;
    private OnNetEndListener listener;

    public CommentTimelineScene(String articleId, int page, int source, String baseUrl)
    {
        this.articleId = articleId;
        this.page = page;
        this.source = source;
        this.baseUrl = baseUrl;
    }

    @Override
    protected String getCmdPath()
    {
        StringBuilder builder = new StringBuilder();

        // Example: articleId "42", source 1 and page 2 give
        // /article/42/comment/timeline?source=1&reqnum=10&page=2&delflag=1. Unlike the
        // comment-count path, it has no trailing ampersand.
        builder.append("/article/").
                append(articleId).
                append("/comment/timeline?").

                append("source").
                append("=").
                append(source).
                append("&").

                append("reqnum").
                append("=").
                append(10).
                append("&").

                append("page").
                append("=").
                append(page).
                append("&").

                append("delflag").
                append("=").
                append(1);

        return builder.toString();
    }

    @Override
    public String getFullUrl()
    {
        // The path starts with a slash and is appended directly, so a baseUrl ending in a slash
        // produces a double slash.
        return baseUrl + getCmdPath();
    }

    @Override
    protected Map<String, Object> getParams() {
        return null;
    }

    @Override
    protected int parseResult(int retCode, int subRetCode, String message, JSONObject data) {
        return 0;
    }

    @Override
    public byte[] encodeRequestBody() {
        return super.buildPlainBody();
    }

    @Override
    public void onSuccess(int code, Header[] headers, byte[] responseBody) {
        if (code == HttpStatus.SC_OK)
        {
            JSONObject jsonObject = null;

            // A 200 reply with no body gives codes -1 and -1, an empty message and null data, the
            // same as unparseable JSON.
            if (responseBody == null)
            {
                parseResult(-1, -1, "", null);

                if (listener != null)
                {
                    listener.onNetEnd(-1, -1, "", null, tag);
                }
            }
            else
            {
                try
                {
                    String response = new String(responseBody);
                    jsonObject = new JSONObject(response);
                } catch (JSONException e)
                {
                    // Parse errors are only printed. The null jsonObject then takes the -1/-1
                    // branch below.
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
                    // The result comes from errCode, or -1 when the key is missing. The subcode
                    // passed on here is always 0.
                    int retCode = jsonObject.optInt("errCode", -1);
                    parseResult(retCode, 0, "", jsonObject);

                    if (listener != null)
                    {
                        listener.onNetEnd(retCode, 0, "", jsonObject, tag);
                    }
                }
            }
        }
        else
        {
            // The non-200 body is passed on as the message; an empty body gives an empty message.
            String body = responseBody == null ? "" : new String(responseBody);
            parseResult(-1, -1, body, null);

            if (listener != null)
            {
                listener.onNetEnd(-1, -1, body, null, tag);
            }
        }
    }

    @Override
    public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error)
    {
        // The HTTP status goes into the subcode and the code is fixed at -1. The Throwable and any
        // body are not passed on.
        parseResult(-1, code, "", null);

        if (listener != null)
        {
            listener.onNetEnd(-1, code, "", null, tag);
        }
    }

    @Override
    public void setListener(OnNetEndListener listener)
    {
        // Holds a single listener. Each call replaces the previous one, and null turns
        // notifications off.
        this.listener = listener;
    }

    @Override
    public void setUserData(Object userData)
    {
        tag = userData;
    }
}
