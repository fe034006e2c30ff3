/*
 * Sends a request to subscribe to or unsubscribe from one column of the current game. The base
 * scene reads the path and parameters from this class. When both the web code and the business
 * code are zero, parseResult writes the new subscription state onto the same ColumnInfo object and
 * saves it to column storage.
 */
package com.tencent.gamehelper;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.storage.ColumnInfoStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubscribeColumnScene extends BaseNetScene {
    private int subscribeType;
    private ColumnInfo column;
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * The parameters are filled in once, here, so the game id is the current game at construction
     * time, not at send time.
     */
    public SubscribeColumnScene(ColumnInfo column, int subscribeType){
        params.put("gameId", AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
        params.put("columnId", column.f_columnId);
        params.put("type", subscribeType);
        this.column = column;
        this.subscribeType = subscribeType;
    }

    @Override
    protected String getCmdPath() {
        return "/game/subinfocolumn";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int webCode, int bCode, String desc, JSONObject jsonResp) {
        if(webCode == 0 && bCode == 0){
            // Type 0 clears the flag and type 1 sets it; any other type leaves both the column and
            // storage unchanged.
            if(subscribeType == 0){
                column.f_isSubscribed = false;
                ColumnInfoStorage.getInstance().addOrUpdate(column);
            }else if(subscribeType == 1){
                column.f_isSubscribed = true;
                ColumnInfoStorage.getInstance().addOrUpdate(column);
            }
        }
        // Returns 0 whether or not the request succeeded.
        return 0;
    }
}
