package com.tencent.ads.view;

/**
 * The app's handler of ad actions (opening a landing page, sharing...), given to the AdView.
 */
public interface AdServiceHandler {
}
