/*
 * Builds the settings screen for a group chat and picks one of three layouts: the custom-group
 * layout for self, sub-hall and open-black groups, and the common layout for other groups.
 * initViews reads the group and current role, fills the views from local managers and storage, and
 * starts network scenes for the notice, member lists and mute state. Each scene's callback posts
 * back to the UI thread and updates the shared fields members, activeMembers and noticeData. Pin
 * and mute switches write ContactProperties rows keyed by the Session that createSession builds.
 * Quitting, renaming and inviting either finish this activity with a result flag or start child
 * activities whose results come back through onActivityResult.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.ContactPropertiesManager;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.GameRoleShip;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.DelSelfGroupNetScene;
import com.tencent.gamehelper.netscene.GetSpecialOnlinesScene;
import com.tencent.gamehelper.netscene.GroupNoticeScene;
import com.tencent.gamehelper.netscene.GroupOnlinesNetScene;
import com.tencent.gamehelper.netscene.GroupSettingNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SaveGroupNetScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetMessageScene;
import com.tencent.gamehelper.netscene.UserInfoScene;
import com.tencent.gamehelper.storage.ContactPropertiesStorage;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameRoleShipStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.chat.openblack.OpenBlackSettingActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Looked up from the current role and groupId. Its type checks decide the layout branch, the
     * session key, the quit action and whether the owner tag can appear.
     */
    private RoleFriendShip roleFriendShip;
    private Contact contact;
    /**
     * Shared with the MemberAdapter built from it, so items that loadMembers appends show up after
     * notifyDataSetChanged. The self-group and common branches replace this list before the
     * adapter is built.
     */
    private List<Contact> members = new ArrayList<Contact>();
    private GridView memberGridView;
    private MemberAdapter memberAdapter;
    private ActiveMemberAdapter activeAdapter;
    private CheckBox saveGroupCheckBox;
    private CheckBox topCheckBox;
    private CheckBox muteCheckBox;
    private Button quitButton;
    /**
     * gameId and roleId fall back to -1 when no current game or role exists. groupId falls back to
     * -1 when the intent has no group extra.
     */
    private int gameId;
    private long roleId;
    private long groupId ;
    /**
     * Starts from the intent extra. For self groups initViews overwrites it by comparing the
     * stored owner id with the current user id.
     */
    private boolean isOwner;
    /**
     * Compared with each member's role id in MemberAdapter to mark the open-black owner.
     */
    private long openBlackOwnerId;
    private View announceView;
    private View groupNameView;
    private View newMsgTip;
    private TextView groupNameText;
    private TextView announceText;
    private View teamRoomView;

    //活跃成员ui
    private GridView activeGridView;
    /**
     * Filled only by loadActiveMembers, which only the sub-hall branch starts.
     */
    private List<Contact> activeMembers = new ArrayList<Contact>();

    //公告内容缓存
    private String noticeData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        // Must run before loadMuteState, because muteCheckBox is assigned inside initViews and the
        // mute callback writes to it. Sub halls skip the mute request because their disturb row is
        // hidden.
        initViews();
        if (!RoleFriendShip.isSubHall(roleFriendShip)) {
            loadMuteState();
        }


        // One receiver is registered for two actions. onDestroy unregisters it once, and
        // LocalBroadcastManager then drops both filters.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.tencent.gamehelper.destroy_parent_activity"));
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("destory_chat_setting_activity"));
    }

    /**
     * Builds the key that pin and mute settings are stored under. By default the owner is the
     * current role and the type is 0. If the target is a cached contact whose group type maps to a
     * chat group or a self group, the owner becomes gameId and the type becomes 10. Example:
     * roleId 55, gameId 20, target is a self group, so the result is belongRoleId 20, roleId
     * target, type 10. If the contact is not cached, the result stays at 55, target, 0.
     */
    private Session createSession(long frinedId) {
        Session session = new Session();
        session.f_belongRoleId = roleId;
        session.f_roleId = frinedId;
        session.f_sessionType = 0;

        int toShipType;
        Contact c = ContactManager.getInstance().getContact(frinedId);
        if (c != null) {
            // The second argument is passed as true; its effect lives in RoleFriendShip and is not
            // visible here.
            toShipType = RoleFriendShip.getGroupShipType(c.f_groupType, true);

            if (RoleFriendShip.isChatGroup(toShipType) || RoleFriendShip.isSelfGroup(toShipType)) {
                session.f_belongRoleId = gameId;
                session.f_sessionType = 10;
            }
        }

        return session;
    }

    private void initViews() {
        Intent intent = getIntent();
        // Reads the intent extras, so any caller must supply chat_group_id; is_owner and
        // open_black_owner_id are optional and default to false and -1.
        groupId = intent.getLongExtra("chat_group_id", -1) ;
        GameStatReporter.reportGroupEvent23205(groupId);
        isOwner = intent.getBooleanExtra("is_owner", false);
        openBlackOwnerId = intent.getLongExtra("open_black_owner_id", -1);
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        gameId = gameItem == null ? -1 : gameItem.f_gameId;
        Role role = AccountMgr.getInstance().getCurrentRole() ;
        roleId = role == null ? -1 : role.f_roleId ;

        View commonGroupSettingView = findViewById(R.id.common_group_setting_view) ;
        View selfGroupSettingView = findViewById(R.id.self_group_setting_view) ;
        
        RelativeLayout memberLayout = (RelativeLayout)findViewById(R.id.tgt_chat_setting_member);
        RelativeLayout roleFriendLayout = (RelativeLayout)findViewById(R.id.role_friend_layout);
        // Both lookups may return null. Later steps guard contact with null checks before reading
        // its fields.
        contact = ContactManager.getInstance().getContact(groupId);
        roleFriendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, groupId) ;
        GameStatReporter.beginDynamicEventForCurrentGame(21405, 501);
        setTitle(getString(R.string.group_chat_setting));
        // The contact's own role id is the key for the member count. Without a contact the key is
        // 0.
        long count = contact != null ? contact.f_roleId : 0;
        int groupMemberCount = GroupMemberShipManager.getInstance().getGroupMemberCount(count) ;
        
        // Self groups, sub halls and open-black groups share the custom layout. Their sub-branches
        // below hide or relabel rows.
        if(RoleFriendShip.isSelfGroup(roleFriendShip) || RoleFriendShip.isSubHall(roleFriendShip)  || RoleFriendShip.isOpenBlackGroup(roleFriendShip)){
            commonGroupSettingView.setVisibility(View.GONE) ;
            selfGroupSettingView.setVisibility(View.VISIBLE) ;
            
            //头部
            announceView = findViewById(R.id.ll_announce) ; //公告布局
            groupNameView = findViewById(R.id.rl_group_name); //群名称布局
            saveGroupCheckBox = (CheckBox) findViewById(R.id.cb_save_group); //保存群开关
            quitButton = (Button) findViewById(R.id.btn_quit); //退出群，解散群按钮
            newMsgTip = findViewById(R.id.tv_announce_tip);
            groupNameText = (TextView)findViewById(R.id.tv_group_name) ;
            
            //成员
            memberGridView = (GridView) findViewById(R.id.gv_self_group) ; //成员列表
            TextView chatOwnerTV = (TextView) findViewById(R.id.tv_owner) ;
            TextView chatMemberCountTV = (TextView)findViewById(R.id.tv_member_count) ;
            
            quitButton.setOnClickListener(this);
            
            announceText = (TextView) selfGroupSettingView.findViewById(R.id.tv_announce_content); //公告内容
            if(RoleFriendShip.isSelfGroup(roleFriendShip)){ //自建群 
                saveGroupCheckBox.setOnClickListener(this);
                groupNameView.setOnClickListener(this);
                
                // Labels fall back to empty text when the group contact is not cached.
                groupNameText.setText(contact != null ? contact.f_roleName : "");
                long owner = contact != null ? contact.f_owner : 0;
                // The owner id is turned into a string so it can be compared with the current user
                // id string. An owner of 0 gives the text "0".
                isOwner = TextUtils.equals(""+owner, ViewUtils.getCurrentUserId());
                String nickName = "";
                if(isOwner){ //群主
                    AppContact self = AppContactManager.getInstance().getMySelfContact();
                    nickName = self != null ? self.f_nickname : "";
                    // The owner gets a dissolve button, and the save-group row is hidden.
                    quitButton.setText( getString(R.string.group_dissolve));
                    findViewById(R.id.ll_save_group).setVisibility(View.GONE);
                }else{ //非群主
                    AppContact other = AppContactManager.getInstance().getAppContact(owner);
                    // If the owner's profile is not cached, a user-info request is sent. The
                    // callback reads the cache again and sets the owner label. Any exception there
                    // is only logged.
                    if (other == null) {
                        final long ownerId = owner;
                        UserInfoScene userInfoScene = new UserInfoScene(ownerId);
                        userInfoScene.setListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int errCode, int subCode, String errMsg, JSONObject jsonObject, Object data) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            AppContact ac = AppContactManager.getInstance().getAppContact(ownerId);
                                            TextView chatOwnerTV = (TextView) findViewById(R.id.tv_owner);
                                            chatOwnerTV.setText(getString(R.string.group_owner, ac.f_nickname));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });

                        SceneCenter.getInstance().send(userInfoScene);
                    }
                    // Until the request above finishes, the owner label shows an empty nickname.
                    nickName = other != null ? other.f_nickname : "";
                    quitButton.setText( getString(R.string.group_quit));
                    // Ship type 7 checks the save switch and type 8 clears it. Any other type
                    // leaves the switch at its layout default.
                    if(roleFriendShip.f_type == 7){
                        saveGroupCheckBox.setChecked(true);
                    }else if(roleFriendShip.f_type == 8){
                        saveGroupCheckBox.setChecked(false);
                    }
                }
                findViewById(R.id.rl_group_name).setOnClickListener(this);
                chatOwnerTV.setText(getString(R.string.group_owner, nickName));
                chatMemberCountTV.setText(getString(R.string.group_members, groupMemberCount));
                
                if (contact != null) {
                    // Reads up to 20 members from local storage, starting at offset 0 with an
                    // empty filter string.
                    members = ContactManager.getInstance().getGroupMembersById(groupId, "", 0, 20);
                }
                // Appends a placeholder with role id -1, which MemberAdapter draws as the
                // add-member button. Example: 12 stored members give 13 cells, the last one being
                // the add button. With 20 members no placeholder is added.
                if (members.size() < 20) {
                    Contact c = new Contact();
                    c.f_roleId = -1;
                    members.add(c);
                }
            } else if (RoleFriendShip.isOpenBlackGroup(roleFriendShip)) {
                // Open-black groups hide the save, disturb, name and quit rows. For the owner they
                // show the team-room entry instead.
                findViewById(R.id.ll_save_group).setVisibility(View.GONE);
                findViewById(R.id.ll_disturb_view).setVisibility(View.GONE);
                findViewById(R.id.disturb_view_divider).setVisibility(View.GONE);
                findViewById(R.id.rl_group_name).setVisibility(View.GONE);

                quitButton.setVisibility(View.GONE);

                teamRoomView = findViewById(R.id.rl_team_room_setting);
                if (isOwner) {
                    teamRoomView.setVisibility(View.VISIBLE);
                    teamRoomView.setOnClickListener(this);
                } else {
                    findViewById(R.id.rl_group_name_divider).setVisibility(View.GONE);
                    teamRoomView.setVisibility(View.GONE);
                }

                // With the rows above it hidden, the pin row gets an extra 10dp top margin. This
                // only happens when its parent uses LinearLayout params.
                View caidan = selfGroupSettingView.findViewById(R.id.ll_make_top);
                if (caidan.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) caidan.getLayoutParams();
                    params.topMargin += DisplayUtils.dipToPx(getApplicationContext(), 10);
                    caidan.setLayoutParams(params);
                }

                chatOwnerTV.setText(getString(R.string.team_room_mem));
                chatMemberCountTV.setText(getString(R.string.team_room_members, groupMemberCount));

                // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds
                // are set to the drawable's minimum size first.
                Drawable right = getResources().getDrawable(R.drawable.arrow_right_v2);
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                chatMemberCountTV.setCompoundDrawables(null, null, right, null);
                chatMemberCountTV.setCompoundDrawablePadding(DisplayUtils.dipToPx(getApplicationContext(), 5));
                chatMemberCountTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMembers(0);
                    }
                });
                // The member list starts empty in this branch and loadMembers fills it from the
                // network. The same callback also replaces the count label with the online count.
                loadMembers();
            } else{ //平台子群
                // Sub halls hide the save and disturb rows and the name-edit icon. The quit button
                // stays, and clicking it leaves the hall locally through exitHall.
                findViewById(R.id.ll_save_group).setVisibility(View.GONE);
                findViewById(R.id.ll_disturb_view).setVisibility(View.GONE);
                findViewById(R.id.disturb_view_divider).setVisibility(View.GONE);
                
                findViewById(R.id.iv_group_name).setVisibility(View.GONE);

                View caidan = selfGroupSettingView.findViewById(R.id.ll_make_top);
                if (caidan.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) caidan.getLayoutParams();
                    params.topMargin += DisplayUtils.dipToPx(getApplicationContext(), 10);
                    caidan.setLayoutParams(params);
                }

                // The count label opens the full member list with type 0. The active row below
                // opens it with type 1.
                chatOwnerTV.setText(getString(R.string.group_mem));
                // Shows the sub hall's member count string from the contact, or empty text when
                // there is no contact.
                chatMemberCountTV.setText(contact != null ? contact.f_friendGroupCountStr + "" : "");
                Drawable right = getResources().getDrawable(R.drawable.arrow_right_v2) ;
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                chatMemberCountTV.setCompoundDrawables(null, null, right, null);
                chatMemberCountTV.setCompoundDrawablePadding(DisplayUtils.dipToPx(getApplicationContext(), 5));
                chatMemberCountTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMembers(0);
                    }
                });
                quitButton.setText(getString(R.string.group_quit));
                groupNameText.setText(intent.getStringExtra("CHAT_HALL_NAME") + "");

                //设置成员头像
                loadMembers();
                
                
                //设置活跃成员头像
                findViewById(R.id.rl_active_member).setVisibility(View.VISIBLE);
                // Stays blank until loadActiveMembers writes the online count.
                TextView activeMemberCountTV = (TextView)findViewById(R.id.tv_active_member);
                activeMemberCountTV.setText("");
                Drawable rightArrow = getResources().getDrawable(R.drawable.arrow_right_v2) ;
                rightArrow.setBounds(0, 0, rightArrow.getMinimumWidth(), rightArrow.getMinimumHeight());
                activeMemberCountTV.setCompoundDrawables(null, null, rightArrow, null);
                activeMemberCountTV.setCompoundDrawablePadding(DisplayUtils.dipToPx(getApplicationContext(), 5));
                activeMemberCountTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMembers(1);
                    }
                });

                // The adapter wraps activeMembers itself, so later appends only need
                // notifyDataSetChanged.
                activeGridView = (GridView)findViewById(R.id.gv_active_group);
                activeAdapter = new ActiveMemberAdapter(activeMembers);
                activeGridView.setAdapter(activeAdapter);
                loadActiveMembers();

            }
            
            // Built after loadMembers has been sent. Its result comes back through runOnUiThread,
            // so normally the adapter already exists when the members are appended.
            memberAdapter = new MemberAdapter(members);
            memberGridView.setAdapter(memberAdapter);
            
            
        }else{ //非自建群
            // Other groups use the common layout. The whole member row opens the member list, and
            // the friend-only rows are hidden.
            commonGroupSettingView.setVisibility(View.VISIBLE) ;
            selfGroupSettingView.setVisibility(View.GONE) ;
            announceView = findViewById(R.id.tgt_group_announce);
            newMsgTip = findViewById(R.id.new_msg_tip);
            announceText = (TextView) commonGroupSettingView.findViewById(R.id.tv_announce_content);
            memberLayout.setOnClickListener(this);
            memberLayout.setVisibility(View.VISIBLE);
            roleFriendLayout.setVisibility(View.GONE);
            TextView tgtChatTvTotalOnline = (TextView)memberLayout.findViewById(R.id.tgt_chat_tv_total_online);
            TextView tgtChatTvTotalCount = (TextView)memberLayout.findViewById(R.id.tgt_chat_tv_total);
            View tgtChatFriendAwake = findViewById(R.id.tgt_chat_setting_friend_awake_view);
            tgtChatFriendAwake.setVisibility(View.GONE);
            findViewById(R.id.add_blacklist_btn).setVisibility(View.GONE);
            if (contact != null) {
                if (roleFriendShip != null) {
                    // Online and total counts and the member preview are filled only for ship
                    // types 1, 2 and 3. Other types keep the layout's default text and an empty
                    // preview.
                    if (roleFriendShip.f_type == 1 ||
                        roleFriendShip.f_type == 2 ||
                        roleFriendShip.f_type == 3) {

                        int onlineCount = GroupMemberShipManager.getInstance().getGroupMemberOnlineCount(contact.f_roleId);

                        tgtChatTvTotalOnline.setText(getString(R.string.total_online, onlineCount));
                        tgtChatTvTotalCount.setText(getString(R.string.total_number, groupMemberCount));
                        members = pickGroupMembers(contact, roleFriendShip);
                    }
                }
            }
            // This adapter is not stored in memberAdapter. Any tap on the preview opens the full
            // member list with type 0.
            memberGridView = (GridView) findViewById(R.id.tgt_user_icon_gridview);
            memberGridView.setAdapter(new MemberAdapter(members));
            memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (roleFriendShip != null) {
                        openMembers(0);//都统一跳转成员界面
                    }
                }
            });
        }
       
        //公告布局
        announceView.setVisibility(View.VISIBLE);
        loadNotice();
        
        //置顶和免打扰开关
        if(RoleFriendShip.isSelfGroup(roleFriendShip) || RoleFriendShip.isSubHall(roleFriendShip) || RoleFriendShip.isOpenBlackGroup(roleFriendShip)){
            topCheckBox = (CheckBox)findViewById(R.id.cb_make_top);
            muteCheckBox = (CheckBox) findViewById(R.id.cb_mute);
        }else{
            topCheckBox = (CheckBox)findViewById(R.id.tgt_chat_setting_cb_make_top);
            muteCheckBox = (CheckBox) findViewById(R.id.tgt_chat_setting_cb_tips);
        }
        topCheckBox.setOnClickListener(this);
        muteCheckBox.setOnClickListener(this);

        // For sub halls the settings key uses the parent hall's role id from the intent,
        // defaulting to 0, instead of groupId. toggleTop uses the same choice.
        Session session = createSession(RoleFriendShip.isSubHall(roleFriendShip) ? getIntent().getLongExtra("CHAT_HALL_PARENT_ROLE_ID", 0L) : groupId);
        ContactProperties cp = ContactPropertiesManager.getInstance().getContactProperties(session.f_roleId, session.f_belongRoleId, session.f_sessionType);

        // A non-zero pin time means pinned, and notify state 1 means muted. With no stored row
        // both switches stay unchecked.
        if (cp != null) {
            if (cp.f_pushTopTime != 0) {
                topCheckBox.setChecked(true);
            }
            if (cp.f_notifyState == 1){
                muteCheckBox.setChecked(true);
            }
        }
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the notice after returning from another screen, so the red dot clears once
        // openAnnounce has saved a newer click time.
        loadNotice();
    }

    private void loadNotice(){
        // Fetches the group notice for the current game, role and group. Only a result with both
        // codes 0 updates the screen. A failure leaves the previous text and dot unchanged.
        GroupNoticeScene noticeScene = new GroupNoticeScene(gameId, roleId, groupId);
        noticeScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, int subCode, String errMsg, JSONObject jsonObject, Object data) {
                if(errCode == 0 && subCode == 0){
                    try {
                        final JSONObject object = jsonObject.getJSONObject("data");
                        // Cached before the UI update so that openAnnounce can forward the full
                        // response.
                        noticeData = object.toString();
                        final boolean isManager = object.optBoolean("isManager");
                        final long noticeTime = object.optInt("noticeTime");
                        // Last time the user opened the notice board, in seconds, as written by
                        // openAnnounce.
                        final long clickTime = GlobalPreferences.getInstance().getLong("KEY_CHAT_CLICK_NOTICE_CONFIG");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                announceView.setOnClickListener(ChatSettingActivity.this);
                                // Example: noticeTime 1000 and clickTime 900 show the dot for a
                                // non-manager. With clickTime 1000 or more, or for a manager, the
                                // dot is hidden.
                                if(!isManager && noticeTime > clickTime){ //公告晚于上次点击时显示小红点
                                    newMsgTip.setVisibility(View.VISIBLE);
                                }else{
                                    newMsgTip.setVisibility(View.GONE);
                                }
                                
                                String notice = object.optString("notice") ;
                                // An empty notice leaves announceText in its existing state rather
                                // than clearing it.
                                if(!TextUtils.isEmpty(notice)){
                                    announceText.setVisibility(View.VISIBLE);
                                    announceText.setText(notice);
                                }

                            }
                        });
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        SceneCenter.getInstance().send(noticeScene);
    }
    
    /**
     * load mute state 加载免打扰信息
     */
    private void loadMuteState() {
        // Asks the server for this group's notification settings with the "group" scope. Only the
        // shield flag is applied, to the mute switch.
        GroupSettingNetScene scene = new GroupSettingNetScene(gameId, roleId, groupId, "group");
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subCode, String errMsg, final JSONObject jsonObject,
                    Object data) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (errCode == 0 && subCode == 0 && jsonObject != null) {
                            JSONObject object = jsonObject.optJSONObject("data");
                            boolean shield = object.optInt("shield") == 1 ;
                            boolean notify = object.optInt("notify") == 1;
                            boolean mute = object.optInt("mute") == 1;
                            muteCheckBox.setChecked(shield);

                            // Copies the server's shield state into the local ContactProperties so
                            // that the local notify state matches the switch.
                            updateNotifySetting();
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    private void toggleMute(){
        // By the time onClick calls this, CheckBox has already flipped itself, so isChecked is the
        // requested new state. Checked sends shield 1 and unchecked sends 0.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            int shield = muteCheckBox.isChecked() ? 1 : 0;
            SetMessageScene scene = new SetMessageScene(gameId, roleId, groupId, shield, -1, -1, "group");
            scene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int errCode, final int subCode, final String errMsg, JSONObject jsonObject, Object data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (errCode == 0 && subCode == 0) {
                                // On success the local notify state is written to match the
                                // switch.
                                updateNotifySetting();
                            } else {
                                // On failure the switch is flipped back to undo the click, and the
                                // server's message is shown.
                                muteCheckBox.setChecked(!muteCheckBox.isChecked());
                                showToast("" + errMsg);
                            }
                        }
                    });
                }
            });
            SceneCenter.getInstance().send(scene);
        } else {
            // Without a network no request is sent. The switch is reverted at once and a
            // network-failure toast is shown.
            muteCheckBox.setChecked(!muteCheckBox.isChecked());
            showToast("设置失败，请检查网络");
        }
    }

    /**
     * Saves the pin state only locally, without a network call. It updates or creates the
     * ContactProperties row for this chat's session key, and also updates the stored Session if
     * one exists.
     */
    private void toggleTop(){
        boolean isTop = topCheckBox.isChecked();

        Session session = createSession(RoleFriendShip.isSubHall(roleFriendShip) ? getIntent().getLongExtra("CHAT_HALL_PARENT_ROLE_ID", 0L) : groupId);
        ContactProperties cp = ContactPropertiesManager.getInstance().getContactProperties(session.f_roleId, session.f_belongRoleId, session.f_sessionType);

        if (cp != null) {
            if (isTop) {
                // The pin time is stored in seconds since the epoch, and 0 means not pinned.
                // Example: a click at 1,700,000,000,123 ms stores 1,700,000,000.
                cp.f_pushTopTime = System.currentTimeMillis() / 1000;
                GameStatReporter.reportRoleInfo(21418, 501);
            } else {
                cp.f_pushTopTime = 0;
                GameStatReporter.reportRoleInfo(21419, 501);
            }
        } else {
            // With no stored row, a new one is built from the session key so that addOrUpdate
            // inserts it.
            cp = new ContactProperties();
            cp.f_properType = session.f_sessionType;
            cp.f_belongToRoleId = session.f_belongRoleId;
            cp.f_roleId = session.f_roleId;

            if (isTop) {
                cp.f_pushTopTime = System.currentTimeMillis() / 1000;
                GameStatReporter.reportRoleInfo(21418, 501);
            } else {
                cp.f_pushTopTime = 0;
                GameStatReporter.reportRoleInfo(21419, 501);
            }
        }

        ContactPropertiesStorage.getInstance().addOrUpdate(cp, false);

        // The stored session gets the same pin time, so the session list reflects the change
        // without reloading properties.
        Session stored = com.tencent.gamehelper.manager.SessionMgr.getInstance().getSession(session.f_sessionType, session.f_roleId, session.f_belongRoleId);
        if (stored != null) {
            stored.f_pushTopTime = cp.f_pushTopTime;
            SessionStorage.getInstance().update(stored);
        }
    }

    private void updateNotifySetting(){
            // This key is always built from groupId, unlike toggleTop, which uses the parent hall
            // id for sub halls. Checked stores notify state 1 and unchecked stores 0.
            Session session = createSession(groupId);
            ContactProperties cp = ContactPropertiesManager.getInstance().getContactProperties(session.f_roleId, session.f_belongRoleId, session.f_sessionType);
            if (cp == null) {
                cp = new ContactProperties();
                cp.f_properType = session.f_sessionType;
                cp.f_belongToRoleId = session.f_belongRoleId;
                cp.f_roleId = session.f_roleId;
            }

            if (muteCheckBox.isChecked()) {
                cp.f_notifyState = 1;
            } else {
                cp.f_notifyState = 0;
            }
            ContactPropertiesStorage.getInstance().addOrUpdate(cp, false);
    }
    
    @Override
    public void onClick(View view) {
        // Each layout's ids for the same action share a case, so both layouts run the same
        // handlers.
        switch (view.getId()) {
            case R.id.tgt_chat_setting_member:
                if (roleFriendShip != null) {
                    // Member list type 0 is used for the common layout's member row.
                    openMembers(0);//都统一跳转成员界面
                }
                break;
            case R.id.tgt_chat_setting_cb_make_top:
            case R.id.cb_make_top:
                toggleTop();
                break;
            case R.id.tgt_chat_setting_cb_tips:
            case R.id.cb_mute:
                toggleMute();
                break;
            case R.id.cb_save_group:
                saveGroup();
                break;
            case R.id.btn_quit:
                // Self groups ask for confirmation and then call the server. Sub halls only finish
                // with the exit flag. Other groups do nothing here, and open-black groups hide
                // this button.
                if (RoleFriendShip.isSelfGroup(roleFriendShip)) {
                    confirmQuit();
                } else if (RoleFriendShip.isSubHall(roleFriendShip)) {
                    exitHall();
                }
                break;
            case R.id.rl_group_name:
                modifyGroupName();
                break;
            case R.id.tgt_group_announce :
            case R.id.ll_announce:
                openAnnounce();
                break ;
            case R.id.rl_team_room_setting:
                openTeamRoomSetting();
                break;
            default:
                break;
        }
    }

    private void openTeamRoomSetting() {
        // Opens the team-room settings for the owner. The group id goes inside a nested Bundle
        // under the arguments key, and an entry code of 2 is passed alongside it.
        Intent intent = new Intent(this, OpenBlackSettingActivity.class);

        Bundle bundle = new Bundle();
        bundle.putLong("CHAT_OPEN_BLACK_GROUP_ID", groupId);
        intent.putExtra("KEY_OPEN_BLACK_SETTING_ARGUMENTS", bundle);
        intent.putExtra("KEY_ENTER", 2);

        startActivity(intent);
    }

    private void openAnnounce(){
        // Passes the cached notice JSON, which is null if no notice has loaded yet, together with
        // the group id.
        Intent intent = new Intent(this, AnnounceBoardActivity.class);
        intent.putExtra("data", noticeData);
        intent.putExtra("groupId",  groupId);
        startActivity(intent);
        // Records the open time in seconds, the same unit as noticeTime. The next loadNotice then
        // hides the red dot until a newer notice arrives.
        long clickTime = System.currentTimeMillis()/1000;
        GlobalPreferences.getInstance().putLong("KEY_CHAT_CLICK_NOTICE_CONFIG", clickTime);
    }
    /**
     * Builds the common layout's preview list. The current role comes first if it is a member,
     * followed by up to 6 other online members chosen at random. An empty or null member list
     * gives an empty result.
     */
    private List<Contact> pickGroupMembers(Contact groupContact, RoleFriendShip rfs)  {
        List<Contact> members = new ArrayList<Contact>();
        List<Contact> onlineMembers = new ArrayList<Contact>();
        if (groupContact != null) {
            List<Contact> list = GroupMemberShipManager.getInstance().getGroupMemberByGroup(groupContact.f_roleId);
            if (list == null || list.size() == 0) {
                return members;
            }

            for (Contact c : list) {
                // The current role is always kept and never counted among the online picks.
                if (c.f_roleId == rfs.f_belongToRoleId) {
                    members.add(c);
                    continue;
                }

                if (c.f_onlineStatus != 0) {
                    onlineMembers.add(c);
                }
            }
        }

        if (onlineMembers.size() > 0) {
            // Capped at 6. Example: 10 online members give 6 random picks, and 3 give all 3 in
            // random order.
            int count = onlineMembers.size() > 6 ? 6 : onlineMembers.size();

            ArrayList<Integer> index = new ArrayList<Integer>();
            Random random = new Random();

            // Draws random indices until there are count distinct ones. Because count never
            // exceeds the list size, the loop ends.
            while(index.size() < count){
                int i = random.nextInt(onlineMembers.size());
                if(!index.contains(i)) {
                    index.add(i);
                }
            }

            for (Integer idx : index) {
                members.add(onlineMembers.get(idx));
            }
        }

        return members;
    }

    /**
     * Uses the same request to dissolve the group as owner or leave it as a member. Only the
     * progress text and the success message differ.
     */
    private void quitGroup(){
        if(isOwner){
            showProgress("解散中...");
        }else{
            showProgress("正在退出...");
        }
        DelSelfGroupNetScene delSelfGroupNetScene = new DelSelfGroupNetScene(roleId, groupId);
        delSelfGroupNetScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subCode, final String errMsg, JSONObject jsonObject, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                hideProgress();
                String msg = "" + errMsg;
                // On success the group contact and its game-role link are deleted locally. The
                // activity then finishes with EXIT_BY_DISSOLVE_SELF_GROUP so the caller can close
                // the chat. On failure the server message is shown and the screen stays open.
                if(errCode == 0 && subCode == 0){
                    msg = isOwner ? "已解散群聊" : "已退出群聊" ;
                    if(contact != null){
                        Contact self = ContactManager.getInstance().getContact(contact.f_roleId);
                        List<Contact> delGroupContacts = new ArrayList<Contact>();
                        delGroupContacts.add(self);
                        ContactStorage.getInstance().delList(delGroupContacts);
                    }
                    GameRoleShip gameRoleShip = GameRoleShipStorage.getInstance().getShip(gameId, groupId);

                    if (gameRoleShip != null) {
                        List<GameRoleShip> rs = new ArrayList<GameRoleShip>();
                        rs.add(gameRoleShip);
                        GameRoleShipStorage.getInstance().delList(rs);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("EXIT_BY_DISSOLVE_SELF_GROUP", true);
                    setResult(RESULT_OK, intent);

                    finish();
                }
                // The toast is shown in both cases, either the success text or the server's error
                // message.
                TGTToast.showToast(msg);
                    }
                });
            }
        });
        SceneCenter.getInstance().send(delSelfGroupNetScene);
    }
    
    private void saveGroup(){
        // The switch has already flipped, so its state is the requested save state that is sent to
        // the server.
        SaveGroupNetScene saveGroupNetScene = new SaveGroupNetScene(roleId, groupId, saveGroupCheckBox.isChecked());
        saveGroupNetScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subCode, final String errMsg, JSONObject jsonObject, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "" + errMsg;
                        if (errCode == 0 && subCode == 0) {
                            msg = saveGroupCheckBox.isChecked() ? "保存成功" : "取消成功";
                        } else {
                            // On failure the switch is flipped back to undo the click, and the
                            // server's error message is shown.
                            saveGroupCheckBox.setChecked(!saveGroupCheckBox.isChecked());
                        }
                        showToast(msg);
                    }
                });
            }
        });
        SceneCenter.getInstance().send(saveGroupNetScene);
    }

    /**
     * Renders member avatars for both layouts. An item with role id 0 or less is the add-member
     * placeholder.
     */
    private class MemberAdapter extends BaseAdapter {

        private List<Contact> items = new ArrayList<Contact>();

        public MemberAdapter(List<Contact> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled views are reused, and ViewHolderUtil caches the child lookups.
            if (view == null) {
                view = LayoutInflater.from(com.tencent.gamehelper.ui.chat.ChatSettingActivity.this).inflate(R.layout.chat_user_icon_grid, null, false);
            }

            Contact contact = (Contact) getItem(position);
            ComAvatarViewGroup icon = (ComAvatarViewGroup) ViewHolderUtil.findViewCached(view, R.id.icon);
            icon.bind(ChatSettingActivity.this, RoleInfo.fromContact(contact));
            View ownerTag = ViewHolderUtil.findViewCached(view, R.id.owner_tag);
            View addBtn = ViewHolderUtil.findViewCached(view, R.id.addMember);
            // Every visibility is reset before the checks below, because a recycled view may have
            // shown the owner tag or the add button before.
            icon.setVisibility(View.VISIBLE);
            ownerTag.setVisibility(View.GONE);
            addBtn.setVisibility(View.GONE);
            if(contact.f_roleId > 0) {
                // The owner tag appears only in open-black groups, on the member whose id matches
                // openBlackOwnerId.
                if (RoleFriendShip.isOpenBlackGroup(roleFriendShip) && contact.f_roleId == openBlackOwnerId) {
                    ownerTag.setVisibility(View.VISIBLE);
                }
            }else {
                // The placeholder hides the avatar and shows the add button, which starts
                // inviteMember.
                icon.setVisibility(View.GONE);
                addBtn.setVisibility(View.VISIBLE);
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       inviteMember();
                    }
                });
            }

            return view;
        }
    }


    //退出群聊
    private void confirmQuit(){
        // Does nothing while a progress indicator is showing, which blocks a second dialog during
        // a quit that is already running.
        if(isShowingProgress()){
            return;
        }
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.setTitleLayoutVisibility(View.GONE);
        dialogFragment.setRightText("确认");
        dialogFragment.setRightTextColor(R.color.r_btn_orange_orange);
        // The owner is asked to confirm dissolving the group and a member to confirm leaving.
        // Confirming dismisses the dialog and starts quitGroup.
        if(isOwner){
            dialogFragment.setFunctionTip("是否解散群组？如确认，该群组永久无效并删除!");
        }else{
            dialogFragment.setFunctionTip("是否退出群组？如确认，该群组永久无效并删除!");
        }
        dialogFragment.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogFragment.dismiss();
                quitGroup();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "dialogFragment");
    }
    /**
     * 退出平台
     */
    private void exitHall() {
        // Sends no request. It returns the same exit flag that quitGroup uses and closes the
        // screen.
        Intent intent = new Intent();
        intent.putExtra("EXIT_BY_DISSOLVE_SELF_GROUP", true);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    //加载群成员列表
    private void loadMembers(){
        // Fetches one page of members and appends at most the first 7 entries from the list to
        // members. Open-black groups also get their count label set to the online count.
        GroupOnlinesNetScene scene = new GroupOnlinesNetScene(roleFriendShip, 1);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subCode, String errMsg, final JSONObject jsonObject, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == 0 && subCode == 0 && jsonObject != null) {
                            JSONObject object = jsonObject.optJSONObject("data");
                            if (object != null) {
                                if(RoleFriendShip.isOpenBlackGroup(roleFriendShip)) {
                                    int onlineNum = object.optInt("onlineNum");
                                    TextView chatMemberCount = (TextView)findViewById(R.id.tv_member_count);
                                    chatMemberCount.setText(onlineNum + "人");
                                }
                                JSONArray array = object.optJSONArray("list");
                                if (array != null && array.length() > 0) {
                                    // Example: a list of 10 adds entries 0 to 6, and a list of 3
                                    // adds all 3. Items are appended after any existing ones.
                                    int count = 7;
                                    for (int i = 0; i < count; i++) {
                                        if (i >= array.length()) {
                                            break;
                                        }

                                        JSONObject memberJson = array.optJSONObject(i);
                                        Contact contact = Contact.parseContact(memberJson);
                                        members.add(contact);
                                    }

                                    // Only builds an adapter over the same list if none exists
                                    // yet. Otherwise the existing one refreshes from the list it
                                    // shares.
                                    if (memberAdapter == null) {
                                        memberAdapter = new MemberAdapter(members);
                                    }
                                    
                                    memberAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // Both an error code and a missing response body lead to the same
                            // retry toast.
                            showToast("群成员加载失败，请稍候再试");
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    //加载活跃群成员
    private void loadActiveMembers(){
        // Fetches members for the active row. It sets the online-count label and appends at most 7
        // parsed members to activeMembers, the same way loadMembers does.
        GetSpecialOnlinesScene scene = new GetSpecialOnlinesScene(roleFriendShip, 1,1);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subCode, String errMsg, final JSONObject jsonObject, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == 0 && subCode == 0 && jsonObject != null) {
                            JSONObject object = jsonObject.optJSONObject("data");
                            if (object != null) {
                                int onlineNum = object.optInt("onlineNum");
                                TextView activeOwnTV = (TextView)findViewById(R.id.tv_active_member);
                                activeOwnTV.setText(onlineNum + "人在线");
                                JSONArray array = object.optJSONArray("list");
                                if (array != null && array.length() > 0) {
                                    int count = 7;
                                    for (int i = 0; i < count; i++) {
                                        if (i >= array.length()) {
                                            break;
                                        }

                                        JSONObject memberJson = array.optJSONObject(i);
                                        Contact contact = Contact.parseContact(memberJson);
                                        activeMembers.add(contact);
                                    }

                                    if (activeAdapter == null) {
                                        activeAdapter = new ActiveMemberAdapter(activeMembers);
                                    }

                                    activeAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            showToast("群成员加载失败，请稍候再试");
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }
    
    /**
     * Renders the active-member avatars. Items with role id 0 or less become add buttons, though
     * loadActiveMembers itself only adds parsed members.
     */
    private class ActiveMemberAdapter extends BaseAdapter{
        private List<Contact> items = new ArrayList<Contact>();
        public ActiveMemberAdapter(List<Contact> contacts){
            this.items = contacts;
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(com.tencent.gamehelper.ui.chat.ChatSettingActivity.this).inflate(R.layout.chat_active_icon_grid, null, false);
            }

            Contact contact = (Contact) getItem(position);
            ComAvatarViewGroup icon = (ComAvatarViewGroup) ViewHolderUtil.findViewCached(view, R.id.avatar_layout);
            icon.bind(ChatSettingActivity.this, RoleInfo.fromContact(contact));
            View addBtn = ViewHolderUtil.findViewCached(view, R.id.addMember);
            // Both views get explicit visibility in each branch, so recycled views show the right
            // state.
            if(contact.f_roleId > 0) {
                icon.setVisibility(View.VISIBLE);
                addBtn.setVisibility(View.GONE);
            }else {
                icon.setVisibility(View.GONE);
                addBtn.setVisibility(View.VISIBLE);
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inviteMember();
                    }
                });
            }

            return view;
        }
    }
    
    /**
     * Request code 4 links this invite to onActivityResult, which closes this screen on success.
     */
    private void inviteMember(){
        Intent intent = new Intent(this, InvokeGroupChatActivity.class);
        intent.putExtra("REQUEST_ADD_MEMBER", true);
        intent.putExtra("KEY_CHATTING_FRINED_ROLE_ID", groupId);
        startActivityForResult(intent, 4);
    }
    
    //修改群名称
    private void modifyGroupName(){
        // Request code 5 links the rename to onActivityResult, which updates the name label and
        // the cached contact.
        Intent intent = new Intent(this, ModifyGroupNameActivity.class);
        intent.putExtra("MODIFIED_GROUP_ID", groupId);
        intent.putExtra("MODIFIED_ROLE_ID", roleId);
        intent.putExtra("MODIFIED_GROUP_NAME", contact != null ? contact.f_roleName : "");
        startActivityForResult(intent, 5);
    }
    
    /**
     * Passes the whole ship and a member list type, 0 for all members and 1 from the active row.
     */
    private void openMembers(int type){
        Intent intent = new Intent(this, ChatMembersActivity.class);
        intent.putExtra("CHAT_ROLE_FRIEND_SHIP", roleFriendShip) ;
        intent.putExtra("CHAT_MEMBER_TYPE", type);
        startActivity(intent);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. A successful invite is passed up to the caller
        // with ADD_SELF_GROUP_MEMBER_SUCCESS, creating the Intent if needed, and this screen
        // closes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4) {
                if(data == null) {
                    data = new Intent();
                }
                data.putExtra("ADD_SELF_GROUP_MEMBER_SUCCESS", true);
                setResult(RESULT_OK, data);
                finish();
            } else if (requestCode == 5) {
                String groupName = data.getStringExtra("MODIFIED_GROUP_NAME");
                groupNameText.setText(groupName);
                if(contact != null){
                    contact.f_roleName = groupName;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the parent's onDestroy stops broadcasts from reaching a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * Either broadcast action closes this screen, so both the chat screen and its parent can
     * dismiss it.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("destory_chat_setting_activity")) {
                finish();
            } else if (intent.getAction().equals("com.tencent.gamehelper.destroy_parent_activity")) {
                finish();
            }
        }
    };
}
