/*
 * Shows a bottom sheet with battle actions for a chat, driven by a Bundle of chat keys that the
 * caller supplies through setArguments. The first and third buttons look up the role from those
 * arguments. If the role is in a battle group, they open the group chat or send an invite;
 * otherwise they open OpenBlackSettingActivity with a different KEY_ENTER. Sending an invite picks
 * a user or group InviteBtFriendScene. One specific failure code offers to make the battle record
 * public through SetHideMatchScene, then re-sends the invite and posts a visibility-change event.
 */
package com.tencent.gamehelper.ui.chat.openblack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.InviteBtFriendScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetHideMatchScene;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.LoadingDialog;
import com.tencent.gamehelper.view.TGTToast;

import org.json.JSONObject;

/**
 底部功能弹窗
 tv_function3 分两种情况： 没有小队时显示创建房间，有小队时显示给队友发送邀请
 */

public class BattleDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for strings, progress display, starting activities and the loading dialog; the first
     * button also casts it to Activity.
     */
    private Context context;

    /**
     * Set by the caller after construction; while it is null the two action buttons return without
     * doing anything or dismissing.
     */
    private Bundle arguments;
    /**
     * Needed as a FragmentActivity to show the failure dialog, and for runOnUiThread in
     * publishBattle.
     */
    private Activity activity;

    public BattleDialog(Context context, Activity activity) {
        super(context, R.style.loading_dialog);
        this.context = context;
        this.activity = activity;
        setContentView(R.layout.dialog_open_black);
        initViews();
        // The label is computed once at construction from the current account role, so it does not
        // follow later role changes while the dialog is open.
        updateFunctionText();
    }

    private void initViews() {

        findViewById(R.id.tv_function1).setOnClickListener(this);
        findViewById(R.id.tv_function2).setOnClickListener(this);
        findViewById(R.id.tv_function3).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        // The second function button is always hidden; only buttons 1, 3 and cancel are reachable.
        findViewById(R.id.tv_function2).setVisibility(View.GONE);

        Window window = getWindow();
        if (window != null) {
            // Anchors the window to the bottom edge at full width.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(lp);
        }
    }

    private void updateFunctionText() {
        Role role = AccountMgr.getInstance().getCurrentRole();
        TextView function3 = (TextView) findViewById(R.id.tv_function3);
        // Per the class comment, a positive group id means the role has a squad, so the button
        // offers to invite instead of creating a room.
        if (role != null && role.f_battleGroupId > 0) {
            function3.setText(context.getString(R.string.battle_send_invite));
        } else {
            function3.setText(context.getString(R.string.battle_create_room));
        }
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    @Override
    public void onClick(View v) {

        // Buttons 1 and 3 return early when arguments are null and leave the dialog open.
        // Otherwise they break and reach dismiss. Cancel falls into default and only dismisses.
        switch (v.getId()) {
            case R.id.tv_function1:
                if (arguments != null) {
                    // The role comes from the chat's role key in the arguments, not from the
                    // current account role used for the label.
                    long currentRoleId = arguments.getLong("KEY_CHAT_ROLE_PRIMARY_KEY");
                    Role role = RoleManager.getInstance().getRoleByRoleId(currentRoleId);
                    if (role != null) {
                        if (role.f_battleGroupId > 0) {
                            OpenBlackChatFragment.launch((Activity) context, currentRoleId, role.f_battleGroupId, null, null, 0, 0);
                        } else {
                            //跳转到开黑设置页面
                            Intent intent = new Intent(context, OpenBlackSettingActivity.class);
                            // KEY_ENTER 0 marks entry from the first button; the third button uses
                            // 1.
                            intent.putExtra("KEY_ENTER", 0);
                            if (arguments != null) {
                                intent.putExtra("KEY_DIALOG_ARGUMENTS", arguments);
                            }
                            context.startActivity(intent);
                        }
                    }
                    break;
                } else {
                    return;
                }

            case R.id.tv_function3:
                if (arguments != null) {
                    long currentRoleId = arguments.getLong("KEY_CHAT_ROLE_PRIMARY_KEY");
                    Role role = RoleManager.getInstance().getRoleByRoleId(currentRoleId);
                    if (role != null) {
                        if (role.f_battleGroupId > 0) {
                            sendBattleInvite(role);
                        } else {
                            //跳转到开黑设置页面
                            Intent intent = new Intent(context, OpenBlackSettingActivity.class);
                            intent.putExtra("KEY_ENTER", 1);
                            if (arguments != null) {
                                intent.putExtra("KEY_DIALOG_ARGUMENTS", arguments);
                            }
                            context.startActivity(intent);
                        }
                    }
                    break;
                } else {
                    return;
                }

            default:
                break;
        }

        dismiss();
    }

    private void sendBattleInvite(Role role) {

        // Reached from onClick and from publishBattle; both need the argument keys below.
        if (arguments == null || role == null) {
            return;
        }
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showProgress(context.getString(R.string.battle_inviting));
        }
        InviteBtFriendScene scene = null;
        // The scene type in the arguments chooses the constructor. The user form takes the
        // received user, role, friend user and contact keys; the group form takes only the role
        // and contact keys. A missing type reads as -1 and matches neither, so no request is sent.
        if (arguments.getInt(InviteBtFriendScene.inviteSceneKey, -1) == InviteBtFriendScene.TYPE_USER) {
            scene = new InviteBtFriendScene(role.f_battleGroupId,
                    arguments.getLong("KEY_CHAT_RECEIVED_USER_ID"),
                    arguments.getLong("KEY_CHAT_ROLE_PRIMARY_KEY"),
                    arguments.getLong("KEY_CHAT_FRIEND_USER_ID"),
                    arguments.getLong("KEY_CHAT_CONTACT_PRIMARY_KEY"));
        } else if (arguments.getInt(InviteBtFriendScene.inviteSceneKey, -1) == InviteBtFriendScene.TYPE_GROUP) {
            scene = new InviteBtFriendScene(role.f_battleGroupId,
                    arguments.getLong("KEY_CHAT_ROLE_PRIMARY_KEY"),
                    arguments.getLong("KEY_CHAT_CONTACT_PRIMARY_KEY"));
        }
        if (scene != null) {
            scene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject responseData, Object sceneCallbackObject) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).hideProgress();
                    }
                    if (errCode == 0 && errSubCode == 0) {
                        TGTToast.showToast(context.getString(R.string.battle_send_success));
                    } else {
                        // This particular sub-code leads to a dialog offering to publish the
                        // record. Any other failure toasts the message, and the "" prefix turns a
                        // null message into the text "null".
                        if (errSubCode == -30409) {
                            showInviteFailDialog(errMsg);
                        } else {
                            TGTToast.showToast("" + errMsg);
                        }
                    }
                }
            });
            SceneCenter.getInstance().send(scene);
        }
    }


    private void showInviteFailDialog(String message) {

        // A support fragment manager is required to show CustomDialogFragment; without a
        // FragmentActivity the failure is dropped silently.
        if (activity == null || !(activity instanceof FragmentActivity)) {
            return;
        }
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitle("邀请失败");
        dialog.setFunctionTip(message);
        dialog.setLeftText("公开战绩继续邀请");
        dialog.setRightText("取消邀请");
        // The left button publishes the record and retries the invite; the right button only
        // closes.
        dialog.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                publishBattle();
            }
        });
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "showInviteFailDialog");
    }

    /*公开战绩，成功后重新发送邀请并通知战绩可见状态变化*/
    private void publishBattle() {

        final LoadingDialog dialog = new LoadingDialog(this.context);
        dialog.setTips("正在公开战绩...");
        dialog.show();

        // The arguments are non-null here because this path starts in sendBattleInvite, which
        // returns early when they are null.
        long currentRoleId = arguments.getLong("KEY_CHAT_ROLE_PRIMARY_KEY");
        final Role role = RoleManager.getInstance().getRoleByRoleId(currentRoleId);
        GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
        final long roleId = currentRoleId;

        // Passes game id 0 when there is no current game.
        SetHideMatchScene scene = new SetHideMatchScene(roleId, currentGame != null ? currentGame.f_gameId : 0, 0, 1);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int errSubCode, final String errMsg, JSONObject responseData, Object sceneCallbackObject) {
                // The response is moved to the UI thread because it dismisses a dialog, shows
                // toasts and may start another request that shows progress.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (errCode == 0 && errSubCode == 0) {
                            // The invite is retried only if the looked-up role still has a group.
                            if (role != null && role.f_battleGroupId > 0) {
                                sendBattleInvite(role);
                            }
                            // Tells listeners that the record for roleId is now not hidden, with
                            // FROM_OTHERS marking that the change came from outside the record
                            // screen.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("FROM_OTHERS", true);
                            bundle.putBoolean("IS_MATCH_HIDDEN", false);
                            bundle.putLong("ROLE_ID", roleId);
                            EventCenter.getInstance().postEvent(EventId.ON_MATCH_VISIBLE_CHANGE, bundle);

                        } else {
                            TGTToast.showToast("" + errMsg);
                        }
                    }
                });

            }
        });
        SceneCenter.getInstance().send(scene);
    }
}
