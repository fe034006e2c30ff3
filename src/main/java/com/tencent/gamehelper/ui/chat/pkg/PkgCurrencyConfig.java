/*
 * Holds one game currency's name, price and amount limits read from a JSON object. A null object
 * leaves every field at its Java default, and absent keys give 0 or an empty string through the
 * opt methods.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import org.json.JSONObject;

public class PkgCurrencyConfig {
    public int currencyType;                // 币种
    public String currencyName;             // 货币名字，用于显示
    public float price;                     // 单位金额
    public int minOne;                      // 最小面额
    public int maxOne;                      // 最大面额
    public int minNum;                      // 最小个数
    public int maxNum;                      // 最大个数
    public int minAmount;                   // 最小总额
    public int maxAmount;                   // 最大总额


    /**
     * PkgSingleActivity uses currencyName for labels, price for its conversion, maxOne to cap the
     * typed amount and minAmount as the lowest total it will order.
     */
    public PkgCurrencyConfig(JSONObject json) {
        if (json != null) {
            this.currencyType = json.optInt("currencyType");
            this.currencyName = json.optString("currencyName");
            // A missing price gives zero, the field's default, rather than NaN.
            this.price = (float) json.optDouble("price", 0);
            this.minOne = json.optInt("minOne");
            this.maxOne = json.optInt("maxOne");
            this.minNum = json.optInt("minNum");
            this.maxNum = json.optInt("maxNum");
            this.minAmount = json.optInt("minAmount");
            this.maxAmount = json.optInt("maxAmount");
        }
    }
}
