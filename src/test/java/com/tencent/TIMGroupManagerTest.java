package com.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Groups: creation, members and their results, search, join requests and system notices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TIMGroupManagerTest {
    private final TIMGroupManager gm = TIMGroupManager.getInstance();

    private String create(String type, String name, List<String> members) {
        ImResult<String> id = new ImResult<String>();
        gm.createGroup(type, members, name, id);
        return id.value();
    }

    @Test
    public void createInviteAndPageMembers() {
        for (String u : new String[] {"gr-b", "gr-c", "gr-d"}) {
            ImResult.login(u);
        }
        ImResult.login("gr-a");
        String id = create("Private", "raid team", Arrays.asList("gr-b"));

        ImResult<List<TIMGroupMemberResult>> invited = new ImResult<List<TIMGroupMemberResult>>();
        gm.inviteGroupMember(id, Arrays.asList("gr-b", "gr-c", "gr-ghost"), invited);
        List<TIMGroupMemberResult> results = invited.value();
        assertEquals(2, results.get(0).getResult());
        assertEquals(1, results.get(1).getResult());
        assertEquals(0, results.get(2).getResult());

        ImResult<TIMGroupMemberSuccV2> first = new ImResult<TIMGroupMemberSuccV2>();
        gm.getGroupMembersV2(id, 0, 2, first);
        assertEquals(2, first.value().getMemberInfoList().size());
        assertEquals(400, first.value().getMemberInfoList().get(0).getRole());
        ImResult<TIMGroupMemberSuccV2> second = new ImResult<TIMGroupMemberSuccV2>();
        gm.getGroupMembersV2(id, first.value().getNextSeq(), 2, second);
        assertEquals("gr-c", second.value().getMemberInfoList().get(0).getUser());
        assertEquals(0, second.value().getNextSeq());

        ImResult.login("gr-c");
        ImResult<List<TIMGroupBaseInfo>> mine = new ImResult<List<TIMGroupBaseInfo>>();
        gm.getGroupList(mine);
        assertEquals("raid team", mine.value().get(0).getGroupName());
        ImResult<List<TIMMessage>> notices = new ImResult<List<TIMMessage>>();
        TIMManager.getInstance().getConversation(TIMConversationType.System, "").getMessage(5, null, notices);
        TIMGroupSystemElem notice = (TIMGroupSystemElem) notices.value().get(0).getElement(0);
        assertEquals(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE, notice.getSubtype());

        ImResult<List<TIMGroupMemberResult>> kick = new ImResult<List<TIMGroupMemberResult>>();
        gm.deleteGroupMember(id, Arrays.asList("gr-b"), kick);
        assertEquals(10004, kick.get().code);
    }

    @Test
    public void joinRequestToPublicGroupIsAnsweredFromTheSystemNotice() {
        ImResult.login("gr-joe");
        ImResult.login("gr-kim");
        String id = create("Public", "open lobby", null);

        ImResult.login("gr-joe");
        ImResult<TIMGroupSearchSucc> found = new ImResult<TIMGroupSearchSucc>();
        gm.searchGroup("open lobby", found);
        assertEquals(id, found.value().getInfoList().get(0).getGroupId());
        ImResult<Object> applied = new ImResult<Object>();
        gm.applyJoinGroup(id, "let me in", applied);
        assertTrue(applied.get().succeeded);

        ImResult.login("gr-kim");
        ImResult<TIMGroupPendencyListGetSucc> pend = new ImResult<TIMGroupPendencyListGetSucc>();
        gm.getGroupPendencyList(pend);
        assertEquals("let me in", pend.value().getPendencies().get(0).getRequestMsg());
        ImResult<List<TIMMessage>> notices = new ImResult<List<TIMMessage>>();
        TIMManager.getInstance().getConversation(TIMConversationType.System, "").getMessage(1, null, notices);
        TIMGroupSystemElem request = (TIMGroupSystemElem) notices.value().get(0).getElement(0);
        assertEquals(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_ADD_GROUP_REQUEST_TYPE, request.getSubtype());
        assertEquals("gr-joe", request.getOpUser());
        ImResult<Object> accepted = new ImResult<Object>();
        request.accept("welcome", accepted);
        assertTrue(accepted.get().succeeded);
        ImResult<Object> twice = new ImResult<Object>();
        pend.value().getPendencies().get(0).refuse("no", twice);
        assertEquals(6017, twice.get().code);

        ImResult<List<TIMGroupDetailInfo>> details = new ImResult<List<TIMGroupDetailInfo>>();
        gm.getGroupDetailInfo(Arrays.asList(id), details);
        assertEquals(2, details.value().get(0).getMemberNum());

        ImResult<TIMMessage> said = new ImResult<TIMMessage>();
        TIMMessage msg = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("gl hf");
        msg.addElement(text);
        TIMManager.getInstance().getConversation(TIMConversationType.Group, id).sendMessage(msg, said);
        said.value();
        ImResult.login("gr-joe");
        assertEquals(1, TIMManager.getInstance().getConversation(TIMConversationType.Group, id).getUnreadMessageNum());
    }

    @Test
    public void joiningAndQuittingWrongGroupsFails() {
        ImResult.login("gr-lea");
        String id = create("ChatRoom", "room", null);
        ImResult<Object> ownerQuits = new ImResult<Object>();
        gm.quitGroup(id, ownerQuits);
        assertEquals(10009, ownerQuits.get().code);
        ImResult<Object> joinAgain = new ImResult<Object>();
        gm.applyJoinGroup(id, "", joinAgain);
        assertEquals(10013, joinAgain.get().code);
        ImResult<Object> unknown = new ImResult<Object>();
        gm.applyJoinGroup("@TGS#none", "", unknown);
        assertEquals(10010, unknown.get().code);
        ImResult<String> noName = new ImResult<String>();
        gm.createGroup("Public", null, "", noName);
        assertEquals(6017, noName.get().code);

        ImResult.login("gr-max");
        ImResult<Object> joined = new ImResult<Object>();
        gm.applyJoinGroup(id, "", joined);
        assertTrue(joined.get().succeeded);
        ImResult<Object> quit = new ImResult<Object>();
        gm.quitGroup(id, quit);
        assertTrue(quit.get().succeeded);
        ImResult<Object> notMember = new ImResult<Object>();
        gm.quitGroup(id, notMember);
        assertEquals(10007, notMember.get().code);
    }
}
