/*
 * Presents a role-to-role chat whose message list follows storage events, plus cheer and
 * account-switch events. Each event is handled in a runnable posted to mainHandler. New messages
 * are recorded as unread, merged with onNewMessage, and the ones not flagged illegal are passed to
 * the fragment through appendMessage. Cheer messages reach a PageChatFragment only when they
 * belong to the current contact's group. An account switch moves the chat to the new role.
 * Listeners are bound in the constructor and released in shutdownExecutor, which also drops the
 * fragment.
 */
package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;

import java.util.List;

public class NormalChatPresenter extends BaseChatPresenter implements EventListener {

    private EventBinder eventManager;
    /**
     * Starts false; changed only through setSuppressRefresh.
     */
    private boolean suppressRefresh = false;

    public NormalChatPresenter(BaseChatFragment baseChatFragment) {
        super(baseChatFragment);
        initEventListeners();
    }

    @Override
    public void shutdownExecutor() {
        super.shutdownExecutor();
        // Clearing fragment makes runnables already posted skip their fragment calls, and
        // unbindAll stops further eventProc calls.
        if (this.fragment != null) {
            this.fragment = null;
        }
        if (eventManager != null) {
            eventManager.unbindAll();
        }
    }

    /**
     * 设置事件监听器
     */
    private void initEventListeners(){
        // Binds six event ids, each handled in its own case in eventProc.
        eventManager = new EventBinder();
        eventManager.bind(EventId.ON_STG_MSG_ADD,this);
        eventManager.bind(EventId.ON_STG_MSG_MOD,this);
        eventManager.bind(EventId.ON_STG_MSG_DEL,this);
        eventManager.bind(EventId.ON_STG_CONTACT_MOD,this);
        eventManager.bind(EventId.ON_CHEER_CHANGE,this);
        eventManager.bind(EventId.ON_ACCOUNT_SWITCH,this);
    }

    @Override
    public void eventProc(final EventId eventId, final Object data){
        // All handling runs on the main thread through mainHandler, whichever thread raised the
        // event.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isMessageChanged = false;
                switch (eventId) {
                    case ON_STG_MSG_ADD:
                        List<MsgInfo> newMessageInfos = (List<MsgInfo>) data;
                        if (newMessageInfos == null || newMessageInfos.size() <= 0) {
                            return;
                        }

                        // The whole batch is recorded as unread before the foreground check and
                        // the merge.
                        collectUnreadMessages(newMessageInfos);

                        if (fragment != null) {
                            int messageCount = messages.size();
                            if (messageCount == 0) {
                                isInForeground = true;
                            } else if (messageCount > 0) {
                                MsgInfo msgInfo = messages.get(messages.size() - 1).msgInfo;
                                lastReadTime = msgInfo.f_createTime;
                                boolean isRemarkVisible = fragment.isRangeVisible(0, messageCount);
                                if (!isRemarkVisible) {//不可见
                                    isInForeground = false;
                                    for (MsgInfo msg : newMessageInfos) {
                                        // When the list range is off screen, a message counts as
                                        // the user's own only if its sender role id equals the
                                        // current role's id.
                                        boolean isMyMessage = msg.f_fromRoleId == role.f_roleId;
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

                        for (MsgInfo msgInfo : newMessageInfos) {
                            // A message that changed the list sets isMessageChanged even when
                            // f_isIllegal is nonzero, but only messages with f_isIllegal equal to
                            // 0 are passed to the fragment.
                            boolean changed = onNewMessage(msgInfo, role, roleFriendShip, contact);
                            isMessageChanged |= changed;
                            if (changed) {
                                if (msgInfo.f_isIllegal == 0) {
                                    appendMessage(msgInfo);
                                }
                            }
                        }

                        if (fragment != null) {
                            if (isMessageChanged) {
                                //列表未停在底部且不是自己发的消息时，提示有新消息
                                if (!isInForeground) {
                                    // The new-message hint is shown only when the batch changed
                                    // the list and isInForeground is false.
                                    fragment.notifyNewMessage(0);
                                }
                            }
                        }

                        break;
                    case ON_STG_MSG_MOD:
                        List<MsgInfo> modifiedMessageInfos = (List<MsgInfo>) data;
                        if (modifiedMessageInfos != null && modifiedMessageInfos.size() > 0) {
                            for (MsgInfo msgInfo :
                                    modifiedMessageInfos) {
                                // Updates are matched against roleFriendShip and contact; any
                                // reported change marks the list for redraw.
                                boolean isChanged = updateMessage(msgInfo, roleFriendShip, contact);
                                isMessageChanged |= isChanged;
                            }
                        } else {
                            return;
                        }

                        break;
                    case ON_STG_MSG_DEL:
                        List<MsgInfo> deletedMsgInfos = null;
                        try {
                            deletedMsgInfos = (List<MsgInfo>) data;
                        } catch (Exception e) {

                        }
                        // A non-List payload leaves deletedMsgInfos null, and so does a null or
                        // empty batch; both return without a redraw.
                        if (deletedMsgInfos == null || deletedMsgInfos.size() == 0) {
                            return;
                        }

                        for (MsgInfo msgInfo :
                                deletedMsgInfos) {
                            isMessageChanged |= removeMessage(msgInfo);
                        }

                        break;
                    case ON_STG_CONTACT_MOD:
                        if (contact != null) {
                            // Reloads the contact by role id, keeping the old object when the
                            // manager returns null. No redraw follows.
                            Contact contactFromEvent = ContactManager.getInstance().getContact(contact.f_roleId);
                            if (contactFromEvent != null) {
                                contact = contactFromEvent;
                            }
                        }

                        break;
                    case ON_CHEER_CHANGE:
                        // Forwarded only to a PageChatFragment. The message's group id must equal
                        // the contact's role id or its f_parentGroupId. The message list is not
                        // marked changed.
                        if (fragment instanceof PageChatFragment && data instanceof MsgInfo) {
                            MsgInfo msgInfo = (MsgInfo) data;
                            if (contact != null && (msgInfo.f_groupId == contact.f_roleId || msgInfo.f_groupId == contact.f_parentGroupId)) {
                                ( (PageChatFragment) fragment).onCheerMessage(msgInfo);
                            }
                        }
                        break;
                    case ON_ACCOUNT_SWITCH:
                        Role r = AccountMgr.getInstance().getCurrentRole();
                        // Switches only when both roles are known and their ids differ.
                        if (role != null &&  r!= null && role.f_roleId !=  r.f_roleId) {
                            switchRole(r);
                            isMessageChanged = false;
                        }
                        break;
                    default:
                        break;
                }

                if (isMessageChanged) {
                    addTimeSeparators();
                    if (fragment != null) {
                        //新消息到达且列表应跟随到底部时，刷新并定位到最后一条消息
                        if (eventId == EventId.ON_STG_MSG_ADD
                                && !fragment.isPositionVisible(0)
                                && isInForeground) {
                            // Follows to the last index for a new-message batch when position 0 is
                            // not visible and the batch counts as foreground. Other redraws pass
                            // -1.
                            fragment.notifyRangeChanged(0, messages.size() - 1, 0);
                        } else {
                            fragment.notifyRangeChanged(0, -1, 0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean canSendLongText() {
        // Long text is allowed only when the contact has f_belongToAdmin greater than 0.
        return contact != null && contact.f_belongToAdmin > 0;
    }

    private void appendMessage(MsgInfo msgInfo){
        if(fragment == null){
            return;
        }
        // Source 2 marks a message sent by roleFriendShip's own role and 1 any other sender.
        // Example: f_fromRoleId equal to f_belongToRoleId gives 2.
        int msgSource = msgInfo.f_fromRoleId == roleFriendShip.f_belongToRoleId ? 2 : 1;
        fragment.onMsgItemBound(msgInfo,msgSource);
    }

    public void setSuppressRefresh(boolean suppressRefresh) {
        this.suppressRefresh = suppressRefresh;
    }

    public boolean getSuppressRefresh() {
        return this.suppressRefresh;
    }
}
