/*
 * Chat row for an outgoing text message. It is laid out like the incoming row but also shows send
 * state: a spinner while sending, and an error icon plus a tap-to-resend dialog when sending
 * failed. On each bind, bindView resets the tail, the text color and the row click listener. It
 * then applies the send status, the name block chosen from type, group and rank, and finally the
 * tail. The constructor's context is kept for showing the dialog and must be a FragmentActivity.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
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
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

public class TextRightChatItemView extends ChatItemView {
    private TextView chatText;
    private View tailFrame;
    private ImageView tailIcon;
    private TextView tailText;
    private ProgressBar loadingView;
    private ImageView errorIcon;
    /**
     * Kept from the constructor to reach the dialog's FragmentManager. The cast at tap time fails
     * if this is not a FragmentActivity.
     */
    private Context activityContext;

    public TextRightChatItemView(Context context) {
        super(context);
        activityContext = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_text_right_view;
    }

    @Override
    protected void bindView() {
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }

        tailFrame.setVisibility(View.GONE);
        tailFrame.setOnClickListener(null);
        MsgInfo infoItem = itemData.msgInfo;

        //绑定头像
        bindAvatarGroup(RoleInfo.fromMsgInfo(infoItem), avatarGroup);
        //显示文字
        int dipToPx = DisplayUtils.dipToPx(getContext(), 23);
        CharSequence text = EmojiParser.parse("" + infoItem.f_content, infoItem.f_emojiLinks, dipToPx, dipToPx);
        chatText.setText(text);
        chatText.setTag(infoItem);
        chatText.setOnLongClickListener(longClickListener);
        SkinThemeManager.getInstance().addSkinAttr(chatText, new int[]{132}, SkinSupportType.Background);
        // The text color is reset on every bind because the rank 5 branch below switches it to
        // near-black, and a reused row would otherwise keep that color.
        chatText.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c1));

        // Cleared on every bind so that only rows whose message failed to send respond to a tap.
        setOnClickListener(null);
        switch (infoItem.f_status) {
            case 0: {
                //发送成功
                loadingView.setVisibility(View.INVISIBLE);
                errorIcon.setVisibility(View.INVISIBLE);
                break;
            }
            case 1: {
                //发送中
                loadingView.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.INVISIBLE);
            }
            break;
            case 2: {
                //发送失败,显示重发的对话框
                loadingView.setVisibility(View.INVISIBLE);
                errorIcon.setVisibility(View.VISIBLE);
                // The whole row, not just the error icon, opens the resend dialog.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CustomDialogFragment dialog = new CustomDialogFragment();
                        dialog.setTitleLayoutVisibility(View.GONE);
                        dialog.setRightText("重新发送");
                        dialog.setRightTextColor(R.color.r_btn_orange_orange);
                        dialog.setFunctionTip("是否重新发送该消息？");
                        dialog.setRightClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // After dismissing, the message is resent by type: types 0, 1, 4
                                // and 5 use the failed-message resend, and type 3 uses the
                                // official resend. Any other type is dismissed without a resend.
                                dialog.dismiss();
                                // Acts on the message the row was bound to, even if the row was
                                // rebound before the dialog is confirmed.
                                if (infoItem.f_msgType == 0 || infoItem.f_msgType == 1
                                        || infoItem.f_msgType == 4 || infoItem.f_msgType == 5) {
                                    ChatMsgHelper.resendFailedMsg(infoItem);
                                } else if (infoItem.f_msgType == 3) {
                                    ChatMsgHelper.resendOfficialMsg(infoItem);
                                }
                            }
                        });
                        // The tag names this dialog in the fragment manager.
                        dialog.show(((FragmentActivity) activityContext).getSupportFragmentManager(), "send_text_again");
                    }
                });
            }
            break;

        }

        // Same name-block choice as the incoming row. Here rank 5 senders get the official
        // right-side background and a fixed near-black text color.
        if (infoItem.f_msgType == 0 || infoItem.f_msgType == 1 || infoItem.f_msgType == 4 || infoItem.f_msgType == 5) {
            if (0 == infoItem.f_groupId) {
                // 两个人之间的信息
                bindCommon(infoItem);
            } else {
                if (infoItem.f_msgType == 0) {
                    if (infoItem.f_fromRoleRank == 5) {
                        bindStranger(infoItem);
                        chatText.setBackgroundResource(R.drawable.officially_message_bg_right);
                        chatText.setTextColor(0xFF020202);
                    } else {
                        bindMember(infoItem);
                    }
                }
            }
        } else {
            // Other message types hide contentLayout and zero the text margins.
            contentLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chatText.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            chatText.setLayoutParams(layoutParams);
        }
        // As in the incoming row, the tail is skipped only when roleFriendShip has f_type 13, and
        // it needs a positive f_btGroupId, which clickListener reads from the tag.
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
        chatText = (TextView) findViewById(R.id.chat_text);
        loadingView = (ProgressBar) findViewById(R.id.loading);
        errorIcon = (ImageView) findViewById(R.id.error);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        tailFrame = findViewById(R.id.tail_frame);
        tailIcon = (ImageView) findViewById(R.id.tail_icon);
        tailText = (TextView) findViewById(R.id.tail_text);
        setCopyInfoListener(chatText);
    }
}
