/*
 * Contact tab that lists recommended chat rooms by category, built from the inherited
 * adapterFactory and categories fields. onViewCreated sets up the views, registers event bindings
 * and fills the list. Storage and account events rebuild the rows on the UI thread, while
 * room-update events append the latest message to the adapter. Visibility and lifecycle callbacks
 * join or quit the IM groups of contacts whose friendship has f_type 16, and isEnterRoom records
 * the last request so onResume can rejoin. Pull-to-refresh sends a ChatGroupsScene request and
 * stops the spinner once it answers.
 */
package com.tencent.gamehelper.ui.contact;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.entity.ContactCategoryList;
import com.tencent.gamehelper.entity.MiscInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.ChatGroupsScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.adapter.ChatRoomListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatRoomContactFragment extends BaseContactFragment implements SwipeRefreshLayout.OnRefreshListener,EventListener {
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ChatRoomListAdapter adapter;
    private View emptyView;
    private EventBinder eventCenter;

    private GameItem currentGame;

    /**
     * 是否已经进入推荐聊天分群
     */
    private boolean isEnterRoom = false;

    /**
     * 推荐列表是否可见
     */
    private boolean isVisibleToUser = false;

    public ChatRoomContactFragment() {
        // The source supplies the categories, their child rooms and the shown flags this fragment
        // uses. refreshContacts sets its role before each query.
        adapterFactory = new ChatRoomContactSource();
    }

    public static ChatRoomContactFragment newInstance() {
        return new ChatRoomContactFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_chat_room_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // currentGame is read once here, so requestGroupList keeps using this value even after an
        // account switch.
        currentGame = AccountMgr.getInstance().getCurrentGameInfo();
        initViews(view);
        // registerEvents also fills the list, so initViews must run first to create the adapter
        // and views it touches.
        registerEvents();
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        emptyView = view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.chat_room_listview);
        adapter = new ChatRoomListAdapter(getActivity());
        listView.setAdapter(adapter);
        // setOverScrollMode exists only from API 9, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    private void registerEvents() {
        eventCenter = new EventBinder();
        eventCenter.bind(EventId.ON_ACCOUNT_SWITCH, this);
        eventCenter.bind(EventId.ON_STG_ROLEFRIENDSHIP_ADD, this);
        eventCenter.bind(EventId.ON_STG_ROLEFRIENDSHIP_MOD, this);
        eventCenter.bind(EventId.ON_STG_ROLEFRIENDSHIP_DEL, this);
        eventCenter.bind(EventId.ON_STG_CONTACT_MOD, this);
        eventCenter.bind(EventId.ON_RECOMMEND_CHAT_ROOM_UPDATE, this);
        refreshContacts();
    }

    /**
     *通知刷新界面
     */
    private void refreshContacts() {
        Role r = AccountMgr.getInstance().getCurrentRole();
        adapterFactory.setRole(r);
        // With no current role the rows and categories are cleared without changing view
        // visibility. Otherwise updateListView queries categories for the role just set.
        if (r == null) {
            categories.clear();
            List<Object> list=new ArrayList<Object>();
            adapter.setItems(list);
            return;
        }
        updateListView();
    }

    /**
     *更新列表
     */
    private void updateListView() {
        // This replaces the shared categories field, which onRefresh and enterOrExitRecommendRoom
        // read later.
        categories = adapterFactory.getDefaultCategories();
        if (categories != null && categories.size()>0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            List<Object> list = buildItems(categories);
            adapter.setItems(list);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The placeholder text is rewritten on every empty result.
            TextView text = (TextView) emptyView.findViewById(R.id.text);
            text.setText("该列表没有联系人数据");
            // categories may be empty or null here; a null result from getDefaultCategories is
            // left as it is.
            if (categories != null) {
                categories.clear();
            }
            List<Object> list=new ArrayList<Object>();
            adapter.setItems(list);
        }
    }

    @Override
    public void onDestroyView() {
        // Bindings made in onViewCreated are released together with the views. Adapter animations
        // are stopped before the views are torn down.
        eventCenter.unbindAll();
        if (adapter != null) {
            adapter.setAnimationsStopped(true);
        }
        super.onDestroyView();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            this.isVisibleToUser = true;
            enterOrExitRecommendRoom(true);

        } else {
            this.isVisibleToUser = false;
            enterOrExitRecommendRoom(false);
        }
        TLog.i("ChatRoomContactFragment", "setUserVisibleHint：" + this.isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        TLog.i("ChatRoomContactFragment", "mIsEnterRoom:" + isEnterRoom + ", mIsVisibleToUser:" + isVisibleToUser);
        // Rejoins only when the page is visible and the last call was an exit. For example, after
        // onStop quit the rooms while the tab stayed visible, the next resume joins them again.
        if (!isEnterRoom && isVisibleToUser) {
            enterOrExitRecommendRoom(true);
        }
    }

    /**
     * Sets isEnterRoom first, then collects category contacts whose friendship with the current
     * role has f_type 16. It then joins or quits each one's group, using the contact's role id as
     * a decimal string for the group id. With no role the list is empty and nothing is sent, but
     * the flag still changes. Results are only logged, and the flag does not wait for them.
     */
    private void enterOrExitRecommendRoom(final boolean isEnter) {
        TLog.i("ChatRoomContactFragment", "enterOrExitRecommendRoom " + isEnter);
        this.isEnterRoom = isEnter;
        Role role = AccountMgr.getInstance().getCurrentRole();
        List<Contact> recommendContacts = new ArrayList<>();
        if (role != null) {
            for(ContactCategory category : categories) {
                Contact con = category.con;
                if (con != null) {
                    RoleFriendShip s = RoleFriendShipManager.getInstance().getShipByRoleContact(role.f_roleId, con.f_roleId);
                    if (s != null && s.f_type == 16) {
                        recommendContacts.add(con);
                    }
                }
            }
        }
        if (isEnter) {
            for (Contact contact : recommendContacts) {
                TIMGroupManager.getInstance().applyJoinGroup(contact.f_roleId + "", "", new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        TLog.i("ChatRoomContactFragment", "applyJoinGroup onError i:" + i +", s:" + s);
                    }

                    @Override
                    public void onSuccess() {
                        TLog.i("ChatRoomContactFragment", "applyJoinGroup onSuccess");
                    }
                });
            }
        } else {
            for (Contact contact: recommendContacts) {
                TIMGroupManager.getInstance().quitGroup(contact.f_roleId + "", new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        TLog.i("ChatRoomContactFragment", "quitGroup onError i:" + i + ", s:" + s);
                    }

                    @Override
                    public void onSuccess() {
                        TLog.i("ChatRoomContactFragment", "quitGroup onSuccess");
                    }
                });
            }
        }
    }

    /**
     * Sends the refresh request for the current role and the game read at view creation. Its
     * listener only stops the spinner, posting that to the UI thread because it touches a view.
     */
    private void requestGroupList() {
        Role r = AccountMgr.getInstance().getCurrentRole();
        // Without a role or a game no request is sent, and the refresh spinner is stopped at once.
        if (null == r || null == currentGame) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        ChatGroupsScene scene = new ChatGroupsScene(r.f_roleId, currentGame.f_gameId);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int sceneType, int errCode, String errMsg, JSONObject respJson, Object extraData) {
                // A fragment with no activity has nothing to post to, so the answer is dropped and
                // the spinner is left as it is.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    @Override
    public void onStop() {
        super.onStop();
        TLog.i("ChatRoomContactFragment", "onStop " + isVisibleToUser);
        // Quits the rooms on every stop, whatever the visibility, and leaves isEnterRoom false so
        // onResume can rejoin.
        enterOrExitRecommendRoom(false);
    }

    @Override
    public void eventProc(EventId id, final Object param) {
        switch (id) {
            case ON_ACCOUNT_SWITCH:
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On account switch, the one-time chat-group fetch for the new role is
                        // sent before the rows are rebuilt.
                        requestChatGroupOnce();
                        refreshContacts();
                    }
                });
                break;
            case ON_STG_ROLEFRIENDSHIP_ADD:
            case ON_STG_ROLEFRIENDSHIP_MOD:
            case ON_STG_ROLEFRIENDSHIP_DEL:
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshContacts();
                    }
                });
                break;
            case ON_STG_CONTACT_MOD:
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshContacts();
                    }
                });
                break;
            case ON_RECOMMEND_CHAT_ROOM_UPDATE:
                // Only MsgInfo payloads are used. Their group id and content go to the adapter as
                // that room's latest message.
                if (getActivity() == null || param == null || !(param instanceof MsgInfo)) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgInfo msgInfo = (MsgInfo) param;
                        adapter.addLastMessage(msgInfo.f_receiveGroupId, msgInfo.f_content);
                    }
                });
                break;
        }
    }

    /**
     * Fetches the chat groups once per role, until a request succeeds, tracked by a persisted
     * flag. Role id 0, meaning no role, is skipped.
     */
    private void requestChatGroupOnce() {
        Role r = AccountMgr.getInstance().getCurrentRole();
        long roleId = 0;
        if (r != null) roleId = r.f_roleId;
        // Each role has its own key; for example, role 123 checks HAVE_GOT_CHAT_GROUP_123, and
        // once that is true later switches to that role send nothing.
        if (!GlobalPreferences.getInstance().getBoolean("HAVE_GOT_CHAT_GROUP_" + roleId) && roleId > 0) {
            // The flag is set only once a request succeeds, so a request that fails is retried
            // for this role.
            final long gotRoleId = roleId;
            GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
            // With no current game the scene is sent with game id 0.
            ChatGroupsScene scene = new ChatGroupsScene(roleId, gameInfo != null ? gameInfo.f_gameId : 0);
            scene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(int sceneType, int errCode, String errMsg, JSONObject respJson, Object extraData) {
                    // Success here means both sceneType and errCode are 0.
                    if (sceneType == 0 && errCode == 0) {
                        GlobalPreferences.getInstance().putBoolean("HAVE_GOT_CHAT_GROUP_" + gotRoleId, true);
                    }
                }
            });
            SceneCenter.getInstance().send(scene);
        }
    }


    @Override
    public void onRefresh() {
        // With no categories nothing is requested and the spinner stops at once.
        if(categories !=null && categories.size()>0) {
            requestGroupList();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Flattens categories into adapter rows. A secondaryFlag separator goes between categories and after
     * the last one; a header MiscInfo starts each category.
     */
    private List<Object> buildItems(List<ContactCategory> categories) {
        List<Object> items = new ArrayList<Object>();
        for (ContactCategory category : categories) {
            // No separator goes before the first category, since items is still empty at that
            // point.
            if (items.size() > 0) {
                MiscInfo separator = new MiscInfo();
                separator.secondaryFlag = true;
                items.add(separator);
            }

            MiscInfo header = new MiscInfo();
            header.text = category.name;
            header.primaryFlag = adapterFactory.isContactShown(category.con);
            // The header's timestamp carries the category contact's role id, not a time.
            // category.con is dereferenced, so it must be non-null for every category.
            header.timestamp = category.con.f_roleId;
            items.add(header);

            // The child rooms are stored back on the category object itself, replacing any earlier
            // list.
            category.mThumbList = adapterFactory.getContactCategories(category.con);
            if (category.mThumbList.size() > 0) {
                // The first child's chatRoomType decides the layout for the whole category: type 1
                // lists each child as its own row with extraFlag dividers between them, and any other
                // type packs all children into one grid row.
                if (category.mThumbList.get(0).chatRoomType == ContactCategory.CHAT_ROOM_BIG) {
                    // For example, three big rooms give room, divider, room, divider, room, with
                    // no divider after the last.
                    for (int i = 0; i < category.mThumbList.size(); i++) {
                        ContactCategory cc = category.mThumbList.get(i);
                        items.add(cc);
                        if (i != category.mThumbList.size() - 1) {
                            MiscInfo divider = new MiscInfo();
                            divider.extraFlag = true;
                            items.add(divider);
                        }
                    }
                } else {
                    ContactCategoryList ccl = new ContactCategoryList();
                    ccl.categories = category.mThumbList;
                    items.add(ccl);
                }
            }
        }

        // For example, category A with grid children and category B with none yield header A, grid
        // row, separator, header B, separator.
        MiscInfo separator = new MiscInfo();
        separator.secondaryFlag = true;
        items.add(separator);
        return items;
    }
}
