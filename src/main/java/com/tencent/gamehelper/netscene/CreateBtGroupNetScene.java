/*
 * Builds the request for creating a group from four fixed fields plus one extra field per option
 * in the list. Each extra field is keyed by that option's parameter name and valued by its
 * selected text, and parseResult ignores the response and returns 0.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.ui.chat.openblack.OpenBlackRoom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateBtGroupNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    public CreateBtGroupNetScene(int gameId, long roleId, List<OpenBlackRoom> list, long receiverId, int receiverType) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("receiverId", receiverId);
        params.put("receiverType", receiverType);
        // A null or empty list sends only the fixed fields. Options with an empty name are
        // skipped, and because these puts come last, an option named like a fixed key, or two
        // options sharing a name, overwrite the earlier value.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                OpenBlackRoom room = list.get(i);
                if (!TextUtils.isEmpty(room.mParamName)) {
                    params.put(room.mParamName, room.getSelectedTxtValue());
                }
            }
        }
    }

    @Override
    protected String getCmdPath() {
        return "/game/createbtgroup";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int retCode, String desc, JSONObject data) {
        return 0;
    }
}
