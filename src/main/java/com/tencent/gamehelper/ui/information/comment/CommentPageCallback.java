package com.tencent.gamehelper.ui.information.comment;

import android.view.KeyEvent;

/**
 * Lets a comment page receive key events and be asked to hide the soft keyboard.
 */
public interface CommentPageCallback {
    void onKeyAction(int keyCode, KeyEvent event);
    void hideKeyboard();
}
