/*
 * Saves a battle-zone group's settings. Besides gameId, roleId and groupId, each OpenBlackRoom
 * option adds one parameter, named by its mParamName, holding its selected text value. parseResult
 * always returns 0 without inspecting the reply.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.ui.chat.openblack.OpenBlackRoom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更新战区群设置接口
 */

public class UpdateBattleGroupSettingScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public UpdateBattleGroupSettingScene(int gameId, long roleId, long groupId, List<OpenBlackRoom> blackRoomList) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        if (blackRoomList != null && blackRoomList.size() > 0) {
            for (int i = 0;i < blackRoomList.size();i++) {
                OpenBlackRoom openBlackRoom = blackRoomList.get(i);
                // Options with an empty parameter name are skipped. When two options share a name
                // the later value wins, and a name equal to gameId, roleId or groupId replaces
                // that value.
                if (TextUtils.isEmpty(openBlackRoom.mParamName)) {
                    continue;
                }

                params.put(openBlackRoom.mParamName, openBlackRoom.getSelectedTxtValue());
            }
        }
    }

    @Override
    protected String getCmdPath() {
        return "/game/updatebtgroupsetting";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errorType,int errCode, String msg,JSONObject retObject) {
        return 0;
    }
}
