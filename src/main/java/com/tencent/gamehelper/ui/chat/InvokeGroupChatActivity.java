/*
 * Runs a contact picker that either creates a new group chat or adds members to an existing one,
 * chosen by whether the intent carries "REQUEST_ADD_MEMBER". It builds sections from the local
 * database: app-followed friends, platform friends, game friends, then the members of each joined
 * group. Role ids collected in earlier sections are skipped in later ones. Every edit of the
 * search box rebuilds the whole list, while selections stay in a map keyed by user id that drives
 * the chip strip and the confirm button. On confirm, the selected contacts are grouped into JSON
 * arrays by how they relate to the current role and sent as one request. A successful reply stores
 * the group, its relationship rows, its members and a system message, then opens the chat or
 * returns RESULT_OK.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.SnsFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameRoleShip;
import com.tencent.gamehelper.model.GroupMemberShip;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.BuildSelfGroupScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameRoleShipStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.adapter.ContactListAdapter;
import com.tencent.gamehelper.ui.adapter.InvokeMemberAdapter;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvokeGroupChatActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(value = R.id.edit_text)
    private EditText editText;
    @InjectView(value = R.id.lv_friends)
    private ListView listView;
    @InjectView(value = R.id.hlv_friends)
    private HorizontalListView horizontalListView;
    @InjectView(value = R.id.function_left)
    private TextView leftFunctionView;
    @InjectView(value = R.id.funcation)
    private TextView functionView;
    @InjectView(value = R.id.ll_data_view)
    private View dataView;
    @InjectView(value = R.id.empty_view)
    private View emptyView;

    private Role currentRole; // 当前角色
    private long userId; // 当前用户userId
    private InvokeMemberAdapter memberAdapter; // 邀请列表adapter
    private ContactListAdapter selectedAdapter; // 已选择的adapter
    /**
     * Filled from the server reply before saveGroupInfo runs; that method, the system message and
     * openChat all read it from this field.
     */
    private long groupId;
    /**
     * Is -1 when the add-member intent lacks the role extra, and 0 when creating. It is handed to
     * both the list adapter and the request.
     */
    private long friendRoleId; // 好友Id
    private boolean isCreatingGroup; // 是否创建群标志，true创建，false表示邀请

    private List<AppContact> appFriends = new ArrayList<>(); // 关注好友列表
    private List<Contact> gameFriends = new ArrayList<>(); // 游戏好友列表
    private List<Contact> groups = new ArrayList<>(); // 加入的群列表
    /**
     * Keyed by each group's own role id. Emptied at the start of each loadFriends.
     */
    private Map<Long, List<Contact>> groupMembersByRoleId = new LinkedHashMap<>(); // 角色群列表成员map
    /**
     * Keys are section titles. Insertion order (app friends, platform friends, game friends, then
     * each group) is the order in which sections appear in the list.
     */
    private LinkedHashMap<String, List> sectionMap = new LinkedHashMap<>(); // 数据集section map
    private List<Object> listItems = new ArrayList<>(); // listView items

    /**
     * Keyed by user id, so picking the same person from two sections replaces the earlier entry
     * instead of adding a second chip.
     */
    private LinkedHashMap<Long, Object> selectedMap = new LinkedHashMap<>(); // 已经选择角色map,防止重复
    private List<Object> selectedItems = new ArrayList<>(); // 已选择列表
    private int maxListWidth; // 已选择列表最大宽度
    private boolean hasAppFriend; // 是否app好友
    private long appFriendUserId; // app好友userId

    private List<Contact> snsFriends = new ArrayList<>(); // qq(微信)好友

    /**
     * Holds f_mainRoleId for app friends and f_roleId for the other sections. Any later section
     * skips a contact whose role id is already here.
     */
    private List<Long> addedRoleIds = new ArrayList<>(); // 防重，过滤关注好友、游戏好友、微信好友

    /**
     * initViews must come first: loadFriends reads editText and buildListItems notifies
     * memberAdapter, and both are set up there. The page-level empty state is decided only here,
     * so it reflects the unfiltered data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoke_group_chat);
        initViews();
        loadFriends();

        refreshEmptyView();
    }

    /**
     * listItems also holds section title strings, so a non-empty list means at least one section
     * had entries.
     */
    private void refreshEmptyView() {
        if (listItems.size() > 0) {
            dataView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            dataView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            TextView tvEmptyTip = (TextView) emptyView.findViewById(R.id.tv_empty_tip);
            tvEmptyTip.setGravity(Gravity.CENTER);
            tvEmptyTip.setText(getString(R.string.no_friend_tips));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        memberAdapter = null;
        selectedAdapter = null;
    }

    /**
     * The confirm button checks for an empty selection first and for network second. Only then
     * does it show progress and send the request. The progress dialog is hidden later by the
     * callback or by the JSON failure path.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.funcation:
                if (selectedItems.size() == 0) {
                    showToast(getString(R.string.select_contact_tips));
                } else if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast("网络不可用，请检查网络");
                } else {
                    if (isCreatingGroup) {
                        showProgress("正在发起群聊...");
                    } else {
                        showProgress("正在邀请好友...");
                    }
                    submitInvite();
                }
                break;
            case R.id.function_left:
                finish();
                break;
        }
    }

    private void initViews() {
        ViewInjector.from(this).inject();
        Intent intent = getIntent();
        if (intent.getBooleanExtra("REQUEST_ADD_MEMBER", false)) {
            friendRoleId = intent.getLongExtra("KEY_CHATTING_FRINED_ROLE_ID", -1);
            isCreatingGroup = false;
        } else {
            friendRoleId = 0;
            isCreatingGroup = true;
        }

        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        int textSize = (int) getResources().getDimension(R.dimen.textsize_22px);
        findViewById(R.id.back).setVisibility(View.GONE);
        functionView.setVisibility(View.VISIBLE);
        functionView.setBackgroundColor(0);
        functionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        functionView.setOnClickListener(this);
        functionView.setText(getString(R.string.confirm));
        // Stays disabled until updateSelection sees at least one selected item.
        functionView.setEnabled(false);

        leftFunctionView.setVisibility(View.VISIBLE);
        leftFunctionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        leftFunctionView.setText(getString(R.string.cancel));
        leftFunctionView.setOnClickListener(this);

        editText.addTextChangedListener(searchWatcher);

        memberAdapter = new InvokeMemberAdapter(this, listItems, friendRoleId);
        // The app friend this screen was opened from is disabled in the list so it cannot be
        // picked twice. submitInvite adds its id to the request on its own.
        if (intent.hasExtra("REQUEST_INVOKE_GROUP_WITH_APP_FRIEND")) {
            hasAppFriend = true;
            appFriendUserId = intent.getLongExtra("REQUEST_INVOKE_GROUP_WITH_APP_FRIEND", 0);
            memberAdapter.addDisabledUserIds(Collections.singletonList(appFriendUserId));
        }
        memberAdapter.setSelectionListener(selectListener);
        listView.setAdapter(memberAdapter);
        // This empty view belongs to the ListView and shows when a search filters out every entry.
        // The local variable shadows the page-level emptyView field. It is added to the list's
        // parent because setEmptyView only toggles visibility and does not attach the view.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_search_member_empty, null);
        listView.setEmptyView(emptyView);
        ((ViewGroup)listView.getParent()).addView(emptyView);

        horizontalListView.setDividerWidth(DisplayUtils.dipToPx(getApplicationContext(), 5));
        selectedAdapter = new ContactListAdapter(getApplicationContext(), selectedItems);
        horizontalListView.setAdapter(selectedAdapter);
        // Tapping a chip reads the contact stored under the R.id.contact tag and deselects it
        // through memberAdapter. The null check covers clicks arriving after onDestroy has cleared
        // the adapter.
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = view.getTag(R.id.contact);
                if (memberAdapter != null) {
                    memberAdapter.removeSelected(item);
                }
            }
        });
        // Caps the chip strip at the screen width minus 115dp. For example, a 1080px-wide screen
        // at density 3 gives 1080 - 345 = 735px.
        maxListWidth = DeviceInfo.getInstance().getScreenSize()[0] - DisplayUtils.dipToPx(getApplicationContext(), 115);
        // Nothing is selected yet, so this sets the strip to its padding width.
        adjustSelectedWidth();

        setTitle(getString(R.string.chat_invoke_group_chat));
    }

    /**
     * Rebuilds every list from scratch on each call. selectedMap is not cleared, so choices made
     * before a search survive it.
     */
    private void loadFriends() {
        appFriends.clear();
        gameFriends.clear();
        groups.clear();
        groupMembersByRoleId.clear();
        listItems.clear();
        sectionMap.clear();
        addedRoleIds.clear();
        snsFriends.clear();

        // With no current role, roleId stays 0 and the game-session query uses "0".
        currentRole = AccountMgr.getInstance().getCurrentRole();
        long roleId = 0;
        if (currentRole != null) {
            roleId = currentRole.f_roleId;
        }

        // If the stored value is null, the concatenation yields "null", which fails the digits
        // check, so userId falls back to 0. The same string filters app sessions below.
        String mainRoleId = "" + GlobalPreferences.getInstance().getString("user_id");
        userId = (TextUtils.isEmpty(mainRoleId) || !TextUtils.isDigitsOnly(mainRoleId)) ?
                0 : Long.valueOf(mainRoleId);

        // Collects role ids that have a one-to-one game session (group 0, type 0) under the
        // current role. Later code only tests membership in this list.
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        List<Long> gameRoleIds = new ArrayList<>();
        // 获取已存在游戏roleId的session
        Cursor cursor = db.rawQuery("SELECT f_roleId FROM Session WHERE " +
                "f_groupId = 0 AND f_sessionType = 0" +
                " AND f_belongRoleId = ? " +
                " ORDER BY f_lastMsgUpdateTime ASC, f_pushTopTime ASC ",
                new String[] { roleId + "" });
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                gameRoleIds.add(cursor.getLong(0));
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Same query for app sessions (type 1), which belong to the user id string rather than the
        // role id.
        List<Long> appRoleIds = new ArrayList<>();
        // 获取已存在appId的session
        cursor = db.rawQuery("SELECT f_roleId FROM Session WHERE " +
                        "f_groupId = 0 AND f_sessionType = 1" +
                        " AND f_belongRoleId = ? " +
                        " ORDER BY f_lastMsgUpdateTime ASC, f_pushTopTime ASC ",
                new String[] { mainRoleId });
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                appRoleIds.add(cursor.getLong(0));
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        String keyword = getSearchText();

        // Friends that already have an app session are moved to the front. For example, [A, B, C]
        // with only C having a session becomes [C, A, B].
        List<AppContact> appFriendList = AppContactManager.getInstance().getAppFriendsWithMainRoleByUserIdAndInteractType(userId, keyword, 1);
        for (AppContact f : appFriendList) {
            if (appRoleIds.contains(f.f_userId)) {
                appFriends.add(0, f);
            } else {
                appFriends.add(f);
            }
            addedRoleIds.add(Long.valueOf(f.f_mainRoleId));
        }
        String section = getString(R.string.app_follow_friends);
        // The section is registered even when empty; buildListItems drops empty sections.
        sectionMap.put(section, appFriends);

        // Removes repeated user ids within the platform-friend section, since two role ids can
        // share one user.
        List<Long> qqFriendUserIdList = new ArrayList<>();
        // 获取所有qq或者微信好友
        List<Contact> snsFriendsList = SnsFriendShipManager.getInstance().getSnsFriendWithPlatformAccount(currentRole, keyword);

        if (snsFriendsList != null && snsFriendsList.size() > 0) {
            for (Contact c : snsFriendsList) {
                if (addedRoleIds.contains(c.f_roleId) || qqFriendUserIdList.contains(c.f_userId)) {
                    continue;
                }
                if (gameRoleIds.contains(c.f_roleId)) {
                    snsFriends.add(0, c);
                } else {
                    snsFriends.add(c);
                }
                addedRoleIds.add(c.f_roleId);
                qqFriendUserIdList.add(c.f_userId);
            }
            // currentRole.f_uin picks the title string between the two platform-friend labels.
            section = ViewUtils.isQqAccount(currentRole.f_uin) ? getString(R.string.friend_qq) : getString(R.string.friend_wx);
            sectionMap.put(section, snsFriends);
        }

        // Cleared so user-id de-duplication stays within each section; only addedRoleIds carries
        // across sections.
        qqFriendUserIdList.clear();
        // 获取全部游戏好友列表
        List<Contact> allGameFriends = ContactManager.getInstance().getFriendsWithPlatformAccountByRole(currentRole, keyword);
        for (Contact f : allGameFriends) {
            if (addedRoleIds.contains(f.f_roleId) || qqFriendUserIdList.contains(f.f_userId)) {
                continue;
            }

            // Game friends with an existing game session are moved to the front, as with app
            // friends.
            if (gameRoleIds.contains(f.f_roleId)) {
                gameFriends.add(0, f);
            } else {
                gameFriends.add(f);
            }
            addedRoleIds.add(f.f_roleId);
            qqFriendUserIdList.add(f.f_userId);
        }
        section = getString(R.string.game_friends);
        sectionMap.put(section, gameFriends);

        // 获取群组列表
        List<Contact> allGroups = ContactManager.getInstance().getGroupByRoleAndType(currentRole, 1);
        groups.addAll(allGroups);

        // Must run after the friend sections, because group members are filtered against the
        // addedRoleIds those sections filled.
        loadGroupMembers();
    }

    /**
     * For each group, its members are shown minus anyone already in a friend section and minus
     * repeated user ids. Group members are not added to addedRoleIds, so a person in two groups
     * can appear under both groups.
     */
    private void loadGroupMembers() {
        String keyword = getSearchText();
        List<Long> friendUserIdList = new ArrayList<>();
        // 获取每个群的角色成员列表
        for (Contact group : groups) {
            long groupRoleId = group.f_roleId;
            List<Contact> members = groupMembersByRoleId.get(groupRoleId);
            if (members == null) {
                members = new ArrayList<>();
            }
            // The current role is left out of its own groups; with no role, 0 is passed.
            List<Contact> groupMembers = ContactManager.getInstance().getGroupMembersWithAppAccountByIdExceptRoleId(groupRoleId, (currentRole != null ? currentRole.f_roleId : 0), keyword);
            if (groupMembers != null && groupMembers.size() > 0) {
                for (Contact member : groupMembers) {
                    // 过滤已经在app好友、qq好友、游戏好友和已在该群中的数据
                    if (addedRoleIds.contains(member.f_roleId) || friendUserIdList.contains(member.f_userId)) {
                        continue;
                    }
                    members.add(member);
                    friendUserIdList.add(member.f_userId);
                }
                // Only a group with at least one remaining member gets a section, titled with the
                // group's name.
                if (members.size() > 0) {
                    groupMembersByRoleId.put(groupRoleId, members);
                    String section = group.f_roleName;
                    sectionMap.put(section, members);
                    friendUserIdList.clear();
                }
            }
        }
        buildListItems();
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Each edit reruns the full database load with the new keyword. This also resets
        // listItems, which loadFriends clears.
        @Override
        public void afterTextChanged(Editable s) {
            loadFriends();
        }
    };

    private String getSearchText() {
        return editText.getText().toString();
    }

    /**
     * keys and values() iterate the LinkedHashMap in the same order, so keys[i] is the title of
     * the i-th section. For example, {app: [], game: [g1, g2]} yields ["game title", g1, g2], with
     * the empty section's title left out.
     */
    private void buildListItems() {
        Object[] keys = sectionMap.keySet().toArray();
        int i = 0;
        for (List section : sectionMap.values()) {
            if (section.size() > 0) {
                listItems.add(keys[i]);
                listItems.addAll(section);
            }
            i++;
        }
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the chip list from selectedMap in insertion order and shows the count on the
     * button. For example, three picks give the confirm text followed by "(3)".
     */
    private void updateSelection(boolean isUser) {
        selectedItems.clear();
        selectedItems.addAll(selectedMap.values());
        selectedAdapter.notifyDataSetChanged();
        String ret = getString(R.string.confirm);
        if (selectedItems.size() > 0) {
            ret += "(" + selectedItems.size() + ")";
            functionView.setEnabled(true);
        } else {
            functionView.setEnabled(false);
        }
        functionView.setText(ret);

        if (isUser && selectedItems.size() > 0) {
            // 滑动到最右边
            int totalWith = selectedItems.size() * horizontalListView.getWidth();
            // Selecting at the size index, one past the last chip, scrolls the strip to its end
            // when the user made the change.
            horizontalListView.setSelection(selectedItems.size());
        }

    }

    /**
     * Sorts each selected contact into one JSON array. AppContacts go under "0" by main role id.
     * Contacts of the current role go under "1". Platform friends go under "2". Anyone else goes
     * under the role id of the first group found containing them. For example, app friend 11, game
     * friend 22 and member 33 of group 900 give {"0":[11],"1":[22],"900":[33]}. A Contact matching
     * none of these is not sent.
     */
    private void submitInvite() {
        JSONObject inviteParam = new JSONObject();
        JSONArray appRoleIds = new JSONArray();
        JSONArray gameRoleIds = new JSONArray();
        JSONArray qqRoleIds = new JSONArray();
        Map<Long, JSONArray> gameGroupArrays = new HashMap<>();
        for (Object item : selectedItems) {
            if (item instanceof AppContact) {
                appRoleIds.put(((AppContact)item).f_mainRoleId);
            } else if (item instanceof Contact) {
                Contact contact = (Contact)item;
                if (ContactManager.getInstance().isContactBelongToRole(contact.f_roleId, currentRole.f_roleId)) {
                    gameRoleIds.put(contact.f_roleId);
                } else if (SnsFriendShipManager.getInstance().getSnsFriendShip(currentRole.f_openId, contact.f_roleId) != null) {
                    qqRoleIds.put(contact.f_roleId);
                } else {
                    for (Contact group : groups) {
                        long groupRoleId = group.f_roleId;
                        if (ContactManager.getInstance().isContactInGroup(groupRoleId, contact.f_roleId)) {
                            // Each group's array is created the first time one of its members is
                            // met and put back into the map after each addition.
                            JSONArray array = gameGroupArrays.get(groupRoleId);
                            if (array == null) {
                                array = new JSONArray();
                            }
                            array.put(contact.f_roleId);
                            gameGroupArrays.put(groupRoleId, array);
                            // Stops at the first matching group, so a contact shared by several
                            // groups is listed only once.
                            break;
                        }
                    }
                }
            }
        }

        try {
            // 如果是从关注好友邀请群聊，则把userId加入进去
            if (hasAppFriend) {
                // Adds the app friend this screen was opened from, even though it was disabled in
                // the list.
                appRoleIds.put(appFriendUserId);
            }
            if (appRoleIds.length() > 0) {
                inviteParam.put("0", appRoleIds);
            }
            if (gameRoleIds.length() > 0) {
                inviteParam.put("1", gameRoleIds);
            }
            if (qqRoleIds.length() > 0) {
                inviteParam.put("2", qqRoleIds);
            }
            if (gameGroupArrays.size() > 0) {
                Set<Map.Entry<Long, JSONArray>> entrys = gameGroupArrays.entrySet();
                for (Map.Entry<Long, JSONArray> item : entrys) {
                    inviteParam.put(item.getKey() + "", item.getValue());
                }
            }

            // friendRoleId is 0 when creating a group and the chatting friend's role id when
            // adding members.
            BuildSelfGroupScene scene = new BuildSelfGroupScene(userId, currentRole.f_gameId,
                    currentRole.f_roleId, inviteParam.toString(), friendRoleId);
            scene.setListener(netCallback);
            SceneCenter.getInstance().send(scene);
        } catch (JSONException e) {
            hideProgress();
            e.printStackTrace();
        }
    }

    private OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String msg, JSONObject responseData, Object reqData) {
            // Moves the handling to the UI thread because it updates views, shows toasts and
            // finishes the activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (flag == 0 && errCode == 0) {

                        // The flag is set once the reply has a "data" object, before saveGroupInfo
                        // runs; anything that method catches internally does not clear it.
                        boolean isUpdateGroupInfoSuccess = false;
                        if (responseData != null) {
                            JSONObject data = responseData.optJSONObject("data");
                            if (data != null) {
                                // groupId has to be set before saveGroupInfo, which reads the
                                // field rather than taking a parameter.
                                groupId = StringUtils.getJsonLong(data, "groupId");
                                saveGroupInfo(data);
                                isUpdateGroupInfoSuccess = true;
                            }
                        }

                        if (isUpdateGroupInfoSuccess) {
                            // Joins up to five names, adding the separator after each of the first
                            // four when more follow. For example, 3 picks give "n1、n2、n3", and 7
                            // picks give five names followed by "等人".
                            String text = "你邀请了";
                            for (int i = 0; i < 5 && i < selectedItems.size(); i++) {

                                Object item = selectedItems.get(i);
                                if (item instanceof AppContact) {
                                    text += ((AppContact)item).f_nickname;
                                } else if (item instanceof Contact){
                                    text += ((Contact)item).f_userName;
                                }

                                if ((i < selectedItems.size() - 1) && i < 4) {
                                    text += "、";
                                }
                            }

                            if (selectedItems.size() > 5) {
                                text += "等人";
                            }

                            text += "加入了群聊";

                            // Stores a local system message in the new or updated group so the
                            // chat shows who was invited. The type and source codes are used as
                            // they stand.
                            MsgInfo msg = new MsgInfo();
                            msg.f_fromRoleId = currentRole.f_roleId;
                            msg.f_toRoleId = 0;
                            msg.f_groupId = groupId;
                            msg.f_type = 7;
                            msg.f_from = 2;
                            msg.f_msgType = 0;
                            // 以秒为单位的时间戳
                            long tempTime = GlobalPreferences.getInstance().getLong("long_time_stamp") + System.currentTimeMillis();
                            long currentTime = tempTime / 1000L;
                            msg.f_createTime = currentTime;

                            msg.f_content = text;
                            MsgStorage.getInstance().add(msg);

                            // Creating opens the new chat, and openChat finishes this screen.
                            // Adding returns RESULT_OK to the caller instead.
                            if (isCreatingGroup) {
                                openChat();
                                showToast("创建成功");
                            } else {
                                showToast("添加成功");
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        } else {
                            // No group data came back. A new group is left for the user to refresh
                            // manually, while an add is still reported as successful.
                            if (isCreatingGroup) {
                                hideProgress();
                                showToast("创建成功，但更新群信息出现异常，请在联系人页面刷新群组后进入群聊");
                                finish();
                            } else {
                                showToast("添加成功");
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }

                    } else {
                        // On failure the progress dialog is hidden and the screen stays. The success
                        // paths finish or leave the activity instead.
                        hideProgress();
                        // The concatenation turns a null message into text instead of passing null
                        // to showToast.
                        showToast(msg + "");
                    }
                }
            });
        }
    };

    /**
     * The local userId shadows the field. A selection with no positive user id is ignored and
     * changes nothing. Each accepted change resizes the strip, because its chips have changed.
     */
    private InvokeMemberAdapter.SelectionListener selectListener = new InvokeMemberAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(Object data, boolean selected, boolean userAction) {
            long userId = 0;
            if (data instanceof Contact) {
                Contact contact = (Contact)data;
                userId = contact.f_userId;
            } else if (data instanceof AppContact) {
                AppContact appContact = (AppContact)data;
                userId = appContact.f_userId;
            }
            if (userId > 0) {
                if (selected) {
                    selectedMap.put(userId, data);
                } else {
                    selectedMap.remove(userId);
                }
                updateSelection(userAction);
                adjustSelectedWidth();
            }
        }
    };

    /**
     * Finishes after starting the chat so that Back does not return to the picker.
     */
    private void openChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("KEY_CHAT_SCENES", "GAME_CHAT_SCENES");
        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", groupId);
        intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", currentRole.f_roleId);
        startActivity(intent);
        finish();
    }

    /**
     * 动态调整已选择列表的宽度，超过最大宽度则限制总宽度
     */
    private void adjustSelectedWidth() {
        // Lays out each chip with unspecified measure specs (0 is UNSPECIFIED) to get its natural
        // width. For example, three 100px chips with 10px padding on each side and a 15px divider
        // give 300 + 20 + 30 = 350px. Math.max stops an empty strip from subtracting a divider.
        int itemCount = selectedAdapter.getCount();
        int totalItemsWidth = 0;
        for (int i = 0; i < itemCount; i++) {
            View view = selectedAdapter.getView(i, null, horizontalListView);
            view.measure(0, 0);
            totalItemsWidth += view.getMeasuredWidth();
        }
        int newWidth = totalItemsWidth +
                horizontalListView.getPaddingLeft() +
                horizontalListView.getPaddingRight() +
                Math.max(itemCount - 1, 0) * horizontalListView.getDividerWidth();
        if (newWidth > maxListWidth) {
            newWidth = maxListWidth;
        }
        // Reassigning the layout params makes the new width take effect on the next layout.
        ViewGroup.LayoutParams params = horizontalListView.getLayoutParams();
        params.width = newWidth;
        horizontalListView.setLayoutParams(params);
    }

    /**
     * The role that creates a group owns it. On an add, ownership follows an existing relationship
     * row of type 7.
     */
    private void saveGroupInfo(JSONObject response) {
        if (response != null) {

            RoleFriendShip oldGroupShip = RoleFriendShipManager.getInstance().getShipByRoleContact(currentRole.f_roleId, groupId);
            boolean isGroupOwner = false;
            if (isCreatingGroup) {
                isGroupOwner = true;
            } else {
                if (oldGroupShip != null && oldGroupShip.f_type == 7) {
                    isGroupOwner = true;
                }
            }

            JSONObject jsonGroupInfo = response.optJSONObject("info");
            JSONArray jsonMembers = response.optJSONArray("members");

            Contact groupContact = null;
            if (jsonGroupInfo != null) {
                // Group and relationship rows are written only when the info object carries a
                // positive group id. A parse or storage failure is logged and skipped.
                if (jsonGroupInfo.optLong("groupId") > 0) {

                    try {
                        groupContact = Contact.parseGroupContact(jsonGroupInfo);
                        // 保存群信息
                        ContactStorage.getInstance().addOrUpdate(groupContact);

                        // An existing relationship row is reused; otherwise a new one is built. On
                        // an add, the row is deleted and then written again.
                        RoleFriendShip roleFriendShip = oldGroupShip;
                        if (roleFriendShip == null) {
                            roleFriendShip = RoleFriendShip.getGroupShip(groupContact, currentRole.f_roleId, isGroupOwner);
                        }
                        if (!isCreatingGroup) {
                            RoleFriendShipStorage.getInstance().del(roleFriendShip);
                        }
                        RoleFriendShipStorage.getInstance().addOrUpdate(roleFriendShip, true);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // The game-level group row is written even when the info object was missing or failed
            // to parse.
            GameRoleShip gameRoleShip = GameRoleShip.getSelfGroupShip(currentRole.f_gameId, groupId, isGroupOwner);
            GameRoleShipStorage.getInstance().addOrUpdate(gameRoleShip);

            if (jsonMembers != null) {
                // An empty member array returns early, so the member count, icons and membership
                // rows are not updated.
                if (jsonMembers.length() == 0) {
                    return;
                }
                List<Contact> groupFriends = new ArrayList<>();
                List<GroupMemberShip> groupMembers = new ArrayList<>();
                int len = jsonMembers.length();
                JSONArray iconUrlList = new JSONArray();
                for (int i = 0; i < len; i++) {
                    try {
                        JSONObject jsonObject = jsonMembers.getJSONObject(i);
                        Contact contact = Contact.parseContact(jsonObject);
                        if (contact != null) {
                            groupFriends.add(contact);

                            GroupMemberShip gms = new GroupMemberShip();
                            gms.f_roleId = contact.f_roleId;
                            gms.f_belongToGroupId = groupId;
                            // f_order is the index in the reply, so an entry that fails to parse
                            // leaves a gap in the order.
                            gms.f_order = i;
                            gms.f_type = 0;

                            groupMembers.add(gms);

                            if (!TextUtils.isEmpty(contact.f_roleIcon)) {
                                iconUrlList.put(contact.f_roleIcon);
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Only a newly created group gets its member count and icon list. The count is the
                // reply's length, which includes entries that failed to parse. The icons are
                // stored as a JSON array string of member icon URLs.
                if (isCreatingGroup) {
                    if (groupContact != null) {
                        groupContact.f_friendGroupCount = len;
                        groupContact.f_roleIcon = iconUrlList.toString();
                        ContactStorage.getInstance().addOrUpdate(groupContact);
                    }
                }

                // Writes the parsed members and their membership rows for this group in one call.
                GroupMemberShipManager.getInstance().updateGroupMemberAndGroupMemberShip(groupId, groupFriends, groupMembers);
            }
        }

    }
}
