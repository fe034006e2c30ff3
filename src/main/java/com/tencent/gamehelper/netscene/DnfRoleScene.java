/*
 * Fetches one role's data from /play/getdnfrole and caches the raw reply JSON on that role's card
 * in local storage. The constructor keeps the role and game ids so that parseResult can find or
 * create the matching card once the reply arrives.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleCardManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.storage.RoleCardStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DnfRoleScene extends BaseNetScene {

    private HashMap<String,Object> params = new HashMap<String,Object>();
    private long roleId;
    private int gameId;
    public DnfRoleScene(long userId, long roleId, int gameId) {
    	// myRoleId is the current account role's id, or 0L when no role is selected; the long
    	// literal keeps the map value a Long like the other ids.
    	Role role = AccountMgr.getInstance().getCurrentRole();
    	params.put("myRoleId", role != null ? role.f_roleId : 0L);
    	params.put("userId", userId);
        params.put("roleId", roleId);
        this.roleId = roleId;
        this.gameId = gameId;
    }

    @Override
    protected String getCmdPath() {
        return "/play/getdnfrole";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int result, int errCode, String errMsg, JSONObject data) {
        if(errCode == 0 && result == 0 && data != null){
            RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(roleId, gameId);
    	    // When no card is cached yet, a new one is keyed by the role and game ids so that
    	    // addOrUpdate can store it.
    	    if(roleCard == null){
    	    	roleCard = new RoleCard();
        		roleCard.f_roleId = roleId;
        		roleCard.f_gameId = gameId;
        	}
    	    // The whole data object is stored as one string and replaces any earlier extra data on
    	    // the card.
    	    roleCard.f_extraData =  data.toString();
    	    RoleCardStorage.getInstance().addOrUpdate(roleCard);
        }
        return 0;
    }
}
