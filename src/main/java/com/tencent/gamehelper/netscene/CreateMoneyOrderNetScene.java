/*
 * Assembles a money order request for a role, adding the role's uin and a signature fetched for
 * that uin from WebViewHelper. The role is looked up once in the constructor, and parseResult
 * ignores the response and returns 0.
 */
package com.tencent.gamehelper.netscene;

import android.widget.Toast;

import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.webview.WebViewHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateMoneyOrderNetScene extends BaseNetScene {

    private Map<String, Object> params;

    public CreateMoneyOrderNetScene(long roleId, int receiverType, long receiver, int number, float money, int currency, int currencyType, int gameId, String message) {
        Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
        // When the role can't be found, a short toast is shown and the constructor returns before
        // the map is created, so params stays null and getParams returns null.
        if (role == null) {
            TGTToast.showToast(PushManager.getInstance().getContext(), "角色信息获取失败，请稍候重试", Toast.LENGTH_SHORT);
            return;
        }
        params = new HashMap<String, Object>();
        params.put("roleId", roleId);
        params.put("receiverType", receiverType);
        params.put("receiver", receiver);
        params.put("number", number);
        params.put("money", money);
        params.put("currency", currency);
        params.put("currencyType", currencyType);
        params.put("gameId", gameId);
        params.put("message", message);
        params.put("uin", role.f_uin);
        // f_uin is turned into text by string concatenation because getSig takes a string; the
        // unconverted value stays under uin.
        String uinS = role.f_uin + "";
        String skey = WebViewHelper.getSig(uinS);
        params.put("skey", skey);
    }

    @Override
    protected String getCmdPath() {
        return "/game/createmoneyorder";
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
