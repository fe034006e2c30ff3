/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth; not served): the members the app calls.
 * Sharing opens the QQ app by intent; the result comes back through onActivityResultData.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
