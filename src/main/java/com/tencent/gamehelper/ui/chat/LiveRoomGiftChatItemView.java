/*
 * Shows one live-room gift message as a chat row: emoji-parsed text in a gift-styled bubble next
 * to a compact avatar. initView caches the child views, whitens the name and description text, and
 * shrinks the avatar and badges to the same dp sizes as the distance row. bindView fills the row
 * from itemData.msgInfo. It maps the send status to a spinner, an error mark, or a dialog whose
 * confirm button passes a failed type-0 message to ChatMsgHelper.handleGiftMsg.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

public class LiveRoomGiftChatItemView extends ChatItemView {
    private CircleImageView avatarView;
    private TextView contentView;
    private ProgressBar loadingView;
    private ImageView errorView;

    public LiveRoomGiftChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_liveroom_chat_view;
    }

    @Override
    protected void initView() {
        findViews();
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        avatarView.setBorderWidth(0);
        ImageView avatarBorder = (ImageView) findViewById(R.id.avatar_border);
        ImageView sexState = (ImageView) findViewById(R.id.sex_state);
        ImageView relationType = (ImageView) findViewById(R.id.avatar_relationType);
        ImageView teamType = (ImageView) findViewById(R.id.avatar_teamType);
        contentView = (TextView) findViewById(R.id.chat_text);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        loadingView = (ProgressBar) findViewById(R.id.loading);
        errorView = (ImageView) findViewById(R.id.error);
        nickNameGroup.setNickNameSize(12.6f);
        roleDescGroup.setRoleDescViewSize(10);
        nickNameGroup.setNicknameColor(Color.WHITE);
        roleDescGroup.setRoleDescColor(Color.WHITE);

        // Any exception during resizing is swallowed, leaving the views not yet resized at their
        // layout-file sizes.
        try {
            avatarView.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            avatarView.getLayoutParams().height = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            avatarBorder.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            avatarBorder.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            sexState.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 9);
            sexState.getLayoutParams().height = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 9);
            // Fractional pixel values are truncated by the (int) cast, so 25.5 becomes 25.
            relationType.getLayoutParams().width = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 12.75f);
            relationType.getLayoutParams().height = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 9.75f);
            teamType.getLayoutParams().width = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 12.75f);
            teamType.getLayoutParams().height = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 9.75f);
        }catch (Exception e){

        }
    }

    @Override
    protected void bindView() {
        // With no message the method returns before touching any view, so the row keeps its
        // earlier content.
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }
        final MsgInfo msgInfo = itemData.msgInfo;
        RoleInfo senderInfo = RoleInfo.fromMsgInfo(msgInfo);

        bindAvatarGroup(senderInfo, avatarGroup);

        // 23 dp in pixels, used as both the width and the height of each emoji image EmojiParser
        // inserts.
        int size = DisplayUtils.dipToPx(getContext(), 23);
        // Concatenating with an empty string turns f_content into a String, so a null content is
        // shown as the text null.
        CharSequence chatContent = EmojiParser.parse("" + msgInfo.f_content, msgInfo.f_emojiLinks, size, size);
        contentView.setText(chatContent);
        // The tag lets longClickListener, which receives only the view, find the message.
        contentView.setTag(msgInfo);
        contentView.setOnLongClickListener(longClickListener);
        // Rank 5 is bound as a stranger; any other rank is bound as a member, with the nickname
        // forced back to white afterwards.
        if (msgInfo.f_fromRoleRank == 5) {
            bindStranger(msgInfo);
        } else {
            bindMember(msgInfo);
            nickNameGroup.setNicknameColor(Color.WHITE);
        }

        // Set on every bind: the gift bubble and a fully opaque ARGB text colour 0xFFF9DB0F.
        contentView.setBackgroundResource(R.drawable.liveroom_liwumsg_content_bg);
        contentView.setTextColor(0xFFF9DB0F);

        // Drops any resend listener from an earlier bind; status 0 hides both marks, 1 shows only
        // the spinner, and 2 shows only the error mark and makes the row tappable.
        setOnClickListener(null);
        if (msgInfo.f_status == 0) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        } else if (msgInfo.f_status == 1) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else if (msgInfo.f_status == 2) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CustomDialogFragment dialog = new CustomDialogFragment();
                    dialog.setTitleLayoutVisibility(View.GONE);
                    dialog.setRightText("重新发送");
                    dialog.setRightTextColor(R.color.r_btn_orange_orange);
                    dialog.setFunctionTip("是否重新发送该消息？");
                    dialog.setRightClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the dialog first; only message type 0 is passed on to
                            // handleGiftMsg, and any other type just closes it. The message is the
                            // one captured at bind time.
                            dialog.dismiss();
                            if (msgInfo.f_msgType == 0) {
                                ChatMsgHelper.handleGiftMsg(msgInfo);
                            }
                        }
                    });
                    // The dialog needs a FragmentActivity's fragment manager; if the view is not
                    // in one, the tap shows nothing.
                    Activity activity = ViewUtils.getActivity(v);
                    if (activity != null && activity instanceof FragmentActivity) {
                        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "send_text_again");
                    }
                }
            });
        }
    }
}
