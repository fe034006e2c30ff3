/*
 * Sends the stranger-message-box setting for the current account. On success it stores the setting
 * locally as a boolean preference keyed by the user's own contact id.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetStrangerConfigScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    /**
     * The default of 1 is always overwritten by the constructor argument.
     */
    private int strangerMessageBox = 1;

    public SetStrangerConfigScene(int strangerMessageBox) {
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", platformAccountInfo.userId);
        params.put("token", platformAccountInfo.token);
        params.put("strangerMessageBox", strangerMessageBox);
        this.strangerMessageBox = strangerMessageBox;
    }

    @Override
    protected String getCmdPath() {
        return "/user/setconfig";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        if (errCode == 0 && errSubCode == 0) {
            AppContact appContact = AppContactManager.getInstance().getMySelfContact();
            // Only the value 1 maps to true; 0, 2 or any other value stores false.
            boolean folder = strangerMessageBox == 1;

            // Without a self contact the key falls back to user id 0, giving
            // "KEY_STRANGER_FOLDER0".
            long fuid = 0;
            if(appContact != null){
                fuid = appContact.f_userId;
            }

            GlobalPreferences.getInstance().putBoolean("KEY_STRANGER_FOLDER"+fuid, folder);
        }
        return 0;
    }
}
