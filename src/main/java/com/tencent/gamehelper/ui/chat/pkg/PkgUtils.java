/*
 * Static helpers for the packet screens. They look up a currency config from a JSON string saved
 * in GlobalPreferences, name that currency with a fixed fallback, and build the record screen
 * title from the current game.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.text.TextUtils;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import org.json.JSONObject;

public class PkgUtils {

    /**
     * Returns the config's currencyName when a stored config parses, else the built-in default
     * name. Callers in this code pass the current game id.
     */
    public static String getCurrencyName(int currency) {
        String defName = "点券";

        PkgCurrencyConfig info = getMoneyInfo(currency);
        if (info != null) {
            return info.currencyName;
        }

        return defName;
    }

    public static PkgCurrencyConfig getMoneyInfo(int currency) {
        PkgCurrencyConfig info = null;

        // The preference key is the id followed by a fixed suffix, so 10014 reads
        // "10014PKG_MONEY_JSON".
        String moneyInfo = GlobalPreferences.getInstance().getString(currency+"PKG_MONEY_JSON");

        if (!TextUtils.isEmpty(moneyInfo)) {
            // Any parse or constructor failure is swallowed and yields null, which getCurrencyName
            // turns into the default name.
            try {
                JSONObject jsonObject = new JSONObject(moneyInfo);
                info = new PkgCurrencyConfig(jsonObject);
            } catch (Exception e) {
            }
        }

        return info;
    }

    /**
     * With no current game the plain title is returned; an id not in the switch leaves gameName
     * empty, so the result is just the suffix.
     */
    public static String getRecordTitle() {
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        if (null == game) {
            return "红包记录";
        }

        String gameName = "";
        switch (game.f_gameId) {
            case 10001:
                gameName = "剑灵";
                break;
            case 10002:
                gameName = "天刀";
                break;
            case 10003:
                gameName = "NBA2KOL";
                break;
            case 10008:
                gameName = "上古世纪";
                break;
            case 10010:
                gameName = "使命召唤";
                break;
            case 10012:
                gameName = "逆战";
                break;
            case 10014:
                gameName = "DNF";
                break;
            case 10015:
                gameName = "火影忍者";
                break;
            case 10017:
                gameName = "御龙";
                break;
            case 10020:
                gameName = "QQ炫舞";
                break;
            case 10023:
                gameName = "疾风之刃";
                break;
        }

        gameName += "红包记录";

        return gameName;
    }
}
