// Stand-in for the XG push SDK (com.tencent.android.tpush): the result handed to the receiver.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String content;

    public XGPushRegisterResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
