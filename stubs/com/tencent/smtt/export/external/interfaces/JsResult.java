/*
 * Stand-in for the Tencent X5 web view SDK (TBS, not served): hands on to android.webkit; the
 * members the app calls only.
 */
package com.tencent.smtt.export.external.interfaces;

/** The answer to a JavaScript dialog. */
public class JsResult {
    private final android.webkit.JsResult result;

    public JsResult(android.webkit.JsResult result) {
        this.result = result;
    }

    public void confirm() {
        result.confirm();
    }

    public void cancel() {
        result.cancel();
    }
}
