/*
 * Turns a translucent activity into the host for a single-button dialog that shows the
 * "DIALOG_TEXT" extra. The activity finishes when the dialog is dismissed or cancelled, or when
 * its button is tapped, so it lives only as long as the dialog.
 */
package com.tencent.gamehelper.ui.window;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.tencent.gamehelper.TranslucentBaseActivity;
import com.tencent.gamehelper.view.CustomDialogFragment;

public class DialogFloatActivity extends TranslucentBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        String content = getIntent().getStringExtra("DIALOG_TEXT");
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setDismissCallback(new CustomDialogFragment.DismissCallback() {
            @Override
            public void onDismissed() {
                finish();
            }

            @Override
            public void onCancelled() {
                finish();
            }
        });
        dialog.setTitleLayoutVisibility(View.GONE);
        dialog.setFunctionTip(content);
        dialog.setSingleButton(true);
        SpannableString spannableString = new SpannableString("知道了");
        // The colour span covers the whole button label, from 0 to its length.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xfff95a08);
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        dialog.setLeftText(spannableString);
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap handler also finishes directly, so the activity closes even if the
                // dismiss callback does not fire.
                dialog.dismiss();
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog_float_activity");
    }
}
