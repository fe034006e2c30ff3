/*
 * Drives a chat screen whose peer can be a game role (contact), an app user (appContact) or both,
 * keeping its message list and its current game, own role and peer role in step with storage,
 * account and conversation events. Each bound event is handled in a runnable posted to
 * mainHandler, so state and fragment calls change on the main thread. Message events go through
 * the inherited list helpers, and a changed list ends in addTimeSeparators plus one
 * notifyRangeChanged call. A new message from either side can retarget game, contact and role
 * through switchToMsgTarget. A C2C change can start network scenes that restart the chat under
 * another account or swap the contact. Listeners are bound in the constructor and released in
 * shutdownExecutor.
 */
package com.tencent.gamehelper.ui.chat;

import android.util.Log;

import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AllRoleListV2Scene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.ContactFetchNetScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSession extends BaseChatPresenter implements EventListener{
    /**
     * Candidate peer roles for this chat; setContacts replaces its contents, and the role-list
     * callback under ON_C2C_CHANGE fills it from a server reply.
     */
    private List<Contact> contacts = new ArrayList();
    private EventBinder eventManager;//事件管理器
    /**
     * 构造方法
     */
    public ChatSession(BaseChatFragment baseChatFragment) {
        super(baseChatFragment);
        initEventListeners();
    }

    /**
     * Null input leaves the list as it is; otherwise the same list object is cleared and refilled,
     * so a list already returned by getContacts sees the new contents.
     */
    public void setContacts(List<Contact> cs) {
        if (cs != null) {
            contacts.clear();
            contacts.addAll(cs);
        }
    }

    /**
     * Returns the internal list itself, not a copy, so changes made by the caller change this
     * presenter's state.
     */
    public List<Contact> getContacts() {
        return contacts;
    }

    @Override
    protected void shutdownExecutor() {
        super.shutdownExecutor();
        // Dropping the fragment makes runnables already posted to mainHandler skip their fragment
        // calls, since each such call checks fragment for null first.
        if (this.fragment != null) {
            this.fragment = null;
        }
        // unbindAll stops eventProc from being called for the events bound in initEventListeners.
        if (eventManager != null) {
            eventManager.unbindAll();
        }
    }

    /**
     * 设置事件监听器
     */
    private void initEventListeners(){
        // Binds this presenter to thirteen event ids; each one has its own case in eventProc.
        eventManager = new EventBinder();
        eventManager.bind(EventId.ON_STG_MSG_ADD,this);
        eventManager.bind(EventId.ON_STG_MSG_MOD,this);
        eventManager.bind(EventId.ON_STG_MSG_DEL,this);
        eventManager.bind(EventId.ON_STG_CONTACT_MOD,this);
        eventManager.bind(EventId.ON_STG_APPCONTACT_MOD,this);
        eventManager.bind(EventId.ON_STG_USER_REMARK_ADD,this);
        eventManager.bind(EventId.ON_STG_USER_REMARK_MOD,this);
        eventManager.bind(EventId.ON_STG_USER_REMARK_DEL,this);
        eventManager.bind(EventId.ON_STG_ROLE_REMARK_ADD,this);
        eventManager.bind(EventId.ON_STG_ROLE_REMARK_MOD,this);
        eventManager.bind(EventId.ON_STG_ROLE_REMARK_DEL,this);
        eventManager.bind(EventId.ON_C2C_CHANGE,this);
        eventManager.bind(EventId.ON_ACCOUNT_SWITCH,this);
    }

    @Override
    public void eventProc(final EventId eventId, final Object data){
        // Posting to mainHandler runs the handling on the main thread whatever thread raised the
        // event; eventId and data are final so the runnable can capture them.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Set by the message cases when the list changed; only then does the tail after
                // the switch add time separators and redraw. A return inside a case skips that
                // tail.
                boolean refresh = false;
                switch (eventId) {
                    case ON_STG_MSG_ADD:
                        // Unchecked cast: this event must carry a List<MsgInfo>. A null or empty
                        // batch returns at once.
                        List<MsgInfo> newMessageInfos = (List<MsgInfo>) data;
                        if (newMessageInfos == null || newMessageInfos.size() <= 0) {
                            return;
                        }

                        if (fragment != null) {
                            // isInForeground picks between following new messages to the bottom
                            // and showing a new-message hint. An empty list always counts as
                            // foreground.
                            int messageCount = messages.size();
                            if (messageCount == 0) {
                                isInForeground = true;
                            } else if (messageCount > 0) {
                                // lastReadTime is taken from the last message already in the list,
                                // before this batch is merged.
                                MsgInfo msgInfo = messages.get(messages.size() - 1).msgInfo;
                                lastReadTime = msgInfo.f_createTime;
                                // If the range is not visible, the batch counts as foreground only
                                // when a message came from the current role or from
                                // peerAppContact's user id. Example: 20 messages, range not
                                // visible, 3 new messages with the second from role.f_roleId: the
                                // loop stops at the second and isInForeground becomes true.
                                boolean isRemarkVisible = fragment.isRangeVisible(0, messageCount);
                                if (!isRemarkVisible) {//不可见
                                    isInForeground = false;
                                    for (MsgInfo msg : newMessageInfos) {
                                        boolean isMyMessage = ((role != null && msg.f_fromRoleId == role.f_roleId) ||
                                                (peerAppContact != null && msg.f_fromUserId == peerAppContact.f_userId));
                                        if (isMyMessage) {
                                            isInForeground = true;
                                            break;
                                        }
                                    }
                                } else {
                                    isInForeground = true;
                                }
                            }
                        }

                        // changed is computed before it is OR-ed into refresh, so every message in
                        // the batch is merged even after refresh is true. Each message that
                        // changed the list also retargets the session to that message.
                        for (MsgInfo msgInfo : newMessageInfos) {
                            boolean changed = onNewRoleMessage(msgInfo,peerAppContact, role,appContact,contact);
                            refresh = refresh || changed;
                            if (changed) {
                                switchToMsgTarget(msgInfo);
                            }
                        }

                        if (fragment != null) {
                            if (refresh) {
                                //列表未停在底部且不是自己发的消息时，提示有新消息
                                if (!isInForeground) {
                                    // The hint is shown only when the batch changed the list and
                                    // isInForeground is false.
                                    fragment.notifyNewMessage(0);
                                }
                            }
                        }

                        break;
                    case ON_STG_MSG_MOD:
                        List<MsgInfo> modifiedMessageInfos = (List<MsgInfo>) data;
                        // A null or empty batch returns, so nothing is redrawn. Otherwise any
                        // message that updateRoleMessage reports as changed sets refresh.
                        if (modifiedMessageInfos != null && modifiedMessageInfos.size() > 0) {
                            for (MsgInfo msgInfo :
                                    modifiedMessageInfos) {
                                boolean isChanged = updateRoleMessage(msgInfo,peerAppContact,role, appContact,contact);
                                refresh |= isChanged;
                            }
                        } else {
                            return;
                        }

                        break;
                    case ON_STG_MSG_DEL:
                        List<MsgInfo> deletedMsgInfos = null;
                        // If data is not a List, the cast throws, the exception is swallowed and
                        // deletedMsgInfos stays null, which leads to the return below.
                        try {
                            deletedMsgInfos = (List<MsgInfo>) data;
                        } catch (Exception e) {

                        }
                        if (deletedMsgInfos == null || deletedMsgInfos.size() == 0) {
                            return;
                        }

                        for (MsgInfo msgInfo :
                                deletedMsgInfos) {
                            // Each removal that reports a change marks the list for redraw.
                            refresh |= removeMessage(msgInfo);
                        }

                        break;
                    case ON_STG_CONTACT_MOD:
                        // Reloads the current contact by its role id so edited fields show. The
                        // old object is kept when the manager returns null. refresh stays false,
                        // so the list is not redrawn.
                        if (contact != null) {
                            Contact contactFromEvent = ContactManager.getInstance().getContact(contact.f_roleId);
                            if (contactFromEvent != null) {
                                contact = contactFromEvent;
                            }
                        }

                        break;
                    case ON_STG_APPCONTACT_MOD:
                        // Same reload for appContact, keyed by its user id.
                        if (appContact != null) {
                            AppContact appContactFromEvent = AppContactManager.getInstance().getAppContact(appContact.f_userId);
                            if (appContactFromEvent != null) {
                                appContact = appContactFromEvent;
                            }
                        }

                        break;
                    case ON_STG_USER_REMARK_ADD:
                    case ON_STG_USER_REMARK_MOD:
                    case ON_STG_USER_REMARK_DEL:
                    case ON_STG_ROLE_REMARK_ADD:
                    case ON_STG_ROLE_REMARK_MOD:
                    case ON_STG_ROLE_REMARK_DEL:
                        // Any remark add, change or delete calls onChatPrepared. The message list
                        // itself is not marked for refresh.
                        if (fragment != null) {
                            fragment.onChatPrepared();
                        }

                        break;
                    case ON_ACCOUNT_SWITCH:
                        // Only a switch within the game this chat is set to (getSceneType) is
                        // handled.
                        int gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;

                        if (getSceneType() == gameId) {
                            Role r = AccountMgr.getInstance().getCurrentRole();

                            // Acts only when both roles are known and differ. If either role has
                            // f_vest equal to 1, the activity is finished. Otherwise, when
                            // peerAppContact is set, the new role is adopted in place. Example:
                            // old role f_vest 0, new role f_vest 1 closes the chat.
                            if (r != null && getRole() != null && r.f_roleId != getRole().f_roleId) {
                                if (r.f_vest == 1 || getRole().f_vest == 1) {
                                    if (fragment != null && fragment.getActivity() != null) {
                                        fragment.getActivity().finish();
                                    }
                                } else if (getPeerAppContact() != null) {
                                    setRole(r);
                                    refresh = false;
                                }
                            }
                        }
                        break;
                    case ON_C2C_CHANGE:
                        Log.e("test", "ON_C2C_CHANGE");
                        // Only a MsgInfo payload is handled, and any exception in this branch is
                        // swallowed.
                        if (data != null && data instanceof MsgInfo) {
                            try {
                                MsgInfo msgInfo = (MsgInfo) data;
                                // Two cases. In a role-only chat (no appContact), a message
                                // addressed to the contact's role fetches that contact again. In a
                                // chat with both, a message addressed to both the appContact user
                                // and the contact role fetches that user's role list.
                                if (getAppContact() == null && getContact() != null) {
                                    if (msgInfo.f_toRoleId == getContact().f_roleId) {
                                        ContactFetchNetScene contactFetchNetScene = new ContactFetchNetScene(getContact().f_roleId, null);
                                        contactFetchNetScene.setListener(new OnNetEndListener() {
                                            @Override
                                            public void onNetEnd(int runResult, int errCode, String errMsg, JSONObject resp, Object rspExt) {
                                                // Acts only when runResult and errCode are both 0
                                                // and a reply is present. It then reads the contact
                                                // again from ContactManager.
                                                if (runResult == 0 && errCode == 0 && resp != null) {
                                                    Contact refreshedContact = ContactManager.getInstance().getContact(getContact().f_roleId);
                                                    // Switches only if the contact now has f_vest other
                                                    // than 1 and a positive user id. It tells
                                                    // SessionMgr, shows a toast, opens a new
                                                    // ChatActivity and finishes this one. Absent
                                                    // peerAppContact or role is passed as 0.
                                                    if (refreshedContact != null && refreshedContact.f_vest != 1 && refreshedContact.f_userId > 0) {
                                                        SessionMgr.getInstance().onContactChange2UserId(refreshedContact);
                                                        TGTToast.showToast("对方聊天角色已公开身份，帮您切换到对方的助手账号聊天");
                                                        if (fragment != null && fragment.getActivity() != null) {
                                                            ChatActivity.startChat(fragment.getActivity(), refreshedContact.f_userId, refreshedContact.f_roleId,
                                                                    getPeerAppContact() != null ? getPeerAppContact().f_userId : 0,
                                                                    getRole() != null ? getRole().f_roleId : 0,
                                                                    true, null);
                                                            fragment.getActivity().finish();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                        SceneCenter.getInstance().send(contactFetchNetScene);
                                    }
                                } else if (getAppContact() != null && getContact() != null && msgInfo.f_toUserId == getAppContact().f_userId && msgInfo.f_toRoleId == getContact().f_roleId) {
                                    // Requests the appContact user's roles, with the user id sent
                                    // as a decimal string along with the current game id.
                                    final AllRoleListV2Scene scene = new AllRoleListV2Scene("" + getAppContact().f_userId,AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
                                    scene.setListener(new OnNetEndListener() {
                                        @Override
                                        public void onNetEnd(int runResult, int errCode, String errMsg, JSONObject resp, Object rspExt) {
                                            if (runResult == 0 && errCode == 0 && resp != null) {
                                                try {
                                                    List<Contact> cs = new ArrayList<Contact>();
                                                    // The reply's data object holds arrays keyed by game
                                                    // id as text; only the array for the current game is
                                                    // read (game 5 reads data["5"]). Entries that
                                                    // Contact.parseContact returns as null are skipped.
                                                    JSONObject contactArrayObject = resp.optJSONObject("data");
                                                    if (contactArrayObject != null) {
                                                        JSONArray curGameContactArray = contactArrayObject.optJSONArray("" + AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
                                                        if (curGameContactArray != null) {
                                                            for (int i = 0; i < curGameContactArray.length(); i++) {
                                                                JSONObject contactJsonObject = curGameContactArray.optJSONObject(i);
                                                                Contact contact = Contact.parseContact(contactJsonObject);
                                                                if (contact != null) {
                                                                    cs.add(contact);
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // An empty result changes nothing. If the current
                                                    // contact's role id is in the list, nothing changes
                                                    // either. Otherwise the first role becomes the
                                                    // contact, the list is stored, and own role and
                                                    // scene type are reset to the account's current
                                                    // ones.
                                                    if (cs.size() > 0) {
                                                        boolean ifExist = false;
                                                        //当前联系人角色不在列表中时，切换到列表中的第一个角色
                                                        for (Contact c2 : cs) {
                                                            if (c2.f_roleId == getContact().f_roleId) {
                                                                ifExist = true;
                                                                break;
                                                            }
                                                        }

                                                        if (!ifExist) {
                                                            setContact(cs.get(0));
                                                            setContacts(cs);
                                                            setRole(AccountMgr.getInstance().getCurrentRole());
                                                            setSceneType(AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
                                                        }
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    });
                                    SceneCenter.getInstance().send(scene);
                                }
                            } catch (Exception e) {

                            }
                        }
                        break;
                    default:
                        break;
                }

                // Time separators are rebuilt before the fragment is told to redraw.
                if (refresh) {
                    addTimeSeparators();
                    if (fragment != null) {
                        //新消息到达且列表应跟随到底部时，刷新并定位到最后一条消息
                        if (eventId == EventId.ON_STG_MSG_ADD
                                && !fragment.isPositionVisible(0)
                                && isInForeground) {
                            // Follows to the end only for an ON_STG_MSG_ADD event where position 0
                            // is not visible and the batch counts as foreground. The second
                            // argument is the last index, for example 29 for 30 messages. Every
                            // other case passes -1.
                            fragment.notifyRangeChanged(0, messages.size() - 1, 0);
                        } else {
                            fragment.notifyRangeChanged(0, -1, 0);
                        }
                    }
                }

            }
        });
    }

    /**
     * 收到消息后，切换到该消息对应的游戏、联系人角色和自己的角色
     */
    private void switchToMsgTarget(MsgInfo thisMsg) {
        // The sender decides the direction. From peerAppContact's user, the contact becomes the
        // message's f_toRoleId and own role becomes f_fromRoleId. From appContact's user, the two
        // are reversed. A message from anyone else changes nothing.
        if (thisMsg == null) return;
        if (peerAppContact != null && thisMsg.f_fromUserId == peerAppContact.f_userId) {
            long selectRoleId = thisMsg.f_toRoleId;
            long fromRoleId = thisMsg.f_fromRoleId;
            int selectGameId = thisMsg.f_gameId;

            // The scene type always moves to the message's game, even when contact and role stay
            // the same.
            setSceneType(selectGameId);

            // Switches only for a positive role id that differs from the current contact. If
            // ContactManager has no record, a bare Contact with just role id and game id is used.
            if (selectRoleId > 0 && (contact == null || contact.f_roleId != selectRoleId)) {
                Contact c = ContactManager.getInstance().getContact(selectRoleId);
                if (c == null) {
                    c = new Contact();
                    c.f_roleId = selectRoleId;
                    c.f_gameId = selectGameId;
                }
                setContact(c);
            }

            // Same rule for own role: a bare Role is used when RoleManager has no record for the
            // id.
            if (fromRoleId > 0 && (role == null || role.f_roleId != fromRoleId)) {
                Role r = RoleManager.getInstance().getRoleByRoleId(fromRoleId);
                if (r == null) {
                    r = new Role();
                    r.f_roleId = fromRoleId;
                    r.f_gameId = selectGameId;
                }
                setRole(r);
            }

            if (fragment != null) {
                // Redraws with all arguments -1 after retargeting.
                fragment.notifyRangeChanged(-1, -1, -1);
            }

        } else if (appContact != null && thisMsg.f_fromUserId == appContact.f_userId) {
            long fromRoleId = thisMsg.f_fromRoleId;
            long selectRoleId = thisMsg.f_toRoleId;
            int selectGameId = thisMsg.f_gameId;

            setSceneType(selectGameId);

            if (fromRoleId > 0 && (contact == null || contact.f_roleId !=fromRoleId)) {
                Contact c = ContactManager.getInstance().getContact(fromRoleId);
                if (c == null) {
                    c = new Contact();
                    c.f_roleId = fromRoleId;
                    c.f_gameId = selectGameId;
                }
                setContact(c);
                // When the contact actually switched and the message has f_from equal to 1, a tip
                // message is added for the appContact user.
                if (thisMsg.f_from == 1) {
                    String tipText = "对方另一个角色从游戏中发来消息，系统已帮你切换到该角色聊天";
                    addTipMessage(tipText, appContact.f_userId);
                }
            }

            if (selectRoleId > 0 && (role == null || role.f_roleId != selectRoleId)) {
                Role r = RoleManager.getInstance().getRoleByRoleId(selectRoleId);
                if (r == null) {
                    r = new Role();
                    r.f_roleId = selectRoleId;
                    r.f_gameId = selectGameId;
                }
                setRole(r);
            }

            if (fragment != null) {
                fragment.notifyRangeChanged(-1, -1, -1);
            }
        }
    }

    @Override
    public boolean canSendLongText() {
        // Long text is never allowed in this kind of chat.
        return false;
    }

    /**
     * Null contact, or no current game, does nothing. Otherwise scene type and own role come from
     * the account's current game and role before the contact is set, and then the fragment
     * redraws.
     */
    public void setCurrentContact(Contact c) {
        if (c != null) {
            GameItem curGame = AccountMgr.getInstance().getCurrentGameInfo();

            if (curGame != null) {
                setSceneType(curGame.f_gameId);
                setRole(AccountMgr.getInstance().getCurrentRole());
                setContact(c);

                if (fragment != null) {
                    fragment.notifyRangeChanged(-1, -1, -1);
                }
            }

        }
    }


}
