/*
 * Lists the targets a battle-room invite can go to and sends the invite to the one the user picks.
 * loadContacts gathers online in-app friends, in-game friends and groups of types 1, 7 and 8,
 * filtered by the search text. It stores them in sectionMap, and buildListItems flattens them into
 * listItems, where a title row leads each section. The adapter renders listItems and writes the
 * single pick into selectedTarget, which enables the confirm button. onClick then reads
 * selectedTarget to build an InviteBtFriendScene. Every search edit reloads all three sources from
 * scratch.
 */
package com.tencent.gamehelper.ui.chat.openblack;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.InviteBtFriendScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.ContactAvatarHelper;
import com.tencent.gamehelper.utils.ImageCacheHelper;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.commonheader.CommonLeftView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享开黑房间
 */

public class ShareBattleRoomActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The three view fields are filled by ViewInjector in initViews and stay null before it runs.
     */
    @InjectView(value = R.id.lv_members)
    private ListView listMembers;
    @InjectView(value = R.id.et_search)
    private EditText searchEdit;
    @InjectView(value = R.id.funcation)
    private TextView confirmButton;
    private ShareRoleAdapter roleAdapter;

    private Role currentRole;
    private List<AppContact> appFriends = new ArrayList<>();  //应用内的开黑好友
    private List<Contact> gameFriends = new ArrayList<>();  //游戏内的开黑好友
    private List<Contact> groupContacts = new ArrayList<>(); //群组

    /**
     * Holds the picked row's tag, an AppContact or a Contact; null means nothing is picked and
     * confirm stays disabled.
     */
    private Object selectedTarget;
    private Map<Long, List<Contact>> contactsByRoleId = new LinkedHashMap<>();

    /**
     * Keys are section titles. LinkedHashMap keeps the insertion order (app friends, game friends,
     * groups), and a section is put only when it has entries.
     */
    private LinkedHashMap<String, List> sectionMap = new LinkedHashMap<>();
    /**
     * The flat rows the adapter shows: each section's title String followed by its members.
     */
    private List<Object> listItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_members);
        initViews();
        loadContacts();
    }

    private void initViews() {
        // Must run before any injected field is touched below.
        ViewInjector.from(this).inject();
        int confirmFontSize = (int)getResources().getDimension(R.dimen.textsize_22px);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setBackgroundColor(Color.TRANSPARENT);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, confirmFontSize);
        confirmButton.setOnClickListener(this);
        confirmButton.setText(getString(R.string.confirm));
        // Stays disabled until itemClickListener records a selection.
        confirmButton.setEnabled(false);
        findViewById(R.id.back).setOnClickListener(this);
        searchEdit.addTextChangedListener(searchWatcher);

        // ListView.setEmptyView only toggles the view's visibility, so the view must also be added
        // to the layout next to the list to appear.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_search_member_empty, null);
        emptyView.setVisibility(View.GONE);
        listMembers.setEmptyView(emptyView);
        ((ViewGroup) listMembers.getParent()).addView(emptyView); // 将empty view加入LisView
        listMembers.requestFocus();

        // Created after injection because it is attached to the injected listMembers.
        roleAdapter = new ShareRoleAdapter();
        listMembers.setAdapter(roleAdapter);
    }

    /**
     * buildListItems only appends, so every list is cleared first. Without that, each keystroke
     * would duplicate rows.
     */
    private void loadContacts() {
        appFriends.clear();
        gameFriends.clear();
        groupContacts.clear();
        contactsByRoleId.clear();
        listItems.clear();
        sectionMap.clear();
        currentRole = AccountMgr.getInstance().getCurrentRole();
        //获取登陆的用户ID
        String strUserId = "" + GlobalPreferences.getInstance().getString("user_id");
        long userId = 0;
        if (!TextUtils.isEmpty(strUserId) && TextUtils.isDigitsOnly(strUserId)) {
            userId = Long.valueOf(strUserId);
        }

        String key = searchEdit.getText().toString();
        //应用内的开黑好友
        List<AppContact> fRoles = AppContactManager.getInstance().getAppFriendsWithMainRoleByUserId(userId, key);
        for(AppContact contact : fRoles){
            // Only app friends with status 1 are kept; newAppContactView shows that status with
            // the mobile-online icon.
            if (contact.f_onlineStatus == 1) {
                appFriends.add(contact);
            }
        }
        if(appFriends.size() > 0){
            sectionMap.put(getString(R.string.app_follow_friends), appFriends);
        }
        //游戏内的开黑好友
        List<Contact> fContacts = ContactManager.getInstance().getFriendsWithPlatformAccountByRole(currentRole, key);
        for(Contact contact : fContacts){
            // Statuses 1 and 2 are kept; newContactView shows them as mobile-online and chatting.
            if (contact.f_onlineStatus == 1 ||
                    contact.f_onlineStatus == 2) {
                gameFriends.add(contact);
            }
        }
        if(gameFriends.size() > 0){
            sectionMap.put(getString(R.string.game_friends), gameFriends);
        }
        //群组类型 1、7、8
        List<Contact>  roleList = ContactManager.getInstance().getGroupByRoleAndType(currentRole, 1);
        groupContacts.addAll(roleList);
        roleList = ContactManager.getInstance().getGroupByRoleAndType(currentRole, 7);
        groupContacts.addAll(roleList);
        roleList = ContactManager.getInstance().getGroupByRoleAndType(currentRole, 8);
        groupContacts.addAll(roleList);

        List<Contact> groupTemp = new ArrayList<>();
        for(Contact contact : groupContacts){
            // With an empty key every group passes; otherwise the group name must contain the key
            // as a case-sensitive substring.
            if(!TextUtils.isEmpty(key) && !contact.f_roleName.contains(key))
                continue;
            groupTemp.add(contact);
        }
        // groupTemp, not groupContacts, is shown, so only matching groups appear.
        if(groupTemp.size() > 0){
            sectionMap.put(getString(R.string.share_title_simple_group), groupTemp);
        }

        buildListItems();
    }

    private void buildListItems(){
        // A LinkedHashMap iterates keySet and values in the same order, so titleName[titleIndex]
        // is the title of the list being walked. Example: app friends a1, a2 and group g1 give
        // [appTitle, a1, a2, groupTitle, g1].
        Object[] titleName = sectionMap.keySet().toArray();
        Collection<List> col = sectionMap.values();
        Iterator<List> it = col.iterator();
        int titleIndex = 0;
        while (it.hasNext()) {
            List list = it.next();
            for (int i = 0; i < list.size(); i++) {
                // The title is added with a section's first element, so an empty list would add no
                // title row.
                if (i == 0) {
                    listItems.add(titleName[titleIndex]);// 添加标题
                }
                listItems.add(list.get(i));
            }
            titleIndex++;
        }

        roleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Stays 0. It is the fallback user id for a friend with no positive f_userId.
        long newuserId = 0;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.funcation:        //发送邀请, 确定发送
                if(selectedTarget == null){
                    showToast(getString(R.string.battle_select_friend_tips));
                    break;
                }
                Role uRoles = AccountMgr.getInstance().getCurrentRole();
                // Returns before the progress dialog is shown, so nothing needs hiding.
                if(uRoles == null) return;
                // The room shared is the one the share names, else (a web page's share names none,
                // so ShareDialog passes 0) the role's own battle room, which BattleDialog invites to.
                long groupId = getIntent().getLongExtra("CHAT_OPEN_BLACK_GROUP_ID", 0);
                // A missing or zero extra reads as 0, so any value of 0 or less falls back.
                if (groupId <= 0) groupId = uRoles.f_battleGroupId;

                showProgress(getString(R.string.battle_inviting));
                long curUserId = StringUtils.parseLong(ViewUtils.getCurrentUserId());
                InviteBtFriendScene inviteBtFriendScene = null;
                // App friends use the five-argument form; a current role with f_vest 1 sends 0 in
                // place of the user id.
                if(selectedTarget instanceof AppContact){   //应用内的开黑好友
                    AppContact contact = (AppContact)selectedTarget;
                    inviteBtFriendScene = new InviteBtFriendScene(groupId,
                            uRoles.f_vest == 1 ? 0 : curUserId,
                            uRoles.f_roleId,
                            contact.f_userId,
                            contact.f_mainRoleId);
                }else if(selectedTarget instanceof Contact){
                    Contact contact = (Contact)selectedTarget;
                    // Rows with f_groupType above 0 are groups and use the three-argument form,
                    // passing the group's f_roleId.
                    if (contact.f_groupType > 0) {  //邀请到开黑群
                        inviteBtFriendScene = new InviteBtFriendScene(groupId,
                                uRoles.f_roleId,
                                contact.f_roleId);
                    } else {    //邀请到开黑好友
                        inviteBtFriendScene = new InviteBtFriendScene(groupId,
                                uRoles.f_vest == 1 ? 0 : curUserId,
                                uRoles.f_roleId,
                                contact.f_vest == 1 ? 0 : contact.f_userId > 0 ? contact.f_userId : newuserId,
                                contact.f_roleId);
                    }
                }
                if(inviteBtFriendScene != null) {
                    inviteBtFriendScene.setListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(final int flag, final int errCode, final String errMsg, final JSONObject data, final Object object) {
                            // Hides the progress dialog and shows toasts on the UI thread, since
                            // both touch views.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    // Success needs both flag and errCode to be 0 and closes the
                                    // screen. On failure the screen stays open so the user can
                                    // retry, and errMsg + "" turns a null message into "null".
                                    if (flag == 0 && errCode == 0) {
                                        showToast(getString(R.string.battle_send_success));
                                        finish();
                                    } else {
                                        showToast(errMsg + "");
                                    }
                                }
                            });
                        }
                    });
                    SceneCenter.getInstance().send(inviteBtFriendScene);
                }
                break;
        }
    }

    /**
     * Only afterTextChanged acts, reloading every source with the new text each time it changes.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            loadContacts();
        }
    };

    /**
     * Adapter over listItems, which mixes Contact, AppContact and String title rows.
     */
    class ShareRoleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Types: 0 for Contact, 1 for AppContact, 2 for anything else, which is a section
            // title String. These three values must stay within getViewTypeCount.
            Object item = getItem(position);
            if(item instanceof Contact){
                return 0;
            }else if(item instanceof AppContact){
                return 1;
            }
            return 2;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row builder inflates a new view and ignores convertView, so rows are never
            // reused.
            View view = null;
            switch (getItemViewType(position)){
                case 0:
                    view = newContactView(convertView, position);
                    break;
                case 1:
                    view = newAppContactView(convertView, position);
                    break;
                case 2:
                    view = newTitleView(convertView, position);
                    break;
            }
            return view;
        }

        private View newAppContactView(View convertView, int position){
            View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_invoke_chat_role, null, false);
            CommonLeftView commonHeaderView = (CommonLeftView)itemView.findViewById(R.id.common_header_view);
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            ImageView stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);

            final AppContact contact = (AppContact)listItems.get(position);
            // App friends are matched to the pick by f_userId. A Contact pick never checks an
            // AppContact row, because of the instanceof test.
            if (selectedTarget instanceof AppContact && ((AppContact)selectedTarget).f_userId == contact.f_userId) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            // Status 3 is in-game, 1 mobile and 4 gaming; any other value shows offline.
            if (contact.f_onlineStatus == 3) {
                stateIcon.setImageResource(R.drawable.contact_game_online);
            } else if (contact.f_onlineStatus == 1) {
                stateIcon.setImageResource(R.drawable.contact_moblie_online);
            } else if (contact.f_onlineStatus == 4) {
                stateIcon.setImageResource(R.drawable.contact_gaming);
            } else {
                stateIcon.setImageResource(R.drawable.contact_offline);
            }

            RoleInfo roleInfo = RoleInfo.fromAppContact(contact);
            commonHeaderView.bind(ShareBattleRoomActivity.this, roleInfo);
            commonHeaderView.setAvatarClickable(false);

            // The contact is tagged on both the checkbox and the row, so itemClickListener finds
            // it whichever was clicked.
            checkBox.setTag(R.id.contact, contact);
            checkBox.setOnClickListener(itemClickListener);
            itemView.setTag(R.id.contact, contact);
            // Setting the row id lets itemClickListener tell row taps from checkbox taps.
            itemView.setId(R.id.tgt_id_item);
            itemView.setOnClickListener(itemClickListener);
            return itemView;
        }

        private View newTitleView(View convertView, int position){
            View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_contact_title,
                    null, false);

            Object item = getItem(position);

            TextView tvTitle = (TextView)itemView.findViewById(R.id.tv_title);
            TextView tvTips = (TextView)itemView.findViewById(R.id.tv_tips);
            if(item != null) {
                String title = item.toString();
                tvTitle.setText(title);
                // The tips line shows only under the game-friends title.
                if(getResources().getString(R.string.game_friends).equals(title) && item instanceof String){
                    //显示tips
                    tvTips.setVisibility(View.VISIBLE);
                } else {
                    tvTips.setVisibility(View.GONE);
                }
            }
            // Title rows get no listener, so they can never become selectedTarget.
            itemView.setOnClickListener(null);
            return itemView;
        }

        private View newContactView(View convertView, int position){
            View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_invoke_chat_role, null, false);
            CommonLeftView commonHeaderView = (CommonLeftView)ViewHolderUtil.findViewCached(itemView, R.id.common_header_view);
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            ImageView avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            ImageView vipView = (ImageView) itemView.findViewById(R.id.sex_state);
            ImageView stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);
            View avatarContainer = itemView.findViewById(R.id.view_avatar);

            final Contact contact = (Contact)listItems.get(position);
            // A group row hides the level and status icon, removes the nickname width limit and
            // shows online and total member counts.
            if (contact.f_groupType > 0) {
                vipView.setVisibility(View.GONE);
                commonHeaderView.setLevelVisibility(View.GONE);
                stateIcon.setVisibility(View.GONE);
                commonHeaderView.setNicknameMaxWidth(Integer.MAX_VALUE);
                commonHeaderView.setRoleText("");

                Role role = AccountMgr.getInstance().getCurrentRole();
                long roleId = role != null ? role.f_roleId : 0;
                RoleFriendShip friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, contact.f_roleId);
                // Groups that RoleFriendShip marks as self groups get composite icons in
                // avatarContainer. Other groups get one avatar from f_roleIcon, or a letter badge
                // when the icon is empty.
                if (RoleFriendShip.isSelfGroup(friendShip)) {
                    avatarView.setVisibility(View.GONE);
                    avatarContainer.setVisibility(View.VISIBLE);
                    ContactAvatarHelper.bindRoleIcons(contact,
                            avatarContainer,
                            R.array.share_self_group_avatar_size);

                } else {
                    avatarView.setVisibility(View.VISIBLE);
                    avatarContainer.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(contact.f_roleIcon)) {
                        ImageLoader.getInstance().displayImage(contact.f_roleIcon, avatarView);

                    } else {
                        int avatarSize = (int)getResources().getDimension(R.dimen.share_icon_size);
                        // The badge uses the upper-cased first character of the group name, or "助"
                        // when the name is empty, and passes f_roleId to createBadge.
                        String name = TextUtils.isEmpty(contact.f_roleName) ? "助" : contact.f_roleName.substring(0, 1);
                        name = name.toUpperCase();
                        avatarView.setImageDrawable(ImageCacheHelper.getInstance().createBadge(
                                name, avatarSize, avatarSize, contact.f_roleId));
                    }
                }

                // Member counts are looked up by the group's f_roleId.
                int total = GroupMemberShipManager.getInstance().getGroupMemberCount(contact.f_roleId);
                int online = GroupMemberShipManager.getInstance().getGroupMemberOnlineCount(contact.f_roleId);
                commonHeaderView.setNickName(contact.f_roleName);
                commonHeaderView.setRoleText(getString(R.string.chat_group_online, online, total));

            } else {
                vipView.setVisibility(View.VISIBLE);
                commonHeaderView.setLevelVisibility(View.VISIBLE);
                commonHeaderView.setNicknameMaxWidth((int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.nickname_max_width));
                stateIcon.setVisibility(View.VISIBLE);
                avatarContainer.setVisibility(View.GONE);
                avatarView.setVisibility(View.VISIBLE);

                RoleInfo roleInfo = RoleInfo.fromContact(contact);
                commonHeaderView.bind(ShareBattleRoomActivity.this, roleInfo);
                commonHeaderView.setAvatarClickable(false);

                // Statuses other than 1 to 4 keep the offline icon.
                int res = R.drawable.contact_offline;
                switch (contact.f_onlineStatus) {
                    case 2:
                        res = R.drawable.contact_chatting;
                        break;
                    case 1:
                        res = R.drawable.contact_moblie_online;
                        break;
                    case 3:
                        res = R.drawable.contact_game_online;
                        break;
                    case 4:
                        res = R.drawable.contact_gaming;
                        break;
                }
                stateIcon.setImageResource(res);
            }

            // Contacts, including groups, are matched to the pick by f_roleId.
            if (selectedTarget instanceof Contact && ((Contact)selectedTarget).f_roleId == contact.f_roleId) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            checkBox.setTag(R.id.contact, contact);
            checkBox.setOnClickListener(itemClickListener);
            itemView.setTag(R.id.contact, contact);
            itemView.setId(R.id.tgt_id_item);
            itemView.setOnClickListener(itemClickListener);
            return itemView;
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.checkBox:
                        // The checkbox has already toggled when onClick fires. If a pick exists
                        // and this box is now unchecked, the pick is cleared and the other rows
                        // need no refresh.
                        if (selectedTarget != null) {
                            if (!((CheckBox) v).isChecked()) {
                                selectedTarget = null;
                                confirmButton.setEnabled(false);
                                break;
                            }
                        }
                        // Otherwise this contact becomes the pick. The refresh unchecks the
                        // previous row: with A picked, tapping B's box sets B and redraws A
                        // unchecked.
                        selectedTarget = v.getTag(R.id.contact);
                        confirmButton.setEnabled(true);
                        notifyDataSetChanged();
                        break;
                    case R.id.tgt_id_item:
                        // A row tap always selects and never clears, unlike a checkbox tap.
                        selectedTarget = v.getTag(R.id.contact);
                        notifyDataSetChanged();
                        confirmButton.setEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
