/*
 * Shows a left-side chat item whose body is a GIF from the app's own drawables, named by the
 * message's emoji link, with the sender's avatar and, for some message types, name details.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.view.GifView;

public class LocalImgLeftItemView extends ChatItemView {
    private GifView gifView;
    private Context context;
    public LocalImgLeftItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_left_local_img_view;
    }

    @Override
    protected void bindView() {
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }
        MsgInfo msg = itemData.msgInfo;
        EmojiLink emojiInfo = ChatUtil.parseEmojiLink(msg);
        if (emojiInfo != null) {
            // The drawable is looked up by the name in emojiInfo.data. A result of 0 means no such
            // drawable, so the GIF and its long-click handler are not set.
            int resId = getResources().getIdentifier(emojiInfo.data, "drawable", context.getPackageName());
            if (resId != 0) {
                gifView.setGifResource(resId);
                gifView.setTag(msg);
                gifView.setOnLongClickListener(longClickListener);
            }
        }
        bindAvatarGroup(RoleInfo.fromMsgInfo(msg), avatarGroup);
        // For types 0, 1, 4 and 5, a groupId of 0 uses bindCommon. In a group, only type 0 binds
        // stranger or member details; types 1, 4 and 5 bind nothing more.
        if (msg.f_msgType == 0 || msg.f_msgType == 1 || msg.f_msgType == 4 || msg.f_msgType == 5) {
            if (msg.f_groupId == 0) {
                bindCommon(msg);
            } else if (msg.f_msgType == 0) {
                // Rank 5 is bound as a stranger; any other rank is bound as a member with the chat
                // name colour.
                if (msg.f_fromRoleRank == 5) {
                    bindStranger(msg);
                } else {
                    bindMember(msg);
                    nickNameGroup.setNicknameColor(getResources().getColor(R.color.chat_name_color));
                }
            }
        } else {
            // Any other type hides the info frame and removes the GIF's margins, so the GIF sits
            // flush.
            contentLayout.setVisibility(GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gifView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            gifView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void initView() {
        findViews();
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        gifView = (GifView)findViewById(R.id.chat_gif_left);
    }
}
