/*
 * Keeps a full chat screen's message list and contact in step with storage events. The constructor
 * binds eleven event ids, and eventProc posts each one to mainHandler to run there as a runnable.
 * Add, modify and delete batches go through the inherited onNewMessage, updateMessage and
 * removeMessage, and any change rebuilds time separators and sends one notifyRangeChanged. User
 * and role remark events call the fragment's onChatPrepared. An account switch either closes the
 * screen or rechecks group membership. shutdownExecutor unbinds every event and drops the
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

public class FullChatEventHandler extends BaseChatPresenter implements EventListener {

    /**
     * Binding happens in the constructor, so events arrive until shutdownExecutor unbinds them.
     */
    public FullChatEventHandler(BaseChatFragment fragment) {
        super(fragment);
        registerEvents();
    }

    @Override
    public void shutdownExecutor() {
        // The base shutdown runs first. Clearing fragment lets runnables still queued on
        // mainHandler skip their fragment calls, and then every binding from registerEvents is
        // removed.
        super.shutdownExecutor();
        if (fragment != null) {
            fragment = null;
        }
        if (eventDispatcher != null) {
            eventDispatcher.unbindAll();
        }
    }

    private EventBinder eventDispatcher;
    private void registerEvents() {
        eventDispatcher = new EventBinder();
        eventDispatcher.bind(EventId.ON_STG_MSG_ADD, this);
        eventDispatcher.bind(EventId.ON_STG_MSG_MOD, this);
        eventDispatcher.bind(EventId.ON_STG_MSG_DEL, this);
        eventDispatcher.bind(EventId.ON_STG_CONTACT_MOD, this);
        //昵称事件
        eventDispatcher.bind(EventId.ON_STG_USER_REMARK_ADD, this);
        eventDispatcher.bind(EventId.ON_STG_USER_REMARK_MOD, this);
        eventDispatcher.bind(EventId.ON_STG_USER_REMARK_DEL, this);
        eventDispatcher.bind(EventId.ON_STG_ROLE_REMARK_ADD, this);
        eventDispatcher.bind(EventId.ON_STG_ROLE_REMARK_MOD, this);
        eventDispatcher.bind(EventId.ON_STG_ROLE_REMARK_DEL, this);
        eventDispatcher.bind(EventId.ON_ACCOUNT_SWITCH, this);
    }

    @Override
    public void eventProc(final EventId eventId, final Object data) {
        // The data object is read later inside the posted runnable, not at the time of the event.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean dataChanged = false;

                switch (eventId) {
                    case ON_STG_CONTACT_MOD:
                        if (contact != null) {
                            // The contact is reloaded by its f_roleId; a null lookup keeps the old
                            // object.
                            Contact groupContact = ContactManager.getInstance().getContact(contact.f_roleId);
                            if (groupContact != null) {
                                contact = groupContact;
                            }
                        }
                        break;
                    case ON_ACCOUNT_SWITCH:
                        // For ships of f_type 1, 2, 7 or 8, the activity finishes only when both
                        // roles are known and the current role id changed. For example, role 100
                        // switching to 200 closes the screen, while the same id does nothing. Any
                        // other non-null ship rechecks group membership instead, and a null ship
                        // does nothing.
                        if (roleFriendShip != null && (roleFriendShip.f_type == 1
                                || roleFriendShip.f_type == 2
                                || roleFriendShip.f_type == 7
                                || roleFriendShip.f_type == 8)) {
                            Role newRole = AccountMgr.getInstance().getCurrentRole();
                            if (fragment != null && fragment.getActivity() != null) {
                                if (role != null && newRole != null && role.f_roleId != newRole.f_roleId) {
                                    fragment.getActivity().finish();
                                }
                            }
                        } else if (roleFriendShip != null) {
                            verifyGroupMembership();
                        }
                        break;
                    case ON_STG_MSG_ADD:
                        List<MsgInfo> msgs = (List<MsgInfo>) data;
                        // A null or empty batch returns out of run, so no refresh follows.
                        if (msgs == null || msgs.size() <= 0) {
                            return;
                        }

                        // 提示刷新新消息
                        collectUnreadMessages(msgs);
                        if (fragment != null) {
                            int curListLen = messages.size();
                            // An empty list counts as at the bottom. Otherwise lastReadTime takes
                            // the create time of the last message already shown, before merging.
                            // isInForeground is false only when the bottom is hidden and no
                            // message in the batch came from the current role; for example, a user
                            // scrolled up who receives two messages from others gets the hint.
                            if (curListLen == 0) {
                                isInForeground = true;
                            } else if (curListLen > 0) {
                                MsgInfo lastMsg = messages.get(messages.size() - 1).msgInfo;
                                lastReadTime = lastMsg.f_createTime;

                                //在底部
                                boolean isBottom = fragment.isListBottomVisible(0, curListLen);
                                if (!isBottom) {
                                    isInForeground = false;

                                    //如果自己的是最新消息，则一定在底部
                                    for (MsgInfo msg : msgs) {
                                        if (msg.f_fromRoleId == role.f_roleId) {
                                            isInForeground = true;
                                            break;
                                        }
                                    }
                                } else {
                                    isInForeground = true;
                                }
                            }
                        }

                        for (MsgInfo msg : msgs) {
                            // onNewMessage is on the left of || so every message is merged, even
                            // once dataChanged is true.
                            dataChanged = onNewMessage(msg, role, roleFriendShip, contact) || dataChanged;
                        }

                        // The hint replaces scrolling only while the user is away from the bottom
                        // and something was merged.
                        if (fragment != null && dataChanged && !isInForeground) {
                            fragment.notifyNewMessage(0);
                        }
                        break;
                    case ON_STG_MSG_MOD:
                        msgs = (List<MsgInfo>) data;
                        if (msgs == null || msgs.size() <= 0) {
                            return;
                        }

                        for (MsgInfo msg : msgs) {
                            // The same ordering applies here: updateMessage runs for every message
                            // in the batch.
                            dataChanged = updateMessage(msg, roleFriendShip, contact) || dataChanged;
                        }
                        break;

                    case ON_STG_MSG_DEL:
                        msgs = null;
                        try {
                            msgs = (List<MsgInfo>) data;
                        } catch (Exception e) {
                        }

                        if (msgs == null || msgs.size() == 0) {
                            return;
                        }

                        for (MsgInfo info : msgs) {
                            dataChanged = removeMessage(info) || dataChanged;
                        }
                        break;
                    case ON_STG_USER_REMARK_ADD:
                    case ON_STG_USER_REMARK_MOD:
                    case ON_STG_USER_REMARK_DEL:
                    case ON_STG_ROLE_REMARK_ADD:
                    case ON_STG_ROLE_REMARK_MOD:
                    case ON_STG_ROLE_REMARK_DEL:
                        // Remark changes do not touch the list or dataChanged; they only ask the
                        // fragment to run onChatPrepared again.
                        if (fragment != null) {
                            fragment.onChatPrepared();
                        }
                        break;
                    default:
                        break;
                }

                if (dataChanged) {
                    // Separators are rebuilt after any add, modify or delete that changed the
                    // list.
                    addTimeSeparators();
                    if (fragment != null) {

                        if (eventId == EventId.ON_STG_MSG_ADD) {
                            // For additions, a visible first row or a user away from the bottom
                            // refreshes without scrolling (toPosition -1). Otherwise the list
                            // scrolls to its last index; for example, 12 items scroll to 11. Other
                            // events refresh without scrolling.
                            if (fragment.isPositionVisible(0) || !isInForeground) {
                                fragment.notifyRangeChanged(0, -1, 0);
                            } else {
                                fragment.notifyRangeChanged(0, messages.size() - 1, 0);
                            }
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
        // Long text is allowed only for a contact whose f_belongToAdmin is positive.
        return contact != null && contact.f_belongToAdmin > 0;
    }

}
