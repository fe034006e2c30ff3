/*
 * Wraps one multi-process SharedPreferences file behind a lazily created singleton, with typed
 * getters that supply defaults and setters that write with commit. It also keeps per-uin Wx values
 * under three key prefixes and builds login helper objects for per-uin user info and local
 * tickets. The preferences come from PushManager's context, so PushManager.init must run first.
 */
package com.tencent.gamehelper.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.gamehelper.utils.LoginUtil;

import java.util.Map;
import java.util.Set;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

@SuppressWarnings("rawtypes")
public class GlobalPreferences {
    /**
     * Keys are per game, e.g. game 10010 gives "SPLASHSCREEN_JSON_10010".
     */
    public static final String SPLASH_SCREEN_JSON_KEY = "SPLASHSCREEN_JSON_"
            + GlobalConfig.gameId;
    public static final String ADVERTISEMENT_JSON_KEY = "ADVERTISEMENT_JSON_"
            + GlobalConfig.gameId;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile GlobalPreferences mInstance = null;
    private SharedPreferences prefs;

    private GlobalPreferences() {

    }

    public static GlobalPreferences getInstance() {
        if (mInstance == null) {
            synchronized (GlobalPreferences.class) {
                if (mInstance == null) {
                    mInstance = new GlobalPreferences();
                }
            }
        }
        return mInstance;
    }

    private SharedPreferences getPrefs() {
        // 非主进程不缓存，每次重新获取
        try {
            if (!TextUtils.equals(PushManager.getInstance().getContext().getPackageName(), LoginUtil.getProcessName(PushManager.getInstance().getContext()))) {
                return PushManager.getInstance().getContext().getSharedPreferences("TGT_GLOBAL_SPF", Context.MODE_MULTI_PROCESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the process-name check throws, control falls through here and the cached instance is
        // used as in the main process.
        if (prefs == null) {
            prefs = PushManager.getInstance().getContext().getSharedPreferences("TGT_GLOBAL_SPF", Context.MODE_MULTI_PROCESS);
        }
        return prefs;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getAll() {
        return (Map<String, Object>) getPrefs().getAll();
    }

    public String getString(String key) {
        return getPrefs().getString(key, "");
    }

    public void putString(String key, String value) {
        // commit writes synchronously on the calling thread; its result is dropped here, while
        // putInt returns it.
        getPrefs().edit().putString(key, value).commit();
    }

    public int getInt(String key) {
        return getIntOrDefault(key, 0);
    }

    public int getIntOrDefault(String key, int value) {
        try {
            value = getPrefs().getInt(key, value);
        } catch (ClassCastException cce) {
            getPrefs().edit().remove(key).commit();
            value = 0;
        }
        return value;
    }

    public boolean putInt(String key, int value) {
        return getPrefs().edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    public long getLong(String key) {
        return getPrefs().getLong(key, 0);
    }

    public long getLongOrDefault(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return getPrefs().getBoolean(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        getPrefs().edit().remove(key).commit();
    }

    public WloginSimpleInfo getSimpleUserInfo(String uin) {
        // A new helper is built on each call and fills a fresh info object for the uin; the call's
        // result is not checked.
        WtloginHelper mWtloginHelper = new WtloginHelper(PushManager.getInstance().getContext());
        WloginSimpleInfo mOnceLoginInfo = new WloginSimpleInfo();
        mWtloginHelper.GetBasicUserInfo(uin, mOnceLoginInfo);
        return mOnceLoginInfo;
    }

    public Ticket getLocalTicket(String uin, int appid) {
        WtloginHelper mWtloginHelper = new WtloginHelper(PushManager.getInstance().getContext());
        Ticket mTicket = null;
        mTicket = mWtloginHelper.GetLocalTicket(uin, 1600000018L, appid);
        return mTicket;
    }

    public boolean hasKey(String key) {
        return getPrefs().contains(key);
    }

    public String getWxOpenId(String uin) {
        return getString("WXACCOUNT_APP_OPENID_PREFIX_" + uin);
    }

    public String getWxAccessToken(String uin) {
        return getString("WXACCOUNT_ACCESS_TOKEN_PREFIX_" + uin);
    }

    public String getWxRefreshToken(String uin) {
        return getString("WXACCOUNT_REFRESH_TOKEN_PREFIX_" + uin);
    }

    public void putWxOpenId(String uin, String openId) {
        // A null or empty uin is skipped, so nothing is written under the bare prefix or a "null"
        // suffix.
        if (!TextUtils.isEmpty(uin)) {
            putString("WXACCOUNT_APP_OPENID_PREFIX_" + uin, openId);
        }
    }

    public void putWxAccessToken(String uin, String accessToken) {
        if (!TextUtils.isEmpty(uin)) {
            putString("WXACCOUNT_ACCESS_TOKEN_PREFIX_" + uin, accessToken);
        }
    }

    public void putWxRefreshToken(String uin, String refreshToken) {
        if (!TextUtils.isEmpty(uin)) {
            putString("WXACCOUNT_REFRESH_TOKEN_PREFIX_" + uin, refreshToken);
        }
    }

    public void clearWxTokens() {
        // Removes every key under any of the three Wx prefixes, each with its own commit; other
        // keys are kept.
        Map tokens = getPrefs().getAll();
        if (tokens != null) {
            Set<String> keys = tokens.keySet();
            for (String key : keys) {
                if (key != null
                        && (key.startsWith("WXACCOUNT_APP_OPENID_PREFIX_")
                        || key.startsWith("WXACCOUNT_ACCESS_TOKEN_PREFIX_") || key
                        .startsWith("WXACCOUNT_REFRESH_TOKEN_PREFIX_"))) {
                    remove(key);
                }
            }
        }
    }
}
