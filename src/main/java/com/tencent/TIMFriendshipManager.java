package com.tencent;

import com.tencent.imcore.AddFriendReq;
import com.tencent.imcore.AddFriendReqVec;
import com.tencent.imcore.FriendChangeInfoVec;
import com.tencent.imcore.FriendFutureItemVec;
import com.tencent.imcore.FriendGroupVec;
import com.tencent.imcore.FriendPendencyItemVec;
import com.tencent.imcore.FriendProfileVec;
import com.tencent.imcore.IMCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Friends of the signed-in user: adding, deleting and checking them, friend requests, the friend
 * list, friend groups, the black list, profiles and the user's own profile, and user search.
 * Answers reach the callbacks on the main thread.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    // ---- friends

    public void addFriend(List<TIMAddFriendRequest> requests, TIMValueCallBack<List<TIMFriendResult>> callback) {
        AddFriendReqVec reqs = new AddFriendReqVec();
        for (TIMAddFriendRequest r : requests) {
            AddFriendReq req = new AddFriendReq();
            req.set("identifier", r.getIdentifier());
            req.set("remark", r.getRemark());
            req.set("wording", r.getAddWording());
            req.set("source", r.getAddSource());
            reqs.add(req);
        }
        IMCore.get().addFriends(reqs, new AddFriendCallBack(this, callback));
    }

    public void delFriend(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().deleteFriends(TIMManager.strVec(identifiers), new DelFriendCallBack(this, callback));
    }

    public void checkFriends(List<String> identifiers, TIMValueCallBack<List<TIMFriendCheckResult>> callback) {
        IMCore.get().checkFriends(TIMManager.strVec(identifiers), new FriendCheckResultCallBack(this, callback));
    }

    public void getFriendListV2(TIMValueCallBack<TIMGetFriendListV2Succ> callback) {
        IMCore.get().getFriendList(new FriendListV2CallBack(this, callback));
    }

    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> callback) {
        IMCore.get().getFriendList(new FriendProfileListCallBack(this, callback));
    }

    /** Accepts a friend request that came in; both become friends. */
    public void acceptFriend(String identifier, String remark, TIMValueCallBack<TIMFriendResult> callback) {
        IMCore.get().respondFriends(TIMManager.strVec(Collections.singletonList(identifier)), true, remark,
                new SingleFriendResultCallBack(this, callback));
    }

    public void acceptFriends(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().respondFriends(TIMManager.strVec(identifiers), true, "", new FriendResultListCallBack(this, callback));
    }

    /** Refuses a friend request that came in. */
    @SuppressWarnings("unchecked")
    public void refuseFriend(String identifier, TIMCallBack callback) {
        IMCore.get().respondFriends(TIMManager.strVec(Collections.singletonList(identifier)), false, "",
                new SingleFriendResultCallBack(this, new FriendshipValueToCallBackAdapter(this, callback)));
    }

    public void refuseFriends(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().respondFriends(TIMManager.strVec(identifiers), false, "", new FriendResultListCallBack(this, callback));
    }

    public void getPendencyList(TIMPendencyType type, TIMValueCallBack<TIMGetFriendPendencyListSucc> callback) {
        IMCore.get().getPendencies(type.getValue(), new FriendPendencyCallBack(this, callback));
    }

    public void deletePendency(TIMPendencyType type, List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().deletePendencies(type.getValue(), TIMManager.strVec(identifiers), new FriendResultListCallBack(this, callback));
    }

    public void getFutureFriends(TIMValueCallBack<TIMGetFriendFutureListSucc> callback) {
        IMCore.get().getFutureFriends(new FriendFutureCallBack(this, callback));
    }

    public void setFriendRemark(String identifier, String remark, TIMCallBack callback) {
        IMCore.get().setFriendRemark(identifier, remark, new FriendshipCallBackWrapper(this, callback));
    }

    // ---- friend groups

    public void createFriendGroup(List<String> groupNames, List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().createFriendGroups(TIMManager.strVec(groupNames), TIMManager.strVec(identifiers), new FriendResultListCallBack(this, callback));
    }

    public void deleteFriendGroup(List<String> groupNames, TIMCallBack callback) {
        IMCore.get().deleteFriendGroups(TIMManager.strVec(groupNames), new FriendshipCallBackWrapper(this, callback));
    }

    public void renameFriendGroup(String oldName, String newName, TIMCallBack callback) {
        IMCore.get().renameFriendGroup(oldName, newName, new FriendshipCompletionCallBackWrapper(this, callback));
    }

    public void addFriendsToFriendGroup(String groupName, List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().changeFriendGroup(groupName, TIMManager.strVec(identifiers), true, new FriendResultListCallBack(this, callback));
    }

    public void delFriendsFromFriendGroup(String groupName, List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().changeFriendGroup(groupName, TIMManager.strVec(identifiers), false, new FriendResultListCallBack(this, callback));
    }

    /** The named friend groups, or all of them when no name is given. */
    public void getFriendGroups(List<String> groupNames, TIMValueCallBack<List<TIMFriendGroup>> callback) {
        IMCore.get().getFriendGroups(TIMManager.strVec(groupNames), new FriendGroupListCallBack(this, callback));
    }

    // ---- black list

    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().changeBlackList(TIMManager.strVec(identifiers), true, new FriendResultListCallBack(this, callback));
    }

    public void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().changeBlackList(TIMManager.strVec(identifiers), false, new FriendResultListCallBack(this, callback));
    }

    public void getBlackList(TIMValueCallBack<List<String>> callback) {
        IMCore.get().getBlackList(new FriendIdentifierListCallBack(this, callback));
    }

    // ---- profiles

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> callback) {
        IMCore.get().getProfiles(TIMManager.strVec(Collections.singletonList(IMCore.get().getLoginUser())), false,
                new SelfProfileCallBack(this, callback));
    }

    public void getUserProfile(String identifier, TIMValueCallBack<TIMUserProfile> callback) {
        IMCore.get().getProfiles(TIMManager.strVec(Collections.singletonList(identifier)), false, new SingleProfileCallBack(this, callback));
    }

    public void getUsersProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> callback) {
        IMCore.get().getProfiles(TIMManager.strVec(identifiers), false, new UserProfilesCallBack(this, callback));
    }

    public void getFriendsProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> callback) {
        IMCore.get().getProfiles(TIMManager.strVec(identifiers), true, new FriendProfilesCallBack(this, callback));
    }

    /** Users whose nick or identifier holds the key, page {@code pageIndex} (from 0) of {@code pageSize}. */
    public void searchUser(String key, long pageIndex, long pageSize, TIMValueCallBack<TIMUserSearchSucc> callback) {
        SearchUserCallBack cb = new UserSearchCallBack(this, callback);
        cb.pageIndex = pageIndex;
        cb.pageSize = pageSize;
        IMCore.get().searchUsers(key, cb);
    }

    public void setNickName(String nick, TIMCallBack callback) {
        IMCore.get().setSelfProfile("nick", nick, new FriendshipCallBackWrapper(this, callback));
    }

    public void setFaceUrl(String faceUrl, TIMCallBack callback) {
        IMCore.get().setSelfProfile("faceUrl", faceUrl, new FriendshipCallBackWrapper(this, callback));
    }

    public void setSelfSignature(String signature, TIMCallBack callback) {
        IMCore.get().setSelfProfile("signature", signature, new FriendshipCallBackWrapper(this, callback));
    }

    public void setAllowType(TIMFriendAllowType type, TIMCallBack callback) {
        IMCore.get().setSelfProfile("allowType", type.getType(), new FriendshipCallBackWrapper(this, callback));
    }

    public void setGender(long gender, TIMCallBack callback) {
        IMCore.get().setSelfProfile("gender", gender, new FriendshipCallBackWrapper(this, callback));
    }

    public void setBirthday(long birthday, TIMCallBack callback) {
        IMCore.get().setSelfProfile("birthday", birthday, new FriendshipCallBackWrapper(this, callback));
    }

    public void setLocation(String location, TIMCallBack callback) {
        IMCore.get().setSelfProfile("location", location, new FriendshipCallBackWrapper(this, callback));
    }

    public void setLanguage(long language, TIMCallBack callback) {
        IMCore.get().setSelfProfile("language", language, new FriendshipCallBackWrapper(this, callback));
    }

    // ---- the core's answers, taken to the main thread

    /** An answer with a result for each user. */
    abstract class FriendResultCallBack<T> extends MainThreadCallBack<FriendChangeInfoVec, List<TIMFriendResult>, T> {
        FriendResultCallBack(TIMValueCallBack<T> callback) {
            super(callback);
        }

        List<TIMFriendResult> value(FriendChangeInfoVec vec) {
            List<TIMFriendResult> list = new ArrayList<TIMFriendResult>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(new TIMFriendResult(vec.get(i)));
            }
            return list;
        }
    }

    /** An answer without a value to an action on the user's friends or profile. */
    abstract class ActionCallBack extends MainThreadAction {
        ActionCallBack(TIMCallBack callback) {
            super(callback);
        }
    }

    /** As ActionCallBack, for renaming a friend group. */
    abstract class CompletionCallBack extends ActionCallBack {
        CompletionCallBack(TIMCallBack callback) {
            super(callback);
        }
    }

    /** An answer of friend groups. */
    abstract class FriendGroupCallBack extends MainThreadCallBack<FriendGroupVec, List<TIMFriendGroup>, List<TIMFriendGroup>> {
        FriendGroupCallBack(TIMValueCallBack<List<TIMFriendGroup>> callback) {
            super(callback);
        }

        List<TIMFriendGroup> value(FriendGroupVec vec) {
            List<TIMFriendGroup> list = new ArrayList<TIMFriendGroup>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(new TIMFriendGroup(vec.get(i)));
            }
            return list;
        }
    }

    private static List<TIMUserProfile> profiles(FriendProfileVec vec) {
        List<TIMUserProfile> list = new ArrayList<TIMUserProfile>();
        for (int i = 0; i < vec.size(); i++) {
            list.add(new TIMUserProfile(vec.get(i)));
        }
        return list;
    }

    /** An answer of profiles, as a list or (by the subclass) one of them. */
    abstract class ProfileCallBack<T> extends MainThreadCallBack<FriendProfileVec, List<TIMUserProfile>, T> {
        ProfileCallBack(TIMValueCallBack<T> callback) {
            super(callback);
        }

        List<TIMUserProfile> value(FriendProfileVec vec) {
            return profiles(vec);
        }
    }

    /** An answer of the friend list. */
    abstract class FriendListV2ResultCallBack<T> extends MainThreadCallBack<FriendProfileVec, TIMGetFriendListV2Succ, T> {
        FriendListV2ResultCallBack(TIMValueCallBack<T> callback) {
            super(callback);
        }

        TIMGetFriendListV2Succ value(FriendProfileVec vec) {
            return new TIMGetFriendListV2Succ(profiles(vec));
        }
    }

    /** An answer of a user search, cut to the page asked for. */
    abstract class SearchUserCallBack extends MainThreadCallBack<FriendProfileVec, TIMUserSearchSucc, TIMUserSearchSucc> {
        long pageIndex;
        long pageSize;

        SearchUserCallBack(TIMValueCallBack<TIMUserSearchSucc> callback) {
            super(callback);
        }

        TIMUserSearchSucc value(FriendProfileVec vec) {
            List<TIMUserProfile> all = profiles(vec);
            List<TIMUserProfile> page = new ArrayList<TIMUserProfile>();
            for (long i = pageIndex * pageSize; i < all.size() && i < (pageIndex + 1) * pageSize; i++) {
                page.add(all.get((int) i));
            }
            return new TIMUserSearchSucc(all.size(), page);
        }
    }

    /** An answer of the friend requests waiting. */
    abstract class PendencyListCallBack
            extends MainThreadCallBack<FriendPendencyItemVec, TIMGetFriendPendencyListSucc, TIMGetFriendPendencyListSucc> {
        PendencyListCallBack(TIMValueCallBack<TIMGetFriendPendencyListSucc> callback) {
            super(callback);
        }

        TIMGetFriendPendencyListSucc value(FriendPendencyItemVec vec) {
            List<TIMFriendPendencyItem> items = new ArrayList<TIMFriendPendencyItem>();
            for (int i = 0; i < vec.size(); i++) {
                items.add(new TIMFriendPendencyItem(vec.get(i)));
            }
            return new TIMGetFriendPendencyListSucc(items);
        }
    }

    /** An answer of the future-friends list. */
    abstract class FutureListCallBack
            extends MainThreadCallBack<FriendFutureItemVec, TIMGetFriendFutureListSucc, TIMGetFriendFutureListSucc> {
        FutureListCallBack(TIMValueCallBack<TIMGetFriendFutureListSucc> callback) {
            super(callback);
        }

        TIMGetFriendFutureListSucc value(FriendFutureItemVec vec) {
            List<TIMFriendFutureItem> items = new ArrayList<TIMFriendFutureItem>();
            for (int i = 0; i < vec.size(); i++) {
                items.add(new TIMFriendFutureItem(vec.get(i)));
            }
            return new TIMGetFriendFutureListSucc(items);
        }
    }
}
