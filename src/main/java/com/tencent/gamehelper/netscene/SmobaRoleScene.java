/*
 * Fetches extra role data with apiVersion 3 and merges the reply into the cached RoleCard for the
 * same roleId and gameId, creating a card when none exists.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.RoleCardManager;
import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.storage.RoleCardStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmobaRoleScene extends BaseNetScene {
    private Map<String, Object> params;
    private long roleId;
    private int gameId;
    /**
     * userId is taken here as a number and sent without a token.
     */
    public SmobaRoleScene(long userId, int gameId, long roleId) {
        params = new HashMap<>();
        params.put("userId", userId);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("apiVersion", 3);
        this.roleId = roleId;
        this.gameId = gameId;
    }

    @Override
    protected String getCmdPath() {
        return "/play/getsmobarole";
    }

    @Override
    protected Map<String, Object> getParams() {
        return this.params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject jsonObject) {
        // Only f_extraData is set here, so an existing card keeps its other fields such as
        // f_jsonData, while a new card holds only the ids and this extra data.
        if (errType == 0 && errCode == 0 && jsonObject != null) {
            RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(this.roleId, this.gameId);
            if (roleCard == null) {
                roleCard = new RoleCard();
                roleCard.f_roleId = this.roleId;
                roleCard.f_gameId = this.gameId;
            }
            roleCard.f_extraData = jsonObject.toString();
            RoleCardStorage.getInstance().addOrUpdate(roleCard);
        }
        return 0;
    }
}
