/*
 * Stand-in for the Tencent X5 web view SDK (TBS, not served): hands on to android.webkit; the
 * members the app calls only.
 */
package com.tencent.smtt.export.external.interfaces;

/** A message the page wrote to its console. */
public class ConsoleMessage {
    private final android.webkit.ConsoleMessage message;

    public ConsoleMessage(android.webkit.ConsoleMessage message) {
        this.message = message;
    }

    public String message() {
        return message.message();
    }

    public String sourceId() {
        return message.sourceId();
    }

    public int lineNumber() {
        return message.lineNumber();
    }
}
