/*
 * Shows the user's own location-sharing message, adding send-status handling to the tap-to-open
 * behaviour of the received-message view. bindView binds avatar and info from itemData.msgInfo,
 * tags the icon with the message and, from f_status, shows a progress bar or an error icon. Only a
 * status of 0 leaves the icon clickable. When the status is 2, tapping the whole item opens an
 * AlertDialog whose red positive button resends the message through ChatMsgHelper. The icon's
 * listener re-checks the status and asks for location permission before opening the distance chat.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.distance.ChatDistanceActivity;
import com.tencent.gamehelper.utils.ViewUtils;

public class DistanceRightChatItemView extends ChatItemView {

    private ImageView contentIcon;
    private ProgressBar loadingBar;
    private ImageView errorIcon;

    public DistanceRightChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.distance_chatlayout_right;
    }

    @Override
    protected void initView() {
        findViews();
        contentIcon = (ImageView) this.findViewById(R.id.content_icon_text);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        errorIcon = (ImageView) findViewById(R.id.error);
        this.contentLayout = (LinearLayout) this.findViewById(R.id.info_frame);
    }

    @Override
    protected void bindView() {
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }

        MsgInfo msgInfo = itemData.msgInfo;
        RoleInfo roleInfo = RoleInfo.fromMsgInfo(msgInfo);
        bindAvatarGroup(roleInfo, this.avatarGroup);

        this.contentIcon.setTag(msgInfo);
        this.contentIcon.setOnLongClickListener(this.longClickListener);
        // Attached first and removed just below when the status is not 0, so a message that is
        // loading or failed cannot open the distance chat.
        this.contentIcon.setOnClickListener(this.contentClickListener);

        if (msgInfo.f_status != 0) {
            this.contentIcon.setOnClickListener(null);
        }

        // Clears a resend listener from an earlier bind; only the status 2 case sets a new one.
        setOnClickListener(null);
        // Statuses other than 0, 1 and 2 match no case and leave the indicators as an earlier bind
        // left them.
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
                        Spannable spannable = new SpannableString("重新发送");
                        // Colours all four characters of the button text opaque red (ARGB
                        // 0xffff0000); the span end of 4 equals the text length.
                        spannable.setSpan(new ForegroundColorSpan(0xffff0000), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The dialog needs an activity; if none is found from the view, the tap
                        // does nothing.
                        final Activity activity = ViewUtils.getActivity(v);
                        if (activity != null) {
                            new AlertDialog.Builder(activity)
                                    .setMessage("是否重新发送该消息？")
                                    .setPositiveButton(spannable, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Unlike the dice view, the resend always goes through
                                            // resendFailedMsg, whatever the message type.
                                            ChatMsgHelper.resendFailedMsg(msgInfo);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        }

                    }
                });
                break;
        }

        // With a nonzero group id only type 0 is bound, by bindStranger for rank 5 and bindMember
        // otherwise; types 1, 4 and 5 in a group get no bind call.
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
            this.contentLayout.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Activity activity = ViewUtils.getActivity(v);
            if (v == null || v.getTag() == null || !(v.getTag() instanceof MsgInfo)
                    || activity == null || !(activity instanceof BaseActivity)) {
                return;
            }
            final MsgInfo msgInfo = (MsgInfo) v.getTag();
            // Checked again at click time from the tag, so a message whose status is not 0 never
            // opens the distance chat even if this listener is still attached.
            if (msgInfo.f_status != 0) {
                return;
            }

            ChatDistanceActivity.checkLocationPermission((BaseActivity)activity, new ChatDistanceActivity.PermissionCallback() {
                @Override
                public void onAllowed() {
                    // roleFriendShip is used if set; otherwise an array of senderAppContact, role,
                    // ownerAppContact and contact, read when permission is granted.
                    ChatDistanceActivity.openDistanceChat(
                            (BaseActivity)activity,
                            msgInfo,
                            roleFriendShip != null ? roleFriendShip :
                                    new Object[] {senderAppContact, role, ownerAppContact, contact}
                    );
                }

                @Override
                public void onDenied() {
                }
            });
        }
    };

}
