/*
 * Fetches profile data for one user from "/user/getuserinfo" and caches it as an AppContact. It
 * also applies two settings from the reply: a per-user stranger message count preference, and a
 * log level with an upload flag chosen by logSwitch.
 */
package com.tencent.gamehelper.netscene;

import android.util.Log;

import com.tencent.common.log.Level;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.storage.AppContactStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public UserInfoScene(long userId) {
        // The id is boxed as a Long; the cast in parseResult relies on that.
        params.put("friendUserId", userId);
    }

    @Override
    protected String getCmdPath() {
        return "/user/getuserinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int code, int state, String message, JSONObject data) {
        if (code != 0 || state != 0) {
            return 0;
        }
        // The id comes from the request params, not from the reply.
        long userId = (Long) params.get("friendUserId");
        if (data != null) {
            JSONObject dataObj = data.optJSONObject("data");
            // A null "data" object is passed on to initFromJson here, while the has() calls below
            // are skipped for it.
            AppContact appContact = AppContact.initFromJson(userId, dataObj);

            if (appContact != null) {
                appContact.f_userId = userId;
                AppContactStorage.getInstance().addOrUpdate(appContact);
            }

            if (dataObj == null) {
                return 0;
            }

            if (dataObj.has("strangerMsgCount")) {
                // The key ends with the user id: userId 55 gives
                // "KEY_STRANGER_NOTIFY_MGS_COUNT55". 60 is used only when the value is not a
                // number.
                GlobalPreferences.getInstance().putInt("KEY_STRANGER_NOTIFY_MGS_COUNT" + userId, dataObj.optInt("strangerMsgCount", 60));
            }


            // optInt gives 0 when "logSwitch" is absent, so this line logs 0 in that case.
            Log.i("AppContactInfoScene", "logSwitch"+ dataObj.optInt("logSwitch"));

            if(dataObj.has("logSwitch")){
                int logSwitch = dataObj.optInt("logSwitch");
                // Values 0 and 1 both set the INFO level and turn log upload off. 2 sets ALL and
                // turns upload on. Any other value changes neither.
                if(logSwitch == 0){
                    TLog.setLevel(Level.INFO);
                    GlobalPreferences.getInstance().putBoolean("NEED_UPLOAD_LOG", false);
                }else if(logSwitch == 1){
                    TLog.setLevel(Level.INFO);
                    GlobalPreferences.getInstance().putBoolean("NEED_UPLOAD_LOG", false);

                }else if(logSwitch == 2){
                    TLog.setLevel(Level.ALL);
                    GlobalPreferences.getInstance().putBoolean("NEED_UPLOAD_LOG", true);


                }
            }

        }
        return 0;
    }
}
