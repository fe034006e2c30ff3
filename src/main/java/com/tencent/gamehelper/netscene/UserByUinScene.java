/*
 * Looks up an app user by uin through "/user/getuserbyuin" and caches the reply as an AppContact.
 * An error, a missing "data" object or a userId that is absent or not positive leaves storage
 * untouched.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.storage.AppContactStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserByUinScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public UserByUinScene(String uin) {
        params.put("uin", uin);
    }


    @Override
    protected String getCmdPath() {
        return "/user/getuserbyuin";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int code, int status, String message, JSONObject jsonObject) {
        if (code != 0 || status != 0) {
            return 0;
        }
        if (jsonObject != null && jsonObject.optJSONObject("data") != null) {
            JSONObject dataObj = jsonObject.optJSONObject("data");
            // optLong gives 0 when "userId" is missing, which the positive check rejects.
            long userId = dataObj.optLong("userId");
            if (userId > 0) {
                AppContact appContact = AppContact.initFromJson(userId, dataObj);
                if (appContact != null) {
                    // The id read from the reply is set again after initFromJson, so the stored
                    // row carries it.
                    appContact.f_userId = userId;
                    AppContactStorage.getInstance().addOrUpdate(appContact);
                }
            }
        }
        return 0;
    }

}
