/*
 * Draws an outgoing link message with the same header and card binding as LinkLeftChatItemView. It
 * adds a send status indicator and a resend prompt. Taps on the card go to
 * LinkLeftChatItemView.openChatLink through the MsgInfo stored as the card's tag. The f_status
 * switch runs after the card binding, so a failed message's whole-item listener is added after the
 * card binding has cleared it.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.view.CustomDialogFragment;

import org.json.JSONObject;

public class LinkRightChatItemView extends ChatItemView {
    private ProgressBar loadingBar;
    private ImageView errorIcon;
    /**
     * Cast to FragmentActivity when showing the resend dialog, so it must be one or the tap throws
     * ClassCastException.
     */
    private Context context;
    private View linkView;
    private TextView titleView;
    private TextView summaryView;
    private ImageView iconView;

    public LinkRightChatItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_link_right_view;
    }

    @Override
    protected void bindView() {
        if(itemData == null) return;
        if(itemData.msgInfo == null) return;
        // Final because the resend listeners capture it.
        final MsgInfo info = itemData.msgInfo;
        RoleInfo roleInfo = RoleInfo.fromMsgInfo(info);
        bindAvatarGroup(roleInfo, avatarGroup);
        if(info.f_msgType == 0 || info.f_msgType == 1
                || info.f_msgType == 4 || info.f_msgType == 5) {
            if(info.f_groupId == 0) {
                bindCommon(info);
            } else {
                if(info.f_msgType == 0) {
                    if (info.f_fromRoleRank == 5) {//陌生人的处理
                        bindStranger(info);
                    } else {//群成员的处理
                        // Unlike the left view, no nickname colour is applied for members here.
                        bindMember(info);
                    }
                }
            }
        } else {
            // other message types show only the link card, without the info frame
            contentLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams linkLp = (LinearLayout.LayoutParams) linkView.getLayoutParams();
            linkLp.setMargins(0, 0, 0, 0);
            linkView.setLayoutParams(linkLp);
        }
        JSONObject jsonObject = ChatUtil.parseLinkPayload(info);
        if (jsonObject != null) {
            String title = jsonObject.optString("title");
            titleView.setText(title);
            String summary = jsonObject.optString("summary");
            if (TextUtils.isEmpty(summary)) {
                summaryView.setText(title);
            } else {
                summaryView.setText(summary);
            }

            String iconUrl = jsonObject.optString("icon");
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageLoader.getInstance().displayImage(iconUrl, iconView);
            } else {
                iconView.setImageResource(R.drawable.app_share);
            }
            linkView.setTag(info);
            linkView.setOnLongClickListener(longClickListener);
            linkView.setOnClickListener(linkClickListener);
            // Clears a whole-item listener left by an earlier bind with status 2. This reset is
            // skipped when the payload is null.
            setOnClickListener(null);
        }
        // send status: 1 shows the progress bar, 2 shows the error icon and offers a resend
        switch (info.f_status) {
            // Statuses other than 0, 1 and 2 match no case, and both indicators keep their
            // previous visibility.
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
                // Tapping the item outside the card, which has its own listener, asks for
                // confirmation before resending.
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
                                dialog.dismiss();
                                // Types 0, 1, 4 and 5 are resent with resendFailedMsg and type 3
                                // with resendOfficialMsg. Any other type only dismisses the dialog
                                // and sends nothing.
                                if(info.f_msgType==0 || info.f_msgType==1 ||
                                        info.f_msgType==4|| info.f_msgType==5) {
                                    ChatMsgHelper.resendFailedMsg(info);
                                } else if(info.f_msgType==3) {
                                    ChatMsgHelper.resendOfficialMsg(info);
                                }
                            }
                        });
                        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "send_link_again");
                    }
                });
                break;
        }
    }

    @Override
    protected void initView() {
        findViews();
        linkView = findViewById(R.id.chat_link_view);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        errorIcon = (ImageView) findViewById(R.id.error);

        titleView = (TextView) findViewById(R.id.share_tv_title);
        summaryView = (TextView) findViewById(R.id.share_tv_sunmmary);
        iconView = (ImageView) findViewById(R.id.share_iv_icon);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
    }



    /**
     * Same routing as the left view, delegated to LinkLeftChatItemView.openChatLink; a missing or
     * foreign tag becomes null and is ignored there.
     */
    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MsgInfo msgInfo = null;
            Object o = v.getTag();
            if (o instanceof MsgInfo) {
                msgInfo = (MsgInfo) o;
            }
            LinkLeftChatItemView.openChatLink(context, msgInfo);
        }
    };
}
