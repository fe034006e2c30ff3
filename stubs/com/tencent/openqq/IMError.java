// Stand-in for the IM open SDK's error type (com.tencent.openqq): a code and a message.
package com.tencent.openqq;

public class IMError {
    private final int code;
    private final String msg;

    public IMError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return code + ": " + msg;
    }
}
