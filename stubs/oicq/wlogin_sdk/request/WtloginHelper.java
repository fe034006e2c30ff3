/*
 * Stand-in for the QQ sign-in SDK (wtlogin, oicq.wlogin_sdk; not served): the members the app
 * calls. Sign-in is not rebuilt: accounts the user accepted are kept on the device, no real key
 * is made.
 */
package oicq.wlogin_sdk.request;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

/**
 * Sign-in calls. The QQ quick login opens the QQ app's sign-in screen
 * ({@link #ACTION_QUICK_LOGIN}, request code 1201); the screen answers with
 * {@link #EXTRA_UIN} (and {@link #EXTRA_NICK}) when the user accepted, without them when the user
 * refused. An accepted account is kept in this app's preferences with fresh random tickets (no
 * real key) for each bit of the asked signature map; renewing, QR-code confirmation and ticket
 * lookups work only for a kept account. Results reach the listener on the main thread; calls that
 * answer later return {@link #RET_PENDING}.
 */
public class WtloginHelper extends WtloginListener {
    public static final String ACTION_QUICK_LOGIN = "oicq.wlogin_sdk.QUICK_LOGIN";
    public static final String EXTRA_UIN = "quicklogin_uin";
    public static final String EXTRA_NICK = "quicklogin_nick";
    public static final int REQUEST_QUICK_LOGIN = 1201;
    public static final int RET_PENDING = -1001;
    /** Return and callback code when the account has no stored sign-in. */
    public static final int RET_NO_LOGIN = 15;
    private static final long TICKET_LIFE_MS = 30L * 24 * 3600 * 1000;
    private static final String PREFS = "wtlogin_sdk_standin";

    /** Parameters of a quick login: the app, the signatures asked for and where they go. */
    public static class QuickLoginParam {
        public long appid;
        public long subAppid = 1;
        public int sigMap;
        public WUserSigInfo userSigInfo = new WUserSigInfo();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WtloginListener listener;
    private int imgType;

    public WtloginHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void SetListener(WtloginListener listener) {
        this.listener = listener;
    }

    public void SetImgType(int imgType) {
        this.imgType = imgType;
    }

    /** Opens the QQ sign-in screen; 0 when it opened, -1 when no QQ app can take it. */
    public int quickLogin(Activity activity, long appid, long subAppid, String version, WUserSigInfo sigInfo) {
        Intent intent = new Intent(ACTION_QUICK_LOGIN);
        intent.putExtra("appid", appid);
        intent.putExtra("subappid", subAppid);
        intent.putExtra("version", version);
        try {
            activity.startActivityForResult(intent, REQUEST_QUICK_LOGIN);
            return 0;
        } catch (ActivityNotFoundException e) {
            return -1;
        }
    }

    /** Takes the QQ screen's answer; the outcome reaches onQuickLogin and RET_PENDING is returned. */
    public int onQuickLoginActivityResultData(final QuickLoginParam param, Intent data) {
        final String uin = data == null ? null : data.getStringExtra(EXTRA_UIN);
        if (uin == null || uin.length() == 0) {
            final ErrMsg err = new ErrMsg(1, "登录失败", "用户拒绝了登录", "");
            post(new Runnable() {
                public void run() {
                    if (listener != null) listener.onQuickLogin(uin, param, 1, err);
                }
            });
            return RET_PENDING;
        }
        String nick = data.getStringExtra(EXTRA_NICK);
        prefs().edit().putString("nick_" + uin, nick == null ? uin : nick).apply();
        issueTickets(uin, param.appid, param.sigMap, param.userSigInfo);
        post(new Runnable() {
            public void run() {
                if (listener != null) listener.onQuickLogin(uin, param, 0, new ErrMsg());
            }
        });
        return RET_PENDING;
    }

    /** Renews the tickets of a kept account; RET_NO_LOGIN (no callback) for any other. */
    public int GetStWithoutPasswd(final String uin, final long appid, final long dstAppid, final long subAppid,
            final int sigMap, final WUserSigInfo sigInfo) {
        if (!IsUserHaveA1(uin, appid)) {
            return RET_NO_LOGIN;
        }
        issueTickets(uin, dstAppid, sigMap | prefs().getInt("sigmap_" + uin, 0), sigInfo);
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.OnGetStWithoutPasswd(uin, appid, dstAppid, sigMap, subAppid, sigInfo, 0, new ErrMsg());
                }
            }
        });
        return RET_PENDING;
    }

    public boolean IsUserHaveA1(String uin, long appid) {
        return uin != null && accounts().contains(uin);
    }

    /** Forgets a kept account; false when it was not kept. */
    public boolean ClearUserLoginData(String uin, long appid) {
        Set<String> accounts = accounts();
        boolean removed = accounts.remove(uin);
        prefs().edit().putStringSet("accounts", accounts).apply();
        return removed;
    }

    /** Fills info for a kept account; false (info untouched) for any other. */
    public boolean GetBasicUserInfo(String uin, WloginSimpleInfo info) {
        if (!IsUserHaveA1(uin, 0)) {
            return false;
        }
        info._uin = toUin(uin);
        info._nick = prefs().getString("nick_" + uin, uin).getBytes();
        info._img_type = new byte[]{(byte) imgType};
        return true;
    }

    /** The ticket of this type of a kept account, or null when absent or expired. */
    public Ticket GetLocalTicket(String uin, long appid, int type) {
        if (!IsUserHaveA1(uin, appid)) {
            return null;
        }
        String sig = prefs().getString("sig_" + uin + "_" + type, null);
        long created = prefs().getLong("time_" + uin, 0);
        if (sig == null || System.currentTimeMillis() > created + TICKET_LIFE_MS) {
            return null;
        }
        Ticket ticket = new Ticket(type, sig.getBytes(), new byte[0], created / 1000, (created + TICKET_LIFE_MS) / 1000);
        for (String domain : prefs().getStringSet("domains_" + uin, new HashSet<String>())) {
            String pskey = prefs().getString("pskey_" + uin + "_" + domain, null);
            if (pskey != null) {
                ticket._pskey_map.put(domain, pskey.getBytes());
            }
        }
        return ticket;
    }

    public List<WloginLoginInfo> GetAllLoginInfo() {
        List<WloginLoginInfo> list = new ArrayList<WloginLoginInfo>();
        for (String uin : accounts()) {
            list.add(new WloginLoginInfo(uin, toUin(uin), prefs().getLong("appid_" + uin, 0),
                    prefs().getLong("time_" + uin, 0) / 1000));
        }
        return list;
    }

    /**
     * The appid named in a QR-code URL ("appid=" query value), 0 when it names none. The URL's
     * fields are kept under its code ("k=", 32 characters) for VerifyCode to tell who asks.
     */
    public long GetAppidFromUrl(String url) {
        if (url == null) {
            return 0;
        }
        try {
            int at = url.indexOf("k=") + 2;
            byte[] code = at > 1 && url.length() >= at + 32 ? util.base64_decode_url(url.substring(at, at + 32).getBytes(), 32) : null;
            if (code != null) {
                prefs().edit().putString("qr_" + util.buf_to_string(code), url).apply();
            }
            String appid = Uri.parse(url).getQueryParameter("appid");
            return appid == null ? 0 : Long.parseLong(appid);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** This device's id, made once and kept. */
    public byte[] GetGuid() {
        String guid = prefs().getString("guid", null);
        if (guid == null) {
            guid = randomHex(16);
            prefs().edit().putString("guid", guid).apply();
        }
        return guid.getBytes();
    }

    /**
     * Checks a scanned sign-in code for a kept account; OnVerifyCode gets the outcome, with the
     * asking game as app name and, as the description, who asks to sign in: the "game" and
     * "world" (else "appid") fields of the QR text the code came in.
     */
    public int VerifyCode(final String account, final long appid, boolean close, final byte[] code,
            int[] tlvs, int version, final WUserSigInfo sigInfo) {
        final boolean known = IsUserHaveA1(account, appid);
        final List<byte[]> data = new ArrayList<byte[]>();
        Uri qr = Uri.parse(prefs().getString("qr_" + (code == null ? "" : util.buf_to_string(code)), ""));
        String game = qr.isHierarchical() ? qr.getQueryParameter("game") : null;
        String world = qr.isHierarchical() ? qr.getQueryParameter("world") : null;
        String asker = qr.isHierarchical() ? qr.getQueryParameter("appid") : null;
        asker = game != null ? "游戏 " + game + (world != null ? "（" + world + "）" : "") : "应用 " + (asker != null ? asker : "（未知）");
        final byte[] name = (game != null ? game : "").getBytes();
        if (code != null) {
            data.add(("帐号 " + account + " 将登录" + asker + "，请确认是本人操作").getBytes());
        }
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.OnVerifyCode(account, name, System.currentTimeMillis() / 1000, data, sigInfo,
                            (known ? "" : "登录信息已失效").getBytes(), known ? 0 : RET_NO_LOGIN);
                }
            }
        });
        return RET_PENDING;
    }

    /** Confirms a scanned sign-in code for a kept account; OnCloseCode gets the outcome. */
    public int CloseCode(final String account, final long appid, byte[] code, int version, List<byte[]> data,
            final WUserSigInfo sigInfo) {
        final boolean known = IsUserHaveA1(account, appid);
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.OnCloseCode(account, new byte[0], System.currentTimeMillis() / 1000, sigInfo,
                            (known ? "" : "登录信息已失效").getBytes(), known ? 0 : RET_NO_LOGIN);
                }
            }
        });
        return RET_PENDING;
    }

    private void issueTickets(String uin, long appid, int sigMap, WUserSigInfo sigInfo) {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs().edit();
        Set<String> accounts = accounts();
        accounts.add(uin);
        editor.putStringSet("accounts", accounts).putLong("time_" + uin, now).putLong("appid_" + uin, appid)
                .putInt("sigmap_" + uin, sigMap);
        if (sigInfo != null) {
            sigInfo.uin = uin;
            sigInfo._tickets.clear();
            // Each cookie domain asked for gets its own key (pskey).
            editor.putStringSet("domains_" + uin, new HashSet<String>(sigInfo._domains));
            for (String domain : sigInfo._domains) {
                editor.putString("pskey_" + uin + "_" + domain, randomHex(16));
            }
        }
        for (int bit = 0; bit < 31; bit++) {
            int type = 1 << bit;
            if ((sigMap & type) != 0) {
                String sig = type == 4096 ? "@" + randomHex(5).substring(0, 9) : randomHex(16);
                editor.putString("sig_" + uin + "_" + type, sig);
                if (sigInfo != null) {
                    sigInfo._tickets.add(new Ticket(type, sig.getBytes(), new byte[0], now / 1000,
                            (now + TICKET_LIFE_MS) / 1000));
                }
            }
        }
        editor.apply();
    }

    private Set<String> accounts() {
        return new HashSet<String>(prefs().getStringSet("accounts", new HashSet<String>()));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    private static long toUin(String uin) {
        try {
            return Long.parseLong(uin);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
