/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth; not served): the members the app calls.
 * Sharing opens the QQ app by intent; the result comes back through onActivityResultData.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
