/*
 * Maps a package name to a QQ app-id constant name and a WeChat app-id constant name by exact
 * match against a fixed set of package names. Any package not listed, including null, gets the
 * GAMEHELPER value, because equals is called on the literal. getAppIdByPackage only delegates to
 * getWxAppId, so it returns the WeChat id.
 */
package com.tencent.gamehelper.ui.share;

public class ShareAppIds {

    public static String getAppId(String packageName) {
        // Default for unknown packages; the first branch sets the same value again.
        String appId = "QQ_APP_ID_GAMEHELPER";

        if ("com.tencent.gamehelper".equals(packageName)) {
            appId = "QQ_APP_ID_GAMEHELPER";
        } else if ("com.tencent.gamehelper.wuxia".equals(packageName)) {
            appId = "QQ_APP_ID_WUXIA";
        } else if ("com.tencent.gamehelper.nz".equals(packageName)) {
            appId = "QQ_APP_ID_NZ";
        } else if ("com.tencent.gamehelper.xw".equals(packageName)) {
            appId = "QQ_APP_ID_XW";
        } else if ("com.tencent.gamehelper.smoba".equals(packageName)) {
            appId = "QQ_APP_ID_SMOBA";
        } else if ("com.tencent.gamehelper.speed".equals(packageName)) {
            appId = "QQ_APP_ID_SPEED";
        } else if ("com.tencent.gamehelper.nfsol".equals(packageName)) {
            appId = "QQ_APP_ID_NFSOL";
        } else if ("com.tencent.gamehelper.cfm".equals(packageName)) {
            appId = "QQ_APP_ID_CFM";
        } else if ("com.tencent.gamehelper.dnf".equals(packageName)) {
            appId = "QQ_APP_ID_DNF";
        } else if ("com.tencent.gamehelper.x52".equals(packageName)) {
            appId = "QQ_APP_ID_X52";
        } else if ("com.tencent.gamehelper.codol".equals(packageName)) {
            appId = "QQ_APP_ID_CODOL";
        }
        return appId;
    }

    /** The app id that goes with a WeChat sign-in, as getWxAppId gives it. */
    public static String getAppIdByPackage(String packageName) {
        return getWxAppId(packageName);
    }

    /**
     * Uses the same package set and fallback as getAppId, with WX_ values in place of QQ_ values,
     * so a new package has to be added to both chains.
     */
    public static final String getWxAppId(String packageName) {
        String wxAppId = "WX_APP_ID_GAMEHELPER";
        if ("com.tencent.gamehelper".equals(packageName)) {
            wxAppId = "WX_APP_ID_GAMEHELPER";
        } else if ("com.tencent.gamehelper.wuxia".equals(packageName)) {
            wxAppId = "WX_APP_ID_WUXIA";
        } else if ("com.tencent.gamehelper.nz".equals(packageName)) {
            wxAppId = "WX_APP_ID_NZ";
        } else if ("com.tencent.gamehelper.xw".equals(packageName)) {
            wxAppId = "WX_APP_ID_XW";
        } else if ("com.tencent.gamehelper.smoba".equals(packageName)) {
            wxAppId = "WX_APP_ID_SMOBA";
        } else if ("com.tencent.gamehelper.speed".equals(packageName)) {
            wxAppId = "WX_APP_ID_SPEED";
        } else if ("com.tencent.gamehelper.nfsol".equals(packageName)) {
            wxAppId = "WX_APP_ID_NFSOL";
        } else if ("com.tencent.gamehelper.cfm".equals(packageName)) {
            wxAppId = "WX_APP_ID_CFM";
        } else if ("com.tencent.gamehelper.dnf".equals(packageName)) {
            wxAppId = "WX_APP_ID_DNF";
        } else if ("com.tencent.gamehelper.x52".equals(packageName)) {
            wxAppId = "WX_APP_ID_X52";
        }else if ("com.tencent.gamehelper.codol".equals(packageName)) {
            wxAppId = "WX_APP_ID_CODOL";
        }
        return wxAppId;
    }
}
