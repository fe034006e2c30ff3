/*
 * Requests the hero list for a given mode type. modeType is the only parameter, and the reply is
 * not read.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取王者荣耀英雄列表
 */
public class SmobaHeroListNetScene extends BaseNetScene
{

    private Map<String, Object> params = new HashMap<String, Object>();

    public SmobaHeroListNetScene(int modeType)
    {
        params.put("modeType", modeType);
    }

    /**
     * Returns 0 without looking at the codes or the response body.
     */
    @Override
    protected int parseResult(int errorCode, int serviceErrorCode, String rsp, JSONObject jsonRsp)
    {
        return 0;
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected String getCmdPath()
    {
        return "/play/smobaherolist";
    }
}
