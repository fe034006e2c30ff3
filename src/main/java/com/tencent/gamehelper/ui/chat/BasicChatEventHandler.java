/*
 * Keeps an open chat's message list and contact in step with storage events. The constructor binds
 * five event ids to this handler, and eventProc posts each event to mainHandler, where it runs as
 * a runnable instead of inside the dispatcher call. Add, modify and delete batches go through the
 * inherited onNewMessage, updateMessage and removeMessage. Any change rebuilds time separators and
 * sends one notifyRangeChanged to the fragment. shutdownExecutor unbinds the events and drops the
 * fragment.
 */
package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;

import java.util.List;

public class BasicChatEventHandler extends BaseChatPresenter implements EventListener {

    /**
     * Events are bound as soon as the handler exists, and they stay bound until shutdownExecutor
     * runs.
     */
    public BasicChatEventHandler(BaseChatFragment fragment) {
        super(fragment);
        registerEvents();
    }

    @Override
    public void shutdownExecutor() {
        // The base shutdown runs first. Clearing fragment makes runnables still queued on
        // mainHandler skip their fragment calls, and then every binding made in registerEvents is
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
        eventDispatcher.bind(EventId.ON_ACCOUNT_SWITCH, this);
    }

    @Override
    public void eventProc(final EventId eventId, final Object data) {
        // The data object is not copied, so the posted runnable reads the same list later.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean dataChanged = false;

                switch (eventId) {
                    case ON_STG_CONTACT_MOD:
                        // The contact is reloaded by its f_roleId; if the lookup returns null, the
                        // old object is kept.
                        if (contact != null) {
                            Contact groupContact = ContactManager.getInstance().getContact(contact.f_roleId);
                            if (groupContact != null) {
                                contact = groupContact;
                            }
                        }
                        break;
                    case ON_ACCOUNT_SWITCH:
                        verifyGroupMembership();
                        break;
                    case ON_STG_MSG_ADD:
                        List<MsgInfo> msgs = (List<MsgInfo>) data;
                        // A null or empty batch returns out of run, so the refresh at the end is
                        // skipped.
                        if (msgs == null || msgs.size() <= 0) {
                            return;
                        }

                        // 提示刷新新消息
                        collectUnreadMessages(msgs);
                        if (fragment != null) {
                            int curListLen = messages.size();
                            // An empty list counts as being at the bottom. Otherwise lastReadTime
                            // takes the create time of the last message already shown, before the
                            // batch is merged. isInForeground is false only when the bottom is
                            // hidden and no message in the batch came from the current role; for
                            // example, a user scrolled up who receives their own message is still
                            // treated as at the bottom.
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
                            // The call sits left of || so that every message is merged, even after
                            // an earlier one has already changed the list.
                            dataChanged = onNewMessage(msg, role, roleFriendShip, contact) || dataChanged;
                        }

                        // The new-message hint is shown only when something was merged while the
                        // user is away from the bottom.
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
                    default:
                        break;
                }

                if (dataChanged) {
                    // Separators are rebuilt after any add, modify or delete, before the fragment
                    // is told.
                    addTimeSeparators();
                    if (fragment != null) {

                        if (eventId == EventId.ON_STG_MSG_ADD) {
                            // For additions, a visible first row or a user away from the bottom
                            // gives toPosition -1, which refreshes without scrolling. Otherwise
                            // the list scrolls to its last index; for example, 30 items scroll to
                            // 29. Modify and delete refresh without scrolling.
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
        // Long text is allowed only when a contact is set and its f_belongToAdmin is positive.
        return contact != null && contact.f_belongToAdmin > 0;
    }

}
