/*
 * Shows a chat tip saying who received whose packet, followed by a tappable currency label.
 * bindView reads the bound message's link payload for a sender name and an isReceived flag. It
 * compares role ids against the current role and RoleManager lookups to choose the two names,
 * substituting "you" or "self" labels where they apply. Both names go through the pkg_who_got
 * format, and the tappable label is appended after them. A tap on the label checks that the
 * current game matches the message's game, then opens PkgReceiveDetailActivity with the payload's
 * moneyId.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.chat.pkg.PkgReceiveDetailActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.utils.ViewUtils;

import org.json.JSONObject;

public class PkgTipsItemView extends ChatItemView implements View.OnClickListener {
    /**
     * Filled by ViewInjector in initView, so it stays null until initView has run.
     */
    @InjectView(value = R.id.tv_pkg_who)
    private TextView whoView;
    @InjectView(value = R.id.tv_pkg_currency_name)
    private TextView currencyNameView;

    /**
     * Kept for string lookups and for starting the detail screen. The click path casts it to
     * ChatActivity, so the view must be built with that activity.
     */
    private Context context;

    public PkgTipsItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pkg_received_tips;
    }

    @Override
    protected void initView() {
        // Binds the @InjectView fields from the layout, which bindView needs before it writes any
        // text.
        ViewInjector.from(this).inject();
    }

    @Override
    protected void bindView() {
        // With no bound message, nothing is written and the views keep their previous text.
        if (itemData != null && itemData.msgInfo != null) {
            final MsgInfo msgInfo = itemData.msgInfo;
            Role role = AccountMgr.getInstance().getCurrentRole();

            String who;
            String target;
            String sender;
            boolean isReceived;

            // If there is no payload, the sender falls back to f_fromRoleName and isReceived is
            // false.
            JSONObject jsonObject = ChatUtil.parseLinkPayload(msgInfo);
            if (jsonObject != null) {
                sender = jsonObject.optString("senderName");
                // An empty senderName also falls back to the message's role name.
                if (TextUtils.isEmpty(sender)) {
                    sender = msgInfo.f_fromRoleName;
                }
                isReceived = jsonObject.optBoolean("isReceived");
            } else {
                sender = msgInfo.f_fromRoleName;
                isReceived = false;
            }
            who = sender;

            // With no current role, both names are empty, and the format still runs with blanks.
            if (role == null) {
                who = "";
                target = "";
            } else if (msgInfo.f_msgType == 0 && msgInfo.f_groupId > 0) {
                // 群发消息
                if (msgInfo.f_fromRoleId == msgInfo.f_toRoleId) {
                    // Sender and recipient share a role id, so the target is the "self" label. It
                    // is shown as "you" only when that role is the current one.
                    target = "自己";
                    if (role.f_roleId == msgInfo.f_fromRoleId) {
                        who = "你";
                    }
                } else if (msgInfo.f_fromRoleId == role.f_roleId) {
                    // The current role sent the message. If isReceived is set, the target is the
                    // payload sender; otherwise it is the recipient's known role name, or empty
                    // when that role is unknown.
                    if (isReceived) {
                        target = sender;
                    } else {
                        Role targetRole = RoleManager.getInstance().getRoleByRoleId(msgInfo.f_toRoleId);
                        if (targetRole != null) {
                            target = targetRole.f_roleName;
                        } else {
                            target = "";
                        }
                    }
                    who = "你";
                } else {
                    // The sender is another role. If RoleManager knows it and isReceived is set,
                    // its name becomes who, and the payload sender becomes the target.
                    Role from = RoleManager.getInstance().getRoleByRoleId(msgInfo.f_fromRoleId);
                    if (from != null) {
                        if (isReceived) {
                            who = from.f_roleName;
                            target = sender;
                        } else {
                            who = sender;
                            Role to = RoleManager.getInstance().getRoleByRoleId(msgInfo.f_toRoleId);
                            // The recipient is shown as "you" when it is the current role, even if
                            // the lookup on the line above found a role.
                            if (msgInfo.f_toRoleId == role.f_roleId) {
                                target = "你";
                            } else if (to != null) {
                                target = to.f_roleName;
                            } else {
                                target = "";
                            }
                        }
                    } else {
                        // The sender role is unknown, so who keeps the payload sender name and
                        // only the target is resolved.
                        if (msgInfo.f_toRoleId == role.f_roleId) {
                            target = "你";
                        } else {
                            Role to = RoleManager.getInstance().getRoleByRoleId(msgInfo.f_toRoleId);
                            if (to != null) {
                                target = to.f_roleName;
                            } else {
                                target = "";
                            }
                        }
                    }
                }
            } else if ((msgInfo.f_fromUserId > 0 && senderAppContact != null && msgInfo.f_fromUserId == senderAppContact.f_userId)
                    || (msgInfo.f_fromRoleId > 0 && role != null && msgInfo.f_fromRoleId == role.f_roleId)) {
                // Outside group messages, the current user or role sent this. For example, with
                // sender "Alice", who is "you" and target is "Alice".
                who = "你";
                target = sender;
            } else {
                // Any other non-group message counts as received by someone else from the current
                // player.
                who = sender;
                target = "你";
            }

            // The format takes who first, then target.
            String whoString = context.getString(R.string.pkg_who_got, who, target);
            String receiveString = context.getString(R.string.pkg_ticket, PkgUtils.getCurrencyName(itemData.msgInfo.f_gameId));
            SpannableString span = new SpannableString(receiveString);
            // The click span covers the whole label, and the colour span on the next line covers
            // the same range.
            span.setSpan(clickSpan, 0, receiveString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9831")), 0, receiveString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Setting the names first and then appending keeps the clickable span on the label
            // alone.
            whoView.setText(whoString);
            whoView.append(span);
            whoView.setHighlightColor(getResources().getColor(R.color.pkg_ticket_press));
            // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
            whoView.setMovementMethod(LinkMovementMethod.getInstance());
            currencyNameView.setText(receiveString);
            currencyNameView.setVisibility(View.GONE);
        }

    }

    /**
     * itemData is read when the tap happens, so the span acts on whichever message is bound at
     * that moment.
     */
    private ClickableSpan clickSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
            // With no current game or no message, a tap does nothing.
            if (item!=null && itemData.msgInfo != null) {
                // When the games differ, the user only gets a dialog telling them to switch games,
                // and navigation is skipped.
                if (item.f_gameId != itemData.msgInfo.f_gameId) {
                    Activity activity = ViewUtils.getActivity(widget);
                    if (activity != null) {
                        new AlertDialog.Builder(activity).setMessage("该红包不是当前游戏红包，请切换到对应的游戏查看红包详情").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                    return;
                }
                // With no payload, nothing opens. A missing moneyId is passed as an empty string
                // by optString.
                JSONObject payload = ChatUtil.parseLinkPayload(itemData.msgInfo);
                if(payload != null) {
                    Intent intent = new Intent(context, PkgReceiveDetailActivity.class);
                    intent.putExtra("PKG_MONEY_ID", payload.optString("moneyId"));
                    ((ChatActivity)context).startActivityForResult(intent, 3000);
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the parent's link styling but removes the underline and the shadow.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    };

    @Override
    public void onClick(View v) {
    }
}
