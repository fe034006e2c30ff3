/*
 * Shows the current role's contacts as an expandable list with a pinned group header: one group
 * per ContactCategory from adapterFactory, with each group's children collected on demand and
 * cached in FriendListAdapter. reloadData picks a loadData mode from a per-role-and-game
 * preference flag and the needReload field. loadData refreshes the categories, sends network
 * requests per category through requestCategory, and rebuilds the top button row from the game's
 * friend menu config. Replies arrive as storage events in eventProc, which reruns loadData on the
 * UI thread. Long-pressing a contact opens an action popup whose entries depend on the category
 * type.
 */
package com.tencent.gamehelper.ui.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.collection.ActivityHelper;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.ContactCategory.SortItem;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.BlacklistSyncScene;
import com.tencent.gamehelper.netscene.DelBlacklistScene;
import com.tencent.gamehelper.netscene.DelFriendScene;
import com.tencent.gamehelper.netscene.DelGameFriendScene;
import com.tencent.gamehelper.netscene.DelStrangerScene;
import com.tencent.gamehelper.netscene.FriendsSyncScene;
import com.tencent.gamehelper.netscene.GameFriendsNetScene;
import com.tencent.gamehelper.netscene.GetSnsFriendsScene;
import com.tencent.gamehelper.netscene.GroupListScene;
import com.tencent.gamehelper.netscene.GroupMembersScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetMessageScene;
import com.tencent.gamehelper.netscene.StrangersScene;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.ui.chat.MessageFragment;
import com.tencent.gamehelper.ui.personhomepage.RemarkActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.ChatActionPopup;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.PinnedHeaderExpandableListView;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EventListener so that registerEvents can bind this instance to account and storage
 * events. Those bindings live from onViewCreated until onDestroyView, and eventProc receives all
 * of them.
 */
public class FriendContactFragment extends BaseContactFragment implements EventListener
{
    /**
     * Created in registerEvents and released with unbindAll in onDestroyView, so onDestroyView
     * relies on onViewCreated having run first.
     */
    private EventBinder eventManager;
    /**
     * Built with the fragment rather than with the view, so the pinned-header callbacks and the
     * click handlers can use it as soon as bindViews attaches it.
     */
    private FriendListAdapter adapter = new FriendListAdapter();
    /**
     * Holds the most recently shown confirmation dialog. Each showConfirmDialog call replaces it,
     * and each confirm listener dismisses it before sending its request.
     */
    private CustomDialogFragment confirmDialog;
    /**
     * Holds the most recently shown long-press popup. Action listeners dismiss it before acting,
     * and setUserVisibleHint(false) dismisses it when the page is hidden.
     */
    private PopupWindow popupWindow;
    /**
     * Row of buttons driven by the game's friend menu config; addTopButton reuses its children by
     * index instead of recreating them.
     */
    private LinearLayout topContainer;
    /**
     * Anchor for the sort popup when the sort control was tapped on the pinned header, which has
     * no list parent to drop down from.
     */
    private View separatorView;
    /**
     * Pull-to-refresh starts a full reload, and the shared requestCategory listener turns the
     * spinner off when any category request ends.
     */
    private SwipeRefreshLayout refreshLayout;
    
    private PinnedHeaderExpandableListView listView;
    /**
     * Re-read from the platform account on every loadData and handed to adapterFactory.setRoleId.
     */
    private Long userId;
    /**
     * Set by ON_ACCOUNT_SWITCH while the page is hidden and cleared by updateFriendList. While it
     * is true, reloadData reloads without requesting the special categories, as long as the load
     * flag for the current role and game is already set.
     */
    private boolean needReload = false;
    
    public FriendContactFragment()
    {
        // The data source and its listener are set up in the constructor, so loadData can use
        // adapterFactory before the view exists.
        adapterFactory = new AllContactSource();
        adapterFactory.setListener(new RoleContactList());
    }
    
    /**
     * Registered for the local "set_to_blacklist_selection" action in onViewCreated and
     * unregistered in onDestroyView, so it only hears broadcasts while the view exists.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("set_to_blacklist_selection"))
            {
                if (categories != null && categories.size() > 0)
                {
                    if (adapterFactory != null && adapterFactory.getSections() == null)
                    {

                    }
                }
            }
        }
    };
    
    /**
     * The handler is stored by the base class and later receives an empty message with what 10001
     * each time a requestCategory request ends.
     */
    public static FriendContactFragment newInstance(Handler handler, String key)
    {
        FriendContactFragment fragment = new FriendContactFragment();
        fragment.setHandlerAndKeyword(handler, key);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.contact_friend_list_layout, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before events are registered, so an early event finds listView and
        // refreshLayout set. notifyListChanged also skips its work while listView is still null.
        bindViews(view);
        registerEvents();
        IntentFilter filter = new IntentFilter("set_to_blacklist_selection");
        // Paired with the unregisterReceiver call in onDestroyView, which needs the same receiver
        // instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, filter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // With resumed false, isVisibleToUser reports the page as hidden, so an account switch
        // while paused only sets needReload instead of reloading.
        resumed = false;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // resumed must be set before isVisibleToUser runs, because that check reads it.
        resumed = true;
        if (isVisibleToUser())
        {
            reloadData();
        }
    }

    /**
     * Wires the list to its adapter, the pull-to-refresh, the pinned header, the child click, and
     * the long-press action menus.
     */
    @SuppressLint("NewApi")
	private void bindViews(View view)
    {
        listView = (PinnedHeaderExpandableListView)view.findViewById(R.id.contact_target_single_list);
        topContainer = (LinearLayout)view.findViewById(R.id.friend_top_container);
        listView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        listView.setRefreshLayout(refreshLayout);
        separatorView = view.findViewById(R.id.seperatorLinee);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is a full first-load reload, so even the blacklist, stranger and
                // app-friend categories are requested again.
                loadData(true, true);
            }
        });
        // Removes the default expand indicator; getGroupView draws its own arrow through skin
        // attributes instead.
        listView.setGroupIndicator(null);
        listView.setHeaderAdapter(new PinnedHeaderExpandableListView.PinnedHeaderAdapter() {
            @Override
            public View getHeaderView()
            {
                // The pinned header is built from group 0's layout with the sort control hidden.
                // Its content is rebound for the pinned group in updateHeader.
                View view = adapter.getGroupView(0, false, null, null);
                view.findViewById(R.id.sortItemContainer).setVisibility(View.GONE);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return view;
            }

            @Override
            public void updateHeader(View view, boolean isExpanded, int groupPosition)
            {
                // Only non-negative positions are rebound, so a negative position leaves the
                // header view as it was.
                if (groupPosition >= 0) {
                    // The header view is passed as convertView with a null parent. getGroupView
                    // takes the null parent to mean the pinned header and drops the sort popup
                    // below separatorView instead.
                    adapter.getGroupView(groupPosition, isExpanded, view, null);
                }
            }
        });

        listView.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent,
                    View v, int groupPosition, int childPosition, long id)
            {
                ContactCategory category = (ContactCategory)adapter.getGroup(groupPosition);
                // The group is recorded as selectedCategoryIndex before dispatchItemClick runs, so
                // the base class sees which category the clicked item belongs to. Returning true
                // consumes the click.
                selectedCategoryIndex = groupPosition;
                dispatchItemClick(category, adapter.getChildItem(groupPosition, childPosition));
                return true;
            }
        });

        // Long presses arrive with flat list positions. Only rows whose item is the Integer[] pair
        // built by FriendListAdapter.getChild open a popup; group rows fail the instanceof check.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(@SuppressWarnings("rawtypes") AdapterView adt, View view,
                    int position, long id) {
                if (!ActivityHelper.isActivityFinished(getActivity()))
                {
                    Object item = listView.getAdapter().getItem(position);
                    if (item instanceof Integer[])
                    {
                        final Integer[] index = (Integer[])item;
                        final GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                        // friendReq comes from the "friendReq" key in the game's f_param JSON. For
                        // example, {"friendReq":1} gives 1, while a missing key gives 0. Any
                        // exception while reading it leaves 0, which hides the game-friend delete
                        // entry below.
                        int friendReq = 0;
                        try
                        {
                            friendReq = new JSONObject(gameInfo.f_param).optInt("friendReq", 0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        final int groupIndex = index[0];
                        final int childIndex = index[1];
                        final ContactCategory category = (ContactCategory)adapter.getGroup(groupIndex);
                        final Object target = adapter.getChildItem(groupIndex, childIndex);
                        // App friends get two entries, delete and remark, and both cast the target
                        // to AppContact.
                        if (category.type == ContactCategory.TYPE_APPFRIENDS)
                        {
                            final List<String> titles = new ArrayList<String>();
                            final List<OnClickListener> listeners = new ArrayList<OnClickListener>();
                            titles.add("删除好友");
                            listeners.add(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (popupWindow != null)
                                    {
                                        popupWindow.dismiss();
                                    }
                                    // The delete request is only sent from the confirmation
                                    // dialog's right-hand button; the popup entry itself just
                                    // opens the dialog.
                                    OnClickListener rightListener = new OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            if (confirmDialog != null)
                                            {
                                                confirmDialog.dismiss();
                                            }
                                            AppContact contact = (AppContact)target;
                                            DelFriendScene scene = new DelFriendScene(contact.f_userId);
                                            scene.setListener(new OnNetEndListener() {
                                                @Override
                                                public void onNetEnd(
                                                        int nErrCode, int errCode,
                                                        String msg, JSONObject responseInfo,
                                                        Object extInfo)
                                                {
                                                    // After a successful deletion, a StrangersScene
                                                    // request is sent for the current game, using game
                                                    // id 0 when no game is set. A failure produces no
                                                    // request and no message.
                                                    if (nErrCode == 0 && errCode == 0)
                                                    {
                                                        int gameId = 0;
                                                        if (AccountMgr.getInstance().getCurrentGameInfo() != null)
                                                        {
                                                            gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
                                                        }
                                                        StrangersScene strangerScene = new StrangersScene(gameId);
                                                        SceneCenter.getInstance().send(strangerScene);
                                                    }
                                                }
                                            });
                                            // The listener is attached before sending so that the
                                            // reply reaches it.
                                            SceneCenter.getInstance().send(scene);
                                        }
                                    };
                                    showConfirmDialog("请确认是否删除好友", rightListener);
                                }
                            });
                            titles.add("备注");
                            listeners.add(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (popupWindow != null)
                                    {
                                        popupWindow.dismiss();
                                    }
                                    GameStatReporter
                                            .reportCustomEvent(
                                                    "23217",
                                                    "501");
                                    AppContact contact = (AppContact)target;
                                    RemarkActivity.openRemarkForUser(getActivity(), contact.f_userId);
                                }
                            });
                            popupWindow = ChatActionPopup.showActions(getActivity(), view, titles, listeners);
                        }
                        else if (category.type == ContactCategory.TYPE_BLACKLIST)
                        {
                            final List<String> titles = new ArrayList<String>();
                            final List<OnClickListener> listeners = new ArrayList<OnClickListener>();
                            titles.add("取消黑名单");
                            listeners.add(new OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    if (popupWindow != null)
                                    {
                                        popupWindow.dismiss();
                                    }
                                    if (target instanceof AppContact)
                                    {
                                        AppContact contact = (AppContact)target;
                                        DelBlacklistScene scene = new DelBlacklistScene(contact.f_userId);
                                        scene.setListener(new OnNetEndListener() {
                                            @Override
                                            public void onNetEnd(
                                                    int nErrCode, int errCode,
                                                    String msg, JSONObject responseInfo,
                                                    Object extInfo)
                                            {
                                                if (nErrCode == 0 && errCode == 0)
                                                {
                                                    int gameId = 0;
                                                    if (AccountMgr.getInstance().getCurrentGameInfo() != null)
                                                    {
                                                        gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
                                                    }
                                                    StrangersScene strangerScene = new StrangersScene(gameId);
                                                    SceneCenter.getInstance().send(strangerScene);
                                                }
                                            }
                                        });
                                        SceneCenter.getInstance().send(scene);
                                    }
                                }
                            });
                            titles.add("备注");
                            listeners.add(new OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    if (popupWindow != null) {
                                        popupWindow.dismiss();
                                    }
                                    GameStatReporter.reportCustomEvent(
                                            "23217", "501");
                                    popupWindow.dismiss();
                                    AppContact contact = (AppContact)target;
                                    RemarkActivity.openRemarkForUser(getActivity(), contact.f_userId);
                                }
                            });
                            popupWindow = ChatActionPopup.showActions(getActivity(), view, titles, listeners);
                        }
                        else if (category.type == ContactCategory.TYPE_STRANGER)
                        {
                            popupWindow = ChatActionPopup.showTwoActions(getActivity(), view, "删除陌生人", "备注", new OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    popupWindow.dismiss();
                                    // An AppContact stranger is removed with a DelStrangerScene
                                    // request. A game-role Contact instead has its local
                                    // role-friendship record for the current role deleted through
                                    // RoleFriendShipStorage, and nothing happens when no role is
                                    // current.
                                    if (target instanceof AppContact)
                                    {
                                        AppContact contact = (AppContact)target;
                                        DelStrangerScene scene = new DelStrangerScene(contact.f_userId);
                                        SceneCenter.getInstance().send(scene);
                                    }
                                    else if (target instanceof Contact)
                                    {
                                        Contact contact = (Contact)target;
                                        Role role = AccountMgr.getInstance().getCurrentRole();
                                        if (role != null)
                                        {
                                            RoleFriendShip shipObj = RoleFriendShipManager.getInstance().getShipByRoleContact(role.f_roleId, contact.f_roleId);
                                            RoleFriendShipStorage.getInstance().del(shipObj);
                                        }
                                    }
                                }
                            },
                            new OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    popupWindow.dismiss();
                                    // App users are remarked by user id alone, while game contacts
                                    // pass both user id and role id.
                                    if (target instanceof AppContact)
                                    {
                                        AppContact contact = (AppContact)target;
                                        RemarkActivity.openRemarkForUser(getActivity(), contact.f_userId);
                                    }
                                    else if (target instanceof Contact)
                                    {
                                        Contact contact = (Contact)target;
                                        RemarkActivity.openRemark(getActivity(), contact.f_userId, contact.f_roleId);
                                    }
                                }
                            });
                        }
                        else if (category.type == ContactCategory.TYPE_FRIENDS)
                        {
                            final Contact contact = (Contact)target;
                            List<String> titles = new ArrayList<String>();
                            List<OnClickListener> listeners = new ArrayList<OnClickListener>();
                            // An f_noitfyOnlie of -1 means no notification entry is shown. A value
                            // of 1 shows the cancel entry, which sends status 0. Any other value
                            // shows the enable entry, which sends status 1.
                            if (contact.f_noitfyOnlie != -1)
                            {
                                // notifyOn is captured when the menu is built, so the sent status
                                // and the later local update both follow the state at the time of
                                // the long press.
                                final Boolean notifyOn = (contact.f_noitfyOnlie == 1 ? true : false);
                                titles.add(notifyOn ? "取消提醒" : "上线提醒");
                                listeners.add(new OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        if (popupWindow != null) {
                                            popupWindow.dismiss();
                                        }
                                        GameStatReporter.reportCustomEvent("23218", "501");
                                        int status = notifyOn ? 0 : 1;
                                        long currentUserId = AccountMgr.getInstance().getCurrentRole().f_roleId;
                                        // Only the status argument varies between the two toggle
                                        // states; the other values come from the current game, the
                                        // current role and the contact's role.
                                        SetMessageScene scene = new SetMessageScene(gameInfo.f_gameId, currentUserId, contact.f_roleId, -1, status, -1, "friend");
                                        scene.setListener(new OnNetEndListener() {
                                            @Override
                                            public void onNetEnd(
                                                    final int nErrCode, final int errCode,
                                                    final String msg, JSONObject responseInfo,
                                                    Object extInfo) {
                                                // The cached contact is changed and saved only on
                                                // success, flipping f_noitfyOnlie to the status that
                                                // was sent. The resulting storage event then redraws
                                                // the list.
                                                if (nErrCode == 0 && errCode == 0) {
                                                    contact.f_noitfyOnlie = notifyOn ? 0 : 1;
                                                    ContactStorage.getInstance().addOrUpdate(contact);
                                                }
                                                // The toast is posted through MainThreadHandler so
                                                // it is shown on the main thread whichever thread
                                                // onNetEnd runs on.
                                                MainThreadHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (nErrCode == 0 && errCode == 0)
                                                        {
                                                            showToast("设置成功");
                                                        }
                                                        else
                                                        {
                                                            // msg + "" always yields a string, even when msg is
                                                            // null.
                                                            showToast(msg + "");
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        SceneCenter.getInstance().send(scene);
                                    }
                                });
                            }

                            // notDel defaults to 0 when there is no current role or no friendship
                            // record, so a missing record does not block deletion.
                            int notDel = 0;
                            Role role = AccountMgr.getInstance().getCurrentRole();
                            if (role != null) {
                                RoleFriendShip shipObj = RoleFriendShipManager.getInstance().getShipByRoleContact(role.f_roleId, contact.f_roleId);
                                if (shipObj != null) {
                                    notDel = shipObj.f_notDel;
                                }
                            }

                            // Deletion is offered only when the record allows it and the game
                            // config enables it. For example, notDel 0 with friendReq 1 shows the
                            // entry, while notDel 1 or friendReq 0 hides it.
                            if (notDel == 0 && friendReq == 1) {
                                titles.add("删除游戏好友");
                                listeners.add(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (popupWindow != null) {
                                            popupWindow.dismiss();
                                        }
                                        OnClickListener rightListener = new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (confirmDialog != null) {
                                                    confirmDialog.dismiss();
                                                }

                                                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                                                Role role = AccountMgr.getInstance().getCurrentRole();
                                                // When no role is current, -1 is sent as the
                                                // caller's role id.
                                                DelGameFriendScene scene = new DelGameFriendScene(gameItem.f_gameId, role == null ? -1 : role.f_roleId, contact.f_roleId);
                                                scene.setListener(new OnNetEndListener() {
                                                    @Override
                                                    public void onNetEnd(
                                                            int nErrCode, int errCode,
                                                            String msg, JSONObject responseInfo,
                                                            Object extInfo) {
                                                        // On success, the local friendship record for the
                                                        // current role and contact is deleted, if one
                                                        // exists. On failure, the server message is shown.
                                                        if (nErrCode == 0 && errCode == 0) {
                                                            Role role = AccountMgr.getInstance().getCurrentRole();
                                                            if (role != null) {
                                                                RoleFriendShip shipObj = RoleFriendShipManager.getInstance().getShipByRoleContact(role.f_roleId, contact.f_roleId);
                                                                if (shipObj != null) {
                                                                    RoleFriendShipStorage.getInstance().del(shipObj, true);
                                                                }
                                                            }
                                                        } else {
                                                            TGTToast.showToast(msg + "");
                                                        }
                                                    }
                                                });
                                                SceneCenter.getInstance().send(scene);
                                            }
                                        };
                                        showConfirmDialog("请确认是否删除好友", rightListener);
                                    }
                                });
                            }

                            titles.add("备注");
                            listeners.add(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (popupWindow != null)
                                    {
                                        popupWindow.dismiss();
                                    }
                                    GameStatReporter
                                            .reportCustomEvent(
                                                    "23217",
                                                    "501");
                                    RemarkActivity.openRemark(getActivity(), contact.f_userId, contact.f_roleId);
                                }
                            });
                            popupWindow = ChatActionPopup.showActions(getActivity(), view, titles, listeners);
                        }
                        else if (category.type == ContactCategory.TYPE_SNS_FRIENDS)
                        {
                            final Contact contact = (Contact)target;
                            List<String> titles = new ArrayList<String>();
                            List<OnClickListener> listeners = new ArrayList<OnClickListener>();
                            titles.add("备注");
                            listeners.add(new OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    if (popupWindow != null)
                                    {
                                        popupWindow.dismiss();
                                    }
                                    GameStatReporter
                                            .reportCustomEvent(
                                                    "23217",
                                                    "501");
                                    RemarkActivity.openRemark(getActivity(), contact.f_userId, contact.f_roleId);
                                }
                            });
                            popupWindow = ChatActionPopup.showActions(getActivity(), view, titles, listeners);
                        }
                    }
                }
                // Every long press is consumed, including group rows and presses while the
                // activity is finishing, so no ordinary click follows.
                return true;
            }
        });
        // setOverScrollMode exists from API level 9, hence the version check before turning off
        // the over-scroll glow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
    
    /**
     * Rebinds the first buttons.size() children in place and then trims the rest. For example,
     * with 4 existing children and 2 buttons, children 0 and 1 are rebound and removeViews(2, 2)
     * drops the last two. An empty list removes every button.
     */
    private void addTopButtons(ArrayList<ButtonInfo> buttons)
    {
        if (topContainer != null)
        {
            for (int i = 0; i < buttons.size(); i++) 
            {
                addTopButton(topContainer, i, buttons.get(i));
            }
            if (topContainer.getChildCount() > buttons.size())
            {
                topContainer.removeViews(buttons.size(), topContainer.getChildCount() - buttons.size());
            }
        }
    }
    
    /**
     * Reuses the child already at this index when there is one; otherwise it inflates a new
     * button. Nothing is done once the activity is finishing.
     */
    private void addTopButton(ViewGroup parent, int index, final ButtonInfo buttonInfo)
    {
        if (!ActivityHelper.isActivityFinished(getActivity()))
        {
            View buttonView = null;
            if (index < parent.getChildCount())
            {
                buttonView = parent.getChildAt(index);
            }
            if (buttonView == null)
            {
                buttonView = getActivity().getLayoutInflater().inflate(R.layout.freind_top_button_layout, null);
                // A width of 0 with weight 1 makes all buttons share the row's width equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                topContainer.addView(buttonView, params);
            }
            TextView textView = (TextView) buttonView.findViewById(R.id.textView);
            ImageView imageView = (ImageView) buttonView.findViewById(R.id.imageView);
            textView.setText(buttonInfo.name);
            // The icon is loaded through Universal Image Loader from the URI in buttonInfo.icon.
            ImageLoader.getInstance().displayImage(buttonInfo.icon, imageView);
            buttonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The current game info is read when the button is clicked, not when it is
                    // bound, so a game switch between the two is respected.
                    ActionRouter.dispatch(getActivity(), AccountMgr.getInstance().getCurrentGameInfo(), buttonInfo);
                }
            });
        }
    }
    
    /**
     * Each bound event is delivered to eventProc. The bindings cover account switching, tab
     * visibility, and add, modify and delete of every stored relation or remark shown in this
     * list.
     */
    private void registerEvents()
    {
        eventManager = new EventBinder();
        eventManager.bind(EventId.ON_ACCOUNT_SWITCH, this);
        
        eventManager.bind(EventId.ON_STG_ROLEFRIENDSHIP_ADD, this);
        eventManager.bind(EventId.ON_STG_ROLEFRIENDSHIP_MOD, this);
        eventManager.bind(EventId.ON_STG_ROLEFRIENDSHIP_DEL, this);
        
        eventManager.bind(EventId.ON_STG_GAMEROLEFRIENDSHIP_ADD, this);
        eventManager.bind(EventId.ON_STG_GAMEROLEFRIENDSHIP_MOD, this);
        eventManager.bind(EventId.ON_STG_GAMEROLEFRIENDSHIP_DEL, this);
        
        eventManager.bind(EventId.ON_STG_CONTACT_MOD, this);
        
        eventManager.bind(EventId.ON_STG_APPCONTACT_MOD, this);
        eventManager.bind(EventId.ON_STG_APPFRIENDSHIP_ADD, this);
        eventManager.bind(EventId.ON_STG_APPFRIENDSHIP_DEL, this);
        eventManager.bind(EventId.ON_STG_APPFRIENDSHIP_MOD, this);
        eventManager.bind(EventId.ON_GAMEFRIEND_UPDATE, this);
        
        eventManager.bind(EventId.ON_STG_SNSFRIENDSHIP_ADD, this);
        eventManager.bind(EventId.ON_STG_SNSFRIENDSHIP_MOD, this);
        eventManager.bind(EventId.ON_STG_SNSFRIENDSHIP_DEL, this);
        
        eventManager.bind(EventId.ON_STG_GROUPMEMBERSHIP_ADD, this);
        eventManager.bind(EventId.ON_STG_GROUPMEMBERSHIP_MOD, this);
        eventManager.bind(EventId.ON_STG_GROUPMEMBERSHIP_DEL, this);
        
        eventManager.bind(EventId.ON_STG_ROLE_REMARK_ADD, this);
        eventManager.bind(EventId.ON_STG_ROLE_REMARK_MOD, this);
        eventManager.bind(EventId.ON_STG_ROLE_REMARK_DEL, this);
        eventManager.bind(EventId.ON_STG_USER_REMARK_ADD, this);
        eventManager.bind(EventId.ON_STG_USER_REMARK_MOD, this);
        eventManager.bind(EventId.ON_STG_USER_REMARK_DEL, this);
        
        eventManager.bind(EventId.ON_MESSAGE_TAB_VISIBLE, this);
    }
    
    /**
     * Chooses a load mode from a preference flag keyed by role and game. For role 123 in game 5
     * the key is "FriendContactFragment-load-status123-5". If the flag is unset, a full first load
     * runs. If it is set and needReload is true, a reload runs. Otherwise only cached data is
     * redrawn. With no role or game, nothing is loaded.
     */
    public void reloadData()
    {
        Role role = AccountMgr.getInstance().getCurrentRole();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (role != null && gameItem != null)
        {
            boolean lastLoadStatus = GlobalPreferences.getInstance().getBooleanOrDefault(
                    "FriendContactFragment-load-status" + role.f_roleId + "-" + gameItem.f_gameId, false);
            if (!lastLoadStatus)
            {
                loadData(true, true);
            }
            else if (needReload)
            {
                loadData(true, false);
            }
            else
            {
                loadData(false, false);
            }
        }
    }

    /**
     * reload forces the categories to be rebuilt and requested from the network. firstLoad is
     * passed to updateFriendList as ignoreSpecial, so it decides whether the blacklist, stranger
     * and app-friend categories are requested too.
     */
    public void loadData(boolean reload, boolean firstLoad)
    {
        // Events and posted runnables can arrive after the fragment is gone, so this guard stops
        // the work.
        if (isDestroyedOrFinishing())
        {
            return;
        }
        TLog.d("FriendContactFragment", "loadData : " + reload + "," + firstLoad);
        userId = Long.valueOf(AccountMgr.getInstance().getPlatformAccountInfo().userId);
        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        adapterFactory.setRole(currentRole);
        adapterFactory.setRoleId(userId);
        // Without a role, both lists are emptied and the view is redrawn. The method returns
        // before reaching the top-button update.
        if (currentRole == null)
        {
            categories.clear();
            extraItems.clear();
            notifyListChanged();
            return;
        }
        // Categories are rebuilt when none are loaded or when a reload is asked for. The child
        // cache is cleared first so groups do not show children from the previous category list.
        if (categories == null || categories.size() <= 0 || reload)
        {
            adapter.clearChildCache();
            notifyListChanged();
            adapterFactory.refresh();
            categories = adapterFactory.getCategories();
            // Network requests go out only on reload. A first fill caused merely by empty
            // categories reads local data alone.
            if (reload) {
                updateFriendList(categories, firstLoad);
            }
        }

        if (categories != null && categories.size() > 0) {
            // a new list: extraItems may be a group's cached children, which the list still counts until it is told
            extraItems = new ArrayList<Object>();
            refreshContent();
        } else {
            extraItems.clear();
            notifyListChanged();
        }

        // The top buttons are rebuilt on every loadData that gets this far, so a game switch also
        // replaces them.
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (gameItem != null && !TextUtils.isEmpty(gameItem.f_friendMenuConfig))
        {
            try
            {
                JSONArray jsonArray = new JSONArray(gameItem.f_friendMenuConfig);
                // A malformed menu config is ignored silently, and entries that are not JSON
                // objects are skipped. An empty array removes the top buttons.
                if (jsonArray != null && jsonArray.length() > 0)
                {
                    ArrayList<ButtonInfo> buttons = new ArrayList<ButtonInfo>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject object = jsonArray.optJSONObject(i);
                        if (object != null)
                        {
                            buttons.add(new ButtonInfo(object));
                        }
                    }
                    addTopButtons(buttons);
                }
                else
                {
                    addTopButtons(new ArrayList<ButtonInfo>());
                }
            }
            catch (JSONException e)
            {
            }
        }
        else
        {
            addTopButtons(new ArrayList<ButtonInfo>());
        }
    }
    
    /**
     * The list is notified before and after buildChildren; the second notification comes from
     * buildChildren itself.
     */
    private void refreshContent()
    {
        notifyListChanged();
        buildChildren();
    }
    
    /**
     * Recomputes extraItems from every category in order. The loop bound comes from
     * categoryAdapter while the entries come from categories, so the two must hold the same groups
     * in the same order.
     */
    private void buildChildren()
    {
        if (categories == null || categories.size() == 0 || adapterFactory == null)
        {
            return;
        }

        Map<Integer, BaseContactAdapter> contactSections = adapterFactory.getSections();
        for (int i = 0; i < categoryAdapter.getCount(); i++)
        {
            ContactCategory category = categories.get(i);
            contactSections.get(category.type).setCategory(category);
            // Type 2 items are added to extraItems rather than replacing them.
            if (category.type == ContactCategory.TYPE_MEET)
            {
                List<Object> managers = contactSections.get(category.type).collectItems("");
                // extraItems is copied before appending so that a list returned earlier by
                // collectItems, or held in childCache, is not modified.
                extraItems = new ArrayList<Object>(extraItems);
                extraItems.addAll(managers);
            }
            else
            {
                // Other categories replace extraItems. For example, with [FRIENDS, MEET,
                // BLACKLIST] it ends as the blacklist items only, while with [FRIENDS, MEET] it
                // ends as the friend items followed by the meet items.
                String keyword = getKeyword();
                if (contactSections.containsKey(category.type))
                {
                    extraItems = adapterFactory.collectItems(contactSections.get(category.type), category, keyword);
                }
                else
                {
                    extraItems = new ArrayList<Object>();
                }
            }

        }
        notifyListChanged();
    }

    /**
     * A new dialog is created on each call, and only its right-hand button runs the action passed
     * in.
     */
    private void showConfirmDialog(String message, OnClickListener rightListener)
    {
        confirmDialog = new CustomDialogFragment();
        confirmDialog.setTitle("提示");
        confirmDialog.setFunctionTip(message);
        confirmDialog.setRightClickListener(rightListener);
        confirmDialog.show(getFragmentManager(), "confirm_dialog");
    }

    @Override
    public void onDestroyView()
    {
        // Events and the receiver are released before the lists are cleared. A notifyListChanged
        // runnable already posted checks isDestroyedOrFinishing before touching the adapter.
        eventManager.unbindAll();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
        categories.clear();
        extraItems.clear();
        super.onDestroyView();
    }

    /**
     * Becoming visible reports a stat event and calls reloadData without checking resumed, unlike
     * onResume. Becoming hidden only closes any open action popup.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            GameStatReporter
                    .reportCustomEvent(
                            "23212",
                            "501");
            reloadData();
        }
        else
        {
            if (popupWindow != null)
            {
                popupWindow.dismiss();
            }
        }
    }
    
    /**
     * Written by onPause and onResume and read only by isVisibleToUser.
     */
    private boolean resumed = false;
    /**
     * Inside a MessageFragment, the parent's user-visible hint must also be true. For example, a
     * resumed and hinted page under a hidden message tab counts as not visible.
     */
    private boolean isVisibleToUser()
    {
        Fragment fragment = getParentFragment();
        if (fragment instanceof MessageFragment)
        {
            MessageFragment messageFragment = (MessageFragment)fragment;
            return resumed && getUserVisibleHint() && messageFragment.getUserVisibleHint();
        }
        return resumed && getUserVisibleHint();
    }

    /**
     * Handlers hop to the UI thread through runOnUiThread before touching the list, and nothing is
     * done once the fragment is destroyed or finishing.
     */
    @Override
    public void eventProc(EventId id, Object message)
    {
        if (isDestroyedOrFinishing())
        {
            return;
        }
        switch (id)
        {
            // Visibility is checked again when the runnable actually runs, because the tab state
            // can change between posting and running.
            case ON_MESSAGE_TAB_VISIBLE:
            {
                final Activity activity = getActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (isVisibleToUser())
                            {
                                reloadData();
                            }
                        }
                    });
                }
                break;
            }
            // While hidden, the switch is remembered in needReload and handled by the next
            // reloadData. While visible, the new account is reloaded at once, without the special
            // categories.
            case ON_ACCOUNT_SWITCH:
                if (!isVisibleToUser())
                {
                    needReload = true;
                    break;
                }

                final Activity activity = getActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            loadData(true, false);
                        }
                    });
                }
                break;
            // Friendship changes redraw from local data only; loadData(false, false) sends no
            // requests while categories are present.
            case ON_STG_ROLEFRIENDSHIP_ADD:
            case ON_STG_ROLEFRIENDSHIP_MOD:
            case ON_STG_ROLEFRIENDSHIP_DEL:

            case ON_STG_GAMEROLEFRIENDSHIP_ADD:
            case ON_STG_GAMEROLEFRIENDSHIP_MOD:
            case ON_STG_GAMEROLEFRIENDSHIP_DEL:
            {
                Activity hostActivity = getActivity();
                if (hostActivity != null)
                {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            loadData(false, false);
                        }
                    });
                }
                break;
            }
            case ON_STG_APPCONTACT_MOD:
            case ON_STG_CONTACT_MOD:
            {
                Activity hostActivity = getActivity();
                if (hostActivity != null)
                {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadData(false, false);
                        }
                    });
                }
                break;
            }
            case ON_STG_APPFRIENDSHIP_MOD:
            case ON_STG_APPFRIENDSHIP_DEL:
            case ON_STG_APPFRIENDSHIP_ADD:
            case ON_STG_SNSFRIENDSHIP_ADD:
            case ON_STG_SNSFRIENDSHIP_MOD:
            case ON_STG_SNSFRIENDSHIP_DEL:
            case ON_STG_GROUPMEMBERSHIP_ADD:
            case ON_STG_GROUPMEMBERSHIP_MOD:
            case ON_STG_GROUPMEMBERSHIP_DEL:
            {
                Activity hostActivity = getActivity();
                if (hostActivity != null)
                {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            loadData(false, false);
                        }
                    });
                }
                break;
            }
            // Asks the server for the game friend list with the single-argument constructor and no
            // listener, so the refresh spinner and the handler are not signalled.
            case ON_GAMEFRIEND_UPDATE:
            {
                Role role = AccountMgr.getInstance().getCurrentRole();
                if (role != null)
                {
                    GameFriendsNetScene gameFriendsNetScene = new GameFriendsNetScene(role);
                    SceneCenter.getInstance().send(gameFriendsNetScene);
                }
                break;
            }
            // Remark changes redraw the list so the new names appear without a network request.
            case ON_STG_ROLE_REMARK_ADD:
            case ON_STG_ROLE_REMARK_MOD:
            case ON_STG_ROLE_REMARK_DEL:
            case ON_STG_USER_REMARK_ADD:
            case ON_STG_USER_REMARK_MOD:
            case ON_STG_USER_REMARK_DEL:
            {
                Activity hostActivity = getActivity();
                if (hostActivity != null)
                {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            loadData(false, false);
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    @Deprecated
    public void setKeyword(String keyword, int priority, int groupId, int userId)
    {
        super.setKeyword(keyword, priority, groupId, userId);
    }

    /**
     * Groups come from categoryAdapter, and children are collected per group from adapterFactory
     * and cached by group position. Rows are drawn by the base class's listAdapter.
     */
    public class FriendListAdapter extends BaseExpandableListAdapter
    {
        /**
         * Keyed by group position. Emptied by clearChildCache on every notifyListChanged and on
         * category reloads, since positions can then point at different categories.
         */
        private SparseArray<List<Object>> childCache = new SparseArray<List<Object>>();
        /**
         * Keyed by category name, so categories sharing a name share one sort choice.
         * clearChildCache does not touch it, so choices survive reloads.
         */
        private HashMap<String, SortItem> sortItemCache = new HashMap<String, SortItem>();

        private void clearChildCache()
        {
            childCache.clear();
        }

        /**
         * Null and empty entries are recomputed, so an empty group asks adapterFactory again on
         * every call. The search keyword is read at compute time, which means a cached list keeps
         * the keyword that was active when it was built.
         */
        private List<Object> getChildList(int groupPosition)
        {
            List<Object> children = childCache.get(groupPosition);
            if (children == null || children.size() == 0)
            {
                Map<Integer, BaseContactAdapter> contactSections = adapterFactory.getSections();
                ContactCategory category = categories.get(groupPosition);
                contactSections.get(category.type).setCategory(category);
                String keyword = getKeyword();
                children = adapterFactory.collectItems(contactSections.get(category.type), category, keyword);
                childCache.put(groupPosition, children);
            }
            return children;
        }

        @Override
        public int getGroupCount()
        {
            return categoryAdapter.getCount();
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return getChildList(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return categoryAdapter.getItem(groupPosition);
        }

        /**
         * Returns the stored choice, falling back to the category's first sort item. It returns
         * null when there are no sort items, which hides the sort control and makes
         * requestCategory send sort 0.
         */
        public SortItem getSortItem(ContactCategory group)
        {
            SortItem item = sortItemCache.get(group.name);
            if (item == null)
            {
                if (group.sortItems != null && group.sortItems.size() > 0)
                {
                    item = group.sortItems.get(0);
                }
            }
            return item;
        }

        public void setSortItem(ContactCategory group, SortItem item)
        {
            sortItemCache.put(group.name, item);
        }

        // Children are exposed as {group, child} index pairs; the long-click handler reads them back.
        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return new Integer[] {
                groupPosition,
                childPosition
            };
        }

        /**
         * Uses the same cache as getChildrenCount, so a position is valid only while the cache
         * matches what the list last counted.
         */
        public Object getChildItem(int groupPosition, int childPosition)
        {
            return getChildList(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            // Group p gets id p × 1,000,000, and child c of that group gets p × 1,000,000 + c;
            // group 2, child 7 gives 2000007. Ids stay distinct while every group has fewer than
            // 1,000,000 children.
            return groupPosition * GROUP_ID_SPAN;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return groupPosition * GROUP_ID_SPAN + childPosition;
        }

        @Override
        public boolean hasStableIds()
        {
            // Ids are derived from positions, not from contacts, so they cannot be stable across
            // data changes.
            return false;
        }

        /**
         * A null parent means the view is the pinned header, built by getHeaderView or rebound by
         * updateHeader. That changes only where the sort popup is anchored.
         */
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                final ViewGroup parent)
        {
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.contact_freind_category_list_item, null);
            }

            // getHeaderView asks for group 0 even when there are no groups; in that case the
            // inflated layout is returned unbound.
            if (groupPosition >= 0 && groupPosition < getGroupCount())
            {
                TextView contactCategory = (TextView)ViewHolderUtil.findViewCached(convertView, R.id.contact_category_name);
                TextView memberNumber = (TextView)ViewHolderUtil.findViewCached(convertView, R.id.contact_member_number);
                ImageView arrowImageView = (ImageView)ViewHolderUtil.findViewCached(convertView, R.id.select);
                
                final ContactCategory category = (ContactCategory)getGroup(groupPosition);
                adapterFactory.getSections().get(category.type).setCategory(category);
                contactCategory.setText(category.name);
                // The count text comes from the section for the current keyword. A title such as
                // "12" shows as "(12)", and an empty title hides the field.
                String title = adapterFactory.getSections().get(category.type)
                        .getTitleFor(getKeyword());
                if (TextUtils.isEmpty(title))
                {
                    memberNumber.setVisibility(View.GONE);
                }
                else
                {
                    memberNumber.setVisibility(View.VISIBLE);
                    memberNumber.setText("(" + title + ")");
                }

                // The arrow image is chosen through the skin manager with different attribute ids
                // for expanded and collapsed groups, so it follows the active skin.
                if (isExpanded)
                {
                    SkinThemeManager.getInstance().addSkinAttr(arrowImageView, new int[]
                    {
                        97
                    }, SkinSupportType.Src);
                }
                else
                {
                    SkinThemeManager.getInstance().addSkinAttr(arrowImageView, new int[]
                    {
                        96
                    }, SkinSupportType.Src);
                }
                
                // The sort control appears only on an expanded group whose category has at least
                // one sort item.
                final View sortContainer = ViewHolderUtil.findViewCached(convertView, R.id.sortItemContainer);
                if (isExpanded)
                {
                    final SortItem sortItem = getSortItem(category);
                    if (sortItem != null)
                    {
                        TextView sortKeyName = (TextView)ViewHolderUtil.findViewCached(convertView, R.id.sortKeyName);
                        final ImageView selectSortImageView = (ImageView)ViewHolderUtil.findViewCached(convertView, R.id.selectSort);

                        sortKeyName.setText(sortItem.name);
                        selectSortImageView.setImageResource(R.drawable.hall_drop_down);
                        sortContainer.setVisibility(View.VISIBLE);
                        sortContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                final FragmentActivity activity = getActivity();
                                if (!ActivityHelper.isActivityFinished(activity))
                                {
                                    GameStatReporter.reportCustomEvent(
                                            "23213",
                                            "501");
                                    ContactSortPopup objPopup = new ContactSortPopup(activity);
                                    objPopup.setItems(category.sortItems, sortItem);
                                    // From the pinned header, the popup drops below separatorView
                                    // with an 82 dp offset; from a list row, it drops directly
                                    // below the sort container.
                                    boolean showAsDropDown = parent == null;
                                    objPopup.setWidth(sortContainer.getWidth());
                                    objPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                    if (showAsDropDown)
                                    {
                                        objPopup.showAsDropDown(separatorView, 0, DisplayUtils.dipToPx(
                                                separatorView.getContext(), 82));
                                    }
                                    else
                                    {
                                        objPopup.showAsDropDown(sortContainer);
                                    }
                                    objPopup.setOnSortListener(sortContainer, new ContactSortPopup.SortItemListener() {
                                        @Override
                                        public void onSortItemSelected(SortItem item)
                                        {
                                            // Choosing the current item, or none, changes nothing.
                                            // A new item is stored, the category is requested
                                            // again with that sort id, and the group is redrawn.
                                            if (item != null && item != sortItem)
                                            {
                                                setSortItem(category, item);
                                                requestCategory(category);
                                                FriendListAdapter.this.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                    
                                    // The arrow shows the up image while the popup is open and
                                    // returns to the down image when the popup is dismissed.
                                    selectSortImageView.setImageResource(R.drawable.hall_drop_up);
                                    objPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss()
                                        {
                                            selectSortImageView.setImageResource(R.drawable.hall_drop_down);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        sortContainer.setVisibility(View.GONE);
                    }
                }
                else
                {
                    sortContainer.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent)
        {
            // The shared listAdapter renders from extraItems and selectedCategoryIndex. Both are
            // pointed at this group before every row is drawn, so they always reflect the row just
            // drawn, not a selection.
            extraItems = getChildList(groupPosition);
            selectedCategoryIndex = groupPosition;
            return listAdapter.getView(childPosition, convertView, parent);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            // Reporting false makes the list call isEnabled per row instead of treating every row
            // as enabled.
            return false;
        }

        @Override
        public boolean isEmpty()
        {
            // Always reporting non-empty keeps the list from switching to an empty view even when
            // there are no groups.
            return false;
        }

        /**
         * Each expansion sends a fresh request for that category; the bounds check ignores
         * positions past the loaded categories.
         */
        @Override
        public void onGroupExpanded(int groupPosition)
        {
            if (categories != null && categories.size() > groupPosition)
            {
                ContactCategory category = categories.get(groupPosition);
                requestCategory(category);
            }
        }

        @Override
        public void onGroupCollapsed(int groupPosition)
        {
            // The pinned header is reset so it does not keep showing the collapsed group.
            listView.resetHeader();
        }
    }

    /**
     * A Long, so multiplying a group position by it is done in long arithmetic.
     */
    private static final Long GROUP_ID_SPAN = 1000000L;
    
    /**
     * Posted to the main thread, so callers on any thread can use it. The child cache is cleared
     * in the same step that notifies the adapter, so counts and children are recomputed together.
     */
    private void notifyListChanged()
    {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run()
            {
                if (!isDestroyedOrFinishing() && listView != null)
                {
                    adapter.clearChildCache();
                    adapter.notifyDataSetChanged();
                    listView.resetHeader();
                }
            }
        });
    }

    /**
     * With ignoreSpecial false, blacklist, stranger and app-friend categories are skipped. For
     * example, [FRIENDS, STRANGER, GROUP] requests only FRIENDS and GROUP. The load flag is stored
     * once the requests have been sent, not when they succeed.
     */
    private void updateFriendList(List<ContactCategory> categories, boolean ignoreSpecial)
    {
        TLog.d("FriendContactFragment", "updateFriendListData :" + ignoreSpecial);
        if (categories == null || categories.size() == 0 || isDestroyedOrFinishing())
        {
            return;
        }
        for (ContactCategory category : categories)
        {
            if (!ignoreSpecial && (category.type == ContactCategory.TYPE_BLACKLIST
                    || category.type == ContactCategory.TYPE_STRANGER
                    || category.type == ContactCategory.TYPE_APPFRIENDS))
            {
                continue;
            }
            requestCategory(category);
        }
        // Clearing needReload here means any reload, including a pull-to-refresh, satisfies a
        // pending account switch.
        needReload = false;
        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (currentRole != null && gameItem != null)
        {
            GlobalPreferences.getInstance().putBoolean(
                    "FriendContactFragment-load-status" + currentRole.f_roleId + "-" + gameItem.f_gameId, true);
        }
    }

    /**
     * Sends one request chosen by category type, using the category's sort id (0 when none is
     * chosen). MEET is rebuilt locally without a request. A GROUP category is requested only when
     * it carries con. Any other type sends nothing.
     */
    private void requestCategory(ContactCategory category)
    {
        if (category == null)
        {
            return;
        }
        Role role = AccountMgr.getInstance().getCurrentRole();
        OnNetEndListener listener = new OnNetEndListener()
        {
            @Override
            public void onNetEnd(int nErrCode, int errCode, String msg, JSONObject responseInfo,
                    Object extInfo)
            {
                // The handler is told each time a request made here ends, whether it succeeded or
                // not.
                handler.sendEmptyMessage(10001);
                final Activity activity = getActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Stops the pull-to-refresh spinner and redraws the list once the host
                            // activity is still running; the data itself arrives through storage
                            // events.
                            if (!ActivityHelper.isActivityFinished(activity))
                            {
                                if (refreshLayout != null) {
                                    refreshLayout.setRefreshing(false);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        };

        SortItem sortItem = adapter.getSortItem(category);
        int sort = 0;
        if (sortItem != null)
        {
            sort = sortItem.id;
        }
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (category.type == ContactCategory.TYPE_FRIENDS)
        {
            GameFriendsNetScene netScene = new GameFriendsNetScene(role, sort);
            netScene.setListener(listener);
            SceneCenter.getInstance().send(netScene);
        }
        else if (category.type == ContactCategory.TYPE_APPFRIENDS)
        {
            FriendsSyncScene scene = new FriendsSyncScene(gameItem.f_gameId, sort);
            scene.setListener(listener);
            SceneCenter.getInstance().send(scene);
        }
        else if (category.type == ContactCategory.TYPE_STRANGER)
        {
            StrangersScene scene = new StrangersScene(gameItem.f_gameId);
            scene.setListener(listener);
            SceneCenter.getInstance().send(scene);
        }
        else if (category.type == ContactCategory.TYPE_BLACKLIST)
        {
            BlacklistSyncScene netScene = new BlacklistSyncScene(gameItem.f_gameId);
            netScene.setListener(listener);
            SceneCenter.getInstance().send(netScene);
        }
        else if (category.type == ContactCategory.TYPE_SNS_FRIENDS)
        {
            // SNS friends are requested by the role's id and open id together with the sort id.
            GetSnsFriendsScene netScene = new GetSnsFriendsScene(role.f_roleId, role.f_openId, sort);
            netScene.setListener(listener);
            SceneCenter.getInstance().send(netScene);
        }
        else if (category.type == ContactCategory.TYPE_MEET)
        {
            // Meet entries are built from local data, so buildChildren runs directly instead of
            // sending a request.
            buildChildren();
        }
        else if (category.type == ContactCategory.TYPE_GROUP && category.con != null)
        {
            GroupMembersScene groupMembersScene = new GroupMembersScene(role, category.con);
            groupMembersScene.setListener(listener);
            SceneCenter.getInstance().send(groupMembersScene);
        }
        else if (category.type == ContactCategory.TYPE_GROUP_SELFBUILD)
        {
            // Self-built groups request the whole group list for the role instead of the members
            // of one group.
            GroupListScene scene = new GroupListScene(role);
            scene.setListener(listener);
            SceneCenter.getInstance().send(scene);
        }
    }
}
