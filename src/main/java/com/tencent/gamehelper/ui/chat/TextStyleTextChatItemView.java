/*
 * Renders a plain text chat line: the sender name as a colored span, then the message content with
 * emoji links expanded by EmojiParser, plus a failure icon when the status is 2. Each bind sets
 * the long-click listener and replaces the click listener. A click listener exists only for failed
 * messages, and it opens a CustomDialogFragment offering to resend. The resend call is picked by
 * f_msgType.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;

public class TextStyleTextChatItemView extends ChatItemView {

    private TextView nameView;//用户名
    private TextView contentView;//显示的内容

    public TextStyleTextChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.text_chat_layout;
    }

    @Override
    protected void initView() {
        nameView = (TextView) findViewById(R.id.rolename);
        contentView = (TextView) findViewById(R.id.content);
    }

    @Override
    protected void bindView() {
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }

        MsgInfo info = itemData.msgInfo;
        // Names over 16 characters keep the first 16 plus "...", and " : " is appended in every
        // case.
        String name = info.f_fromRoleName + "";
        if (name.length() > 16) {
            name = name.substring(0, 16) + "...";
        }

        name += " : ";
        // The name view's text is transparent, so only the colored span inside contentView shows
        // the name.
        nameView.setTextColor(Color.TRANSPARENT);
        nameView.setText(name);

        int nameColor;
        if (itemData.isFromSelf) {
            nameColor = 0xFFF95A08;
        } else {
            nameColor = 0xFF575757;
        }

        SpannableStringBuilder style = new SpannableStringBuilder(name);
        style.setSpan(new ForegroundColorSpan(nameColor), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int size = DisplayUtils.dipToPx(getContext(), 18);
        // Emojis are drawn at 18dp; parse may give null, in which case only the name is
        // shown.
        CharSequence msgContent = EmojiParser.parse(info.f_content + "", info.f_emojiLinks, size, size);
        if (msgContent != null) {
            style.append(msgContent);
        }

        int msgStatus = info.f_status;
        if (msgStatus == 2) {//发送失败，追加失败图标
            Drawable failStatus = getResources().getDrawable(R.drawable.msg_fail);
            // The failure icon here is 16dp square and is sized with the PushManager context
            // rather than the view's own.
            int h = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 16);
            failStatus.setBounds(0, 0, h, h);
            SpannableString failMsg = new SpannableString("图片");
            failMsg.setSpan(new ImageSpan(failStatus), 0, failMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.append(failMsg);
        }

        contentView.setText(style);
        contentView.setTag(info);

        contentView.setOnLongClickListener(longClickListener);

        // Only failed messages get a click listener here; a reused view has any earlier one
        // cleared.
        if (info.f_status == 2) {//发送失败的消息，点击后提示是否重新发送
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on each tap, and its right button both dismisses it
                    // and starts the resend.
                    final CustomDialogFragment dialog = new CustomDialogFragment();
                    dialog.setTitleLayoutVisibility(View.GONE);
                    dialog.setRightText("重新发送");
                    dialog.setRightTextColor(R.color.r_btn_orange_orange);
                    dialog.setFunctionTip("是否重新发送该消息？");
                    dialog.setRightClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Types 0, 1, 4 and 5 go through resendFailedMsg and type 3 goes
                            // through resendOfficialMsg; any other type only closes the dialog.
                            if (info.f_msgType == 0
                                    || info.f_msgType == 1
                                    || info.f_msgType == 4
                                    || info.f_msgType == 5) {
                                ChatMsgHelper.resendFailedMsg(info);
                            } else if (info.f_msgType == 3) {
                                ChatMsgHelper.resendOfficialMsg(info);
                            }
                        }
                    });
                    Activity activity = ViewUtils.getActivity(v);
                    // The dialog needs a support FragmentManager, so it is shown only when the
                    // host activity is a FragmentActivity; otherwise the tap does nothing.
                    if (activity != null && activity instanceof FragmentActivity) {
                        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                        dialog.show(fm, "send_text_again");
                    }
                }
            });
        } else {
            contentView.setOnClickListener(null);
        }
    }
}
