/*
 * Lazily creates one process-wide WtloginHelper from the PushManager context, with image type 4
 * and SDK logcat output following the debug flag. The instance is published through a volatile
 * field with double-checked locking. The static createQuickLoginParam builds a new quick-login
 * parameter on each call, with a fixed appid and sigMap and cookie domains added by LoginUtil.
 */
package com.tencent.gamehelper.ui.login;

import android.content.Context;

import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.LoginUtil;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.tools.util;

public class WtloginManager
{
  private static volatile WtloginManager instance = null;
  private WtloginHelper helper;
  /** Signature info handed to the helper's ticket renewals (LoginUtil). */
  public WUserSigInfo userSigInfo = new WUserSigInfo();
  
  private WtloginManager(Context context)
  {
    this.helper = new WtloginHelper(context);
    this.helper.SetImgType(4);
    util.LOGCAT_OUT = GlobalConfig.isDebug;
  }
  
  public static WtloginHelper.QuickLoginParam createQuickLoginParam()
  {
    WtloginHelper.QuickLoginParam param = new WtloginHelper.QuickLoginParam();
    param.appid = 1600000018L;
    param.sigMap = 1085664;
    LoginUtil.addCookieDomains(param.userSigInfo);
    return param;
  }
  
  public static WtloginManager getInstance()
  {
    // The unlocked check skips synchronization once the instance exists; the locked recheck stops
    // two threads from each creating a helper.
    if (instance == null) {
      synchronized (WtloginManager.class) {
        if (instance == null) {
          instance = new WtloginManager(PushManager.getInstance().getContext());
        }
      }
    }
    return instance;
  }
  
  public WtloginHelper getHelper()
  {
    return this.helper;
  }
}
