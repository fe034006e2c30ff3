/*
 * Stand-in for the game QR-code login SDK (gameloginsdk; not served): the members the app calls.
 * No server is asked: answers come from the caller's input, on the main thread.
 */
package gameloginsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Game login over a scanned QR code. sendGetFlowType answers the flow type set with setFlowType,
 * else 2 (confirm only); sendGameLoginInfo answers with the push naming the "world" and "game" values of the QR code
 * text. Without a network every call answers GameLoginConst.ERR_NO_NETWORK.
 */
public class GameLogin {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private IGameLoginCallback callback;
    private long respLimitTime;
    private long waitPushTime;
    private int flowType = 2;

    public void init(Context context, int productId, String versionName, int versionCode) {
        this.context = context;
    }

    public void setRespLimitTime(long ms) {
        respLimitTime = ms;
    }

    public void setWaitPushTime(long ms) {
        waitPushTime = ms;
    }

    public void setNetworkCallback(IGameLoginCallback callback) {
        this.callback = callback;
    }

    public void setFlowType(int flowType) {
        this.flowType = flowType;
    }

    public void sendGetFlowType(long appid) {
        final int err = networkError();
        final CallbackAppidTypeStruct struct = new CallbackAppidTypeStruct();
        struct.appidType = flowType;
        post(new Runnable() {
            public void run() {
                if (callback != null) callback.onRespCallback(err, err, 0, struct);
            }
        });
    }

    public void sendGameLoginInfo(String account, byte[] guid, String qrcodeContent) {
        final int err = networkError();
        final CallbackPushStruct push = new CallbackPushStruct();
        Uri uri = Uri.parse(qrcodeContent == null ? "" : qrcodeContent);
        push.world = uri.isHierarchical() ? uri.getQueryParameter("world") : null;
        push.gameName = uri.isHierarchical() ? uri.getQueryParameter("game") : null;
        push.expirtTime = (int) Math.min(60, waitPushTime / 1000);
        post(new Runnable() {
            public void run() {
                if (callback == null) return;
                callback.onRespCallback(err, err, 1, null);
                if (err == 0) callback.onPush(0, push);
            }
        });
    }

    /** action 1 = the user confirmed, 2 = refused or timed out. */
    public void sendGameConfirm(String account, byte[] guid, final int action) {
        final int err = networkError();
        post(new Runnable() {
            public void run() {
                if (callback != null) callback.onRespCallback(err, err, 2, Integer.valueOf(action));
            }
        });
    }

    private int networkError() {
        if (context == null) return GameLoginConst.ERR_NETWORK;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 0 : GameLoginConst.ERR_NO_NETWORK;
    }

    private void post(Runnable r) {
        handler.post(r);
    }
}
