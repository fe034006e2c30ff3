/*
 * Connects to X5PluginService and fans that single connection out to many plugin services whose
 * classes are loaded from the current dex plugin. Each caller's ServiceConnection maps to a
 * ServiceStatus that wraps an instance of the loaded class. bindTargetService registers an entry.
 * When the host binder arrives in onServiceConnected, every registered entry is created and
 * connected with the binder's bind Intent. Entries registered after that are linked at once.
 * Unbinding removes entries and unbinds and disconnects each one.
 */
package com.cyvadex.supportjar.proxy;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvadex.supportjar.bean.ServiceStatus;
import com.cyvadex.supportjar.plugin.X52ProxyService;
import com.cyvadex.supportjar.utils.X5Log;

import java.util.HashMap;

/**
 * 连接服务绑定器
 */

public class X5PluginServiceConnection implements ServiceConnection {

    private String TAG = "X5PluginServiceConnection";

    private boolean connected = false;

    public boolean isServiceConnected() {
        return connected;
    }

    private X5ServiceBinder proxyBinder;


    /**
     * Keyed by the caller's connection, so binding the same conn again reuses its entry instead of
     * loading and instantiating the class a second time.
     */
    private HashMap<ServiceConnection, ServiceStatus> serviceMap = new HashMap<>();

    public X5PluginServiceConnection() {
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connected = true;
        // The cast succeeds only when the binder is the X5ServiceBinder itself, which means the
        // service runs in this process.
        proxyBinder = ( X5ServiceBinder) service;

        linkAllBind();
        X5Log.i(TAG, "onServiceConnected:" + this + "   name:" + name + "   service:" + service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Entries stay in the map, so a later onServiceConnected links every one of them again
        // through linkAllBind.
        connected = false;
        X5Log.i(TAG, "onServiceDisconnected:" + this);
    }

    public void bindTargetService(String targetServicePath, ServiceConnection conn) {
        ServiceStatus ss = serviceMap.get(conn);
        if (ss == null) {
            ss = new ServiceStatus();
            // A class that cannot be instantiated is not stored, so a later bind for this conn
            // tries again.
            Class clazz =ProxyFactory.ins().getCurrentDexPlugin().loadDexClass(targetServicePath);
            try {
                ss.initService((X52ProxyService) clazz.newInstance(), conn);
            } catch (InstantiationException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
            serviceMap.put(conn, ss);
        } else {
            X5Log.i(TAG, "bind target already exists:" + targetServicePath + "  ss:" + ss);
        }

        // Until the host service connects, the entry only waits in the map, and linkAllBind links
        // it later.
        if (isServiceConnected()) {
            linkBind(ss);
        }
    }


    private void linkAllBind() {
        if (serviceMap.size() > 0) {
            for (ServiceStatus ss : serviceMap.values()) {
                linkBind(ss);
            }
        }
    }

    /**
     * onCreate runs before onServiceConnected, which receives the Intent held by the host binder,
     * so proxyBinder must already be set.
     */
    private void linkBind(ServiceStatus ss) {
        ss.onCreate();
        ss.onServiceConnected(  proxyBinder.getBindIntent());
    }

    public void unbindAllService() {
        if (serviceMap.size() > 0) {
            for (ServiceStatus ss : serviceMap.values()) {
                ss.unbind();
                ss.onServiceDisconnected();
            }
            serviceMap.clear();
        }
    }

    public void unbindTargetService(ServiceConnection conn) {
        // A conn that was never bound or was already unbound yields null and is ignored.
        ServiceStatus ss = serviceMap.remove(conn);
        if (ss != null) {
            ss.unbind();
            ss.onServiceDisconnected();
        }
    }
}
