/*
 * Requests battle info from /play/getsmobabattleinfo with a 10-second timeout. The constructor
 * reads three display switches from AuxiliaryStatus through the given Context and sends each one
 * as 1 or 0. It also sends the retry count and a manual-request marker. The reply is not processed
 * here.
 */
package com.tencent.gamehelper.netscene;

import android.content.Context;

import com.tencent.honor_img.AuxiliaryStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmobaBattleInfoScene extends BaseNetScene {

    private Map<String, Object> params;

    public SmobaBattleInfoScene(Context context, int gameId, String battleId, String openId, int retryNum, boolean isManual) {
        params = new HashMap<>();
        params.put("gameId", gameId);
        // A null battleId or openId is left out of the request rather than sent as null. Note that
        // the key is the lowercase openid.
        if(battleId!=null) {
            params.put("battleId", battleId);
        }
        if(openId!=null) {
            params.put("openid", openId);
        }
        params.put("retryNum", retryNum);
        params.put("isManual", isManual ? 1 : 0);
        params.put("apiVersion", 1);
        // Each switch defaults to false, so an unset key sends 0.
        int isShowIntro = AuxiliaryStatus.getBoolean(context, "hero_jiadian", false) ? 1 : 0;
        int isShowQueue = AuxiliaryStatus.getBoolean(context, "hero_chuzhao", false) ? 1 : 0;
        int isShowEquip = AuxiliaryStatus.getBoolean(context, "hero_chuzhuang", false) ? 1 : 0;
        params.put("isShowIntro", isShowIntro);
        params.put("isShowQueue", isShowQueue);
        params.put("isShowEquip", isShowEquip);
    }

    @Override
    protected String getCmdPath() {
        return "/play/getsmobabattleinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int getTimeoutMs() {
        // Overrides the timeout with 10000 ms for this request only.
        return 10000;
    }

    @Override
    protected int parseResult(int result, int errCode, String errMsg, JSONObject data) {
        return 0;
    }
}
