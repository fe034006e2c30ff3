package com.tencent.gamehelper.view;

import android.app.AlertDialog;

/**
 * AlertDialog subclass with only a protected constructor, which passes a null context.
 */
public class TGTMsgDialog extends AlertDialog {

    protected TGTMsgDialog() {
        super(null);
    }
}
