/*
 * Shows a live-room text message with parsed emoji, the sender's avatar, and a colour scheme that
 * depends on the sender's rank and on whether the message is the user's own. The send status
 * drives a spinner and an error icon. For a failed message, tapping the item opens a dialog that
 * resends it.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.CustomDialogFragment;

/**
 * 直播房间的文字聊天消息项
 */
public class LiveRoomTextChatItemView extends ChatItemView {
    private ProgressBar loadingView;
    private ImageView errorView;
    private TextView textView;
    private CircleImageView avatarView;

    public LiveRoomTextChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_liveroom_chat_view;
    }

    @Override
    protected void bindView() {
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }
        final MsgInfo msg = itemData.msgInfo;
        bindAvatarGroup(RoleInfo.fromMsgInfo(msg), avatarGroup);
        int textSize = DisplayUtils.dipToPx(getContext(), 15);
        // Emoji are drawn at 15dp square, the same size in both directions.
        CharSequence content = EmojiParser.parse(msg.f_content + "", msg.f_emojiLinks, textSize, textSize);
        textView.setText(content);

        // The long-click handler gets the message from the text view's tag.
        textView.setTag(msg);
        textView.setOnLongClickListener(longClickListener);

        // Rank 5 uses the official background and dark text; every other rank is bound as a member
        // with a white nickname.
        if (msg.f_fromRoleRank == 5) {
            bindStranger(msg);
            textView.setTextColor(0xff0e0e0e);
            textView.setBackgroundResource(R.drawable.liveroom_official_msg_content_bg);

        }
        else {
            bindMember(msg);
            nickNameGroup.setNicknameColor(-1);
            // When itemData.isFromSelf is true, white text on the mymsg background; otherwise near-black on
            // the default background.
            if (itemData.isFromSelf) {
                textView.setTextColor(0xffffffff);
                textView.setBackgroundResource(R.drawable.liveroom_mymsg_content_bg);
            }
            else {
                textView.setTextColor(0xff0e0e0e);
                textView.setBackgroundResource(R.drawable.liveroom_msg_content_bg);
            }
        }

        // Clears any click listener left by an earlier bind of this view, so only a status-2
        // message ends up tappable.
        setOnClickListener(null);
        // Status 0 hides both indicators, 1 shows the spinner, and 2 shows the error icon. Any
        // other value leaves the indicators as the previous bind set them.
        if (msg.f_status == 0) {
            loadingView.setVisibility(GONE);
            errorView.setVisibility(GONE);
        } else if (msg.f_status == 1) {
            loadingView.setVisibility(VISIBLE);
            errorView.setVisibility(GONE);
        } else if (msg.f_status == 2) {
            loadingView.setVisibility(GONE);
            errorView.setVisibility(VISIBLE);

            // The whole item, not just the error icon, opens the resend prompt.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CustomDialogFragment dialog = new CustomDialogFragment();
                    dialog.setTitleLayoutVisibility(GONE);
                    dialog.setRightText("重新发送");
                    dialog.setRightTextColor(R.color.r_btn_orange_orange);
                    dialog.setFunctionTip("是否重新发送该消息？");
                    dialog.setRightClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The dialog closes on confirm, but only message type 0 is actually
                            // resent.
                            if (msg.f_msgType == 0) {
                                ChatMsgHelper.resendFailedMsg(msg);
                            }
                        }
                    });
                    Activity activity = ViewUtils.getActivity(v);
                    // The dialog needs a support FragmentManager; from any other activity the tap
                    // does nothing.
                    if (activity != null && activity instanceof FragmentActivity) {
                        dialog.show(((FragmentActivity)activity).getSupportFragmentManager(), "send_text_again");
                    }
                }
            });
        }
    }

    @Override
    protected void initView() {
        // findViews runs before the lookups and before the name groups are styled.
        findViews();
        avatarView = (CircleImageView)findViewById(R.id.avatar);
        avatarView.setBorderWidth(0);
        ImageView avatarBorder = (ImageView)findViewById(R.id.avatar_border);
        ImageView sex = (ImageView)findViewById(R.id.sex_state);
        ImageView avatarRelationType = (ImageView)findViewById(R.id.avatar_relationType);
        ImageView avatarTeamType = (ImageView)findViewById(R.id.avatar_teamType);
        textView = (TextView) findViewById(R.id.chat_text);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        loadingView = (ProgressBar) findViewById(R.id.loading);
        errorView = (ImageView) findViewById(R.id.error);

        nickNameGroup.setNickNameSize(12.6f);
        roleDescGroup.setRoleDescViewSize(10.0f);
        nickNameGroup.setNicknameColor(-1);
        roleDescGroup.setRoleDescColor(-1);

        // Fixed avatar sizes in dp. An exception partway through leaves the later views at their
        // layout sizes.
        try {
            avatarView.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            avatarView.getLayoutParams().height = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            avatarBorder.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            avatarBorder.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            sex.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 9);
            sex.getLayoutParams().height = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 9);
            avatarRelationType.getLayoutParams().width = (int)DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 12.75f);
            avatarRelationType.getLayoutParams().height = (int)DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 9.75f);
            avatarTeamType.getLayoutParams().width = (int)DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 12.75f);
            avatarTeamType.getLayoutParams().height = (int)DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 9.75f);
        } catch (Exception e) {
        }
    }
}
