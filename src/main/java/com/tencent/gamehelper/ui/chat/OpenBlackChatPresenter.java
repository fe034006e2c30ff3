/*
 * Presents a chat with a single message list that is fed by storage events, and forwards push
 * messages to OpenBlackChatFragment. registerEvents, called from the constructor, binds the
 * storage, contact, push and account-switch events. eventProc posts each event to mainHandler,
 * runs the add, update or remove helpers of BaseChatPresenter, and redraws area 0 only when a
 * helper reports a change. An account switch to a different role closes the hosting activity.
 * shutdownExecutor detaches the fragment and unbinds every event.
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

import java.util.Iterator;
import java.util.List;

public class OpenBlackChatPresenter extends BaseChatPresenter implements EventListener
{
    /**
     * Holds the bindings made in registerEvents; shutdownExecutor unbinds them.
     */
    private EventBinder eventDispatcher;
    
    public OpenBlackChatPresenter(BaseChatFragment baseChatFragment)
    {
        super(baseChatFragment);
        registerEvents();
    }
    
    @Override
    public void shutdownExecutor()
    {
        super.shutdownExecutor();
        // Runnables already on mainHandler check fragment for null, so they skip view work once it
        // is cleared.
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
        eventDispatcher.bind(EventId.ON_STG_MSG_ADD, this);
        eventDispatcher.bind(EventId.ON_STG_MSG_MOD, this);
        eventDispatcher.bind(EventId.ON_STG_MSG_DEL, this);
        eventDispatcher.bind(EventId.ON_STG_CONTACT_MOD, this);
        eventDispatcher.bind(EventId.ON_OPENBLACK_PUSH_MSG, this);
        eventDispatcher.bind(EventId.ON_ACCOUNT_SWITCH, this);
    }
    
    @Override
    public boolean canSendLongText()
    {
        // Long text needs a known contact with a positive f_belongToAdmin.
        return contact != null && contact.f_belongToAdmin > 0;
    }
    
    @Override
    public void eventProc(final EventId eventId, final Object data)
    {
        // Handling runs on mainHandler, so the list and the fragment are used from that handler's
        // thread.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                boolean hasChanged = false;//true表示有变动，需要刷一下ui
                switch(eventId)
                {
                    case ON_STG_MSG_ADD:
                    {
                        List<MsgInfo> msgList = (List<MsgInfo>)data;
                        if(msgList == null || msgList.size() <= 0)
                        {
                            return;
                        }
                        
                        // The whole batch goes to unread tracking before any display decision.
                        collectUnreadMessages(msgList);
    
                        // Uses the list size before adding. An empty list means foreground.
                        // Otherwise lastReadTime becomes the newest message's time, and if the
                        // fragment is not showing the latest of the size entries the chat is
                        // background unless a new message came from role.f_roleId. For example,
                        // with 20 messages shown, the view scrolled up and a batch of 3 from
                        // others, the chat is background, so the counter rises and the list does
                        // not scroll.
                        if(fragment != null)
                        {
                            int size = messages.size();
                            if(size == 0)
                            {
                                isInForeground = true;
                            }else if(size > 0){
                                MsgInfo msgInfo = messages.get(messages.size() - 1).msgInfo;
                                lastReadTime = msgInfo.f_createTime;
                                if(!fragment.isShowingLatest(0, size))
                                {
                                    isInForeground = false;
                                    Iterator<MsgInfo> iterator = msgList.iterator();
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
    
                        Iterator<MsgInfo> iterator = msgList.iterator();
                        while(iterator.hasNext())
                        {
                            MsgInfo msgInfo = iterator.next();
                            // The flag stays true once any onNewMessage call reports a change.
                            hasChanged |= onNewMessage(msgInfo, role, roleFriendShip, contact);
                        }
                        if(fragment != null && hasChanged)
                        {
                            if(!isInForeground)
                            {//不在前台时新消息++
                                fragment.increaseNewMsgCount(0);
                            }
                        }
                    }
                    break;
                    case ON_STG_MSG_MOD:
                    {
                        List<MsgInfo> msgList = (List<MsgInfo>)data;
                        if(msgList == null || msgList.size() <= 0)
                        {
                            return;
                        }
                        Iterator<MsgInfo> iterator = msgList.iterator();
                        while(iterator.hasNext())
                        {
                            MsgInfo msgInfo = iterator.next();
                            // Updates touch only the list, not the foreground state or the
                            // counter.
                            hasChanged |= updateMessage(msgInfo, roleFriendShip, contact);
                        }
                    }
                    break;
                    case ON_STG_MSG_DEL:
                    {
                        List<MsgInfo> msgList = null;
                        try
                        {
                            // A non-List payload is caught and leaves msgList null, which ends the
                            // event.
                            msgList = (List<MsgInfo>)data;
                        }catch(Exception ex){}
                        
                        if(msgList == null || msgList.size() == 0)
                        {
                            return;
                        }
                        Iterator<MsgInfo> iterator = msgList.iterator();
                        while(iterator.hasNext())
                        {
                            MsgInfo msgInfo = iterator.next();
                            hasChanged |= removeMessage(msgInfo);
                        }
                    }
                    break;
                    case ON_STG_CONTACT_MOD:
                    {
                        if(contact != null)
                        {
                            // Reloads the contact by f_roleId and keeps the old one when the
                            // lookup returns null.
                            Contact modified = ContactManager.getInstance().getContact(contact.f_roleId);
                            if(modified != null)
                            {
                                contact = modified;
                            }
                        }
                    }
                    break;
                    case ON_OPENBLACK_PUSH_MSG:
                    {
                        // The push is forwarded only when the fragment is an OpenBlackChatFragment
                        // and the payload is a MsgInfo. No list flag is set, so this case does not
                        // redraw.
                        if(fragment != null && fragment instanceof OpenBlackChatFragment && data instanceof MsgInfo)
                        {
                            ((OpenBlackChatFragment)fragment).handlePushMsg((MsgInfo)data);
                        }
                    }
                    break;
                    case ON_ACCOUNT_SWITCH://切换账号
                    {
                        // The activity is finished only when both roles are known and their ids
                        // differ; switching to the same role keeps the chat open.
                        Role currentRole = AccountMgr.getInstance().getCurrentRole();
                        if(fragment != null && fragment.getActivity() != null && role != null && currentRole != null && role.f_roleId != currentRole.f_roleId)
                        {
                            fragment.getActivity().finish();
                        }
                    }
                    break;
                }
    
    
                // Additions scroll to index messages.size() - 1, counted after the add, when the
                // view is not scrolled up and the chat is in foreground. All other changes pass -1
                // and keep the position.
                if(hasChanged)
                {
                    addTimeSeparators();
                    if(fragment != null)
                    {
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
            }
        });
    }
}
