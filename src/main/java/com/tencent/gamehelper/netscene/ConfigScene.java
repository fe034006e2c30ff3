/*
 * Fetches backend settings for the current platform account using its userId and token. On a
 * successful reply it stores the stranger-message-box switch as a boolean preference keyed per
 * user.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 后台配置信息
 */

public class ConfigScene extends BaseNetScene {
    private Map<String, Object> params;
    public ConfigScene() {
        params = new HashMap<>();
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", platformAccountInfo.userId);
        params.put("token", platformAccountInfo.token);
    }

    @Override
    protected String getCmdPath() {
        return "/user/getconfig";
    }

    @Override
    protected Map<String, Object> getParams() {
        return this.params;
    }

    @Override
    protected int parseResult(int errCode, int subCode, String msg, JSONObject data) {
        if (errCode == 0 && subCode == 0) {
            JSONObject jsonData = data.optJSONObject("data");
            AppContact contact = AppContactManager.getInstance().getMySelfContact();
            // With no own contact the user id is 0, so the value is stored under
            // "KEY_STRANGER_FOLDER0".
            long userId = contact != null ? contact.f_userId : 0L;
            if (jsonData != null && jsonData.has("strangerMessageBox")) {
                // A value of 1, or a value that optInt cannot read as a number and replaces with
                // the default 1, means open; any other number such as 0 means closed. Example:
                // userId 42 with value 0 stores false under "KEY_STRANGER_FOLDER42".
                boolean isOpen = jsonData.optInt("strangerMessageBox", 1) == 1;
                GlobalPreferences.getInstance().putBoolean("KEY_STRANGER_FOLDER" + userId, isOpen);
            }
        }
        return 0;
    }
}
