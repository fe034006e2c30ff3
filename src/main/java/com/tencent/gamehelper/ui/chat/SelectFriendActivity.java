/*
 * Builds a selectable contact list from the contact kinds requested by the launching intent, and
 * rebuilds it from scratch on every edit of the search box. initViews must run before the first
 * load, because it parses the requested kinds and the online-only flag that loadFriends reads.
 * loadFriends clears every collection, fills the app-friend and game-friend sections, and gathers
 * group contacts. It then hands off to buildGroupSections, which adds one section per group and
 * calls populateDisplayItems to flatten all sections into the adapter's list. Sections appear on
 * screen in the order they were put into sectionMap.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.adapter.InviteMemberAdapter;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.ViewInjector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectFriendActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(value = R.id.edit_text)
    private EditText editText;
    @InjectView(value = R.id.lv_friends)
    private ListView listView;
    @InjectView(value = R.id.function_left)
    private TextView leftButton;
    @InjectView(value = R.id.funcation)
    private TextView confirmButton;

    private long userId;
    private Role currentRole;

    private List<AppContact> appFriends = new ArrayList<>();
    private List<Contact> gameFriends = new ArrayList<>();
    private List<Contact> groups = new ArrayList<>();
    /**
     * Maps a group's f_roleId to the members kept for it in the current load. loadFriends clears
     * it, so within one load a repeated group id reuses and extends the same list.
     */
    private Map<Long, List<Contact>> groupMembersByRoleId = new LinkedHashMap<>();

    /**
     * Maps each section title to its items. Being a LinkedHashMap, it iterates in insertion order:
     * app friends, then game friends, then groups in the order they were gathered.
     */
    private LinkedHashMap<String, List> sectionMap = new LinkedHashMap<>();

    /**
     * The same list instance the adapter was built with, so it is cleared and refilled in place
     * rather than replaced. It mixes section title strings with contact objects.
     */
    private List<Object> displayItems = new ArrayList<>();
    private List<Object> selectedItems = new ArrayList<>();
    /**
     * Contact kinds parsed from the intent: -1 selects app friends, 0 game friends, 1 groups of
     * type 1, and 7 groups of types 7 and 8.
     */
    private List<Integer> selectTypes = new ArrayList<>();

    /**
     * When true, app friends need f_onlineStatus 1, while game friends and group members accept 1
     * or 2.
     */
    private boolean onlineOnly;

    private InviteMemberAdapter buildDisplayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend);
        // initViews runs first because loadFriends reads editText, selectTypes and onlineOnly,
        // which are all set up there.
        initViews();
        loadFriends();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function_left:
                finish();
                break;
            case R.id.funcation:
                // With nothing selected a hint toast is shown; otherwise the network is checked
                // and a toast reports when it is unavailable.
                if (selectedItems.size() == 0) {
                    showToast(getString(R.string.select_contact_tips));
                } else {
                    if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast("网络不可用，请检查网络");
                        return;
                    }
                }
                break;
        }
    }

    private void initViews(){
        ViewInjector.from(this).inject();
        int textSize = (int) getResources().getDimension(R.dimen.textsize_22px);
        findViewById(R.id.back).setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setBackgroundColor(0);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        confirmButton.setOnClickListener(this);
        confirmButton.setText(getString(R.string.confirm));
        confirmButton.setEnabled(false);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        leftButton.setText(getString(R.string.cancel));
        leftButton.setOnClickListener(this);
        editText.addTextChangedListener(searchWatcher);
        buildDisplayList = new InviteMemberAdapter(this, displayItems);
        listView.setAdapter(buildDisplayList);
        // The inflated empty view has no parent, so it is added to the list's parent; that lets
        // setEmptyView show it whenever displayItems is empty.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_search_member_empty, null);
        listView.setEmptyView(emptyView);
        ((ViewGroup) listView.getParent()).addView(emptyView);

        Intent intent = getIntent();
        // Comma-separated codes: "-1,0,7" gives selectTypes [-1, 0, 7]. Blank pieces and pieces
        // that do not parse as integers are skipped, so "0,,x,1" gives [0, 1].
        String selectTypeString = intent.getStringExtra("KEY_SELECT_CONTACT_TYPE");
        if (!TextUtils.isEmpty(selectTypeString)) {
            String[] selectTypeStr = selectTypeString.split(",");
            for (String typeStr : selectTypeStr) {
                if (!TextUtils.isEmpty(typeStr)) {
                    try {
                        int select = Integer.valueOf(typeStr);
                        selectTypes.add(select);
                    } catch (Exception e) {

                    }
                }
            }
        }
        // Defaults to false, which lists contacts regardless of online status.
        onlineOnly = intent.getBooleanExtra("KEY_SELECT_CONTACT_APP_ONLINE", false);
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change to the search text reloads all sections with the new keyword.
            loadFriends();
        }
    };

    private void loadFriends() {
        // Everything is cleared first so that repeated loads from the search watcher do not stack
        // results.
        appFriends.clear();
        gameFriends.clear();
        groups.clear();
        groupMembersByRoleId.clear();
        displayItems.clear();
        sectionMap.clear();

        currentRole = AccountMgr.getInstance().getCurrentRole();
        String value = GlobalPreferences.getInstance().getString("user_id");
        // Concatenation turns a missing (null) preference into the text "null", which fails the
        // digit check and leaves userId at 0.
        String userIdText = value + "";
        if (!TextUtils.isEmpty(userIdText) && TextUtils.isDigitsOnly(userIdText)) {
            userId = Long.valueOf(userIdText);
        } else {
            userId = 0L;
        }

        String keyword = getSearchKeyword();

        // App friends are fetched with the keyword. With onlineOnly only status 1 is kept, and the
        // section is added only when something is left.
        if (selectTypes.contains(-1)) {
            List<AppContact> appFriendList = AppContactManager.getInstance().getAppFriendsWithMainRoleByUserId(userId, keyword);
            if (onlineOnly) {
                //过滤在线好友
                for (AppContact contact : appFriendList) {
                    if (contact.f_onlineStatus == 1) {
                        appFriends.add(contact);
                    }
                }
            } else {
                appFriends.addAll(appFriendList);
            }
            if (appFriends.size() > 0) {
                sectionMap.put(getString(R.string.app_follow_friends), appFriends);
            }
        }

        // Game friends follow the same pattern, but onlineOnly keeps both status 1 and status 2.
        if (selectTypes.contains(0)) {
            List<Contact> friendsList = ContactManager.getInstance().getFriendsWithPlatformAccountByRole(currentRole, keyword);
            if (onlineOnly) {
                for (Contact contact : friendsList) {
                    if (contact.f_onlineStatus == 1 || contact.f_onlineStatus == 2) {
                        //过滤在线状态为1或2的好友
                        gameFriends.add(contact);

                    }
                }
            } else {
                gameFriends.addAll(friendsList);
            }
            if (gameFriends.size() > 0) {
                sectionMap.put(getString(R.string.game_friends), gameFriends);
            }
        }

        // Groups are fetched without the keyword; the keyword filters their members in
        // buildGroupSections instead.
        if (selectTypes.contains(1)) {
            List<Contact> confcalList = ContactManager.getInstance().getGroupByRoleAndType(currentRole, 1);
            groups.addAll(confcalList);
        }
        // Code 7 pulls two group types, 7 and 8, into the same groups list.
        if (selectTypes.contains(7)) {
            List<Contact> visibleList = ContactManager.getInstance().getGroupByRoleAndType(currentRole, 7);
            groups.addAll(visibleList);
            List<Contact> invisibleList = ContactManager.getInstance().getGroupByRoleAndType(currentRole, 8);
            groups.addAll(invisibleList);
        }
        buildGroupSections();
    }

    /**
     * Adds one section, titled with the group's f_roleName, for each group that has at least one
     * kept member. currentRole must be non-null whenever groups is non-empty, since its f_roleId
     * is excluded from every member query.
     */
    private void buildGroupSections() {
        String keyword = getSearchKeyword();
        for (Contact groupContact : groups) {
            long groupId = groupContact.f_roleId;
            //群成员数据
            List<Contact> members = groupMembersByRoleId.get(groupId);
            if (null == members) {
                members = new ArrayList<>();
            }
            //除当前角色外有App帐号的群成员
            List<Contact> notInAccounts = ContactManager.getInstance().getGroupMembersWithAppAccountByIdExceptRoleId(groupId, currentRole.f_roleId, keyword);
            // A null or empty member result skips the group entirely, so it gets no section.
            if(null != notInAccounts && notInAccounts.size() > 0) {
                if (onlineOnly) {
                    for (Contact contact : notInAccounts) {
                        if (contact.f_onlineStatus == 1 || contact.f_onlineStatus == 2) {
                            members.add(contact);
                        }
                    }
                } else {
                    members.addAll(notInAccounts);
                }
                if (members.size() > 0) {
                    groupMembersByRoleId.put(groupId, members);
                    // Keyed by group name, so two groups with the same name share one section and
                    // the later one's members are appended to a copy of the earlier list.
                    List existing = sectionMap.get(groupContact.f_roleName);
                    if (existing != null) {
                        List<Object> merged = new ArrayList<>(existing);
                        merged.addAll(members);
                        sectionMap.put(groupContact.f_roleName, merged);
                    } else {
                        sectionMap.put(groupContact.f_roleName, members);
                    }
                }
            }
        }
        // Group sections are built last, so the flattening here covers every section of this load.
        populateDisplayItems();
    }

    /**
     * Returns the raw, untrimmed text; an empty box gives an empty keyword.
     */
    private String getSearchKeyword() {
        Editable editable = editText.getText();
        return editable.toString();
    }

    /**
     * Flattens the sections into each title followed by its items, so {"A": [a1, a2], "B": [b1]}
     * gives ["A", a1, a2, "B", b1]. keys is indexed in step with values(), both in insertion
     * order. A section with no items adds no title but still advances keys_i.
     */
    private void populateDisplayItems() {
        Object[] keys = sectionMap.keySet().toArray();
        int keys_i = 0;
        Collection<List> typeList = sectionMap.values();
        for (List list : typeList) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    displayItems.add(keys[keys_i]);
                }
                displayItems.add(list.get(i));
            }
            keys_i++;
        }
        // displayItems is the adapter's own list, so this notification is what makes the rebuilt
        // list appear.
        buildDisplayList.notifyDataSetChanged();
    }
}
