/*
 * Asks the server for role and hero details of a batch of battles and turns the reply into
 * HonorPicInfo objects grouped by openid and then by battle id. The constructor flattens the input
 * map and sends it as JSON array text in the "battles" parameter. handleReturnCode passes the
 * reply data to parseBattles and returns its map.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.honor_img.HonorPicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "battles" 的每一项为 "value|key"，value 取自 map 的 Set，key 为 map 的键
 */
public class HonorPicScene extends AbsBizScene {
    private Map<String, Object> params;
    /**
     * Filled only by the constructor and used only to build the request parameter.
     */
    private List<String> battles = new ArrayList<>();


    @Override
    protected Object handleReturnCode(JSONObject data) {
        return parseBattles(data);
    }

    public HonorPicScene(Map<String, Set<String>> infos) {
        this.params = new HashMap<>();

        //请求结构
        Iterator<Map.Entry<String, Set<String>>> it = infos.entrySet().iterator();
        for (; it.hasNext();) {
            Map.Entry<String, Set<String>> entry = it.next();
            for (String item : entry.getValue()) {
                // Example: key "k1" with the set {"a", "b"} yields "a|k1" and "b|k1", in the set's
                // iteration order.
                battles.add(item + "|" + entry.getKey());
            }
        }
        JSONArray battlesJson = new JSONArray(battles);
        this.params.put("battles", battlesJson.toString());
        TLog.d("HonorPicScene", "battles:" + battlesJson.toString());
    }

    @Override
    protected String getCmdPath() {
        return "/play/getsmobainfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return this.params;
    }


    //解析请求结果
    protected Map<String, Map<String, HonorPicInfo>> parseBattles(JSONObject data) {
        JSONArray names = data.names();
        Map<String, Map<String, HonorPicInfo>> battlesResult = new HashMap<>();
        // names() gives null for an empty object, and the loop condition turns that into an empty
        // result map.
        for (int i = 0; names != null && i < names.length() ; i++) {
            String caseName = names.optString(i);
            // Each key is split at its last "|": the text after it is the openid and all text
            // before it is the battle id, which may itself contain "|". Example: "11|22|abc" gives
            // openid "abc" and battle id "11|22".
            int lastIndex = caseName.lastIndexOf("|");
            String openid = caseName.substring(lastIndex + 1);
            String battleId = caseName.substring(0, lastIndex);
            Map<String, HonorPicInfo> roleInfos = battlesResult.get(openid);
            if (roleInfos == null) {
                roleInfos = new HashMap<>();
                battlesResult.put(openid, roleInfos);
            }

            HonorPicInfo honorPicInfo = new HonorPicInfo();
            honorPicInfo.f_openId = openid;
            // Remaining "|" in the battle id become "_", so "11|22" is stored as "11_22", which is
            // the inner map key; a repeated battle id for the same openid keeps the last entry.
            honorPicInfo.f_battleId = battleId.replace("|", "_");
            JSONObject roleData = data.optJSONObject(caseName);
            honorPicInfo.f_roleId = roleData.optInt("roleId");
            honorPicInfo.f_roleName = roleData.optString("roleName");
            honorPicInfo.f_heroIcon = roleData.optString("heroIcon");
            honorPicInfo.f_heroId = roleData.optInt("heroId");
            honorPicInfo.f_heroName = roleData.optString("heroName");
            roleInfos.put(honorPicInfo.f_battleId, honorPicInfo);

            if (GlobalConfig.isDebug) {
                TLog.d("HonorPicScene", caseName + ", " + roleData);
            }
        }
        return battlesResult;
    }
}
