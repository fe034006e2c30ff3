package com.tencent;

import com.tencent.imcore.GroupBaseInfoVec;
import com.tencent.imcore.GroupDetailInfoVec;
import com.tencent.imcore.GroupMemberInfoVec;
import com.tencent.imcore.GroupMemberResultVec;
import com.tencent.imcore.GroupPendencyItemVec;
import com.tencent.imcore.ICallback;
import com.tencent.imcore.IMCore;
import com.tencent.imcore.IValueCallback;
import com.tencent.imcore.StrVec;
import com.tencent.imsdk.IMMsfCoreProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups of the signed-in user: creating, joining, quitting and deleting them, their members,
 * details, search and join requests. Answers reach the callbacks on the main thread.
 */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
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

    /** Creates a group of a type (Public, Private, ChatRoom, AVChatRoom); answers its id. */
    public void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> callback) {
        IMCore.get().createGroup(type, name, strVec(members), new CreateGroupCallBack(callback));
    }

    public void deleteGroup(String groupId, TIMCallBack callback) {
        IMCore.get().deleteGroup(groupId, new GroupVoidCallbackAdapter(this, callback));
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
        IMCore.get().applyJoinGroup(groupId, reason, new GroupVoidCallbackAdapter(this, callback));
    }

    public void quitGroup(String groupId, TIMCallBack callback) {
        IMCore.get().quitGroup(groupId, new GroupVoidCallbackAdapter(this, callback));
    }

    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> callback) {
        IMCore.get().getGroupList(new GroupListCallback(callback));
    }

    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> callback) {
        IMCore.get().getGroupDetails(strVec(groupIds), new GroupResultListCallback(callback));
    }

    public void searchGroup(String groupName, TIMValueCallBack<TIMGroupSearchSucc> callback) {
        IMCore.get().searchGroups(groupName, new GroupSearchCallback(callback));
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> callback) {
        IMCore.get().getGroupMembers(groupId, new ResultListCallback(callback));
    }

    /** A page of {@code count} members from {@code nextSeq} on (0 for the first page). */
    public void getGroupMembersV2(String groupId, long nextSeq, long count, TIMValueCallBack<TIMGroupMemberSuccV2> callback) {
        IMCore.get().getGroupMembers(groupId, new GroupMemberV2Callback(nextSeq, count, callback));
    }

    public void inviteGroupMember(String groupId, List<String> members, TIMValueCallBack<List<TIMGroupMemberResult>> callback) {
        IMCore.get().changeGroupMembers(groupId, strVec(members), true, new GroupMemberResultCallback(this, callback));
    }

    public void deleteGroupMember(String groupId, List<String> members, TIMValueCallBack<List<TIMGroupMemberResult>> callback) {
        IMCore.get().changeGroupMembers(groupId, strVec(members), false, new GroupMemberResultCallbackV2(this, callback));
    }

    public void getGroupPendencyList(TIMValueCallBack<TIMGroupPendencyListGetSucc> callback) {
        IMCore.get().getGroupPendencies(new PendencyListCallback(callback));
    }

    // ---- the core's answers, taken to the main thread by the task classes

    class CreateGroupCallBack extends IValueCallback<String> {
        private final TIMValueCallBack<String> callback;

        CreateGroupCallBack(TIMValueCallBack<String> callback) {
            this.callback = callback;
        }

        void onDone(String groupId) {
            callback.onSuccess(groupId);
        }

        void onFail(int code, String desc) {
            callback.onError(code, desc);
        }

        @Override
        public void done(String groupId) {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new CreateGroupSuccessTask(this, groupId));
            }
        }

        @Override
        public void fail(int code, String desc) {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new CreateGroupFailTask(this, code, desc));
            }
        }
    }

    abstract class VoidCallback extends ICallback {
        protected TIMCallBack callback;

        VoidCallback(TIMCallBack callback) {
            this.callback = callback;
        }

        public abstract void onSuccess();

        public abstract void onError(int code, String desc);

        @Override
        public void done() {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new VoidSuccessTask(this));
            }
        }

        @Override
        public void fail(int code, String desc) {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new VoidFailTask(this, code, desc));
            }
        }
    }

    abstract class MemberResultCallback extends IValueCallback<GroupMemberResultVec> {
        protected TIMValueCallBack<List<TIMGroupMemberResult>> callback;

        @SuppressWarnings("unchecked")
        MemberResultCallback(TIMValueCallBack callback) {
            this.callback = callback;
        }

        public abstract void onSuccess(List<TIMGroupMemberResult> results);

        public abstract void onError(int code, String desc);

        @Override
        public void done(GroupMemberResultVec vec) {
            if (callback == null) {
                return;
            }
            ArrayList<TIMGroupMemberResult> list = new ArrayList<TIMGroupMemberResult>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(new TIMGroupMemberResult(vec.get(i)));
            }
            IMMsfCoreProxy.mainHandler.post(new GroupMemberListSuccessTask(this, list));
        }

        @Override
        public void fail(int code, String desc) {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new GroupMemberListFailTask(this, code, desc));
            }
        }
    }

    class GroupListCallback extends IValueCallback<GroupBaseInfoVec> {
        private final TIMValueCallBack<List<TIMGroupBaseInfo>> callback;

        GroupListCallback(TIMValueCallBack<List<TIMGroupBaseInfo>> callback) {
            this.callback = callback;
        }

        void onSuccess(List<TIMGroupBaseInfo> list) {
            callback.onSuccess(list);
        }

        void onError(int code, String desc) {
            callback.onError(code, desc);
        }

        @Override
        public void done(GroupBaseInfoVec vec) {
            if (callback == null) {
                return;
            }
            ArrayList<TIMGroupBaseInfo> list = new ArrayList<TIMGroupBaseInfo>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(new TIMGroupBaseInfo(vec.get(i)));
            }
            IMMsfCoreProxy.mainHandler.post(new GroupListSuccessTask(this, list));
        }

        @Override
        public void fail(int code, String desc) {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new GroupListFailTask(this, code, desc));
            }
        }
    }

    /** Answers the identifiers of a list of groups (used where only the ids are wanted). */
    class GroupIdListCallback extends IValueCallback<GroupBaseInfoVec> {
        private final TIMValueCallBack<List<String>> callback;

        GroupIdListCallback(TIMValueCallBack<List<String>> callback) {
            this.callback = callback;
        }

        void onSuccess(List<String> list) {
            callback.onSuccess(list);
        }

        void onError(int code, String desc) {
            callback.onError(code, desc);
        }

        @Override
        public void done(GroupBaseInfoVec vec) {
            if (callback == null) {
                return;
            }
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(vec.get(i).getString("id"));
            }
            IMMsfCoreProxy.mainHandler.post(new GroupIdListSuccessTask(this, list));
        }

        @Override
        public void fail(int code, String desc) {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new GroupIdListFailTask(this, code, desc));
            }
        }
    }

    public void getGroupIdList(TIMValueCallBack<List<String>> callback) {
        IMCore.get().getGroupList(new GroupIdListCallback(callback));
    }

    class GroupResultListCallback extends IValueCallback<GroupDetailInfoVec> {
        private final TIMValueCallBack<List<TIMGroupDetailInfo>> callback;

        GroupResultListCallback(TIMValueCallBack<List<TIMGroupDetailInfo>> callback) {
            this.callback = callback;
        }

        void onSuccess(List<TIMGroupDetailInfo> list) {
            callback.onSuccess(list);
        }

        void onError(int code, String desc) {
            callback.onError(code, desc);
        }

        @Override
        public void done(GroupDetailInfoVec vec) {
            if (callback == null) {
                return;
            }
            ArrayList<TIMGroupDetailInfo> list = new ArrayList<TIMGroupDetailInfo>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(new TIMGroupDetailInfo(vec.get(i)));
            }
            IMMsfCoreProxy.mainHandler.post(new GroupResultListSuccessTask(this, list));
        }

        @Override
        public void fail(int code, String desc) {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new GroupResultListFailTask(this, code, desc));
            }
        }
    }

    class GroupSearchCallback extends IValueCallback<GroupDetailInfoVec> {
        private final TIMValueCallBack<TIMGroupSearchSucc> callback;

        GroupSearchCallback(TIMValueCallBack<TIMGroupSearchSucc> callback) {
            this.callback = callback;
        }

        void onSuccess(TIMGroupSearchSucc result) {
            callback.onSuccess(result);
        }

        void onError(int code, String desc) {
            callback.onError(code, desc);
        }

        @Override
        public void done(GroupDetailInfoVec vec) {
            if (callback == null) {
                return;
            }
            List<TIMGroupDetailInfo> list = new ArrayList<TIMGroupDetailInfo>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(new TIMGroupDetailInfo(vec.get(i)));
            }
            IMMsfCoreProxy.mainHandler.post(new GroupSearchSuccessTask(this, new TIMGroupSearchSucc(list.size(), list)));
        }

        @Override
        public void fail(int code, String desc) {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new GroupSearchFailTask(this, code, desc));
            }
        }
    }

    class ResultListCallback extends IValueCallback<GroupMemberInfoVec> {
        private final TIMValueCallBack<List<TIMGroupMemberInfo>> callback;

        ResultListCallback(TIMValueCallBack<List<TIMGroupMemberInfo>> callback) {
            this.callback = callback;
        }

        void onSuccess(List<TIMGroupMemberInfo> list) {
            callback.onSuccess(list);
        }

        void onError(int code, String desc) {
            callback.onError(code, desc);
        }

        @Override
        public void done(GroupMemberInfoVec vec) {
            if (callback == null) {
                return;
            }
            ArrayList<TIMGroupMemberInfo> list = new ArrayList<TIMGroupMemberInfo>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(new TIMGroupMemberInfo(vec.get(i)));
            }
            IMMsfCoreProxy.mainHandler.post(new ResultListSuccessTask(this, list));
        }

        @Override
        public void fail(int code, String desc) {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new ResultListFailTask(this, code, desc));
            }
        }
    }

    class GroupMemberV2Callback extends IValueCallback<GroupMemberInfoVec> {
        private final long from;
        private final long count;
        private final TIMValueCallBack<TIMGroupMemberSuccV2> callback;

        GroupMemberV2Callback(long from, long count, TIMValueCallBack<TIMGroupMemberSuccV2> callback) {
            this.from = from;
            this.count = count;
            this.callback = callback;
        }

        void onSuccess(TIMGroupMemberSuccV2 result) {
            callback.onSuccess(result);
        }

        void onError(int code, String desc) {
            callback.onError(code, desc);
        }

        @Override
        public void done(GroupMemberInfoVec vec) {
            if (callback == null) {
                return;
            }
            List<TIMGroupMemberInfo> page = new ArrayList<TIMGroupMemberInfo>();
            long i = from;
            for (; i < vec.size() && (count <= 0 || i < from + count); i++) {
                page.add(new TIMGroupMemberInfo(vec.get((int) i)));
            }
            long next = i < vec.size() ? i : 0;
            IMMsfCoreProxy.mainHandler.post(new GroupMemberSuccessTask(this, new TIMGroupMemberSuccV2(next, page)));
        }

        @Override
        public void fail(int code, String desc) {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new GroupMemberFailTask(this, code, desc));
            }
        }
    }

    class PendencyListCallback extends IValueCallback<GroupPendencyItemVec> {
        private final TIMValueCallBack<TIMGroupPendencyListGetSucc> callback;

        PendencyListCallback(TIMValueCallBack<TIMGroupPendencyListGetSucc> callback) {
            this.callback = callback;
        }

        void onSuccess(TIMGroupPendencyListGetSucc result) {
            callback.onSuccess(result);
        }

        void onError(int code, String desc) {
            callback.onError(code, desc);
        }

        @Override
        public void done(GroupPendencyItemVec vec) {
            if (callback == null) {
                return;
            }
            List<TIMGroupPendencyItem> list = new ArrayList<TIMGroupPendencyItem>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(new TIMGroupPendencyItem(vec.get(i)));
            }
            IMMsfCoreProxy.mainHandler.post(new PendencyListSuccessTask(this, new TIMGroupPendencyListGetSucc(list)));
        }

        @Override
        public void fail(int code, String desc) {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new PendencyListFailTask(this, code, desc));
            }
        }
    }
}
