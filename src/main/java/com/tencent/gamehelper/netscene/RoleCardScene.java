package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.storage.RoleCardStorage;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the constructors taking selectedGameId and bindingRoleId set roleId, gameId and saveCard.
 * The longer forms pass userId into the bindingRoleId position.
 */
public class RoleCardScene extends BaseNetScene {
    private Map<String, Object> params;
    private long roleId;
    private int gameId;
    private boolean sendEvent;
    private boolean saveCard = false;
    public RoleCardScene(int selectedGameId, long bindingRoleId) {
        params = new HashMap<>();
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", selectedGameId);
        // roleId is omitted for 0 or negative ids, but the field still keeps that value for
        // storage.
        if (bindingRoleId > 0) {
            params.put("roleId", bindingRoleId);
        }
        this.gameId = selectedGameId;
        this.roleId = bindingRoleId;
        this.saveCard = true;
    }

    /**
     * Sends the account string as userId with no token.
     */
    public RoleCardScene(String account, int selectedGameId, long bindingRoleId) {
        params = new HashMap<>();
        params.put("userId", account);
        params.put("gameId", selectedGameId);
        if (bindingRoleId > 0) {
            params.put("roleId", bindingRoleId);
        }
        this.gameId = selectedGameId;
        this.roleId = bindingRoleId;
        this.saveCard = true;
    }

    public RoleCardScene(int gameId, long roleId, int apiVersion) {
        this(gameId, roleId, 0L, apiVersion);
    }

    public RoleCardScene(int gameId, long roleId, long myRoleId, int apiVersion) {
        this(gameId, roleId, myRoleId, apiVersion, 0);
    }

    /**
     * Delegates with roleId as bindingRoleId, so the card is saved under roleId. myRoleId,
     * apiVersion (only when 2 or more) and friendUserId are added only when they are set.
     */
    public RoleCardScene(int gameId, long roleId, long myRoleId, int apiVersion, long friendUserId) {
        this(gameId, roleId);
        if (myRoleId > 0) {
            this.params.put("myRoleId", myRoleId);
        }
        if (apiVersion >= 2) {
            this.params.put("apiVersion", apiVersion);
        }
        if (friendUserId > 0) {
            this.params.put("friendUserId", friendUserId);
        }
    }

    public RoleCardScene(int gameId, long roleId, int apiVersion, boolean saveCard) {
        this(gameId, roleId, 0, apiVersion, saveCard);
    }

    /**
     * saveCard is applied after delegation, because the chained constructors force it to true.
     */
    public RoleCardScene(int gameId, long roleId, long myRoleId, int apiVersion, boolean saveCard) {
        this(gameId, roleId, myRoleId, apiVersion);
        this.saveCard = saveCard;
    }

    public void setSendEvent(boolean sendEvent) {
        this.sendEvent = sendEvent;
    }

    @Override
    protected String getCmdPath() {
        return "/game/rolecard";
    }

    @Override
    protected Map<String, Object> getParams() {
        return this.params;
    }

    @Override
    protected int parseResult(int errCode, int subCode, String msg, JSONObject data) {
        // With saveCard false the reply is ignored entirely.
        if (!this.saveCard) {
            return 0;
        }
        if (errCode == 0 && subCode == 0 && data != null) {
            RoleCard card = new RoleCard();
            card.f_roleId = roleId;
            card.f_gameId = gameId;
            card.f_jsonData = data.toString();
            RoleCardStorage.getInstance().addOrUpdate(card);

            // A missing or non-object "data" skips the role update, but the card above is already
            // stored.
            Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
            if (role != null) {
                try {
                    JSONObject dataObj = data.getJSONObject("data");
                    role.f_roleIcon = dataObj.optString("roleIcon");
                    // With sendEvent, storage is called with false and a role-icon event is posted
                    // carrying the whole reply.
                    if (sendEvent) {
                        RoleStorage.getInstance().addOrUpdate(role, false);
                        EventCenter.getInstance().postEvent(EventId.ON_COMMON_ROLE_ICON_UPDATE, data.toString());
                    } else {
                        RoleStorage.getInstance().addOrUpdate(role);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
