package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;

public class InfoShareDialog extends android.app.Dialog {
    public InfoShareDialog(Context context) { super(context); }
}
