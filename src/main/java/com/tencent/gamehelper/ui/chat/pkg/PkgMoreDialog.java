package com.tencent.gamehelper.ui.chat.pkg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * The "more" menu of the red packet screen: the sent and received records.
 */
public class PkgMoreDialog {
    private final Activity activity;

    public PkgMoreDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{"我收到的红包", "我发出的红包", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0 || which == 1) {
                            // PkgRecordActivity opens the sent tab for type 2, the received one
                            // otherwise.
                            Intent intent = new Intent(activity, PkgRecordActivity.class);
                            intent.putExtra("PKG_RECORD_TYPE", which == 1 ? 2 : 1);
                            activity.startActivity(intent);
                        }
                    }
                })
                .show();
    }
}
