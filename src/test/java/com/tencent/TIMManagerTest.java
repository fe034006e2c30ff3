package com.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sign-in and sign-out, conversations with their history and unread counts, and user status. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TIMManagerTest {

    private static TIMMessage text(String s) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s);
        msg.addElement(elem);
        return msg;
    }

    @Test
    public void signInAndOut() {
        ImResult.login("mgr-ann");
        assertEquals("mgr-ann", TIMManager.getInstance().getLoginUser());

        ImResult<Object> out = new ImResult<Object>();
        TIMManager.getInstance().logout(out);
        assertTrue(out.get().succeeded);
        assertEquals("", TIMManager.getInstance().getLoginUser());

        ImResult<Object> again = new ImResult<Object>();
        TIMManager.getInstance().logout(again);
        assertEquals(6014, again.get().code);

        ImResult<Object> noSig = new ImResult<Object>();
        TIMManager.getInstance().login("mgr-ann", "", noSig);
        assertEquals(70001, noSig.get().code);
    }

    @Test
    public void messagesArriveInConversationWithUnreadCountAndHistory() {
        ImResult.login("mgr-carl");
        ImResult.login("mgr-bob");
        TIMConversation toCarl = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "mgr-carl");
        for (String s : new String[] {"one", "two", "three"}) {
            ImResult<TIMMessage> sent = new ImResult<TIMMessage>();
            toCarl.sendMessage(text(s), sent);
            assertEquals(TIMMessageStatus.SendSucc, sent.value().status());
        }

        ImResult.login("mgr-carl");
        List<TIMConversation> convs = TIMManager.getInstance().getConversionList();
        assertEquals(1, convs.size());
        TIMConversation fromBob = convs.get(0);
        assertEquals(TIMConversationType.C2C, fromBob.getType());
        assertEquals("mgr-bob", fromBob.getPeer());
        assertEquals(3, fromBob.getUnreadMessageNum());

        ImResult<List<TIMMessage>> latest = new ImResult<List<TIMMessage>>();
        fromBob.getMessage(2, null, latest);
        List<TIMMessage> page = latest.value();
        assertEquals(2, page.size());
        assertEquals("three", ((TIMTextElem) page.get(0).getElement(0)).getText());
        assertEquals("mgr-bob", page.get(0).getSender());
        assertFalse(page.get(0).isSelf());
        assertEquals("mgr-bob", page.get(0).getConversation().getPeer());

        ImResult<List<TIMMessage>> older = new ImResult<List<TIMMessage>>();
        fromBob.getLocalMessage(10, page.get(1), older);
        assertEquals(1, older.value().size());
        assertEquals("one", ((TIMTextElem) older.value().get(0).getElement(0)).getText());

        fromBob.setReadMessage();
        assertEquals(0, fromBob.getUnreadMessageNum());
    }

    @Test
    public void sendingToNoOneOrWithoutElementsFails() {
        ImResult.login("mgr-dora");
        TIMConversation nobody = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "mgr-nobody");
        ImResult<TIMMessage> unknown = new ImResult<TIMMessage>();
        nobody.sendMessage(text("hi"), unknown);
        assertEquals(20003, unknown.get().code);

        TIMConversation self = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "mgr-dora");
        ImResult<TIMMessage> empty = new ImResult<TIMMessage>();
        TIMMessage msg = new TIMMessage();
        assertEquals(1, msg.addElement(new TIMElem()));
        self.sendMessage(msg, empty);
        assertEquals(6017, empty.get().code);
        assertEquals(TIMMessageStatus.SendFail, msg.status());
    }

    @Test
    public void newMessageListenerHearsMessagesForTheSignedInUser() {
        ImResult.login("mgr-eve");
        final List<TIMMessage> heard = new ArrayList<TIMMessage>();
        TIMMessageListener listener = new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> msgs) {
                heard.addAll(msgs);
                return false;
            }
        };
        TIMManager.getInstance().addMessageListener(listener);
        TIMConversation self = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "mgr-eve");
        self.sendMessage(text("note to self"), new ImResult<TIMMessage>());
        new ImResult<Object>().get();
        TIMManager.getInstance().removeMessageListener(listener);
        assertEquals(1, heard.size());
        assertEquals("note to self", ((TIMTextElem) heard.get(0).getElement(0)).getText());
    }

    @Test
    public void messageToSelfIsKeptOnceAndNotUnread() {
        ImResult.login("mgr-jo");
        TIMConversation self = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "mgr-jo");
        self.sendMessage(text("memo"), new ImResult<TIMMessage>());
        ImResult<List<TIMMessage>> history = new ImResult<List<TIMMessage>>();
        self.getMessage(10, null, history);
        assertEquals(1, history.value().size());
        assertEquals(0, self.getUnreadMessageNum());
    }

    @Test
    public void oneMessageToSeveralUsersNamesThoseItFailedFor() {
        ImResult.login("mgr-gus");
        ImResult.login("mgr-fay");
        final List<String> failed = new ArrayList<String>();
        TIMManager.getInstance().sendMessageToMultiUsers(Arrays.asList("mgr-gus", "mgr-ghost"), text("hello all"),
                new TIMSendMsgToMultiUserCallback() {
                    @Override
                    public void onError(int code, String desc, List<String> failedUsers) {
                        failed.addAll(failedUsers);
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
        new ImResult<Object>().get();
        assertEquals(Arrays.asList("mgr-ghost"), failed);
        assertTrue(TIMManager.getInstance().getConversationCount() >= 1);
    }

    @Test
    public void userDefinedStatusIsSeenByOthers() {
        ImResult.login("mgr-hal");
        ImResult<Object> set = new ImResult<Object>();
        TIMManager.getInstance().setUserDefinedStatus("in a match", set);
        assertTrue(set.get().succeeded);

        ImResult.login("mgr-ivy");
        ImResult<List<TIMUserDefinedStatus>> got = new ImResult<List<TIMUserDefinedStatus>>();
        TIMManager.getInstance().getUserStatus(Arrays.asList("mgr-hal", "mgr-unknown"), got);
        List<TIMUserDefinedStatus> statuses = got.value();
        assertEquals(1, statuses.size());
        assertEquals("in a match", statuses.get(0).getStatus());
        assertFalse(statuses.get(0).isOnline());
    }
}
