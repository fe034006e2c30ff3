/*
 * Renders a red-packet chat message received from another role and opens the packet when it is
 * tapped. bindView reads the packet JSON from the message, shows its text and an opened or
 * click-to-open label, and stores that JSON object as the packet view's tag. The click listener
 * reads the tag back, filters out fast repeat taps, and hands it to the static openPkg. openPkg
 * sends a GrabMoneyScene. On a success reply it changes that same JSON object, writes it back into
 * the stored message, may insert a receipt message, and shows the detail dialog. PkgRightItemView
 * also calls openPkg, so its parameters must suit both views.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.GrabMoneyScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.pkg.PkgLoadingDialog;
import com.tencent.gamehelper.ui.chat.pkg.PkgOpenDialog;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红包左侧.
 */
public class PkgLeftItemView extends ChatItemView {
    private View pkgView;
    private TextView msgText;
    private TextView openedText;
    private TextView seeDetailText;
    private Context context;
    /**
     * Role looked up at each bind. The tap handler passes this one to openPkg, not a fresh lookup.
     */
    private Role currentRole;
    /**
     * Time of the last accepted tap in milliseconds. It starts at 0, so the first tap always
     * passes the 1000 ms check.
     */
    private long lastClickTime;

    public PkgLeftItemView(Context context) {
        super(context);
        // Kept for string lookups and handed to openPkg as the context for the loading and detail
        // dialogs.
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_pkg_left_view;
    }

    @Override
    protected void bindView() {
        // With no bound message the method returns at once, and every child view keeps what the
        // previous binding set.
        if(itemData==null || itemData.msgInfo==null){
            return;
        }
        currentRole = AccountMgr.getInstance().getCurrentRole();
        final MsgInfo msgInfo = itemData.msgInfo;
        RoleInfo roleInfo = RoleInfo.fromMsgInfo(msgInfo);
        bindAvatarGroup(roleInfo,avatarGroup);
        // The message goes under the long_click key, apart from the plain tag that later holds the
        // packet JSON, so both can live on the same view.
        pkgView.setTag(R.id.long_click,msgInfo);
        pkgView.setOnLongClickListener(longClickListener);
        // The cases are tested in order. No group id means a private chat. Otherwise rank 5 takes
        // the stranger binding, even inside a group. Anything else is bound as a group member.
        if (msgInfo.f_groupId==0){//普通聊天
            bindCommon(msgInfo);
        }else if (msgInfo.f_fromRoleRank==5){
            bindStranger(msgInfo);
        }else{//群聊
            bindMember(msgInfo);
            nickNameGroup.setNicknameColor(getResources().getColor(R.color.chat_name_color));
        }

        JSONObject moneyMsg = ChatUtil.parseLinkPayload(msgInfo);
        if (moneyMsg != null) {
            final String message = moneyMsg.optString("message");
            msgText.setText(message);
            pkgView.setTag(moneyMsg);
            pkgView.setOnClickListener(pkgClickListener);
            seeDetailText.setVisibility(View.GONE);
            // Clears the item's own click listener so that only the packet view reacts to taps.
            setOnClickListener(null);

            // In a group chat (type 0, group id > 0) the check looks for the current role; in any
            // other chat it looks for the message's recipient. Example: rcvIds "3-45" becomes
            // "-3-45-", which contains "-45-" but not "-4-".
            long targetId = (msgInfo.f_msgType == 0 && msgInfo.f_groupId > 0) ? currentRole.f_roleId : msgInfo.f_toRoleId;
            // rcvIds is a "-"-joined string; the role id is matched whole, between separators.
            if (moneyMsg.optBoolean("opened") && ("-" + moneyMsg.optString("rcvIds") + "-").contains("-" + targetId + "-")) {
                openedText.setText(context.getString(R.string.pkg_opened));
                openedText.setTextColor(getResources().getColor(R.color.pkg_yellow));
            } else {
                openedText.setText(context.getString(R.string.pkg_click_to_open));
                openedText.setTextColor(getResources().getColor(R.color.pkg_pink));
            }
        }
    }

    @Override
    protected void initView() {
        findViews();
        pkgView = findViewById(R.id.chat_pkg_view);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        msgText = (TextView) findViewById(R.id.tv_pkg_msg);
        openedText = (TextView) findViewById(R.id.tv_pkg_opened);
        seeDetailText = (TextView) findViewById(R.id.tv_pkg_see_detail);
    }

    /**
     * Only the packet view's id is handled; a click from any other view does nothing.
     */
    private View.OnClickListener pkgClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chat_pkg_view:
                    Role currentRole = AccountMgr.getInstance().getCurrentRole();
                    // The function-limit check runs only when roleFriendShip is set and its type
                    // is a chat group. If the check fails, a toast is shown and the packet stays
                    // closed.
                    if (roleFriendShip != null) {
                        if (RoleFriendShip.isChatGroup(roleFriendShip.f_type)) {
                            if (!RoleManager.getInstance().checkFunctionLimit(8, currentRole)) {
                                String tips = getResources().getString(R.string.function_limit);
                                TGTToast.showToast(tips, Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                    }

                    // While BaseChatFragment.isScrollAllowed() is false, taps are dropped with no
                    // feedback.
                    if (BaseChatFragment.isScrollAllowed()) {
                        // Two taps within 1000 ms open only one dialog; the timer counts from the
                        // last accepted tap.
                        if (System.currentTimeMillis() - lastClickTime < 1000) {
                            // 防止快速点击两次,连着弹出两个窗口
                            return;
                        }
                        // The time is stored before openPkg runs, so a second tap during the
                        // request is already blocked.
                        lastClickTime = System.currentTimeMillis();

                        // This is the JSON object set as the tag in bindView. openPkg changes it
                        // in place on success.
                        JSONObject moneyMsg = (JSONObject) v.getTag();
                        // The role passed is the field set at bind time; the local role above only
                        // feeds the limit check. Passing false means a receipt message is inserted
                        // only when the sender is not one of the user's own roles.
                        openPkg(context, PkgLeftItemView.this.currentRole, moneyMsg, PkgLeftItemView.this, openedText, pkgView, false);
                    }
                    break;
            }
        }
    };

    /**
     * 打开红包.
     * @param context 上下文
     * @param role 角色
     * @param moneyMsg 红包消息
     * @param itemView 点击的view所在的itemView
     * @param stateUI 打开后显示的UI
     * @param onClickView 红包点击view
     * @param forceCheckInsert 为true时，不检查发送者是否为自己的角色，直接插入领取消息
     */
    public static void openPkg(final Context context, final Role role, final JSONObject moneyMsg, final ChatItemView itemView, final TextView stateUI, final View onClickView, final boolean forceCheckInsert) {
        // Any null argument except stateUI ends the call before a dialog or request is made.
        // stateUI may be null; the label update is then skipped.
        if (context == null || role == null || moneyMsg == null || itemView == null || itemView.itemData == null || itemView.itemData.msgInfo == null || onClickView == null) {
            return;
        }
        // Start time, used below to keep the loading dialog up for a minimum time.
        final long startTime = System.currentTimeMillis();
        // The request uses the message's game id. The receipt messages built below use the current
        // game's id instead.
        int gameId = itemView.itemData.msgInfo.f_gameId;
        final PkgLoadingDialog loadingDialog = new PkgLoadingDialog(context);
        // Taps outside do not close the loader. It is dismissed only inside the posted runnable.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        final GrabMoneyScene grabMoneyScene = new GrabMoneyScene(role.f_roleId, gameId, moneyMsg.optString("moneyId"));
        grabMoneyScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject data, Object callbackData) {
                long endTime = System.currentTimeMillis();
                // This keeps the loader visible for about 500 ms in all. Example: a reply after
                // 120 ms gives a delay of 380. A reply after 700 ms gives -200, which is replaced
                // by a fixed 300.
                long delayTime = 500-(endTime-startTime);
                if(delayTime<0){
                    delayTime = 300;
                }
                // All UI work is posted to PushManager's handler after the delay. Any exception
                // inside the runnable is caught and printed at its end.
                PushManager.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingDialog.dismiss();
                            // Success needs both codes to be 0. A success with no data, or with no
                            // "data" object inside, only closes the loader and shows nothing more.
                            if (errType == 0 && errCode == 0) {
                                if (data != null) {
                                    JSONObject moneyObj = data.optJSONObject("data");
                                    if (moneyObj != null) {
                                        //显示已打开状态
                                        if (stateUI != null) {
                                            stateUI.setText(context.getString(R.string.pkg_opened));
                                            stateUI.setTextColor(context.getResources().getColor(R.color.pkg_yellow));
                                        }

                                        //记录领取结果
                                        int sizeType = moneyObj.optInt("get");
                                        final MsgInfo msgInfo = itemView.itemData.msgInfo;
                                        moneyMsg.put("get", sizeType);
                                        moneyMsg.put("packet", moneyObj.optInt("packet"));
                                        // These puts change the very object held as the view's
                                        // tag, so later binds and taps see the packet as opened.
                                        moneyMsg.put("opened", true);
                                        //把领取人ID追加到已领取ID列表
                                        String rcvIds = moneyMsg.optString("rcvIds");
                                        // The id appended is the current role in a group chat,
                                        // otherwise the recipient when it is positive. Example: an
                                        // empty rcvIds becomes "-7", and its wrapped form "--7-"
                                        // still matches "-7-". If neither case applies, rcvIds is
                                        // unchanged but "opened" is still true.
                                        if (msgInfo.f_msgType == 0 && msgInfo.f_groupId > 0) {
                                            rcvIds += "-" + role.f_roleId;
                                        } else if (msgInfo.f_toRoleId > 0) {
                                            rcvIds += "-" + msgInfo.f_toRoleId;
                                        }
                                        moneyMsg.put("rcvIds", rcvIds);
                                        String emojiString = msgInfo.f_emojiLinks;
                                        // f_emojiLinks must parse as a JSON array whose first
                                        // element is also an array. Slot 3 of that inner array is
                                        // overwritten with the updated packet JSON. If parsing
                                        // fails, the catch below takes over after the label has
                                        // already changed, so nothing is stored and no dialog is
                                        // shown.
                                        JSONArray jsonLinks = new JSONArray(emojiString);
                                        JSONArray moneyLinks = jsonLinks.optJSONArray(0);
                                        moneyLinks.put(3, moneyMsg.toString());
                                        msgInfo.f_emojiLinks = jsonLinks.toString();
                                        MsgStorage.getInstance().update(msgInfo, false);
                                        //更新itemView里面的数据
                                        onClickView.setTag(moneyMsg);

                                        // A receipt is inserted when sizeType is 2 and either the
                                        // sender is not one of the user's own roles per
                                        // RoleManager, or forceCheckInsert is true.
                                        if (sizeType == 2 && (!RoleManager.getInstance().containsRole(msgInfo.f_fromRoleId) || forceCheckInsert)) {
                                            //插入一条领取红包的消息
                                            if (msgInfo.f_msgType == 0 && msgInfo.f_groupId > 0) {
                                                MsgInfo msg = new MsgInfo();
                                                msg.f_fromRoleId = role.f_roleId;
                                                msg.f_toRoleId = msgInfo.f_fromRoleId;
                                                msg.f_fromRoleName = msgInfo.f_fromRoleName;
                                                msg.f_msgType = 0;
                                                msg.f_groupId = msgInfo.f_groupId;
                                                msg.f_gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
                                                msg.f_type = 5;
                                                msg.f_from = 2;
                                                msg.f_status = 0;
                                                msg.f_svrId = StringUtils.getJsonLong(moneyObj, "messageId");
                                                // Local milliseconds plus the stored long_time_stamp
                                                // offset, divided by 1000 to get seconds. Example:
                                                // 10,000 ms plus an offset of 2,500 gives 12.
                                                msg.f_createTime = ((System.currentTimeMillis()) + GlobalPreferences.getInstance().getLong("long_time_stamp")) / 1000;
                                                Map<String, Object> moneyInfo = new HashMap<String, Object>();
                                                moneyInfo.put("moneyId", moneyMsg.optString("moneyId"));
                                                moneyInfo.put("senderName", msgInfo.f_fromRoleName);
                                                moneyInfo.put("isReceived", true);
                                                msg.f_emojiLinks = ChatUtil.buildEmojiLinks(3, 0, 2, moneyInfo);
                                                MsgStorage.getInstance().add(msg);
                                            } else {
                                                // In any other chat, each endpoint of the receipt is
                                                // copied from whichever contact or role fields the
                                                // item view holds.
                                                MsgInfo msg = new MsgInfo();
                                                if (itemView.senderAppContact != null) {
                                                    msg.f_fromUserId = itemView.senderAppContact.f_userId;
                                                }
                                                if (itemView.role != null) {
                                                    msg.f_fromRoleId = itemView.role.f_roleId;
                                                }
                                                if (itemView.ownerAppContact != null) {
                                                    msg.f_toUserId = itemView.ownerAppContact.f_userId;
                                                }
                                                if (itemView.contact != null) {
                                                    msg.f_toRoleId = itemView.contact.f_roleId;
                                                }
                                                msg.f_fromRoleName = msgInfo.f_fromRoleName;
                                                // The first pair of non-null fields picks the
                                                // message type. If no pair matches, f_msgType keeps
                                                // the value the new MsgInfo had.
                                                if (itemView.senderAppContact != null && itemView.ownerAppContact != null) {
                                                    msg.f_msgType = 1;
                                                } else if (itemView.senderAppContact != null && itemView.contact != null) {
                                                    msg.f_msgType = 4;
                                                } else if (itemView.role != null && itemView.ownerAppContact != null) {
                                                    msg.f_msgType = 5;
                                                } else if (itemView.role != null && itemView.contact != null) {
                                                    msg.f_msgType = 0;
                                                }
                                                msg.f_gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
                                                msg.f_type = 5;
                                                msg.f_from = 2;
                                                msg.f_status = 0;
                                                msg.f_svrId = StringUtils.getJsonLong(moneyObj, "messageId");
                                                msg.f_createTime = ((System.currentTimeMillis()) + GlobalPreferences.getInstance().getLong("long_time_stamp")) / 1000;
                                                Map<String, Object> moneyInfo = new HashMap<String, Object>();
                                                moneyInfo.put("moneyId", moneyMsg.optString("moneyId"));
                                                moneyInfo.put("senderName", msgInfo.f_fromRoleName);
                                                moneyInfo.put("isReceived", true);
                                                msg.f_emojiLinks = ChatUtil.buildEmojiLinks(3, 0, 2, moneyInfo);
                                                MsgStorage.getInstance().add(msg);
                                            }

                                        }

                                        // These sender fields are added after the stored copy was
                                        // written, so they reach the detail dialog but not
                                        // storage.
                                        moneyMsg.put("name", msgInfo.f_fromRoleName);
                                        moneyMsg.put("desc", msgInfo.f_fromRoleDesc);
                                        moneyMsg.put("icon", msgInfo.f_fromRoleIcon);
                                        moneyMsg.put("roleId", msgInfo.f_fromRoleId);
                                        moneyMsg.put("userId", msgInfo.f_fromUserId);
                                        moneyMsg.put("vest", msgInfo.f_vest);
                                        //显示红包详情
                                        PkgOpenDialog dialog = new PkgOpenDialog(context, moneyMsg, msgInfo.f_gameId);
                                        dialog.show();
                                    }
                                }
                            } else {
                                // The empty-string concatenation turns a null error message into
                                // the text "null", so the toast always gets a string.
                                TGTToast.showToast(context, "" + errMsg, Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, delayTime);

            }
        });
        SceneCenter.getInstance().send(grabMoneyScene);
    }


}
