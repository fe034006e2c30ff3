/*
 * Updates the user's profile, either by setting the vest flag (no-argument constructor) or by
 * changing sex and nickname. On success it requests fresh user info through UserInfoScene; on
 * failure it may show the server message as a toast.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改用户资料
 */
public class UpdateUserInfoScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public UpdateUserInfoScene() {
        params.put("userId", AccountMgr.getInstance().getPlatformAccountInfo().userId);
        params.put("vestFlag", 1);
    }

    public UpdateUserInfoScene(int sex, String nickName) {
        params.put("userId", AccountMgr.getInstance().getPlatformAccountInfo().userId);
        params.put("sex", sex);
        params.put("nickname", nickName);
    }

    @Override
    protected String getCmdPath() {
        return "/user/updateuserinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errorType,int errCode, String msg,JSONObject retObject) {
        if (errorType == 0 && errCode == 0) {
            // Only the no-argument request carries vestFlag; for example, userId 123 stores 1
            // under USER_OPEN_VEST_FLAG_123.
            if (params.containsKey("vestFlag")) {
                GlobalPreferences.getInstance().putInt("USER_OPEN_VEST_FLAG_" + params.get("userId"), 1);
            }

            // The map holds userId as an Object, so it is turned into text and parsed back into a
            // long.
            long userId = Long.valueOf(params.get("userId") + "");
            UserInfoScene scene = new UserInfoScene(userId);
            SceneCenter.getInstance().send(scene);
        } else {
            // The toast is skipped when the reply sets popup to a non-zero value. With no reply it
            // is always shown, and a null message appears as "null".
            if (retObject == null || retObject.optInt("popup") == 0) {
                TGTToast.showToast(msg + "");
            }
        }
        return 0;
    }
}
