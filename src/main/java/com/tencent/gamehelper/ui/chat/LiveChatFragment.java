/*
 * Hosts a live-stream room, with a video player on top and a tab pager below whose tabs come from
 * the server's live group info. onCreateView reads the group, role and image-group ids from the
 * activity intent, wires the player callbacks, builds the VideoScheduler and sends a
 * LiveGroupInfoScene. The response saves the group contact and session name, replaces menuList on
 * the UI thread, and then either hands a VideoItem to the player or starts the scheduler in sync
 * mode. The pager adapter and the key and back handling all read the shared menuList, where type 9
 * marks the chat tab backed by the single chatFragment. The static helpers join the chat group and
 * then launch ChatActivity with the same intent extras this fragment later reads.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.LiveGroupInfoScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.league.LeagueFragment;
import com.tencent.gamehelper.ui.league.LeagueFragmentFactory;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.ui.share.ShareManager;
import com.tencent.gamehelper.video.ActionCallback;
import com.tencent.gamehelper.video.PlayerCallback;
import com.tencent.gamehelper.video.PlayerView;
import com.tencent.gamehelper.video.StringCallback;
import com.tencent.gamehelper.video.VideoItem;
import com.tencent.gamehelper.video.VideoScheduler;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerindicator.CenterTabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveChatFragment extends BaseFragment implements View.OnClickListener, EventListener, ChatKeyHandler {
    private ViewPager viewPager;
    private LivePagerAdapter pagerAdapter;
    private CenterTabPageIndicator tabIndicator;
    /**
     * Tab descriptors for the pager. The list is empty until the live-info response arrives, so
     * getCount is 0 before then, and it is replaced as a whole on the UI thread.
     */
    private List<MenuInfo> menuList = new ArrayList<>();
    private EventBinder eventCenter;
    private PlayerView playerView;
    /**
     * A single chat page created in onCreateView. The adapter returns it for every type-9 menu,
     * and the player callbacks, key handling and focus handling all forward to it.
     */
    private PageChatFragment chatFragment;
    /**
     * Read from the KEY_CHAT_CONTACT_PRIMARY_KEY extra and -1 when absent. It keys the request,
     * the scheduler, the session lookup and sharing.
     */
    private long groupId;
    private long imageGroupId;
    private long roleId;
    private GameItem currentGame;
    private VideoScheduler liveTimeSync;
    /**
     * Set only by the sync-mode branch of the response and 0 otherwise. While it is 0, onRestart
     * does not restart the scheduler.
     */
    private long syncTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.live_chat_layout, null);
        eventCenter = new EventBinder();
        // This binding lets a play-mode change event restart the scheduler through eventProc.
        // onDestroyView unbinds it.
        eventCenter.bind(EventId.ON_LIVE_PLAY_INFO_CHANGE, this);
        // Created before initViews so that the adapter can hand it out as the chat page once the
        // tabs are known.
        chatFragment = new PageChatFragment();
        initViews(rootView);
        currentGame = AccountMgr.getInstance().getCurrentGameInfo();

        playerView = rootView.findViewById(R.id.live_video);
        playerView.setActivity(this.getActivity());
        Intent intent = getActivity().getIntent();
        // When the extras are missing, imageGroupId defaults to 0 and groupId and roleId to -1.
        // These are the same keys that enterLiveChat puts into the intent.
        imageGroupId = intent.getLongExtra("imageGroupId", 0);
        groupId = intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1);
        roleId = intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1);
        String groupNum = intent.getStringExtra("groupOnlineNum");
        // The intent's online count is shown until the response replaces it with the contact's
        // count string.
        playerView.setTotalCount(groupNum);

        // Callbacks are set before the request, so player events fired
        // while loading already reach the chat and the scheduler.
        setupPlayerCallbacks();
        // The scheduler is built before requestLiveInfo because the sync branch of the response
        // calls initialize on it.
        liveTimeSync = new VideoScheduler(playerView, groupId);
        requestLiveInfo();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen stays on while this view exists. onDestroyView clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 隐藏actionbar
        ((BaseActivity) getActivity()).getSupportActionBar().hide();
        chatFragment.updateMessageStatus(true);
    }

    @Override
    public void onBackPressed() {
        // Back only pauses the player here. Whether back is consumed is decided in isHandlingBack.
        playerView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        playerView.onHostResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        playerView.onHostPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reverses the keep-screen-on flag, releases the player and unbinds the event so that
        // eventProc is not called after the view is gone.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playerView.release();
        eventCenter.unbindAll();
    }

    private void initViews(View rootView) {
        viewPager = rootView.findViewById(R.id.tgt_live_viewpager);
        tabIndicator = rootView.findViewById(R.id.tgt_live_indicator);
        tabIndicator.setTabStyle(R.attr.vpiLeagueTabPageIndicatorStyle);
        // The adapter reads menuList, which is still empty here, so the pager starts with no
        // pages. The response path calls notifyDataSetChanged and populateTabs again.
        pagerAdapter = new LivePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();
    }

    private void requestLiveInfo() {
        LiveGroupInfoScene scene = new LiveGroupInfoScene(groupId);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject resp, Object param) {
                // Any error code, error type or missing body ends handling here; only the two
                // error codes below also close the activity, and every failure toasts errMsg when
                // one is given.
                if (errType != 0 || errCode != 0 || resp == null) {
                    // This error code opens KickOutUserActivity with the server's reason (empty
                    // when resp has no "data" object) and finishes this screen.
                    if (errCode == -30175 && resp != null) {
                        JSONObject dataObj = resp.optJSONObject("data");
                        Intent intent = new Intent(getActivity(), KickOutUserActivity.class);
                        intent.putExtra("punish_reason", dataObj != null ? dataObj.optString("kickOutReason") : "");
                        intent.putExtra("GROUP_ID", groupId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else if (errCode == -30191 && resp != null) {
                        // This code only closes the screen, without opening the kick-out page.
                        getActivity().finish();
                    }
                    if (!TextUtils.isEmpty(errMsg)) {
                        TGTToast.showToast(errMsg);
                    }
                    return;
                }

                // A successful reply without a "data" object updates nothing, and the player is
                // never started.
                JSONObject dataObj = resp.optJSONObject("data");
                if (dataObj == null) {
                    return;
                }

                JSONObject cheerMatchObj = dataObj.optJSONObject("currentMatch");
                // Cheer info is parsed even when "currentMatch" is absent, and the result is
                // passed to the chat page.
                PageChatFragment.CheerMatchInfo cheerMatchInfo = PageChatFragment.parseCheerInfo(cheerMatchObj, null);
                if (chatFragment != null) {
                    chatFragment.setCheerInfo(cheerMatchInfo);
                }

                // If parseGroupContact returns null, handling stops before menus, session or video
                // are touched.
                final Contact contact = Contact.parseGroupContact(dataObj);
                if (contact == null) {
                    return;
                }
                // The video id, title and image from the reply overwrite the parsed contact's
                // fields before it is stored. The share listener later reads f_title and
                // f_imageAddr back through ContactManager.
                contact.f_vid = dataObj.optString("vid");
                contact.f_title = dataObj.optString("sTitle");
                contact.f_imageAddr = dataObj.optString("sImageAddr");
                ContactStorage.getInstance().addOrUpdate(contact);
                Session session = null;
                // A positive group type whose ship type is a chat group looks up a type-10 session
                // keyed by the current game id. Any other case, such as groupType 0, looks up a
                // type-0 session keyed by roleId.
                int groupType = ContactManager.getInstance().getGroupTypeFromGroupId(groupId);
                if (groupType > 0 && RoleFriendShip.isChatGroup(RoleFriendShip.getGroupShipType(groupType, true))) {
                    session = SessionMgr.getInstance().getSession(10, groupId, currentGame.f_gameId);
                } else {
                    session = SessionMgr.getInstance().getSession(0, groupId, roleId);
                }
                // Only an existing session gets the new role name. No session is created here.
                if (session != null) {
                    session.f_roleName = contact.f_roleName;
                    SessionStorage.getInstance().update(session);
                }

                // When the key is missing, optString returns an empty string. The JSONArray
                // constructor rejects it, so parseMenuList returns an empty list.
                String videoMenuList = dataObj.optString("videoMenuList");
                int showIGroup = dataObj.optInt("showIGroup", 0);
                final List<MenuInfo> menus = parseMenuList(videoMenuList);

                // With no menus, a single chat entry (buttonId 1, type 9) is added. This way the
                // pager always has at least one page after a successful response.
                if (menus.size() == 0) {
                    MenuInfo chatInfo = new MenuInfo();
                    chatInfo.buttonId = 1;
                    chatInfo.type = 9;
                    menus.add(chatInfo);
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned inside the UI runnable so that the adapter's getCount sees
                            // the new list at the same moment notifyDataSetChanged runs.
                            menuList = menus;
                            // The view may be gone by the time this runs. In that case menuList is
                            // still replaced, but nothing is laid out or set on the player.
                            if (getView() != null) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                                // 只有聊天的话tab栏不现实
                                if (menuList.size() == 1 && menuList.get(0).type == 9) {
                                    getView().findViewById(R.id.normal_live_bar).setVisibility(View.VISIBLE);
                                    getView().findViewById(R.id.tgt_live_indicator).setVisibility(View.GONE);
                                    params.addRule(RelativeLayout.BELOW,R.id.normal_live_bar);
                                } else {
                                    getView().findViewById(R.id.normal_live_bar).setVisibility(View.GONE);
                                    getView().findViewById(R.id.tgt_live_indicator).setVisibility(View.VISIBLE);
                                    params.addRule(RelativeLayout.BELOW, R.id.tgt_live_indicator);
                                }
                                viewPager.setLayoutParams(params);
                                // The adapter is refreshed before populateTabs so the indicator
                                // builds its tabs from the new count and titles.
                                pagerAdapter.notifyDataSetChanged();
                                tabIndicator.populateTabs();

                                // Replaces the intent's online count with the contact's count
                                // string, and passes the group ids, title and showIGroup flag (0
                                // when absent) to the player.
                                playerView.setGroupId(groupId).setTotalCount(contact.f_friendGroupCountStr).setTitle(contact.f_title).setShowIGroup(showIGroup).setImageGroupId(imageGroupId);
                            }
                        }
                    });
                }

                int playMode = dataObj.optInt("playMode", 0);

                //普通直播模式
                if (playMode != 1) {
                    // Null means the reply named neither a usable video id nor a play URL. In that
                    // case only a toast is shown.
                    final VideoItem videoItem = parseVideoSource(dataObj);

                    if (videoItem == null) {
                        showToast("获取视频源出错！");
                    } else if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skips playback when the view has been destroyed before the
                                // runnable runs.
                                if (getView() == null) {
                                    return;
                                }
                                playerView.setSource(videoItem.isUrl).setUpdateUrl(videoItem.isUpdate).setPlayUrl(videoItem.playUrl).setVideoId(videoItem.vid);
                                playerView.play();
                            }
                        });
                    }
                } else {
                    //同步播放模式
                    String syncUrl = dataObj.optString("playUrl");
                    // A nonzero syncTime enables the player's onRestart callback to restart the
                    // scheduler.
                    syncTime = dataObj.optLong("syncTime");
                    liveTimeSync.initialize(syncUrl);
                }
            }
        });
        // The listener above receives the result. Its UI work is posted with runOnUiThread and
        // only runs while getActivity is non-null.
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Reads "sIsUpdate" and "sIsUrl" as flags where 1 means true, and prefers "vid" over "sVid".
     * It returns null when a vid source has the vid "0" or a URL source has an empty playUrl. For
     * example, sIsUrl 0 with no "vid" and sVid "0" gives null, while sIsUrl 1 with a non-empty
     * playUrl gives an item.
     */
    public static VideoItem parseVideoSource(JSONObject dataObj) {
        VideoItem videoItem = new VideoItem();
        videoItem.isUpdate = dataObj.optInt("sIsUpdate") == 1;
        videoItem.isUrl = dataObj.optInt("sIsUrl") == 1 ? 1: 0;
        String vid = dataObj.optString("vid");
        videoItem.vid = TextUtils.isEmpty(vid) ? dataObj.optString("sVid") : vid;
        videoItem.playUrl = dataObj.optString("playUrl");
        if (videoItem.isUrl == 0 && TextUtils.equals(videoItem.vid, "0")) {
            return null;
        } else if (videoItem.isUrl == 1 && TextUtils.isEmpty(videoItem.playUrl)) {
            return null;
        }
        return videoItem;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void eventProc(EventId event, Object param) {
        switch (event) {
            //直播模式切换
            case ON_LIVE_PLAY_INFO_CHANGE:
                // Unlike the player's onRestart callback, this restart does not check syncTime.
                if (liveTimeSync != null) {
                    liveTimeSync.restart();
                }
                break;
        }
    }

    /**
     * Builds one page per menuList entry and titles each tab with the menu name.
     */
    public class LivePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by LeagueFragment.buildPageKey of each menu. Entries are overwritten whenever a
         * new fragment is made for that key.
         */
        private Map<String, BaseFragment> fragmentCache = new HashMap<>();
        private LeagueFragmentFactory leagueFactory = new LeagueFragmentFactory();

        public LivePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public Fragment getItem(int position) {
            final MenuInfo menuInfo = menuList.get(position);
            String fragmentKey = LeagueFragment.buildPageKey(menuInfo);
            BaseFragment frag = null;
            if (fragmentCache.containsKey(fragmentKey)) {
                frag = fragmentCache.get(fragmentKey);
            }
            // A cached fragment is reused only while it is not added. If it is missing or already
            // attached, a new one is taken (chatFragment for type 9, otherwise from the factory)
            // and replaces the cache entry.
            if (frag == null || frag.isAdded()) {
                if (menuInfo.type == 9) {
                    frag = chatFragment;
                } else {
                    frag = leagueFactory.createFragment(menuInfo);
                }
                fragmentCache.put(fragmentKey, frag);
            }
            return frag;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menuList.get(position).name;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException from the base class is printed and swallowed, so the pager
            // update continues without rethrowing.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }

    /**
     * Each array element becomes a MenuInfo with the current game id and a 1-based position (i +
     * 1). The try wraps the whole loop, so a bad element ends parsing but keeps the entries
     * already added.
     */
    private List<MenuInfo> parseMenuList(String data) {
        List<MenuInfo> menuArr = new ArrayList<>();
        try {
            JSONArray menulistObj = new JSONArray(data);
            for (int i=0; i<menulistObj.length(); i++) {
                JSONObject menuObj = menulistObj.getJSONObject(i);
                MenuInfo menu = new MenuInfo(menuObj, currentGame.f_gameId, 0L, i + 1, 0);
                menuArr.add(menu);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return menuArr;
    }

    /**
     * The callbacks dereference chatFragment and liveTimeSync when they fire. onCreateView sets
     * chatFragment before this runs and sets liveTimeSync right after.
     */
    private void setupPlayerCallbacks() {
        playerView.setFullScreenListener(new PlayerCallback() {
            @Override
            public void onCountNewMsgs() {
                chatFragment.refreshNewMsgTip();
            }

            @Override
            public void onCountHistoryMsgs() {
                chatFragment.showUnreadOfficialMessages();
            }

            @Override
            public void onPlayNext() {
                if (liveTimeSync != null) {
                    liveTimeSync.playNext();
                }
            }

            @Override
            public void onRestart() {
                // Restarts only in sync mode, which is recognized by a nonzero syncTime.
                if (liveTimeSync != null && syncTime != 0) {
                    liveTimeSync.restart();
                }
            }

            @Override
            public void onClear() {
                if (liveTimeSync != null) {
                    liveTimeSync.clear();
                }
            }
        });

        playerView.setActionListener(new StringCallback() {
            @Override
            public void onValue(String body) {
                // Text entered in the player is sent as a chat message through the chat page.
                chatFragment.sendTextMessage(body, null, 1);
            }
        });

        playerView.setBackListener(new ActionCallback() {
            @Override
            public void onAction() {
                getActivity().finish();
            }
        });

        playerView.setShareListener(new ActionCallback() {
            @Override
            public void onAction() {
                // The contact is read from ContactManager, not from the response. If none is
                // stored for groupId, sharing does nothing.
                Contact contact = ContactManager.getInstance().getContact(groupId);
                if (contact == null)
                    return;
                Bundle bundle = new Bundle();
                // The bundle carries the contact key and online count under the same keys this
                // fragment reads from its intent.
                bundle.putString("KEY_CHAT_SCENES", "GAME_CHAT_SCENES");
                bundle.putLong("KEY_CHAT_CONTACT_PRIMARY_KEY", groupId);
                bundle.putString("groupOnlineNum", contact.f_friendGroupCountStr);
                ShareManager.getInstance().shareToFriendsType5(getActivity(), contact.f_title, "", "live", contact.f_imageAddr, bundle, roleId);
            }
        });
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        if (chatFragment != null) {
            chatFragment.onFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Keys reach the chat page only while its tab is selected. Otherwise false is returned
        // without calling it.
        return isChatTabSelected() && chatFragment.onKeyEvent(event);
    }

    @Override
    public boolean isHandlingBack() {
        // When a view with id video_full_id is found, back exits full screen and is consumed.
        // Otherwise the chat page handles it only while its tab is selected.
        View view = getView().findViewById(R.id.video_full_id);
        if (view != null) {
            playerView.exitFullScreen();
            return true;
        }
        return isChatTabSelected() && chatFragment.isHandlingBack();
    }

    /**
     * Returns false before any menus exist. After that, it checks whether the pager's current
     * index points at a type-9 menu.
     */
    private boolean isChatTabSelected() {
        boolean isChat = false;
        if (chatFragment != null && menuList.size() > 0) {
            int tabIndex = viewPager.getCurrentItem();
            isChat = menuList.get(tabIndex).type == 9;
        }
        return isChat;
    }

    /**
     * Shows progress when the context is a BaseActivity, then asks the chat SDK to join groupId,
     * passed as a string. Success and error both hide the progress and call enterLiveChat, and an
     * error also toasts its code. As a result, the room opens even when joining fails.
     */
    public static void joinLiveRoom(final Context context, final Intent intent, final long groupId, final long imageGroupId, final long roleId, final String onlineNum) {
        if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).showProgress("正在加入直播群");
        }
        TIMGroupManager.getInstance().applyJoinGroup("" + groupId, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (context != null && context instanceof BaseActivity) {
                    ((BaseActivity) context).hideProgress();
                }
                TGTToast.showToast(context, "加入直播群失败（错误码：" + code + "）", Toast.LENGTH_SHORT);
                enterLiveChat(context, intent, groupId, imageGroupId, roleId, onlineNum);
            }

            @Override
            public void onSuccess() {
                if (context != null && context instanceof BaseActivity) {
                    ((BaseActivity) context).hideProgress();
                }
                enterLiveChat(context, intent, groupId, imageGroupId, roleId, onlineNum);
            }
        });
    }

    /**
     * The work is posted to PushManager's handler. When that handler is null, nothing happens and
     * no activity starts.
     */
    private static void enterLiveChat(final Context context, final Intent intent, final long groupId, final long imageGroupId, final long roleId, final String onlineNum) {
        Handler handler = PushManager.getInstance().getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Both initializations run before the check, so the contact is set up even
                    // when the ship step fails. Either one failing toasts and stops before the
                    // activity starts.
                    boolean shipResult = RoleFriendShipManager.getInstance().initLiveChatRoomShip(roleId, groupId);
                    boolean contactResult = ContactManager.getInstance().initLiveChatRoomContact(groupId, imageGroupId);
                    if (!(shipResult && contactResult)) {
                        TGTToast.showToast(context, "视频直播初始化失败", Toast.LENGTH_SHORT);
                        return;
                    }
                    // Reuses the caller's intent, redirected to ChatActivity, with the extras that
                    // onCreateView reads back.
                    intent.setClass(context, ChatActivity.class);
                    intent.putExtra("KEY_CHAT_SCENES", "LIVE_VIDEO_CHAT_SCENES");
                    intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", groupId);
                    intent.putExtra("imageGroupId", imageGroupId);
                    intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", roleId);
                    intent.putExtra("groupOnlineNum", onlineNum);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Builds a button object of type 10020 with groupId and groupType as its param, then
     * dispatches it through ActionRouter only when a current game exists.
     */
    public static void reportGroupType(Context context, long groupId, int groupType) {
        GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
        JSONObject buttonObj = new JSONObject();
        try {
            buttonObj.put("type", 10020);

            JSONObject paramObj = new JSONObject();
            paramObj.put("groupId", groupId);
            paramObj.put("groupType", groupType);
            // The param is stored as a JSON string, not as a nested object.
            buttonObj.put("param", paramObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ButtonInfo buttonInfo = new ButtonInfo(buttonObj);
        if (currentGame != null) {
            ActionRouter.dispatch(context, currentGame, buttonInfo);
        }
    }
}
