/*
 * Fetches the recommended column list for the current game and channel, then makes local storage
 * mirror it. parseResult saves every parsed column and records a first reminder timestamp for
 * columns that lack one. It then deletes stored columns of this game that the reply no longer
 * lists, together with their reminder keys.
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

/**
 * 关注专题推荐专题列表
 */

public class SubInfoColumnListScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();
    /**
     * Copied from the current game in the constructor, so parseResult stores and prunes columns
     * for the same game that the request named.
     */
    private int gameId = 0;

    public SubInfoColumnListScene(long channelId) {
        // Both the platform account and the current game are read without null checks, so both
        // must be set before this scene is built.
        params.put("userId", AccountMgr.getInstance().getPlatformAccountInfo().userId);
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", gameItem.f_gameId);
        gameId = gameItem.f_gameId;
        params.put("channelId", channelId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/subinfocolumnlist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errorType, int errCode, String msg, JSONObject retObject) {
        if (errorType == 0 && errCode == 0 && retObject != null) {
            JSONObject dataObj = retObject.optJSONObject("data");
            if (dataObj != null) {
                JSONArray jsonArray = dataObj.optJSONArray("list");
                if (jsonArray != null) {
                    List<ColumnInfo> columnInfoList = new ArrayList<>();
                    Set<Long> columnIds = new HashSet<>();
                    // The index i and gameId are handed to parseColumnInfo. Entries that parse to
                    // null are skipped and are also left out of columnIds, so a stored copy of
                    // such a column gets deleted below.
                    for (int i = 0 ; i < jsonArray.length() ; i++) {
                        ColumnInfo columnInfo = ColumnInfo.parseColumnInfo(jsonArray.optJSONObject(i), gameId, true, i);
                        if (columnInfo != null) {
                            columnInfoList.add(columnInfo);
                            columnIds.add(columnInfo.f_columnId);
                        }
                    }
                    ColumnInfoStorage.getInstance().addOrUpdateList(columnInfoList, false);
                    for (ColumnInfo columnInfo : columnInfoList) {
                        long old = GlobalPreferences.getInstance().getLong("COLUMN_REMIND_" + columnInfo.f_columnId);
                        // Only a stored value of 0 or less is replaced, so an existing reminder
                        // timestamp survives repeated refreshes.
                        if (old <= 0) {
                            GlobalPreferences.getInstance().putLong("COLUMN_REMIND_" + columnInfo.f_columnId, columnInfo.f_lastUpdate);
                        }
                    }
                    // For example, stored columns 1, 2 and 3 with a reply listing 2, 3 and 4 save
                    // 2, 3 and 4, then delete column 1 and its COLUMN_REMIND_1 key.
                    List<ColumnInfo> allColumnInfoList = ColumnInfoStorage.getInstance().getColumnListByGameId(gameId);
                    List<ColumnInfo> delList = new ArrayList<>();
                    for (ColumnInfo columnInfo : allColumnInfoList) {
                        if (!columnIds.contains(columnInfo.f_columnId)) {
                            delList.add(columnInfo);
                        }
                    }
                    // An empty list in the reply deletes every stored column of this game, while a
                    // missing data or list field deletes nothing.
                    if (delList.size() > 0) {
                        ColumnInfoStorage.getInstance().delList(delList, true);
                        for (ColumnInfo columnInfo : delList) {
                            GlobalPreferences.getInstance().remove("COLUMN_REMIND_" + columnInfo.f_columnId);
                        }
                    }
                }
            }
        }
        return 0;
    }
}
