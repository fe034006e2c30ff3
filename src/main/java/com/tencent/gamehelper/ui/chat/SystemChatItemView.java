/*
 * Chat row for system messages that shows the sender name in brackets, in a theme color, followed
 * by the message text with emoji. bindView first restyles the layout for live-room chats (chatType
 * 2), then fills the text. The text step returns early when the TextView, the item or the message
 * is missing.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.skin.SkinThemeManager;

/**
 * 系统类型消息的ItemView类，用于显示系统消息
 */
public class SystemChatItemView extends ChatItemView {
    private TextView messageView;

    public SystemChatItemView(Context context) {
        super(context);
    }

    @Override
    protected void bindView() {
        if (null != itemData) {
            // Sizes are converted from dp with the push manager's context. The bottom spacer gets
            // a 6.66dp height, and the message gets the system-message background, a 3dp top
            // margin, 6dp side margins and 5dp padding.
            if (itemData.chatType == 2) {
                //直播间里面的系统消息
                View layout = findViewById(R.id.bottomlayout);
                if (layout != null && layout.getLayoutParams() != null) {
                    ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                    layoutParams.height = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 6.66f);
                    layout.setLayoutParams(layoutParams);
                }
                // The margin cast is done only when the params really are
                // LinearLayout.LayoutParams.
                if (messageView != null && messageView.getLayoutParams() != null && messageView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    messageView.setBackgroundResource(R.drawable.liveroom_system_msg_shape);
                    LinearLayout.LayoutParams messaveLayoutParams = (LinearLayout.LayoutParams) messageView.getLayoutParams();
                    messaveLayoutParams.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 3);
                    messaveLayoutParams.leftMargin = messaveLayoutParams.rightMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 6);
                    messageView.setLayoutParams(messaveLayoutParams);
                    int padding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 5);
                    messageView.setPadding(padding, padding, padding, padding);
                }
            }
        }
        // The live-room restyling above runs even when there is no message to show.
        if (messageView == null || itemData == null || itemData.msgInfo == null) {
            return;
        }

        MsgInfo info = itemData.msgInfo;
        // For sender name "Sys" and content "hi" the text becomes 【Sys】hi, with only the five
        // bracketed characters colored. A null name shows as 【null】.
        String nickNameText = "【" + info.f_fromRoleName + "】";
        // Concatenation turns a null content into the text "null".
        String infoText = "" + info.f_content;
        SpannableStringBuilder builder = new SpannableStringBuilder(nickNameText);
        int color = SkinThemeManager.getInstance().getThemeColor(PushManager.getInstance().getContext(), 3);
        builder.setSpan(new ForegroundColorSpan(color), 0, nickNameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Emoji are drawn as 15dp squares.
        final int dipToPx = DisplayUtils.dipToPx(getContext(), 15);
        builder.append(EmojiParser.parse(infoText, info.f_emojiLinks, dipToPx, dipToPx));
        messageView.setText(builder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_system_view;
    }

    @Override
    protected void initView() {
        messageView = (TextView) findViewById(R.id.message);
    }
}
