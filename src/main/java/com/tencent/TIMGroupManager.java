package com.tencent;

import com.tencent.imcore.GroupBaseInfoVec;
import com.tencent.imcore.GroupDetailInfoVec;
import com.tencent.imcore.GroupMemberInfoVec;
import com.tencent.imcore.GroupMemberResultVec;
import com.tencent.imcore.GroupPendencyItemVec;
import com.tencent.imcore.IMCore;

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

    /** Creates a group of a type (Public, Private, ChatRoom, AVChatRoom); answers its id. */
    public void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> callback) {
        IMCore.get().createGroup(type, name, TIMManager.strVec(members), new CreateGroupCallBack(callback));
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
        IMCore.get().getGroupDetails(TIMManager.strVec(groupIds), new GroupResultListCallback(callback));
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
        IMCore.get().changeGroupMembers(groupId, TIMManager.strVec(members), true, new GroupMemberResultCallback(this, callback));
    }

    public void deleteGroupMember(String groupId, List<String> members, TIMValueCallBack<List<TIMGroupMemberResult>> callback) {
        IMCore.get().changeGroupMembers(groupId, TIMManager.strVec(members), false, new GroupMemberResultCallback(this, callback));
    }

    public void getGroupPendencyList(TIMValueCallBack<TIMGroupPendencyListGetSucc> callback) {
        IMCore.get().getGroupPendencies(new PendencyListCallback(callback));
    }

    // ---- the core's answers, taken to the main thread by the task classes

    class CreateGroupCallBack extends MainThreadCallBack<String, String, String> {
        CreateGroupCallBack(TIMValueCallBack<String> callback) {
            super(callback);
        }

        String value(String groupId) {
            return groupId;
        }

        void onDone(String groupId) {
            onSuccess(groupId);
        }

        void onFail(int code, String desc) {
            onError(code, desc);
        }

        Runnable success(String groupId) {
            return new CreateGroupSuccessTask(this, groupId);
        }

        Runnable failure(int code, String desc) {
            return new CreateGroupFailTask(this, code, desc);
        }
    }

    abstract class VoidCallback extends MainThreadAction {
        VoidCallback(TIMCallBack callback) {
            super(callback);
        }

        Runnable success() {
            return new VoidSuccessTask(this);
        }

        Runnable failure(int code, String desc) {
            return new VoidFailTask(this, code, desc);
        }
    }

    abstract class MemberResultCallback
            extends MainThreadCallBack<GroupMemberResultVec, List<TIMGroupMemberResult>, List<TIMGroupMemberResult>> {
        @SuppressWarnings("unchecked")
        MemberResultCallback(TIMValueCallBack callback) {
            super(callback);
        }

        List<TIMGroupMemberResult> value(GroupMemberResultVec vec) {
            ArrayList<TIMGroupMemberResult> list = new ArrayList<TIMGroupMemberResult>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(new TIMGroupMemberResult(vec.get(i)));
            }
            return list;
        }

        Runnable success(List<TIMGroupMemberResult> list) {
            return new GroupMemberListSuccessTask(this, (ArrayList) list);
        }

        Runnable failure(int code, String desc) {
            return new GroupMemberListFailTask(this, code, desc);
        }
    }

    class GroupListCallback extends MainThreadCallBack<GroupBaseInfoVec, List<TIMGroupBaseInfo>, List<TIMGroupBaseInfo>> {
        GroupListCallback(TIMValueCallBack<List<TIMGroupBaseInfo>> callback) {
            super(callback);
        }

        List<TIMGroupBaseInfo> value(GroupBaseInfoVec vec) {
            ArrayList<TIMGroupBaseInfo> list = new ArrayList<TIMGroupBaseInfo>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(new TIMGroupBaseInfo(vec.get(i)));
            }
            return list;
        }

        Runnable success(List<TIMGroupBaseInfo> list) {
            return new GroupListSuccessTask(this, (ArrayList) list);
        }

        Runnable failure(int code, String desc) {
            return new GroupListFailTask(this, code, desc);
        }
    }

    /** Answers the identifiers of a list of groups (used where only the ids are wanted). */
    class GroupIdListCallback extends MainThreadCallBack<GroupBaseInfoVec, List<String>, List<String>> {
        GroupIdListCallback(TIMValueCallBack<List<String>> callback) {
            super(callback);
        }

        List<String> value(GroupBaseInfoVec vec) {
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(vec.get(i).getString("id"));
            }
            return list;
        }

        Runnable success(List<String> list) {
            return new GroupIdListSuccessTask(this, (ArrayList) list);
        }

        Runnable failure(int code, String desc) {
            return new GroupIdListFailTask(this, code, desc);
        }
    }

    public void getGroupIdList(TIMValueCallBack<List<String>> callback) {
        IMCore.get().getGroupList(new GroupIdListCallback(callback));
    }

    private static List<TIMGroupDetailInfo> details(GroupDetailInfoVec vec) {
        ArrayList<TIMGroupDetailInfo> list = new ArrayList<TIMGroupDetailInfo>();
        for (int i = 0; i < vec.size(); i++) {
            list.add(new TIMGroupDetailInfo(vec.get(i)));
        }
        return list;
    }

    class GroupResultListCallback
            extends MainThreadCallBack<GroupDetailInfoVec, List<TIMGroupDetailInfo>, List<TIMGroupDetailInfo>> {
        GroupResultListCallback(TIMValueCallBack<List<TIMGroupDetailInfo>> callback) {
            super(callback);
        }

        List<TIMGroupDetailInfo> value(GroupDetailInfoVec vec) {
            return details(vec);
        }

        Runnable success(List<TIMGroupDetailInfo> list) {
            return new GroupResultListSuccessTask(this, (ArrayList) list);
        }

        Runnable failure(int code, String desc) {
            return new GroupResultListFailTask(this, code, desc);
        }
    }

    class GroupSearchCallback extends MainThreadCallBack<GroupDetailInfoVec, TIMGroupSearchSucc, TIMGroupSearchSucc> {
        GroupSearchCallback(TIMValueCallBack<TIMGroupSearchSucc> callback) {
            super(callback);
        }

        TIMGroupSearchSucc value(GroupDetailInfoVec vec) {
            List<TIMGroupDetailInfo> list = details(vec);
            return new TIMGroupSearchSucc(list.size(), list);
        }

        Runnable success(TIMGroupSearchSucc result) {
            return new GroupSearchSuccessTask(this, result);
        }

        Runnable failure(int code, String desc) {
            return new GroupSearchFailTask(this, code, desc);
        }
    }

    private static List<TIMGroupMemberInfo> members(GroupMemberInfoVec vec) {
        ArrayList<TIMGroupMemberInfo> list = new ArrayList<TIMGroupMemberInfo>();
        for (int i = 0; i < vec.size(); i++) {
            list.add(new TIMGroupMemberInfo(vec.get(i)));
        }
        return list;
    }

    class ResultListCallback extends MainThreadCallBack<GroupMemberInfoVec, List<TIMGroupMemberInfo>, List<TIMGroupMemberInfo>> {
        ResultListCallback(TIMValueCallBack<List<TIMGroupMemberInfo>> callback) {
            super(callback);
        }

        List<TIMGroupMemberInfo> value(GroupMemberInfoVec vec) {
            return members(vec);
        }

        Runnable success(List<TIMGroupMemberInfo> list) {
            return new ResultListSuccessTask(this, (ArrayList) list);
        }

        Runnable failure(int code, String desc) {
            return new ResultListFailTask(this, code, desc);
        }
    }

    class GroupMemberV2Callback extends MainThreadCallBack<GroupMemberInfoVec, TIMGroupMemberSuccV2, TIMGroupMemberSuccV2> {
        private final long from;
        private final long count;

        GroupMemberV2Callback(long from, long count, TIMValueCallBack<TIMGroupMemberSuccV2> callback) {
            super(callback);
            this.from = from;
            this.count = count;
        }

        TIMGroupMemberSuccV2 value(GroupMemberInfoVec vec) {
            List<TIMGroupMemberInfo> all = members(vec);
            long end = count <= 0 ? all.size() : Math.min(all.size(), from + count);
            List<TIMGroupMemberInfo> page = new ArrayList<TIMGroupMemberInfo>(all.subList((int) Math.min(from, end), (int) end));
            return new TIMGroupMemberSuccV2(end < all.size() ? end : 0, page);
        }

        Runnable success(TIMGroupMemberSuccV2 result) {
            return new GroupMemberSuccessTask(this, result);
        }

        Runnable failure(int code, String desc) {
            return new GroupMemberFailTask(this, code, desc);
        }
    }

    class PendencyListCallback
            extends MainThreadCallBack<GroupPendencyItemVec, TIMGroupPendencyListGetSucc, TIMGroupPendencyListGetSucc> {
        PendencyListCallback(TIMValueCallBack<TIMGroupPendencyListGetSucc> callback) {
            super(callback);
        }

        TIMGroupPendencyListGetSucc value(GroupPendencyItemVec vec) {
            List<TIMGroupPendencyItem> list = new ArrayList<TIMGroupPendencyItem>();
            for (int i = 0; i < vec.size(); i++) {
                list.add(new TIMGroupPendencyItem(vec.get(i)));
            }
            return new TIMGroupPendencyListGetSucc(list);
        }

        Runnable success(TIMGroupPendencyListGetSucc result) {
            return new PendencyListSuccessTask(this, result);
        }

        Runnable failure(int code, String desc) {
            return new PendencyListFailTask(this, code, desc);
        }
    }
}
