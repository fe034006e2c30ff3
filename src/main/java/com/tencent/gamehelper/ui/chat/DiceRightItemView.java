/*
 * Renders the user's own dice message in a chat list. initView looks up the dice image, progress
 * bar, error icon and info frame, and bindView then fills them from itemData.msgInfo. bindView
 * sets the indicators from f_status, adds a tap-to-resend dialog when the status is 2, and chooses
 * how sender info is bound from the message type, group id and rank. It then hands the image to
 * DiceLeftItemView's static drawing helper.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.view.CustomDialogFragment;

public class DiceRightItemView extends ChatItemView {

    private ImageView diceImage;
    private ProgressBar loadingBar;
    private ImageView errorIcon;
    /**
     * Context from the constructor; the resend dialog casts it to FragmentActivity, so this view
     * must be created with one.
     */
    private Context activityContext;

    public DiceRightItemView(Context context) {
        super(context);
        activityContext = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_dice_right_view;
    }

    @Override
    protected void initView() {
        findViews();
        diceImage = (ImageView) findViewById(R.id.chat_dice);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        errorIcon = (ImageView) findViewById(R.id.error);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        setCopyInfoListener(diceImage);
    }

    @Override
    protected void bindView() {
        // Without a message nothing is updated, and the view keeps whatever an earlier bind set.
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }
        final MsgInfo msgInfo = itemData.msgInfo;
        RoleInfo roleInfo = RoleInfo.fromMsgInfo(msgInfo);
        bindAvatarGroup(roleInfo, avatarGroup);
        diceImage.setTag(msgInfo);
        diceImage.setOnLongClickListener(longClickListener);
        // Removes a whole-item click listener left by an earlier bind, so only a status of 2 ends
        // with one set.
        setOnClickListener(null);
        // Statuses other than 0, 1 and 2 match no case and leave the bar and icon as they were.
        switch (msgInfo.f_status) {
            case 0:
                loadingBar.setVisibility(View.INVISIBLE);
                errorIcon.setVisibility(View.INVISIBLE);
                break;
            case 1:
                loadingBar.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.INVISIBLE);
                break;
            case 2:
                loadingBar.setVisibility(View.INVISIBLE);
                errorIcon.setVisibility(View.VISIBLE);
                // 重新发送事件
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
                                dialog.dismiss();
                                // Uses the msgInfo captured at bind time, so the message resent is
                                // the one the dialog was opened for; types outside 0, 1, 3, 4, 5 do nothing.
                                if (msgInfo.f_msgType == 0 || msgInfo.f_msgType == 1
                                        || msgInfo.f_msgType == 4 || msgInfo.f_msgType == 5) {
                                    ChatMsgHelper.resendFailedMsg(msgInfo);
                                } else if (msgInfo.f_msgType == 3) {
                                    ChatMsgHelper.resendOfficialMsg(msgInfo);
                                }
                            }
                        });
                        dialog.show(((FragmentActivity) activityContext).getSupportFragmentManager(), "send_text_again");
                    }
                });
                break;
        }

        // With a nonzero group id only type 0 is bound, so types 1, 4 and 5 in a group get no bind
        // call here. Example: type 0, group 7, rank 5 goes to bindStranger.
        if (msgInfo.f_msgType == 0 || msgInfo.f_msgType == 1
                || msgInfo.f_msgType == 4 || msgInfo.f_msgType == 5) {
            if (msgInfo.f_groupId == 0) {
                bindCommon(msgInfo);
            } else if (msgInfo.f_msgType == 0) {
                if (msgInfo.f_fromRoleRank == 5) {
                    bindStranger(msgInfo);
                } else {
                    bindMember(msgInfo);
                }
            }
        } else {
            // Other types hide the info frame and zero the image margins; the cast needs the
            // image's parent to be a LinearLayout.
            contentLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) diceImage.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            diceImage.setLayoutParams(layoutParams);
        }
        // Drawing runs last, after every status and layout change above.
        DiceLeftItemView.showDiceImage(activityContext, msgInfo, diceImage);
    }

}
