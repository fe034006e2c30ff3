/*
 * Keeps the item lists behind a chat screen in step with stored messages, incoming message events
 * and the user's own sends. Load methods fill the primary or secondary list from ChatMsgHelper,
 * the onNew, update and remove methods apply message events, and the send methods build an
 * EmojiMessage and hand it back to ChatMsgHelper. Each list is paired with a map from message id
 * to item; the map's size is the offset for paging older messages, and a repeated event rebinds
 * the mapped item instead of adding a second one. Delayed loads, local tips and the background
 * unread scan's results run through a main-looper Handler, and load and local-message paths report
 * changes through fragment.notifyRangeChanged, whose first argument is 0 for the primary list and
 * 1 for the secondary one. The role, contact and friendship fields describe the open conversation,
 * and switchRole and verifyGroupMembership change the role and rebind every item to it.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.ChatGroupsScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetGroupOnlineScene;
import com.tencent.gamehelper.ui.adapter.RecentPicAdapter;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.distance.ChatDistanceActivity;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.utils.LocationHelper;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses choose which load, event and send variants to call for their kind of chat and must
 * decide canSendLongText; the shared lists and maps here are the state all of those variants edit.
 */
public abstract class BaseChatPresenter {
    
    /**
     * Display list for the primary view: stored messages, time-separator items and local tip
     * items, in the order they are shown.
     */
    protected List<ChatMsgItem> messages;
    /**
     * Display list for the secondary view; unlike the primary list, it never gets time separators
     * from this class.
     */
    protected List<ChatMsgItem> secondaryMessages;
    /**
     * Index of stored primary messages by f_msgId. Separator and local tip items are never put
     * here, so its size counts only real messages, which is what the paging loads use as their
     * query offset.
     */
    protected HashMap<Long, ChatMsgItem> messageById;
    /**
     * Same index for the secondary list, and the offset used by loadOlderSecondaryMessages.
     */
    protected HashMap<Long, ChatMsgItem> secondaryMessageById;
    protected Handler mainHandler;
    /**
     * Single worker thread for collectUnreadMessages; set to null by shutdownExecutor, after which
     * that scan is skipped.
     */
    protected ExecutorService executor;
    protected BaseChatFragment fragment;
    /**
     * While true, incoming messages are added but do not raise unreadCount.
     */
    protected boolean isInForeground;
    protected boolean isSecondaryInForeground;
    /**
     * Counts incoming messages from others that arrive while the screen is not in the foreground;
     * reset or read by callers through the accessors.
     */
    protected int unreadCount;
    protected int unreadSecondaryCount;
    /**
     * Threshold on f_createTime: only messages at or after it count as unread.
     */
    protected long lastReadTime;
    protected long secondaryLastReadTime;
    protected Contact contact;
    protected RoleFriendShip roleFriendShip;
    protected Role role;
    protected AppContact appContact;
    protected AppContact peerAppContact;
    protected AppFriendShip appFriendShip;
    protected OfficialAccountsItem officialAccount;
    /**
     * Passed through to ChatMsgHelper on contact-based sends and by sendDiceRoll.
     */
    private int sceneType;

    /**
     * Builds empty lists and maps, a Handler on the main looper so posts run on the UI thread
     * whatever thread constructs this, and a one-thread executor.
     */
    public BaseChatPresenter(BaseChatFragment fragment) {
        this.messages = new ArrayList<>();
        this.secondaryMessages = new ArrayList<>();
        this.messageById = new HashMap<>();
        this.secondaryMessageById = new HashMap<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newFixedThreadPool(1);
        this.isInForeground = false;
        this.isSecondaryInForeground = false;
        this.fragment = fragment;
        // The fragment receives this presenter while the constructor is still running, so a
        // subclass's own fields are not yet initialised if setPresenter calls back into it.
        fragment.setPresenter(this);
    }

    /**
     * Inserts time-separator items into the primary list and returns how many were added by the
     * full rebuild, which the paging loads add to the page size when notifying the fragment.
     */
    protected int addTimeSeparators() {
        int first = 0;
        // Below 500 items the whole list is rebuilt into a new list; at 500 or more only the
        // newest pairs are checked, and the return value stays 0.
        if (this.messages.size() < 500) {
            List<ChatMsgItem> allTimes = new ArrayList<>();
            int size = this.messages.size();
            if (size > 0) {
                // The first real message gets a leading time separator; a separator item or one
                // without a MsgInfo gets none, so the count starts at 0.
                ChatMsgItem firstItem = this.messages.get(0);
                if (firstItem.isTimeSeparator() ||
                        firstItem.getMsgInfo() == null) {
                    first = 0;
                } else {
                    allTimes.add(new ChatMsgItem(firstItem.getMsgInfo().f_createTime));
                    first = 1;
                }
                allTimes.add(firstItem);
                for (int i = 0; i < size - 1; i++) {
                    ChatMsgItem prev = this.messages.get(i);
                    ChatMsgItem cur = this.messages.get(i + 1);
                    // A pair with a separator item or a missing MsgInfo is never split, so such
                    // items never get a separator of their own.
                    if (!prev.isTimeSeparator() && !cur.isTimeSeparator()) {
                        if (prev.getMsgInfo() != null &&
                                cur.getMsgInfo() != null) {
                            long eventTime = prev.getMsgInfo().f_createTime;
                            long curTime = cur.getMsgInfo().f_createTime;
                            // A new separator is added only when the gap is strictly more than 300
                            // in f_createTime units, the same seconds scale set in
                            // addLocalMessage. Example: times 1000, 1100, 1500 give a leading
                            // separator, none for the 100 gap and one for the 400 gap, so the list
                            // becomes sep,1000,1100,sep,1500 and 2 is returned.
                            long fiveMin = 300L;
                            if (curTime - eventTime > fiveMin) {
                                allTimes.add(new ChatMsgItem(curTime));
                                first++;
                            }
                        }
                    }
                    allTimes.add(cur);
                }
                // The rebuild keeps every existing item, including earlier separators, and only
                // adds new ones, so running it again over an already separated list adds nothing
                // except a leading separator when the top item is a real message.
                this.messages.clear();
                this.messages.addAll(allTimes);
            }
        } else {
            // Walks the ten newest adjacent pairs, from the end backwards. With 600 items, i runs
            // from 599 down to 590, comparing items 598 and 599 first and items 589 and 590 last.
            for (int i = this.messages.size() - 1; i > this.messages.size()
                    - 11; i--) {
                ChatMsgItem cur = this.messages.get(i);
                ChatMsgItem prev = this.messages.get(i - 1);
                if (!prev.isTimeSeparator() && !cur.isTimeSeparator()) {
                    if (prev.getMsgInfo() != null &&
                            cur.getMsgInfo() != null) {
                        long eventTime = prev.getMsgInfo().f_createTime;
                        long curTime = cur.getMsgInfo().f_createTime;
                        long fiveMin = 300L;
                        if (curTime - eventTime > fiveMin) {
                            // Inserting at i puts the separator directly before the later message
                            // of the pair; the break stops after the newest qualifying gap, so at
                            // most one separator is added on this path.
                            this.messages.add(i,
                                    new ChatMsgItem(curTime));
                            break;
                        }
                    }
                }
            }
        }
        // Counts the leading separator and each gap separator of the rebuild; the large-list path
        // leaves it at 0 even when it inserts one.
        return first;
    }

    /**
     * Returns the live list, so a caller's changes alter the presenter's state directly.
     */
    public List<ChatMsgItem> getMessages() {
        if (this.messages == null) {
            return new ArrayList<>();
        }
        return this.messages;
    }

    public List<ChatMsgItem> getSecondaryMessages() {
        if (this.secondaryMessages == null) {
            return new ArrayList<>();
        }
        return this.secondaryMessages;
    }

    /**
     * Tips go through postLocalMessage with no emoji link, so they are appended later on the main
     * thread rather than during this call.
     */
    public void addTipMessage(String content, long roleId) {
        postLocalMessage(content, null, roleId);
    }

    /**
     * Turns the link code into an EmojiMessage, or returns null when a text send is refused. Only
     * link 1 reads text, so the other codes accept null text, as sendEmojiMessage passes; link 1
     * keeps its text and emojis with type 0, links 2, 3, 7, 8 and 13 keep only the emojis under
     * their own type values, and any other code yields an EmojiMessage with nothing set.
     */
    public EmojiMessage buildSendMessage(String text, List<EmojiLink> emojiInfos, int link) {
        EmojiMessage msg = null;
        switch (link) {
            case 1:
                // Whitespace-only text is refused with a toast; trimming applies only to this
                // check, and the untrimmed text is what gets sent.
                if (TextUtils.isEmpty(text.trim())) {
                    TGTToast.showToast(PushManager.getInstance()
                            .getContext(), "不能发送空白消息", Toast.LENGTH_SHORT);
                    break;
                }
                // When the subclass disallows long text, more than 100 chars (String.length,
                // counting UTF-16 units) is refused with a toast and null is returned.
                if (!canSendLongText() && text.length() > 100) {
                    TGTToast.showToast(PushManager.getInstance()
                            .getContext(), "发送内容超过100个字符", Toast.LENGTH_SHORT);
                    break;
                }
                // Emojis are ordered by start position before sending; one or zero entries need no
                // sort.
                if (emojiInfos != null &&
                        emojiInfos.size() > 1) {
                    sortEmojis(emojiInfos);
                }
                msg = new EmojiMessage();
                msg.text = text;
                msg.emojis = emojiInfos;
                msg.type = 0;
                break;
            case 2:
                msg = new EmojiMessage();
                msg.emojis = emojiInfos;
                msg.type = 2;
                break;
            case 7:
                msg = new EmojiMessage();
                msg.emojis = emojiInfos;
                msg.type = 11;
                break;
            case 8:
                msg = new EmojiMessage();
                msg.emojis = emojiInfos;
                msg.type = 8;
                break;
            case 13:
                msg = new EmojiMessage();
                msg.emojis = emojiInfos;
                msg.type = 36;
                break;
            case 3:
                msg = new EmojiMessage();
                msg.emojis = emojiInfos;
                msg.type = 4;
                break;
            // An unknown link code still returns a non-null message, so callers' null checks do
            // not catch it.
            default:
                msg = new EmojiMessage();
                break;
        }
        return msg;
    }

    /**
     * Sorts in place by ascending start offset; Collections.sort is stable, so entries with equal
     * starts keep their order.
     */
    public void sortEmojis(List<EmojiLink> list) {
        Collections.sort(list, new Comparator<EmojiLink>() {
            @Override
            public int compare(EmojiLink info1, EmojiLink info2) {
                return comparePosition(info1, info2);
            }

            public int comparePosition(EmojiLink lhs, EmojiLink rhs) {
                // Comparing boxed Integers avoids the overflow a plain subtraction of two start
                // values could give.
                Integer left = Integer.valueOf(lhs.start);
                return left.compareTo(Integer.valueOf(rhs.start));
            }
        });
    }

    /**
     * True only for a message of f_msgType 0 with a positive f_groupId equal to the contact's
     * f_roleId; a null contact never matches, while a null msgInfo is dereferenced.
     */
    public boolean isGroupMessage(MsgInfo msgInfo, Contact c) {
        return c != null && msgInfo.f_msgType == 0 && msgInfo.f_groupId > 0L &&
                msgInfo.f_groupId == c.f_roleId;
    }

    /**
     * The first branch whose two parties are both non-null decides the result, in the order app
     * contact with app contact, app contact with role contact, role with app contact, role with
     * role contact; later pairs are not checked even if their objects are also set. Each branch
     * accepts the message in either direction for its own f_msgType values.
     */
    public boolean belongsToConversation(MsgInfo msgInfo, AppContact selfAppContact, Role role, AppContact otherAppContact, Contact otherContact) {
        boolean result = false;
        if (msgInfo == null) {
            return result;
        } else if (selfAppContact != null && otherAppContact != null) {
            if (msgInfo.f_msgType == 1 && msgInfo.f_fromUserId == selfAppContact.f_userId &&
                    msgInfo.f_toUserId == otherAppContact.f_userId) {
                result = true;
            } else if (msgInfo.f_msgType == 1 && msgInfo.f_fromUserId == otherAppContact.f_userId &&
                    msgInfo.f_toUserId == selfAppContact.f_userId) {
                result = true;
            }
        } else if (selfAppContact != null && otherContact != null) {
            if (msgInfo.f_msgType == 4 && msgInfo.f_fromUserId == selfAppContact.f_userId &&
                    msgInfo.f_toRoleId == otherContact.f_roleId) {
                result = true;
            } else if (msgInfo.f_msgType == 5 && msgInfo.f_fromRoleId == otherContact.f_roleId &&
                    msgInfo.f_toUserId == selfAppContact.f_userId) {
                result = true;
            }
        } else if (role != null && otherAppContact != null) {
            if (msgInfo.f_msgType == 4 && msgInfo.f_fromUserId == otherAppContact.f_userId &&
                    msgInfo.f_toRoleId == role.f_roleId) {
                result = true;
            } else if (msgInfo.f_msgType == 5 && msgInfo.f_fromRoleId == role.f_roleId &&
                    msgInfo.f_toUserId == otherAppContact.f_userId) {
                result = true;
            }
        } else if (role != null && otherContact != null) {
            // For two roles, both directions use f_msgType 0 and compare only role ids.
            if (msgInfo.f_msgType == 0 && msgInfo.f_fromRoleId == role.f_roleId &&
                    msgInfo.f_toRoleId == otherContact.f_roleId) {
                result = true;
            } else if (msgInfo.f_msgType == 0 && msgInfo.f_fromRoleId == otherContact.f_roleId &&
                    msgInfo.f_toRoleId == role.f_roleId) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Needs msgType 3 and a signed-in self contact; the role-id fields carry the self user id and
     * the account id, matching how loadLatestOfficialMessages fills its welcome message.
     */
    public boolean isOfficialAccountMessage(MsgInfo msgInfo, OfficialAccountsItem officialAccountsItem) {
        if (officialAccountsItem != null && msgInfo.f_msgType == 3) {
            AppContact self = AppContactManager.getInstance()
                    .getMySelfContact();
            if (self == null) {
                return false;
            } else if (msgInfo.f_fromRoleId == self.f_userId &&
                    msgInfo.f_toRoleId == officialAccountsItem.f_accountId) {
                return true;
            } else {
                return msgInfo.f_toRoleId == self.f_userId &&
                        msgInfo.f_fromRoleId == officialAccountsItem.f_accountId;
            }
        } else {
            return false;
        }
    }

    /**
     * Pages in up to 10 older stored messages after a 500 ms delay on the main thread. The query
     * offset is the number of indexed messages. A page shorter than 10 reports noMore = true, and
     * an empty result shows a toast and also reports true.
     */
    public void loadOlderMessages(MessageLoadCallback callback, int offset, Role role, RoleFriendShip shipInfo, Contact contact) {
        if (role != null && shipInfo != null && contact != null) {
            this.mainHandler.postDelayed(new Runnable() {
                public void run() {
                    // Runs on the main thread after the 500 ms delay; the page size is fixed at
                    // 10, and separators and tips do not shift the offset because they are not in
                    // messageById.
                    List<MsgInfo> msgs = ChatMsgHelper.loadShipPrivateMsgs(shipInfo, 10,
                            BaseChatPresenter.this.messageById.size());
                    if (msgs != null && msgs.size() > 0) {
                        int s = msgs.size();
                        int loadMore = 10;
                        boolean noMore = s < loadMore;
                        if (BaseChatPresenter.this.messages.size() > 0) {
                            // A separator item at the top is dropped before the page is prepended,
                            // so it does not end up between old and new items.
                            if (BaseChatPresenter.this.messages.get(0).isTimeSeparator()) {
                                BaseChatPresenter.this.messages.remove(0);
                            }
                        }
                        // Iterating the page forward while inserting at index 0 puts the page's
                        // last element first, the same order the latest loads give by walking the
                        // page backward.
                        for (int i = 0; i < msgs.size(); i++) {
                            MsgInfo tMsg = msgs.get(i);
                            ChatMsgItem item = new ChatMsgItem(tMsg, shipInfo.f_belongToRoleId);
                            BaseChatPresenter.this.messages.add(0, item);
                            BaseChatPresenter.this.messageById.put(tMsg.f_msgId, item);
                        }
                        // Rerunning the separator pass adds the new leading separator and any gaps
                        // inside the new page or at its seam with the old top message.
                        int inc = BaseChatPresenter.this.addTimeSeparators();
                        if (BaseChatPresenter.this.fragment != null) {
                            // The changed range starts at 0 and covers the prepended messages plus
                            // the added separators; for a page of 10 that gained 3 separators the
                            // count is 13, but on a list of 500 or more inc is 0.
                            BaseChatPresenter.this.fragment.notifyRangeChanged(0, s + inc, offset);
                        }
                        if (callback != null) {
                            callback.onResult(noMore);
                        }
                        return;
                    }
                    // Both a null and an empty result land here and report noMore as true, so the
                    // caller stops paging.
                    TGTToast.showToast(PushManager.getInstance().getContext(), "没有更多的消息", Toast.LENGTH_SHORT);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            }, 500L);
        }
    }

    /**
     * Same paging as loadOlderMessages but reads through ChatMsgHelper.loadShipMsgs; noMore starts
     * false and turns true for a short page.
     */
    public void loadOlderShipMessages(MessageLoadCallback callback, int offset, Role role, RoleFriendShip shipInfo, Contact contact) {
        if (role != null && shipInfo != null && contact != null) {
            this.mainHandler.postDelayed(new Runnable() {
                public void run() {
                    boolean noMore = false;
                    List<MsgInfo> msgs = ChatMsgHelper.loadShipMsgs(shipInfo, 10,
                            BaseChatPresenter.this.messageById.size());
                    if (msgs != null && msgs.size() > 0) {
                        int s = msgs.size();
                        int loadMore = 10;
                        if (s < loadMore) {
                            noMore = true;
                        }
                        if (BaseChatPresenter.this.messages.size() > 0) {
                            if (BaseChatPresenter.this.messages.get(0).isTimeSeparator()) {
                                BaseChatPresenter.this.messages.remove(0);
                            }
                        }
                        for (int i = 0; i < msgs.size(); i++) {
                            MsgInfo tMsg = msgs.get(i);
                            ChatMsgItem item = new ChatMsgItem(tMsg, shipInfo.f_belongToRoleId);
                            BaseChatPresenter.this.messages.add(0, item);
                            BaseChatPresenter.this.messageById.put(tMsg.f_msgId, item);
                        }
                        int inc = BaseChatPresenter.this.addTimeSeparators();
                        if (BaseChatPresenter.this.fragment != null) {
                            BaseChatPresenter.this.fragment.notifyRangeChanged(0, s + inc, offset);
                        }
                        if (callback != null) {
                            callback.onResult(noMore);
                        }
                        return;
                    }
                    TGTToast.showToast(PushManager.getInstance().getContext(), "没有更多的消息", Toast.LENGTH_SHORT);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            }, 500L);
        }
    }

    /**
     * Pages the secondary list with loadShipHostMsgs; no separator is removed or added, and the
     * notified count is just the page size.
     */
    public void loadOlderSecondaryMessages(MessageLoadCallback callback, int offset, Role role, RoleFriendShip shipInfo, Contact contact) {
        if (role != null && shipInfo != null && contact != null) {
            this.mainHandler.postDelayed(new Runnable() {
                public void run() {
                    List<MsgInfo> msgs = ChatMsgHelper.loadShipHostMsgs(shipInfo, 10,
                            BaseChatPresenter.this.secondaryMessageById.size());
                    if (msgs != null && msgs.size() > 0) {
                        int size = msgs.size();
                        int loadMore = 10;
                        boolean noMore = size < loadMore;
                        // Secondary items use the three-argument ChatMsgItem constructor with a
                        // leading 0, matching loadLatestSecondaryMessages and
                        // onNewSecondaryMessage.
                        for (int i = 0; i < msgs.size(); i++) {
                            MsgInfo tMsg = msgs.get(i);
                            ChatMsgItem item = new ChatMsgItem(0, tMsg, shipInfo.f_belongToRoleId);
                            BaseChatPresenter.this.secondaryMessages.add(0, item);
                            BaseChatPresenter.this.secondaryMessageById.put(tMsg.f_msgId, item);
                        }
                        if (BaseChatPresenter.this.fragment != null) {
                            BaseChatPresenter.this.fragment.notifyRangeChanged(1, size, offset);
                        }
                        if (callback != null) {
                            callback.onResult(noMore);
                        }
                        return;
                    }
                    TGTToast.showToast(PushManager.getInstance().getContext(), "没有更多的消息", Toast.LENGTH_SHORT);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            }, 500L);
        }
    }

    /**
     * Runs only when at least one self party and at least one peer party is set; the offset again
     * comes from the primary index size.
     */
    public void loadOlderMessagesByContacts(MessageLoadCallback callback, int offset, AppContact selfAppContact, Role role, AppContact otherAppContact, Contact otherContact) {
        if ((selfAppContact != null || role != null) && (otherAppContact != null || otherContact != null)) {
            this.mainHandler.postDelayed(new Runnable() {
                public void run() {
                    List<MsgInfo> msgs = ChatMsgHelper.loadChatMsgs(selfAppContact, role, otherAppContact, otherContact, 10,
                            BaseChatPresenter.this.messageById.size());
                    if (msgs != null && msgs.size() > 0) {
                        int s = msgs.size();
                        int loadMore = 10;
                        boolean noMore = s < loadMore;
                        if (BaseChatPresenter.this.messages.size() > 0) {
                            if (BaseChatPresenter.this.messages.get(0).isTimeSeparator()) {
                                BaseChatPresenter.this.messages.remove(0);
                            }
                        }
                        for (int i = 0; i < msgs.size(); i++) {
                            MsgInfo tMsg = msgs.get(i);
                            // Items are bound to the self app user id when present, otherwise to
                            // the role id, the same choice onNewRoleMessage and updateRoleMessage
                            // make.
                            ChatMsgItem item = new ChatMsgItem(tMsg, selfAppContact != null ? selfAppContact.f_userId : role.f_roleId);
                            BaseChatPresenter.this.messages.add(0, item);
                            BaseChatPresenter.this.messageById.put(tMsg.f_msgId, item);
                        }
                        int inc = BaseChatPresenter.this.addTimeSeparators();
                        if (BaseChatPresenter.this.fragment != null) {
                            BaseChatPresenter.this.fragment.notifyRangeChanged(0, s + inc, offset);
                        }
                        if (callback != null) {
                            callback.onResult(noMore);
                        }
                        return;
                    }
                    TGTToast.showToast(PushManager.getInstance().getContext(), "没有更多的消息", Toast.LENGTH_SHORT);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            }, 500L);
        }
    }

    /**
     * Pages official-account messages; items are bound to the self user id.
     */
    public void loadOlderOfficialMessages(MessageLoadCallback callback, int offset, AppContact selfAppContact, OfficialAccountsItem officialAccountsItem) {
        if (selfAppContact != null && officialAccountsItem != null) {
            this.mainHandler.postDelayed(new Runnable() {
                public void run() {
                    List<MsgInfo> msgs = ChatMsgHelper.loadOfficialMsgs(officialAccountsItem, 10,
                            BaseChatPresenter.this.messageById.size());
                    if (msgs != null && msgs.size() > 0) {
                        int s = msgs.size();
                        int loadMore = 10;
                        boolean noMore = s < loadMore;
                        if (BaseChatPresenter.this.messages.size() > 0) {
                            if (BaseChatPresenter.this.messages.get(0).isTimeSeparator()) {
                                BaseChatPresenter.this.messages.remove(0);
                            }
                        }
                        for (int i = 0; i < msgs.size(); i++) {
                            MsgInfo tMsg = msgs.get(i);
                            ChatMsgItem item = new ChatMsgItem(tMsg, selfAppContact.f_userId);
                            BaseChatPresenter.this.messages.add(0, item);
                            BaseChatPresenter.this.messageById.put(tMsg.f_msgId, item);
                        }
                        int inc = BaseChatPresenter.this.addTimeSeparators();
                        if (BaseChatPresenter.this.fragment != null) {
                            BaseChatPresenter.this.fragment.notifyRangeChanged(0, s + inc, offset);
                        }
                        if (callback != null) {
                            callback.onResult(noMore);
                        }
                        return;
                    }
                    TGTToast.showToast(PushManager.getInstance().getContext(), "没有更多的消息", Toast.LENGTH_SHORT);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            }, 500L);
        }
    }

    /**
     * Appends a type 15 item at once, on the caller's thread, without indexing it, so it never
     * changes the paging offset and removeMessage cannot find it.
     */
    public void addLocalMessage(String fromRoleName, String text, long peerId) {
        MsgInfo loc = new MsgInfo();
        loc.f_content = text;
        loc.f_type = 15;
        loc.f_fromRoleName = fromRoleName;
        // The long_time_stamp preference is added to the local clock in milliseconds before
        // dividing by 1000, giving the seconds scale used by f_createTime comparisons elsewhere.
        loc.f_createTime = (GlobalPreferences.getInstance().getLong("long_time_stamp") + System.currentTimeMillis()) / 1000;
        ChatMsgItem locItem = new ChatMsgItem(loc, peerId);
        this.messages.add(locItem);
        if (this.fragment != null) {
            this.fragment.notifyRangeChanged(0, -1, 0);
        }
    }

    /**
     * Builds a type 6 item on the main thread and appends it at the end regardless of its time,
     * without indexing it.
     */
    public void postLocalMessage(final String text, final String link, final long peerId) {
        this.mainHandler.post(new Runnable() {
            public void run() {
                MsgInfo loc = new MsgInfo();
                loc.f_content = text;
                loc.f_emojiLinks = link;
                loc.f_type = 6;
                loc.f_createTime = (GlobalPreferences.getInstance().getLong("long_time_stamp") + System.currentTimeMillis()) / 1000;
                ChatMsgItem locItem = new ChatMsgItem(loc, peerId);
                BaseChatPresenter.this.messages.add(locItem);
                if (BaseChatPresenter.this.fragment != null) {
                    BaseChatPresenter.this.fragment.notifyRangeChanged(0, -1, 0);
                }
            }
        });
    }

    /**
     * Replaces the primary list with the newest msgCount stored messages; when the contact's
     * messages are not saved, nothing is loaded and the callback is never called.
     */
    public void loadLatestMessages(MessageLoadCallback callback, Role role, RoleFriendShip shipInfo, Contact contact, int msgCount) {
        if (role != null && shipInfo != null && contact != null) {
            if (!ContactManager.isMessageNotSave(contact)) {
                boolean noMore;
                List<MsgInfo> msgs = ChatMsgHelper.loadShipPrivateMsgs(shipInfo, msgCount, 0);
                // A null or short result means there is nothing older; a full page leaves paging
                // enabled. Example: msgCount 20 with 20 rows gives noMore false, 7 rows gives
                // true.
                if (msgs == null || msgs.size() < msgCount) {
                    noMore = true;
                } else {
                    noMore = false;
                }
                // The list is cleared but messageById keeps its entries, so ids loaded earlier
                // still count toward the paging offset.
                this.messages.clear();
                for (int i = msgs.size() - 1; i >= 0; i--) {
                    MsgInfo tMsg = msgs.get(i);
                    ChatMsgItem item = new ChatMsgItem(tMsg, shipInfo.f_belongToRoleId);
                    this.messages.add(item);
                    this.messageById.put(tMsg.f_msgId, item);
                }
                // Separators are added before the notify so the reported range covers them.
                addTimeSeparators();
                if (this.fragment != null) {
                    this.fragment.notifyRangeChanged(0, this.messages.size() - 1, 0);
                }
                // The start tip is only queued here; it joins the list when the posted runnable
                // runs and is notified by postLocalMessage, not by the notify above.
                if (this.messages.size() == 0 && (shipInfo.f_type == 0 || shipInfo.f_type == 4)) {
                    addTipMessage("现在可以开始聊天了。", shipInfo.f_belongToRoleId);
                }
                // Reads the contact field, not the contact argument, for the group type test; only
                // values 1 to 999 qualify.
                if (this.contact.f_groupType > 0 &&
                        this.contact.f_groupType < 1000) {
                    GameItem gameItem = AccountMgr.getInstance()
                            .getCurrentGameInfo();
                    if (gameItem != null) {
                        try {
                            // getInt throws when changeRole is missing or f_param is not JSON, and
                            // the catch then skips the tip.
                            if (new JSONObject(gameItem.f_param).getInt("changeRole") == 1) {
                                addTipMessage("已支持与游戏内部战队聊天频道对话，快说几句吧",
                                        shipInfo.f_belongToRoleId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.onResult(noMore);
                }
            }
        }
    }

    /**
     * Like loadLatestMessages but with loadShipMsgs, no message-saving check and no group tip; the
     * result is dereferenced without a null check.
     */
    public void loadLatestMessagesQuietly(MessageLoadCallback callback, Role role, RoleFriendShip shipInfo, Contact contact, int msgCount) {
        if (role != null && shipInfo != null && contact != null) {
            boolean noMore;
            List<MsgInfo> msgs = ChatMsgHelper.loadShipMsgs(shipInfo, msgCount, 0);
            if (msgs.size() < msgCount) {
                noMore = true;
            } else {
                noMore = false;
            }
            this.messages.clear();
            for (int i = msgs.size() - 1; i >= 0; i--) {
                MsgInfo tMsg = msgs.get(i);
                ChatMsgItem item = new ChatMsgItem(tMsg, shipInfo.f_belongToRoleId);
                this.messages.add(item);
                this.messageById.put(tMsg.f_msgId, item);
            }
            addTimeSeparators();
            if (this.fragment != null) {
                this.fragment.notifyRangeChanged(0, this.messages.size() - 1, 0);
            }
            if (this.messages.size() == 0 && (shipInfo.f_type == 0 || shipInfo.f_type == 4)) {
                addTipMessage("现在可以开始聊天了。", shipInfo.f_belongToRoleId);
            }
            if (callback != null) {
                callback.onResult(noMore);
            }
        }
    }

    /**
     * Replaces the secondary list with the newest msgCount host messages; no separators are added
     * and no start tip is queued.
     */
    public void loadLatestSecondaryMessages(MessageLoadCallback callback, Role role, RoleFriendShip shipInfo, Contact contact, int msgCount) {
        if (role != null && shipInfo != null && contact != null) {
            boolean noMore;
            List<MsgInfo> msgs = ChatMsgHelper.loadShipHostMsgs(shipInfo, msgCount, 0);
            if (msgs.size() < msgCount) {
                noMore = true;
            } else {
                noMore = false;
            }
            this.secondaryMessages.clear();
            for (int i = msgs.size() - 1; i >= 0; i--) {
                MsgInfo tMsg = msgs.get(i);
                ChatMsgItem item = new ChatMsgItem(0, tMsg, shipInfo.f_belongToRoleId);
                this.secondaryMessages.add(item);
                this.secondaryMessageById.put(tMsg.f_msgId, item);
            }
            if (this.fragment != null) {
                this.fragment.notifyRangeChanged(1, this.secondaryMessages.size() - 1, 0);
            }
            if (callback != null) {
                callback.onResult(noMore);
            }
        }
    }

    /**
     * Loads the newest 10 contact-based messages; the start tip and the online tip are bound to id
     * 0 rather than a party id.
     */
    public void loadLatestMessagesByContacts(MessageLoadCallback callback, AppContact selfAppContact, Role role, AppContact otherAppContact, Contact otherContact) {
        if ((selfAppContact != null || role != null) && (otherAppContact != null || otherContact != null)) {
            boolean noMore;
            List<MsgInfo> s = ChatMsgHelper.loadChatMsgs(selfAppContact, role, otherAppContact, otherContact, 10, 0);
            if (s.size() < 10) {
                noMore = true;
            } else {
                noMore = false;
            }
            this.messages.clear();
            for (int i = s.size() - 1; i >= 0; i--) {
                MsgInfo tMsg = s.get(i);
                ChatMsgItem item = new ChatMsgItem(tMsg, selfAppContact != null ? selfAppContact.f_userId : role.f_roleId);
                this.messages.add(item);
                this.messageById.put(tMsg.f_msgId, item);
            }
            addTimeSeparators();
            if (this.fragment != null) {
                this.fragment.notifyRangeChanged(0, this.messages.size() - 1, 0);
            }
            if (this.messages.size() == 0) {
                addTipMessage("现在可以开始聊天了。", 0);
            }
            // The online-status tip needs a role-to-contact friendship of type 0 and changeRole 1;
            // optInt defaults a missing key to 0 instead of throwing, unlike loadLatestMessages.
            if (role != null && otherContact != null) {
                RoleFriendShip shipInfo = RoleFriendShipManager.getInstance()
                        .getShipByRoleContact(role.f_roleId, otherContact.f_roleId);
                if (shipInfo != null && shipInfo.f_type == 0) {
                    GameItem gameItem = AccountMgr.getInstance()
                            .getCurrentGameInfo();
                    if (gameItem != null) {
                        try {
                            if (new JSONObject(gameItem.f_param).optInt("changeRole") == 1) {
                                // Onlinestatus values 3 and 4 choose the online wording; any other
                                // value, including unset, gives the offline wording.
                                addTipMessage((otherContact.f_onlineStatus == 3 || otherContact.f_onlineStatus == 4) ? "对方角色游戏在线，跟游戏内的Ta对话吧" : "对方角色游戏不在线，给Ta留个言吧", 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onResult(noMore);
            }
        }
    }

    /**
     * Loads the newest 10 official messages, and when there are none puts a locally built welcome
     * message in their place.
     */
    public void loadLatestOfficialMessages(MessageLoadCallback callback, AppContact selfAppContact, OfficialAccountsItem officialAccountsItem) {
        if (selfAppContact != null && officialAccountsItem != null) {
            boolean noMore;
            List<MsgInfo> msgs = ChatMsgHelper.loadOfficialMsgs(officialAccountsItem, 10, 0);
            // The welcome message exists only in this list and the index; it is not stored, and
            // its text falls back to the account name when f_welcome is empty.
            if (msgs != null && msgs.size() <= 0) {
                MsgInfo welcomeMsg = new MsgInfo();
                welcomeMsg.f_type = 0;
                welcomeMsg.f_status = 0;
                welcomeMsg.f_createTime = (GlobalPreferences.getInstance().getLong("long_time_stamp") + System.currentTimeMillis()) / 1000;
                welcomeMsg.f_from = 2;
                if (TextUtils.isEmpty(officialAccountsItem.f_welcome)) {
                    welcomeMsg.f_content = "欢迎进入" + officialAccountsItem.f_name;
                } else {
                    welcomeMsg.f_content = officialAccountsItem.f_welcome;
                }
                welcomeMsg.f_fromRoleId = officialAccountsItem.f_accountId;
                welcomeMsg.f_toRoleId = selfAppContact.f_userId;
                welcomeMsg.f_fromUserIcon = officialAccountsItem.f_icon;
                welcomeMsg.f_fromRoleName = officialAccountsItem.f_name;
                welcomeMsg.f_msgType = 3;
                msgs.add(welcomeMsg);
            }
            // With only the welcome message the size is 1, so noMore is true and paging stops.
            if (msgs == null || msgs.size() < 10) {
                noMore = true;
            } else {
                noMore = false;
            }
            this.messages.clear();
            for (int i = msgs.size() - 1; i >= 0; i--) {
                MsgInfo tMsg = msgs.get(i);
                ChatMsgItem item = new ChatMsgItem(tMsg, selfAppContact.f_userId);
                this.messages.add(item);
                this.messageById.put(tMsg.f_msgId, item);
            }
            addTimeSeparators();
            if (this.fragment != null) {
                this.fragment.notifyRangeChanged(0, this.messages.size() - 1, 0);
            }
            if (callback != null) {
                callback.onResult(noMore);
            }
        }
    }

    /**
     * Adds or refreshes one incoming group message in the primary list and returns whether it
     * belongs to this chat; it neither inserts a separator nor notifies the fragment, so the
     * caller must.
     */
    public boolean onNewMessage(MsgInfo msgInfo, Role role, RoleFriendShip shipInfo, Contact contact) {
        if (role == null || shipInfo == null || contact == null) {
            return false;
        }
        if (!isGroupMessage(msgInfo, contact)) {
            return false;
        }
        // A message already indexed is rebound in place; for an unsaved contact only a message
        // with f_svrId 0 takes this path, so server copies are never matched by id.
        if ((msgInfo.f_svrId == 0 ||
                !ContactManager.isMessageNotSave(contact)) &&
                this.messageById.containsKey(msgInfo.f_msgId)) {
            this.messageById.get(msgInfo.f_msgId)
                    .bindMsg(msgInfo, shipInfo.f_belongToRoleId);
            return true;
        }
        // Scans from the end for the last item with a msgInfo whose time is not later than the new
        // one and inserts right after it. Example: times 100, 200, 300 and a new 250 stop at 200,
        // so the new item goes to index 2; equal times go after the existing item, and an empty
        // list or all-later items give index 0.
        int insertPos = -1;
        int i = this.messages.size() - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            ChatMsgItem tmpItem = this.messages.get(i);
            if (tmpItem.msgInfo != null &&
                    tmpItem.msgInfo.f_createTime <= msgInfo.f_createTime) {
                insertPos = i;
                break;
            }
            i--;
        }
        ChatMsgItem insertItem = new ChatMsgItem(msgInfo, shipInfo.f_belongToRoleId);
        // Unread needs all three: time at or after lastReadTime, a sender other than the current
        // role, and the screen not in the foreground.
        if (msgInfo.f_createTime >= this.lastReadTime &&
                msgInfo.f_fromRoleId != role.f_roleId && !this.isInForeground) {
            this.unreadCount++;
        }
        this.messages.add(insertPos + 1, insertItem);
        // Indexing follows the same condition as the duplicate check above, so unsaved server
        // messages stay out of messageById.
        if (msgInfo.f_svrId == 0 ||
                !ContactManager.isMessageNotSave(contact)) {
            this.messageById.put(msgInfo.f_msgId, insertItem);
        } else if (this.messages.size() > 500) {
            // unsaved messages are not indexed, so keep only the newest 500
            int start = this.messages.size() - 500;
            // Example: 503 items give start 3, so the three oldest items at the head are removed.
            int removeCount = 0;
            Iterator<ChatMsgItem> it = this.messages
                    .listIterator();
            while (it.hasNext() && removeCount < start) {
                it.next();
                it.remove();
                removeCount++;
            }
        }
        return true;
    }

    /**
     * Secondary counterpart of onNewMessage: same group test, insertion scan and unread rule
     * against the secondary threshold and foreground flag, but every message is indexed and the
     * list is never trimmed.
     */
    public boolean onNewSecondaryMessage(MsgInfo msgInfo, Role role, RoleFriendShip shipInfo, Contact contact) {
        if (role != null && shipInfo != null && contact != null) {
            if (!isGroupMessage(msgInfo, contact)) {
                return false;
            }
            if (this.secondaryMessageById.containsKey(msgInfo.f_msgId)) {
                this.secondaryMessageById.get(msgInfo.f_msgId)
                        .bindMsg(msgInfo, shipInfo.f_belongToRoleId);
                return true;
            }
            int insertPos = -1;
            int i = this.secondaryMessages.size() - 1;
            while (true) {
                if (i < 0) {
                    break;
                }
                ChatMsgItem tmpItem = this.secondaryMessages.get(i);
                if (tmpItem.msgInfo != null &&
                        tmpItem.msgInfo.f_createTime <= msgInfo.f_createTime) {
                    insertPos = i;
                    break;
                }
                i--;
            }
            ChatMsgItem insertItem = new ChatMsgItem(0, msgInfo, shipInfo.f_belongToRoleId);
            if (msgInfo.f_createTime >= this.secondaryLastReadTime &&
                    msgInfo.f_fromRoleId != role.f_roleId && !this.isSecondaryInForeground) {
                this.unreadSecondaryCount++;
            }
            this.secondaryMessages.add(insertPos + 1, insertItem);
            this.secondaryMessageById.put(msgInfo.f_msgId, insertItem);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Official-account counterpart: rebinds a known id, otherwise inserts by time and indexes it;
     * the sender is compared with the self user id for unread counting.
     */
    public boolean onNewOfficialMessage(MsgInfo msgInfo, AppContact selfAppContact, OfficialAccountsItem officialAccountsItem) {
        if (selfAppContact == null || officialAccountsItem == null || !isOfficialAccountMessage(msgInfo, officialAccountsItem)) {
            return false;
        }
        if (this.messageById.containsKey(msgInfo.f_msgId)) {
            this.messageById.get(msgInfo.f_msgId)
                    .bindMsg(msgInfo, selfAppContact.f_userId);
            return true;
        }
        int insertPos = -1;
        int i = this.messages.size() - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            ChatMsgItem tmpItem = this.messages.get(i);
            if (tmpItem.msgInfo != null &&
                    tmpItem.msgInfo.f_createTime <= msgInfo.f_createTime) {
                insertPos = i;
                break;
            }
            i--;
        }
        ChatMsgItem insertItem = new ChatMsgItem(msgInfo, selfAppContact.f_userId);
        if (msgInfo.f_createTime >= this.lastReadTime &&
                msgInfo.f_fromRoleId != selfAppContact.f_userId && !this.isInForeground) {
            this.unreadCount++;
        }
        this.messages.add(insertPos + 1, insertItem);
        this.messageById.put(msgInfo.f_msgId, insertItem);
        return true;
    }

    /**
     * Contact-based counterpart: the conversation match comes from belongsToConversation, and the
     * sender check for unread depends on the message type.
     */
    public boolean onNewRoleMessage(MsgInfo msgInfo, AppContact selfAppContact, Role role, AppContact otherAppContact, Contact otherContact) {
        if (msgInfo == null || (selfAppContact == null && role == null) ||
                (otherAppContact == null && otherContact == null)) {
            return false;
        }
        if (!belongsToConversation(msgInfo, selfAppContact, role, otherAppContact, otherContact)) {
            return false;
        }
        if (this.messageById.containsKey(msgInfo.f_msgId)) {
            this.messageById.get(msgInfo.f_msgId)
                    .bindMsg(msgInfo, selfAppContact != null ? selfAppContact.f_userId : role.f_roleId);
            return true;
        }
        int insertPos = -1;
        int i = this.messages.size() - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            ChatMsgItem tmpItem = this.messages.get(i);
            if (tmpItem.msgInfo != null &&
                    tmpItem.msgInfo.f_createTime <= msgInfo.f_createTime) {
                insertPos = i;
                break;
            }
            i--;
        }
        ChatMsgItem insertItem = new ChatMsgItem(msgInfo, selfAppContact != null ? selfAppContact.f_userId : role.f_roleId);
        // Types 1 and 4 compare the sender's user id with the self app user; types 0 and 5 compare
        // the sender's role id with the role. A type 1 or 4 message with no self app contact is
        // never counted.
        if (msgInfo.f_createTime >= this.lastReadTime && !this.isInForeground) {
            if ((msgInfo.f_msgType == 1 || msgInfo.f_msgType == 4) && selfAppContact != null) {
                if (msgInfo.f_fromUserId != selfAppContact.f_userId) {
                    this.unreadCount++;
                }
            } else if ((msgInfo.f_msgType == 0 || msgInfo.f_msgType == 5) && role != null &&
                    msgInfo.f_fromRoleId != role.f_roleId) {
                this.unreadCount++;
            }
        }
        this.messages.add(insertPos + 1, insertItem);
        this.messageById.put(msgInfo.f_msgId, insertItem);
        return true;
    }

    /**
     * Returns true for any group message of this contact, even when its id is not indexed, in
     * which case nothing is changed.
     */
    public boolean updateMessage(MsgInfo msgInfo, RoleFriendShip shipInfo, Contact contact) {
        boolean matched = false;
        if (shipInfo == null || contact == null) {
            return false;
        }
        if (isGroupMessage(msgInfo, contact)) {
            matched = true;
        }
        if (matched) {
            if (this.messageById.containsKey(msgInfo.f_msgId)) {
                this.messageById.get(msgInfo.f_msgId)
                        .bindMsg(msgInfo, shipInfo.f_belongToRoleId);
            }
            return true;
        }
        return false;
    }

    /**
     * Secondary counterpart of updateMessage, rebinding through the secondary index.
     */
    public boolean updateSecondaryMessage(MsgInfo msgInfo, RoleFriendShip shipInfo, Contact contact) {
        boolean matched = false;
        if (shipInfo == null || contact == null) {
            return false;
        }
        if (isGroupMessage(msgInfo, contact)) {
            matched = true;
        }
        if (matched) {
            if (this.secondaryMessageById.containsKey(msgInfo.f_msgId)) {
                this.secondaryMessageById.get(msgInfo.f_msgId)
                        .bindMsg(msgInfo, shipInfo.f_belongToRoleId);
            }
            return true;
        }
        return false;
    }

    /**
     * Rebinds a known official message to the self user id; true means the message belongs to this
     * account chat, whether or not it was indexed.
     */
    public boolean updateOfficialMessage(MsgInfo msgInfo, OfficialAccountsItem officialAccountsItem) {
        if (officialAccountsItem == null ||
                !isOfficialAccountMessage(msgInfo, officialAccountsItem)) {
            return false;
        }
        AppContact self = AppContactManager.getInstance()
                .getMySelfContact();
        if (self == null) {
            return false;
        }
        if (this.messageById.containsKey(msgInfo.f_msgId)) {
            this.messageById.get(msgInfo.f_msgId).bindMsg(msgInfo, self.f_userId);
        }
        return true;
    }

    /**
     * Rebinds a known contact-based message with the same id choice as onNewRoleMessage; true once
     * the conversation matches.
     */
    public boolean updateRoleMessage(MsgInfo msgInfo, AppContact selfAppContact, Role role, AppContact otherAppContact, Contact otherContact) {
        if (msgInfo == null || (selfAppContact == null && role == null) ||
                (otherAppContact == null && otherContact == null)) {
            return false;
        }
        if (!belongsToConversation(msgInfo, selfAppContact, role, otherAppContact, otherContact)) {
            return false;
        }
        if (this.messageById.containsKey(msgInfo.f_msgId)) {
            this.messageById.get(msgInfo.f_msgId)
                    .bindMsg(msgInfo, selfAppContact != null ? selfAppContact.f_userId : role.f_roleId);
        }
        return true;
    }

    /**
     * Removes an indexed message, then tidies separators; messages not in messageById, such as
     * unsaved ones and local tips, return false. Example: removing B from sep,A,sep,B leaves
     * sep,A,sep, and the trailing-item check then drops the last sep.
     */
    public boolean removeMessage(MsgInfo info) {
        boolean result = false;
        if (info == null) {
            return result;
        } else if (!this.messageById.containsKey(info.f_msgId)) {
            return result;
        } else {
            // Searches from the end by message id, so the newest copy is found first.
            int index = -1;
            for (int i = this.messages.size() - 1; i >= 0; i--) {
                ChatMsgItem item = this.messages.get(i);
                if (item.msgInfo != null &&
                        item.msgInfo.f_msgId == info.f_msgId) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                this.messages.remove(index);
                this.messageById.remove(Long.valueOf(info.f_msgId));
            }
            // drop a time separator left directly before another one
            index = -1;
            for (int i = this.messages.size() - 1; i >= 1; i--) {
                ChatMsgItem item = this.messages.get(i);
                ChatMsgItem lastItem = this.messages.get(i - 1);
                if (item.viewType == 1 && lastItem.viewType == 1) {
                    index = i - 1;
                    break;
                }
            }
            if (index >= 0) {
                this.messages.remove(index);
            }
            // A viewType 1 item left as the last entry would mark a time with no message after it,
            // so it is dropped.
            if (this.messages.size() > 0) {
                ChatMsgItem item = this.messages.get(this.messages.size() - 1);
                if (item.viewType == 1) {
                    this.messages.remove(this.messages.size() - 1);
                }
            }
            return true;
        }
    }

    /**
     * Secondary counterpart of removeMessage with the same two cleanup passes.
     */
    public boolean removeSecondaryMessage(MsgInfo msgInfo) {
        boolean isSeparator = false;
        if (msgInfo == null) {
            return false;
        }
        if (!this.secondaryMessageById.containsKey(msgInfo.f_msgId)) {
            return false;
        }
        int index = -1;
        for (int i = this.secondaryMessages.size() - 1; i >= 0; i--) {
            ChatMsgItem item = this.secondaryMessages.get(i);
            if (item.msgInfo != null && item.msgInfo.f_msgId == msgInfo.f_msgId) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            this.secondaryMessages.remove(index);
            this.secondaryMessageById.remove(Long.valueOf(msgInfo.f_msgId));
        }
        index = -1;
        for (int i = this.secondaryMessages.size() - 1; i >= 1; i--) {
            ChatMsgItem item = this.secondaryMessages.get(i);
            ChatMsgItem lastItem = this.secondaryMessages.get(i - 1);
            if (item.viewType == 1 && lastItem.viewType == 1) {
                index = i - 1;
                break;
            }
        }
        if (index >= 0) {
            this.secondaryMessages.remove(index);
        }
        if (this.secondaryMessages.size() > 0) {
            ChatMsgItem item = this.secondaryMessages.get(this.secondaryMessages.size() - 1);
            if (item.viewType == 1) {
                isSeparator = true;
            }
            if (isSeparator) {
                this.secondaryMessages.remove(this.secondaryMessages.size() - 1);
            }
        }
        return true;
    }

    /**
     * Hands a built message to the friendship send path; nothing is added to the lists here, so
     * any echo arrives through the event methods.
     */
    public void sendMessage(EmojiMessage message, Role role, RoleFriendShip shipInfo, Contact contact) {
        if (role == null || shipInfo == null || contact == null) {
            return;
        }
        ChatMsgHelper.sendShipEmojiMsg(message, contact, shipInfo, role);
    }

    /**
     * Contact-based send; the null checks match those of the contact-based load and event methods.
     */
    public void sendMessageByContacts(EmojiMessage emoji, AppContact selfAppContact, Role role, AppContact otherAppContact, Contact otherContact, int sceneType) {
        if (emoji != null && (selfAppContact != null || role != null) && (otherAppContact != null || otherContact != null)) {
            ChatMsgHelper.sendChatEmojiMsg(emoji, selfAppContact, role, otherAppContact, otherContact, sceneType);
        }
    }

    /**
     * Sends through the money helper with false, an empty string and null for its last three
     * arguments.
     */
    public void sendMoneyMessage(String orderId, String message, Role role, RoleFriendShip shipInfo, Contact contact) {
        if (role == null || shipInfo == null || contact == null) {
            return;
        }
        ChatMsgHelper.sendShipMoneyMsg(contact, role, shipInfo, orderId, message, false, "", null);
    }

    /**
     * Each request uses a new LocationHelper bound to the activity; a null activity means the
     * callback is never called.
     */
    private void requestLocation(BaseActivity activity, LocationHelper.LocationCallback callback) {
        if (activity != null) {
            new LocationHelper(activity)
                    .requestLocation(callback);
        }
    }

    /**
     * Sends the current position as a type 8 message in a contact-based chat, after the location
     * permission is granted; denial does nothing.
     */
    public void sendLocation(final BaseActivity activity, final AppContact selfAppContact, final Role role, final AppContact peerAppContact, final Contact myContact, final int sceneType, final boolean locationMessageExist) {
        if (activity == null || (selfAppContact == null && role == null)) {
            return;
        }
        if (peerAppContact == null && myContact == null) {
            return;
        }
        ChatDistanceActivity.checkLocationPermission(activity, new ChatDistanceActivity.PermissionCallback() {
            @Override
            public void onAllowed() {
                // When no location message exists yet and the latest message in this chat is less
                // than 86400 seconds old, the distance screen opens with that message instead of
                // sending a new one.
                if (!locationMessageExist) {
                    MsgInfo msg = ChatMsgHelper.findLatestChatMsg(selfAppContact, role, peerAppContact, myContact);
                    if (msg != null &&
                            System.currentTimeMillis() / 1000 - msg.f_createTime < 86400) {
                        ChatDistanceActivity.openDistanceChat(activity, msg, new Object[]{selfAppContact, role, peerAppContact, myContact});
                        return;
                    }
                }
                // The progress dialog is hidden on both success and failure, so it cannot stay up
                // after the request ends.
                activity.showProgress("正在获取位置...");
                BaseChatPresenter.this.requestLocation(activity, new LocationHelper.LocationCallback() {
                    @Override
                    public void onSuccess(double latitude, double longitude) {
                        activity.hideProgress();
                        JSONObject object = new JSONObject();
                        try {
                            // Coordinates are stored as strings; if a put fails the exception is
                            // only printed and the partial object is still sent.
                            object.put("latitude", "" + latitude);
                            object.put("longitude", "" + longitude);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EmojiLink info = new EmojiLink(8, 0, 2, object.toString());
                        List<EmojiLink> emojiInfos = new ArrayList<>();
                        emojiInfos.add(info);
                        // Link 8 maps to message type 8 and ignores the empty text.
                        EmojiMessage msg = BaseChatPresenter.this.buildSendMessage("", emojiInfos, 8);
                        if (msg != null) {
                            BaseChatPresenter.this.sendMessageByContacts(msg, selfAppContact, role, peerAppContact, myContact, sceneType);
                        }
                    }

                    @Override
                    public void onFailure() {
                        activity.hideProgress();
                        TGTToast.showToast("定位失败，请稍后重试");
                    }
                });
            }

            // Denial sends nothing and shows nothing.
            @Override
            public void onDenied() {
            }
        });
    }

    /**
     * Friendship variant of sendLocation: reports an event for the group before the permission
     * check, looks up the latest message through the friendship, and sends through sendMessage.
     */
    public void sendLocationMessage(final BaseActivity activity, final Role role, final RoleFriendShip shipInfo, final Contact myContact, final boolean locationMessageExist) {
        if (activity == null || role == null || shipInfo == null ||
                myContact == null) {
            return;
        }
        GameStatReporter.reportGroupEvent23206(myContact.f_roleId);
        ChatDistanceActivity.checkLocationPermission(activity, new ChatDistanceActivity.PermissionCallback() {
            @Override
            public void onAllowed() {
                if (!locationMessageExist) {
                    MsgInfo msg = ChatMsgHelper.findLatestShipMsg(shipInfo);
                    if (msg != null &&
                            System.currentTimeMillis() / 1000 - msg.f_createTime < 86400) {
                        ChatDistanceActivity.openDistanceChat(activity, msg, shipInfo);
                        return;
                    }
                }
                activity.showProgress("正在获取位置...");
                BaseChatPresenter.this.requestLocation(activity, new LocationHelper.LocationCallback() {
                    @Override
                    public void onSuccess(double latitude, double longitude) {
                        activity.hideProgress();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("latitude", "" + latitude);
                            object.put("longitude", "" + longitude);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EmojiLink info = new EmojiLink(8, 0, 2, object.toString());
                        List<EmojiLink> emojiInfos = new ArrayList<>();
                        emojiInfos.add(info);
                        EmojiMessage msg = BaseChatPresenter.this.buildSendMessage("", emojiInfos, 8);
                        if (msg != null) {
                            BaseChatPresenter.this.sendMessage(msg, role, shipInfo, myContact);
                        }
                    }

                    @Override
                    public void onFailure() {
                        activity.hideProgress();
                        TGTToast.showToast("定位失败，请稍后重试");
                    }
                });
            }

            @Override
            public void onDenied() {
            }
        });
    }

    /**
     * Wraps one image link in a link 7 message and passes it to saveShipEmojiMsg rather than to
     * the send helper used by sendMessage.
     */
    public void sendEmojiMessage(String emoji, Role role, RoleFriendShip shipInfo, Contact contact) {
        if (role == null || shipInfo == null || contact == null) {
            return;
        }
        EmojiLink input = ChatUtil.buildImageLink(emoji);
        List<EmojiLink> inputs = new ArrayList<>();
        inputs.add(input);
        EmojiMessage emoji_msg = buildSendMessage(null, inputs, 7);
        if (emoji_msg != null) {
            ChatMsgHelper.saveShipEmojiMsg(emoji_msg, contact, shipInfo, role);
        }
    }

    /**
     * Contact-based counterpart of sendEmojiMessage; an empty emoji string sends nothing.
     */
    public void sendEmojiByContacts(String emoji, AppContact selfAppContact, Role role, AppContact otherAppContact, Contact otherContact, int sceneType) {
        if (!TextUtils.isEmpty(emoji) && (selfAppContact != null || role != null) &&
                (otherAppContact != null || otherContact != null)) {
            EmojiLink input = ChatUtil.buildImageLink(emoji);
            List<EmojiLink> inputs = new ArrayList<>();
            inputs.add(input);
            EmojiMessage emoji_msg = buildSendMessage(null, inputs, 7);
            if (emoji_msg != null) {
                ChatMsgHelper.saveChatEmojiMsg(emoji_msg, selfAppContact, role, otherAppContact, otherContact, sceneType);
            }
        }
    }

    /**
     * Sends a type 36 message carrying a diceValue through the send path of the fragment's chat
     * scene; without a network only a toast is shown.
     */
    protected void sendDiceRoll() {
        if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance()
                .getContext())) {
            TGTToast.showToast("网络不可用，请检查网络");
        } else if (this.fragment != null) {
            List<EmojiLink> inputs = new ArrayList<>();
            Map<String, Object> item = new HashMap<>();
            item.put("diceValue", StringUtils.randomWeekDay());
            inputs.add(ChatUtil.buildEmojiInfo(13, 0, 2, item));
            EmojiMessage emoji_msg = buildSendMessage("", inputs, 13);
            if (emoji_msg != null) {
                // The contact-based branch passes the peerAppContact field in the self position
                // and the appContact field in the peer position of sendMessageByContacts.
                if ("UU_CHAT_SCENES".equals(this.fragment.getChatScene())) {
                    sendMessageByContacts(emoji_msg, getPeerAppContact(), getRole(), getAppContact(), getContact(), getSceneType());
                } else if ("OFFICAL_CHAT_SCENES".equals(this.fragment.getChatScene())) {
                    ((OfficialAccountChatPresenter) this).sendEmojiMessage(emoji_msg);
                } else {
                    sendMessage(emoji_msg, getRole(), getRoleFriendShip(), getContact());
                }
                // The event is reported after whichever send branch ran.
                GameStatReporter.reportGameEvent21434();
            }
        }
    }

    protected void openAlbum(Activity activity, Fragment fragment, boolean isMultiPick) {
        ImageUtil.startPickImage(activity, fragment, isMultiPick);
    }

    /**
     * Returns the value ImageUtil gives back for the capture request.
     */
    protected String startCaptureImage(Activity activity, Fragment fragment, boolean isMultiPick) {
        return ImageUtil.startCaptureImage(activity, fragment, isMultiPick);
    }

    /**
     * Refills the caller's list in place, passing 50 to ImageUtil, so the adapter that shares the
     * list sees the new paths once notified.
     */
    protected void loadRecentImages(Context context, List<String> recentPicPaths, RecentPicAdapter recentPicAdapter) {
        if (recentPicPaths != null && recentPicAdapter != null) {
            recentPicPaths.clear();
            recentPicPaths.addAll(ImageUtil.getRecentImagePaths(context, 50));
            recentPicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filters incoming messages on the worker thread and hands the matches to the fragment on the
     * main thread; nothing happens once the executor has been shut down.
     */
    protected void collectUnreadMessages(final List<MsgInfo> msgs) {
        if (msgs != null && this.executor != null && !this.executor.isShutdown()) {
            this.executor.submit(new Runnable() {
                public void run() {
                    final List<MsgInfo> unread = new ArrayList<>();
                    for (MsgInfo m : msgs) {
                        // Only group messages of this chat from a role other than the current one
                        // are considered, read from the presenter's contact and role fields.
                        if (BaseChatPresenter.this.isGroupMessage(m, BaseChatPresenter.this.contact) &&
                                BaseChatPresenter.this.role != null &&
                                BaseChatPresenter.this.role.f_roleId != m.f_fromRoleId) {
                            // A message qualifies when it is official and not yet read, and
                            // separately when it mentions the current role; one meeting both
                            // conditions is added once for each.
                            if (m.f_officially) {
                                if (!m.f_officiallyRead) {
                                    unread.add(m);
                                }
                            }
                            if (EmojiParser.isRoleMentioned(BaseChatPresenter.this.role.f_roleId, m.f_emojiLinks)) {
                                unread.add(m);
                            }
                        }
                    }
                    // An empty result posts nothing, so the fragment is called only with at least
                    // one message.
                    if (unread.size() > 0) {
                        BaseChatPresenter.this.mainHandler.post(new Runnable() {
                            public void run() {
                                if (BaseChatPresenter.this.fragment != null) {
                                    BaseChatPresenter.this.fragment.onUnreadMessages(unread);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * shutdown lets an already submitted scan finish; clearing the field makes later
     * collectUnreadMessages calls no-ops.
     */
    protected void shutdownExecutor() {
        if (this.executor != null) {
            this.executor.shutdown();
            this.executor = null;
        }
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public int getUnreadSecondaryCount() {
        return this.unreadSecondaryCount;
    }

    /**
     * Lets the caller reset the count, for example to 0 once messages are seen.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUnreadSecondaryCount(int unreadSecondaryCount) {
        this.unreadSecondaryCount = unreadSecondaryCount;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setRoleFriendShip(RoleFriendShip roleFriendShip) {
        this.roleFriendShip = roleFriendShip;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public Contact getContact() {
        return this.contact;
    }

    public RoleFriendShip getRoleFriendShip() {
        return this.roleFriendShip;
    }

    public Role getRole() {
        return this.role;
    }

    public void setAppContact(AppContact appContact) {
        this.appContact = appContact;
    }

    public void setPeerAppContact(AppContact peerAppContact) {
        this.peerAppContact = peerAppContact;
    }

    public AppContact getAppContact() {
        return this.appContact;
    }

    public AppFriendShip getAppFriendShip() {
        return this.appFriendShip;
    }

    public AppContact getPeerAppContact() {
        return this.peerAppContact;
    }

    public void setOfficialAccount(OfficialAccountsItem officialAccount) {
        this.officialAccount = officialAccount;
    }

    public OfficialAccountsItem getOfficialAccount() {
        return this.officialAccount;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public int getSceneType() {
        return this.sceneType;
    }

    /**
     * Moves the chat to another role: updates the friendship owner and the fragment's contact id,
     * tells the server the role is online in the group, and rebinds every item in both lists to
     * the new role id. A null role changes nothing.
     */
    protected void switchRole(Role role) {
        if (role != null) {
            this.role = role;
            if (this.roleFriendShip != null) {
                this.roleFriendShip.f_belongToRoleId = this.role.f_roleId;
            }
            if (this.fragment != null) {
                this.fragment.chatContactId = role.f_roleId;
            }
            if (this.contact != null) {
                // Sent only when a contact is set; it reads the current game's id from AccountMgr.
                SetGroupOnlineScene scene = new SetGroupOnlineScene(role.f_roleId + "", this.contact.f_roleId, 1, -1, AccountMgr.getInstance().getCurrentGameInfo().f_gameId, -1L, -1);
                SceneCenter.getInstance().send(scene);
            }
            // getMessages never returns null, so both rebinding passes always run when the
            // fragment is present, each followed by a notify for its list.
            if (this.fragment != null) {
                if (getMessages() != null) {
                    for (ChatMsgItem item : getMessages()) {
                        if (item.msgInfo != null) {
                            item.bindMsg(item.getMsgInfo(), role.f_roleId);
                        }
                    }
                    this.fragment.notifyRangeChanged(0, -1, -1);
                }
                if (getSecondaryMessages() != null) {
                    for (ChatMsgItem item : getSecondaryMessages()) {
                        if (item.msgInfo != null) {
                            item.bindMsg(item.getMsgInfo(), role.f_roleId);
                        }
                    }
                    this.fragment.notifyRangeChanged(1, -1, -1);
                }
            }
        }
    }

    /**
     * Runs only when the presenter's role differs from the account's current role. If the old role
     * belongs to this group, the current role's groups are fetched first and the chat switches to
     * it only when it is also in the group, otherwise the activity finishes; if the old role is
     * not in the group, it switches at once.
     */
    protected void verifyGroupMembership() {
        final Role currentRole = AccountMgr.getInstance().getCurrentRole();
        if (this.contact != null && this.role != null && currentRole != null && this.role.f_roleId != currentRole.f_roleId) {
            boolean inGroup = false;
            // A missing or malformed group list throws into the empty catch and leaves inGroup
            // false.
            try {
                JSONArray array = new JSONArray(this.role.f_chatGroupList);
                for (int jj = 0; jj < array.length(); jj++) {
                    JSONObject group = array.optJSONObject(jj);
                    if (group != null && group.optLong("groupId") == this.contact.f_roleId) {
                        inGroup = true;
                    }
                }
            } catch (Exception e) {
            }
            if (inGroup) {
                // refresh the current role's groups before switching to it
                ChatGroupsScene scene = new ChatGroupsScene(currentRole.f_roleId, AccountMgr.getInstance()
                        .getCurrentGameInfo()
                        .f_gameId);
                scene.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject rspJson, Object reqObj) {
                        BaseChatPresenter.this.mainHandler.post(new Runnable() {
                            public void run() {
                                if (BaseChatPresenter.this.fragment != null && BaseChatPresenter.this.fragment.getActivity() != null) {
                                    boolean roleExist = false;
                                    try {
                                        JSONArray array = new JSONArray(currentRole.f_chatGroupList);
                                        for (int ii = 0; ii < array.length(); ii++) {
                                            JSONObject group = array.optJSONObject(ii);
                                            if (group != null && group.optLong("groupId") == BaseChatPresenter.this.contact.f_roleId) {
                                                roleExist = true;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    if (roleExist) {
                                        BaseChatPresenter.this.switchRole(currentRole);
                                    } else if (BaseChatPresenter.this.fragment != null && BaseChatPresenter.this.fragment.getActivity() != null) {
                                        BaseChatPresenter.this.fragment.getActivity().finish();
                                    }
                                }
                            }
                        });
                    }
                });
                SceneCenter.getInstance().send(scene);
                return;
            }
            // Reached when the old role's list does not name this group, including when that list
            // could not be parsed.
            switchRole(currentRole);
        }
    }

    /**
     * When false, buildSendMessage refuses text messages over 100 chars.
     */
    public abstract boolean canSendLongText();

    /**
     * Receives true when a load returned fewer messages than requested or none, so no further
     * paging is needed.
     */
    public interface MessageLoadCallback {
        void onResult(boolean noMore);
    }
}
