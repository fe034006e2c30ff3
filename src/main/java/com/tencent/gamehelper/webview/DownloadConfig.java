package com.tencent.gamehelper.webview;

import android.content.Context;

/**
 * 下载配置
 * What a new web page screen (WebViewActivity) is opened with; LoginUtil.createWebViewIntent turns
 * it into the intent extras the page reads.
 */
public class DownloadConfig {
    public Context context;
    /** "open_url", or "key_open_url_with_role" when checkRole */
    public String url = "";
    /** "key_webview_title" */
    public String title = "";
    /** "game_ID" */
    public int gameId;
    /** the role is bound before the page opens, which then gets the role ("key_open_url_with_role") */
    public boolean checkRole;
    public boolean roleSwitch;
    public boolean openRoleUrl;
    public boolean attachRole;
    /** "roleId" */
    public String roleId = "";
    public boolean directUrl;
    /** "isBack" */
    public boolean isBack;
    /** "isEncrypt" */
    public boolean isEncrypt;
    /** "switchGame" */
    public boolean switchGame;
    /** "KEY_OPEN_WEBVIEW_WITH_COOKIE" */
    public boolean withCookie;
    /** "needToAddParamForNormal" */
    public boolean needAddParam;
    /** "KEY_WEBVIEW_HASH_CODE": the page was opened by another page, which hears when it closes */
    public boolean fromWebView;
    public boolean defaultStyle;
    public boolean fromButton;
    /** "eventId", "modId", "buttonId" */
    public int eventId;
    public int modId;
    public int buttonId;
    /** "buttonName" */
    public String buttonName = "";
    public int webExtra;
    public String webOption;
    public String webSetting;
    /** offline page: "cache", "folder", "start", "loadLocalUrlDirect" */
    public int cacheMode;
    public String folder = "";
    public String startPage = "";
    public boolean loadLocalUrlDirect;
}
