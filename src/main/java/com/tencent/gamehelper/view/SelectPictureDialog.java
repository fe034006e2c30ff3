package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;

public class SelectPictureDialog extends android.app.Dialog {
    public SelectPictureDialog(Context context) { super(context); }
}
