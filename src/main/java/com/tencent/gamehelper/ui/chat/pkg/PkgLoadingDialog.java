package com.tencent.gamehelper.ui.chat.pkg;

import android.content.Context;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.view.LoadingDialog;

/**
 * The loading dialog shown while a red packet's configuration or state is fetched.
 */
public class PkgLoadingDialog extends LoadingDialog {
    public PkgLoadingDialog(Context context) {
        super(context);
        setTips(context.getString(R.string.pkg_wait));
    }
}
