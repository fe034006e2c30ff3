/*
 * Sends a request to set or clear a remark on a friend, identified by user id or else by role id.
 * On success it stores the server's last-remark timestamp and, when the remark was empty, removes
 * the cached remark row locally. The constructor fills the parameter map once, and getParams hands
 * that same map to the base scene. parseResult then reads the map back to decide which local store
 * to clear.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.model.RoleRemarkItem;
import com.tencent.gamehelper.model.UserRemarkItem;
import com.tencent.gamehelper.storage.RoleRemarkStorage;
import com.tencent.gamehelper.storage.UserRemarkStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddRemarksScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    /**
     * A positive fuserId wins, and froleId is sent only when fuserId is zero or negative; if both
     * are non-positive, neither key is put. The userId key is left out when no platform account
     * info is available.
     */
    public AddRemarksScene(long fuserId, long froleId, String remark) {
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if (null != accountInfo) {
            params.put("userId", accountInfo.userId);
        }
        if (fuserId > 0) {
            params.put("friendUserId", fuserId);
        } else if (froleId > 0) {
            params.put("friendRoleId", froleId);
        }
        // remark is put even when null or empty, because an empty remark is how a deletion is
        // requested.
        params.put("remark", remark);
    }

    @Override
    protected String getCmdPath() {
        return "/user/addremarks";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        if (errCode == 0 && errSubCode == 0) {
            if (s2cPack != null) {
                JSONObject data = s2cPack.optJSONObject("data");
                if (data != null) {
                    // optLong yields 0 when the key is missing, so a response without it stores 0.
                    long lastGetRemarkTime = data.optLong("lastGetRemarkTime");
                    GlobalPreferences.getInstance().putLong("KEY_LAST_REMARK_TIME", lastGetRemarkTime);

                    /**
                     * 如果备注传空是删除备注
                     */
                    String remark = (String)params.get("remark");
                    // The remark is read back from params rather than kept in a field. The (Long)
                    // casts below work because the constructor boxed its long arguments.
                    if (TextUtils.isEmpty(remark)) {
                        Long fuserId = (Long)params.get("friendUserId");
                        Long froleId = (Long)params.get("friendRoleId");

                        List<UserRemarkItem> userRemarkItemList = null;
                        // Mirrors the constructor's priority: a user-id deletion is handled first,
                        // and the role branch runs only when no friendUserId key was set.
                        if (fuserId != null && fuserId > 0) {

                            UserRemarkItem item = RemarkManager.getInstance().getUserItemByUserId(fuserId);
                            if (null != item) {
                                userRemarkItemList = new ArrayList<>();
                                // Clears the in-memory remark on the cached item before deleting
                                // its stored row, so a holder of that object no longer sees the
                                // old text.
                                item.f_remark = "";
                                userRemarkItemList.add(item);
                            }
                            if (userRemarkItemList != null && userRemarkItemList.size() > 0) {
                                UserRemarkStorage.getInstance().delList(userRemarkItemList);
                            }
                        } else if (froleId != null && froleId > 0) {
                            // If the manager has no cached item for this role, nothing is deleted
                            // locally.
                            RoleRemarkItem roleRemarkItem = RemarkManager.getInstance().getRoleItemByRoleId(froleId);
                            List<RoleRemarkItem> roleRemarkItemList = null;
                            if(null != roleRemarkItem) {
                                roleRemarkItemList = new ArrayList<>();
                                roleRemarkItem.f_remark = "";
                                roleRemarkItemList.add(roleRemarkItem);
                            }

                            if (roleRemarkItemList != null && roleRemarkItemList.size() > 0) {
                                RoleRemarkStorage.getInstance().delList(roleRemarkItemList);
                            }
                        }
                    }
                }
            }
        }
        // Returns 0 in every case, whether or not the server reported an error.
        return 0;
    }
}
