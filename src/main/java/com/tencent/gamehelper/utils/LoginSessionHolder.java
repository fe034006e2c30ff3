/*
 * Holds one pending login, its start time and its account, in static state. reportAndClear sends a
 * login statistics report and, for accounts with a user id, an account sync request, then forgets
 * the login. setAccount always overwrites the held login; saveIfNotLoggedIn fills only an empty
 * slot, and only when stored preferences show a usable login.
 */
package com.tencent.gamehelper.utils;

import android.text.TextUtils;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.AccountSyncRequest;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.gamecache.GameStatReporter;

public class LoginSessionHolder {

    /**
     * -1 marks that no login is pending; reporting requires a positive value.
     */
    private static long loginTime = -1;
    private static AccountMgr.PlatformAccountInfo account;
    /**
     * Whether an account sync went out for the current login.
     */
    private static boolean synced;

    public static synchronized void setAccount(AccountMgr.PlatformAccountInfo pai) {
        loginTime = System.currentTimeMillis();
        account = pai;
        synced = false;
    }

    public static synchronized void saveIfNotLoggedIn(AccountMgr.PlatformAccountInfo pai) {
        // Skips saving when preferences say a login is needed or when an account is already
        // pending.
        if (pai != null && !needsLogin() && (loginTime < 0 || account == null)) {
            setAccount(pai);
        }
    }

    public static synchronized void reportAndClear() {
        if (loginTime > 0 && account != null) {
            long now = System.currentTimeMillis();
            GameStatReporter.reportLoginInfo20013(loginTime, now, account.userId,
                    account.token, account.uin, account.nickName);
            if (!TextUtils.isEmpty(account.userId)) {
                AccountSyncRequest sync = new AccountSyncRequest(account.userId, 0);
                SceneCenter.getInstance().send(sync);
                // Stays true until the next setAccount, even after the pending login is cleared.
                synced = true;
            }
            loginTime = -1;
            account = null;
        }
    }

    public static boolean needsLogin() {
        // A login is needed when no account name is stored or when that name's failure flag is
        // set.
        String accountName = GlobalPreferences.getInstance().getString("account_name");
        return TextUtils.isEmpty(accountName)
                || GlobalPreferences.getInstance().getBooleanOrDefault("LOGIN_STATE_FAILURE_" + accountName, false);
    }

    public static synchronized boolean hasSynced() {
        return synced;
    }
}
