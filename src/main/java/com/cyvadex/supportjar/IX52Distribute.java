/*
 * Contract for a loaded plugin's entry class. It is initialised with host and inner contexts,
 * receives notification and push text messages, names its first activity class, and is told when
 * the apk closes.
 */
package com.cyvadex.supportjar;

import android.content.Context;

import com.cyvadex.supportjar.anno.VersionTag;
import com.cyvadex.supportjar.proxy.X52PluginActivity;
import com.tencent.android.tpush.XGPushTextMessage;

@VersionTag
public interface IX52Distribute {
    public  int init(Context hostContext, Context innerContext);

    public  void loadInnerLibrary(String libraryUrl);


    public  void onNotifycation(String message);


    public  void onX5XGTextMessage(Context context, XGPushTextMessage message);

    public  Class<? extends X52PluginActivity> getFirstActivityClass();

    public  void  onApkClose();
}
