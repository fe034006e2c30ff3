/*
 * Chat row that shows a group tip as plain text: bindView copies the message content into the
 * TextView found in initView, and changes nothing when no item or message is bound.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.MsgInfo;

public class SelfGroupTipChatItemView extends ChatItemView {
    private TextView messageView;

    public SelfGroupTipChatItemView(Context context) {
        super(context);
    }

    @Override
    protected void bindView() {
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }
        MsgInfo msgInfo = itemData.msgInfo;
        //所有类型都走default分支
        switch (msgInfo.f_type) {
            default:
                messageView.setText(msgInfo.f_content);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tip_msg;
    }

    @Override
    protected void initView() {
        messageView = (TextView) findViewById(R.id.message);
        // Long tips are shortened in the middle, so both the start and the end stay visible.
        messageView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }
}
