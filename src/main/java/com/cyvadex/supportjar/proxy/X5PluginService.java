/*
 * A bound service that hands all clients one X5ServiceBinder, built on the first onBind from that
 * call's Intent. The other lifecycle callbacks only log and pass through to Service.
 */
package com.cyvadex.supportjar.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cyvadex.supportjar.utils.X5Log;

/**
 * 连接服务
 */

public class X5PluginService extends Service {

    private String TAG = "X5PluginService";

    /**
     * Stays null until the first onBind and is then reused for the lifetime of this service
     * instance.
     */
    private X5ServiceBinder binder;

    public X5PluginService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        X5Log.i(TAG, "onBind:" + this + "  threadName:" + Thread.currentThread());
        // The binder is created only once, so later onBind calls return the same object, which
        // still holds the Intent of the first bind.
        if (binder == null) {
            binder = new X5ServiceBinder(this, intent);
        }
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        X5Log.i(TAG, "onCreate:" + this + "  threadName:" + Thread.currentThread());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        X5Log.i(TAG, "onDestroy:" + this);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        X5Log.i(TAG, "onUnbind:" + this);
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        X5Log.i(TAG, "onRebind:" + this);
        super.onRebind(intent);
    }
}
