/*
 * Gives web pages the account's login state, and packs the arguments used to open them. It reads
 * stored tickets and tokens for an account and appends account, game and role fields as query
 * parameters to a page URL. It also writes those values as cookies into the WebView cookie store
 * and fills a fragment Bundle with page-opening arguments. buildWebUrl and buildOpenIdUrl each
 * fill a parameter map with login-specific fields and hand it to appendParams, which adds the
 * shared platform, game and role fields and rebuilds the URL. resetCookies clears the store and
 * delegates to syncCookies, which draws on getSig, getPsKey, getAccessToken and getAppOpenId.
 */
package com.tencent.gamehelper.webview;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.login.WtloginManager;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.share.ShareAppIds;
import com.tencent.gamehelper.utils.EncryptUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class WebViewHelper {
    /**
     * 获取pskey
     *
     * @param uin    QQ号
     * @param domain 域名
     * @return pskey
     */
    public static String getPsKey(String uin, String domain) {
        // Falls back to an empty string, not null, when uin is empty, when no ticket is stored
        // under the given type, or when the ticket's map has no entry for the domain, so callers
        // can test the result with TextUtils.isEmpty.
        String pskey = "";
        if (TextUtils.isEmpty(uin)) {
            return pskey;
        }
        Ticket ticket = GlobalPreferences.getInstance().getLocalTicket(uin, 1048576);
        if (null != ticket) {
            Set<String> domains = ticket._pskey_map.keySet();
            if (domains.contains(domain)) {
                // The key bytes are turned into text with the platform default charset.
                pskey = new String(ticket._pskey_map.get(domain));
            }
        }
        return pskey;
    }

    /**
     * 获取sig
     */
    public static String getSig(String uin) {
        String sig = "";
        if (TextUtils.isEmpty(uin)) {
            return sig;
        }
        // Same empty-string fallback as getPsKey; a stored ticket whose _sig is null also yields
        // an empty string.
        Ticket ticket = GlobalPreferences.getInstance().getLocalTicket(uin, 4096);
        if (null != ticket && null != ticket._sig) {
            sig = new String(ticket._sig);
        }
        return sig;
    }

    public static boolean hasAsset(Activity activity, String fileName) {
        if (null == activity)
            return false;
        try {
            // Only the top level of the assets folder is listed, so a name inside a subfolder
            // never matches; a listing failure is logged and treated as not found.
            String assetNames[] = activity.getAssets().list("");
            for (int i = 0; i < assetNames.length; i++) {
                if (assetNames[i].equals(fileName))
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String buildWebUrl(GameItem gameItem, String url, String uin, String openID, Role currentRole,
                                     boolean isEncrypted, boolean useCurrentRole) {
        Map<String, Object> params = new HashMap<String, Object>();
        // openID is sent as toUin here; for loginType 1 it is also the key passed to
        // GetBasicUserInfo below.
        params.put("toUin", openID);
        // QQ登录处理
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if (platformAccountInfo != null && platformAccountInfo.loginType == 1) {
            params.put("uin", uin);
            WtloginHelper wtloginHelper = new
                    WtloginHelper(PushManager.getInstance().getContext());
            WloginSimpleInfo userInfo = new WloginSimpleInfo();
            wtloginHelper.GetBasicUserInfo(openID, userInfo);
            // nickname is added only when the lookup filled _nick; otherwise the page gets no
            // nickname field.
            if (userInfo._nick != null) {
                params.put("nickname", new String(userInfo._nick));
            }
        }
        return appendParams(url, currentRole, gameItem, params, isEncrypted, useCurrentRole);
    }

    public static String buildOpenIdUrl(GameItem gameItem, String url, String uin, String openId, String anotherOpenId, Role currentRole, boolean isEncrypted, boolean useCurrentRole) {
        Map<String, Object> params = new HashMap<String, Object>();
        // 微信登录处理
        if (ViewUtils.isQqAccount(uin)) {
            params.put("uin", uin);
        }
        params.put("toOpenid", anotherOpenId);
        params.put("openid", openId);
        // Token, app open id and nickname come from the role stored for this uin; with no such
        // role, only the open ids and possibly uin reach appendParams.
        Role role = RoleManager.getInstance().getAccountByUIN(uin);
        if (role != null) {
            String token = GlobalPreferences.getInstance().getWxAccessToken(role.f_uin);
            String appOpenId = GlobalPreferences.getInstance().getWxOpenId(role.f_uin);
            params.put("accessToken", token);
            params.put("appOpenid", appOpenId);
            params.put("nickname", role.f_roleName);
            // wxAppid is derived from the running app's package name and is added only for roles
            // whose account type is 2.
            if (role.f_accountType == 2) {
                params.put("wxAppid", ShareAppIds.getWxAppId(PushManager.getInstance().getContext().getPackageName()));
            }
        }
        return appendParams(url, currentRole, gameItem, params, isEncrypted, useCurrentRole);
    }

    private static String appendParams(String url, Role currentRole, GameItem gameItem, Map<String, Object> params,
                                       boolean isEncrypted,
                                       boolean useCurrentRole) {
        try {
            String wapUserId = "";
            String token = "";
            AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            if (platformAccountInfo != null) {
                wapUserId = platformAccountInfo.userId;
                token = platformAccountInfo.token;
                params.put("userId", wapUserId);
                params.put("token", token);
            }
            if (gameItem != null) {
                params.put("gameId", gameItem.f_gameId);
            }
            // The active role is looked up only when none was passed and useCurrentRole is true; a
            // role passed by the caller always wins.
            if (currentRole == null && useCurrentRole) {
                currentRole = AccountMgr.getInstance().getCurrentRole();
            }
            if (currentRole != null) {
                params.put("roleId", currentRole.f_newOriginalRoleId);
                params.put("roleName", currentRole.f_roleName);
                params.put("roleLevel", currentRole.f_stringLevel);
                params.put("areaId", currentRole.f_areaId);
                params.put("areaName", currentRole.f_areaName);
                params.put("serverId", currentRole.f_serverId);
                params.put("serverName", currentRole.f_serverName);
                params.put("isMainRole", currentRole.f_isMainRole ? 1 : 0);
                params.put("uniqueRoleId", currentRole.f_roleId);
                params.put("roleJob", currentRole.f_roleJob);
            }
            URL uri = new URL(url);
            String protocol = uri.getProtocol();
            String authority = uri.getAuthority();
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                path = "/";
            }
            String ref = uri.getRef();
            String query = uri.getQuery();
            // query becomes a prefix: '?' alone when the URL had no query, otherwise '?old&' so
            // the new parameters follow the existing ones.
            if (TextUtils.isEmpty(query)) {
                query = "?";
            } else {
                query = "?" + query + "&";
            }
            try {
                // Encryption is switched on either by the caller or by the URL itself carrying
                // _isEncrypt=1; if parsing fails here, the caller's choice stands.
                Uri sUri = Uri.parse(url);
                if (isEncrypted || "1".equals(sUri.getQueryParameter("_isEncrypt"))) {
                    isEncrypted = true;
                }
            } catch (Exception e) {}
            if (isEncrypted) {
                // In the encrypted branch the whole URL, fragment included, is assembled first and
                // then passed to encryptQuery in one piece; the two branches also call
                // buildQueryString with different flags.
                url = protocol + "://" + authority + path + query +
                        StringUtils.buildQueryString(params, false) + (TextUtils.isEmpty(ref) ? "" : "#" + ref);
                url = EncryptUtils.encryptQuery(url);
            } else {
                url = query + StringUtils.buildQueryString(params, true);
                url = protocol + "://" + authority + path + url;
                if (!TextUtils.isEmpty(ref)) {
                    url += "#" + ref;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 获取微信accessToken
     */
    public static String getAccessToken(String uin) {
        // uin + "" turns a null uin into the text "null" rather than passing null to the
        // preference lookup.
        return GlobalPreferences.getInstance().getWxAccessToken(uin + "");
    }

    /**
     * 获取微信openId
     */
    public static String getAppOpenId(String uin) {
        return GlobalPreferences.getInstance().getWxOpenId(uin + "");
    }

    public static Bundle createArguments(int gameId, String title, int urlType, String url, BaseContentFragment fragment) {
        return createArguments(gameId, title, urlType, url, fragment, null);
    }

    public static Bundle createArguments(int gameId, String title, int urlType, String url, BaseContentFragment fragment, Boolean needToAddParamForNormal) {
        // Returns null and sets nothing when no fragment is given; otherwise the same Bundle is
        // both set on the fragment and returned.
        if (null == fragment) {
            return null;
        }
        Bundle args = new Bundle();
        args.putInt("game_ID", gameId);
        args.putString("title", title);
        switch (urlType) {
            case 1:
                args.putString("open_url", url);
                // For type 1 the flag is stored only when the caller gave one, so a null Boolean
                // leaves the key absent rather than false.
                if (null != needToAddParamForNormal) {
                    args.putBoolean("needToAddParamForNormal", needToAddParamForNormal);
                }
                break;
            // Types 2 and 3 store the URL under a different key and always force
            // needToAddParamForNormal to true; any other type stores only open_url.
            case 2:
            case 3:
                args.putString("key_open_url_with_role", url);
                args.putBoolean("needToAddParamForNormal", true);
                break;
            default:
                args.putString("open_url", url);
                break;
        }
        fragment.setArguments(args);
        return args;
    }

    public static void syncCookies(String uin, CookieManager cookieManager) {
        if (TextUtils.isEmpty(uin) || null == cookieManager) {
            return;
        }
        // Accounts accepted by isQqAccount get skey and uin cookies on both the bare and the
        // dot-prefixed domain, with the uin written after an 'o0' prefix (uin 12345 gives
        // 'uin=o012345'). Other accounts get the stored access token and open id instead.
        if (ViewUtils.isQqAccount(uin)) {
            if (!TextUtils.isEmpty(uin)) {
                String skey = WebViewHelper.getSig(uin);
                cookieManager.setCookie("qq.com", "skey=" + skey + ";domain=qq.com");
                cookieManager.setCookie("qq.com", "uin=o0" + uin + ";domain=qq.com");
                cookieManager.setCookie(".qq.com", "uin=o0" + uin + ";domain=.qq.com");
                cookieManager.setCookie(".qq.com", "skey=" + skey + ";domain=.qq.com");
                // Each domain in the quick-login parameter list gets p_skey and p_uin cookies, but
                // only when a pskey is stored for that domain; other domains are skipped.
                List<String> domains = WtloginManager.createQuickLoginParam().userSigInfo._domains;
                for (String domain : domains) {
                    String pskey = getPsKey(uin, domain);
                    if (!TextUtils.isEmpty(pskey)) {
                        cookieManager.setCookie(domain, "p_skey=" + pskey + ";domain=" + domain);
                        cookieManager.setCookie(domain, "p_uin=o0" + uin + ";domain=" + domain);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(uin)) {
                cookieManager.setCookie(".qq.com", "accessToken=" + getAccessToken(uin) + ";domain=.qq.com");
                cookieManager.setCookie(".qq.com", "appOpenId=" + getAppOpenId(uin) + ";domain=.qq.com");
            }
        }
    }

    public static void resetCookies(String uin) {
        try {
            // The sync manager is created before the cookie store is used and synced at the end,
            // so the cleared and rewritten cookies are flushed together. All old cookies are
            // removed first, so only the given account's values are written back. Any exception is
            // logged and the reset stops there.
            CookieSyncManager.createInstance(PushManager.getInstance().getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);
            syncCookies(uin, cookieManager);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void warmUp() {
        // The ticket refresh runs on a ThreadManager thread, so the caller returns at once without
        // waiting for it.
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LoginUtil.refreshTickets(PushManager.getInstance().getContext(), 1085664);
            }
        });
    }
}
