/*
 * Settings screen for a one-to-one chat, keyed by two ids from the launching Intent: a local side
 * (receivedUserId or rolePrimaryKey) and a peer (friendUserId or contactPrimaryKey). initViews
 * reads those ids, decides which rows and buttons to show, seeds the checkboxes from a stored
 * ContactProperties record, and then asks the server for the friend's shield flag. The pin toggle
 * writes local storage directly. The tips and online-reminder toggles first send a network scene,
 * then persist through saveContactProperties on success or flip the checkbox back on failure.
 * Every read and write of the stored record is keyed by buildContactProperties, so all of them
 * agree on one record. Friendship storage events refresh the delete-friend button until onDestroy
 * unbinds them.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.collection.ActivityHelper;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.NetTools;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.ContactPropertiesManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.AddBlacklistNetScene;
import com.tencent.gamehelper.netscene.DelBlacklistScene;
import com.tencent.gamehelper.netscene.DelFriendScene;
import com.tencent.gamehelper.netscene.FriendSettingNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetFriendNetScene;
import com.tencent.gamehelper.netscene.SetMessageScene;
import com.tencent.gamehelper.netscene.StrangersScene;
import com.tencent.gamehelper.storage.ContactPropertiesStorage;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友聊天设置
 */

public class PrivateChatSettingActivity extends BaseActivity implements View.OnClickListener, EventListener {

    private long receivedUserId;//表示自己的userId
    private long friendUserId;//表示对方的userId
    private long rolePrimaryKey;//表示自己的role数据库id
    private long contactPrimaryKey;//表示对方的contact数据库id
    private int gameId;
    private Button blacklistButton;//拉黑按钮
    private Button delFriendButton;//删除好友按钮
    private boolean inBlacklist;//表示是否黑名单
    /**
     * These are assigned in initViews and read in the click handlers, which flip them back when a
     * request fails or the network is down.
     */
    private CheckBox makeTopCheckBox,tipsCheckBox,onlineAwakeCheckBox;
    private EventBinder eventDispatcher;//事件回调
    /**
     * Replaced by the Intent's contact list only in friend chat when role switching is on, and
     * handed to OnlineNotifyActivity when the online-reminder row is clicked.
     */
    private ArrayList<Contact> contactList = new ArrayList<>();
    /**
     * Set only when the online-reminder checkbox is shown (mode 0), and it decides whether
     * saveContactProperties also writes f_olineAwake.
     */
    private boolean onlineAwakeEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        // All three friendship storage events go to eventProc, and onDestroy unbinds them, so no
        // callback reaches this screen after it is destroyed.
        eventDispatcher = new EventBinder();
        eventDispatcher.bind(EventId.ON_STG_APPFRIENDSHIP_ADD, this);
        eventDispatcher.bind(EventId.ON_STG_APPFRIENDSHIP_DEL, this);
        eventDispatcher.bind(EventId.ON_STG_APPFRIENDSHIP_MOD, this);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        Intent intent = getIntent();
        receivedUserId = intent.getLongExtra("KEY_CHAT_RECEIVED_USER_ID",0);
        rolePrimaryKey = intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY",0);
        friendUserId = intent.getLongExtra("KEY_CHAT_FRIEND_USER_ID",0);
        contactPrimaryKey = intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY",0);
        gameId = intent.getIntExtra("gameId", -1);
        // At least one id on each side must be positive. For example, receivedUserId=0 with
        // rolePrimaryKey=0 closes the screen at once. The return is needed because finish() does
        // not stop the rest of this method running.
        if((receivedUserId<=0&&rolePrimaryKey<=0)||(friendUserId<=0&&contactPrimaryKey<=0)){
            finish();
            return;
        }
        findViewById(R.id.tgt_chat_setting_member).setVisibility(View.GONE);
        RelativeLayout friendLayout = (RelativeLayout) findViewById(R.id.role_friend_layout);//好友头像
        friendLayout.setVisibility(View.VISIBLE);
        ImageView iconView = (ImageView) friendLayout.findViewById(R.id.headicon_view);
        iconView.setOnClickListener(this);
        findViewById(R.id.tgt_group_announce).setVisibility(View.GONE);
        setTitle(getString(R.string.single_chat_setting));
        View onlineAwakeRL = findViewById(R.id.tgt_chat_setting_friend_awake_view);
        onlineAwakeCheckBox = (CheckBox) findViewById(R.id.tgt_chat_setting_cb_online_awake);
        View onlineAwakeMore = findViewById(R.id.iv_online_more);

        // Role switching is on only when the current game's f_param JSON has "changeRole" equal to
        // 1. A missing key reads as 0, and a parse error or a null game leaves it false.
        boolean isChangeRole = false;
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if(gameItem!=null) {
            try {
                JSONObject paramObj = new JSONObject(gameItem.f_param);
                int changeRole = paramObj.optInt("changeRole");
                if(changeRole ==1){
                    isChangeRole = true;
                }else{
                    isChangeRole = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int mode = -1;//-1表示不显示 0表示单个角色提醒 1表示多个角色提醒
        if(friendUserId>0){//如果是好友聊天
            AppContact appContact = AppContactManager.getInstance().getAppContact(friendUserId);
            if(appContact!=null){
                ImageLoader.getInstance().displayImage(appContact.f_avatar,iconView);
            }
            if(isChangeRole){
                if(onlineAwakeRL!=null) {
                    // In friend chat, the contacts passed in are filtered down to those that have
                    // a role friendship with rolePrimaryKey.
                    if (intent.hasExtra("KEY_CHAT_CONTACT_LIST")) {
                        Serializable serializable = intent.getSerializableExtra("KEY_CHAT_CONTACT_LIST");
                        if (serializable != null) {
                            // The extra is cast without a check, so it must really be an ArrayList
                            // of Contact.
                            contactList = (ArrayList<Contact>) serializable;
                            List<Contact> hasFriendShips = new ArrayList<Contact>();
                            for (Contact contact : contactList) {
                                RoleFriendShip shipByRoleContact = RoleFriendShipManager.getInstance().getShipByRoleContact(rolePrimaryKey, contact.f_roleId);
                                if (shipByRoleContact != null) {
                                    hasFriendShips.add(contact);
                                }
                            }
                            // hasFriendShips can never be larger than contactList, so mode 0 means
                            // exactly one contact was passed and it is a friend. Three contacts
                            // with one friend give mode 1, and two contacts with no friend leave
                            // mode at -1, so the row is hidden.
                            if(hasFriendShips.size()>0&&contactList.size()>1){
                                mode = 1;
                            }else if (hasFriendShips.size()==1){
                                mode = 0;
                                onlineAwakeEnabled = true;
                            }
                        }
                    }
                }
            }
        }else{//是角色游戏聊天
            // In role chat with role switching on, the checkbox row is always used (mode 0), with
            // no friendship check.
            if(contactPrimaryKey>0){
                Contact contact = ContactManager.getInstance().getContact(contactPrimaryKey);
                if(contact!=null){
                    ImageLoader.getInstance().displayImage(contact.f_roleIcon,iconView);
                }
                if(isChangeRole){
                    mode = 0;
                    onlineAwakeEnabled = true;
                }
            }
        }
        // Mode 1 turns the whole row into a link to OnlineNotifyActivity and hides the checkbox.
        // Mode 0 shows the checkbox, which sends its own request.
        if(onlineAwakeRL!=null) {
            if (mode == 1) {
                onlineAwakeRL.setVisibility(View.VISIBLE);
                onlineAwakeRL.setOnClickListener(this);
                if(onlineAwakeCheckBox!=null){
                    onlineAwakeCheckBox.setVisibility(View.INVISIBLE);
                }
                if(onlineAwakeMore!=null){
                    onlineAwakeMore.setVisibility(View.VISIBLE);
                }
            }else if(mode == 0){
                onlineAwakeRL.setVisibility(View.VISIBLE);
                if(onlineAwakeCheckBox!=null){
                    onlineAwakeCheckBox.setVisibility(View.VISIBLE);
                    onlineAwakeCheckBox.setOnClickListener(this);
                    // The initial check state comes from the stored contact's f_noitfyOnlie, which
                    // setOnlineAwake writes on success. With no stored contact the box keeps its
                    // layout default.
                    Contact contact = ContactManager.getInstance().getContact(contactPrimaryKey);
                    if(contact!=null){
                        onlineAwakeCheckBox.setChecked(contact.f_noitfyOnlie==1);
                    }
                }
                if(onlineAwakeMore!=null){
                    onlineAwakeMore.setVisibility(View.GONE);
                }
            }else{
                onlineAwakeRL.setVisibility(View.GONE);
            }
        }

        makeTopCheckBox = (CheckBox)findViewById(R.id.tgt_chat_setting_cb_make_top);
        makeTopCheckBox.setOnClickListener(this);
        tipsCheckBox = (CheckBox)findViewById(R.id.tgt_chat_setting_cb_tips);
        tipsCheckBox.setOnClickListener(this);
        // Hidden by default. It is shown only for an app friend with a positive main role id, or
        // for a role contact whose friendship type is 0.
        findViewById(R.id.iv_invoke_group).setVisibility(View.GONE);
        if(friendUserId>0){
            AppContact appContact = AppContactManager.getInstance().getAppContact(friendUserId);
            if(appContact!=null){
               long mainRoldId = appContact.f_mainRoleId;
               if(mainRoldId>0){
                   ImageView invokeGroupButton = (ImageView)findViewById(R.id.iv_invoke_group);
                   invokeGroupButton.setOnClickListener(this);
                   invokeGroupButton.setVisibility(View.VISIBLE);
                   // The long is boxed to Long, which is the type the click handler checks for
                   // before it reads the tag.
                   invokeGroupButton.setTag(R.id.user_id,appContact.f_userId);
               }
            }
        }else if(contactPrimaryKey>0){
            Role role = AccountMgr.getInstance().getCurrentRole();
            if(role!=null){
                long roleId = role.f_roleId;
                // Here the friendship is looked up by the current role's f_roleId, not by
                // rolePrimaryKey.
                RoleFriendShip relationShip = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, contactPrimaryKey);
                if(relationShip!=null){
                    if(relationShip.f_type == 0){
                        ImageView invokeGroupButton = (ImageView)findViewById(R.id.iv_invoke_group);
                        invokeGroupButton.setOnClickListener(this);
                        invokeGroupButton.setVisibility(View.VISIBLE);
                        // On this branch friendUserId is not positive, so the tag carries the
                        // contact id.
                        invokeGroupButton.setTag(R.id.user_id,contactPrimaryKey);
                    }
                }
            }
        }
        // Blacklist and delete-friend actions exist only when both sides are app user ids. In
        // every other chat both buttons are hidden, and delFriendButton stays null.
        if(receivedUserId>0&&friendUserId>0){//app好友聊天
            blacklistButton = (Button) findViewById(R.id.add_blacklist_btn);
            blacklistButton.setOnClickListener(this);
            blacklistButton.setVisibility(View.VISIBLE);
            // This cached flag decides which dialog toggleBlacklist shows. It changes only after a
            // successful server reply.
            inBlacklist = AppFriendShipManager.getInstance().isAppBlacklist(friendUserId,receivedUserId);
            if(inBlacklist) {
                blacklistButton.setText("取消黑名单");
            }
            boolean isFriend = AppFriendShipManager.getInstance().isAppFriend(friendUserId,receivedUserId);
            if(isFriend){
                delFriendButton = (Button) findViewById(R.id.del_friend_btn);
                delFriendButton.setVisibility(View.VISIBLE);
                delFriendButton.setOnClickListener(this);
            }
        }else{
            findViewById(R.id.add_blacklist_btn).setVisibility(View.GONE);
            findViewById(R.id.del_friend_btn).setVisibility(View.GONE);
        }
        // A nonzero f_pushTopTime means pinned, and f_notifyState 1 means tips is checked. With no
        // stored record both boxes keep their layout defaults.
        ContactProperties contactProperties = buildContactProperties();
        ContactProperties persistentContactProperties = ContactPropertiesManager.getInstance().getContactProperties(contactProperties.f_roleId, contactProperties.f_belongToRoleId, contactProperties.f_properType);
        if(persistentContactProperties!=null){
            if(persistentContactProperties.f_pushTopTime!=0){
                makeTopCheckBox.setChecked(true);
            }
            if(persistentContactProperties.f_notifyState==1){
                tipsCheckBox.setChecked(true);
            }
        }
        // Runs last, so a server reply can overwrite the tips state just loaded from storage.
        requestShieldStatus();
    }

    /**
     * Maps the id pair to the record's owner, peer and type, and the local app user id takes
     * priority over the role key. For example, receivedUserId=5 and friendUserId=9 give owner 5,
     * peer 9 and type 1, while rolePrimaryKey=3 and contactPrimaryKey=7 give owner 3, peer 7 and
     * type 0. Once the check in initViews has passed, one of the four branches always matches.
     */
    private ContactProperties buildContactProperties() {
        ContactProperties contactProperties = new ContactProperties();
        if(receivedUserId>0&&friendUserId>0){
            contactProperties.f_belongToRoleId = receivedUserId;
            contactProperties.f_roleId = friendUserId;
            contactProperties.f_properType = 1;
        }else if(receivedUserId>0&&contactPrimaryKey>0){
            contactProperties.f_belongToRoleId = receivedUserId;
            contactProperties.f_roleId = contactPrimaryKey;
            contactProperties.f_properType = 8;
        }else if(rolePrimaryKey>0&&friendUserId>0){
            contactProperties.f_belongToRoleId = rolePrimaryKey;
            contactProperties.f_roleId = friendUserId;
            contactProperties.f_properType = 9;
        }else if(rolePrimaryKey>0&&contactPrimaryKey>0){
            contactProperties.f_belongToRoleId = rolePrimaryKey;
            contactProperties.f_roleId = contactPrimaryKey;
            contactProperties.f_properType = 0;
        }
        return contactProperties;
    }

    /**
     * Only friend chats query the server. Role chats rely on local storage alone.
     */
    private void requestShieldStatus() {
        if(friendUserId>0) {
            FriendSettingNetScene scene = new FriendSettingNetScene(friendUserId + "");
            scene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int code, final int subCode, final String msg, final JSONObject resp, Object userData) {
                    // The reply updates a view, so the work is posted to the UI thread.
                    PrivateChatSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(code==0&& subCode ==0){
                                if(resp!=null){
                                    JSONObject dataObj = resp.optJSONObject("data");
                                    if(dataObj!=null){
                                        // A shield value of 1 checks the tips box. Saving right
                                        // away keeps local storage matched to the server.
                                        boolean shield = dataObj.optInt("shield")==1;
                                        tipsCheckBox.setChecked(shield);
                                        saveContactProperties();
                                    }
                                }
                            }
                        }
                    });
                }
            });
            SceneCenter.getInstance().send(scene);
        }
    }

    /**
     * Loads the stored record for the current key, or creates one with the same key. It then
     * copies the current checkbox states into it and writes it back through addOrUpdate.
     */
    private void saveContactProperties(){
        ContactProperties contactProperties = buildContactProperties();
        ContactProperties persistentContactProperties = ContactPropertiesManager.getInstance().getContactProperties(contactProperties.f_roleId, contactProperties.f_belongToRoleId, contactProperties.f_properType);
        if(persistentContactProperties==null){
            persistentContactProperties = new ContactProperties();
            persistentContactProperties.f_belongToRoleId = contactProperties.f_belongToRoleId;
            persistentContactProperties.f_roleId = contactProperties.f_roleId;
            persistentContactProperties.f_properType = contactProperties.f_properType;
        }
        if(tipsCheckBox.isChecked()){
            persistentContactProperties.f_notifyState = 1;
        }else {
            persistentContactProperties.f_notifyState = 0;
        }
        // Without this guard, a hidden or unused checkbox (mode 1 or -1) would overwrite the
        // stored online-reminder value.
        if(onlineAwakeEnabled) {
            persistentContactProperties.f_olineAwake = onlineAwakeCheckBox.isChecked() ? 1 : 0;
        }
        ContactPropertiesStorage.getInstance().addOrUpdate(persistentContactProperties,false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.headicon_view:{
                if(friendUserId>0){
                    AppContact appContact = AppContactManager.getInstance().getAppContact(friendUserId);
                    if(appContact!=null){
                        RoleInfo info = RoleInfo.fromAppContact(appContact);
                        ComAvatarViewGroup.handleAvatarClick(PrivateChatSettingActivity.this,info);
                    }
                }else if(contactPrimaryKey>0){
                    Contact contact = ContactManager.getInstance().getContact(contactPrimaryKey);
                    if(contact!=null){
                        RoleInfo info = RoleInfo.fromContact(contact);
                        ComAvatarViewGroup.handleAvatarClick(PrivateChatSettingActivity.this, info);
                    }
                }
                break;
            }
            case R.id.iv_invoke_group: {
                Object tag = v.getTag(R.id.user_id);
                // The tag is set only on the branches that show the button, and the type check
                // guards the cast to long.
                if(tag!=null&&tag instanceof Long){
                    long userId = (long) tag;
                    Intent intent = new Intent(getApplicationContext(),InvokeGroupChatActivity.class);
                    intent.putExtra("REQUEST_INVOKE_GROUP_WITH_APP_FRIEND",userId);
                    startActivity(intent);
                }
                break;
            }
            case R.id.tgt_chat_setting_cb_tips:{
                toggleNotify();
                break;
            }
            case R.id.tgt_chat_setting_cb_make_top:{
                toggleTop();
                break;
            }
            case R.id.tgt_chat_setting_friend_awake_view: {
                // Only mode 1 makes this row clickable, so the list passed here is the one read
                // from the Intent.
                OnlineNotifyActivity.start(PrivateChatSettingActivity.this,rolePrimaryKey,contactList);
                break;
            }
            case R.id.tgt_chat_setting_cb_online_awake: {
                // A CheckBox toggles itself before its click listener runs, so isChecked() here is
                // already the new value the user wants.
                setOnlineAwake(onlineAwakeCheckBox.isChecked());
                break;
            }
            case R.id.add_blacklist_btn:
                toggleBlacklist();
                break;
            case R.id.del_friend_btn:
                showDeleteFriendDialog();
                break;
        }
    }

    /**
     * Offered only for app friends. Confirming sends the delete request, and the screen closes
     * only on success.
     */
    private void showDeleteFriendDialog(){
        if(friendUserId>0){
            CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setTitle("删除好友");
            dialog.setFunctionTip(getResources().getText(R.string.del_friend_content));
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DelFriendScene scene = new DelFriendScene(friendUserId);
                    scene.setListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int code, int subCode, String msg, JSONObject resp, Object userData) {
                            // On success with network type 4, a StrangersScene is also sent for
                            // the current game id, or for 0 if there is no current game.
                            int netType = NetTools.getInstance().getNetType();
                            if(code==0&&subCode==0){
                                if(netType == 4){
                                    int tempGid = 0;
                                    GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                                    if(currentGameInfo!=null){
                                        tempGid = currentGameInfo.f_gameId;
                                    }
                                    StrangersScene strangersScene = new StrangersScene(tempGid);
                                    SceneCenter.getInstance().send(strangersScene);
                                }
                                // Result code 2 tells the caller that the friend was deleted.
                                setResult(2,getIntent());
                                finish();
                            }
                        }
                    });
                    SceneCenter.getInstance().send(scene);
                }

            };
            dialog.setRightClickListener(onClickListener);
            dialog.show(getSupportFragmentManager(),"del_friend_dialog");
        }

    }

    /**
     * Pinning is purely local and needs no network. f_pushTopTime holds whole seconds, so 12,345
     * ms gives 12, and 0 means not pinned, which is the value initViews checks. With no stored
     * record, the freshly built key record is stored instead.
     */
    private void toggleTop() {
        boolean makeTop = makeTopCheckBox.isChecked();
        ContactProperties contactProperties = buildContactProperties();
        ContactProperties persistentContactProperties = ContactPropertiesManager.getInstance().getContactProperties(contactProperties.f_roleId, contactProperties.f_belongToRoleId, contactProperties.f_properType);
        if(persistentContactProperties!=null){
            if(makeTop) {
                persistentContactProperties.f_pushTopTime = System.currentTimeMillis() / 1000;
            }else {
                persistentContactProperties.f_pushTopTime = 0;
            }
        }else{
            if(makeTop){
                contactProperties.f_pushTopTime = System.currentTimeMillis()/1000;
                persistentContactProperties = contactProperties;
            }else{
                contactProperties.f_pushTopTime = 0;
                persistentContactProperties = contactProperties;
            }
        }
        ContactPropertiesStorage.getInstance().addOrUpdate(persistentContactProperties,false);
        // The matching session record gets the same f_pushTopTime, so it stays in step with the
        // properties record.
        Session session = SessionMgr.getInstance().getSession(persistentContactProperties.f_properType, persistentContactProperties.f_roleId, persistentContactProperties.f_belongToRoleId);
        if(session!=null){
            session.f_pushTopTime = persistentContactProperties.f_pushTopTime;
            SessionStorage.getInstance().update(session);
        }
    }

    /**
     * Offline, the click's own toggle is undone and nothing is sent. Online, only friend chats
     * send the request. For role chats nothing is sent or stored.
     */
    private void toggleNotify() {
        if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
            tipsCheckBox.setChecked(!tipsCheckBox.isChecked());
            showToast("设置失败，请检查网络");
        }else {
            if(friendUserId>0){
                boolean notify = tipsCheckBox.isChecked();
                SetFriendNetScene scene = new SetFriendNetScene(friendUserId +"",notify?1:0,-1);
                scene.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(final int code, final int subCode, final String msg, JSONObject resp, Object userData) {
                        PrivateChatSettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(code==0&&subCode==0){
                                    saveContactProperties();
                                }else {
                                    // On failure the box is flipped back, so it shows the state
                                    // from before the click, and the server message is shown.
                                    tipsCheckBox.setChecked(!tipsCheckBox.isChecked());
                                    showToast(msg+"");
                                }
                            }
                        });
                    }
                });
                SceneCenter.getInstance().send(scene);
            }
        }
    }

    /**
     * The dialog offered depends on the cached inBlacklist flag. Confirming dismisses it, shows
     * progress and sends the add or remove request. On success the flag flips and the button label
     * changes. The result becomes RESULT_OK after adding or RESULT_CANCELED after removing.
     */
    private void toggleBlacklist() {
        if(friendUserId>0){
            final CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setRightTextColor(R.color.r_btn_black_orange);
            View.OnClickListener onClickListener;
            if(!inBlacklist) {//要添加黑名单
                dialog.setTitle("加入黑名单");
                dialog.setFunctionTip(getResources().getText(R.string.add_blacklist_content));
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showProgress("加入黑名单");
                        AddBlacklistNetScene scene = new AddBlacklistNetScene(friendUserId);
                        scene.setListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int code, int subCode, String msg, JSONObject resp, Object userData) {
                                hideProgress();
                                if(code == 0 && subCode == 0){
                                    inBlacklist = true;
                                    setButtonText(blacklistButton,"取消黑名单");
                                    setResult(RESULT_OK,getIntent());
                                }else {
                                    TGTToast.showToast(msg+"");
                                }
                            }
                        });
                        SceneCenter.getInstance().send(scene);
                    }
                };
            }else{//取消黑名单
                dialog.setTitle("取消黑名单");
                dialog.setFunctionTip(getResources().getText(R.string.cancel_blacklist_content));
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showProgress("取消黑名单");
                        DelBlacklistScene scene = new DelBlacklistScene(friendUserId);
                        scene.setListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int code, int subCode, String msg, JSONObject resp, Object userData) {
                                hideProgress();
                                if(code == 0 && subCode == 0){
                                    inBlacklist = false;
                                    setButtonText(blacklistButton,"加入黑名单");
                                    setResult(RESULT_CANCELED,getIntent());
                                }else {
                                    TGTToast.showToast(msg+"");
                                }
                            }
                        });
                        SceneCenter.getInstance().send(scene);
                    }
                };
            }
            dialog.setRightClickListener(onClickListener);
            dialog.show(getSupportFragmentManager(),"add_or_del_blacklist");
        }
    }

    /**
     * Posts to the UI thread because it is called from network callbacks. A null button or text is
     * ignored.
     */
    private void setButtonText(final Button button,final String text){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(button!=null){
                    if(text!=null) {
                        button.setText(text);
                    }
                }
            }
        });
    }

    /**
     * Only shows or hides an existing button. If the peer was not a friend when the screen opened,
     * delFriendButton is null and stays hidden.
     */
    private void refreshDelFriendButton(){
        if(friendUserId>0&&receivedUserId>0){
            boolean isFriend = AppFriendShipManager.getInstance().isAppFriend(friendUserId,receivedUserId);
            if(delFriendButton!=null) {
                if (isFriend) {
                    delFriendButton.setVisibility(View.VISIBLE);
                } else {
                    delFriendButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Offline, the click's toggle is undone. Otherwise the new flag is sent with the current game
     * id (0 if none) and the role and contact keys. On success it is stored both in the properties
     * record and in the contact record that initViews reads.
     */
    private void setOnlineAwake(boolean isChecked){
        if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
            onlineAwakeCheckBox.setChecked(!onlineAwakeCheckBox.isChecked());
            showToast("设置失败，请检查网络");
        }else {
            GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
            final int f_notify = isChecked ? 1 : 0;
            SetMessageScene scene = new SetMessageScene(currentGameInfo != null ? currentGameInfo.f_gameId : 0, rolePrimaryKey, contactPrimaryKey, -1, f_notify, -1, "friend");
            scene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int code, final int subCode, String msg, JSONObject resp, Object userData) {
                    // A reply that arrives after the screen has finished is dropped, so no views
                    // or storage are touched.
                    if (!ActivityHelper.isActivityFinished(PrivateChatSettingActivity.this)) {
                        PrivateChatSettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (code==0&&subCode==0) {
                                    saveContactProperties();
                                    Contact contact = ContactManager.getInstance().getContact(contactPrimaryKey);
                                    if(contact!=null){
                                        contact.f_noitfyOnlie = f_notify;
                                        ContactStorage.getInstance().addOrUpdate(contact);
                                    }
                                } else {
                                    // On failure the box is flipped back to the state from before
                                    // the click.
                                    onlineAwakeCheckBox.setChecked(!onlineAwakeCheckBox.isChecked());
                                    showToast("设置失败，请稍候重试");
                                }
                            }
                        });
                    }
                }
            });
            SceneCenter.getInstance().send(scene);
        }
    }

    @Override
    public void eventProc(EventId message, Object eventObj) {
        // Any friendship add, delete or change may alter isAppFriend, so all three refresh the
        // delete button on the UI thread.
        switch (message){
            case ON_STG_APPFRIENDSHIP_ADD:
            case ON_STG_APPFRIENDSHIP_DEL:
            case ON_STG_APPFRIENDSHIP_MOD:{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshDelFriendButton();
                    }
                });
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops storage events reaching this destroyed screen.
        if(eventDispatcher!=null){
            eventDispatcher.unbindAll();
        }
    }
}
