package com.tencent.gamehelper.ui.chat.pkg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asked before an exchange that goes over the role's limit: it shows how much the role may still
 * exchange (remain) of the most (max); confirming asks the listener to exchange anyway (type 1),
 * cancelling tells it type 0.
 */
public class NoteDialog extends DialogFragment {

    public interface OnExchangeConfirmListener {
        void onConfirm(DialogFragment dialog, long roleId, int type);
    }

    private OnExchangeConfirmListener listener;
    private long roleId;
    private int remain;
    private String max;

    public void setNoteData(OnExchangeConfirmListener listener, long roleId, int remain, String max) {
        this.listener = listener;
        this.roleId = roleId;
        this.remain = remain;
        this.max = max;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("本次最多可兑换" + max + "，剩余可兑换" + remain + "，是否继续兑换？")
                .setPositiveButton("继续兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onConfirm(NoteDialog.this, roleId, 1);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onConfirm(NoteDialog.this, roleId, 0);
                        }
                    }
                })
                .create();
    }
}
