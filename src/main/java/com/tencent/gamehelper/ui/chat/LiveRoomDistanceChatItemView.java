/*
 * Shows one live-room chat row whose body is a distance icon rather than text, and turns a tap on
 * that icon into a distance chat. initView runs the inherited findViews, caches the extra child
 * views, shrinks the avatar and its badges, and makes the name text white. bindView fills the row
 * from itemData.msgInfo. It stores the message as the icon's tag so the shared iconClickListener
 * can find it, and maps the send status to a spinner, an error mark or a resend dialog. A tap asks
 * for location permission and opens the distance chat only once it is granted.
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

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.distance.ChatDistanceActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.CustomDialogFragment;

public class LiveRoomDistanceChatItemView extends ChatItemView {

    private CircleImageView avatarView;
    private ImageView iconView;
    /**
     * Spinner and error mark toggled by f_status in bindView; at most one of them is made visible
     * at a time.
     */
    private ProgressBar loadingView;
    private ImageView errorView;

    public LiveRoomDistanceChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_liveroom_distance_chat_view;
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
        iconView = (ImageView) findViewById(R.id.content_icon_text);
        // Name at 12.6 and description at 10, both white; bindView restores the white nickname
        // again for members.
        nickNameGroup.setNickNameSize(12.6f);
        roleDescGroup.setRoleDescViewSize(10);
        nickNameGroup.setNicknameColor(Color.WHITE);
        roleDescGroup.setRoleDescColor(Color.WHITE);

        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        loadingView = (ProgressBar) findViewById(R.id.loading);
        errorView = (ImageView) findViewById(R.id.error);

        // Sizes are given in dp and turned into pixels through DisplayUtils with the context from
        // PushManager; if any step throws, the exception is swallowed and the views not yet
        // resized keep the sizes from the layout file.
        try {
            avatarView.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            avatarView.getLayoutParams().height = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            avatarBorder.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            avatarBorder.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            sexState.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 9);
            sexState.getLayoutParams().height = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 9);
            // The (int) cast drops the fraction of the float pixel value, so a result of 25.5
            // becomes 25.
            relationType.getLayoutParams().width = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 12.75f);
            relationType.getLayoutParams().height = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 9.75f);
            teamType.getLayoutParams().width = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 12.75f);
            teamType.getLayoutParams().height = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 9.75f);
        }catch (Exception e){

        }
    }

    @Override
    protected void bindView() {
        // Without a message the method returns before touching any view, so the row keeps whatever
        // it showed before.
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }
        final MsgInfo msgInfo = itemData.msgInfo;
        RoleInfo senderInfo = RoleInfo.fromMsgInfo(msgInfo);

        bindAvatarGroup(senderInfo, avatarGroup);

        // The tag carries the message to iconClickListener and longClickListener, which receive
        // only the view.
        iconView.setTag(msgInfo);
        iconView.setOnLongClickListener(longClickListener);
        iconView.setOnClickListener(iconClickListener);
        iconView.setImageResource(R.drawable.liveroom_distance);
        // Rank 5 goes through bindStranger; every other rank goes through bindMember, after which
        // the nickname is forced back to white.
        if (msgInfo.f_fromRoleRank == 5) {
            bindStranger(msgInfo);
        } else {
            bindMember(msgInfo);
            nickNameGroup.setNicknameColor(Color.WHITE);
        }

        // This choice replaces the icon set above: the sender's own messages show
        // liveroom_mydistance, others liveroom_distance.
        if (itemData.isFromSelf) {
            iconView.setImageResource(R.drawable.liveroom_mydistance);
        } else {
            iconView.setImageResource(R.drawable.liveroom_distance);
        }

        // Clears a resend listener left by an earlier bind, so only a status-2 message makes the
        // whole row clickable; status 0 hides both marks, 1 shows the spinner, and other values
        // leave the marks as they were.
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
                            dialog.dismiss();
                            // The message captured when the row was bound is resent, even if the
                            // row was rebound meanwhile. Only message type 0 is resent; other types
                            // just close the dialog.
                            if (msgInfo.f_msgType == 0) {
                                ChatMsgHelper.resendFailedMsg(msgInfo);
                            }
                        }
                    });
                    // The view's context is cast to FragmentActivity to reach its fragment
                    // manager; any other kind of context makes the cast throw.
                    dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "send_text_again");
                }
            });
        }
    }

    /**
     * Shared click handler for the icon: it returns quietly unless the view has a MsgInfo tag and
     * sits in a BaseActivity.
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Activity activity = ViewUtils.getActivity(v);
            if (v == null || v.getTag() == null || !(v.getTag() instanceof MsgInfo) || activity == null || !(activity instanceof BaseActivity)) {
                return;
            }
            final MsgInfo msgInfo = (MsgInfo) v.getTag();
            ChatDistanceActivity.checkLocationPermission((BaseActivity) activity, new ChatDistanceActivity.PermissionCallback() {
                @Override
                public void onAllowed() {
                    // Passes roleFriendShip when set, otherwise a four-element array of
                    // senderAppContact, role, ownerAppContact and contact, read when permission is
                    // granted rather than when the row was bound.
                    ChatDistanceActivity.openDistanceChat((BaseActivity) activity, msgInfo, roleFriendShip != null ? roleFriendShip : new Object[]{senderAppContact, role, ownerAppContact, contact});
                }

                @Override
                public void onDenied() {
                }
            });
        }
    };
}
