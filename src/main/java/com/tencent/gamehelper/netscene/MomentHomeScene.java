/*
 * Fetches a user's moment home page from /moment/home. On success, it turns data.data into a
 * MomentPersonalData keyed by the friend's id and stores it. It also saves any "config" object as
 * a JSON string in global preferences. The personal data and the config are handled independently:
 * either may be stored without the other. The method returns 0 in every case.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.model.MomentPersonalData;
import com.tencent.gamehelper.storage.MomentPersonalStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MomentHomeScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<>();
    /**
     * Kept beside params because parseResult needs it as the key for the stored personal data.
     */
    private long friendUserId;

    public MomentHomeScene(long userId, long friendUserId, int gameId, int scene)
    {
        this.friendUserId = friendUserId;
        params.put("userId", userId);
        params.put("friendUserId", friendUserId);
        params.put("gameId", gameId);
        params.put("scene", scene);
    }

    @Override
    protected String getCmdPath()
    {
        return "/moment/home";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected int parseResult(int result, int subErrCode, String errMsg, JSONObject data)
    {
        if(0 == result && 0 == subErrCode)
        {
            // On success, data is dereferenced without a check, so a null data object throws here.
            JSONObject dataObject = data.optJSONObject("data");
            if (null != dataObject)
            {
                // The friend id is passed as text; when initFromJson returns null, no row is
                // written, but config is still processed.
                MomentPersonalData personalData = MomentPersonalData.initFromJson(dataObject, String.valueOf(friendUserId));
                if(null != personalData)
                {
                    MomentPersonalStorage.getInstance().addOrUpdate(personalData);
                }

                // The "config" object is stored only when the data carries one.
                JSONObject configObject = dataObject.optJSONObject("config");
                if (null != configObject)
                {
                    // Overwrites any earlier value under the same preference key with the new
                    // config's JSON text.
                    GlobalPreferences.getInstance().putString("moment_config_params",configObject.toString());
                }
            }
        }
        return 0;
    }

}
