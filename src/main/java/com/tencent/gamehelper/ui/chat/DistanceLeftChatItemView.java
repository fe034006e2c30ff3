/*
 * Shows a received location-sharing message in the chat list as an icon that opens the distance
 * chat. bindView binds the avatar and sender info from itemData.msgInfo and stores the message as
 * the icon's tag. The icon's click listener reads that tag back, asks for location permission, and
 * opens the distance chat only on approval.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.distance.ChatDistanceActivity;
import com.tencent.gamehelper.utils.ViewUtils;

public class DistanceLeftChatItemView extends ChatItemView {

    private ImageView contentIcon;
    
    public DistanceLeftChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.distance_chatlayout_left;
    }

    @Override
    protected void initView() {
        findViews();
        contentIcon = (ImageView) this.findViewById(R.id.content_icon_text);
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

        // The tag is how contentClickListener finds the message, so it must be set for a click to
        // do anything.
        this.contentIcon.setTag(msgInfo);
        this.contentIcon.setOnLongClickListener(this.longClickListener);
        this.contentIcon.setOnClickListener(this.contentClickListener);

        // Types outside 0, 1, 4 and 5 hide the info frame; with a nonzero group id only type 0 is
        // bound, by bindStranger for rank 5 and bindMember otherwise.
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
            // Bails out unless the tag holds a MsgInfo and the view sits in a BaseActivity, which
            // both casts below need.
            if (v == null || v.getTag() == null || !(v.getTag() instanceof MsgInfo)
                    || activity == null || !(activity instanceof BaseActivity)) {
                return;
            }
            final MsgInfo msgInfo = (MsgInfo) v.getTag();

            ChatDistanceActivity.checkLocationPermission((BaseActivity)activity, new ChatDistanceActivity.PermissionCallback() {
                @Override
                public void onAllowed() {
                    // The extra data is read when permission is granted, not at click time:
                    // roleFriendShip if set, otherwise an array of senderAppContact, role,
                    // ownerAppContact and contact in that order.
                    ChatDistanceActivity.openDistanceChat(
                            (BaseActivity)activity,
                            msgInfo,
                            roleFriendShip != null ? roleFriendShip :
                                    new Object[] {senderAppContact, role, ownerAppContact, contact}
                    );

                }

                // A denied permission does nothing, so the tap is dropped without feedback.
                @Override
                public void onDenied() {
                }
            });
        }
    };

}
