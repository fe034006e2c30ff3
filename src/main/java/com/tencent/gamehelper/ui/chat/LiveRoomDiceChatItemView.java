/*
 * Renders one dice message row in the live-room chat. It binds the sender's avatar and name, shows
 * the sending state from msgInfo.f_status, offers a resend dialog for failed messages, and draws
 * the dice image through DiceLeftItemView. initView runs once to size the avatar and badge views
 * for this compact row and set white name and description text. bindView then fills those views
 * for each message.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.CustomDialogFragment;

public class LiveRoomDiceChatItemView extends ChatItemView {
    private CircleImageView avatarView;
    private View diceFrame;
    private ImageView diceImage;
    private ProgressBar loadingBar;
    private ImageView errorIcon;
    /**
     * Kept for the dialog's FragmentActivity cast and for loading the dice image.
     */
    private Context itemContext;

    public LiveRoomDiceChatItemView(Context context) {
        super(context);
        this.itemContext = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.liveroom_chat_dice_view;
    }

    @Override
    protected void bindView() {
        // With no item or no message, bindView returns before touching any view.
        if (this.itemData == null) {
            return;
        }
        if (this.itemData.msgInfo == null) {
            return;
        }
        final MsgInfo msgInfo = this.itemData.msgInfo;
        RoleInfo info = RoleInfo.fromMsgInfo(msgInfo);
        bindAvatarGroup(info, this.avatarGroup);

        // The tag lets the shared longClickListener find the message this row shows.
        this.diceImage.setTag(msgInfo);
        this.diceImage.setOnLongClickListener(longClickListener);
        // Clears the row click so that a resend listener from an earlier failed bind does not stay
        // on a row whose status has changed.
        this.setOnClickListener(null);

        // Status 0 hides both indicators, 1 shows the spinner, and 2 shows the error icon and
        // makes the row clickable for resend. Any other value leaves visibility as the last bind
        // set it.
        switch (msgInfo.f_status) {
            case 0 :{
                this.loadingBar.setVisibility(View.INVISIBLE);
                this.errorIcon.setVisibility(View.INVISIBLE);
                break;
            }
            case 1: {
                this.loadingBar.setVisibility(View.VISIBLE);
                this.errorIcon.setVisibility(View.INVISIBLE);
                break;
            }
            case 2: {
                this.loadingBar.setVisibility(View.GONE);
                this.errorIcon.setVisibility(View.VISIBLE);
                this.setOnClickListener(new OnClickListener() {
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
                                dialog.dismiss();
                                // Types 0, 1, 4 and 5 go through resendFailedMsg, and type 3 goes
                                // through resendOfficialMsg. Any other type only closes the
                                // dialog.
                                if (msgInfo.f_msgType == 0 || msgInfo.f_msgType == 1 || msgInfo.f_msgType == 4
                                        || msgInfo.f_msgType == 5) {
                                    ChatMsgHelper.resendFailedMsg(msgInfo);
                                } else if (msgInfo.f_msgType == 3) {
                                    ChatMsgHelper.resendOfficialMsg(msgInfo);
                                }
                            }
                        });
                        // The cast requires the view's context to be a FragmentActivity.
                        dialog.show(((FragmentActivity)itemContext).getSupportFragmentManager(), "send_text_again");
                    }
                });
                break;
            }
        }

        // Rank 5 is bound as a stranger. Other ranks are bound as members, and the white name
        // color is applied again after bindMember.
        if (msgInfo.f_fromRoleRank == 5) {
            bindStranger(msgInfo);
        } else {
            bindMember(msgInfo);
            nickNameGroup.setNicknameColor(-1);
        }

        this.diceFrame.setBackgroundDrawable(null);
        // The frame background is cleared first, so only the dice image drawn into diceImage shows
        // in the bubble.
        DiceLeftItemView.showDiceImage(this.itemContext, msgInfo, diceImage);
    }

    @Override
    protected void initView() {
        findViews();
        avatarView = (CircleImageView)findViewById(R.id.avatar);
        avatarView.setBorderWidth(0);

        ImageView avatarBorder = (ImageView)findViewById(R.id.avatar_border);
        ImageView sexState = (ImageView)findViewById(R.id.sex_state);
        ImageView relationType = (ImageView)findViewById(R.id.avatar_relationType);
        ImageView teamType = (ImageView)findViewById(R.id.avatar_teamType);

        diceFrame = findViewById(R.id.dice_frame);
        diceImage = (ImageView)findViewById(R.id.chat_dice);
        loadingBar = (ProgressBar)findViewById(R.id.loading);
        errorIcon = (ImageView)findViewById(R.id.error);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);

        //姓名显示：白色 12.6sp
        nickNameGroup.setNickNameSize(12.6f);
        //认证显示：10sp
        roleDescGroup.setRoleDescViewSize(10f);
        nickNameGroup.setNicknameColor(-1);
        roleDescGroup.setRoleDescColor(-1);

        try {
            //大头像
            avatarView.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            avatarView.getLayoutParams().height = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            //大头像框
            avatarBorder.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            // With WRAP_CONTENT the border's height follows its image.
            avatarBorder.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            //gender 性别：9dp
            sexState.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 9);
            sexState.getLayoutParams().height = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 9);

            // The badge sizes are converted as floats and truncated to int pixels. For example, at
            // density 2, 12.75dp gives 25.5 and becomes 25, and 9.75dp gives 19.5 and becomes 19.
            relationType.getLayoutParams().width = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 12.75f);
            relationType.getLayoutParams().height = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 9.75f);
            teamType.getLayoutParams().width = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 12.75f);
            teamType.getLayoutParams().height = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 9.75f);
        } catch (Exception e) {
        }
    }

}
