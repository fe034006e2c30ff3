/*
 * Renders a red-packet chat message that carries a send state, and lets the user open or inspect
 * the packet. bindView sets the loading and error indicators from f_status and offers a resend
 * dialog when sending failed. It also tags the packet view and the see-detail text with the packet
 * JSON, but attaches click listeners only when the status is 0. A tap first checks that the
 * packet's game matches the current game. It then opens the receive-detail screen, or, in a group
 * chat, grabs the packet through PkgLeftItemView.openPkg.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.chat.pkg.PkgReceiveDetailActivity;
import com.tencent.gamehelper.utils.ViewUtils;

import org.json.JSONObject;

/**
 * 红包右侧.
 */
public class PkgRightItemView extends ChatItemView {
    private TextView msgText;
    private View pkgView;
    private ProgressBar loadingBar;
    private ImageView errorIcon;
    private TextView openedText;
    private TextView seeDetailText;
    private Context context;
    /**
     * Role looked up at each bind. It is used for the opened-label check, the grab request and the
     * stat reports, and each use checks it for null.
     */
    private Role currentRole;
    /**
     * Time of the last accepted packet tap in milliseconds. The value 0 means no tap yet.
     */
    private long lastClickTime;

    public PkgRightItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_pkg_right_view;
    }

    @Override
    protected void bindView() {
        if(itemData==null || itemData.msgInfo==null){
            return;
        }
        currentRole = AccountMgr.getInstance().getCurrentRole();
        final MsgInfo msgInfo = itemData.msgInfo;
        RoleInfo roleInfo = RoleInfo.fromMsgInfo(msgInfo);
        bindAvatarGroup(roleInfo,avatarGroup);
        pkgView.setTag(R.id.long_click,msgInfo);
        pkgView.setOnLongClickListener(longClickListener);
        // The opened or click-to-open label appears only in group chats (type 0, group id > 0).
        if (msgInfo.f_msgType == 0 && msgInfo.f_groupId > 0) {
            openedText.setVisibility(View.VISIBLE);
        } else {
            openedText.setVisibility(View.GONE);
        }
        // Cleared before the switch so that a reused view does not keep a resend listener from an
        // earlier failed message.
        setOnClickListener(null);
        // Status 0 hides both indicators, 1 shows the spinner and 2 shows the error icon. Any
        // other value leaves both indicators as they were.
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
                openedText.setVisibility(View.GONE);
                //发送失败的时候，增加点击可以重新发送.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Spannable span = new SpannableString("重新发送");
                        // Indices 0 to 4 cover all four characters of the button text, which is
                        // shown in red.
                        span.setSpan(new ForegroundColorSpan(0xffff0000), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Activity activity = ViewUtils.getActivity(v);
                        if (activity != null) {
                            AlertDialog dialog = new AlertDialog.Builder(activity)
                                    .setMessage("是否重新发送该消息？")
                                    .setPositiveButton(span, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Resends the message captured when this view was
                                            // bound, with its own game id.
                                            ChatMsgHelper.resendMoneyMsg(msgInfo, msgInfo.f_gameId,false);
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            dialog.show();
                        }

                    }
                });
                break;
        }
        if (msgInfo.f_groupId==0){//普通聊天
            bindCommon(msgInfo);
        }else if (msgInfo.f_fromRoleRank==5){
            bindStranger(msgInfo);
        }else{//群聊
            bindMember(msgInfo);
        }
        JSONObject moneyMsg = ChatUtil.parseLinkPayload(msgInfo);
        if (moneyMsg != null) {
            final String message = moneyMsg.optString("message");
            msgText.setText(message);
            pkgView.setTag(moneyMsg);
            seeDetailText.setTag(moneyMsg);
            // Same whole-id match on the "-"-joined rcvIds as the left view, against the current role.
            if (moneyMsg.optBoolean("opened") && currentRole != null && ("-" + moneyMsg.optString("rcvIds") + "-").contains("-" + currentRole.f_roleId + "-")) {
                openedText.setText(context.getString(R.string.pkg_opened));
                openedText.setTextColor(getResources().getColor(R.color.pkg_yellow));
            } else {
                openedText.setText(context.getString(R.string.pkg_click_to_open));
                openedText.setTextColor(getResources().getColor(R.color.pkg_pink));
            }
            // Only a status of 0 makes the packet and see-detail views tappable; any other status
            // removes their listeners.
            if (msgInfo.f_status == 0) {
                seeDetailText.setOnClickListener(pkgClickListener);
                pkgView.setOnClickListener(pkgClickListener);
            } else {
                seeDetailText.setOnClickListener(null);
                pkgView.setOnClickListener(null);
            }
        }
    }

    @Override
    protected void initView() {
        findViews();
        pkgView = findViewById(R.id.chat_pkg_view);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        errorIcon = (ImageView) findViewById(R.id.error);
        msgText = (TextView) findViewById(R.id.tv_pkg_msg);
        seeDetailText = (TextView) findViewById(R.id.tv_pkg_see_detail);
        openedText = (TextView) findViewById(R.id.tv_pkg_opened);
    }

    private View.OnClickListener pkgClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
            // itemData is read at tap time, so a tap acts on whatever message is bound at that
            // moment.
            if (gameInfo == null || itemData.msgInfo == null) {
                return;
            }
            // When the packet belongs to another game, only a notice is shown and nothing opens.
            if (gameInfo.f_gameId != itemData.msgInfo.f_gameId) {
                Activity activity = ViewUtils.getActivity(v);
                if (activity != null) {
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setMessage(" 该红包不是当前游戏红包，请切换到对应的游戏查看红包详情")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                }
            } else {
                switch (v.getId()) {
                    case R.id.chat_pkg_view:
                        if (BaseChatFragment.isScrollAllowed()) {
                            // The explicit 0 test lets the first tap through. After that, taps
                            // less than 1000 ms apart are dropped.
                            if (lastClickTime != 0 && System.currentTimeMillis() - lastClickTime < 1000) {
                                // 防止快速点击两次,连着弹出两个窗口
                                return;
                            }
                            lastClickTime = System.currentTimeMillis();

                            JSONObject moneyMsg = (JSONObject) v.getTag();
                            openReceiveOrDetail(moneyMsg);
                            // The stat is reported only when there is a current role.
                            if (currentRole != null) {
                                GameStatReporter.reportGameRoleEvent21814(currentRole.f_gameId,currentRole.f_roleId);
                            }
                        }
                        break;
                    case R.id.tv_pkg_see_detail:
                        // The see-detail tap skips the scroll check and the fast-tap filter and
                        // opens the detail screen right away, using the moneyId from its tag.
                        Intent intent = new Intent(context, PkgReceiveDetailActivity.class);
                        JSONObject moneyMsg2 = (JSONObject) v.getTag();
                        String moneyId = moneyMsg2.optString("moneyId");
                        intent.putExtra("PKG_MONEY_ID", moneyId);
                        context.startActivity(intent);
                        if (currentRole != null) {
                            GameStatReporter.reportGameRoleEvent21813(currentRole.f_gameId,currentRole.f_roleId);
                        }
                        break;
                }
            }

        }
    };


    private void openReceiveOrDetail(JSONObject moneyMsg) {
        if (moneyMsg == null) {
            return;
        }
        // In a chat with no positive group id, the detail screen is started for a result with
        // request code 3000. The context must be a ChatActivity, or the cast throws
        // ClassCastException.
        if (itemData != null && itemData.msgInfo != null && itemData.msgInfo.f_groupId <= 0) {
            Intent intent = new Intent(context, PkgReceiveDetailActivity.class);
            intent.putExtra("PKG_MONEY_ID", moneyMsg.optString("moneyId"));
            ((ChatActivity)context).startActivityForResult(intent,3000);
            return;
        }

        // In a group chat the packet is grabbed. Passing true makes the receipt message insert
        // even when the sender is one of the user's own roles.
        PkgLeftItemView.openPkg(context, currentRole, moneyMsg, PkgRightItemView.this, openedText, pkgView, true);
    }


}
