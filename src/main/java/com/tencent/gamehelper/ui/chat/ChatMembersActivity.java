/*
 * Shows the members of a chat group in a searchable list, filled either from a local
 * group-membership store that a network request then refreshes, or page by page from an
 * online-members request chosen by the member type. Every load lands in allMembers, and
 * filterMembers copies the entries matching the search text into shownMembers, which MemberAdapter
 * renders. Typing in the search box reruns that filter, and scrolling to the footer while more
 * pages remain raises pageIndex and fetches the next page. When the intent allows it and the group
 * contact has host type 2 and group type 21000 or 30002, long-pressing another member opens a
 * one-action popup that sends a SetGroupHostScene for that member.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.GetSpecialOnlinesScene;
import com.tencent.gamehelper.netscene.GroupMembersScene;
import com.tencent.gamehelper.netscene.GroupOnlinesNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetGroupHostScene;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.LoadingFooterView;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.view.commonheader.CommonLeftView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMembersActivity extends BaseActivity {
    /**
     * Filtered subset bound to the adapter; only filterMembers rebuilds it.
     */
    private List<Contact> shownMembers = new ArrayList<Contact>();
    /**
     * Uins read from the first page's comma-separated "adminUins" field; rows whose contact uin is
     * listed here show the admin label. It is appended to and never cleared.
     */
    private List<String> adminUins = new ArrayList<String>();
    /**
     * Every member loaded so far: paged loads append to it, while the local-store path replaces
     * its contents.
     */
    private List<Contact> allMembers = new ArrayList<Contact>();
    private MemberAdapter adapter;
    /**
     * One-based page of the online-member request; loadArguments sets it to 1 and the scroll
     * listener raises it before each further page.
     */
    private int pageIndex;
    /**
     * 0 selects the "group members" title and GroupOnlinesNetScene; any other value selects the
     * active-members title and is passed to GetSpecialOnlinesScene.
     */
    private int memberType;
    private boolean canLongPress;
    private long groupId;
    private long roleId;
    /**
     * Together with loading, gates the scroll listener: a new page is requested only after a page
     * came back non-empty and while no request is in flight.
     */
    private boolean hasMore;
    private boolean loading;
    private RoleFriendShip friendShip;
    /**
     * Label of the popup action, set from the group type on each long press and read again when
     * the response toast is built.
     */
    String actionText = null;
    @InjectView(value = R.id.lv_members)
    private ListView memberList;
    @InjectView(value = R.id.et_search)
    private EditText searchInput;
    private LoadingFooterView footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_members);
        // initViews must run first, since loadMembers and filterMembers use the injected views and
        // the adapter.
        initViews();
        loadArguments();
    }

    private void initViews() {
        // Fills the InjectView fields; memberList and searchInput are null before this.
        ViewInjector.from(this).inject();
        searchInput.addTextChangedListener(searchWatcher);
        footerView = new LoadingFooterView(getApplicationContext());
        footerView.setVisibility(View.GONE);
        memberList.addFooterView(footerView);
        memberList.setOnScrollListener(scrollListener);
        memberList.requestFocus();
        adapter = new MemberAdapter();
        memberList.setAdapter(adapter);
    }

    private void loadArguments() {
        pageIndex = 1;
        Intent intent = getIntent();
        // When this extra is missing, friendShip stays null and loadMembers does nothing, so the
        // list stays empty.
        friendShip = (RoleFriendShip) intent.getSerializableExtra("CHAT_ROLE_FRIEND_SHIP");
        memberType = intent.getIntExtra("CHAT_MEMBER_TYPE", 0);
        canLongPress = intent.getBooleanExtra("CAN_LONG_PRESS",false);
        // Both default to 0 and are used only by the long-press popup: groupId looks up the group
        // contact, and roleId skips the viewer's own row and is sent as the requesting role.
        groupId = getIntent().getLongExtra("groupId", 0);
        roleId = getIntent().getLongExtra("roleId", 0);
        if (memberType == 0) {
            setTitle(getString(R.string.group_mem));
        } else {
            setTitle(getString(R.string.group_active_mem));
        }
        loadMembers();
    }

    /**
     * Picks the source by friendShip.f_type. Types 1, 7 and 8 read the whole member list from the
     * local store and then refresh it from the network, with paging switched off. Any other type
     * requests one page of online members for the current pageIndex.
     */
    private void loadMembers() {
        if (friendShip == null) {
        } else if (friendShip.f_type == 1 || friendShip.f_type == 7 || friendShip.f_type == 8) {
            // With hasMore false the scroll listener never asks for more pages on this path.
            hasMore = false;
            // The store read runs off the UI thread; the member lists and the adapter are touched
            // only inside runOnUiThread.
            ThreadManager.getInstance().postLowPriority(new Runnable() {
                @Override
                public void run() {
                    // Cached members are shown at once, before the network refresh completes.
                    final List<Contact> members = GroupMemberShipManager.getInstance().getGroupMemberByGroup(friendShip.f_roleId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            allMembers.clear();
                            allMembers.addAll(members);
                            filterMembers();
                        }
                    });
                    Role role = AccountMgr.getInstance().getCurrentRole();
                    Contact contact = ContactManager.getInstance().getContact(friendShip.f_roleId);
                    // Without a current role or the group contact no refresh is sent, and the
                    // cached list stays as shown.
                    if (role == null || contact == null) {
                        return;
                    }
                    GroupMembersScene scene = new GroupMembersScene(role, contact);
                    scene.setListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int errType, int errCode, String msg, JSONObject data, Object userData) {
                            // The error values are not checked: the store is re-read on every
                            // response and replaces allMembers with whatever it now holds.
                            final List<Contact> members = GroupMemberShipManager.getInstance().getGroupMemberByGroup(friendShip.f_roleId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    allMembers.clear();
                                    allMembers.addAll(members);
                                    filterMembers();
                                }
                            });
                        }
                    });
                    SceneCenter.getInstance().send(scene);
                }
            });
        } else {
            // Set before sending so that idle-scroll callbacks cannot start a second request for
            // the same page.
            loading = true;
            BaseNetScene scene;
            if (memberType == 0) {
                scene = new GroupOnlinesNetScene(friendShip, pageIndex);
            } else {
                scene = new GetSpecialOnlinesScene(friendShip, memberType, pageIndex);
            }
            scene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int errCode, final int errSubCode, final String errMsg, final JSONObject data, Object reason) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared and the footer hidden on every outcome, errors included, so
                            // paging can resume.
                            loading = false;
                            footerView.setVisibility(View.GONE);
                            if (errCode == 0 && errSubCode == 0) {
                                JSONObject subData = data.optJSONObject("data");
                                if (subData != null) {
                                    // Admin uins are read only from the first page; for example
                                    // "11,22" adds the two entries "11" and "22".
                                    if (pageIndex == 1) {
                                        String adminUinsStr = subData.optString("adminUins");
                                        if (!TextUtils.isEmpty(adminUinsStr)) {
                                            adminUins.addAll(Arrays.asList(adminUinsStr.split(",")));
                                        }
                                    }
                                    JSONArray list = subData.optJSONArray("list");
                                    // Each non-empty page is appended and keeps hasMore true, so
                                    // paging continues until a page comes back empty or without
                                    // data; for example an empty page 3 stops further loads. An
                                    // empty page does not re-run the filter.
                                    if (list != null && list.length() > 0) {
                                        for (int i = 0; i < list.length(); i++) {
                                            Contact contact = Contact.parseContact(list.optJSONObject(i));
                                            allMembers.add(contact);
                                        }
                                        filterMembers();
                                        hasMore = true;
                                    } else {
                                        hasMore = false;
                                    }
                                } else {
                                    hasMore = false;
                                }
                            } else {
                                hasMore = false;
                                // Appending "" shows a null message as the text "null" rather than
                                // passing null to the toast.
                                showToast(errMsg + "");
                            }
                        }
                    });
                }
            });
            SceneCenter.getInstance().send(scene);
        }
    }

    /**
     * Rebuilds shownMembers from allMembers using the current search text. Empty text keeps every
     * member; otherwise a contact stays when its user name or role name contains the text as a
     * case-sensitive substring. It notifies the adapter, so it runs on the UI thread.
     */
    private void filterMembers() {
        shownMembers.clear();
        String key = searchInput.getText().toString();
        if (TextUtils.isEmpty(key)) {
            shownMembers.addAll(allMembers);
        } else {
            for (Contact contact : allMembers) {
                String userName = contact.f_userName;
                String roleName = contact.f_roleName;
                // && binds tighter than ||, so each name is checked for emptiness before its own
                // contains test; for example key "ab" keeps a contact with an empty user name and
                // role name "xaby".
                if (!TextUtils.isEmpty(userName) && userName.contains(key) || !TextUtils.isEmpty(roleName) && roleName.contains(key)) {
                    shownMembers.add(contact);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The footer sits at list position getCount(), so the last visible position equals the
            // count only when the footer is on screen; with 20 rows the footer is position 20.
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == adapter.getCount()
                    && hasMore && !loading) {
                footerView.setVisibility(View.VISIBLE);
                // Raised before loadMembers, because the scene is built from pageIndex.
                pageIndex ++;
                loadMembers();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filters after every edit, so the list follows the search box as the user types.
            filterMembers();
        }
    };

    /**
     * Renders shownMembers with an avatar header and an admin label, wiring click and, where
     * allowed, long-press actions.
     */
    class MemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownMembers.size();
        }

        @Override
        public Object getItem(int position) {
            return shownMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as IDs, so an ID names a different member after the list is
            // filtered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; findViewCached keeps the child lookups on the row itself.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                convertView = inflater.inflate(R.layout.item_chat_member, null);
            }
            CommonLeftView commonLeftView = (CommonLeftView) ViewHolderUtil.findViewCached(convertView, R.id.common_header_view);
            TextView tvAdmin = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_admin);
            final Contact contact = (Contact) getItem(position);
            RoleInfo roleInfo = RoleInfo.fromContact(contact);
            commonLeftView.bind(ChatMembersActivity.this, roleInfo);
            if (adminUins.contains(contact.f_uin)) {
                tvAdmin.setVisibility(View.VISIBLE);
            } else {
                tvAdmin.setVisibility(View.GONE);
            }
            // The contact is stored on the row so the shared itemClickListener can recover it.
            convertView.setTag(R.id.role_id, contact);
            convertView.setOnClickListener(itemClickListener);

            // The condition depends only on the intent flag and the group contact found by
            // groupId, not on the row, so either every row gets the long-press listener or none
            // does.
            if (canLongPress) {
                final Contact curContact = ContactManager.getInstance().getContact(groupId);
                if (curContact != null && curContact.f_hostType == 2 && (curContact.f_groupType == 21000 || curContact.f_groupType == 30002)) {
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(final View view) {
                            // The viewer's own row opens no popup, but the long press is still
                            // consumed.
                            if (roleId != contact.f_roleId) {
                                View mView = LayoutInflater.from(ChatMembersActivity.this).inflate(R.layout.chat_action_layout, null);
                                final PopupWindow popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                popupWindow.setTouchable(true);
                                popupWindow.setOutsideTouchable(true);
                                popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                                // Hides the other actions, their dividers and the arrow so that
                                // only funtion4 is shown.
                                mView.findViewById(R.id.funtion1).setVisibility(View.GONE);
                                mView.findViewById(R.id.divider1).setVisibility(View.GONE);
                                mView.findViewById(R.id.funtion2).setVisibility(View.GONE);
                                mView.findViewById(R.id.divider2).setVisibility(View.GONE);
                                mView.findViewById(R.id.funtion3).setVisibility(View.GONE);
                                mView.findViewById(R.id.divider3).setVisibility(View.GONE);
                                mView.findViewById(R.id.funtion5).setVisibility(View.GONE);
                                mView.findViewById(R.id.divider4).setVisibility(View.GONE);
                                mView.setBackgroundResource(R.drawable.chat_action_single_selector);
                                mView.findViewById(R.id.triangle).setVisibility(View.GONE);

                                TextView funtion4 = (TextView) mView.findViewById(R.id.funtion4);
                                int leftResPadding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 10);
                                int topResPadding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 5);
                                funtion4.setPadding(leftResPadding, topResPadding, leftResPadding, topResPadding);
                                funtion4.setTextColor(0xffffffff);
                                // The action label follows the group type: 21000 and 30002 each
                                // have their own text.
                                if (curContact.f_groupType == 21000) {
                                    actionText = "邀请上屏";
                                } else if (curContact.f_groupType == 30002) {
                                    actionText = "添加至贵宾席";
                                }
                                funtion4.setText(actionText);
                                funtion4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindow.dismiss();
                                        // Sends the viewer's role, the group, the pressed member's
                                        // role and the value 1.
                                        SetGroupHostScene setGroupHostScene = new SetGroupHostScene(roleId, groupId, contact.f_roleId, 1);
                                        setGroupHostScene.setListener(new OnNetEndListener() {
                                            @Override
                                            public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject data, Object reason) {
                                                if (errCode == 0 && errSubCode == 0) {
                                                    TGTToast.showToast(actionText + "成功");
                                                } else {
                                                    TGTToast.showToast(errMsg + "");
                                                }
                                            }
                                        });
                                        SceneCenter.getInstance().send(setGroupHostScene);
                                    }
                                });
                                // Measuring with UNSPECIFIED yields the popup's natural size
                                // before it is shown, which the offset below needs.
                                mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                // showAsDropDown anchors below the row, so the offsets centre the
                                // popup and lift it above the row: x = (rowWidth − popupWidth) /
                                // 2, y = −(rowHeight + popupHeight). A 720×100 row and a 200×60
                                // popup give x = 260 and y = −160.
                                popupWindow.showAsDropDown(view, (view.getWidth() - mView.getMeasuredWidth()) / 2 , 0 - view.getHeight() - mView.getMeasuredHeight());
                            }
                            // Returning true keeps the long press from also firing the row's
                            // click.
                            return true;
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * Opens the avatar action for the contact tagged on the tapped row.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Contact contact = (Contact) v.getTag(R.id.role_id);
                final RoleInfo roleInfo = RoleInfo.fromContact(contact);
                ComAvatarViewGroup.handleAvatarClick(ChatMembersActivity.this, roleInfo);
            }
        };
    }
}
