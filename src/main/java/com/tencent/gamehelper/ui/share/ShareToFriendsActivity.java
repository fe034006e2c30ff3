/*
 * Lists the contacts a share can go to for one role and opens a chat with the chosen one, passing
 * along the share bundle from the intent. initData picks the role and fills three lists, and it
 * toasts and finishes if there is no role or no contact at all. refreshContacts refills those same
 * list instances in place from the managers, filters them by the search text, and trims them by
 * share type. Because the adapter holds the same lists, notifyDataSetChanged shows the new
 * contents. A local send broadcast closes the activity; the receiver is registered at the end of
 * initData and unregistered in onDestroy.
 */
package com.tencent.gamehelper.ui.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class ShareToFriendsActivity extends BaseActivity {
    private ListView friendList;
    private EditText searchInput;
    private ContactListAdapter contactAdapter;
    private List<Contact> groupContacts;
    private List<Contact> friendContacts;
    private List<AppContact> appContacts;

    private Role currentRole;
    private int shareType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_friends);
        // initViews has to run first because refreshContacts reads searchInput.
        initViews();
        initData();
    }

    private void initData() {
        shareType = getIntent().getIntExtra("SHARE_TYPE", -1);
        long roleId = getIntent().getLongExtra("SHARE_ROLEID", -1);
        // A missing id defaults to -1, and any id of 0 or below skips the lookup and falls back to
        // the current role.
        if (roleId > 0) {
            currentRole = RoleManager.getInstance().getRoleByRoleId(roleId);
        }
        if (currentRole == null) {
            currentRole = AccountMgr.getInstance().getCurrentRole();
        }
        if (currentRole == null) {
            showToast(getString(R.string.share_no_role));
            finish();
            return;
        }

        // The lists are created once here and handed to the adapter, so refreshContacts must clear
        // and refill them rather than replace them.
        groupContacts = new ArrayList<>();
        friendContacts = new ArrayList();
        appContacts = new ArrayList<>();
        refreshContacts();

        // This check runs only on the first load. A later search that matches nothing leaves the
        // activity open with an empty list.
        if ((groupContacts == null || groupContacts.size() == 0) && (friendContacts == null || friendContacts.size() == 0) && (appContacts == null || appContacts.size() == 0)) {
            // 暂无联系人
            showToast(getString(R.string.share_no_contact));
            finish();
            return;
        }

        contactAdapter = new ContactListAdapter(friendContacts, groupContacts, appContacts);
        friendList.setAdapter(contactAdapter);
        friendList.setOnItemClickListener(itemClickListener);
        // The watcher is attached after the adapter exists. During the first refresh
        // contactAdapter is still null, so no notify happens.
        searchInput.addTextChangedListener(searchWatcher);

        IntentFilter filter = new IntentFilter("com.tencent.gamehelper.ACTION_SHARE_SEND");
        // The receiver is only registered when initData gets this far, so either early return
        // skips it.
        LocalBroadcastManager.getInstance(this).registerReceiver(sendReceiver, filter);
    }

    private void initViews() {
        friendList = (ListView) findViewById(R.id.share_lv_friends);
        searchInput = (ClearEditText) findViewById(R.id.share_et_search);
        setTitle(getString(R.string.share_activity_title));
    }

    private void refreshContacts() {
        groupContacts.clear();
        friendContacts.clear();
        appContacts.clear();

        String content = searchInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            List<Contact> group = ContactManager.getInstance().getGroupByRole(currentRole);
            if (group != null) {
                groupContacts.addAll(group);
            }
            List<Contact> friends = ContactManager.getInstance().getFriendsByRole(currentRole);
            if (friends != null) {
                friendContacts.addAll(friends);
            }
            AppContact appContact = AppContactManager.getInstance().getMySelfContact();
            // getMySelfContact is dereferenced without a check, so it has to return a contact.
            List<AppContact> appFriends = AppContactManager.getInstance().getAppFriendsByUserId(appContact.f_userId);
            if (appFriends != null) {
                appContacts.addAll(appFriends);
            }
        } else {
            List<Contact> group = ContactManager.getInstance().getGroupByRole(currentRole, content);
            if (group != null) {
                groupContacts.addAll(group);
            }
            List<Contact> friends = ContactManager.getInstance().getFriendsByRole(currentRole, content);
            if (friends != null) {
                friendContacts.addAll(friends);
            }
            AppContact appContact = AppContactManager.getInstance().getMySelfContact();
            List<AppContact> appFriends = AppContactManager.getInstance().getAppFriendsByUserId(appContact.f_userId, content);
            if (appFriends != null) {
                appContacts.addAll(appFriends);
            }
        }
        // Share type 6 keeps only friends and type 7 keeps only groups. Any other value, such as
        // the default -1, keeps all three lists.
        if (shareType == 6) {
            groupContacts.clear();
            appContacts.clear();
        }
        if (shareType == 7) {
            friendContacts.clear();
            appContacts.clear();
        }
        // contactAdapter is null on the call from initData, before the adapter is built.
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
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
            // Every edit re-queries all three sources with the current text.
            refreshContacts();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's tag selects the chat. A Contact opens a role-to-role chat with the
            // friendship record, and an AppContact opens a user chat tagged with the current
            // account role, or 0 if there is none. The report is sent on every tap, even when the
            // tag is neither type.
            if (view.getTag() != null && view.getTag() instanceof Contact) {
                Contact contact = (Contact) view.getTag();
                RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(currentRole.f_roleId, contact.f_roleId);
                Bundle bundle = getIntent().getBundleExtra("KEY_SHARE_BUNDLE");
                ChatActivity.startShipChat(ShareToFriendsActivity.this, currentRole.f_roleId, contact.f_roleId, "", ship, bundle);
            } else if (view.getTag() != null && view.getTag() instanceof AppContact) {
                AppContact appContact = (AppContact) view.getTag();
                Bundle bundle = getIntent().getBundleExtra("KEY_SHARE_BUNDLE");
                Role role = AccountMgr.getInstance().getCurrentRole();
                ChatActivity.startChat(ShareToFriendsActivity.this, appContact.f_userId, 0, StringUtils.parseLong(ViewUtils.getCurrentUserId()), role == null ? 0 : role.f_roleId, false, bundle);
            }
            GameStatReporter.reportShareEvent21706();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendReceiver);
    }

    public BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits the receiver to this action; on receiving it, the activity
            // closes.
            if ("com.tencent.gamehelper.ACTION_SHARE_SEND".equals(intent.getAction())) {
                finish();
            }
        }
    };
}
