/*
 * Fetches all of the account's remarks from /user/getremarks and makes local storage match the
 * server. Two maps are handled in the same way: userRemarks by user id and roleRemarks by role id.
 * Each server entry is upserted, and each locally held id that is missing from the server's map is
 * deleted. If a map is absent from the response, its local remarks are left untouched. If a map is
 * present but empty, all local remarks of that kind are removed. Failures show errMsg as a toast,
 * and the method always returns 0.
 */
package com.tencent.gamehelper.netscene;

import android.widget.Toast;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.model.RoleRemarkItem;
import com.tencent.gamehelper.model.UserRemarkItem;
import com.tencent.gamehelper.storage.RoleRemarkStorage;
import com.tencent.gamehelper.storage.UserRemarkStorage;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

// 获取备注
public class RemarkScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<>();

    /**
     * If there is no platform account info, the request is sent without a userId.
     */
    public RemarkScene()
    {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        if (info != null)
        {
            params.put("userId", info.userId);
        }
    }

    @Override
    protected String getCmdPath()
    {
        return "/user/getremarks";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected int parseResult(int result, int subErrCode, String errMsg, JSONObject data)
    {
        if (result == 0 && subErrCode == 0)
        {
            if (data != null)
            {
                JSONObject dataObject = data.optJSONObject("data");
                if (dataObject != null)
                {
                    JSONObject userRemarks = dataObject.optJSONObject("userRemarks");
                    if (userRemarks != null)
                    {
                        // This snapshot is taken before the upsert, and only ids already stored
                        // locally can end up being deleted.
                        List<UserRemarkItem> userRemarkItemList = RemarkManager.getInstance().getAllUserRemarkItem();
                        Set<Long> serverUserRemarkList = new HashSet<>();
                        List<UserRemarkItem> updateUserItemList = new ArrayList<>();
                        Iterator<String> iterator = userRemarks.keys();
                        // Each key is an id in text form and its value is the remark; an existing
                        // item is reused so that its other fields are kept.
                        while (iterator.hasNext())
                        {
                            String key = iterator.next();
                            String value = userRemarks.optString(key);
                            long userId = StringUtils.parseLong(key);
                            UserRemarkItem item = RemarkManager.getInstance().getUserItemByUserId(userId);
                            if (null == item) item = new UserRemarkItem();
                            item.f_userId = userId;
                            item.f_remark = value;
                            updateUserItemList.add(item);
                            serverUserRemarkList.add(userId);
                        }

                        // Upserts first, then deletes below. Example: local ids {1,2,3} and server
                        // ids {2,3,4} give upserts for 2, 3 and 4 and a deletion of 1.
                        UserRemarkStorage.getInstance().addOrUpdateList(updateUserItemList);

                        List<Long> needDelList = new ArrayList<>();
                        Set<Long> localUserIds = new HashSet<>();
                        if (null != userRemarkItemList && userRemarkItemList.size() > 0)
                        {
                            for (UserRemarkItem item : userRemarkItemList)
                            {
                                localUserIds.add(item.f_userId);
                            }
                        }
                        // A local id is stale when the server map no longer lists it.
                        for (Long userId : localUserIds)
                        {
                            if (!serverUserRemarkList.contains(userId))
                            {
                                needDelList.add(userId);
                            }
                        }
                        if (needDelList.size() > 0)
                        {
                            // User remarks are deleted by id through RemarkManager, whereas role
                            // remarks below are deleted through the storage as item objects.
                            RemarkManager.getInstance().delUserItemList(needDelList);
                        }
                    }

                    JSONObject roleRemarks = dataObject.optJSONObject("roleRemarks");
                    if (roleRemarks != null)
                    {
                        // Same snapshot, upsert and delete sequence as for user remarks, keyed by
                        // role id.
                        List<RoleRemarkItem> roleItemList = RemarkManager.getInstance().getAllRoleRemarkItem();

                        Set<Long> serverRoleRemarkList = new HashSet<>();
                        List<RoleRemarkItem> updateRoleItemList = new ArrayList<>();
                        Iterator<String> iterator = roleRemarks.keys();
                        while (iterator.hasNext())
                        {
                            String key = iterator.next();
                            String value = roleRemarks.optString(key);
                            long roleId = StringUtils.parseLong(key);
                            RoleRemarkItem item = RemarkManager.getInstance().getRoleItemByRoleId(roleId);
                            if (null == item) item = new RoleRemarkItem();
                            item.f_roleId = roleId;
                            item.f_remark = value;
                            updateRoleItemList.add(item);
                            serverRoleRemarkList.add(roleId);
                        }

                        RoleRemarkStorage.getInstance().addOrUpdateList(updateRoleItemList);

                        List<Long> needDelList = new ArrayList<>();
                        Set<Long> localRoleIds = new HashSet<>();
                        if (null != roleItemList && roleItemList.size() > 0)
                        {
                            for (RoleRemarkItem item : roleItemList)
                            {
                                localRoleIds.add(item.f_roleId);
                            }
                        }
                        for (Long roleId : localRoleIds)
                        {
                            if (!serverRoleRemarkList.contains(roleId))
                            {
                                needDelList.add(roleId);
                            }
                        }
                        if (needDelList.size() > 0)
                        {
                            // Stale role remarks are deleted from the role remark rows.
                            List<RoleRemarkItem> delRoleItemList = new ArrayList<>();
                            // Takes the items themselves from the snapshot, because delList takes
                            // item objects rather than ids.
                            for (RoleRemarkItem item : roleItemList)
                            {
                                if (needDelList.contains(item.f_roleId)) delRoleItemList.add(item);
                            }
                            RoleRemarkStorage.getInstance().delList(delRoleItemList);
                        }

                    }
                }
            }
        }
        else
        {
            // Only a non-zero result or subErrCode reaches here. A success without data or
            // data.data changes nothing and shows no message.
            TGTToast.showToast(errMsg, Toast.LENGTH_SHORT);
        }
        return 0;
    }
}
