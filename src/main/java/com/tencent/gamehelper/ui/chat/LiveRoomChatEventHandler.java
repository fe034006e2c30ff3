/*
 * Drives the chat list of a live room. The constructor binds no events, so a caller starts them
 * with registerEvents and stops them with release, which also empties the lists while the screen
 * stays, or with shutdownExecutor when done. New message batches are split on executor by
 * dispatchFilteredMessages: host messages go straight to the fragment's addMessages, and the rest
 * come back through an OnNetEndListener to be merged and scrolled on mainHandler. Modify events
 * also pass gift updates to a LiveRoomChatFragment, and friendship or contact events refresh its
 * follow button. Page loads keep host messages only in messageById, so paging counts them while
 * the list hides them.
 */
package com.tencent.gamehelper.ui.chat;

import android.widget.Toast;

import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.global.PushManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomChatEventHandler extends BaseChatPresenter implements EventListener {

    /**
     * No events are bound here; registerEvents must be called before any storage or room event
     * reaches eventProc.
     */
    public LiveRoomChatEventHandler(BaseChatFragment fragment) {
        super(fragment);
    }

    @Override
    public void shutdownExecutor() {
        // Clearing fragment makes runnables already queued on mainHandler skip their fragment
        // calls. eventDispatcher is null here if registerEvents never ran or release already
        // unbound it.
        super.shutdownExecutor();
        if (fragment != null) {
            fragment = null;
        }
        if (eventDispatcher != null) {
            eventDispatcher.unbindAll();
        }
    }

    private EventBinder eventDispatcher;

    /**
     * Leaves the room's chat while the screen stays: no more events until registerEvents, and
     * the room's messages are dropped.
     */
    public void release() {
        // Nulling the binder after unbinding makes a later shutdownExecutor skip the unbind, and a
        // later registerEvents starts from a fresh binder.
        if (eventDispatcher != null) {
            eventDispatcher.unbindAll();
            eventDispatcher = null;
        }
        messages.clear();
        secondaryMessages.clear();
        messageById.clear();
        secondaryMessageById.clear();
    }

    public void registerEvents() {
        // The field is overwritten without unbindAll, so only the newest binder can be unbound
        // later; pair each call with release or shutdownExecutor.
        eventDispatcher = new EventBinder();
        eventDispatcher.bind(EventId.ON_STG_MSG_ADD, this);
        eventDispatcher.bind(EventId.ON_STG_MSG_MOD, this);
        eventDispatcher.bind(EventId.ON_STG_MSG_DEL, this);
        eventDispatcher.bind(EventId.ON_STG_CONTACT_MOD, this);
        eventDispatcher.bind(EventId.ON_LIVEROOM_PUSH_MSG, this);
        //文字直播
        eventDispatcher.bind(EventId.ON_LIVETEXT_CHAT_MOVE, this);
        //好友关系变化
        eventDispatcher.bind(EventId.ON_STG_APPFRIENDSHIP_ADD, this);
        eventDispatcher.bind(EventId.ON_STG_APPFRIENDSHIP_MOD, this);
        eventDispatcher.bind(EventId.ON_STG_APPCONTACT_DEL, this);
        eventDispatcher.bind(EventId.ON_ACCOUNT_SWITCH, this);
    }

    @Override
    public boolean canSendLongText() {
        // Long text is allowed only when a contact is set and its f_belongToAdmin is positive.
        return contact != null && contact.f_belongToAdmin > 0;
    }

    @Override
    public void eventProc(final EventId eventId, final Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // Only modify and delete set this flag. Additions are merged and refreshed inside
                // the dispatch callback, because the split finishes later on executor.
                boolean dataChanged = false;

                switch (eventId) {
                    case ON_ACCOUNT_SWITCH:
                        // A change of current role goes to switchRole; a null old or new role, or
                        // an unchanged id, is ignored.
                        Role newRole = AccountMgr.getInstance().getCurrentRole();
                        if (role != null && newRole != null && role.f_roleId != newRole.f_roleId) {
                            switchRole(newRole);
                        }
                        break;
                    case ON_STG_MSG_ADD:
                        List<MsgInfo> msgs = (List<MsgInfo>) data;
                        // A null or empty batch returns out of run, and nothing is dispatched.
                        if (msgs == null || msgs.size() <= 0) {
                            return;
                        }

                        dispatchFilteredMessages(msgs, new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int result, int returnCode, String errMsg, JSONObject jsonObject, Object userData) {
                                // Only the list passed as userData is used; result codes are ignored.
                                List<MsgInfo> others = userData instanceof List ? (List<MsgInfo>) userData : null;
                                // Only messages that were neither group nor host messages, plus
                                // group role-emoji messages, arrive here; pure host messages went
                                // to addMessages.
                                if (others != null && others.size() > 0) {

                                    // 提示刷新新消息
                                    if (fragment != null) {
                                        int curListLen = messages.size();
                                        // An empty list counts as at the bottom. Otherwise
                                        // lastReadTime takes the create time of the last message
                                        // shown before merging. isInForeground turns false only
                                        // when the bottom is hidden and no message came from the
                                        // current role; for example, a user scrolled up who gets
                                        // two messages from others sees the hint.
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
                                                for (MsgInfo msg : others) {
                                                    // Only checked when a role is set.
                                                    if (role != null && msg.f_fromRoleId == role.f_roleId) {
                                                        isInForeground = true;
                                                        break;
                                                    }
                                                }
                                            } else {
                                                isInForeground = true;
                                            }
                                        }
                                    }

                                    boolean dataValid = false;
                                    for (MsgInfo msg : others) {
                                        // onNewMessage is on the left of || so every message is
                                        // merged, even once dataValid is true.
                                        dataValid = onNewMessage(msg, role, roleFriendShip, contact) || dataValid;
                                    }

                                    // The hint is shown only when something merged while the user
                                    // is away from the bottom.
                                    if (fragment != null && dataValid && !isInForeground) {
                                        fragment.notifyNewMessage(0);
                                    }

                                    if (dataValid && fragment != null) {
                                        // A visible first row or a user away from the bottom
                                        // refreshes without scrolling (toPosition -1). Otherwise
                                        // the list scrolls to its last index; for example, 12
                                        // items scroll to 11.
                                        if (fragment.isPositionVisible(0) || !isInForeground) {
                                            fragment.notifyRangeChanged(0, -1, 0);
                                        } else {
                                            fragment.notifyRangeChanged(0, messages.size() - 1, 0);
                                        }
                                    }
                                }
                            }
                        });
                        break;
                    case ON_STG_MSG_MOD:
                        msgs = (List<MsgInfo>) data;
                        if (msgs == null || msgs.size() <= 0) {
                            return;
                        }

                        for (MsgInfo msg : msgs) {
                            // updateMessage runs for every message, and the gift handling below
                            // reads its result without changing it.
                            boolean isModify = updateMessage(msg, roleFriendShip, contact);
                            // Gift handling applies only to changed type 39 messages with status 0
                            // that the current role sent.
                            if (isModify && msg.f_type == 39 && msg.f_status == 0
                                    && role != null && msg.f_fromRoleId == role.f_roleId) {
                                //礼物还库存或时间更新
                                try {
                                    // The gift JSON is the string at index 3 of the first inner
                                    // array of f_emojiLinks. Any parse failure is swallowed, so
                                    // the message still counts toward dataChanged.
                                    String emojiLinks = new JSONArray(msg.f_emojiLinks).getJSONArray(0).getString(3);
                                    JSONObject giftJson = new JSONObject(emojiLinks);
                                    int price = giftJson.optInt("price");
                                    // A non-positive price is a free gift: update remaining count
                                    // and countdown; otherwise price and number go to the balance
                                    // deduction.
                                    if (price <=0) {
                                        long giftId = giftJson.optLong("giftId");
                                        int number = giftJson.optInt("remain");
                                        int countDownTime = giftJson.optInt("countdown");
                                        // Gift values reach the screen only through a
                                        // LiveRoomChatFragment; with any other fragment they are
                                        // read and dropped.
                                        if (fragment != null && fragment instanceof LiveRoomChatFragment) {
                                            ((LiveRoomChatFragment) fragment).updateGiftRemain(giftId, number, countDownTime);
                                        }
                                    } else {
                                        int count = giftJson.optInt("number");
                                        if (fragment != null && fragment instanceof LiveRoomChatFragment) {
                                            ((LiveRoomChatFragment) fragment).deductBalance(price, count);
                                        }
                                    }
                                } catch (JSONException ex) {
                                }
                            }

                            dataChanged = isModify || dataChanged;
                        }
                        break;

                    case ON_STG_MSG_DEL:
                        msgs = null;
                        try {
                            msgs = (List<MsgInfo>) data;
                        } catch (Exception e) {
                        }

                        // A null or empty delete batch ends run without a refresh.
                        if (msgs == null || msgs.size() == 0) {
                            return;
                        }

                        for (MsgInfo info : msgs) {
                            dataChanged = removeMessage(info) || dataChanged;
                        }
                        break;
                    case ON_STG_CONTACT_MOD:
                        if (contact != null) {
                            // The contact is reloaded by its f_roleId; a null lookup keeps the old
                            // one.
                            Contact roomContact = ContactManager.getInstance().getContact(contact.f_roleId);
                            if (roomContact != null) {
                                contact = roomContact;
                            }
                        }
                        break;
                    case ON_LIVEROOM_PUSH_MSG:
                        // Pushed room messages skip the message list and go only to a
                        // LiveRoomChatFragment's onRoomMessage.
                        if (fragment != null && fragment instanceof LiveRoomChatFragment && data instanceof MsgInfo) {
                            ((LiveRoomChatFragment) fragment).onRoomMessage((MsgInfo)data);
                        }
                        break;
                    case ON_LIVETEXT_CHAT_MOVE:
                        if (contact != null && roleFriendShip != null && data != null && data instanceof MsgInfo) {
                            MsgInfo info = (MsgInfo) data;
                            // The host type is copied only when the message matches this ship: its
                            // f_groupId equals the ship's f_roleId and its f_toRoleId equals the
                            // ship's f_belongToRoleId. The updated contact is then written back
                            // through ContactStorage.
                            if (info.f_groupId == roleFriendShip.f_roleId && info.f_toRoleId == roleFriendShip.f_belongToRoleId) {
                                contact.f_hostType = info.f_hostType;
                                ContactStorage.getInstance().addOrUpdate(contact);
                            }
                        }
                        break;
                    case ON_STG_APPFRIENDSHIP_ADD:
                    case ON_STG_APPFRIENDSHIP_MOD:
                    // ON_STG_APPFRIENDSHIP_DEL is never registered; contact deletion reaches this case.
                    case ON_STG_APPFRIENDSHIP_DEL:
                    case ON_STG_APPCONTACT_DEL:
                        // Any of these friendship or contact changes only asks a
                        // LiveRoomChatFragment to redraw its follow button.
                        if (fragment != null && fragment instanceof LiveRoomChatFragment) {
                            ((LiveRoomChatFragment)fragment).updateFollowButton();
                        }
                        break;
                    default:
                        break;
                }

                // After modify or delete, the list is refreshed in place with toPosition -1: no
                // time separators are added and nothing scrolls.
                if (dataChanged && fragment != null) {
                    fragment.notifyRangeChanged(0, -1, 0);
                }
            }
        });
    }

    @Override
    protected int addTimeSeparators() {
        return 0;
    }

    private void dispatchFilteredMessages(final List<MsgInfo> msgList, final OnNetEndListener listener) {
        // Returns silently when the listener is missing or executor is null or shut down, so
        // batches arriving after shutdownExecutor are dropped.
        if (msgList == null || msgList.size() <= 0
                || listener == null || executor == null || executor.isShutdown()) {
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                // dataSet marks messages taken by the host path, and roomSet marks those among
                // them that also stay on the normal path.
                Set<MsgInfo> dataSet = new HashSet<>();
                final List<MsgInfo> hostList = new ArrayList<>();
                final List<MsgInfo> others = new ArrayList<>();
                Set<MsgInfo> roomSet = new HashSet<>();
                for (MsgInfo msg : msgList) {
                    // Messages are split only for group messages while a role is set. Role-emoji
                    // messages go to both paths, host messages only to addMessages, and everything
                    // else only to the listener. For example, A (group, role emoji), B (group,
                    // host) and C (other) give hostList [A, B] and others [A, C].
                    if (isGroupMessage(msg, contact) && role != null) {
                        if (EmojiParser.isRoleEmoji(role.f_roleId, msg.f_emojiLinks)) {
                            hostList.add(msg);
                            dataSet.add(msg);
                            roomSet.add(msg);
                        }
                        else if (isHostMessage(msg)) {
                            hostList.add(msg);
                            dataSet.add(msg);
                        }
                    }
                }

                for (MsgInfo msg : msgList) {
                    if (!dataSet.contains(msg) || roomSet.contains(msg)) {
                        others.add(msg);
                    }
                }

                // Both results are posted back to mainHandler with the listener's first. others
                // travels as userData, with zero codes and a null message and JSON.
                if (others.size() > 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onNetEnd(0, 0, null, null, others);
                        }
                    });
                }

                if (hostList.size() > 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // fragment is checked again on mainHandler because shutdownExecutor
                            // can clear it between the worker posting and this runnable running.
                            if (fragment != null) {
                                fragment.addMessages(hostList);
                            }
                        }
                    });
                }
            }
        });
    }

    private boolean isHostMessage(MsgInfo msg) {
        // A host message has a positive f_hostType and f_type 0; a null message is not one.
        return msg != null && msg.f_hostType > 0 && msg.f_type == 0;
    }

    @Override
    public void loadLatestMessages(MessageLoadCallback callback, Role role, RoleFriendShip ship, Contact contact, int limit) {
        // Any null argument returns at once, without calling callback.
        if (role == null || ship == null || contact == null) {
            return;
        }

        List<MsgInfo> cacheMsgs = ChatMsgHelper.loadShipPrivateMsgs(ship, limit, 0);
        // noMore is true when the page is short; a null list would throw on size below anyway.
        boolean noMore = cacheMsgs == null || cacheMsgs.size() < limit;

        // Only the main list and its id map are reset. The page is walked from its last index
        // down, so page order [m1, m2, m3] becomes list order m3, m2, m1.
        messages.clear();
        messageById.clear();
        for (int index = cacheMsgs.size()-1; index >= 0; -- index) {
            MsgInfo msg = cacheMsgs.get(index);
            ChatMsgItem item = null;
            // Host messages are kept in messageById but not shown, so later page offsets taken
            // from messageById.size() count them.
            if (!isHostMessage(msg)) {
                item = new ChatMsgItem(msg, ship.f_belongToRoleId);
                messages.add(item);
                messageById.put(msg.f_msgId, item);
            } else {
                item = new ChatMsgItem(msg, ship.f_belongToRoleId);
                messageById.put(msg.f_msgId, item);
            }
        }

        if (fragment != null) {
            // Scrolls to the last item; with no shown messages toPosition is -1, which refreshes
            // without scrolling.
            fragment.notifyRangeChanged(0, messages.size() - 1, 0);
        }

        //消息为0时，现在可以发送消息
        if (messages.size() == 0 && (ship.f_type == 0 || ship.f_type == 4)) {
            addTipMessage("现在可以开始聊天了。", ship.f_belongToRoleId);
        }

        if (callback != null) {
            callback.onResult(noMore);
        }
    }

    @Override
    public void loadOlderMessages(final MessageLoadCallback callback, final int offset, 
                                  final Role role, final RoleFriendShip ship, final Contact contact) {

        if (role == null || ship == null || contact == null) {
            return;
        }

        // Delayed by 500 ms and fixed to pages of 10; offset is only passed on as scroll offset.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page offset is messageById.size(), which counts hidden host messages too.
                // After a first load of 20 with 2 host messages, the list shows 18, but the next
                // page starts at 20.
                List<MsgInfo> cacheMsgs = ChatMsgHelper.loadShipPrivateMsgs(ship, 10, messageById.size());
                // An empty page shows a toast and reports that there are no more messages.
                if (cacheMsgs == null || cacheMsgs.size() <= 0) {
                    TGTToast.showToast(PushManager.getInstance().getContext(), "没有更多的消息", Toast.LENGTH_SHORT);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    return;
                }

                int pageLen = cacheMsgs.size();
                boolean noMore = cacheMsgs.size() < 10;
                int hiddenCount = 0;

                // Each shown message is inserted at index 0, so page [m1, m2, m3] ends up as m3,
                // m2, m1 ahead of the current list, the same reversal loadLatestMessages uses.
                for (int index=0; index < cacheMsgs.size(); ++index) {
                    MsgInfo msg = cacheMsgs.get(index);
                    ChatMsgItem item = null;
                    if (!isHostMessage(msg)) {
                        item = new ChatMsgItem(msg, ship.f_belongToRoleId);
                        messages.add(0, item);
                        messageById.put(msg.f_msgId, item);
                    } else {
                        hiddenCount++;
                        item = new ChatMsgItem(msg, ship.f_belongToRoleId);
                        messageById.put(msg.f_msgId, item);
                    }
                }

                // realCount counts only shown rows: a page of 10 with 3 host messages gives
                // realCount 7, and noMore stays false because the page was full.
                int realCount = pageLen - hiddenCount;
                if (fragment != null) {
                    fragment.notifyRangeChanged(0, realCount, offset);
                }
                if (callback != null) {
                    callback.onResult(noMore);
                }
            }
        }, 500L);

    }

}
