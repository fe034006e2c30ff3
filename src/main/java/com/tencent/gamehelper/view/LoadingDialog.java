package com.tencent.gamehelper.view;

import android.content.Context;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;

/**
 * Modal loading dialog (spinner and tips) shown while a request runs; the caller dismisses it.
 */
public class LoadingDialog extends android.app.Dialog {
    private TextView tipsView;

    public LoadingDialog(Context context) {
        super(context, R.style.transprarent_dialog);
        setContentView(R.layout.dialog_loading);
        tipsView = (TextView) findViewById(R.id.tv_loading_tips);
        setCanceledOnTouchOutside(false);
    }

    public void setTips(String tips) {
        tipsView.setText(tips);
    }

    public void setLoadingText(String text) {
        setTips(text);
    }
}
