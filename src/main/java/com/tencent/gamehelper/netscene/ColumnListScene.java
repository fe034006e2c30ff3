/*
 * Fetches the recommended column list for one channel of the current game and, for the first page
 * only, syncs local column storage with it. The constructor reads the user and the current game
 * from AccountMgr and fixes gameId and lastColumnId for the life of the scene. parseResult stores
 * every parsed column, then deletes each locally stored unsubscribed column of that game that the
 * server did not return, along with its remind preference.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.ColumnInfoStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColumnListScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap();
    /**
     * Copied from the current game at construction, so parsing and the storage queries use that
     * game even if the current game changes later.
     */
    private int gameId = 0;
    private long lastColumnId;

    public ColumnListScene(long channelId, long lastColumnId) {
        params.put("userId", AccountMgr.getInstance().getPlatformAccountInfo().userId);
        GameItem info = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", info.f_gameId);
        gameId = info.f_gameId;
        params.put("channelId", channelId);
        params.put("lastColumnId", lastColumnId);

        this.lastColumnId = lastColumnId;
    }

    @Override
    protected String getCmdPath() {
        return "/game/recoinfocolumnlist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int subCode, String errMsg, JSONObject data) {
        // Storage is touched only for a first-page request (lastColumnId zero or negative) with
        // both codes zero; later pages store and prune nothing, and the method returns 0 in every
        // case.
        if (errCode == 0 && subCode == 0 && data != null && lastColumnId <= 0) {
            JSONObject dataJson = data.optJSONObject("data");
            if (dataJson != null) {
                JSONArray listJson = dataJson.optJSONArray("list");
                if (listJson != null) {
                    List<ColumnInfo> list = new ArrayList();
                    Set<Long> idSet = new HashSet<Long>();
                    for (int i = 0; i < listJson.length(); i++) {
                        // Items for which parseColumnInfo returns null are neither stored nor
                        // added to idSet, so a matching local unsubscribed column is pruned below.
                        ColumnInfo columnInfo = ColumnInfo.parseColumnInfo(listJson.optJSONObject(i), gameId, false, i);
                        if (columnInfo != null) {
                            list.add(columnInfo);
                            idSet.add(columnInfo.f_columnId);
                        }
                    }
                    ColumnInfoStorage.getInstance().addOrUpdateList(list, false);
                    List<ColumnInfo> allSubscribeList = ColumnInfoStorage.getInstance().getUnSubscribedColumnListByGameId(gameId);
                    List<ColumnInfo> discardList = new ArrayList();
                    // Example: server ids {1, 2} and local unsubscribed columns {1, 2, 3} give
                    // discardList {3}, so column 3 is deleted and its COLUMN_REMIND_3 preference
                    // removed.
                    for (ColumnInfo columnInfo : allSubscribeList) {
                        if (!idSet.contains(columnInfo.f_columnId)) {
                            discardList.add(columnInfo);
                        }
                    }
                    if (discardList.size() > 0) {
                        ColumnInfoStorage.getInstance().delList(discardList, true);
                        for (ColumnInfo bean : discardList) {
                            GlobalPreferences.getInstance().remove("COLUMN_REMIND_" + bean.f_columnId);
                        }
                    }
                }
            }
        }
        return 0;
    }
}
