/*
 * Shows a tip line. bindView first adjusts padding, height, background and margin when viewType is
 * 2, then sets the text from the message content with emoji links expanded at 15dp. messageView
 * comes from initView, and the text step is skipped while it is null.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.DisplayUtils;

public class TipChatItemView extends ChatItemView {

    private TextView messageView;

    public TipChatItemView(Context context) {
        super(context);
    }

    @Override
    protected void bindView() {
        if (itemData != null) {
            // Only viewType 2 changes the layout: 6dp horizontal frame padding, a 6.66dp bottom
            // view, and on the message a background, a 10dp top margin and 5dp padding. Other
            // types leave these values as they are.
            if (itemData.viewType == 2) {
                View frameView = findViewById(R.id.frame);
                frameView.setPadding(DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 6), 0,
                        DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 6), 0);

                View bottomView = findViewById(R.id.bottomlayout);
                if (bottomView != null && bottomView.getLayoutParams() != null) {
                    ViewGroup.LayoutParams params = bottomView.getLayoutParams();
                    // The float result is cast to int, so any fractional pixel is dropped.
                    params.height = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 6.66f);
                    bottomView.setLayoutParams(params);
                }

                // The top margin is set only when the params are LinearLayout params, the type
                // that has topMargin.
                if (messageView != null && messageView.getLayoutParams() != null
                        && messageView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    messageView.setBackgroundResource(R.drawable.liveroom_tip_msg_shape);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageView.getLayoutParams();
                    params.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 10);
                    messageView.setLayoutParams(params);
                    int padding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 5);
                    messageView.setPadding(padding, padding, padding, padding);
                }
            }
        }

        if (messageView != null && itemData != null && itemData.msgInfo != null) {
            MsgInfo info = itemData.msgInfo;
            int size = DisplayUtils.dipToPx(getContext(), 15);
            // Concatenating with an empty string keeps the content argument non-null.
            CharSequence msgContent = EmojiParser.parse(info.f_content + "", info.f_emojiLinks, size, size);
            messageView.setText(msgContent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tip_msg;
    }

    @Override
    protected void initView() {
        messageView = (TextView) findViewById(R.id.message);
    }
}
