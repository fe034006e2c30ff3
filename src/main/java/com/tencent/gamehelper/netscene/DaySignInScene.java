/*
 * Builds a daily sign-in request for a role and sends the date both as separate year, month and
 * day numbers and as a zero-padded year-month-day string. The response is not inspected.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 签到
 */
public class DaySignInScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    public DaySignInScene(long roleId, int year, int month, int day){
        params.put("userId", AccountMgr.getInstance().getPlatformAccountInfo().userId);
        params.put("roleId", roleId);
        params.put("year", year);
        params.put("month", month);
        params.put("day", day);

        // Month and day below 10 get a leading zero; the year is never padded. For example, year
        // 123, month 5 and day 7 give "123-05-07", while month 11 and day 23 give "123-11-23".
        String date = null;
        if(month < 10){
            date = year + "-0" + month;
        }else{
            date = year + "-" + month;
        }

        if(day < 10){
            date += "-0" + day;
        }else{
            date += "-" + day;
        }

        params.put("date", date);
    }
    @Override
    protected String getCmdPath() {
        return "/game/signin";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        return 0;
    }
}
