/*
 * Holds one sent packet record parsed from a JSON object; PkgSendAdapter reads it to show the
 * time, the total, the remaining count, expiry and type.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import com.tencent.gamehelper.utils.StringUtils;

import org.json.JSONObject;

public class PkgRecord {
    public int receiverType;				// 红包类型
    public long time;
    public int number;						// 总数量
    public int leftNum;						// 剩余数量
    public int currency;					// 总金额
    public String moneyId;
    public long roleId;
    public boolean expired;					// 是否过期
    public long sendTime;

    /**
     * A null object leaves every field at its default: zeros, a null moneyId and expired false.
     * Missing keys likewise fall back to the optX defaults.
     */
    public PkgRecord(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        receiverType = jsonObject.optInt("receiverType");
        // Both times are multiplied by 1000, so 1500000000 is stored as 1500000000000; a sendTime
        // of 0 stays 0, which PkgSendAdapter shows as a failed send.
        time = StringUtils.getJsonLong(jsonObject, "time") * 1000;
        sendTime = StringUtils.getJsonLong(jsonObject, "sendTime") * 1000;
        number = jsonObject.optInt("number");
        leftNum = jsonObject.optInt("leftNum");
        currency = jsonObject.optInt("currency");
        moneyId = jsonObject.optString("moneyId");
        roleId = StringUtils.getJsonLong(jsonObject, "roleId");
        // The JSON key read here is isExpire.
        expired = jsonObject.optBoolean("isExpire");
    }
}
