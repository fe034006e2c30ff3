/*
 * Sends a throw-egg action at one role in a match, identified by the thrower's role, the game and
 * relay servers, the game sequence and the PvP type. When the server reports failure, the error
 * message is shown as a toast. gameId comes from the account's current game and is left out when
 * none is set.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 扔鸡蛋
 */
public class ThrowEggScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    public ThrowEggScene(long roleId, int gameSvrId, int relaySvrId, int gameSeq, int throwEggRoleId, int pvpType){
        params.put("userId", AccountMgr.getInstance().getPlatformAccountInfo().userId);

        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if(null != gameItem){
            params.put("gameId", gameItem.f_gameId);
        }

        params.put("roleId", roleId);
        params.put("gameSvrId", gameSvrId);
        params.put("relaySvrId", relaySvrId);
        params.put("gameSeq", gameSeq);
        // throwEggRoleId names the target and is an int, while the thrower's roleId is a long.
        params.put("throwEggRoleId", throwEggRoleId);
        params.put("pvpType", pvpType);
    }
    @Override
    protected String getCmdPath() {
        return "/play/throwegg";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        // Any non-zero errCode or errSubCode shows errMsg, with a null message shown as "null".
        // The return value is 0 either way.
        if(!(0==errCode&&0==errSubCode)){
            TGTToast.showToast(errMsg+"");
        }
        return 0;
    }
}
