/*
 * Fetches the settings of one official account from /user/offaccsetting. On success, it writes the
 * returned settings array, as JSON text, into every locally stored row for that account id. If the
 * response has no array, or no local rows match the id, nothing is stored, so the settings are
 * kept only for accounts already present locally. The method returns 0 in every case.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 查询公众号设置信息
public class OfficialAccountSettingScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();
    /**
     * Kept so parseResult can find the local rows that belong to the account requested.
     */
    private int accountId = 0;
    public OfficialAccountSettingScene(String userId, int accountId)
    {
        this.accountId = accountId;
        params.put("userId", userId);
        params.put("accountId", accountId);
    }

    @Override
    protected String getCmdPath()
    {
        return "/user/offaccsetting";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected int parseResult(int result, int subErrCode, String errMsg, JSONObject data)
    {
        if(result == 0 && subErrCode == 0) {
            // Dereferences data on success without a null check, so a null data object throws.
            JSONArray settings = data.optJSONArray("data");
            if (settings != null) {
                // Selects local rows by account id, passing the id as a string argument for the
                // query placeholder.
                List<OfficialAccountsItem> list = OfficialAccountsStorage.getInstance().getSelectItemList("f_accountId = ?", new String[]{"" + accountId});
                if (list != null && list.size() > 0) {
                    List<OfficialAccountsItem> updateList = new ArrayList<>();
                    // Every matching row gets the same full settings string, and the whole list is
                    // then saved in one call.
                    for (int i = 0; i < list.size(); i++) {
                        OfficialAccountsItem item = list.get(i);
                        item.f_settings = settings.toString();
                        updateList.add(item);
                    }
                    OfficialAccountsStorage.getInstance().addOrUpdateList(updateList);
                }
            }
        }
        return 0;
    }
}
