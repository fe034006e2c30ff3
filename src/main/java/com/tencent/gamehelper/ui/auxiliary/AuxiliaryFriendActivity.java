/*
 * Shows the current role's online game friends in a pull-to-refresh list, with a chat button on
 * every row and a watch-battle button where the friend's record allows it. onCreate builds the
 * views and starts the first load, and each pull or retry calls loadFriends again. loadFriends
 * sends a GameFriendsNetScene, and its callback runs on the UI thread. Whether the request
 * succeeds or fails, the callback reads the role's online friends from ContactManager, fills the
 * adapter, and moves the PageStateController between the list, an empty state and a retryable
 * error. The activity's role field is set by loadFriends and read later by the chat button's click
 * listener.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.GameFriendsNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.view.commonheader.CommonLeftView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AuxiliaryFriendActivity extends BaseActivity
{
    private PageStateController tipsHelper;
    private SwipeRefreshLayout refreshLayout;
    private ListView friendListView;
    private FriendAdapter friendAdapter;
    private Role role;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auxiliary_friend_layout);
        initViews();
        loadFriends();
    }

    private void initViews()
    {
        setTitle(R.string.share_friends);
        // The controller switches between the tips view and the refresh frame; it stays in the
        // loading state set at the end of initViews until the first response arrives.
        tipsHelper = new PageStateController(this, (LinearLayout) findViewById(R.id.tips_view), (View) findViewById(R.id.friendlistframe));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.friendlistframe);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFriends();
            }
        });

        friendListView = (ListView) findViewById(R.id.friendlist);
        friendAdapter = new FriendAdapter();
        friendListView.setAdapter(friendAdapter);

        tipsHelper.showLoading();
    }

    private void loadFriends()
    {
        // With no current game info or role the method returns before any request is sent, so the
        // loading state stays and setRefreshing(false) is not called.
        if(AccountMgr.getInstance().getCurrentGameInfo() == null)
            return;
        role = AccountMgr.getInstance().getCurrentRole();
        if(role == null)
            return;

        GameFriendsNetScene scene = new GameFriendsNetScene(role, 0, 2);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subCode, final String errMsg, JSONObject data, Object userData)
            {
                // Posted to the UI thread because the result handling touches the refresh layout,
                // the adapter and the tips views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(errCode == 0 && subCode == 0)
                        {
                            refreshLayout.setRefreshing(false);
                            // The rows come from ContactManager's online friends for the role, not
                            // from the callback's data argument.
                            List<Contact> contactList = ContactManager.getInstance().getOnlineFriendsByRole(role);
                            friendAdapter.setContacts(contactList);

                            if (friendAdapter.getCount() <= 0) {
                                tipsHelper.showEmpty();
                            }
                            else {
                                tipsHelper.hide();
                            }
                        }
                        else
                        {
                            // On failure the list is still filled from ContactManager. The error
                            // view with retry appears only when that list is empty, so friends
                            // already available stay visible.
                            refreshLayout.setRefreshing(false);
                            List<Contact> contactList = ContactManager.getInstance().getOnlineFriendsByRole(role);

                            friendAdapter.setContacts(contactList);

                            if (friendAdapter.getCount() <= 0) {
                                tipsHelper.showLoadError(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retry runs initViews again, which creates a new
                                        // controller and adapter and shows loading, then starts a
                                        // fresh request.
                                        initViews();
                                        loadFriends();
                                    }
                                });
                            }
                            else {
                                tipsHelper.hide();
                            }
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Keeps its own list: setContacts clears it and copies the given contacts in, and a null
     * argument leaves the list empty.
     */
    private class FriendAdapter extends BaseAdapter
    {
        private List<Contact> contacts;

        public FriendAdapter() {
            super();
            contacts = new ArrayList<>();
        }

        public void setContacts(List<Contact> contactList) {
            contacts.clear();
            if (contactList != null)
                contacts.addAll(contactList);

            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int i) {
            return getContact(i);
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        public Contact getContact(int i) {
            return contacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as is, so every branch below sets visibility and listeners
            // again to keep a previous friend's state from showing.
            if (view == null)
                view = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.auxiliary_friend_item, null);

            CommonLeftView left = (CommonLeftView) view.findViewById(R.id.common_left);
            TextView chat = (TextView) view.findViewById(R.id.btn);
            TextView watchBattle = (TextView) view.findViewById(R.id.watch_battle);

            final Contact contact = getContact(i);
            RoleInfo role = RoleInfo.fromContact(contact);
            left.bind(AuxiliaryFriendActivity.this, role);

            // Only f_watch == 1 shows the watch-battle button; in any other case it is INVISIBLE,
            // which keeps its space in the row layout.
            if (contact.f_watch == 1) {
                watchBattle.setVisibility(View.VISIBLE);
                watchBattle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OpenBlackChatFragment.launch(AuxiliaryFriendActivity.this,
                                AccountMgr.getInstance().getCurrentGameInfo(), contact,
                                "1", contact.f_serverId + "",
                                contact.f_newOriginalRoleId);
                    }
                });
            } else {
                watchBattle.setVisibility(View.INVISIBLE);
            }

            // The contact is stored as the button's tag so that one shared listener can serve
            // every row.
            chat.setTag(contact);
            chat.setOnClickListener(chatClickListener);
            return view;
        }

        private View.OnClickListener chatClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here role is the activity's field set by loadFriends, not the local RoleInfo in
                // getView, which is out of scope in this listener.
                if (v != null && (v.getTag() instanceof Contact) && role != null) {
                    Contact contact = (Contact) v.getTag();

                    ChatActivity.startChat(AuxiliaryFriendActivity.this, 0, contact.f_roleId, 0, role.f_roleId, true, null);
                }
            }
        };
    }
}
