/*
 * Sends the /game/buildselfgroup command with user, game, role, role-list and group ids, and after
 * a successful reply starts a chat-roles request for that game. The constructor fills the
 * parameter map once, and getParams returns that same map.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//r=/game/buildselfgroup
public class BuildSelfGroupScene extends BaseNetScene
{

    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Read by parseResult to find the local GameItem that decides whether the follow-up request is
     * sent.
     */
    private int gameId = 0;

    public BuildSelfGroupScene(long userId, int gameId, long roleId, String roleIds, long groupId) {
        params.put("userId", userId);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("roleIds", roleIds);
        params.put("groupId", groupId);
        this.gameId = gameId;
    }

    @Override
    protected String getCmdPath() {
        return "/game/buildselfgroup";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int code, int subcode, String message, JSONObject jCustomRet) {
        GameItem gameItem = GameStorage.getInstance().getItemByGameId(gameId);
        // The follow-up ChatRolesScene is sent only when both codes are 0, the game is stored
        // locally and its f_chat flag is set. In every other case nothing happens, and 0 is
        // returned either way.
        if(code == 0 && subcode == 0 && gameItem != null && gameItem.f_chat){
            ChatRolesScene  chatRolesScene = new ChatRolesScene(gameItem.f_gameId, false, false);
            SceneCenter.getInstance().send(chatRolesScene);
        }
        return 0;
    }
}
