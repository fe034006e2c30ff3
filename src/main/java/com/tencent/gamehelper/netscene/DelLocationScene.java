/*
 * Clears the current user's location through /user/dellocation. On success it sets f_location to 0
 * on the cached self contact and stores it again; on failure it shows the server message as a
 * toast.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DelLocationScene extends BaseNetScene
{

    Map<String, Object> params = new HashMap<String, Object>();

    public DelLocationScene() {
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // Only userId is sent, and the account info is read here at construction rather than when
        // the request goes out.
        params.put("userId", accountInfo.userId);
    }

    @Override
    protected String getCmdPath() {
        return "/user/dellocation";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int code, int subcode, String message, JSONObject jCustomRet) {

        if (code == 0 && subcode == 0){
            AppContact appContact = AppContactManager.getInstance().getMySelfContact();
            if (appContact != null) {
                // 0 is written as the cleared value and then persisted through addOrUpdate. If no
                // self contact is cached, nothing is written.
                appContact.f_location = 0;
                AppContactStorage.getInstance().addOrUpdate(appContact);
            }
        } else {
            TGTToast.showToast(""+message);
        }
        return 0;
    }
}
