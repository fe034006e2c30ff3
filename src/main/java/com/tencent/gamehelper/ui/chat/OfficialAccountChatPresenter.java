/*
 * Presents a chat with an official account as a single message list. The constructor takes
 * peerAppContact from AppContactManager.getMySelfContact and binds the three storage message
 * events plus the official-account change event. eventProc posts each event to mainHandler and
 * feeds added, modified or removed messages to the BaseChatPresenter helpers. It redraws area 0
 * through notifyRangeChanged only when a helper reports a change. The send methods pass emoji
 * content to ChatMsgHelper together with officialAccount and peerAppContact.
 */
package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.OfficialAccountManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OfficialAccountChatPresenter extends BaseChatPresenter implements EventListener
{
    /**
     * Holds the bindings made in the constructor; shutdownExecutor unbinds them.
     */
    private EventBinder eventDispatcher;
    
    public OfficialAccountChatPresenter(BaseChatFragment baseChatFragment)
    {
        super(baseChatFragment);
        // peerAppContact is taken from getMySelfContact. The foreground check later compares each
        // incoming sender with its f_userId.
        this.peerAppContact = AppContactManager.getInstance().getMySelfContact();
        eventDispatcher = new EventBinder();
        eventDispatcher.bind(EventId.ON_STG_MSG_ADD, this);
        eventDispatcher.bind(EventId.ON_STG_MSG_MOD, this);
        eventDispatcher.bind(EventId.ON_STG_MSG_DEL, this);
        eventDispatcher.bind(EventId.ON_STG_OFFICIAL_MOD, this);
    }
    
    @Override
    public void shutdownExecutor()
    {
        super.shutdownExecutor();
        // Each posted runnable checks fragment first, so nulling it keeps runs after shutdown away
        // from the view.
        if(fragment != null)
        {
            fragment = null;
        }
        if(eventDispatcher != null)
        {
            eventDispatcher.unbindAll();
        }
    }
    
    public void sendEmojiMessage(EmojiMessage emojiMessage)
    {
        // Nothing is sent unless both the contact and the official account are known.
        if(peerAppContact != null && officialAccount != null)
        {
            ChatMsgHelper.sendOfficialEmojiMsg(emojiMessage, officialAccount, peerAppContact);
        }
    }
    
    /**
     * Wraps one emoji text as a single image link and builds a message with buildSendMessage from
     * null, that list and type 7. It saves the message through saveOfficialEmojiMsg rather than
     * sending it, and a null built message or null contact skips the save.
     */
    public void sendEmoji(String emojiText)
    {
        EmojiLink emoji = ChatUtil.buildImageLink(emojiText);
        List<EmojiLink> emojis = new ArrayList<>();
        emojis.add(emoji);
        EmojiMessage message = buildSendMessage(null, emojis, 7);
        if(message != null && peerAppContact != null)
        {
            ChatMsgHelper.saveOfficialEmojiMsg(message, officialAccount, peerAppContact);
        }
    }
    
    @Override
    public boolean canSendLongText()
    {
        // Long text is never allowed in this chat.
        return false;
    }
    
    @Override
    public void eventProc(final EventId eventId, final Object data)
    {
        // The event is handled on mainHandler, so the list and the fragment are used from that
        // handler's thread.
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
                        // A null or empty batch returns early and nothing is redrawn.
                        if(msgList == null || msgList.size() <= 0)
                        {
                            return;
                        }
                        
                        // The foreground decision uses the list size before adding. An empty list
                        // is foreground. Otherwise lastReadTime takes the newest message's time,
                        // and when the fragment is not showing the latest entries the chat stays
                        // foreground only if a new message's f_fromRoleId equals
                        // peerAppContact.f_userId.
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
                                        if(peerAppContact != null && msg.f_fromRoleId == peerAppContact.f_userId)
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

                        Iterator iterator = msgList.iterator();
                        while(iterator.hasNext())
                        {
                            MsgInfo msgInfo = (MsgInfo)iterator.next();
                            // The flag stays true once any onNewOfficialMessage call reports a
                            // change; results of false, true, false still give true.
                            hasChanged |= onNewOfficialMessage(msgInfo, peerAppContact, officialAccount);
                        }
                        
                        if(fragment != null && hasChanged)
                        {
                            // The unread counter rises once per changed batch while the view is
                            // away from the latest messages.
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
                        Iterator iterator = msgList.iterator();
                        while(iterator.hasNext())
                        {
                            MsgInfo msgInfo = (MsgInfo)iterator.next();
                            // Modifications change only the list; the foreground state and the
                            // counter are untouched.
                            hasChanged |= updateOfficialMessage(msgInfo, officialAccount);
                        }
                    }
                    break;
                    case ON_STG_MSG_DEL:
                    {
                        List<MsgInfo> msgList = null;
                        try
                        {
                            // A payload that is not a List is caught and leaves msgList null, so
                            // the event is ignored.
                            msgList = (List<MsgInfo>)data;
                        }catch(Exception ex){}
                        
                        if(msgList == null || msgList.size() == 0)
                        {
                            return;
                        }
                        Iterator iterator = msgList.iterator();
                        while(iterator.hasNext())
                        {
                            MsgInfo msgInfo = (MsgInfo)iterator.next();
                            hasChanged |= removeMessage(msgInfo);
                        }
                    }
                    break;
                    case ON_STG_OFFICIAL_MOD:
                    {
                        // The cached account is replaced by the manager's copy when one exists.
                        // This case sets no flag, so it does not redraw.
                        if(officialAccount != null)
                        {
                            OfficialAccountsItem modified = OfficialAccountManager.getInstance().getOfficialAccountById(officialAccount.f_accountId);
                            if(modified != null)
                            {
                                officialAccount = modified;
                            }
                        }
                    }
                    default:
                    break;
                }
                
                // Separators are rebuilt before notifying. For an addition with the view at the
                // bottom and in foreground, index messages.size() - 1, taken after the add,
                // scrolls to the newest entry; every other case passes -1 and keeps the position.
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
