/*
 * Sends the assistant's record display settings for a game and user, including only the switches
 * the caller supplied, and ignores the reply by returning 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置助手战绩显示
 */
public class SetMobaAssistsScene extends BaseNetScene {

    private Map<String,Object> params = new HashMap<>();

    public SetMobaAssistsScene(int gamdId,String userId,int isShowBattle,int isShowPrivacy,int isShowSkill,int isShowIntro,int isShowQueue,int isShowEquip){
        this.params.put("gameId", gamdId);
        this.params.put("userId", userId);
        // A negative argument leaves its key out of the request, so callers pass -1 for settings
        // they do not want to change, e.g. isShowBattle 1 with the rest -1 sends only gameId,
        // userId and isShowBattle.
        if(isShowBattle>=0) params.put("isShowBattle", isShowBattle);
        if(isShowPrivacy>=0) params.put("isShowPrivacy", isShowPrivacy);
        if(isShowSkill>=0) params.put("isShowSkill", isShowSkill);
        if(isShowIntro>=0) params.put("isShowIntro", isShowIntro);
        if(isShowQueue>=0) params.put("isShowQueue", isShowQueue);
        if(isShowEquip>=0) params.put("isShowEquip", isShowEquip);
    }

    @Override
    protected String getCmdPath() {
        return "/play/setsmobaassists";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int errorCode, String errorMsg, JSONObject jsonObject) {
        return 0;
    }
}
