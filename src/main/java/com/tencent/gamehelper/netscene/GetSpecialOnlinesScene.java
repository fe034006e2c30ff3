/*
 * Builds a paged request for the special onlines of a friendship group and does not inspect the
 * response. The friendship supplies both ids: its owning role becomes roleId and its own f_roleId
 * becomes groupId. User id and token come from the current platform account.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.RoleFriendShip;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetSpecialOnlinesScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    /**
     * type and page are sent as given, with no range check here.
     */
    public GetSpecialOnlinesScene(RoleFriendShip friendShip, int type, int page){
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", platformAccountInfo.userId);
        params.put("token", platformAccountInfo.token);
        params.put("roleId", friendShip.f_belongToRoleId);
        params.put("groupId", friendShip.f_roleId);
        params.put("type", type);
        params.put("page", page);
    }

    @Override
    protected String getCmdPath() {
        return "/game/specialonlines";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        return 0;
    }
}
