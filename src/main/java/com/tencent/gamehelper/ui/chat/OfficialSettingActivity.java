/*
 * Shows the settings page of one official account, chosen by the "accountId" intent extra. The
 * icon, name and notice come from the first matching row in OfficialAccountsStorage, and that
 * row's follow state decides which controls are visible. All clicks go through onClick. The pin
 * checkbox saves a per-account preference, then writes a pin time into contact properties and into
 * any existing session. The follow button sends a follow request; on success it refreshes the
 * account list, opens the chat and finishes. The cancel row opens a confirmation dialog whose
 * confirm button sends an unfollow request; on success it broadcasts a finish action, deletes the
 * session and its messages, and finishes.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactPropertiesManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.OfficialAccountsNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetOffAccountFollowScene;
import com.tencent.gamehelper.storage.ContactPropertiesStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.TGTProgressDialog;
import com.tencent.gamehelper.view.TGTToast;

import java.util.List;

import org.json.JSONObject;

public class OfficialSettingActivity  extends BaseActivity implements View.OnClickListener {

    private ImageView iconView = null;
    private TextView nameView = null;
    private TextView introView = null;

    private RelativeLayout msgSwitchLayout = null;
    private RelativeLayout pushUpLayout = null;
    private CheckBox pushUpCheckBox = null;

    private RelativeLayout cancelFollowLayout = null;
    private Button addFollowButton = null;

    /**
     * Empty string when there is no platform account; every request and the pin lookups use it.
     * setPushTop reads it again before it is used there.
     */
    private String userId = null;
    /**
     * Stays -1 when the intent carries no "accountId" extra. It keys the preference, the storage
     * query, the requests and the chat that is opened.
     */
    private int accountId = -1;
    private int gameId = -1;
    /**
     * Built on the first tap of the cancel row and reused afterwards, so its message keeps the
     * accountName read when it was first built.
     */
    private CustomDialogFragment cancelDialog = null;
    /**
     * Set only by the follow branch and dismissed in that request's callback, whatever the
     * outcome.
     */
    private TGTProgressDialog progressDialog = null;
    /**
     * Stays null when no stored row matches accountId; it fills the title and the cancel dialog's
     * message.
     */
    private String accountName = null;

    private Context context = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_setting);
        context = this;
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        introView = (TextView) findViewById(R.id.tv_function_introduce);
        msgSwitchLayout = (RelativeLayout) findViewById(R.id.rl_msg_switch_setting);
        pushUpLayout = (RelativeLayout) findViewById(R.id.rl_push_up_message);
        pushUpCheckBox = (CheckBox) findViewById(R.id.cb_push_up_message);
        cancelFollowLayout = (RelativeLayout) findViewById(R.id.bt_cancel_follow);
        addFollowButton = (Button) findViewById(R.id.bt_add_follow);

        Intent intent = getIntent();
        accountId = intent.getIntExtra("accountId", -1);
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        userId = account == null ? "" : account.userId;
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        gameId = gameItem == null ? -1 : gameItem.f_gameId;
        // The preference key joins a fixed prefix and the account id, e.g. accountId 1001 gives
        // "pushUpOfficialMsg_1001". It reads false when nothing has been saved for that key.
        boolean pushUp = GlobalPreferences.getInstance().getBooleanOrDefault("pushUpOfficialMsg_" + accountId, false);
        pushUpCheckBox.setChecked(pushUp);
        pushUpCheckBox.setOnClickListener(this);
        cancelFollowLayout.setOnClickListener(this);
        addFollowButton.setOnClickListener(this);
        msgSwitchLayout.setOnClickListener(this);

        // The id is passed as a string argument and only the first returned row is used. With no
        // row, the title is not set and every view keeps its layout default.
        List<OfficialAccountsItem> dataList = OfficialAccountsStorage.getInstance().getSelectItemList("f_accountId = ?",new String[]{accountId+""});
        if (dataList != null && dataList.size() > 0) {
            OfficialAccountsItem item = dataList.get(0);
            ImageLoader.getInstance().displayImage(item.f_icon, iconView);
            accountName = item.f_name;
            setTitle(accountName);
            nameView.setText(item.f_name);
            introView.setText(item.f_notice);
            // f_follow 0 shows only the follow button, 1 shows the pin row and the cancel row, and
            // 2 shows only the pin row. Any other value leaves the layout's visibility unchanged.
            if (item.f_follow == 0) {
                pushUpLayout.setVisibility(View.GONE);
                cancelFollowLayout.setVisibility(View.GONE);
                addFollowButton.setVisibility(View.VISIBLE);
            } else if (item.f_follow == 1){
                pushUpLayout.setVisibility(View.VISIBLE);
                cancelFollowLayout.setVisibility(View.VISIBLE);
                addFollowButton.setVisibility(View.GONE);
            } else if (item.f_follow == 2) {
                pushUpLayout.setVisibility(View.VISIBLE);
                cancelFollowLayout.setVisibility(View.GONE);
                addFollowButton.setVisibility(View.GONE);
            }

            // The switch-settings row is hidden only when f_hassetting is exactly 0.
            if (item.f_hassetting == 0) {
                msgSwitchLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_push_up_message:
                // The CheckBox has already toggled when this listener runs, so isChecked gives the
                // new state. The preference is written before setPushTop, even when setPushTop
                // later returns early for lack of a user id.
                GlobalPreferences.getInstance().putBoolean("pushUpOfficialMsg_" + accountId, pushUpCheckBox.isChecked());
                setPushTop(pushUpCheckBox.isChecked());
                break;
            case R.id.bt_cancel_follow:
                if (null == cancelDialog) {
                    cancelDialog = createCancelDialog();
                }
                cancelDialog.show(getSupportFragmentManager(), "cancelOfficialFollow");
                break;
            case R.id.bt_add_follow:
                // The dialog is shown before the request is sent and dismissed first thing in the
                // callback, on success or failure.
                progressDialog = TGTProgressDialog.showDialog(context, getResources().getString(R.string.following));
                // The last argument is 1 here and 0 in the cancel dialog's request; both requests
                // otherwise carry the same user and account.
                SetOffAccountFollowScene scene = new SetOffAccountFollowScene(userId, accountId, 1);
                scene.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject responseJson, Object reqest) {
                        boolean isBgSuccess = false;
                        // Success needs errType and errCode both 0, a non-null response, and a
                        // "data" value that optBoolean reads as true; a missing "data" counts as
                        // failure.
                        if (errType == 0 && errCode == 0 && null != responseJson) {
                             isBgSuccess = responseJson.optBoolean("data");
                        }

                        progressDialog.dismiss();

                        if (isBgSuccess) {
                            // Requests the official account list again for this user and game, so
                            // storage can catch up with the new follow state.
                            OfficialAccountsNetScene scene = new OfficialAccountsNetScene(userId, gameId);
                            SceneCenter.getInstance().send(scene);
                            TGTToast.showToast(context, getResources().getString(R.string.follow_success), Toast.LENGTH_SHORT);
                            // This page closes, and the chat opens with accountId as its contact
                            // key and the official chat scene.
                            finish();
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("KEY_CHAT_SCENES", "OFFICAL_CHAT_SCENES");
                            intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", accountId);
                            startActivity(intent);
                            GameStatReporter.reportOfficialMessage510("22300", accountId, -1, gameId, "");
                        } else {
                            // On failure only a toast is shown and the page stays open.
                            TGTToast.showToast(context, getResources().getString(R.string.follow_fail), Toast.LENGTH_SHORT);
                        }
                    }
                });
                SceneCenter.getInstance().send(scene);
                break;
            case R.id.rl_msg_switch_setting:
                // Passes accountId under the same extra key that OfficialSwitchSettingActivity
                // reads.
                Intent msgIntent = new Intent(this, OfficialSwitchSettingActivity.class);
                msgIntent.putExtra("accountId", accountId);
                startActivity(msgIntent);
                break;
        }
    }

    /**
     * Sets f_pushTopTime to the current time in whole seconds when pinning, or to 0 when
     * unpinning, e.g. 12345678 ms gives 12345. The value goes both to contact properties and to
     * the matching session.
     */
    private void setPushTop(boolean push) {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        // The user id is read again here; below it is parsed with Long.valueOf, so it must be
        // numeric.
        userId = account == null ? "" : account.userId;
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // Type 3 is the key used here for official accounts on both the properties and the session
        // lookup; without a userId nothing is updated.
        ContactProperties contactProperties = ContactPropertiesManager.getInstance().getContactProperties(accountId, Long.valueOf(userId), 3);
        // An existing record only has its pin time changed. Otherwise a new record is built with
        // the account as role id, the user as owner and type 3.
        if (contactProperties != null) {
            if (push) {
                contactProperties.f_pushTopTime = System.currentTimeMillis()/1000;
            } else {
                // 取消置顶
                contactProperties.f_pushTopTime = 0;
            }
        } else {
            contactProperties = new ContactProperties();
            contactProperties.f_roleId = accountId;
            contactProperties.f_belongToRoleId = Long.valueOf(userId);
            contactProperties.f_properType = 3;
            if (push) {
                contactProperties.f_pushTopTime = System.currentTimeMillis()/1000;
            } else {
                // 取消置顶
                contactProperties.f_pushTopTime = 0;
            }
        }
        // Saves the record in both cases, whether it was loaded or newly built.
        ContactPropertiesStorage.getInstance().addOrUpdate(contactProperties, false);

        // A session is updated only if one already exists; it takes the same pin time, so the
        // properties and the session match.
        Session session = SessionMgr.getInstance().getSession(3, accountId, Long.valueOf(userId));
        if (session != null) {
            session.f_pushTopTime = contactProperties.f_pushTopTime;
            SessionStorage.getInstance().update(session);
        }
    }

    /**
     * Builds the unfollow confirmation. With setCancelable(false), back presses and outside
     * touches do not close it. Only the right button is given a listener here.
     */
    private CustomDialogFragment createCancelDialog() {
        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setCancelable(false);
        dialog.setTitleLayoutVisibility(View.GONE);
        // The dialog_cancel_official string is formatted with accountName, which may be null when
        // no stored row was found.
        dialog.setFunctionTip(getResources().getString(R.string.dialog_cancel_official, accountName));
        dialog.setRightText(getString(R.string.dialog_bt_cancel_follow));
        dialog.setRightTextColor(R.color.cancel_official_follow);
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the follow branch, no progress dialog is shown while this request runs.
                SetOffAccountFollowScene scene = new SetOffAccountFollowScene(userId, accountId, 0);
                scene.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject responseJson, Object reqest) {
                        boolean isBgSuccess = false;
                        if (errType == 0 && errCode == 0 && null != responseJson) {
                            isBgSuccess = responseJson.optBoolean("data");
                        }

                        if (isBgSuccess) {
                            OfficialAccountsNetScene scene = new OfficialAccountsNetScene(userId, gameId);
                            SceneCenter.getInstance().send(scene);

                            // Any receiver registered for this action string gets it, so an open
                            // official chat screen can close itself.
                            Intent intent = new Intent("action_finish_OfficialChatFragment");
                            context.sendBroadcast(intent);

                            // finish() only schedules closing, so the session cleanup below still
                            // runs in this callback.
                            finish();

                            // Removes the session for type 3, this account and this user, then
                            // deletes its messages; if there is no session, nothing is deleted.
                            Session session = SessionMgr.getInstance().getSession(3, accountId, Long.valueOf(userId));
                            if (session != null) {
                                SessionStorage.getInstance().del(session);
                                MsgStorage.getInstance().delMsgBySession(session);
                            }

                            GameStatReporter.reportOfficialMessage510("22301", accountId, -1, gameId, "");
                        } else {
                            // On failure only a toast is shown; the dialog's buttons stay
                            // available for another try.
                            TGTToast.showToast(context, getResources().getString(R.string.cancel_follow_fail), Toast.LENGTH_SHORT);
                        }
                    }
                });
                SceneCenter.getInstance().send(scene);
            }
        });

        dialog.setLeftText(getString(R.string.dialog_bt_cancel));
        dialog.setLeftTextColor(R.color.cancel_official_follow);
        return dialog;
    }
}
