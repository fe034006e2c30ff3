/*
 * Requests one page of online members of a group, sending the platform account's userId and token
 * along with ids taken from a RoleFriendShip. parseResult returns 0 without handling the reply.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.RoleFriendShip;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupOnlinesNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();

    public GroupOnlinesNetScene(RoleFriendShip roleFriendShip, int page){
        super();

        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", accountInfo.userId);
        params.put("token", accountInfo.token);
        // The friendship's owning role goes out as roleId, and its f_roleId is what is sent as
        // groupId.
        params.put("roleId", roleFriendShip.f_belongToRoleId);
        params.put("groupId", roleFriendShip.f_roleId);
        params.put("page", page);
    }

    @Override
    protected String getCmdPath() {
        return "/game/grouponlines";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject jsonObject) {
        return 0;
    }
}
