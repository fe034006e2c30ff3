/*
 * Builds a two-button confirmation AlertDialog. The theme is applied through a
 * ContextThemeWrapper, the positive label is drawn in red, and the cancel button only closes the
 * dialog; the caller must show the returned dialog.
 */
package com.tencent.gamehelper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;

import com.tencent.common.log.R;

public class DialogUtils {

    public static AlertDialog createAlertDialog(Context context, String actionStr, String msgStr, DialogInterface.OnClickListener onClickListener) {
        Spannable button = new SpannableString(actionStr);
        // The span runs from index 0 to the label's length, so every character of the action text
        // is red.
        button.setSpan(new ForegroundColorSpan(Color.RED), 0, actionStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.AppBaseTheme));
        builder.setMessage(msgStr);
        // The listener does nothing: AlertDialog dismisses itself after a button click, so this
        // button just closes the dialog.
        builder.setNegativeButton(com.tencent.gamehelper.codol.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // empty.
            }
        });
        builder.setPositiveButton(button, onClickListener);
        return builder.create();
    }
}
