/*
 * Chat row for an incoming text message. It binds the avatar, renders the text with 23dp emoji,
 * and picks the name block from the message type, group and sender rank. When the message carries
 * a positive f_btGroupId, it also shows a clickable tail. Every bind resets the tail first, since
 * the row can be reused for another message.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

public class TextLeftChatItemView extends ChatItemView {
    private TextView messageText;
    private View tailFrame;
    private ImageView tailIcon;
    private TextView tailText;

    public TextLeftChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_text_left_view;
    }

    @Override
    protected void bindView() {
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }

        // Reset before binding so a reused row does not keep the previous message's tail or its
        // click handler.
        tailFrame.setVisibility(View.GONE);
        tailFrame.setOnClickListener(null);
        MsgInfo infoItem = itemData.msgInfo;

        //绑定头像
        bindAvatarGroup(RoleInfo.fromMsgInfo(infoItem), avatarGroup);
        //显示文字
        final int dipToPx = DisplayUtils.dipToPx(getContext(), 23);
        CharSequence text = EmojiParser.parse("" + infoItem.f_content, infoItem.f_emojiLinks, dipToPx, dipToPx);
        messageText.setText(text);

        // The tag carries the message to longClickListener, which is shared across rows.
        messageText.setTag(infoItem);
        messageText.setOnLongClickListener(longClickListener);

        // Skinned background; the rank 5 branch below replaces it with the official background.
        SkinThemeManager.getInstance().addSkinAttr(messageText,new int[]{131}, SkinSupportType.Background);
        // Types 0, 1, 4 and 5 keep the name area. One-to-one messages (f_groupId 0) use
        // bindCommon. In a group only type 0 binds a name: rank 5 senders are shown as strangers,
        // and everyone else as a member in chat_name_color. Every other type hides contentLayout
        // and drops the text's margins.
        if (infoItem.f_msgType == 0 || infoItem.f_msgType == 1 || infoItem.f_msgType == 4 || infoItem.f_msgType == 5) {
            if (0 == infoItem.f_groupId) {
                // 两个人之间的信息
                bindCommon(infoItem);
            } else {
                if (infoItem.f_msgType == 0) {
                    if (infoItem.f_fromRoleRank == 5) {
                        bindStranger(infoItem);
                        messageText.setBackgroundResource(R.drawable.officially_message_bg);
                    } else {
                        bindMember(infoItem);
                        nickNameGroup.setNicknameColor(getResources().getColor(R.color.chat_name_color));
                    }
                }
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageText.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            messageText.setLayoutParams(layoutParams);
        }
        // The tail is skipped only when roleFriendShip has f_type 13. Otherwise a positive
        // f_btGroupId shows it and stores that id as the tag that clickListener reads.
        if (roleFriendShip == null || roleFriendShip.f_type != 13) {
            // 消息带有开黑群时显示招募标记
            if (itemData.msgInfo.f_btGroupId > 0) {
                tailFrame.setVisibility(View.VISIBLE);
                tailIcon.setImageResource(R.drawable.btn_black_pressed);
                tailText.setText("开黑招募中");
                tailFrame.setTag(itemData.msgInfo.f_btGroupId);
                tailFrame.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    protected void initView() {
        findViews();
        messageText = (TextView) findViewById(R.id.chat_text);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        tailFrame = findViewById(R.id.tail_frame);
        tailIcon = (ImageView) findViewById(R.id.tail_icon);
        tailText = (TextView) findViewById(R.id.tail_text);
        setCopyInfoListener(messageText);
    }

}
