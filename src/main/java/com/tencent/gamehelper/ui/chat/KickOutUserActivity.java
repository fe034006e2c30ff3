/*
 * Shows a dialog telling the user they were removed from a room, giving the reason from the
 * "punish_reason" extra. The activity hides its action bar and sets no content view of its own.
 * Cancelling or dismissing the dialog finishes the activity. The right button instead opens
 * AppealActivity with the same "GROUP_ID" value this activity received, and then finishes.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.tencent.gamehelper.TranslucentBaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.feedback.AppealActivity;
import com.tencent.gamehelper.view.CustomDialogFragment;

public class KickOutUserActivity extends TranslucentBaseActivity {
    /**
     * Read from the launching intent and defaulting to 0 when the extra is absent; it is forwarded
     * unchanged to the appeal screen.
     */
    private long groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();


        // When the extra is missing this is null, and the string concatenation in the tip then
        // shows the text "null" inside the brackets.
        String punishReason = getIntent().getStringExtra("punish_reason");
        groupId = getIntent().getLongExtra("GROUP_ID", 0);
        final CustomDialogFragment dialog = new CustomDialogFragment();
        // Both callbacks finish the activity, so a dialog that goes away by any route never leaves
        // the empty activity behind.
        dialog.setDismissCallback(new CustomDialogFragment.DismissCallback() {
            @Override
            public void onDismissed() {
                KickOutUserActivity.this.finish();
            }

            @Override
            public void onCancelled() {
                KickOutUserActivity.this.finish();
            }
        });
        dialog.setTitleLayoutVisibility(View.GONE);
        dialog.setFunctionTip("您因【" + punishReason + "】已被管理员踢出房间。什么！无故被踢？我要申述！");
        dialog.setLeftText("取消");
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                KickOutUserActivity.this.finish();
            }
        });
        SpannableString ss = new SpannableString("去申述");
        // The span covers the whole label, from index 0 to its length, so the entire "appeal" text
        // gets the fixed colour.
        ss.setSpan(new ForegroundColorSpan(0xFFF95A08), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        dialog.setRightText(ss);
        dialog.setRightTextColor(R.color.r_btn_black_orange);
        // Dismisses first, then starts the appeal screen carrying the group id, then finishes this
        // activity.
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent appealIntent = new Intent(KickOutUserActivity.this, AppealActivity.class);
                appealIntent.putExtra("GROUP_ID", groupId);
                startActivity(appealIntent);
                KickOutUserActivity.this.finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "appeal_dialog");
    }
}
