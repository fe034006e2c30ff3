package com.tencent.gamehelper.netscene;

import org.json.JSONObject;

/**
 * A scene whose reply is turned into one business object: handleReturnCode maps the reply's
 * "data" object to the result, and the ResultListener gets it, or null when the request failed
 * or the reply has no data.
 */
public abstract class AbsBizScene extends BaseNetScene {

    public interface ResultListener<T> {
        void onGetResult(T result);
    }

    private ResultListener resultListener;

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    protected abstract Object handleReturnCode(JSONObject data);

    @Override
    @SuppressWarnings("unchecked")
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject response) {
        Object result = null;
        if (errType == 0 && errCode == 0 && response != null) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                result = handleReturnCode(data);
            }
        }
        if (resultListener != null) {
            resultListener.onGetResult(result);
        }
        return 0;
    }
}
