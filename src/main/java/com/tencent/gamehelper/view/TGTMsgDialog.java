package com.tencent.gamehelper.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * AlertDialog subclass with only a protected constructor, which takes the context to show in.
 */
public class TGTMsgDialog extends AlertDialog {

    protected TGTMsgDialog(Context context) {
        super(context);
    }
}
