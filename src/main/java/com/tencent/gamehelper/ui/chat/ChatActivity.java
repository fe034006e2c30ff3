/*
 * Hosts the chat screens and provides the static entry points that open them. Callers use
 * startChatByContact, startChatByAppContact, startChat, startGroupChat or startShipChat. These
 * turn user and role ids into a consistent pair, may fetch contacts or role lists over the network
 * through SceneCenter, and finally start this activity with extras that name a chat scene.
 * onCreate reads that scene, sends users with a stored failed login to the welcome screen, and
 * mounts one fragment that also acts as the ChatKeyHandler receiving key, back and restart
 * callbacks. Separately, the activity listens for open-black window changes and mirrors them in a
 * popup over the content frame.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.AllRoleListV2Scene;
import com.tencent.gamehelper.netscene.ContactFetchNetScene;
import com.tencent.gamehelper.netscene.GroupInfoScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.window.OpenBlackManager;
import com.tencent.gamehelper.ui.window.OpenBlackPopup;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity implements EventListener {

    /**
     * Fragment mounted by setupFragment, kept under its handler interface so key events, back
     * presses, restarts and the initial focus call can be forwarded without knowing the concrete
     * fragment class; it stays null when onCreate returns early.
     */
    private ChatKeyHandler keyHandler;

    /**
     * Scene string read from the KEY_CHAT_SCENES extra; it decides the window setup, which
     * fragment is mounted, and whether the open-black popup is created.
     */
    private String chatScenes;
    /**
     * Created before any early return in onCreate, so onDestroy can call unbindAll on it even when
     * the activity finishes right away.
     */
    private EventBinder eventBinder;

    /**
     * Created lazily on window focus for scenes other than OPENBLACK_CHAT_SCENES; while it is
     * null, open-black window events are ignored by updateOpenBlackView.
     */
    private OpenBlackPopup openBlackPopup;

    /**
     * 判断登录状态是否持久化为失败
     */
    private boolean isLoginStateFailed(){
        // The flag key is per account: the stored account name is appended to the prefix, so a
        // failure recorded for one account does not block another, and an absent flag counts as
        // not failed.
        String phoneNumber = GlobalPreferences.getInstance().getString("account_name");
        return GlobalPreferences.getInstance().getBooleanOrDefault("LOGIN_STATE_FAILURE_" + phoneNumber, false);
    }

    private boolean isChatScene(String scene){
        // Exactly these eight scene strings are accepted, compared case-sensitively and with the
        // spellings as they stand; a null or missing extra matches none, so onCreate finishes the
        // activity.
        return TextUtils.equals(scene, "GAME_CHAT_SCENES") || TextUtils.equals(scene, "UU_CHAT_SCENES") || TextUtils.equals(scene, "LIVE_TEXT_CHAT_SCENES")
                || TextUtils.equals(scene, "LIVE_VIDEO_CHAT_SCENES") || TextUtils.equals(scene, "HALL_CHAT_SCENES") || TextUtils.equals(scene, "OPENBLACK_CHAT_SCENES")
                || TextUtils.equals(scene, "OFFICAL_CHAT_SCENES") || TextUtils.equals(scene, "LIVEROOM_CHAT_SCENES");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The scene is read before super.onCreate so that the live-room theme and window flags
        // below are in place before the base class runs and before any view is created.
        chatScenes = getIntent().getStringExtra("KEY_CHAT_SCENES");
        if (TextUtils.equals(chatScenes, "LIVEROOM_CHAT_SCENES")) {
            // Live-room chat wakes the screen and keeps it on, leaves the layout unchanged when
            // the soft keyboard opens, and uses a full-screen theme.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            setTheme(R.style.FullScreenTheme);
        }
        super.onCreate(savedInstanceState);

        eventBinder = new EventBinder();
        eventBinder.bind(EventId.ON_OPENBLACK_WINDOW_CHANGE, this);

        // A stored login failure sends the user to WelcomeActivity in a new task and closes this
        // screen before any layout or fragment is set up, so keyHandler stays null.
        if (isLoginStateFailed()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.chat_layout_frame);

        // Checked after setContentView, so an unknown scene still has a layout when finish is
        // called; keyHandler stays null and the forwarding methods below check for that.
        if (!isChatScene(chatScenes)) {
            finish();
            return;
        }

        setupFragment(savedInstanceState);

        // The long connection is started with the PushManager context rather than this activity,
        // and only after a fragment has been mounted.
        ClientLongConnectionService.startOpenConnection(PushManager.getInstance().getContext());
    }

    /**
     * Maps the scene to one fragment, adds it to content_frame and stores it in keyHandler;
     * because onCreate only gets here for the eight accepted scenes, some branch below sets
     * keyHandler before the focus call at the end. commitAllowingStateLoss lets the transaction go
     * through even if state has already been saved.
     */
    private void setupFragment(Bundle savedInstanceState) {
        if (TextUtils.equals(chatScenes, "UU_CHAT_SCENES")) {
            keyHandler = new PrivateChatFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, (PrivateChatFragment) keyHandler).commitAllowingStateLoss();
        } else if (TextUtils.equals(chatScenes, "GAME_CHAT_SCENES")) {
            // -1 is used when an extra is absent, so the ship lookup gets an id that no stored
            // ship is expected to match. In that case the code falls through to PageChatFragment.
            long contactId = getIntent().getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1L);
            // GAME_CHAT_SCENES does not fix the fragment: the stored friendship between the own
            // role and the contact picks it by f_type, so this one scene string can open the live,
            // live text, hall, live room or plain page chat.
            long roleId = getIntent().getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1L);
            RoleFriendShip friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, contactId);
            // Example: a stored ship with f_type 9 or 10 leads to LiveTextChatFragment, 15 to
            // LiveRoomChatFragment, and a missing ship or an unlisted type such as 1 leads to
            // PageChatFragment.
            if (friendShip != null && friendShip.f_type == 6) {
                keyHandler = new LiveChatFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.content_frame, (LiveChatFragment) keyHandler).commitAllowingStateLoss();
            } else if (friendShip != null && (friendShip.f_type == 9 || friendShip.f_type == 10)) {
                keyHandler = new LiveTextChatFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.content_frame, (LiveTextChatFragment) keyHandler).commitAllowingStateLoss();
            } else if (friendShip != null && friendShip.f_type == 11) {
                keyHandler = new HallChatFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.content_frame, (HallChatFragment) keyHandler).commitAllowingStateLoss();
            } else if (friendShip != null && friendShip.f_type == 15) {
                keyHandler = new LiveRoomChatFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.content_frame, (LiveRoomChatFragment) keyHandler).commitAllowingStateLoss();
            } else {
                keyHandler = new PageChatFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.content_frame, (PageChatFragment) keyHandler).commitAllowingStateLoss();
            }
        } else if (TextUtils.equals(chatScenes, "LIVE_TEXT_CHAT_SCENES")) {
            keyHandler = new LiveTextChatFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, (LiveTextChatFragment) keyHandler).commitAllowingStateLoss();
        } else if (TextUtils.equals(chatScenes, "LIVE_VIDEO_CHAT_SCENES")) {
            keyHandler = new LiveChatFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, (LiveChatFragment) keyHandler).commitAllowingStateLoss();
        } else if (TextUtils.equals(chatScenes, "HALL_CHAT_SCENES")) {
            keyHandler = new HallChatFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, (HallChatFragment) keyHandler).commitAllowingStateLoss();
        } else if (TextUtils.equals(chatScenes, "OPENBLACK_CHAT_SCENES")){
            keyHandler = new OpenBlackChatFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, (OpenBlackChatFragment) keyHandler).commitAllowingStateLoss();
        } else if (TextUtils.equals(chatScenes, "OFFICAL_CHAT_SCENES")){
            keyHandler = new OfficialChatFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, (OfficialChatFragment) keyHandler).commitAllowingStateLoss();
        } else if (TextUtils.equals(chatScenes, "LIVEROOM_CHAT_SCENES")) {
            keyHandler = new LiveRoomChatFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, (LiveRoomChatFragment) keyHandler).commitAllowingStateLoss();
        }

        // 是否为恢复状态后的重建
        if (savedInstanceState != null) {
            // A non-null savedInstanceState means the activity is being rebuilt, and the fragment
            // learns this through the boolean passed to onFocusChanged; a fresh start passes
            // false.
            keyHandler.onFocusChanged(true);
        } else {
            keyHandler.onFocusChanged(false);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // The fragment sees every key event first; only events it does not consume reach the
        // normal dispatch.
        if (null != keyHandler && keyHandler.onKeyEvent(event)) {
            handled = true;
        } else {
            // An IllegalStateException from the framework dispatch is caught and reported as a
            // custom StatService event carrying the event text, and the event then counts as not
            // handled.
            try {
                handled = super.dispatchKeyEvent(event);
            }catch (IllegalStateException e) {
                if (event != null) {
                    Properties properties = new Properties();
                    properties.put("KeyEvent", "" + event.toString());
                    StatService.trackCustomKVEvent(PushManager.getInstance().getContext(),
                            "ChatActivity_dispatchKeyEvent_IllegalStateException", properties);
                }
            }
        }

        return handled;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (keyHandler != null) {
            // Forwarded to the mounted fragment; nothing happens when onCreate returned before
            // mounting one.
            keyHandler.onActivityRestart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding stops open-black window events from reaching this destroyed activity, and
        // dismissing the popup removes it from the content frame it was shown over.
        eventBinder.unbindAll();
        if (openBlackPopup != null) {
            openBlackPopup.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment may consume the back press itself; the default back handling runs only when
        // it does not, or when no fragment exists.
        if (null == keyHandler || !keyHandler.isHandlingBack()) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                finish();
            }
        }
    }

    /**
     * @param activity
     * @param contact
     * 联系人跳转聊天
     */
    public static void startChatByContact(final Activity activity, final Contact contact)
    {

        // The friend's user id is passed only for a contact whose f_vest is not 1 and that has a
        // positive user id; otherwise 0 makes startChat resolve the chat by role id. Example: a
        // contact with f_vest 1, user 50 and role 9 gives chatUserId 0 and chatRoleId 9. The own
        // user id is likewise sent as 0 when the current role has f_vest 1, and the own role id is
        // 0 when there is no current role.
        Role role = AccountMgr.getInstance().getCurrentRole();
        long friendUserId = 0L;
        if(contact.f_vest!=1 && contact.f_userId > 0) {
            friendUserId = contact.f_userId;
        }
        startChat(activity, friendUserId, contact.f_roleId, role != null && role.f_vest == 1 ? 0 : StringUtils.parseLong(ViewUtils.getCurrentUserId()), role != null ? role.f_roleId : 0L, true, null);
    }

    /**
     * @param activity
     * @param contact
     * 联系人跳转聊天
     */
    public static void startChatByAppContact(final Activity activity, AppContact contact) {
        Role role = AccountMgr.getInstance().getCurrentRole();
        // App contacts are addressed only by user id with chat role 0, and the own side is the
        // current user; adjustFriendChatParams is false, so the game of the last message may
        // redirect the chat to the roles used there.
        startChat(activity, contact.f_userId, 0, StringUtils.parseLong(ViewUtils.getCurrentUserId()), role != null ? role.f_roleId : 0L, false, null);
    }

    /**
     * Normalises the four ids and picks a path by which ids are known. A side may be identified by
     * user id, role id or both, and 0 or less means unknown. Own ids are fixed first, then the
     * pair is validated, then the first matching case wins in the order user–user, user–role,
     * role–user, role–role. The role cases fetch the friend's contact over the network before
     * calling openResolvedChat, and shareBundle is passed through to the final intent.
     */
    public static void startChat(final Activity activity, long chatUserId, long chatRoleId, long belongUserId, long belongRoleId, boolean adjustFriendChatParams, final Bundle shareBundle) {
        if (activity == null) {
            return;
        }

        // With only an own role id, a role whose f_vest is not 1 is bound to the current user: its
        // user id is filled in and SessionMgr is told about the switch from role to user id.
        if (belongUserId <= 0 && belongRoleId > 0) {
            Role belongRole = RoleManager.getInstance().getRoleByRoleId(belongRoleId);
            if (belongRole != null && belongRole.f_vest != 1) {
                belongUserId = StringUtils.parseLong(ViewUtils.getCurrentUserId());
                SessionMgr.getInstance().onRoleChange2UserId(belongRole);
            }
        }

        // Conversely, a role with f_vest 1 is addressed by role only, so any own user id is
        // dropped. Example: belongUserId 100 with belongRoleId 7 whose role has f_vest 1 becomes 0
        // and 7.
        if (belongUserId > 0 && belongRoleId > 0) {
            Role belongRole = RoleManager.getInstance().getRoleByRoleId(belongRoleId);
            if (belongRole != null && belongRole.f_vest == 1) {
                belongUserId = 0;
            }
        }

        // 聊天参数有异常要做容错处理
        if ((chatUserId <= 0 && chatRoleId <= 0) || (belongUserId <= 0 && belongRoleId <= 0)) {
            // Both sides need at least one positive id after normalisation; otherwise a toast is
            // shown and nothing is started.
            TGTToast.showToast("聊天参数异常！");
            return;
        }

        // The user–user case is already complete; chatRoleId may still be 0 and only serves as a
        // hint in openResolvedChat.
        if (belongUserId > 0 && chatUserId > 0) {
            openResolvedChat(activity, chatUserId, chatRoleId, belongUserId, belongRoleId, adjustFriendChatParams, shareBundle);
        } else if (belongUserId > 0 && chatRoleId > 0) {
            // A progress dialog is shown only for BaseActivity callers; it is hidden here on
            // failure or by launchPrivateChat on success.
            if (activity instanceof BaseActivity) {
                ((BaseActivity)activity).showProgress("正在获取联系人信息");
            }

            // belongUserId was reassigned above and so cannot be captured by the listener; these
            // final copies carry the values into the callback.
            final long try_belongUserId = belongUserId;
            final long try_chatRoleId = chatRoleId;
            ContactFetchNetScene contactScene = new ContactFetchNetScene(chatRoleId, null);
            contactScene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject ext, Object sceneObject) {
                    if (errCode == 0 && errSubCode == 0 && ext != null) {
                        // After a successful fetch the contact is read back from ContactManager
                        // rather than parsed from ext, which only has to be non-null. A contact
                        // with f_vest not 1 and a positive user id upgrades the call to the
                        // user–user case; otherwise the chat stays role-addressed with chatUserId
                        // 0.
                        Contact contact = ContactManager.getInstance().getContact(try_chatRoleId);
                        SessionMgr.getInstance().onContactChange2UserId(contact);
                        if (contact != null && contact.f_vest != 1 && contact.f_userId > 0) {
                            openResolvedChat(activity, contact.f_userId, try_chatRoleId, try_belongUserId, belongRoleId, adjustFriendChatParams, shareBundle);
                        } else {
                            openResolvedChat(activity, 0L, try_chatRoleId, try_belongUserId, belongRoleId, adjustFriendChatParams, shareBundle);
                        }
                    } else {
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity)activity).hideProgress();
                        }
                        TGTToast.showToast("" + errMsg);
                    }
                }
            });
            SceneCenter.getInstance().send(contactScene);
        } else if (belongRoleId > 0 && chatUserId > 0) {
            // With only an own role id and a known friend user id no lookup is needed, and the own
            // user id is sent as 0.
            openResolvedChat(activity, chatUserId, chatRoleId, 0, belongRoleId, adjustFriendChatParams, shareBundle);
        } else if (belongRoleId > 0 && chatRoleId > 0) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity)activity).showProgress("正在获取联系人信息");
            }

            // Same fetch as the user–role branch, except the own side stays role-only, so both
            // resolved calls pass belongUserId 0.
            final long try_belongRoleId = belongRoleId;
            final long try_chatRoleId = chatRoleId;
            ContactFetchNetScene contactScene = new ContactFetchNetScene(chatRoleId, null);
            contactScene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject ext, Object sceneObject) {
                    if (errCode == 0 && errSubCode == 0 && ext != null) {
                        Contact contact = ContactManager.getInstance().getContact(try_chatRoleId);
                        SessionMgr.getInstance().onContactChange2UserId(contact);
                        if (contact != null && contact.f_vest != 1 && contact.f_userId > 0) {
                            openResolvedChat(activity, contact.f_userId, try_chatRoleId, 0, try_belongRoleId, adjustFriendChatParams, shareBundle);
                        } else {
                            openResolvedChat(activity, 0L, try_chatRoleId, 0, try_belongRoleId, adjustFriendChatParams, shareBundle);
                        }
                    } else {
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity)activity).hideProgress();
                        }
                        TGTToast.showToast("" + errMsg);
                    }
                }
            });
            SceneCenter.getInstance().send(contactScene);
        }
    }

    /**
     * Second stage of startChat: given the ids known for each side, it works out which role on
     * each side the private chat should use, checks the game, and ends in launchPrivateChat,
     * either at once or from a network callback. Branches follow the same priority order as
     * startChat, and failed checks end in a toast instead of a launch.
     */
    private static void openResolvedChat(final Activity activity, long chatUserId, long chatRoleId, long belongUserId, long belongRoleId, boolean adjustFriendChatParams, final Bundle shareBundle) {
        if (belongUserId > 0 && chatUserId > 0) {
            // User–user chats are tied to the currently selected game; without one, or with a game
            // id of 0 or less, nothing is opened.
            final GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            if (gameItem == null || gameItem.f_gameId <= 0) {
                TGTToast.showToast("当前没有选中的游戏！");
                return;
            }

            // The last message of this user pair is looked up with session type 1, where the
            // session's belong and role fields hold the two user ids.
            Session session = new Session();
            session.f_belongRoleId = belongUserId;
            session.f_roleId = chatUserId;
            session.f_sessionType = 1;
            MsgInfo msgInfo = MsgStorage.getInstance().getLastBySession(session);
            // History overrides the current game only when the last message came from a different
            // positive game, names roles on both ends, and the caller did not ask for adjusted
            // friend chat parameters.
            if (msgInfo != null && msgInfo.f_gameId > 0 && msgInfo.f_gameId != gameItem.f_gameId &&
                    msgInfo.f_fromRoleId > 0 && msgInfo.f_toRoleId > 0 && !adjustFriendChatParams) {
                final long try_friendUserId = chatUserId;
                final long try_belongUserId = belongUserId;
                long begMoveRoleId = 0;
                long friendRoleId = 0;
                // The own role is whichever end of that message the own user was on. Example: a
                // message from user 100 with role 11 to role 22, opened by user 100, gives own
                // role 11 and friend role 22; opened as the receiver, the two swap.
                if (msgInfo.f_fromUserId == belongUserId) {
                    begMoveRoleId = msgInfo.f_fromRoleId;
                    friendRoleId = msgInfo.f_toRoleId;
                } else {
                    begMoveRoleId = msgInfo.f_toRoleId;
                    friendRoleId = msgInfo.f_fromRoleId;
                }
                final long try_belongRoleId = begMoveRoleId;
                final long try_chatRoleId = friendRoleId;
                final int samegameId = msgInfo.f_gameId;
                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).showProgress("正在获取联系人信息");
                }
                // The friend's roles are fetched for the current game and attached as the contact
                // list, while the chat itself is launched under the game of the last message,
                // samegameId.
                AllRoleListV2Scene contactScene = new AllRoleListV2Scene(chatUserId + "", gameItem.f_gameId);
                contactScene.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject ext, Object sceneObject) {
                        // On success the parsed roles are collected, skipping entries
                        // Contact.parseContact rejects; an absent data object or game key gives an
                        // empty list, and the launch still happens.
                        if (errCode == 0 && errSubCode == 0) {
                            ArrayList<Contact> contactList = new ArrayList<Contact>();
                            JSONObject allContacts = ext.optJSONObject("data");
                            if (allContacts != null) {
                                JSONArray roleArray = allContacts.optJSONArray(gameItem.f_gameId + "");
                                if (roleArray != null && roleArray.length() > 0) {
                                    for (int i = 0; i < roleArray.length(); ++i) {
                                        JSONObject roleJson = roleArray.optJSONObject(i);
                                        Contact newContact = Contact.parseContact(roleJson);
                                        if (newContact != null) {
                                            contactList.add(newContact);
                                        }
                                    }
                                }
                            }

                            launchPrivateChat(activity, try_friendUserId, try_chatRoleId, try_belongUserId, try_belongRoleId, contactList, samegameId, shareBundle);
                        } else {
                            TGTToast.showToast("" + errMsg);

                            if (activity instanceof BaseActivity) {
                                ((BaseActivity)activity).hideProgress();
                            }
                        }
                    }
                });
                SceneCenter.getInstance().send(contactScene);
            } else {
                // Normal path: the friend role is chosen from the role list fetched for the
                // current game, and msgInfo may be null when the pair has no history.
                final long try_friendUserId = chatUserId;
                final long try_belongUserId = belongUserId;
                final long try_belongRoleId = belongRoleId;
                final long try_chatRoleId = chatRoleId;
                final MsgInfo sessionRef = msgInfo;

                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).showProgress("正在获取联系人信息");
                }
                AllRoleListV2Scene contactScene = new AllRoleListV2Scene(chatUserId + "", gameItem.f_gameId);
                contactScene.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject ext, Object sceneObject) {
                        if (errCode == 0 && errSubCode == 0) {
                            long friendRoleId = 0;
                            long newFirstRoleId = 0;
                            ArrayList<Contact> contactList = new ArrayList<Contact>();
                            JSONObject allContacts = ext.optJSONObject("data");
                            if (allContacts != null) {
                                JSONArray roleArray = allContacts.optJSONArray(gameItem.f_gameId + "");
                                if (roleArray != null && roleArray.length() > 0) {
                                    for (int i = 0; i < roleArray.length(); ++i) {
                                        JSONObject roleJson = roleArray.optJSONObject(i);
                                        Contact newContact = Contact.parseContact(roleJson);
                                        if (newContact != null) {
                                            // The first valid role is kept as the fallback target.
                                            if (newFirstRoleId <= 0) {
                                                newFirstRoleId = newContact.f_roleId;
                                            }

                                            // The first role that matches wins: the requested
                                            // chatRoleId, or else the role the friend used in the
                                            // last message, taken from the receiving end when the
                                            // own user sent it and from the sending end when the
                                            // own user received it. Example: roles 31, 32, 33 with
                                            // chatRoleId 0 and a last message from the own user to
                                            // role 32 give friendRoleId 32; with no match the
                                            // first role, 31, is used.
                                            if (friendRoleId <= 0) {
                                                if (try_chatRoleId > 0 && newContact.f_roleId == try_chatRoleId) {
                                                    friendRoleId = newContact.f_roleId;
                                                } else if (sessionRef != null && sessionRef.f_fromUserId == try_belongUserId && sessionRef.f_toRoleId == newContact.f_roleId) {
                                                    friendRoleId = newContact.f_roleId;
                                                } else if (sessionRef != null && sessionRef.f_toUserId == try_belongUserId && sessionRef.f_fromRoleId == newContact.f_roleId) {
                                                    friendRoleId = newContact.f_roleId;
                                                }
                                            }

                                            contactList.add(newContact);
                                        }
                                    }
                                }
                            }

                            // An empty role list leaves both candidates at 0, and
                            // launchPrivateChat then opens the chat with only the friend user id
                            // on that side.
                            launchPrivateChat(activity, try_friendUserId, friendRoleId > 0 ? friendRoleId : newFirstRoleId, try_belongUserId, try_belongRoleId, contactList, gameItem.f_gameId, shareBundle);
                        } else {
                            TGTToast.showToast("" + errMsg);

                            if (activity instanceof BaseActivity) {
                                ((BaseActivity)activity).hideProgress();
                            }
                        }
                    }
                });
                SceneCenter.getInstance().send(contactScene);
            }
        } else if (belongUserId > 0 && chatRoleId > 0) {
            // User–role case: the own side is a user and the friend is known by role, again
            // requiring a selected game.
            final GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            if (gameItem == null || gameItem.f_gameId <= 0) {
                TGTToast.showToast("当前没有选中的游戏！");
                return;
            }

            Session session = new Session();
            session.f_belongRoleId = belongUserId;
            session.f_roleId = chatRoleId;
            // The session is keyed by the own user id and the friend role id with session type 8.
            session.f_sessionType = 8;
            MsgInfo msgInfo = MsgStorage.getInstance().getLastBySession(session);
            if (msgInfo != null && msgInfo.f_gameId > 0 && msgInfo.f_gameId != gameItem.f_gameId &&
                    msgInfo.f_fromRoleId > 0 && msgInfo.f_toRoleId > 0 && !adjustFriendChatParams) {
                // When history points to another game, both roles default to the receiving end of
                // the last message and are then corrected by message type. With f_msgType 4 sent
                // by the own user, the own role becomes the sender's; with f_msgType 5 received by
                // the own user, the friend role becomes the sender's. The launch carries no
                // contact list and uses the message's game.
                long begMoveRoleId = msgInfo.f_toRoleId;
                long friendRoleId = msgInfo.f_toRoleId;
                if (msgInfo.f_msgType == 4 && msgInfo.f_fromUserId == belongUserId) {
                    begMoveRoleId = msgInfo.f_fromRoleId;
                }
                if (msgInfo.f_msgType == 5 && msgInfo.f_toUserId == belongUserId) {
                    friendRoleId = msgInfo.f_fromRoleId;
                }

                launchPrivateChat(activity, chatUserId, friendRoleId, belongUserId, begMoveRoleId, null, msgInfo.f_gameId, shareBundle);
            } else {
                // Without a game switch, the own role must be one RoleManager holds, and both it
                // and the cached friend contact must belong to the current game; each failed check
                // shows its own toast.
                if (belongRoleId > 0 && RoleManager.getInstance().containsRole(belongRoleId)) {
                    Role role = RoleManager.getInstance().getRoleByRoleId(belongRoleId);
                    if (role != null && role.f_gameId == gameItem.f_gameId) {
                        Contact friendContact = ContactManager.getInstance().getContact(chatRoleId);
                        if (friendContact != null && friendContact.f_gameId == gameItem.f_gameId) {
                            launchPrivateChat(activity, chatUserId, chatRoleId, belongUserId, belongRoleId, null, gameItem.f_gameId, shareBundle);
                        } else {
                            TGTToast.showToast("非当前游戏的角色不能私聊");
                        }
                    } else {
                        TGTToast.showToast("非当前游戏的角色不能私聊");
                    }
                } else {
                    TGTToast.showToast("当前游戏没有角色，不能私聊");
                }
            }
        } else if (belongRoleId > 0 && chatUserId > 0) {
            // Role–user case: the own role must be known locally, since its game decides which of
            // the friend's roles are fetched.
            Role belongRole = RoleManager.getInstance().getRoleByRoleId(belongRoleId);
            if (belongRole == null) {
                TGTToast.showToast("聊天角色为空！");
            } else {
                Session session = new Session();
                session.f_belongRoleId = belongRoleId;
                session.f_roleId = chatUserId;
                // Keyed by own role id and friend user id with session type 9; msgInfo may be null
                // and is only used to match a role below.
                session.f_sessionType = 9;
                final MsgInfo msgInfo = MsgStorage.getInstance().getLastBySession(session);
                final long try_friendUserId = chatUserId;
                final long try_chatRoleId = chatRoleId;
                final Role roleRef = belongRole;
                // The roles are fetched for the own role's game, not for the currently selected
                // game.
                AllRoleListV2Scene contactScene = new AllRoleListV2Scene(chatUserId + "", belongRole.f_gameId);
                contactScene.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject ext, Object sceneObject) {
                        if (errCode == 0 && errSubCode == 0) {
                            long friendRoleId = 0;
                            long newFirstRoleId = 0;
                            ArrayList<Contact> contactList = new ArrayList<Contact>();
                            JSONObject allContacts = ext.optJSONObject("data");
                            if (allContacts != null) {
                                JSONArray roleArray = allContacts.optJSONArray(roleRef.f_gameId + "");
                                if (roleArray != null && roleArray.length() > 0) {
                                    for (int i = 0; i < roleArray.length(); ++i) {
                                        JSONObject roleJson = roleArray.optJSONObject(i);
                                        Contact newContact = Contact.parseContact(roleJson);
                                        if (newContact != null) {
                                            if (newFirstRoleId <= 0) {
                                                newFirstRoleId = newContact.f_roleId;
                                            }

                                            if (friendRoleId <= 0) {
                                                // Matching mirrors the user–user case but keys on
                                                // the friend's user id: the requested role first,
                                                // then the sender role of a type 4 message the
                                                // friend sent, then the receiver role of a type 5
                                                // message addressed to the friend.
                                                if (try_chatRoleId > 0 && newContact.f_roleId == try_chatRoleId) {
                                                    friendRoleId = newContact.f_roleId;
                                                } else if (msgInfo != null && msgInfo.f_msgType == 4 &&
                                                        msgInfo.f_fromUserId == try_friendUserId && msgInfo.f_fromRoleId == newContact.f_roleId) {
                                                    friendRoleId = newContact.f_roleId;
                                                } else if (msgInfo != null && msgInfo.f_msgType == 5 &&
                                                        msgInfo.f_toUserId == try_friendUserId && msgInfo.f_toRoleId == newContact.f_roleId) {
                                                    friendRoleId = newContact.f_roleId;
                                                }
                                            }

                                            contactList.add(newContact);
                                        }
                                    }
                                }
                            }

                            // A chat opens only if the friend has at least one valid role in that
                            // game; it is launched role-addressed on the own side, with
                            // belongUserId 0.
                            if (contactList.size() > 0 && (newFirstRoleId > 0 || friendRoleId > 0)) {
                                launchPrivateChat(activity, try_friendUserId, friendRoleId > 0 ? friendRoleId : newFirstRoleId, 0, roleRef.f_roleId, contactList, roleRef.f_gameId, shareBundle);
                            } else {
                                TGTToast.showToast("对方没有当前游戏的角色，不能私聊");
                            }
                        } else {
                            TGTToast.showToast("" + errMsg);

                            if (activity instanceof BaseActivity) {
                                ((BaseActivity)activity).hideProgress();
                            }
                        }
                    }
                });
                SceneCenter.getInstance().send(contactScene);
            }
        } else if (belongRoleId > 0 && chatRoleId > 0) {
            // The role–role case stays local with no network call; both roles must share a game,
            // which becomes the chat's game.
            Role belongRole = RoleManager.getInstance().getRoleByRoleId(belongRoleId);
            if (belongRole == null) {
                TGTToast.showToast("聊天角色为空！");
            } else {
                Contact friendContact = ContactManager.getInstance().getContact(chatRoleId);
                if (friendContact != null && belongRole.f_gameId == friendContact.f_gameId) {
                    launchPrivateChat(activity, 0, chatRoleId, 0, belongRoleId, null, belongRole.f_gameId, shareBundle);
                } else {
                    TGTToast.showToast("角色信息错误！");
                }
            }
        }
    }

    /**
     * 启动UU跟UU的私聊
     * @param activity
     * @param chatUserId    对方UserId
     * @param chatRoleId    对方RoleId
     * @param belongUserId  自己UserId
     * @param belongRoleId  自己RoleId
     * @param contactList   对方在该游戏下的角色列表
     * @param gameId        会话所属游戏
     */
    private static void launchPrivateChat(final Activity activity, final long chatUserId, final long chatRoleId, final long belongUserId, final long belongRoleId, final ArrayList<Contact> contactList, final int gameId, final Bundle shareBundle) {
        // The work is posted to the PushManager handler, so it runs later on that handler's thread
        // even when called from a network callback; hiding the progress dialog comes first, before
        // any checks.
        PushManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).hideProgress();
                }

                // The final guard needs at least one id per side and a positive game id; if any is
                // missing, the progress dialog is gone but no screen opens and no message is
                // shown.
                if (chatUserId > 0 || chatRoleId > 0) {
                    if (belongUserId > 0 || belongRoleId > 0) {
                        if (gameId > 0) {
                            // Private chats open as UU_CHAT_SCENES, so onCreate mounts
                            // PrivateChatFragment; the role ids travel in the same
                            // KEY_CHAT_CONTACT_PRIMARY_KEY and KEY_CHAT_ROLE_PRIMARY_KEY extras
                            // the game chat uses.
                            Intent intent = new Intent(activity, ChatActivity.class);
                            intent.putExtra("KEY_CHAT_FRIEND_USER_ID", chatUserId);
                            intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", chatRoleId);
                            intent.putExtra("KEY_CHAT_RECEIVED_USER_ID", belongUserId);
                            intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", belongRoleId);
                            intent.putExtra("KEY_CHAT_SCENES", "UU_CHAT_SCENES");
                            intent.putExtra("gameId", gameId);
                            // The open-black flag takes precedence: when it is set, only the flag
                            // is forwarded and the share bundle is not attached; any other
                            // non-null bundle marks the chat as an information share.
                            if (shareBundle != null && shareBundle.getBoolean("KEY_PRIVATE_CHAT_OPENBLACK", false)) {
                                intent.putExtra("KEY_PRIVATE_CHAT_OPENBLACK", true);
                            } else {
                                if (shareBundle != null) {
                                    intent.putExtra("KEY_INFORMATION_SHARE", true);
                                    intent.putExtra("KEY_SHARE_BUNDLE", shareBundle);
                                }
                            }
                            // The contact list is added only when a network fetch produced one;
                            // the user–role and role–role launches pass null.
                            if (contactList != null) {
                                intent.putExtra("KEY_CHAT_CONTACT_LIST", contactList);
                            }

                            activity.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * @param activity
     * @param groupId
     * 群聊的时候传参
     */
    public static void startGroupChat(final Activity activity, final long roleId, final long groupId, int groupSource)
    {
        // Looks up the stored ship between the role and the group, or creates one for that pair.
        // It then overwrites the ship's type from groupSource and saves it, so the ship passed to
        // startShipChat reflects the current source.
        final RoleFriendShip friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, groupId);
        final RoleFriendShip finalFriendShip = (friendShip == null) ? new RoleFriendShip() : friendShip;
        if (friendShip == null) {
            finalFriendShip.f_belongToRoleId = roleId;
            finalFriendShip.f_roleId = groupId;
        }
        finalFriendShip.f_type = RoleFriendShip.getGroupShipType(groupSource, false);
        RoleFriendShipStorage.getInstance().addOrUpdate(finalFriendShip);

        // If the group is not in the contact cache, its info is fetched first; the chat opens from
        // the callback whatever the result, with the progress dialog hidden beforehand.
        if (ContactManager.getInstance().getContact(groupId) == null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity)activity).showProgress("正在拉取群信息");
            }

            GroupInfoScene groupInfoScene = new GroupInfoScene(groupId);
            groupInfoScene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject ext, Object sceneObject) {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity)activity).hideProgress();
                    }

                    startShipChat(activity, roleId, groupId, "", finalFriendShip, null);
                }
            });
            SceneCenter.getInstance().send(groupInfoScene);
        } else {
            startShipChat(activity, roleId, groupId, "", finalFriendShip, null);
        }
    }

    /**
     * @param activity
     * @param friendShip
     * 发起聊天的时候必须传参
     */
    public static void startShipChat(final Activity activity, long roleId ,long contactId, String text, RoleFriendShip friendShip, final Bundle shareBundle) {
        // Convenience overload with live room id 0 and, through the next overload in the chain, no
        // channel info.
        startShipChat(activity, roleId, contactId, 0, text, friendShip, shareBundle);
    }

    public static void startShipChat(final Activity activity, long roleId ,long contactId, String text, RoleFriendShip friendShip, JSONObject channelInfo, final Bundle shareBundle) {
        // Same chain with a channel info object, which only the open-black branch reads; the live
        // room id is 0.
        startShipChat(activity, roleId, contactId, 0, text, friendShip, channelInfo, shareBundle);
    }

    /**
     * @param activity
     * @param friendShip
     * 发起聊天的时候必须传参
     */
    public static void startShipChat(final Activity activity, final long roleId, final long contactId, long liveRoomId, final String text, RoleFriendShip friendShip, final Bundle shareBundle)
    {
        // Delegates with channelInfo null, so a type 13 ship opened this way gets the default
        // invite values.
        startShipChat(activity, roleId, contactId, liveRoomId, text, friendShip, null, shareBundle);
    }

    public static void startShipChat(final Activity activity, final long roleId, final long contactId, long liveRoomId, final String text, RoleFriendShip friendShip, JSONObject channelInfo, final Bundle shareBundle)
    {
        // Does nothing without an activity or a ship. Group ships are routed by f_type to a live
        // room, the open-black chat or this activity with a matching scene; other ships either go
        // through startChat or open GAME_CHAT_SCENES directly.
        if (activity != null && friendShip != null) {
            if (RoleFriendShip.isChatGroup(friendShip)) {
                // Type 6 ships join the live room through LiveChatFragment instead of starting
                // this activity here; the intent only carries share data.
                if (friendShip.f_type == 6) {
                    Intent intent = new Intent();
                    if (shareBundle != null) {
                        intent.putExtra("KEY_INFORMATION_SHARE", true);
                        intent.putExtra("KEY_SHARE_BUNDLE", shareBundle);
                    }

                    LiveChatFragment.joinLiveRoom(activity, intent, contactId, liveRoomId, roleId, text);
                } else if (friendShip.f_type == 13) {
                    // The invite flag and time default to 0 when no channel info is given or its
                    // keys are missing.
                    int isInvite = 0; // 是否被拉入VIP群
                    long inviteTime = 0; // 被拉入VIP群的时间
                    if (channelInfo != null) {
                        isInvite = channelInfo.optInt("isInvite", 0);
                        inviteTime = channelInfo.optLong("inviteTime", 0L);
                    }
                    OpenBlackChatFragment.startOpenBlackChat(activity, roleId, contactId, shareBundle, null, isInvite, inviteTime);
                } else {
                    // Scene by type: 9 or 10 open live text, 11 the hall, 15 the live room, and
                    // any other group type the game chat, where setupFragment looks the ship up
                    // again to pick the fragment.
                    Intent intent = new Intent(activity, ChatActivity.class);
                    if (friendShip.f_type == 9 || friendShip.f_type == 10) {
                        intent.putExtra("KEY_CHAT_SCENES", "LIVE_TEXT_CHAT_SCENES");
                    } else if (friendShip.f_type == 11){
                        intent.putExtra("KEY_CHAT_SCENES", "HALL_CHAT_SCENES");
                    } else if (friendShip.f_type == 15) {
                        intent.putExtra("KEY_CHAT_SCENES", "LIVEROOM_CHAT_SCENES");
                    } else {
                        intent.putExtra("KEY_CHAT_SCENES", "GAME_CHAT_SCENES");
                    }
                    intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", contactId);
                    intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", roleId);

                    if (shareBundle != null) {
                        intent.putExtra("KEY_INFORMATION_SHARE", true);
                        intent.putExtra("KEY_SHARE_BUNDLE", shareBundle);
                    }

                    // Any exception from startActivity is dropped, so a failed launch leaves the
                    // caller where it was.
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            } else {
                // Types 0 and 4 are resolved as a private chat: the contact id is the friend role
                // and roleId the own role, with adjustFriendChatParams true so history in another
                // game does not redirect it. Types 1, 2, 7 and 8 open the game chat directly, and
                // any other non-group type opens nothing.
                if (friendShip.f_type == 0 || friendShip.f_type == 4) {
                    startChat(activity, 0, contactId, 0, roleId, true, shareBundle);
                } else if (friendShip.f_type == 1
                        || friendShip.f_type == 2
                        || friendShip.f_type == 7
                        || friendShip.f_type == 8) {
                    Intent intent = new Intent();
                    intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", contactId);
                    intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", roleId);
                    if (shareBundle != null) {
                        intent.putExtra("KEY_INFORMATION_SHARE", true);
                        intent.putExtra("KEY_SHARE_BUNDLE", shareBundle);
                    }

                    intent.setClass(activity, ChatActivity.class);
                    intent.putExtra("KEY_CHAT_SCENES", "GAME_CHAT_SCENES");
                    activity.startActivity(intent);
                }
            }
        }
    }

    @Override
    public void eventProc(final EventId id, Object param) {
        // Only open-black window changes are handled, and the popup update is posted to the UI
        // thread with runOnUiThread regardless of which thread delivered the event.
        switch (id) {
            case ON_OPENBLACK_WINDOW_CHANGE:
                final Object data = param;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null parameter, or one that is not a WindowState, is treated as a
                        // request to hide the popup.
                        boolean hide = data == null || !(data instanceof OpenBlackManager.WindowState);
                        updateOpenBlackView((OpenBlackManager.WindowState) data, hide);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window gains focus, scenes other than the open-black chat get the popup
        // created once and ask OpenBlackManager to refresh; the open-black chat never creates it,
        // so its window events are ignored.
        if (hasFocus) {
            if (!TextUtils.equals(chatScenes, "OPENBLACK_CHAT_SCENES")) {
                if (openBlackPopup == null) {
                    openBlackPopup = new OpenBlackPopup(this);
                }
                OpenBlackManager.getInstance().refresh();
            }
        }
    }

    private void updateOpenBlackView(OpenBlackManager.WindowState data, boolean hide) {
        // Nothing happens until both the content frame and the popup exist.
        View container = findViewById(R.id.content_frame);
        if (container == null) return;
        if (openBlackPopup == null) return;
        if (hide) {
            openBlackPopup.dismiss();
        } else {
            // Mode 1 shows the popup over content_frame with the open and total counts, mode 2
            // updates the counts and makes it blink, and mode 3 dismisses it; any other mode
            // leaves it as it is.
            if (data.mode == 1) {
                openBlackPopup.setCounts(data.openCount, data.totalCount).show(container);
            } else if (data.mode == 2) {
                openBlackPopup.setCounts(data.openCount, data.totalCount).startBlink();
            } else if (data.mode == 3) {
                openBlackPopup.dismiss();
            }
        }
    }
}
