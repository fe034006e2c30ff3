/*
 * Builds a dialog that asks the user to confirm a sex change on a profile. The caller passes the
 * chosen sex, a change count and a callback through setData, and onCreateDialog reads those fields
 * to fill an inflated layout. When the count is positive it appears in red inside a formatted
 * description. Otherwise the confirm section is hidden and a different footer text is shown. Both
 * buttons hand the fragment itself to the callback, so the caller decides what happens next;
 * setData has to run before the dialog is created.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;

public class DialogConfirmSex extends DialogFragment{

    private int sex;                //性别
    private int count;              //修改次数
    private ConfirmCallback callback;
    private Activity activity;

    /**
     * Stores the values onCreateDialog reads. They are plain fields rather than fragment
     * arguments, so they must be set before the fragment is shown.
     */
    public void setData(int sex, int count, ConfirmCallback callback) {
        this.sex = sex;
        this.count = count;
        this.callback = callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The captured activity supplies the themed builder context and the layout inflater used
        // in onCreateDialog.
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String text = getResources().getString(R.string.ok);
        SpannableString okLabel = new SpannableString(text);
        // The span covers the whole label text, so the entire positive button caption is drawn
        // red.
        okLabel.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length()
                ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                com.tencent.common.log.R.style.AppBaseTheme));
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_confirm_sex, null);

        TextView desc = (TextView) view.findViewById(R.id.desc);
        ImageView sexId = (ImageView) view.findViewById(R.id.sex_id);
        TextView sexText = (TextView) view.findViewById(R.id.sex_text);
        builder.setView(view).setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm(DialogConfirmSex.this);
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel(DialogConfirmSex.this);
            }
        });

        // Example: count 3 puts "3" inside an HTML font tag in the sex_confirm1 format string. The
        // span is concatenated as plain text, so the red comes from the font tag, not from the
        // span.
        if (count > 0) {
            CharSequence txt = String.valueOf(count > 0 ? count : 0);
            Spannable span = new SpannableString(txt);
            span.setSpan(new ForegroundColorSpan(Color.RED), 0,
                    span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String footer = String.format(getResources().getString(R.string.sex_confirm1),
                    "<font color=\"#FF0000\">" + span + "</font>");
            desc.setText(Html.fromHtml(footer));
        } else {
            desc.setText("");
            View confirm = view.findViewById(R.id.confirm_sex_layout);
            confirm.setVisibility(View.GONE);
            TextView footer = (TextView) view.findViewById(R.id.confirm_footer);
            footer.setText(getResources().getString(R.string.sex_confirm3));
        }

        // Only 1 and 2 map to an icon and label. Any other value leaves the layout's own defaults
        // in place.
        if (sex == 1) {
            sexId.setImageResource(R.drawable.contact_male);
            CharSequence txt = "男";
            sexText.setText(getResources().getString(R.string.sex_text, txt));
        } else if (sex == 2){
            sexId.setImageResource(R.drawable.contact_female);
            CharSequence txt = "女";
            sexText.setText(getResources().getString(R.string.sex_text, txt));
        }
        return builder.create();
    }

    public interface ConfirmCallback {
        void onConfirm(DialogFragment dialogFragment);
        void onCancel(DialogFragment dialogFragment);
    }
}
