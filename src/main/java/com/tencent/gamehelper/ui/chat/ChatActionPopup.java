/*
 * Builds and shows a small popup of up to five action buttons over one chat message: copy, delete,
 * and, depending on the message and the viewer's standing in the group, report, mute, kick, or a
 * move on or off stage. Each of the three constructors inflates the same layout, hides buttons and
 * attaches listeners from the message, contact and role data; when its guard fails, no PopupWindow
 * is created and showAtAnchor does nothing. layoutActionButtons then styles whichever buttons
 * remain visible, and showAtAnchor places the window above the tapped view. A click runs its
 * action and dismisses the popup; network actions go through SceneCenter and report back by toast,
 * while mute and kick first fetch reason lists and open a ChatMangeDialogFragment that uses the
 * view passed to setAnchorView.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.KickOutBtGroupScene;
import com.tencent.gamehelper.netscene.ReportMessageScene;
import com.tencent.gamehelper.netscene.ForbiddenSettingScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetGroupHostScene;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.ChatMangeDialogFragment;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the message and the people involved so that the click listeners, which are created before
 * any constructor body runs, can read them when a button is tapped.
 */
public class ChatActionPopup
{
    /**聊天消息*/
    private MsgInfo msgInfo;
    /**
     * Set by the second and third constructors and read only in their guard checks.
     */
    private AppContact appContact;
    /**
     * Set by the third constructor; a null value stops that constructor before the popup is built.
     */
    private OfficialAccountsItem officialAccount;

    /**当前登录用户*/
    private Role role;
    /**
     * Supplies f_owner, f_belongToAdmin and f_hostType, which decide the buttons shown in group
     * chats, plus the owner id for a kick and the f_roleId passed as the group id for stage moves.
     */
    private Contact contact;

    /**
     * Set by the second constructor; a null value here together with a null contact stops the
     * popup from being built.
     */
    private AppContact targetContact;
    /**
     * Used to inflate the layout and read strings, colors and the clipboard; progress indicators
     * appear only if it is a BaseActivity, and the punish dialog only if it is a FragmentActivity.
     */
    private Context context;
    /**
     * Stays null when a constructor's guard returns early, which is the case showAtAnchor checks
     * for.
     */
    private PopupWindow popupWindow;
    /**
     * Assigned only through setAnchorView and read only by showPunishDialog; showAtAnchor uses its
     * own parameter and does not set this field.
     */
    private View anchorView;
    
    // 复制。不分场景，均有
    private View.OnClickListener copyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The listeners are only attached after popupWindow has been created, so popupWindow
            // is non-null whenever a click reaches a dismiss call.
            copyMessage();
            popupWindow.dismiss();
        }
    };
    
    // 删除。不分场景，均有
    private View.OnClickListener deleteListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            deleteMessage();
            popupWindow.dismiss();
        }
    };
    
    // 举报。只在他人信息时有
    private View.OnClickListener reportListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            reportMessage();
            popupWindow.dismiss();
        }
    };

    // 禁言。只在他人信息时有
    private View.OnClickListener muteListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Mute is allowed only when the contact's admin level is above zero and the clicked
            // view is a TextView, whose current label becomes the dialog title; otherwise nothing
            // happens and the popup stays open.
            if (contact != null
                    && contact.f_belongToAdmin > 0
                    && v instanceof TextView)
            {
                String title = ((TextView)v).getText().toString();
                requestMuteReasons(title);
                popupWindow.dismiss();
            }
        }
    };

    // 踢人或申请踢人。管理有
    private View.OnClickListener kickApplyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v instanceof TextView)
            {
                // The label was set by the first constructor to either the kick or the
                // apply-for-kick string, so the dialog title matches the button that was tapped.
                String title = ((TextView)v).getText().toString();
                requestKickReasons(title);
                popupWindow.dismiss();
            }
        }
    };
    
    // 踢人。群长有
    private View.OnClickListener kickMemberListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The progress indicator shown here is hidden again in the network callback, whatever
            // the result.
            if (context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity)context;
                activity.showProgress("正在操作...");
            }

            GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
            // Falls back to game id 0 when no current game is known; the scene gets the message's
            // group, the contact's owner as the acting owner and the message sender as the member
            // to remove.
            KickOutBtGroupScene kickOutScene = new KickOutBtGroupScene(currentGame != null ? currentGame.f_gameId : 0, msgInfo.f_groupId, contact.f_owner, msgInfo.f_fromRoleId);
            kickOutScene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseProtObj, Object userData)
                {
                    if (context instanceof BaseActivity) {
                        BaseActivity activity = (BaseActivity)context;
                        activity.hideProgress();
                    }

                    // Both the transport type and the server error code must be 0 to count as
                    // success; in any other case the server's errMsg is shown.
                    if (type == 0 && errCode == 0) {
                        TGTToast.showToast("操作成功", Toast.LENGTH_SHORT);
                    } else {
                        TGTToast.showToast(errMsg, Toast.LENGTH_SHORT);
                    }
                }
            });
            SceneCenter.getInstance().send(kickOutScene);
            popupWindow.dismiss();
        }
    };

    private View.OnClickListener moveUpListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Passes the logged-in role, the contact's f_roleId as the group id and the message
            // sender as the member to move; moveDownListener passes the same three values.
            inviteToStage(role.f_roleId, contact.f_roleId, msgInfo.f_fromRoleId);
            popupWindow.dismiss();
        }
    };
    private View.OnClickListener moveDownListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            moveOffStage(role.f_roleId, contact.f_roleId, msgInfo.f_fromRoleId);
            popupWindow.dismiss();
        }
    };

    /**
     * Builds the popup for an ordinary chat message (f_msgType 0) using the viewer's role and
     * friendship. Buttons are, in order: copy, delete, report or mute, kick, and move on or off
     * stage.
     */
    public ChatActionPopup(Context context, MsgInfo msg, Contact contact, Role role, RoleFriendShip roleFriendShip)
    {
        this.context = context;
        this.msgInfo = msg;
        this.contact = contact;
        this.role = role;

        // Any missing input or a message type other than 0 leaves popupWindow null, so later
        // showAtAnchor calls return at once.
        if (this.contact == null || this.role == null || msg == null || msg.f_msgType != 0 || roleFriendShip == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this.context);
        ViewGroup popupView = (ViewGroup)inflater.inflate(R.layout.chat_action_layout, null);
        // Passing true makes the window focusable; together with outside touch and a background
        // drawable, even a fully transparent one, this lets taps outside the window and the back
        // key close it.
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        TextView funtionButton1 = (TextView)popupView.findViewById(R.id.funtion1);
        TextView funtionButton2 = (TextView)popupView.findViewById(R.id.funtion2);
        TextView funtionButton3 = (TextView)popupView.findViewById(R.id.funtion3);
        TextView funtionButton4 = (TextView)popupView.findViewById(R.id.funtion4);
        TextView funtionButton5 = (TextView)popupView.findViewById(R.id.funtion5);
        // Default wiring; the branches below may relabel buttons 3 to 5 and replace their
        // listeners, or hide them.
        funtionButton1.setOnClickListener(copyListener);
        funtionButton2.setOnClickListener(deleteListener);
        funtionButton3.setOnClickListener(reportListener);
        funtionButton5.setOnClickListener(moveDownListener);
        // For the viewer's own message only copy and delete can remain; report, kick and stage
        // buttons and their dividers are hidden.
        if (this.role.f_roleId == msg.f_fromRoleId) {
            funtionButton1.setOnClickListener(copyListener);
            // Copy is offered only when f_type is 0; for any other value the copy button and its
            // divider are hidden.
            if (msg.f_type != 0) {
                funtionButton1.setVisibility(View.GONE);
                popupView.findViewById(R.id.divider1).setVisibility(View.GONE);
            }
            funtionButton3.setVisibility(View.GONE);
            popupView.findViewById(R.id.divider2).setVisibility(View.GONE);
            funtionButton4.setVisibility(View.GONE);
            popupView.findViewById(R.id.divider3).setVisibility(View.GONE);
            funtionButton5.setVisibility(View.GONE);
            popupView.findViewById(R.id.divider4).setVisibility(View.GONE);
        } else {
            if (msg.f_type != 0) {
                funtionButton1.setVisibility(View.GONE);
                popupView.findViewById(R.id.divider1).setVisibility(View.GONE);
            }
            boolean isGroupChat = false;
            // In a group message the kick button appears only when isGroupChat ends up true, which
            // requires an admin level above 0 or the owner case below.
            if (msg.f_groupId > 0) {
                isGroupChat = this.contact.f_belongToAdmin > 0;
                // When the viewer owns the group and the friendship type is 13, report is hidden
                // and button 4 becomes a direct kick; the mute button is not offered in this case.
                if (this.contact.f_owner == this.role.f_roleId && roleFriendShip.f_type == 13) {
                    funtionButton3.setVisibility(View.GONE);
                    popupView.findViewById(R.id.divider2).setVisibility(View.GONE);
                    funtionButton4.setText(this.context.getString(R.string.chat_kickout));
                    funtionButton4.setOnClickListener(kickMemberListener);
                    isGroupChat = true;
                } else if (isGroupChat) {
                    // Admin level above 1 shows the kick label and level 1 shows the
                    // apply-for-kick label, but both use kickApplyListener, which first fetches
                    // kick reasons. For example, level 2 gives the kick label and level 1 the
                    // apply label.
                    if (this.contact.f_belongToAdmin > 1) {
                        funtionButton4.setText(this.context.getString(R.string.chat_kickout));
                        funtionButton4.setOnClickListener(kickApplyListener);
                    } else {
                        funtionButton4.setText(this.context.getString(R.string.chat_applyforkickout));
                        funtionButton4.setOnClickListener(kickApplyListener);
                    }
                    funtionButton3.setText(this.context.getString(R.string.chat_shutup));
                    funtionButton3.setOnClickListener(muteListener);
                } else {
                    funtionButton3.setText(this.context.getString(R.string.chat_report));
                    funtionButton3.setOnClickListener(reportListener);
                }
            } else {
                funtionButton3.setText(this.context.getString(R.string.chat_report));
                funtionButton3.setOnClickListener(reportListener);
            }

            // The stage button appears only for friendship types 9 or 10 when the contact's
            // f_hostType is 2; a message with f_hostType 0 offers move up, any other value move
            // down.
            if ((roleFriendShip.f_type == 9
                    || roleFriendShip.f_type == 10)
                    && contact.f_hostType == 2) {
                if (msg.f_hostType == 0) {
                    funtionButton5.setText(R.string.chat_moveup);
                    funtionButton5.setOnClickListener(moveUpListener);
                } else {
                    funtionButton5.setText(R.string.chat_movedown);
                    funtionButton5.setOnClickListener(moveDownListener);
                }
            } else {
                funtionButton5.setVisibility(View.GONE);
                popupView.findViewById(R.id.divider4).setVisibility(View.GONE);
            }

            if (isGroupChat) {
                // 踢人
                funtionButton4.setVisibility(View.VISIBLE);
            } else {
                funtionButton4.setVisibility(View.GONE);
                popupView.findViewById(R.id.divider3).setVisibility(View.GONE);
            }

            // 当前用户没有权限举报，则不显示
            if (funtionButton3.getVisibility() == View.VISIBLE) {
                if (!RoleManager.getInstance().checkFunctionLimit(4, this.role)) {
                    funtionButton3.setVisibility(View.GONE);
                    popupView.findViewById(R.id.divider2).setVisibility(View.GONE);
                }
            }
        }

        // Must run after all visibility changes, because the styling depends on which buttons are
        // still visible.
        layoutActionButtons(popupView);
    }

    /**
     * Builds a popup offering only copy and delete, for callers that pass AppContact data instead
     * of a friendship record.
     */
    public ChatActionPopup(Context context, MsgInfo msg, AppContact appContact, Role role, AppContact targetContact, Contact contact)
    {
        this.context = context;
        this.msgInfo = msg;
        this.appContact = appContact;
        this.targetContact = targetContact;
        this.role = role;
        this.contact = contact;

        // Requires a message, at least one of appContact or role, and at least one of
        // targetContact or contact; otherwise popupWindow stays null.
        if (this.msgInfo == null || (this.appContact == null && this.role == null) || (this.targetContact == null && contact == null)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this.context);
        ViewGroup popupView = (ViewGroup)inflater.inflate(R.layout.chat_action_layout, null);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        TextView funtionButton1 = (TextView)popupView.findViewById(R.id.funtion1);
        TextView funtionButton2 = (TextView)popupView.findViewById(R.id.funtion2);
        TextView funtionButton3 = (TextView)popupView.findViewById(R.id.funtion3);
        TextView funtionButton4 = (TextView)popupView.findViewById(R.id.funtion4);
        TextView funtionButton5 = (TextView)popupView.findViewById(R.id.funtion5);
        // Buttons 3 to 5 and their dividers are always hidden here, so at most two buttons remain.
        funtionButton5.setVisibility(View.GONE);
        popupView.findViewById(R.id.divider4).setVisibility(View.GONE);
        funtionButton4.setVisibility(View.GONE);
        popupView.findViewById(R.id.divider3).setVisibility(View.GONE);
        funtionButton3.setVisibility(View.GONE);
        popupView.findViewById(R.id.divider2).setVisibility(View.GONE);
        funtionButton1.setOnClickListener(copyListener);
        funtionButton2.setOnClickListener(deleteListener);
        if (msg.f_type != 0) {
            funtionButton1.setVisibility(View.GONE);
            popupView.findViewById(R.id.divider1).setVisibility(View.GONE);
        }
        layoutActionButtons(popupView);
    }
    
    /**
     * Builds a copy and delete popup for an official-account message; it only proceeds for message
     * type 3 with a context, app contact and official account present.
     */
    public ChatActionPopup(Context context, MsgInfo msg, AppContact appContact, OfficialAccountsItem officialAccount)
    {
        this.context = context;
        this.msgInfo = msg;
        this.appContact = appContact;
        this.officialAccount = officialAccount;
        
        if (context == null || this.appContact == null || msg == null
                || msg.f_msgType != 3 || officialAccount == null) {
            return;
        }
        
        LayoutInflater inflater = LayoutInflater.from(this.context);
        ViewGroup popupView = (ViewGroup)inflater.inflate(R.layout.chat_action_layout, null);
        popupWindow = new PopupWindow(popupView,
                                      LinearLayout.LayoutParams.WRAP_CONTENT,
                                      LinearLayout.LayoutParams.WRAP_CONTENT,
                                      true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        
        TextView funtionButton1 = (TextView)popupView.findViewById(R.id.funtion1);
        TextView funtionButton2 = (TextView)popupView.findViewById(R.id.funtion2);
        TextView funtionButton3 = (TextView)popupView.findViewById(R.id.funtion3);
        TextView funtionButton4 = (TextView)popupView.findViewById(R.id.funtion4);
        TextView funtionButton5 = (TextView)popupView.findViewById(R.id.funtion5);
        funtionButton3.setVisibility(View.GONE);
        popupView.findViewById(R.id.divider2).setVisibility(View.GONE);
        funtionButton4.setVisibility(View.GONE);
        popupView.findViewById(R.id.divider3).setVisibility(View.GONE);
        funtionButton5.setVisibility(View.GONE);
        popupView.findViewById(R.id.divider4).setVisibility(View.GONE);
        funtionButton1.setOnClickListener(copyListener);
        funtionButton2.setOnClickListener(deleteListener);
        if (msg.f_type != 0) {
            funtionButton1.setVisibility(View.GONE);
            popupView.findViewById(R.id.divider1).setVisibility(View.GONE);
        }
        layoutActionButtons(popupView);
    }

    /**
     * Styles the buttons that are still visible as one joined bar. It collects them in layout
     * order, then picks the backgrounds from how many there are and shows the pointer triangle
     * only when there are two or more.
     */
    private void layoutActionButtons(ViewGroup popupView) {
        TextView funtionButton1 = (TextView)popupView.findViewById(R.id.funtion1);
        TextView funtionButton2 = (TextView)popupView.findViewById(R.id.funtion2);
        TextView funtionButton3 = (TextView)popupView.findViewById(R.id.funtion3);
        TextView funtionButton4 = (TextView)popupView.findViewById(R.id.funtion4);
        TextView funtionButton5 = (TextView)popupView.findViewById(R.id.funtion5);

        List<View> visibleButtons = new ArrayList<View>();
        if (funtionButton1.getVisibility() == View.VISIBLE) {
            visibleButtons.add(funtionButton1);
        }
        if (funtionButton2.getVisibility() == View.VISIBLE) {
            visibleButtons.add(funtionButton2);
        }
        if (funtionButton3.getVisibility() == View.VISIBLE) {
            visibleButtons.add(funtionButton3);
        }
        if (funtionButton4.getVisibility() == View.VISIBLE) {
            visibleButtons.add(funtionButton4);
        }
        if (funtionButton5.getVisibility() == View.VISIBLE) {
            visibleButtons.add(funtionButton5);
        }

        // With no visible buttons the whole content view is hidden; with one, the content view
        // itself takes the single-item background and the triangle is hidden.
        if (visibleButtons.size() == 0) {
            popupView.setVisibility(View.GONE);
        } else if (visibleButtons.size() == 1) {
            popupView.setBackgroundResource(R.drawable.chat_action_single_selector);
            View iv = popupView.findViewById(R.id.triangle);
            iv.setVisibility(View.GONE);
        } else {
            popupView.setBackgroundDrawable(null);
            View iv = popupView.findViewById(R.id.triangle);
            iv.setVisibility(View.VISIBLE);

            // The first button gets the left background, the last the right one and any others the
            // middle one. For example, copy, delete and report give left, middle, right; with two
            // buttons there is no middle.
            for (int i = 0; i < visibleButtons.size(); ++i) {
                View button = visibleButtons.get(i);
                if (i == 0) {
                    button.setBackgroundResource(R.drawable.chat_action_left_selector);
                } else if (i == visibleButtons.size() - 1) {
                    button.setBackgroundResource(R.drawable.chat_action_right_selector);
                } else {
                    button.setBackgroundResource(R.drawable.chat_action_mid_selector);
                }
                // Setting a background can replace a view's padding with the drawable's own, so
                // the 7dp padding is applied after the background; it is converted to pixels
                // through the PushManager's context.
                int padding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 7);
                button.setPadding(padding, padding, padding, padding);
            }
        }
    }

    /**
     * Must be called before a mute or kick dialog is opened, because showPunishDialog passes this
     * view to the fragment's snapshot step.
     */
    public void setAnchorView(View view) {
        anchorView = view;
    }
    
    // 复制聊天消息
    private void copyMessage()
    {
        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Concatenating with an empty string turns a null content into the text null instead of
        // failing.
        cm.setText("" + msgInfo.f_content);
    }

    // 删除聊天消息
    private void deleteMessage()
    {
        // Deletion goes through the list-based storage call, so the single message is wrapped in a
        // one-item list.
        List<MsgInfo> listMsg = new ArrayList<MsgInfo>();
        listMsg.add(this.msgInfo);
        MsgStorage.getInstance().delList(listMsg, true);
    }
    
    // 举报聊天消息
    private void reportMessage()
    {
        // The request sends the viewer's role, the sender, the group, the text and the emoji links
        // of the message, and the callback reports success or the server message by toast.
        if (msgInfo == null || this.role == null) {
            return;
        }

        ReportMessageScene reportScene = new ReportMessageScene(this.role.f_roleId, this.msgInfo.f_fromRoleId, this.msgInfo.f_groupId, this.msgInfo.f_content, this.msgInfo.f_emojiLinks);
        reportScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseProtObj, Object userData) {
                if (type == 0 && errCode == 0) {
                    TGTToast.showToast(context, context.getString(R.string.chat_report_success), Toast.LENGTH_SHORT);
                } else {
                    TGTToast.showToast(context, "" + errMsg, Toast.LENGTH_SHORT);
                }
            }
        });
        SceneCenter.getInstance().send(reportScene);
    }

    // 申请踢人获取列表
    private void requestKickReasons(String title) {
        // Asks the server for kick reasons and counts and then opens the punish dialog. The scene
        // gets mode 2 here, while the dialog is opened with manage type 1 and no time list.
        if (msgInfo == null) {
            return;
        }

        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity)context;
            activity.showProgress("正在操作...");
        }

        GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
        ForbiddenSettingScene scene = new ForbiddenSettingScene(msgInfo.f_fromRoleId, 2, currentGame != null ? currentGame.f_gameId : 0);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseProtObj, Object userData)
            {
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity)context;
                    activity.hideProgress();
                }

                // Only a successful reply carrying a response object opens the dialog; an error
                // shows errMsg, and a success without a body does nothing beyond hiding the
                // progress.
                if (type == 0 && errCode == 0) {
                    if (responseProtObj != null) {
                        JSONObject data = responseProtObj.optJSONObject("data");
                        JSONArray reasonTypes = data.optJSONArray("reasonTypes");
                        List<String[]> reasons = new ArrayList<String[]>();
                        // Each entry of reasonTypes is read as a pair of strings. For example, two
                        // entries give two String[2] items, and a missing element becomes an empty
                        // string through optString.
                        for (int ii = 0; ii < reasonTypes.length(); ++ii) {
                            JSONArray reason = reasonTypes.optJSONArray(ii);
                            String[] arr = new String[2];
                            arr[0] = reason.optString(0);
                            arr[1] = reason.optString(1);
                            reasons.add(arr);
                        }
                        // tfc is shown as the number of mutes today and kc as the number of kicks
                        // in total.
                        int tfc = data.optInt("tfc");
                        int kc = data.optInt("kc");
                        showPunishDialogSimple(title, reasons, tfc, kc, 1);
                    }
                } else {
                    TGTToast.showToast(errMsg);
                }
            }
        });

        SceneCenter.getInstance().send(scene);
    }

    /**
     * Opens the mute or kick dialog; it does nothing unless the context is a FragmentActivity.
     * times is null when called from the kick path.
     */
    private void showPunishDialog(String title, List<String[]> reasons, List<String[]> times, int mutedTfc, int kickedTfc, int type) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }

        FragmentActivity fa = (FragmentActivity)context;
        ChatMangeDialogFragment fragment = new ChatMangeDialogFragment();

        // Builds a title that quotes the button label, colored orange, between two fixed phrases.
        SpannableStringBuilder ssb = new SpannableStringBuilder("请确定您的 ");
        SpannableString spanTitle = new SpannableString("“" + title + "”");
        spanTitle.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 0, spanTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(spanTitle);
        ssb.append(new SpannableString(" 操作："));
        fragment.setTitle(ssb);

        // The mute and kick counts are each colored orange inside fixed text; for example mutedTfc
        // 3 produces a label ending in an orange 3 followed by the unit word.
        ssb = new SpannableStringBuilder("该用户当日已被禁言 ");
        SpannableString stc = new SpannableString("" + mutedTfc);
        stc.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 0, stc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(stc);
        ssb.append(new SpannableString(" 次"));
        fragment.setMuteText(ssb);

        ssb = new SpannableStringBuilder("该用户累计已被踢出 ");
        stc = new SpannableString("" + kickedTfc);
        stc.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 0, stc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(stc);
        ssb.append(new SpannableString(" 次"));
        fragment.setKickText(ssb);

        fragment.setReasons(reasons);
        fragment.setPunishTimes(times);
        // The fragment is given the anchor view, the message, the role and the host activity
        // before it is shown, and the manage type decides which action it performs.
        fragment.prepareSnapshot(anchorView, context);
        fragment.setMsgInfo(msgInfo);
        fragment.setRole(role);
        fragment.attachHost(fa, this.context);
        fragment.setManageType(type);

        // Any exception thrown by show is discarded, so the dialog simply does not appear.
        try {
            fragment.show(fa.getSupportFragmentManager(), "punishDialog");
        } catch (Exception e) {
        }
    }

    /**
     * Used by the kick path, which has no punishment durations to offer.
     */
    private void showPunishDialogSimple(String title, List<String[]> reasons, int mutedTfc, int kickedTfc, int type) {
        showPunishDialog(title, reasons, null, mutedTfc, kickedTfc, type);
    }

    // 申请禁言获取列表
    private void requestMuteReasons(String title)
    {
        if (msgInfo == null) {
            return;
        }

        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity)context;
            activity.showProgress("正在操作...");
        }

        GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
        // Same flow as requestKickReasons, but the scene gets mode 1, the reply's times array is
        // also read, and the dialog is opened with manage type 2.
        ForbiddenSettingScene scene = new ForbiddenSettingScene(msgInfo.f_fromRoleId, 1, currentGame != null ? currentGame.f_gameId : 0);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseProtObj, Object userData) {
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity)context;
                    activity.hideProgress();
                }

                if (type == 0 && errCode == 0) {
                    if (responseProtObj != null) {
                        JSONObject data = responseProtObj.optJSONObject("data");
                        JSONArray reasonTypes = data.optJSONArray("reasonTypes");
                        List<String[]> reasons = new ArrayList<String[]>();
                        for (int ii = 0; ii < reasonTypes.length(); ++ii) {
                            JSONArray reason = reasonTypes.optJSONArray(ii);
                            String[] arr = new String[2];
                            arr[0] = reason.optString(0);
                            arr[1] = reason.optString(1);
                            reasons.add(arr);
                        }

                        // Each times entry is read as a string pair, like reasonTypes, and becomes
                        // the list of durations offered in the dialog.
                        JSONArray times = data.optJSONArray("times");
                        List<String[]> timeArr = new ArrayList<String[]>();
                        for (int ii = 0; ii < times.length(); ++ii) {
                            JSONArray time = times.optJSONArray(ii);
                            String[] arr = new String[2];
                            arr[0] = time.optString(0);
                            arr[1] = time.optString(1);
                            timeArr.add(arr);
                        }

                        int tfc = data.optInt("tfc");
                        int kc = data.optInt("kc");
                        showPunishDialog(title, reasons, timeArr, tfc, kc, 2);
                    }
                } else {
                    TGTToast.showToast(errMsg);
                }
            }
        });

        SceneCenter.getInstance().send(scene);
    }

    /***
     * 邀请上屏
     **/
    private void inviteToStage(long userId, long belongToGroupId, long toUserId)
    {
        // The final argument 1 asks the server to put the member on stage; moveOffStage sends the
        // same request with 0.
        SetGroupHostScene hostScene = new SetGroupHostScene(userId, belongToGroupId, toUserId, 1);
        hostScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseProtObj, Object userData)
            {
                if (type == 0 && errCode == 0) {
                    TGTToast.showToast("邀请上屏成功");
                } else {
                    TGTToast.showToast("" + errMsg);
                }
            }
        });

        SceneCenter.getInstance().send(hostScene);
    }
    
    /***
     * 移至下屏
     **/
    private void moveOffStage(long userId, long belongToGroupId, long toUserId)
    {
        // Same request as inviteToStage except for the final argument 0, which takes the member
        // off stage.
        SetGroupHostScene hostScene = new SetGroupHostScene(userId, belongToGroupId, toUserId, 0);
        hostScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseProtObj, Object userData)
            {
                if (type == 0 && errCode == 0) {
                    TGTToast.showToast("移至下屏成功");
                } else {
                    TGTToast.showToast("" + errMsg);
                }
            }
        });

        SceneCenter.getInstance().send(hostScene);
    }

    /**
     * Shows the popup centered horizontally above the given view; returns without effect when a
     * constructor's guard left popupWindow null.
     */
    public void showAtAnchor(View anchorView)
    {
        if (popupWindow == null) {
            return;
        }
        View popupView = popupWindow.getContentView();
        // Measuring with UNSPECIFIED gives the content's natural size, which is needed because the
        // window has not been laid out yet.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Centers the popup on the anchor; for example an anchor 300 wide and a popup 200 wide
        // give offX 50.
        int offX = (anchorView.getWidth() - popupView.getMeasuredWidth()) / 2;
        // showAsDropDown places the window below the anchor, so moving it up by both heights puts
        // its bottom at the anchor's top; an anchor 100 high and a popup 80 high give offY -180.
        int offY = 0 - anchorView.getHeight() - popupView.getMeasuredHeight();
        popupWindow.showAsDropDown(anchorView, offX, offY);
    }
}
