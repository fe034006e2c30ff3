/*
 * Requests the detail of one played match, identified by role, game server, relay server, game
 * sequence and PvP type. When the call fails, the server's error message is shown as a toast. The
 * current user id and current game id are added only when available.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetPlayDetailScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    public GetPlayDetailScene(long roleId, int gameSvrId, int relaySvrId, int gameSeq, int pvpType){
        if(null != AccountMgr.getInstance().getPlatformAccountInfo()){
            params.put("userId", AccountMgr.getInstance().getPlatformAccountInfo().userId);
        }

        // gameId comes from the account manager's current game, not from a parameter. When no
        // current game is set, the key is left out.
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if(null != gameItem){
            params.put("gameId", gameItem.f_gameId);
        }

        params.put("roleId", roleId);
        params.put("gameSvrId", gameSvrId);
        params.put("relaySvrId", relaySvrId);
        params.put("gameSeq", gameSeq);
        params.put("pvpType", pvpType);
    }
    @Override
    protected String getCmdPath() {
        return "/play/getplaydetail";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        if(!(0==errCode&&0==errSubCode)){
            // Appending "" turns a null errMsg into the text "null" instead of passing null to the
            // toast.
            TGTToast.showToast(errMsg+"");
        }
        // Returns 0 in every case; success data is not parsed here.
        return 0;
    }
}
