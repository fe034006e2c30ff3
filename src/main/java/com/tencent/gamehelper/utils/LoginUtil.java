/*
 * Handles account login state for the app: opening web pages, wiping stored login data, renewing
 * QQ tickets and WeChat tokens, logging out and reacting to a lost login. QQ accounts go through a
 * WtloginHelper, which reports results through a WtloginListener, while WeChat accounts are
 * renewed by a single BatchTokenScene sent through SceneCenter, with each answer looked up by
 * refresh token. reloginExpiredAccounts connects the two paths on a ThreadManager worker, uses
 * CountDownLatch waits to finish each stage before the next, and sends every account that could
 * not be renewed to ReLoginActivity. logoutAccount and handleLoginFailure share one teardown
 * order: broadcast, optionally show WelcomeActivity, close the long connection, unregister both
 * push clients and call LoginSessionHolder.reportAndClear.
 */
package com.tencent.gamehelper.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.BatchTokenScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.login.AccountTokenRefresher;
import com.tencent.gamehelper.ui.login.WtloginManager;
import com.tencent.gamehelper.ui.login.ReLoginActivity;
import com.tencent.gamehelper.ui.login.WxAuthCallback;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.ui.share.ShareManager;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.webview.DownloadConfig;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.gamehelper.wxapi.BaseWXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
    // app id registered with the QQ login service
    private static final long WTLOGIN_APP_ID = 0L;

    /**
     * Cached process name; an empty value means it has not been read yet, so getProcessName reads
     * /proc again on the next call.
     */
    private static String processName = "";

    /**
     * Builds the intent for WebViewActivity from a DownloadConfig, or returns null when the config
     * or its context is null, or when checkRole is set and checkBindRole returns false. Callers
     * must handle a null result.
     */
    public static Intent createWebViewIntent(DownloadConfig downloadConfig) {
        if (downloadConfig == null || downloadConfig.context == null) {
            return null;
        }
        Intent intent = new Intent(downloadConfig.context, WebViewActivity.class);
        // The URL goes under a different extra key depending on checkRole, so the web view can
        // tell a role-bound page from a normal one.
        if (downloadConfig.checkRole) {
            if (!RoleBindAlertActivity.checkBindRole(downloadConfig.gameId, downloadConfig.context)) {
                return null;
            }
            intent.putExtra("key_open_url_with_role", downloadConfig.url);
        } else {
            intent.putExtra("open_url", downloadConfig.url);
        }
        if (!TextUtils.isEmpty(downloadConfig.title)) {
            intent.putExtra("key_webview_title", downloadConfig.title);
        }
        intent.putExtra("game_ID", downloadConfig.gameId);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context such as
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("eventId", downloadConfig.eventId);
        intent.putExtra("modId", downloadConfig.modId);
        intent.putExtra("buttonId", downloadConfig.buttonId);
        intent.putExtra("cache", downloadConfig.cacheMode);
        intent.putExtra("folder", downloadConfig.folder);
        intent.putExtra("start", downloadConfig.startPage);
        intent.putExtra("roleId", downloadConfig.roleId);
        intent.putExtra("loadLocalUrlDirect", downloadConfig.loadLocalUrlDirect);
        intent.putExtra("buttonName", downloadConfig.buttonName);
        intent.putExtra("isBack", downloadConfig.isBack);
        intent.putExtra("isEncrypt", downloadConfig.isEncrypt);
        intent.putExtra("switchGame", downloadConfig.switchGame);
        // The cookie extra is only added when withCookie is true; otherwise the key is absent.
        if (downloadConfig.withCookie) {
            intent.putExtra("KEY_OPEN_WEBVIEW_WITH_COOKIE", true);
        }
        intent.putExtra("needToAddParamForNormal", downloadConfig.needAddParam);
        // Passes the opening context's hashCode so the new page can be tied back to the web view
        // that opened it.
        if (downloadConfig.fromWebView) {
            intent.putExtra("KEY_WEBVIEW_HASH_CODE", downloadConfig.context.hashCode());
        }
        return intent;
    }

    /**
     * Starts nothing when createWebViewIntent returns null, which also covers a null config,
     * because the null check comes before the context is used.
     */
    public static void openWebView(DownloadConfig downloadConfig) {
        Intent intent = createWebViewIntent(downloadConfig);
        if (intent != null) {
            downloadConfig.context.startActivity(intent);
        }
    }

    /**
     * Clears stored login identity: the basic profile and token keys are set to empty strings, the
     * login time, uin and update markers are removed, and the WeChat tokens are cleared. Tickets
     * held by the wtlogin SDK are left alone; logoutAccount clears those separately.
     */
    public static void clearLocalLoginData() {
        GlobalPreferences.getInstance().putString("account_name", "");
        GlobalPreferences.getInstance().putString("avatar", "");
        GlobalPreferences.getInstance().putString("nickname", "");
        GlobalPreferences.getInstance().putString("token", "");
        GlobalPreferences.getInstance().putString("user_id", "");
        GlobalPreferences.getInstance().putString("WX_AUTH_CODE", "");
        GlobalPreferences.getInstance().putString("g_last_login_account_type", "");
        GlobalPreferences.getInstance().remove("KEY_LAST_LOGIN_TIME");
        GlobalPreferences.getInstance().remove("KEY_OLD_LAST_LOGIN_TIME");
        GlobalPreferences.getInstance().remove("KEY_ALL_UIN");
        GlobalPreferences.getInstance().remove("KEY_NEEDCATEGORY2");
        GlobalPreferences.getInstance().remove("KEY_NEEDCATEGORY6");
        GlobalPreferences.getInstance().remove("KEY_NEEDUPDATE");
        GlobalPreferences.getInstance().clearWxTokens();
    }

    /**
     * Reads the current process name from /proc/<pid>/cmdline on the first call and returns the
     * cached value afterwards.
     */
    public static String getProcessName(Context context) {
        if (TextUtils.isEmpty(processName)) {
            int myPid = Process.myPid();
            BufferedReader bufferedReader = null;
            try {
                // The path is built from Process.myPid(), so each process reads its own command
                // line.
                bufferedReader = new BufferedReader(new FileReader("/proc/" + myPid + "/cmdline"));
                String line = bufferedReader.readLine();
                if (!TextUtils.isEmpty(line)) {
                    // trim also removes the NUL padding that cmdline holds, because String.trim
                    // drops every character up to and including the space character. Only a
                    // non-empty line is cached.
                    line = line.trim();
                    processName = line;
                }
                // Returns the line as read, so an empty line or a null from readLine passes
                // through without caching, and the next call reads the file again.
                return line;
            } catch (Throwable t) {
                t.printStackTrace();
                return "";
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return processName;
    }

    /**
     * Asks the wtlogin SDK for fresh tickets, with no password, for each stored account that still
     * holds an A1, passing sigMap as the requested signature map. The results arrive in the
     * listener.
     */
    public static void refreshTickets(Context context, int sigMap) {
        final WtloginHelper wtloginHelper = new WtloginHelper(context);
        wtloginHelper.SetListener(new WtloginListener() {
            @Override
            public void OnGetStWithoutPasswd(String userAccount, long srcAppid, long dstAppid, int mainSigMap, long subDstAppid, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
                LogUtil.d("", "refreshTicket ret = " + ret + "  errMsg = " + errMsg);
                // The listener only acts for the account currently stored under account_name. If
                // that account has no local ticket of type 64 after the call, the user is told and
                // handleLoginFailure tears down the session.
                if (!TextUtils.isEmpty(userAccount) && userAccount.equals(GlobalPreferences.getInstance().getString("account_name")) && GlobalPreferences.getInstance().getLocalTicket(userAccount, 64) == null) {
                    TGTToast.show30003Toast();
                    LoginUtil.handleLoginFailure(PushManager.getInstance().getContext(), false);
                }
            }
        });
        List<WloginLoginInfo> loginInfos = wtloginHelper.GetAllLoginInfo();
        if (loginInfos != null && !loginInfos.isEmpty()) {
            for (WloginLoginInfo wloginLoginInfo : loginInfos) {
                String account = wloginLoginInfo.mAccount;
                // Accounts without an A1 are skipped, since GetStWithoutPasswd is only tried for
                // accounts holding one.
                if (wtloginHelper.IsUserHaveA1(account, WTLOGIN_APP_ID)) {
                    int result = wtloginHelper.GetStWithoutPasswd(account, WTLOGIN_APP_ID, WTLOGIN_APP_ID, 1, sigMap, WtloginManager.getInstance().userSigInfo);
                    System.out.println("票据续期成功……" + result);
                }
            }
        }
    }

    /**
     * Same renewal as refreshTickets, but limited to the platform account's uin, and only when
     * that account's loginType is 1. The listener is empty, so results are not inspected.
     */
    public static void refreshPlatformTickets(Context context, int sigMap) {
        String uin = "";
        if (!(AccountMgr.getInstance().getPlatformAccountInfo() == null || AccountMgr.getInstance().getPlatformAccountInfo().loginType != 1 || AccountMgr.getInstance().getPlatformAccountInfo() == null)) {
            uin = AccountMgr.getInstance().getPlatformAccountInfo().uin;
        }
        // An empty uin, whether there is no platform account or the login type is not 1, skips the
        // renewal entirely.
        if (!TextUtils.isEmpty(uin)) {
            WtloginHelper wtloginHelper = new WtloginHelper(context);
            wtloginHelper.SetListener(new WtloginListener() {
                @Override
                public void OnGetStWithoutPasswd(String userAccount, long srcAppid, long dstAppid, int mainSigMap, long subDstAppid, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
                }
            });
            List<WloginLoginInfo> loginInfos = wtloginHelper.GetAllLoginInfo();
            if (loginInfos != null && !loginInfos.isEmpty()) {
                for (WloginLoginInfo wloginLoginInfo : loginInfos) {
                    // Renews only the stored login entry whose account equals the platform uin and
                    // which still holds an A1.
                    if (TextUtils.equals(wloginLoginInfo.mAccount, uin) && wtloginHelper.IsUserHaveA1(uin, WTLOGIN_APP_ID)) {
                        int result = wtloginHelper.GetStWithoutPasswd(uin, WTLOGIN_APP_ID, WTLOGIN_APP_ID, 1, sigMap, WtloginManager.getInstance().userSigInfo);
                        System.out.println("票据续期成功……" + result);
                    }
                }
            }
        }
    }

    // QQ accounts renew their tickets, WeChat accounts their tokens; whatever fails is sent to the relogin screen
    public static void reloginExpiredAccounts(final Context context) {
        final WtloginHelper wtloginHelper = new WtloginHelper(context);
        // Collects every account that ends up needing manual relogin. The worker thread and the
        // wtlogin listener both add to it, so those additions synchronize on the list.
        final ArrayList<Role> reloginRoles = new ArrayList<>();
        List<Role> accounts = RoleManager.getInstance().getAccounts();
        if (accounts != null) {
            AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            int loginType = platformAccountInfo == null ? 0 : platformAccountInfo.loginType;
            // Keyed by uin so each uin is renewed at most once. QQ roles have accountType 1 and
            // WeChat roles accountType 2; any other type is ignored.
            final Map<String, Role> qqRoles = new HashMap<>();
            final Map<String, Role> wxRoles = new HashMap<>();
            for (Role role : accounts) {
                if (!qqRoles.containsKey(role.f_uin) && role.f_accountType == 1) {
                    qqRoles.put("" + role.f_uin, role);
                } else if (!TextUtils.isEmpty(role.f_uin) && role.f_accountType == 2 && !wxRoles.containsKey("" + role.f_uin)) {
                    wxRoles.put("" + role.f_uin, role);
                }
            }
            // The account currently logged in is taken out of whichever map matches its login
            // type, so only the other stored accounts are renewed here. For example, with
            // loginType 2 and account_name "wx1", the WeChat role "wx1" is skipped.
            String currentAccount = GlobalPreferences.getInstance().getString("account_name");
            if (loginType == 1) {
                qqRoles.remove(currentAccount);
            } else if (loginType == 2) {
                wxRoles.remove(currentAccount);
            }
            // QQ roles that still hold an A1 can be renewed silently. The rest go straight to the
            // relogin list, because they cannot be renewed without a password.
            final List<Role> renewableQqRoles = new ArrayList<>();
            Iterator<Role> it = qqRoles.values().iterator();
            while (it.hasNext()) {
                Role role = it.next();
                if (wtloginHelper.IsUserHaveA1("" + role.f_uin, WTLOGIN_APP_ID)) {
                    renewableQqRoles.add(role);
                } else {
                    reloginRoles.add(role);
                }
            }
            // The renewal work runs on a ThreadManager worker, because it blocks on two latches in
            // turn: first all QQ renewals, then the WeChat batch.
            ThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The latch counts one per renewable QQ role. Each listener callback counts
                    // down once, and so does a direct return below. An empty list gives a zero
                    // count, so await returns at once.
                    final CountDownLatch countDownLatch = new CountDownLatch(renewableQqRoles.size());
                    wtloginHelper.SetListener(new WtloginListener() {
                        @Override
                        public void OnGetStWithoutPasswd(String userAccount, long srcAppid, long dstAppid, int mainSigMap, long subDstAppid, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
                            Role role;
                            // Return codes 0 and -1000 leave the role out of the relogin list; any
                            // other code looks the role up by the account string the callback
                            // reports, so that string has to match the key used in qqRoles.
                            if (!(ret == 0 || ret == -1000)) {
                                role = qqRoles.get(userAccount);
                                if (role != null) {
                                    synchronized (reloginRoles) {
                                        reloginRoles.add(role);
                                    }
                                }
                            }
                            // Counts down whatever the result, so one callback releases one slot
                            // of the wait.
                            countDownLatch.countDown();
                        }
                    });
                    for (Role role : renewableQqRoles) {
                        // A return other than -1001 puts the role straight into the relogin list
                        // and counts the latch down here. With -1001, adding the role and counting
                        // down are left to the listener.
                        if (wtloginHelper.GetStWithoutPasswd("" + role.f_uin, WTLOGIN_APP_ID, WTLOGIN_APP_ID, 1, 1085664, WtloginManager.getInstance().userSigInfo) != -1001) {
                            synchronized (reloginRoles) {
                                reloginRoles.add(role);
                            }
                            countDownLatch.countDown();
                        }
                    }
                    try {
                        // Blocks this worker until the QQ latch reaches zero. If interrupted, the
                        // stack trace is printed and the WeChat stage still runs.
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (wxRoles.size() > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        final List<Role> failedWxRoles = new ArrayList<>();
                        final Map<String, Role> tokenRoleMap = new HashMap<>();
                        for (Role role : wxRoles.values()) {
                            // A WeChat role with no stored refresh token cannot be renewed, so it
                            // is marked failed without a request.
                            String wxRefreshToken = GlobalPreferences.getInstance().getWxRefreshToken(role.f_uin);
                            if (TextUtils.isEmpty(wxRefreshToken)) {
                                failedWxRoles.add(role);
                            } else {
                                // Refresh tokens are joined with "|", and tokenRoleMap keeps each
                                // token's role so the batch answer, keyed by refresh token, can be
                                // matched back.
                                stringBuilder.append(wxRefreshToken).append("|");
                                tokenRoleMap.put(wxRefreshToken, role);
                            }
                        }
                        // A non-empty builder means at least one token was found. If every WeChat
                        // role lacked a token, no request is sent and they all stay failed.
                        if (!TextUtils.isEmpty(stringBuilder) && stringBuilder.length() > 0) {
                            // Drops the trailing separator. For example, tokens "a" and "b" build
                            // "a|b|", which becomes "a|b".
                            String tokens = stringBuilder.substring(0, stringBuilder.length() - 1);
                            final CountDownLatch tokenLatch = new CountDownLatch(1);
                            BatchTokenScene batchTokenScene = new BatchTokenScene(tokens, false);
                            batchTokenScene.setCallback(new OnNetEndListener() {
                                @Override
                                public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object data) {
                                    // On success the data object maps each refresh token to its
                                    // new tokens. A role whose token is missing from data is
                                    // neither updated nor marked failed.
                                    if (errType == 0 && errCode == 0) {
                                        if (response != null) {
                                            JSONObject tokenResults = response.optJSONObject("data");
                                            if (tokenResults != null) {
                                                for (Map.Entry<String, Role> entry : tokenRoleMap.entrySet()) {
                                                    String refreshToken = entry.getKey();
                                                    Role role = entry.getValue();
                                                    JSONObject newTokens = tokenResults.optJSONObject(refreshToken);
                                                    if (newTokens != null && role != null) {
                                                        // An errorcode entry means that token was refused,
                                                        // so the role needs relogin. Otherwise both new
                                                        // tokens are stored under the role's uin and the
                                                        // role is saved again.
                                                        if (newTokens.has("errorcode")) {
                                                            failedWxRoles.add(role);
                                                        } else {
                                                            GlobalPreferences.getInstance().putWxAccessToken(role.f_uin, newTokens.optString("accessToken"));
                                                            GlobalPreferences.getInstance().putWxRefreshToken(role.f_uin, newTokens.optString("refreshToken"));
                                                            RoleStorage.getInstance().addOrUpdate(role, false);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (errCode == -30068) {
                                        // Error code -30068 marks every role in the batch as
                                        // failed, on top of those that already had no token.
                                        failedWxRoles.addAll(tokenRoleMap.values());
                                    } else {
                                        // Any other error clears the failed list, including roles
                                        // that had no token, so none of them is sent to relogin.
                                        // The flag records that the refresh failed this way.
                                        failedWxRoles.clear();
                                        GlobalPreferences.getInstance().putBoolean("KEY_WX_TOKEN_REFRESH_ERR_VIA_NET", true);
                                    }
                                    // Counts down on every path, so the worker waiting below is
                                    // always released once the callback runs.
                                    tokenLatch.countDown();
                                }
                            });
                            SceneCenter.getInstance().send(batchTokenScene);
                            try {
                                // Blocks the worker until the batch callback has filled
                                // failedWxRoles, which is read right after.
                                tokenLatch.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        reloginRoles.addAll(failedWxRoles);
                        // The periodic refresher is started here only when no WeChat role failed.
                        // Its start when no WeChat roles exist at all happens on the calling
                        // thread below.
                        if (failedWxRoles.size() == 0) {
                            LoginUtil.scheduleTicketRefresh();
                        }
                    }
                    if (reloginRoles.size() > 0) {
                        Intent intent = new Intent(context, ReLoginActivity.class);
                        // The whole list of accounts to relogin, both QQ and WeChat, goes to
                        // ReLoginActivity in one extra. The activity is opened only when the list
                        // is non-empty.
                        intent.putExtra("KEY_RELOGIN_ACCOUNT", reloginRoles);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            // With no WeChat roles the refresher is scheduled right away, without waiting for the
            // worker.
            if (wxRoles.size() == 0) {
                scheduleTicketRefresh();
            }
        }
    }

    /**
     * Logs out by clearing the wtlogin SDK's stored data for every account it knows, then tearing
     * down the local session.
     */
    public static void logoutAccount(Context context) {
        Context applicationContext = context.getApplicationContext();
        String accountName = GlobalPreferences.getInstance().getString("account_name");
        WtloginHelper wtloginHelper = new WtloginHelper(applicationContext.getApplicationContext());
        // With no stored wtlogin accounts the method does nothing: no broadcast and no local data
        // cleared.
        List<WloginLoginInfo> loginInfos = wtloginHelper.GetAllLoginInfo();
        if (loginInfos != null && !loginInfos.isEmpty()) {
            boolean cleared = false;
            for (WloginLoginInfo wloginLoginInfo : loginInfos) {
                System.out.println("注销:" + wloginLoginInfo.mAccount);
                // cleared is overwritten on each pass, so the teardown below depends on the result
                // for the last account in the list.
                cleared = wtloginHelper.ClearUserLoginData(wloginLoginInfo.mAccount, WTLOGIN_APP_ID);
            }
            if (cleared) {
                // The logout broadcast is limited to this app's own package by setPackage.
                applicationContext.sendBroadcast(new Intent("action_tencent_game_tool_logout").setPackage(applicationContext.getPackageName()));
                // WelcomeActivity is shown only while the app is in the foreground. The account
                // name is read before clearLocalLoginData empties it and is passed as
                // login_account.
                if (isAppForeground(applicationContext)) {
                    Intent intent = new Intent(applicationContext, WelcomeActivity.class);
                    intent.putExtra("login_account", accountName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    applicationContext.startActivity(intent);
                }
                // Local preferences are wiped after the account name has been read and before the
                // connection and push clients are shut down.
                clearLocalLoginData();
                ClientLongConnectionService.startCloseConnection(PushManager.getInstance().getContext());
                LogUtil.d("test", "loginState30002 unregisterPush");
                MiPushClient.unregisterPush(applicationContext.getApplicationContext());
                XGPushManager.unregisterPush(applicationContext.getApplicationContext(), new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        LogUtil.d("test", "loginState30002 unregisterPush onSuccess  arg0 = " + data + "  arg1 = " + flag);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        LogUtil.d("test", "loginState30002 unregisterPush onFail  arg0 = " + data + "  arg1 = " + errCode + "  arg2 = " + msg);
                    }
                });
                LoginSessionHolder.reportAndClear();
            }
        }
    }

    /**
     * Tears down the session after the login state is lost. A per-account flag makes it run only
     * once: with account_name "12345" the key is LOGIN_STATE_FAILURE_12345, and once that is true,
     * further calls do nothing.
     */
    public static void handleLoginFailure(Context context, boolean keepLoginType) {
        Context applicationContext = context.getApplicationContext();
        String accountName = GlobalPreferences.getInstance().getString("account_name");
        if (!GlobalPreferences.getInstance().getBooleanOrDefault("LOGIN_STATE_FAILURE_" + accountName, false)) {
            // The flag is set before the teardown starts, so a repeat call during the teardown
            // already sees it and returns.
            GlobalPreferences.getInstance().putBoolean("LOGIN_STATE_FAILURE_" + accountName, true);
            // When keepLoginType is false, the remembered login type is dropped too.
            if (!keepLoginType) {
                GlobalPreferences.getInstance().remove("g_last_login_account_type");
            }
            // The a_utoLogin extra is only sent when the app is in the foreground. In the
            // background the broadcast and the push shutdown still happen.
            if (isAppForeground(applicationContext)) {
                Intent intent = new Intent(applicationContext, WelcomeActivity.class);
                intent.putExtra("a_utoLogin", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                applicationContext.startActivity(intent);
            }
            // ACTION_30003 is limited to this package, so only this app's receivers learn of the
            // lost login.
            applicationContext.sendBroadcast(new Intent("ACTION_30003").setPackage(applicationContext.getPackageName()));
            ClientLongConnectionService.startCloseConnection(PushManager.getInstance().getContext());
            LogUtil.d("test", "loginState30003 unregisterPush");
            MiPushClient.unregisterPush(applicationContext.getApplicationContext());
            XGPushManager.unregisterPush(applicationContext.getApplicationContext(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    LogUtil.d("test", "loginState30003 unregisterPush onSuccess  arg0 = " + data + "  arg1 = " + flag);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    LogUtil.d("test", "loginState30003 unregisterPush onFail  arg0 = " + data + "  arg1 = " + errCode + "  arg2 = " + msg);
                }
            });
            LoginSessionHolder.reportAndClear();
        }
    }

    /**
     * Adds the cookie domains the SDK should issue cookies for: four fixed hosts, then any extra
     * hosts stored as a JSON array under COOKIEDOMAIN_ARRAY. Null signature info or a null domain
     * list is ignored.
     */
    public static void addCookieDomains(WUserSigInfo wUserSigInfo) {
        if (wUserSigInfo != null && wUserSigInfo._domains != null) {
            wUserSigInfo._domains.add("news.portal.example");
            wUserSigInfo._domains.add("www.portal.example");
            wUserSigInfo._domains.add("board.portal.example");
            wUserSigInfo._domains.add("talk.portal.example");
            String domainsJson = GlobalPreferences.getInstance().getString("COOKIEDOMAIN_ARRAY");
            try {
                // A stored value that is not a valid JSON array throws JSONException, which is
                // caught, leaving only the fixed hosts added.
                JSONArray domains = new JSONArray(domainsJson);
                for (int i = 0; i < domains.length(); i++) {
                    String domain = domains.optString(i);
                    // Empty entries and hosts already in the list are skipped, so the stored array
                    // cannot add duplicates.
                    if (!(TextUtils.isEmpty(domain) || wUserSigInfo._domains.contains(domain))) {
                        wUserSigInfo._domains.add(domain);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts WeChat authorization for the snsapi_userinfo scope. The answer comes back later
     * through the callback given to BaseWXEntryActivity.
     */
    public static void startWxLogin(WxAuthCallback wxAuthCallback) {
        // The callback is stored before the request is sent, so it is in place when the WeChat
        // entry activity receives the result.
        BaseWXEntryActivity.setAuthCallback(wxAuthCallback);
        IWXAPI wxApi = ShareManager.getInstance().getWxApi();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "sample_app_login";
        // If sendReq returns false, the failure is reported at once with a null argument. A null
        // callback just skips that report.
        if (!wxApi.sendReq(req) && wxAuthCallback != null) {
            wxAuthCallback.onAuthFailure(null);
        }
    }

    /**
     * Starts the periodic token refresher unless one is already running, so repeated calls do not
     * stack timers.
     */
    public static void scheduleTicketRefresh() {
        if (!AccountTokenRefresher.isRunning()) {
            // Runs with no first delay and then every 1800000 ms, which is 30 minutes.
            new AccountTokenRefresher().schedule(0L, 1800000L);
        }
    }

    /**
     * Renews the tokens of every WeChat account with one batch request, without blocking and
     * without sending anyone to relogin when it fails.
     */
    public static void refreshWxTokens() {
        List allWxAccounts = RoleManager.getInstance().getAllWxAccounts();
        if (allWxAccounts != null && allWxAccounts.size() != 0) {
            final Map<String, String> tokenMap = new HashMap<>();
            Iterator it = allWxAccounts.iterator();
            while (it.hasNext()) {
                Role role = (Role) it.next();
                // The map is keyed by refresh token, so two accounts with the same stored token
                // collapse into one entry, the later uin winning.
                tokenMap.put(GlobalPreferences.getInstance().getWxRefreshToken(role.f_uin), role.f_uin);
            }
            StringBuilder stringBuilder = new StringBuilder("");
            for (String token : tokenMap.keySet()) {
                stringBuilder.append(token).append("|");
            }
            String tokens = stringBuilder.toString();
            // Trims the trailing "|" only when something was appended. With no tokens the request
            // is sent with an empty string.
            if (!(TextUtils.isEmpty(tokens) || tokens.length() <= 0 || tokens.length() == 0)) {
                tokens = tokens.substring(0, tokens.length() - 1);
            }
            BatchTokenScene batchTokenScene = new BatchTokenScene(tokens, true);
            batchTokenScene.setCallback(new OnNetEndListener() {
                @Override
                public synchronized void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object data) {
                    // Only a fully successful answer is applied. Tokens with an errorcode, or
                    // missing from data, leave the stored tokens unchanged.
                    if (errType == 0 && errCode == 0) {
                        if (response != null) {
                            JSONObject tokenResults = response.optJSONObject("data");
                            if (tokenResults != null) {
                                for (Map.Entry<String, String> entry : tokenMap.entrySet()) {
                                    String refreshToken = entry.getKey();
                                    String uin = entry.getValue();
                                    JSONObject newTokens = tokenResults.optJSONObject(refreshToken);
                                    if (newTokens != null && !newTokens.has("errorcode")) {
                                        GlobalPreferences.getInstance().putWxAccessToken(uin, newTokens.optString("accessToken"));
                                        GlobalPreferences.getInstance().putWxRefreshToken(uin, newTokens.optString("refreshToken"));
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // Sends the batch and returns at once; the stored tokens change only when the callback
            // runs.
            SceneCenter.getInstance().send(batchTokenScene);
        }
    }

    /**
     * Answers from the static MainApplication.isForeground flag; the context argument does not
     * affect the result.
     */
    public static boolean isAppForeground(Context context) {
        return MainApplication.isForeground;
    }
}
