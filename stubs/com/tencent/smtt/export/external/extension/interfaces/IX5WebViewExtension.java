/*
 * Stand-in for the Tencent X5 web view SDK (TBS, not served): hands on to android.webkit; the
 * members the app calls only.
 */
package com.tencent.smtt.export.external.extension.interfaces;

/** Extras of the X5 core; the stand-in has no X5 core, so WebView hands out none. */
public interface IX5WebViewExtension {
    int getQQBrowserVersion();
}
