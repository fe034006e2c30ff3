package com.tencent.gamehelper.ui.information.comment;

import android.view.KeyEvent;

/**
 * Lets a comment page receive the back key and set its result before the screen closes.
 */
public interface CommentPageCallback {
    void onBackKey(int keyCode, KeyEvent event);
    void finishWithResult();
}
