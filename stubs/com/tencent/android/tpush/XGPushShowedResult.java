// Stand-in for the XG push SDK (com.tencent.android.tpush): the result handed to the receiver.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final String content;

    public XGPushShowedResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
