package com.tencent;

import com.tencent.imcore.AddFriendReq;
import com.tencent.imcore.AddFriendReqVec;
import com.tencent.imcore.FriendChangeInfoVec;
import com.tencent.imcore.FriendFutureItemVec;
import com.tencent.imcore.FriendGroupVec;
import com.tencent.imcore.FriendPendencyItemVec;
import com.tencent.imcore.FriendProfileVec;
import com.tencent.imcore.ICallback;
import com.tencent.imcore.IMCore;
import com.tencent.imcore.IValueCallback;
import com.tencent.imcore.StrVec;
import com.tencent.imsdk.IMMsfCoreProxy;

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

    private static StrVec strVec(List<String> list) {
        StrVec vec = new StrVec();
        if (list != null) {
            for (String s : list) {
                vec.add(s);
            }
        }
        return vec;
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
        IMCore.get().deleteFriends(strVec(identifiers), new DelFriendCallBack(this, callback));
    }

    public void checkFriends(List<String> identifiers, TIMValueCallBack<List<TIMFriendCheckResult>> callback) {
        IMCore.get().checkFriends(strVec(identifiers), new FriendCheckResultCallBack(this, callback));
    }

    public void getFriendListV2(TIMValueCallBack<TIMGetFriendListV2Succ> callback) {
        IMCore.get().getFriendList(new FriendListV2CallBack(this, callback));
    }

    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> callback) {
        IMCore.get().getFriendList(new FriendProfileListCallBack(this, callback));
    }

    /** Accepts a friend request that came in; both become friends. */
    public void acceptFriend(String identifier, String remark, TIMValueCallBack<TIMFriendResult> callback) {
        IMCore.get().respondFriends(strVec(Collections.singletonList(identifier)), true, remark,
                new SingleFriendResultCallBack(this, callback));
    }

    public void acceptFriends(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().respondFriends(strVec(identifiers), true, "", new FriendResultListCallBack7(this, callback));
    }

    /** Refuses a friend request that came in. */
    @SuppressWarnings("unchecked")
    public void refuseFriend(String identifier, TIMCallBack callback) {
        IMCore.get().respondFriends(strVec(Collections.singletonList(identifier)), false, "",
                new SingleFriendResultCallBack(this, new FriendshipValueToCallBackAdapter(this, callback)));
    }

    public void refuseFriends(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().respondFriends(strVec(identifiers), false, "", new FriendResultListCallBack8(this, callback));
    }

    public void getPendencyList(TIMPendencyType type, TIMValueCallBack<TIMGetFriendPendencyListSucc> callback) {
        IMCore.get().getPendencies(type.getValue(), new FriendPendencyCallBack(this, callback));
    }

    public void deletePendency(TIMPendencyType type, List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().deletePendencies(type.getValue(), strVec(identifiers), new FriendResultListCallBack1(this, callback));
    }

    public void getFutureFriends(TIMValueCallBack<TIMGetFriendFutureListSucc> callback) {
        IMCore.get().getFutureFriends(new FriendFutureCallBack(this, callback));
    }

    public void setFriendRemark(String identifier, String remark, TIMCallBack callback) {
        IMCore.get().setFriendRemark(identifier, remark, new FriendshipCallBackWrapper3(this, callback));
    }

    // ---- friend groups

    public void createFriendGroup(List<String> groupNames, List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().createFriendGroups(strVec(groupNames), strVec(identifiers), new FriendResultListCallBack2(this, callback));
    }

    public void deleteFriendGroup(List<String> groupNames, TIMCallBack callback) {
        IMCore.get().deleteFriendGroups(strVec(groupNames), new FriendshipCallBackWrapper1(this, callback));
    }

    public void renameFriendGroup(String oldName, String newName, TIMCallBack callback) {
        IMCore.get().renameFriendGroup(oldName, newName, new FriendshipCallBackWrapper2(this, callback));
    }

    public void addFriendsToFriendGroup(String groupName, List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().changeFriendGroup(groupName, strVec(identifiers), true, new FriendResultListCallBack3(this, callback));
    }

    public void delFriendsFromFriendGroup(String groupName, List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().changeFriendGroup(groupName, strVec(identifiers), false, new FriendResultListCallBack4(this, callback));
    }

    /** The named friend groups, or all of them when no name is given. */
    public void getFriendGroups(List<String> groupNames, TIMValueCallBack<List<TIMFriendGroup>> callback) {
        IMCore.get().getFriendGroups(strVec(groupNames), new FriendGroupListCallBack(this, callback));
    }

    // ---- black list

    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().changeBlackList(strVec(identifiers), true, new FriendResultListCallBack5(this, callback));
    }

    public void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        IMCore.get().changeBlackList(strVec(identifiers), false, new FriendResultListCallBack6(this, callback));
    }

    public void getBlackList(TIMValueCallBack<List<String>> callback) {
        IMCore.get().getBlackList(new FriendIdentifierListCallBack(this, callback));
    }

    // ---- profiles

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> callback) {
        IMCore.get().getProfiles(strVec(Collections.singletonList(IMCore.get().getLoginUser())), false,
                new SelfProfileCallBack(this, callback));
    }

    public void getUserProfile(String identifier, TIMValueCallBack<TIMUserProfile> callback) {
        IMCore.get().getProfiles(strVec(Collections.singletonList(identifier)), false, new SingleProfileCallBack(this, callback));
    }

    public void getUsersProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> callback) {
        IMCore.get().getProfiles(strVec(identifiers), false, new UserProfilesCallBack(this, callback));
    }

    public void getFriendsProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> callback) {
        IMCore.get().getProfiles(strVec(identifiers), true, new FriendProfilesCallBack(this, callback));
    }

    /** Users whose nick or identifier holds the key, page {@code pageIndex} (from 0) of {@code pageSize}. */
    public void searchUser(String key, long pageIndex, long pageSize, TIMValueCallBack<TIMUserSearchSucc> callback) {
        SearchUserCallBack cb = new UserSearchCallBack(this, callback);
        cb.pageIndex = pageIndex;
        cb.pageSize = pageSize;
        IMCore.get().searchUsers(key, cb);
    }

    public void setNickName(String nick, TIMCallBack callback) {
        IMCore.get().setSelfProfile("nick", nick, new FriendshipCallBackWrapper4(this, callback));
    }

    public void setFaceUrl(String faceUrl, TIMCallBack callback) {
        IMCore.get().setSelfProfile("faceUrl", faceUrl, new FriendshipCallBackWrapper5(this, callback));
    }

    public void setSelfSignature(String signature, TIMCallBack callback) {
        IMCore.get().setSelfProfile("signature", signature, new FriendshipCallBackWrapper6(this, callback));
    }

    public void setAllowType(TIMFriendAllowType type, TIMCallBack callback) {
        IMCore.get().setSelfProfile("allowType", type.getType(), new FriendshipCallBackWrapper7(this, callback));
    }

    public void setGender(long gender, TIMCallBack callback) {
        IMCore.get().setSelfProfile("gender", gender, new FriendshipCallBackWrapper8(this, callback));
    }

    public void setBirthday(long birthday, TIMCallBack callback) {
        IMCore.get().setSelfProfile("birthday", birthday, new FriendshipCallBackWrapper9(this, callback));
    }

    public void setLocation(String location, TIMCallBack callback) {
        IMCore.get().setSelfProfile("location", location, new FriendshipCallBackWrapper10(this, callback));
    }

    public void setLanguage(long language, TIMCallBack callback) {
        IMCore.get().setSelfProfile("language", language, new FriendshipCallBackWrapper11(this, callback));
    }

    // ---- the core's answers, taken to the main thread

    private static void post(Runnable r) {
        IMMsfCoreProxy.mainHandler.post(r);
    }

    /** An answer with a result for each user. */
    abstract class FriendResultCallBack<T> extends IValueCallback<FriendChangeInfoVec> {
        protected TIMValueCallBack<T> callback;

        FriendResultCallBack(TIMValueCallBack<T> callback) {
            this.callback = callback;
        }

        public abstract void onSuccess(List<TIMFriendResult> result);

        public abstract void onError(int code, String desc);

        @Override
        public void done(FriendChangeInfoVec vec) {
            final List<TIMFriendResult> list = new ArrayList<TIMFriendResult>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(new TIMFriendResult(vec.get(i)));
            }
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onSuccess(list);
                    }
                });
            }
        }

        @Override
        public void fail(final int code, final String desc) {
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onError(code, desc);
                    }
                });
            }
        }
    }

    /** An answer without a value to an action on the user's friends or profile. */
    abstract class ActionCallBack extends ICallback {
        protected TIMCallBack callback;

        ActionCallBack(TIMCallBack callback) {
            this.callback = callback;
        }

        public abstract void onSuccess();

        public abstract void onError(int code, String desc);

        @Override
        public void done() {
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onSuccess();
                    }
                });
            }
        }

        @Override
        public void fail(final int code, final String desc) {
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onError(code, desc);
                    }
                });
            }
        }
    }

    /** As ActionCallBack, for renaming a friend group. */
    abstract class CompletionCallBack extends ActionCallBack {
        CompletionCallBack(TIMCallBack callback) {
            super(callback);
        }
    }

    /** An answer of friend groups. */
    abstract class FriendGroupCallBack extends IValueCallback<FriendGroupVec> {
        protected TIMValueCallBack<List<TIMFriendGroup>> callback;

        FriendGroupCallBack(TIMValueCallBack<List<TIMFriendGroup>> callback) {
            this.callback = callback;
        }

        public abstract void onSuccess(List<TIMFriendGroup> result);

        public abstract void onError(int code, String desc);

        @Override
        public void done(FriendGroupVec vec) {
            final List<TIMFriendGroup> list = new ArrayList<TIMFriendGroup>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(new TIMFriendGroup(vec.get(i)));
            }
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onSuccess(list);
                    }
                });
            }
        }

        @Override
        public void fail(final int code, final String desc) {
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onError(code, desc);
                    }
                });
            }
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
    abstract class ProfileCallBack<T> extends IValueCallback<FriendProfileVec> {
        protected TIMValueCallBack<T> callback;

        ProfileCallBack(TIMValueCallBack<T> callback) {
            this.callback = callback;
        }

        public abstract void onSuccess(List<TIMUserProfile> profiles);

        public abstract void onError(int code, String desc);

        @Override
        public void done(FriendProfileVec vec) {
            final List<TIMUserProfile> list = profiles(vec);
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onSuccess(list);
                    }
                });
            }
        }

        @Override
        public void fail(final int code, final String desc) {
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onError(code, desc);
                    }
                });
            }
        }
    }

    /** An answer of the friend list. */
    abstract class FriendListV2ResultCallBack<T> extends IValueCallback<FriendProfileVec> {
        protected TIMValueCallBack<T> callback;

        FriendListV2ResultCallBack(TIMValueCallBack<T> callback) {
            this.callback = callback;
        }

        public abstract void onSuccess(TIMGetFriendListV2Succ succ);

        public abstract void onError(int code, String desc);

        @Override
        public void done(FriendProfileVec vec) {
            final TIMGetFriendListV2Succ succ = new TIMGetFriendListV2Succ(profiles(vec));
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onSuccess(succ);
                    }
                });
            }
        }

        @Override
        public void fail(final int code, final String desc) {
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onError(code, desc);
                    }
                });
            }
        }
    }

    /** An answer of a user search, cut to the page asked for. */
    abstract class SearchUserCallBack extends IValueCallback<FriendProfileVec> {
        protected TIMValueCallBack<TIMUserSearchSucc> callback;
        long pageIndex;
        long pageSize;

        SearchUserCallBack(TIMValueCallBack<TIMUserSearchSucc> callback) {
            this.callback = callback;
        }

        public abstract void onSuccess(TIMUserSearchSucc succ);

        public abstract void onError(int code, String desc);

        @Override
        public void done(FriendProfileVec vec) {
            List<TIMUserProfile> all = profiles(vec);
            List<TIMUserProfile> page = new ArrayList<TIMUserProfile>();
            for (long i = pageIndex * pageSize; i < all.size() && i < (pageIndex + 1) * pageSize; i++) {
                page.add(all.get((int) i));
            }
            final TIMUserSearchSucc succ = new TIMUserSearchSucc(all.size(), page);
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onSuccess(succ);
                    }
                });
            }
        }

        @Override
        public void fail(final int code, final String desc) {
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onError(code, desc);
                    }
                });
            }
        }
    }

    /** An answer of the friend requests waiting. */
    abstract class PendencyListCallBack extends IValueCallback<FriendPendencyItemVec> {
        protected TIMValueCallBack<TIMGetFriendPendencyListSucc> callback;

        PendencyListCallBack(TIMValueCallBack<TIMGetFriendPendencyListSucc> callback) {
            this.callback = callback;
        }

        public abstract void onSuccess(TIMGetFriendPendencyListSucc succ);

        public abstract void onError(int code, String desc);

        @Override
        public void done(FriendPendencyItemVec vec) {
            List<TIMFriendPendencyItem> items = new ArrayList<TIMFriendPendencyItem>();
            for (int i = 0; i < vec.size(); i++) {
                items.add(new TIMFriendPendencyItem(vec.get(i)));
            }
            final TIMGetFriendPendencyListSucc succ = new TIMGetFriendPendencyListSucc(items);
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onSuccess(succ);
                    }
                });
            }
        }

        @Override
        public void fail(final int code, final String desc) {
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onError(code, desc);
                    }
                });
            }
        }
    }

    /** An answer of the future-friends list. */
    abstract class FutureListCallBack extends IValueCallback<FriendFutureItemVec> {
        protected TIMValueCallBack<TIMGetFriendFutureListSucc> callback;

        FutureListCallBack(TIMValueCallBack<TIMGetFriendFutureListSucc> callback) {
            this.callback = callback;
        }

        public abstract void onSuccess(TIMGetFriendFutureListSucc succ);

        public abstract void onError(int code, String desc);

        @Override
        public void done(FriendFutureItemVec vec) {
            List<TIMFriendFutureItem> items = new ArrayList<TIMFriendFutureItem>();
            for (int i = 0; i < vec.size(); i++) {
                items.add(new TIMFriendFutureItem(vec.get(i)));
            }
            final TIMGetFriendFutureListSucc succ = new TIMGetFriendFutureListSucc(items);
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onSuccess(succ);
                    }
                });
            }
        }

        @Override
        public void fail(final int code, final String desc) {
            if (callback != null) {
                post(new Runnable() {
                    public void run() {
                        onError(code, desc);
                    }
                });
            }
        }
    }
}
