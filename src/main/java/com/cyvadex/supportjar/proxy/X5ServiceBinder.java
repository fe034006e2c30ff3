/*
 * The Binder returned by X5PluginService, carrying that service and the Intent of the bind that
 * created it, so same-process clients can reach both.
 */
package com.cyvadex.supportjar.proxy;

import android.content.Intent;
import android.os.Binder;

/**
 * 连接服务的 Binder，持有服务与绑定时的 Intent
 */

public class X5ServiceBinder extends Binder {


    private X5PluginService service;
    private Intent mBindIntent;

    public X5ServiceBinder(X5PluginService service, Intent mBindIntent) {
        this.service = service;
        this.mBindIntent = mBindIntent;
    }

    public X5PluginService getService() {
        return service;
    }

    public Intent getBindIntent() {
        return mBindIntent;
    }
}
