package com.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Friends: requests and their answers, the friend list, groups, black list, profiles and search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TIMFriendshipManagerTest {
    private final TIMFriendshipManager fm = TIMFriendshipManager.getInstance();

    private List<TIMFriendResult> add(String id) {
        TIMAddFriendRequest req = new TIMAddFriendRequest();
        req.setIdentifier(id);
        req.setAddWording("let's play");
        ImResult<List<TIMFriendResult>> r = new ImResult<List<TIMFriendResult>>();
        fm.addFriend(Collections.singletonList(req), r);
        return r.value();
    }

    /** Makes a and b friends through a request that b accepts. */
    private void befriend(String a, String b) {
        ImResult.login(b);
        ImResult.login(a);
        assertEquals(TIMFriendStatus.TIM_ADD_FRIEND_STATUS_PENDING, add(b).get(0).getStatus());
        ImResult.login(b);
        ImResult<TIMFriendResult> ok = new ImResult<TIMFriendResult>();
        fm.acceptFriend(a, "", ok);
        assertEquals(TIMFriendStatus.TIM_FRIEND_STATUS_SUCC, ok.value().getStatus());
    }

    @Test
    public void requestPendsUntilAcceptedThenBothAreFriends() {
        ImResult.login("fr-bea");
        ImResult.login("fr-al");
        add("fr-bea");
        ImResult<TIMGetFriendPendencyListSucc> out = new ImResult<TIMGetFriendPendencyListSucc>();
        fm.getPendencyList(TIMPendencyType.TIM_PENDENCY_SEND_OUT, out);
        assertEquals("fr-bea", out.value().getItems().get(0).getIdentifier());

        ImResult.login("fr-bea");
        ImResult<TIMGetFriendFutureListSucc> future = new ImResult<TIMGetFriendFutureListSucc>();
        fm.getFutureFriends(future);
        assertEquals("fr-al", future.value().getItems().get(0).getIdentifier());
        ImResult<TIMGetFriendPendencyListSucc> in = new ImResult<TIMGetFriendPendencyListSucc>();
        fm.getPendencyList(TIMPendencyType.TIM_PENDENCY_COME_IN, in);
        TIMFriendPendencyItem item = in.value().getItems().get(0);
        assertEquals("let's play", item.getAddWording());
        ImResult<TIMFriendResult> accepted = new ImResult<TIMFriendResult>();
        fm.acceptFriend("fr-al", "Al", accepted);
        accepted.value();

        ImResult<TIMGetFriendListV2Succ> list = new ImResult<TIMGetFriendListV2Succ>();
        fm.getFriendListV2(list);
        TIMUserProfile al = list.value().getFriends().get(0);
        assertEquals("fr-al", al.getIdentifier());
        assertEquals("Al", al.getRemark());

        ImResult<List<TIMFriendCheckResult>> check = new ImResult<List<TIMFriendCheckResult>>();
        fm.checkFriends(Arrays.asList("fr-al"), check);
        assertEquals(3, check.value().get(0).getResultType());

        ImResult<TIMFriendResult> again = new ImResult<TIMFriendResult>();
        fm.acceptFriend("fr-al", "", again);
        assertEquals(TIMFriendStatus.TIM_RESPONSE_FRIEND_STATUS_NO_REQ, again.value().getStatus());
    }

    @Test
    public void allowTypeDecidesHowARequestEnds() {
        ImResult.login("fr-cy");
        ImResult<Object> open = new ImResult<Object>();
        fm.setAllowType(TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY, open);
        assertTrue(open.get().succeeded);
        ImResult.login("fr-di");
        ImResult<Object> closed = new ImResult<Object>();
        fm.setAllowType(TIMFriendAllowType.TIM_FRIEND_DENY_ANY, closed);
        closed.get();
        ImResult.login("fr-ed");
        assertEquals(TIMFriendStatus.TIM_FRIEND_STATUS_SUCC, add("fr-cy").get(0).getStatus());
        assertEquals(TIMFriendStatus.TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND, add("fr-cy").get(0).getStatus());
        assertEquals(TIMFriendStatus.TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD, add("fr-di").get(0).getStatus());
        assertEquals(TIMFriendStatus.TIM_ADD_FRIEND_STATUS_NO_USER, add("fr-nobody").get(0).getStatus());

        ImResult<List<TIMFriendResult>> del = new ImResult<List<TIMFriendResult>>();
        fm.delFriend(Arrays.asList("fr-cy", "fr-di"), del);
        assertEquals(TIMFriendStatus.TIM_FRIEND_STATUS_SUCC, del.value().get(0).getStatus());
        assertEquals(TIMFriendStatus.TIM_DEL_FRIEND_STATUS_NO_FRIEND, del.value().get(1).getStatus());
    }

    @Test
    public void friendGroupsRemarksAndBlackList() {
        befriend("fr-fox", "fr-gil");
        ImResult.login("fr-fox");
        ImResult<List<TIMFriendResult>> made = new ImResult<List<TIMFriendResult>>();
        fm.createFriendGroup(Arrays.asList("team"), Arrays.asList("fr-gil", "fr-stranger"), made);
        assertEquals(TIMFriendStatus.TIM_DEL_FRIEND_STATUS_NO_FRIEND, made.value().get(1).getStatus());
        ImResult<Object> renamed = new ImResult<Object>();
        fm.renameFriendGroup("team", "squad", renamed);
        assertTrue(renamed.get().succeeded);
        ImResult<List<TIMFriendGroup>> groups = new ImResult<List<TIMFriendGroup>>();
        fm.getFriendGroups(null, groups);
        assertEquals("squad", groups.value().get(0).getGroupName());
        assertEquals(Arrays.asList("fr-gil"), groups.value().get(0).getFriends());

        ImResult<Object> remark = new ImResult<Object>();
        fm.setFriendRemark("fr-gil", "Gil the tank", remark);
        assertTrue(remark.get().succeeded);
        ImResult<List<TIMUserProfile>> profiles = new ImResult<List<TIMUserProfile>>();
        fm.getFriendsProfile(Arrays.asList("fr-gil"), profiles);
        assertEquals("Gil the tank", profiles.value().get(0).getRemark());
        assertEquals(Arrays.asList("squad"), profiles.value().get(0).getFriendGroups());
        ImResult<Object> noFriend = new ImResult<Object>();
        fm.setFriendRemark("fr-stranger", "x", noFriend);
        assertEquals(30001, noFriend.get().code);

        ImResult<List<TIMFriendResult>> black = new ImResult<List<TIMFriendResult>>();
        fm.addBlackList(Arrays.asList("fr-gil"), black);
        black.value();
        ImResult<List<String>> blackList = new ImResult<List<String>>();
        fm.getBlackList(blackList);
        assertEquals(Arrays.asList("fr-gil"), blackList.value());
        ImResult<TIMGetFriendListV2Succ> list = new ImResult<TIMGetFriendListV2Succ>();
        fm.getFriendListV2(list);
        assertTrue(list.value().getFriends().isEmpty());
    }

    @Test
    public void friendGroupsDropAFriendDeletedOrBlocked() {
        befriend("fr-jan", "fr-kim");
        befriend("fr-lou", "fr-kim");
        ImResult.login("fr-kim");
        ImResult<List<TIMFriendResult>> made = new ImResult<List<TIMFriendResult>>();
        fm.createFriendGroup(Arrays.asList("duo"), Arrays.asList("fr-jan", "fr-lou"), made);
        made.value();
        ImResult.login("fr-jan");
        ImResult<List<TIMFriendResult>> del = new ImResult<List<TIMFriendResult>>();
        fm.delFriend(Arrays.asList("fr-kim"), del);
        del.value();
        ImResult.login("fr-lou");
        ImResult<List<TIMFriendResult>> pals = new ImResult<List<TIMFriendResult>>();
        fm.createFriendGroup(Arrays.asList("pals"), Arrays.asList("fr-kim"), pals);
        pals.value();
        ImResult<List<TIMFriendResult>> black = new ImResult<List<TIMFriendResult>>();
        fm.addBlackList(Arrays.asList("fr-kim"), black);
        black.value();
        ImResult<List<TIMFriendGroup>> louGroups = new ImResult<List<TIMFriendGroup>>();
        fm.getFriendGroups(null, louGroups);
        assertTrue(louGroups.value().get(0).getFriends().isEmpty());
        ImResult.login("fr-kim");
        ImResult<List<TIMFriendGroup>> kimGroups = new ImResult<List<TIMFriendGroup>>();
        fm.getFriendGroups(null, kimGroups);
        assertTrue(kimGroups.value().get(0).getFriends().isEmpty());
    }

    @Test
    public void profilesAndUserSearch() {
        ImResult.login("fr-hugo");
        ImResult<Object> nick = new ImResult<Object>();
        fm.setNickName("Hugo the Brave", nick);
        assertTrue(nick.get().succeeded);
        ImResult<TIMUserProfile> self = new ImResult<TIMUserProfile>();
        fm.getSelfProfile(self);
        assertEquals("Hugo the Brave", self.value().getNickName());

        ImResult.login("fr-ida");
        ImResult<TIMUserSearchSucc> found = new ImResult<TIMUserSearchSucc>();
        fm.searchUser("the Brave", 0, 10, found);
        assertEquals(1, found.value().getTotalNum());
        assertEquals("fr-hugo", found.value().getInfoList().get(0).getIdentifier());
        ImResult<List<TIMUserProfile>> users = new ImResult<List<TIMUserProfile>>();
        fm.getUsersProfile(Arrays.asList("fr-hugo"), users);
        assertEquals("Hugo the Brave", users.value().get(0).getNickName());
        ImResult<List<TIMUserProfile>> notFriends = new ImResult<List<TIMUserProfile>>();
        fm.getFriendsProfile(Arrays.asList("fr-hugo"), notFriends);
        assertEquals(20003, notFriends.get().code);
    }

    @Test
    public void friendCallsFailWhenSignedOut() {
        new ImResult<Object>();
        TIMManager.getInstance().logout(new ImResult<Object>());
        ImResult<TIMGetFriendListV2Succ> list = new ImResult<TIMGetFriendListV2Succ>();
        fm.getFriendListV2(list);
        assertEquals(6014, list.get().code);
    }
}
