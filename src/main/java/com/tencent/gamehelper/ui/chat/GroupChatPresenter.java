/*
 * Presents a group chat whose messages are split into a main list and a secondary list by
 * f_hostType: 0 goes to the secondary list and every other value to the main one. The constructor
 * binds storage, contact, chat-move and account-switch events to this presenter. eventProc posts
 * each event to mainHandler, where each batch is sorted into the two areas and passed to the
 * BaseChatPresenter add, update and remove helpers. Only a list that a helper reports as changed
 * is redrawn, through fragment.notifyRangeChanged with area 0 for main and 1 for secondary.
 * shutdownExecutor detaches the fragment and unbinds every event.
 */
package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.ContactStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupChatPresenter extends BaseChatPresenter implements EventListener
{
    /**
     * Holds the bindings made in registerEvents; shutdownExecutor unbinds them all.
     */
    private EventBinder eventDispatcher;
    
    public GroupChatPresenter(BaseChatFragment baseChatFragment)
    {
        super(baseChatFragment);
        registerEvents();
    }
    
    @Override
    public void shutdownExecutor()
    {
        super.shutdownExecutor();
        // Runnables already posted to mainHandler may still run after this point. They check
        // fragment for null before touching the view.
        if(fragment != null)
        {
            fragment = null;
        }
        if(eventDispatcher != null)
        {
            eventDispatcher.unbindAll();
        }
    }
    
    private void registerEvents()
    {
        eventDispatcher = new EventBinder();
        // The three storage message events drive the lists. The contact event refreshes contact,
        // the chat-move event updates its host type, and account switch calls
        // verifyGroupMembership.
        eventDispatcher.bind(EventId.ON_STG_MSG_ADD, this);
        eventDispatcher.bind(EventId.ON_STG_MSG_MOD, this);
        eventDispatcher.bind(EventId.ON_STG_MSG_DEL, this);
        eventDispatcher.bind(EventId.ON_STG_CONTACT_MOD, this);
        eventDispatcher.bind(EventId.ON_LIVETEXT_CHAT_MOVE, this);
        eventDispatcher.bind(EventId.ON_ACCOUNT_SWITCH, this);
    }
    
    @Override
    public boolean canSendLongText()
    {
        // Long text is allowed only for a known contact whose f_belongToAdmin is positive; a null
        // contact yields false.
        return contact != null && contact.f_belongToAdmin > 0;
    }
    
    @Override
    public void eventProc(final EventId eventId, final Object data)
    {
        // The work runs on mainHandler, so the message lists and the fragment are used from that
        // handler's thread rather than from the thread that fired the event.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Both flags collect helper results with |=, so a single changed message is enough
                // to redraw its area.
                boolean hasMainMsgChanged = false;//true表示有变动，需要刷一下ui
                boolean hasSecondaryMsgChanged = false;
                switch(eventId)
                {
                    case ON_STG_MSG_ADD:
                    {
                        List<MsgInfo> msgList = (List<MsgInfo>)data;
                        // A null or empty batch returns before any flag is set, so nothing is
                        // redrawn.
                        if(msgList == null || msgList.size() <= 0)
                        {
                            return;
                        }
    
                        // Unread tracking sees the whole batch, from both areas, before it is
                        // split.
                        collectUnreadMessages(msgList);
                        
                        List<MsgInfo> mainMsgList = new ArrayList<>();//消息列表在主区则存这里
                        List<MsgInfo> secondaryMsgList = new ArrayList<>();//消息列表在附属区则存这里
                        
                        for(MsgInfo msgInfo : msgList)
                        {
                            // For example, a batch with host types 0, 2 and 1 yields one secondary
                            // message and two main messages.
                            if(msgInfo.f_hostType == 0)
                            {
                                secondaryMsgList.add(msgInfo);
                            }else{
                                mainMsgList.add(msgInfo);
                            }
                        }
    
                        // The foreground decision uses the list size before the new messages are
                        // added. An empty list counts as foreground. Otherwise lastReadTime
                        // becomes the newest shown message's time. If the fragment is not showing
                        // the latest of the size entries, the area counts as background unless a
                        // new main message came from this user's role.
                        if(fragment != null)
                        {
                            int size = messages.size();
                            if(size == 0)
                            {
                                isInForeground = true;
                            }else if(size > 0){
                                MsgInfo msgInfo = messages.get(messages.size() - 1).msgInfo;
                                lastReadTime = msgInfo.f_createTime;
                                // For example, with 10 messages shown and the view away from the
                                // end, two incoming messages from others leave isInForeground
                                // false. A batch that holds one message from role.f_roleId sets it
                                // true, so the view follows the user's own post.
                                if(!fragment.isShowingLatest(0, size))
                                {
                                    isInForeground = false;
                                    Iterator<MsgInfo> iterator = mainMsgList.iterator();
                                    while(iterator.hasNext())
                                    {
                                        MsgInfo msg = iterator.next();
                                        if(msg.f_fromRoleId == role.f_roleId)
                                        {
                                            isInForeground = true;
                                            break;
                                        }
                                    }
                                }else{
                                    isInForeground = true;
                                }
                            }
                        }
    
                        Iterator<MsgInfo> msgInfoIterator = mainMsgList.iterator();
                        while(msgInfoIterator.hasNext())
                        {
                            MsgInfo msgInfo = msgInfoIterator.next();
                            // Each onNewMessage call reports whether the main list changed.
                            // Results of false, true, false still leave the flag true.
                            hasMainMsgChanged |= onNewMessage(msgInfo, role, roleFriendShip, contact);
                        }
                        
                        if(fragment != null && hasMainMsgChanged)
                        {
                            // increaseNewMsgCount is called once per changed batch, not once per
                            // message.
                            if(!isInForeground)
                            {//不在前台时新消息++
                                fragment.increaseNewMsgCount(0);
                            }
                        }
    
                        // The secondary area repeats the same decision with secondaryMessages,
                        // secondaryLastReadTime and isSecondaryInForeground, checking only the
                        // messages sorted into the secondary list.
                        if(fragment != null)
                        {
                            int size = secondaryMessages.size();
                            if(size == 0)
                            {
                                isSecondaryInForeground = true;
                            }else if(size > 0){
                                MsgInfo msgInfo = secondaryMessages.get(secondaryMessages.size() - 1).msgInfo;
                                secondaryLastReadTime = msgInfo.f_createTime;
                                if(!fragment.isShowingLatest(1, size))
                                {
                                    isSecondaryInForeground = false;
                                    Iterator<MsgInfo> iterator = secondaryMsgList.iterator();
                                    while(iterator.hasNext())
                                    {
                                        MsgInfo msg = iterator.next();
                                        if(msg.f_fromRoleId == role.f_roleId)
                                        {
                                            isSecondaryInForeground = true;
                                            break;
                                        }
                                    }
                                }else{
                                    isSecondaryInForeground = true;
                                }
                            }
                        }
                        msgInfoIterator = secondaryMsgList.iterator();
                        while(msgInfoIterator.hasNext())
                        {
                            MsgInfo msgInfo = msgInfoIterator.next();
                            hasSecondaryMsgChanged |= onNewSecondaryMessage(msgInfo, role, roleFriendShip, contact);
                        }
                        if(fragment != null && hasSecondaryMsgChanged)
                        {
                            if(!isSecondaryInForeground)
                            {//不在前台时新消息++
                                // Area index 1 selects the secondary list's new-message counter.
                                fragment.increaseNewMsgCount(1);
                            }
                        }
                    }
                    break;
                    case ON_STG_MSG_MOD:
                    {
                        // Modified messages are sorted into the same two areas and passed to the
                        // update helpers. Foreground state and counters are left alone.
                        List<MsgInfo> msgList = (List<MsgInfo>)data;
                        if(msgList == null || msgList.size() <= 0)
                        {
                            return;
                        }
                        
                        List<MsgInfo> mainMsgList = new ArrayList<>();//消息列表在主区的存这里
                        List<MsgInfo> secondaryMsgList = new ArrayList<>();//消息列表在附属区的存这里
    
                        for(MsgInfo msgInfo : msgList)
                        {
                            if(msgInfo.f_hostType == 0)
                            {
                                secondaryMsgList.add(msgInfo);
                            }else{
                                mainMsgList.add(msgInfo);
                            }
                        }
                        
                        Iterator<MsgInfo> msgInfoIterator = mainMsgList.iterator();
                        while(msgInfoIterator.hasNext())
                        {
                            MsgInfo msgInfo = msgInfoIterator.next();
                            hasMainMsgChanged |= updateMessage(msgInfo, roleFriendShip, contact);
                        }
    
                        msgInfoIterator = secondaryMsgList.iterator();
                        while(msgInfoIterator.hasNext())
                        {
                            MsgInfo msgInfo = msgInfoIterator.next();
                            hasSecondaryMsgChanged |= updateSecondaryMessage(msgInfo, roleFriendShip, contact);
                        }
                    }
                    break;
                    case ON_STG_MSG_DEL:
                    {
                        List<MsgInfo> msgList = null;
                        // Unlike the add and modify cases, a payload that is not a List is caught
                        // here and leaves msgList null, so the event is ignored.
                        try
                        {
                            msgList = (List<MsgInfo>)data;
                        }catch(Exception ex){}
                        
                        if(msgList == null || msgList.size() == 0)
                        {
                            return;
                        }
                        
                        List<MsgInfo> mainMsgList = new ArrayList<>();//消息列表在主区的存这里
                        List<MsgInfo> secondaryMsgList = new ArrayList<>();//消息列表在附属区的存这里
    
                        for(MsgInfo msgInfo : msgList)
                        {
                            if(msgInfo.f_hostType == 0)
                            {
                                secondaryMsgList.add(msgInfo);
                            }else{
                                mainMsgList.add(msgInfo);
                            }
                        }
                        
                        Iterator<MsgInfo> msgInfoIterator = mainMsgList.iterator();
                        while(msgInfoIterator.hasNext())
                        {
                            MsgInfo msgInfo = msgInfoIterator.next();
                            hasMainMsgChanged |= removeMessage(msgInfo);
                        }
    
                        msgInfoIterator = secondaryMsgList.iterator();
                        while(msgInfoIterator.hasNext())
                        {
                            MsgInfo msgInfo = msgInfoIterator.next();
                            hasSecondaryMsgChanged |= removeSecondaryMessage(msgInfo);
                        }
                    }
                    break;
                    case ON_STG_CONTACT_MOD:
                    {
                        if(contact != null)
                        {
                            // The contact is reloaded by its f_roleId; when the manager returns
                            // null the current object is kept.
                            Contact modified = ContactManager.getInstance().getContact(contact.f_roleId);
                            if(modified != null)
                            {
                                contact = modified;
                            }
                        }
                    }
                    break;
                    case ON_LIVETEXT_CHAT_MOVE:
                    {
                        // Only a MsgInfo payload is handled, and only when both contact and
                        // friendship are known.
                        if(contact == null || roleFriendShip == null || data == null || !(data instanceof MsgInfo))
                        {
                            return;
                        }
                        MsgInfo msgInfo = (MsgInfo)data;
                        // The moved message belongs to this chat when its group id equals the
                        // friendship's f_roleId and its recipient equals f_belongToRoleId. In that
                        // case its host type is copied to the contact and persisted. No list flag
                        // is set, so nothing is redrawn here.
                        if(msgInfo.f_groupId == roleFriendShip.f_roleId && msgInfo.f_toRoleId == roleFriendShip.f_belongToRoleId)
                        {
                            contact.f_hostType = msgInfo.f_hostType;
                            ContactStorage.getInstance().addOrUpdate(contact);
                        }
                    }
                    break;
                    case ON_ACCOUNT_SWITCH://切换账号
                    {
                        verifyGroupMembership();
                    }
                    break;
                }
    
    
                // Time separators are rebuilt only when the main list changed; the secondary
                // branch below does not call addTimeSeparators.
                if(hasMainMsgChanged)
                {
                    addTimeSeparators();
                    if(fragment != null)
                    {
                        // Only additions may scroll. Index messages.size() - 1, measured after the
                        // new messages were added, scrolls to the newest entry, while -1 keeps the
                        // position. Updates and removals always pass -1.
                        if(eventId == EventId.ON_STG_MSG_ADD)
                        {//新消息
                            if(!fragment.isScrolledUp(0) && isInForeground)
                            {//在底部并处于前台
                                fragment.notifyRangeChanged(0, messages.size() - 1, 0);//滚到底部
                            }else{
                                fragment.notifyRangeChanged(0, -1, 0);//不滚动
                            }
                        }else{
                            fragment.notifyRangeChanged(0, -1, 0);
                        }
                    }
                }
                if(hasSecondaryMsgChanged)
                {
                    if(fragment != null)
                    {
                        // The same scrolling rule applies to area 1, using isSecondaryInForeground
                        // and secondaryMessages.size() - 1.
                        if(eventId == EventId.ON_STG_MSG_ADD)
                        {//新消息
                            if(!fragment.isScrolledUp(1) && isSecondaryInForeground)
                            {//在底部并处于前台
                                fragment.notifyRangeChanged(1, secondaryMessages.size() - 1, 0);//滚到底部
                            }else{
                                fragment.notifyRangeChanged(1, -1, 0);//不滚动
                            }
                        }else{
                            fragment.notifyRangeChanged(1, -1, 0);
                        }
                    }
                }
            }
        });
    }
}
